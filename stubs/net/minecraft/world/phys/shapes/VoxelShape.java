// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** Plumbing: a shape as a list of boxes in block units (0..1). */
public class VoxelShape {
    private final List<AABB> boxes;

    /** One box, or the empty shape for null. */
    public VoxelShape(AABB box) { this(box == null ? List.of() : List.of(box)); }
    private VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
