/*
 * Holds a material plus up to four registry ids, picked by the low two metadata bits. Material
 * alone answers the air, leaves, wood and opaque tests. Replaceability, soil checks and soil
 * preparation are passed on to the World.
 */
package got.world.flora.legacy;

class Block implements IPlantable {
	final String[] ids;
	final Material material;

	Block(Material material, String... ids) {
		this.material = material;
		this.ids = ids;
	}

	String id(int meta) {
		// Bits above 0-1 carry other data, such as the log axis. An index past the array falls
		// back to ids[0]. For example, meta 6 on a two-id block gives index 2, so the first id is
		// used.
		int index = meta & 3;
		return ids[index < ids.length ? index : 0];
	}

	boolean isOpaqueCube() {
		return material == Material.rock || material == Material.ground || material == Material.wood;
	}

	Material getMaterial() {
		return material;
	}

	boolean isAir(World w, int x, int y, int z) {
		return w.getBlock(x, y, z).material == Material.air;
	}

	boolean isLeaves(World w, int x, int y, int z) {
		return w.getBlock(x, y, z).material == Material.leaves;
	}

	boolean isWood(World w, int x, int y, int z) {
		return w.getBlock(x, y, z).material == Material.wood;
	}

	boolean isReplaceable(World w, int x, int y, int z) {
		return w.replaceable(x, y, z);
	}

	boolean canBeReplacedByLeaves(World w, int x, int y, int z) {
		return w.replaceable(x, y, z);
	}

	boolean canSustainPlant(World w, int x, int y, int z, ForgeDirection dir, IPlantable plant) {
		// Only the Blocks.deadbush instance turns on the world's desert soil rules.
		return w.canGrowOn(x, y, z, plant == Blocks.deadbush);
	}

	void onPlantGrow(World w, int x, int y, int z, int sx, int sy, int sz) {
		w.prepareSoil(x, y, z);
	}
}
