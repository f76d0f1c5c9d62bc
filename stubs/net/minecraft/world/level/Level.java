// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** A level: blocks by position (absent = air), block entities, entities, time. */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD. */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    /** isClientSide. */
    public final boolean f_46443_;
    /** random. */
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Non-air heights per column (x, z packed), for heightmap queries. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    /** dimension. */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** isClientSide(). */
    public boolean m_5776_() { return f_46443_; }
    /** getServer (null off the server). */
    @Nullable public MinecraftServer m_7654_() { return null; }
    /** getGameTime. */
    public long m_46467_() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    protected void advanceTime() { gameTime++; dayTime++; }
    /** getWorldBorder. */
    public WorldBorder m_6857_() { return worldBorder; }
    @Override public RegistryAccess m_9598_() { return RegistryAccess.builtIn(); }
    /** getRecipeManager. */
    public RecipeManager m_7465_() { return RecipeManager.instance(); }
    /** playSound: the stand-in plays nothing. */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) { BlockState s = blocks.get(pos); return s == null ? Blocks.f_50016_.m_49966_() : s; }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /** setBlock: old block's onRemove, block entity from the new EntityBlock, new block's onPlace, then neighbour shape updates unless flag 16. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        long column = columnKey(pos.m_123341_(), pos.m_123343_());
        if (state.m_60795_()) {
            blocks.remove(pos);
            TreeSet<Integer> ys = columns.get(column);
            if (ys != null && ys.remove(pos.m_123342_()) && ys.isEmpty()) columns.remove(column);
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(column, k -> new TreeSet<>()).add(pos.m_123342_());
        }
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) old.onRemove(this, pos, state, moving);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (be != null) setBlockEntity(be);
            } else be.setBlockState(state);
        }
        if (!f_46443_) state.onPlace(this, pos, old, moving);
        // Unlike Minecraft, flag 1 sends no neighbour-changed calls here and flag 2 notifies no
        // clients; the only follow-up is this shape-update pass over the six neighbours, which
        // runs while flag 16 is clear and the recursion budget is above zero.
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = pos.m_121945_(d);
                BlockState ns = m_8055_(np);
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), state, this, np, pos);
                if (updated == ns) continue;
                if (updated.m_60795_()) { if (!f_46443_) destroyBlock(np, (flags & 32) == 0, null, recursionLeft - 1); }
                else setBlock(np, updated, flags & ~32 & ~1, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.dropResources(state, this, pos, m_7702_(pos), breaker, ItemStack.f_41583_);
        // Minecraft replaces the block with its fluid's block, so a broken waterlogged block
        // leaves water, and it plays the break effect; this stub always leaves air and plays
        // nothing.
        return setBlock(pos, Blocks.f_50016_.m_49966_(), 3, recursionLeft);
    }

    /** The non-air blocks (a live, read-only view). */
    public Map<BlockPos, BlockState> blocks() { return Collections.unmodifiableMap(blocks); }

    /** getHeight: one above the highest block counting for the heightmap type, or the minimum build height. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> ys = columns.get(columnKey(x, z));
        // Minecraft returns sea level plus one for a column beyond thirty million blocks
        // horizontally; this stub has no such case and treats every column alike.
        if (ys != null) for (int y : ys.descendingSet()) if (type.counts(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        return m_141937_();
    }
    private static long columnKey(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }

    // ---- block entities ----
    @Nullable public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) {
        // Minecraft stores a block entity only where the block in place has one; this stub stores
        // it at its position whatever block is there, or none.
        BlockEntity old = blockEntities.put(be.m_58899_(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
    }
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.setRemoved(); }
    /** The block entities in chunk (cx, cz). */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(int cx, int cz) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        blockEntities.forEach((p, be) -> { if (p.m_123341_() >> 4 == cx && p.m_123343_() >> 4 == cz) out.put(p, be); });
        return out;
    }
    /** getChunk: every chunk is loaded. */
    public LevelChunk m_6325_(int cx, int cz) { return new LevelChunk(this, cx, cz); }

    // ---- entities ----
    /** addFreshEntity: posts EntityJoinLevelEvent; a canceled event keeps the entity out. */
    public boolean m_7967_(Entity entity) {
        // Minecraft refuses an entity whose UUID is already in the level; this stub only refuses
        // an entity already held in its own list.
        if (entity.m_213877_() || entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> entityList() { return Collections.unmodifiableList(entities); }
    /** getEntity by network id. */
    @Nullable public Entity m_6815_(int id) { for (Entity e : entities) if (e.m_19879_() == id) return e; return null; }
    /** getEntitiesOfClass: live entities of the class whose bounding box meets the area and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(area) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
}
