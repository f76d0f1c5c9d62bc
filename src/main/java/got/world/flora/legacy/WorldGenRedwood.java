package got.world.flora.legacy;

import java.util.Random;

final class WorldGenRedwood extends WorldGenLegacyTree {
	WorldGenRedwood(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		int top = y + height - 1;
		leaf(world, x, top + 1, z);
		// a narrow spire of foliage over the upper half of the trunk
		for (int j = top; j >= y + height / 2; j--)
			layer(world, x, j, z, Math.min(2, 1 + (top - j) / 5));
		return true;
	}
}
