/*
 * Grows a slim conifer: once canGrow accepts the site, a trunk goes up, each log from the third
 * upward gets a leaf ring, and one leaf caps it.
 */
package got.world.flora.legacy;

import java.util.Random;

final class WorldGenCypress extends WorldGenLegacyTree {
	WorldGenCypress(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		int top = y + height - 1;
		// Radius 1 fills the full 3x3 square, because a corner scores 2 against layer's limit of 1
		// + 1.
		for (int j = y + 2; j <= top; j++)
			layer(world, x, j, z, 1);
		leaf(world, x, top + 1, z);
		return true;
	}
}
