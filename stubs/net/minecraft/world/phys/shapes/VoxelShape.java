// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** Plumbing: a shape as a list of boxes in block units (0..1). */
public class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private final List<AABB> boxes;

    /** One box, or the empty shape for null. */
    public VoxelShape(AABB box) { this(box == null ? List.of() : List.of(box)); }
    private VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))); }

    public List<AABB> boxes() { return boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    /** The box around every part, or null for the empty shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) return null;
        double x1 = 1, y1 = 1, z1 = 1, x2 = 0, y2 = 0, z2 = 0;
        for (AABB b : boxes) { x1 = Math.min(x1, b.minX); y1 = Math.min(y1, b.minY); z1 = Math.min(z1, b.minZ); x2 = Math.max(x2, b.maxX); y2 = Math.max(y2, b.maxY); z2 = Math.max(z2, b.maxZ); }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }
    public VoxelShape or(VoxelShape o) { java.util.ArrayList<AABB> all = new java.util.ArrayList<>(boxes); all.addAll(o.boxes); return new VoxelShape(all); }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
