// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** The overridable behaviour of a block; the defaults follow the block's Properties. */
public abstract class BlockBehaviour {
    public static final VoxelShape FULL_SHAPE = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1)), EMPTY_SHAPE = new VoxelShape(null);
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** onPlace: the block was set where another state was. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    /** onRemove: the state is being replaced; drops the block entity when the block changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(replacement.m_60734_())) level.removeBlockEntity(pos);
    }
    /** use: a player right-clicked the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    /** getShape (outline). */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return FULL_SHAPE; }
    /** getCollisionShape. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.hasCollision ? m_5940_(state, level, pos, context) : EMPTY_SHAPE; }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    /** updateShape: a neighbour in direction facing changed to facingState; returns this block's new state. */
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState, LevelAccessor level, BlockPos pos, BlockPos facingPos) { return state; }
    /** canBeReplaced by the placement in context: replaceable blocks, unless the held item places this very block. */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.m_43722_().m_41619_() || !context.m_43722_().m_150930_(((Block) this).m_5456_()));
    }
    /**
     * getDrops: for each pool of the block's loot table (data/<ns>/loot_tables/blocks/<path>.json) whose
     * block_state_property conditions hold, one entry per roll chosen by weight; nothing without a table.
     * Other conditions always hold here.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey((Block) this);
        InputStream in = id == null || !properties.drops ? null : BlockBehaviour.class.getClassLoader()
            .getResourceAsStream("data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json");
        if (in == null) return List.of();
        List<ItemStack> drops = new ArrayList<>();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement p : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                if (pool.has("conditions") && !holds(pool.getAsJsonArray("conditions"), state)) continue;
                List<JsonObject> entries = new ArrayList<>();
                pool.getAsJsonArray("entries").forEach(e -> entries.add(e.getAsJsonObject()));
                int total = entries.stream().mapToInt(BlockBehaviour::weight).sum();
                // Rolls must be a plain whole number here; Minecraft also accepts number providers
                // such as uniform ranges and adds bonus_rolls.
                for (int roll = 0; roll < pool.get("rolls").getAsInt(); roll++) {
                    int pick = builder.level().f_46441_.m_188503_(total);
                    for (JsonObject e : entries) if ((pick -= weight(e)) < 0) {
                        // Only item entries yield anything here: a weighted pick that lands on an
                        // alternatives, tag or loot_table entry gives nothing. Entry functions
                        // such as set_count and entry conditions are ignored, so each pick is
                        // exactly one item.
                        if (e.get("type").getAsString().equals("minecraft:item"))
                            drops.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(e.get("name").getAsString()))));
                        break;
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }
    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean holds(JsonArray conditions, BlockState state) {
        for (JsonElement c : conditions) {
            if (!c.getAsJsonObject().get("condition").getAsString().equals("minecraft:block_state_property")) continue;
            // Wanted property values must be plain strings here, whereas Minecraft also accepts
            // min/max range objects.
            for (Map.Entry<String, JsonElement> want : c.getAsJsonObject().getAsJsonObject("properties").entrySet())
                if (state.values().entrySet().stream().noneMatch(v -> v.getKey().name().equals(want.getKey())
                        && ((Property) v.getKey()).valueName(v.getValue()).equals(want.getValue().getAsString()))) return false;
        }
        return true;
    }

    /** Block settings; built with of() and chained setters. */
    public static class Properties {
        boolean hasCollision = true, replaceable, air, liquid, drops = true;

        public static Properties m_284310_() { return new Properties(); }
        /** instabreak, noOcclusion and randomTicks: nothing in the stand-in reads them. */
        public Properties m_60966_() { return this; }
        public Properties m_60910_() { hasCollision = false; return this; }
        public Properties m_60955_() { return this; }
        public Properties m_60977_() { return this; }
        public Properties m_280170_() { replaceable = true; return this; }
        /**
         * Here air() also makes the block replaceable, collision-free and dropless, whereas
         * Minecraft's air() only sets the air flag.
         */
        public Properties air() { air = true; replaceable = true; hasCollision = false; drops = false; return this; }
        /**
         * Likewise liquid() sets replaceable, no collision and no drops here, where Minecraft's
         * sets only the liquid flag.
         */
        public Properties liquid() { liquid = true; replaceable = true; hasCollision = false; drops = false; return this; }

        public boolean isAir() { return air; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isLiquid() { return liquid; }
        public boolean hasCollision() { return hasCollision; }
    }
}
