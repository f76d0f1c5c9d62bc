// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

/** One state of a block: the block plus a value for each of its properties. States are canonical (compare with ==). */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_204336_(TagKey<Block> tag) { return TagData.contains(tag, ForgeRegistries.BLOCKS.getKey(owner)); }
    public boolean m_60795_() { return owner.properties().isAir(); }
    /** Replaceable without context (air, plants, vines...). */
    public boolean m_247087_() { return owner.properties().isReplaceable(); }
    public boolean m_60629_(BlockPlaceContext context) { return owner.m_6864_(this, context); }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    /**
     * Gives only FluidState.LIQUID or FluidState.EMPTY here, chosen by the block's isLiquid flag.
     * In Minecraft the state asks its block for its own fluid state, which carries the fluid type
     * and its level.
     */
    public FluidState m_60819_() { return owner.properties().isLiquid() ? FluidState.LIQUID : FluidState.EMPTY; }

    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.getBlockPos(), player, hand, hit);
    }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.m_6807_(this, level, pos, old, moving); }
    public void onRemove(Level level, BlockPos pos, BlockState replacement, boolean moving) { owner.m_6810_(this, level, pos, replacement, moving); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException(owner + " has no property " + property);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException(owner + " has no property " + property);
        if (old.equals(value)) return this;
        if (!property.values().contains(value)) throw new IllegalArgumentException(property + " of " + owner + " cannot be " + value);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.stateDefinition().state(next);
    }

    /** The next value of the property, wrapping around. */
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        java.util.List<T> all = property.values();
        return m_61124_(property, all.get((all.indexOf(m_61143_(property)) + 1) % all.size()));
    }

    public Map<Property<?>, Comparable<?>> values() { return values; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        String id = String.valueOf(ForgeRegistries.BLOCKS.getKey(owner));
        if (values.isEmpty()) return "Block{" + id + "}";
        return "Block{" + id + "}" + values.entrySet().stream()
            .map(e -> e.getKey().name() + "=" + ((Property) e.getKey()).valueName(e.getValue())).collect(Collectors.joining(",", "[", "]"));
    }
}
