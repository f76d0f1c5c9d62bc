package got.world.flora.legacy;

import java.util.Random;

final class WorldGenBaobab extends WorldGenLegacyTree {
	WorldGenBaobab(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		int top = y + height - 1;
		for (int side = 0; side < 4; side++) {
			int ox = Direction.offsetX[side], oz = Direction.offsetZ[side];
			// the thick trunk: a column on each side, somewhat lower than the middle
			for (int j = y; j < top - 1; j++)
				if (!branch(world, x + ox, j, z + oz, 0))
					break;
			// short crooked branches, each with a small crown
			if (branch(world, x + ox * 2, top, z + oz * 2, axis(side)) && branch(world, x + ox * 3, top + 1, z + oz * 3, 0))
				crown(world, random, x + ox * 3, top + 1, z + oz * 3, 2);
		}
		crown(world, random, x, top, z, 2);
		return true;
	}
}
