/*
 * Tests the block at a position for rock, ground or wood material, the same set Block.isOpaqueCube
 * checks.
 */
package got.world.flora.legacy;

final class GOT {
	static boolean isOpaque(World w, int x, int y, int z) {
		Material m = w.getBlock(x, y, z).material;
		return m == Material.rock || m == Material.ground || m == Material.wood;
	}
}
