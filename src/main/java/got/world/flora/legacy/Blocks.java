/*
 * Shared legacy block instances. In each one, the order of the ids is the metadata index, so log
 * with meta 2 names minecraft:birch_log.
 */
package got.world.flora.legacy;

final class Blocks {
	static final Block air = new Block(Material.air, "minecraft:air");
	static final Block log = new Block(Material.wood, "got:oak_log",
			"minecraft:spruce_log", "minecraft:birch_log", "minecraft:jungle_log");
	static final Block leaves = new Block(Material.leaves, "got:oak_leaves",
			"minecraft:spruce_leaves", "minecraft:birch_leaves", "minecraft:jungle_leaves");
	/**
	 * With only two ids, meta 2 or 3 falls back to index 0, the acacia entry.
	 */
	static final Block log2 = new Block(Material.wood, "minecraft:acacia_log", "minecraft:dark_oak_log");
	static final Block leaves2 = new Block(Material.leaves, "minecraft:acacia_leaves", "minecraft:dark_oak_leaves");
	static final Block stone = new Block(Material.rock, "minecraft:stone");
	static final Block sand = new Block(Material.ground, "minecraft:sand");
	static final Block gravel = new Block(Material.ground, "minecraft:gravel");
	static final Block sapling = new Block(Material.plant, "minecraft:oak_sapling");
	/**
	 * The identity of this instance is what Block.canSustainPlant checks to allow desert soil.
	 */
	static final Block deadbush = new Block(Material.plant, "minecraft:dead_bush");
	static final Block vine = new Block(Material.plant, "minecraft:vine");
}
