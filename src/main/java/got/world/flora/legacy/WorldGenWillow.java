package got.world.flora.legacy;

import java.util.Random;

final class WorldGenWillow extends WorldGenLegacyTree {
	WorldGenWillow(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		int top = y + height - 1;
		crown(world, random, x, top, z, 3);
		// strands of leaves hang below the crown's lower ring
		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++) {
				int d = dx * dx + dz * dz;
				if (d < 4 || d > 5 || random.nextInt(2) == 0)
					continue;
				int length = 1 + random.nextInt(3);
				for (int k = 2; k < 2 + length; k++)
					leaf(world, x + dx, top - k, z + dz);
			}
		return true;
	}
}
