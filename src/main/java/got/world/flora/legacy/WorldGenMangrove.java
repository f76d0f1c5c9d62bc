/*
 * Grows a swamp tree on arched roots: a trunk, then on each side a sideways log beside the second
 * log and an upright log two out at ground level, under a radius-3 crown.
 */
package got.world.flora.legacy;

import java.util.Random;

final class WorldGenMangrove extends WorldGenLegacyTree {
	WorldGenMangrove(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		// arched prop roots on every side
		for (int side = 0; side < 4; side++) {
			int ox = Direction.offsetX[side], oz = Direction.offsetZ[side];
			// The ground root is placed only if the arching log above it went in.
			if (branch(world, x + ox, y + 1, z + oz, axis(side)))
				branch(world, x + ox * 2, y, z + oz * 2, 0);
		}
		crown(world, random, x, y + height - 1, z, 3);
		return true;
	}
}
