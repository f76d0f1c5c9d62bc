/*
 * Grows a jungle-style tree: a trunk, two or three branches that climb diagonally from two thirds
 * of the height, each tipped with a radius-2 crown, and a radius-3 crown on the top log.
 */
package got.world.flora.legacy;

import java.util.Random;

final class WorldGenTropical extends WorldGenLegacyTree {
	WorldGenTropical(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		int branches = MathHelper.getRandomIntegerInRange(random, 2, 3);
		for (int i = 0; i < branches; i++) {
			int side = random.nextInt(4);
			// Each branch starts one log higher than the one before; with y 64 and height 9,
			// branch 0 starts at 70.
			int bx = x, by = y + height * 2 / 3 + i, bz = z;
			for (int k = 0; k < 2; k++) {
				// Each step goes one out and one up, so a full branch ends two out and two up.
				if (!branch(world, bx + Direction.offsetX[side], by + 1, bz + Direction.offsetZ[side], axis(side)))
					break;
				bx += Direction.offsetX[side];
				bz += Direction.offsetZ[side];
				by++;
			}
			// Only a branch that placed at least one log gets a crown at its tip.
			if (bx != x || bz != z)
				crown(world, random, bx, by, bz, 2);
		}
		crown(world, random, x, y + height - 1, z, 3);
		return true;
	}
}
