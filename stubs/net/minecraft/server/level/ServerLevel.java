// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.BlockHitResult;

/** A server-side level of the running server. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private static final ResourceKey<Registry<Biome>> BIOMES = ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome"));
    /** Biome per chunk (x, z packed); minecraft:plains where none was generated. */
    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, dimension.m_135782_().hashCode());
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    /** getDataStorage. */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    @Override public ServerLevel m_6018_() { return this; }

    /** One tick: time + 1, then every entity (a copy of the list) that is still in the level ticks. */
    public void tick() {
        advanceTime();
        for (Entity e : new ArrayList<>(entities)) if (!e.m_213877_() && entities.contains(e)) e.tick();
        entities.removeIf(Entity::m_213877_);
    }

    /** getBiome: the biome of the chunk holding pos. */
    @Override public Holder<Biome> m_204166_(BlockPos pos) {
        return Holder.of(biomes.getOrDefault(chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4), ResourceKey.m_135785_(BIOMES, new ResourceLocation("plains"))));
    }
    private static long chunk(int cx, int cz) { return (long) cx << 32 | cz & 0xFFFFFFFFL; }

    /**
     * World generation of chunk (cx, cz) as biome: flat ground (dirt, grass on top at y 63), then every registered
     * feature with the no-configuration config once at the chunk's corner, as a Forge biome modifier adding them
     * to every biome would.
     */
    @SuppressWarnings("unchecked")
    public void generateChunk(int cx, int cz, ResourceLocation biome) {
        biomes.put(chunk(cx, cz), ResourceKey.m_135785_(BIOMES, biome));
        for (int x = cx * 16; x < cx * 16 + 16; x++)
            for (int z = cz * 16; z < cz * 16 + 16; z++)
                for (int y = 60; y <= 63; y++) m_7731_(new BlockPos(x, y, z), (y == 63 ? Blocks.f_50440_ : Blocks.f_50493_).m_49966_(), 2);
        RandomSource random = RandomSource.m_216335_(f_46441_.m_188505_() ^ chunk(cx, cz));
        for (Feature<?> feature : ForgeRegistries.FEATURES.getValues())
            if (feature.codec() == NoneFeatureConfiguration.f_67815_)
                ((Feature<NoneFeatureConfiguration>) feature).place(NoneFeatureConfiguration.INSTANCE, this, chunkSource.m_8481_(), random, new BlockPos(cx * 16, 0, cz * 16));
    }

    /** getEntity by UUID. */
    @Nullable public Entity m_8791_(UUID id) { for (Entity e : entities) if (e.m_20148_().equals(id)) return e; return null; }
    /** getAllEntities. */
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }
    public List<ServerPlayer> m_6907_() { List<ServerPlayer> out = new ArrayList<>(); for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p); return out; }

    /** A player right-clicks a block: the block state's use, and when that does not act, the item in hand's useOn. */
    public InteractionResult useBlock(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = m_8055_(hit.getBlockPos()).m_60664_(this, player, hand, hit);
        return result.consumesAction() ? result : player.m_21120_(hand).useOn(new UseOnContext(player, hand, hit));
    }

    /**
     * A player uses the item in hand: for the in-process client's player its use runs on the client's level first, then
     * on the server. The client shares the server's player here, so its half works on copies of the inventory's stacks
     * and the server's own stacks and use state are put back afterwards, as separate client and server players would have.
     */
    public InteractionResultHolder<ItemStack> useItem(Player player, InteractionHand hand) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == player) {
            Inventory inventory = player.m_150109_();
            ItemStack[] saved = new ItemStack[inventory.m_6643_()];
            for (int i = 0; i < saved.length; i++) { saved[i] = inventory.m_8020_(i); inventory.m_6836_(i, saved[i].m_41777_()); }
            Runnable use = player.saveUse();
            player.m_21120_(hand).use(client.f_91073_, player, hand);
            for (int i = 0; i < saved.length; i++) inventory.m_6836_(i, saved[i]);
            use.run();
        }
        return player.m_21120_(hand).use(this, player, hand);
    }

    /** A player breaks the block at pos: playerWillDestroy, then removal with drops unless the player is creative. */
    public boolean breakBlock(Player player, BlockPos pos) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        state.m_60734_().m_5707_(this, pos, state, player);
        return destroyBlock(pos, !player.m_7500_(), player, 512);
    }

    /** The block entity at pos with id and position, or null. */
    @Nullable public CompoundTag saveBlockEntity(BlockPos pos) { BlockEntity be = m_7702_(pos); return be == null ? null : be.m_187481_(); }
    /** Replaces the block entity at pos by one loaded from tag (the block there must carry one); returns it. */
    @Nullable public BlockEntity loadBlockEntity(BlockPos pos, CompoundTag tag) {
        BlockEntity be = m_8055_(pos).m_155947_() ? BlockEntity.m_155241_(pos, m_8055_(pos), tag) : null;
        if (be != null) setBlockEntity(be);
        return be;
    }
}
