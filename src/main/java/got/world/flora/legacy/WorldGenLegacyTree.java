package got.world.flora.legacy;

import java.util.Random;

/**
 * A tree of one LegacyTreeType: its wood, leaves and height range, with the placement helpers the
 * shapes share.
 */
abstract class WorldGenLegacyTree extends WorldGenAbstractTree {
	final LegacyTreeType type;

	WorldGenLegacyTree(boolean notify, LegacyTreeType type) {
		super(notify);
		this.type = type;
	}

	int height(Random random) {
		return MathHelper.getRandomIntegerInRange(random, type.minHeight, type.maxHeight);
	}

	/** Sustaining soil below and a free trunk column up to y + height; on success the soil is prepared. */
	boolean canGrow(World world, int x, int y, int z, int height) {
		if (y < 1 || y + height + 1 > world.height())
			return false;
		Block soil = world.getBlock(x, y - 1, z);
		if (!soil.canSustainPlant(world, x, y - 1, z, ForgeDirection.UP, GOTBlocks.sapling2))
			return false;
		for (int j = y; j <= y + height; j++) {
			if (!world.getBlock(x, j, z).isReplaceable(world, x, j, z))
				return false;
		}
		soil.onPlantGrow(world, x, y - 1, z, x, y, z);
		return true;
	}

	void trunk(World world, int x, int y, int z, int height) {
		for (int j = 0; j < height; j++)
			world.setBlock(x, y + j, z, type.wood, type.woodMeta);
	}

	/** A log off the trunk goes only into a free spot, so a blocked branch stops instead of failing the tree. */
	boolean branch(World world, int x, int y, int z, int axis) {
		if (!world.getBlock(x, y, z).isReplaceable(world, x, y, z))
			return false;
		return world.setBlock(x, y, z, type.wood, type.woodMeta | axis);
	}

	static int axis(int direction) {
		return Direction.offsetX[direction] != 0 ? 4 : 8;
	}

	void leaf(World world, int x, int y, int z) {
		if (type.leaves != null && world.getBlock(x, y, z).canBeReplacedByLeaves(world, x, y, z))
			world.setBlock(x, y, z, type.leaves, type.leavesMeta);
	}

	/** A flat round layer of leaves. */
	void layer(World world, int x, int y, int z, int radius) {
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++)
				if (dx * dx + dz * dz <= radius * radius + 1)
					leaf(world, x + dx, y, z + dz);
	}

	/** A ball of leaves around a log; some outer corners are left out at random. */
	void crown(World world, Random random, int x, int y, int z, int radius) {
		int outer = radius * radius + 1;
		for (int dx = -radius; dx <= radius; dx++)
			for (int dy = -radius; dy <= radius; dy++)
				for (int dz = -radius; dz <= radius; dz++) {
					int d = dx * dx + dy * dy + dz * dz;
					if (d <= outer && (d < outer - 1 || random.nextInt(3) != 0))
						leaf(world, x + dx, y + dy, z + dz);
				}
	}
}
