/*
 * Grows a large broadleaf: a trunk, then on each side a two-log buttress at the base and a limb up
 * to three logs long two thirds up, each placed limb tipped with a radius-2 crown, plus a radius-3
 * crown on the top log.
 */
package got.world.flora.legacy;

import java.util.Random;

final class WorldGenGiant extends WorldGenLegacyTree {
	WorldGenGiant(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		trunk(world, x, y, z, height);
		// With y 64 and height 12, the limbs run at 72.
		int branchY = y + height * 2 / 3;
		for (int side = 0; side < 4; side++) {
			int ox = Direction.offsetX[side], oz = Direction.offsetZ[side];
			// buttress roots two logs high
			if (branch(world, x + ox, y, z + oz, 0))
				branch(world, x + ox, y + 1, z + oz, 0);
			int reach = 0;
			while (reach < 3 && branch(world, x + ox * (reach + 1), branchY, z + oz * (reach + 1), axis(side)))
				reach++;
			// A limb blocked at its first log gets no crown.
			if (reach > 0)
				crown(world, random, x + ox * reach, branchY, z + oz * reach, 2);
		}
		crown(world, random, x, y + height - 1, z, 3);
		return true;
	}
}
