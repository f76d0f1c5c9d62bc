/*
 * Legacy block instances for the mod's trees. Each woodN is paired with leavesN, with matching
 * species at matching metadata indexes. So wood4 meta 2 and leaves4 meta 2 give the cedar log and
 * cedar leaves. ModernWorld scans these fields after Blocks, and the first block seen for an id is
 * kept.
 */
package got.world.flora.legacy;

final class GOTBlocks {
	static final Block wood1 = new Block(Material.wood, "got:ibbinia_log", "got:catalpa_log", "got:ulthos_log", "got:charred_log");
	static final Block leaves1 = new Block(Material.leaves, "got:ibbinia_leaves", "got:catalpa_leaves", "got:ulthos_leaves", "got:ulthos_red_leaves");
	static final Block wood2 = new Block(Material.wood, "got:aramant_log", "got:beech_log", "got:holly_log", "got:banana_log");
	static final Block leaves2 = new Block(Material.leaves, "got:aramant_leaves", "got:beech_leaves", "got:holly_leaves", "got:banana_leaves");
	static final Block wood3 = new Block(Material.wood, "got:maple_log", "got:larch_log", "got:date_palm_log", "got:mangrove_log");
	static final Block leaves3 = new Block(Material.leaves, "got:maple_leaves", "got:larch_leaves", "got:date_palm_leaves", "got:mangrove_leaves");
	static final Block wood4 = new Block(Material.wood, "got:chestnut_log", "got:baobab_log", "got:cedar_log", "got:fir_log");
	static final Block leaves4 = new Block(Material.leaves, "got:chestnut_leaves", "got:baobab_leaves", "got:cedar_leaves", "got:fir_leaves");
	static final Block wood5 = new Block(Material.wood, "got:pine_log", "got:lemon_log", "got:orange_log", "got:lime_log");
	static final Block leaves5 = new Block(Material.leaves, "got:pine_leaves", "got:lemon_leaves", "got:orange_leaves", "got:lime_leaves");
	static final Block wood6 = new Block(Material.wood, "got:mahogany_log", "got:willow_log", "got:cypress_log", "got:olive_log");
	static final Block leaves6 = new Block(Material.leaves, "got:mahogany_leaves", "got:willow_leaves", "got:cypress_leaves", "got:olive_leaves");
	static final Block wood7 = new Block(Material.wood, "got:aspen_log", "got:green_oak_log", "got:fotinia_log", "got:almond_log");
	static final Block leaves7 = new Block(Material.leaves, "got:aspen_leaves", "got:green_oak_leaves", "got:fotinia_leaves", "got:almond_leaves");
	static final Block wood8 = new Block(Material.wood, "got:plum_log", "got:redwood_log", "got:pomegranate_log", "got:palm_log");
	static final Block leaves8 = new Block(Material.leaves, "got:plum_leaves", "got:redwood_leaves", "got:pomegranate_leaves", "got:palm_leaves");
	/**
	 * This group has three ids only, so metadata 3 falls back to index 0, giving the dragon log or
	 * dragon leaves.
	 */
	static final Block wood9 = new Block(Material.wood, "got:dragon_log", "got:kanuka_log", "got:weirwood_log");
	static final Block leaves9 = new Block(Material.leaves, "got:dragon_leaves", "got:kanuka_leaves", "got:weirwood_leaves");
	/**
	 * Fruit logs and leaves are their own pair, matched by index like the numbered groups.
	 */
	static final Block fruitWood = new Block(Material.wood, "got:apple_log", "got:pear_log", "got:cherry_log", "got:mango_log");
	static final Block fruitLeaves = new Block(Material.leaves, "got:apple_leaves", "got:pear_leaves", "got:cherry_leaves", "got:mango_leaves");
	/**
	 * Both fields hold the Blocks.sapling instance, so writing either one places
	 * minecraft:oak_sapling whatever the metadata.
	 */
	static final Block sapling2 = Blocks.sapling;
	static final Block sapling3 = Blocks.sapling;
	/**
	 * These are single-id plant blocks, so any metadata resolves to the one id. A blocked
	 * placement of them is skipped without failing the tree.
	 */
	static final Block willowVines = new Block(Material.plant, "got:willow_vines");
	static final Block banana = new Block(Material.plant, "got:banana");
	static final Block date = new Block(Material.plant, "got:date");
}
