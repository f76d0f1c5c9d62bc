/*
 * Maps each legacy tree name either to a vanilla feature key or to a full recipe: wood block and
 * metadata, leaves block and metadata, shape, and height range. create turns a recipe into a
 * generator, and saplings call it with notify set, then generate the result at their own position.
 * Each generator is handed the type itself, so it reads the wood, leaves and heights from these
 * fields.
 */
package got.world.flora.legacy;

import got.world.flora.GOTTreeSpecies.Shape;

import java.util.Random;

/**
 * Every legacy tree name. Vanilla kinds are placed through the configured feature of their key;
 * every other kind builds the generator of its shape with its wood and leaves (metadata index in
 * the legacy palette).
 */
enum LegacyTreeType {
	/**
	 * Vanilla oak log and leaves at metadata 0, built in the deciduous shape with a height range
	 * of 5 to 10.
	 */
	OAK(Blocks.log, 0, Blocks.leaves, 0, Shape.DECIDUOUS, 5, 10),
	/**
	 * These DEAD-shape types carry no leaves block.
	 */
	OAK_DEAD(Blocks.log, 0, null, 0, Shape.DEAD, 5, 10),
	CHARRED(GOTBlocks.wood1, 3, null, 0, Shape.DEAD, 5, 11),
	/**
	 * Vanilla-keyed types leave shape null, so create has to return before the switch, which would
	 * throw on a null shape.
	 */
	BIRCH("birch"),
	SPRUCE("spruce"),
	ACACIA("acacia"),
	JUNGLE("jungle_tree"),
	DARK_OAK("dark_oak"),
	/**
	 * The palette kinds sit at metadata 0 to 3 of the wood1 to wood9 blocks and the matching
	 * leaves blocks.
	 */
	IBBEN_PINE(GOTBlocks.wood1, 0, GOTBlocks.leaves1, 0, Shape.CONIFER, 10, 18),
	CATALPA(GOTBlocks.wood1, 1, GOTBlocks.leaves1, 1, Shape.DECIDUOUS, 6, 10),
	ULTHOS_OAK(GOTBlocks.wood1, 2, GOTBlocks.leaves1, 2, Shape.GIANT, 12, 19),
	// the legacy palette has no red ulthos log: red ulthos trees grow on the plain ulthos log
	ULTHOS_RED_OAK(GOTBlocks.wood1, 2, GOTBlocks.leaves1, 3, Shape.GIANT, 12, 20),
	ARAMANT(GOTBlocks.wood2, 0, GOTBlocks.leaves2, 0, Shape.DECIDUOUS, 5, 9),
	BEECH(GOTBlocks.wood2, 1, GOTBlocks.leaves2, 1, Shape.DECIDUOUS, 6, 11),
	HOLLY(GOTBlocks.wood2, 2, GOTBlocks.leaves2, 2, Shape.DECIDUOUS, 5, 9),
	BANANA(GOTBlocks.wood2, 3, GOTBlocks.leaves2, 3, Shape.PALM, 5, 8),
	MAPLE(GOTBlocks.wood3, 0, GOTBlocks.leaves3, 0, Shape.DECIDUOUS, 5, 10),
	LARCH(GOTBlocks.wood3, 1, GOTBlocks.leaves3, 1, Shape.CONIFER, 8, 15),
	DATE_PALM(GOTBlocks.wood3, 2, GOTBlocks.leaves3, 2, Shape.PALM, 6, 10),
	MANGROVE(GOTBlocks.wood3, 3, GOTBlocks.leaves3, 3, Shape.MANGROVE, 5, 8),
	CHESTNUT(GOTBlocks.wood4, 0, GOTBlocks.leaves4, 0, Shape.DECIDUOUS, 6, 11),
	BAOBAB(GOTBlocks.wood4, 1, GOTBlocks.leaves4, 1, Shape.BAOBAB, 8, 13),
	CEDAR(GOTBlocks.wood4, 2, GOTBlocks.leaves4, 2, Shape.CONIFER, 9, 17),
	FIR(GOTBlocks.wood4, 3, GOTBlocks.leaves4, 3, Shape.CONIFER, 8, 16),
	PINE(GOTBlocks.wood5, 0, GOTBlocks.leaves5, 0, Shape.CONIFER, 9, 17),
	LEMON(GOTBlocks.wood5, 1, GOTBlocks.leaves5, 1, Shape.DECIDUOUS, 5, 9),
	ORANGE(GOTBlocks.wood5, 2, GOTBlocks.leaves5, 2, Shape.DECIDUOUS, 5, 9),
	LIME(GOTBlocks.wood5, 3, GOTBlocks.leaves5, 3, Shape.DECIDUOUS, 5, 9),
	MAHOGANY(GOTBlocks.wood6, 0, GOTBlocks.leaves6, 0, Shape.TROPICAL, 9, 16),
	WILLOW(GOTBlocks.wood6, 1, GOTBlocks.leaves6, 1, Shape.WILLOW, 6, 10),
	CYPRESS(GOTBlocks.wood6, 2, GOTBlocks.leaves6, 2, Shape.CYPRESS, 9, 17),
	OLIVE(GOTBlocks.wood6, 3, GOTBlocks.leaves6, 3, Shape.SAVANNA, 5, 9),
	ASPEN(GOTBlocks.wood7, 0, GOTBlocks.leaves7, 0, Shape.DECIDUOUS, 8, 16),
	ULTHOS_GREEN_OAK(GOTBlocks.wood7, 1, GOTBlocks.leaves7, 1, Shape.GIANT, 9, 16),
	FOTINIA(GOTBlocks.wood7, 2, GOTBlocks.leaves7, 2, Shape.DECIDUOUS, 5, 9),
	ALMOND(GOTBlocks.wood7, 3, GOTBlocks.leaves7, 3, Shape.DECIDUOUS, 5, 9),
	PLUM(GOTBlocks.wood8, 0, GOTBlocks.leaves8, 0, Shape.DECIDUOUS, 5, 8),
	/**
	 * REDWOOD has the tallest range, 18 to 30.
	 */
	REDWOOD(GOTBlocks.wood8, 1, GOTBlocks.leaves8, 1, Shape.REDWOOD, 18, 30),
	POMEGRANATE(GOTBlocks.wood8, 2, GOTBlocks.leaves8, 2, Shape.SAVANNA, 5, 9),
	PALM(GOTBlocks.wood8, 3, GOTBlocks.leaves8, 3, Shape.PALM, 7, 12),
	DRAGONBLOOD(GOTBlocks.wood9, 0, GOTBlocks.leaves9, 0, Shape.SAVANNA, 6, 11),
	KANUKA(GOTBlocks.wood9, 1, GOTBlocks.leaves9, 1, Shape.SAVANNA, 5, 9),
	WEIRWOOD(GOTBlocks.wood9, 2, GOTBlocks.leaves9, 2, Shape.GIANT, 11, 18),
	/**
	 * Fruit trees use their own fruitWood and fruitLeaves blocks and have the smallest range, 4 to
	 * 8.
	 */
	APPLE(GOTBlocks.fruitWood, 0, GOTBlocks.fruitLeaves, 0, Shape.DECIDUOUS, 4, 8),
	PEAR(GOTBlocks.fruitWood, 1, GOTBlocks.fruitLeaves, 1, Shape.DECIDUOUS, 4, 8),
	CHERRY(GOTBlocks.fruitWood, 2, GOTBlocks.fruitLeaves, 2, Shape.DECIDUOUS, 4, 8),
	MANGO(GOTBlocks.fruitWood, 3, GOTBlocks.fruitLeaves, 3, Shape.DECIDUOUS, 4, 8);

	/**
	 * This is set only by the one-argument constructor, for the five vanilla types, and is null
	 * for all others.
	 */
	final String vanillaKey;
	/**
	 * Each block and metadata pair names a palette entry; leaves is null for leafless types.
	 */
	final Block wood;
	final int woodMeta;
	final Block leaves;
	final int leavesMeta;
	final Shape shape;
	/**
	 * minHeight and maxHeight are 0 for the vanilla types.
	 */
	final int minHeight;
	final int maxHeight;

	LegacyTreeType(String vanillaKey) {
		this(vanillaKey, null, 0, null, 0, null, 0, 0);
	}

	LegacyTreeType(Block wood, int woodMeta, Block leaves, int leavesMeta, Shape shape, int minHeight, int maxHeight) {
		this(null, wood, woodMeta, leaves, leavesMeta, shape, minHeight, maxHeight);
	}

	LegacyTreeType(String vanillaKey, Block wood, int woodMeta, Block leaves, int leavesMeta, Shape shape, int minHeight, int maxHeight) {
		this.vanillaKey = vanillaKey;
		this.wood = wood;
		this.woodMeta = woodMeta;
		this.leaves = leaves;
		this.leavesMeta = leavesMeta;
		this.shape = shape;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
	}

	/**
	 * notify is passed unchanged to the generator, while vanilla types get a VanillaTree for their
	 * key instead.
	 */
	WorldGenAbstractTree create(boolean notify, Random rand) {
		if (vanillaKey != null)
			return new VanillaTree(vanillaKey);
		// A switch expression over the enum with no default has to name every Shape, so a new
		// Shape needs a generator case here.
		return switch (shape) {
			case DECIDUOUS -> new WorldGenDeciduous(notify, this);
			case CONIFER -> new WorldGenConifer(notify, this);
			case CYPRESS -> new WorldGenCypress(notify, this);
			case SAVANNA -> new WorldGenSavanna(notify, this);
			case PALM -> new WorldGenPalm(notify, this);
			case WILLOW -> new WorldGenWillow(notify, this);
			case MANGROVE -> new WorldGenMangrove(notify, this);
			case TROPICAL -> new WorldGenTropical(notify, this);
			case GIANT -> new WorldGenGiant(notify, this);
			case REDWOOD -> new WorldGenRedwood(notify, this);
			case BAOBAB -> new WorldGenBaobab(notify, this);
			case DEAD -> new WorldGenDead(notify, this);
		};
	}
}
