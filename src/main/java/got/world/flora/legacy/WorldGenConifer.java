/*
 * Grows a conifer: a trunk, one leaf above its top, and then leaf layers from the top down to a
 * third of the height above the base.
 */
package got.world.flora.legacy;

import java.util.Random;

final class WorldGenConifer extends WorldGenLegacyTree {
	WorldGenConifer(boolean notify, LegacyTreeType type) {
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
		int radius = 0;
		for (int j = top; j >= y + height / 3; j--) {
			// the layers widen downwards, stepping back in every third one
			radius = (top - j) % 3 == 2 ? Math.max(1, radius - 1) : Math.min(3, radius + 1);
			layer(world, x, j, z, radius);
		}
		return true;
	}
}
