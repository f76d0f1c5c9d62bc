/*
 * Grows a round-headed broadleaf: a trunk, then four leaf layers from two below the top log to one
 * above it, 5x5 in the lower two and 3x3 above.
 */
package got.world.flora.legacy;

import java.util.Random;

final class WorldGenDeciduous extends WorldGenLegacyTree {
	WorldGenDeciduous(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		int top = y + height - 1;
		for (int j = top - 2; j <= top + 1; j++) {
			// With top 70, layers 68 and 69 get radius 2, and 70 and 71 get radius 1 with every
			// corner dropped.
			int radius = j >= top ? 1 : 2;
			for (int dx = -radius; dx <= radius; dx++)
				for (int dz = -radius; dz <= radius; dz++) {
					// corners: always cut in the upper layers, half the time below
					if (Math.abs(dx) == radius && Math.abs(dz) == radius && (j >= top || random.nextInt(2) == 0))
						continue;
					leaf(world, x + dx, j, z + dz);
				}
		}
		return true;
	}
}
