/*
 * Grows a leafless snag: after canGrow passes, a trunk goes up, then one to three short horizontal
 * branches stick out in the upper half.
 */
package got.world.flora.legacy;

import java.util.Random;

/** A bare trunk with a few stubby branches and no leaves. */
final class WorldGenDead extends WorldGenLegacyTree {
	WorldGenDead(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		int branches = MathHelper.getRandomIntegerInRange(random, 1, 3);
		for (int i = 0; i < branches; i++) {
			int side = random.nextInt(4);
			// Branches sit between the middle log and the second-highest one; with y 64 and height
			// 6 that is 67 to 68, while the trunk spans 64 to 69.
			int by = MathHelper.getRandomIntegerInRange(random, y + height / 2, y + height - 2);
			int length = MathHelper.getRandomIntegerInRange(random, 1, 2);
			// A blocked spot ends only that branch, and a side drawn twice stops at the log
			// already placed there.
			for (int k = 1; k <= length; k++)
				if (!branch(world, x + Direction.offsetX[side] * k, by, z + Direction.offsetZ[side] * k, axis(side)))
					break;
		}
		return true;
	}
}
