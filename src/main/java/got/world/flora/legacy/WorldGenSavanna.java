/*
 * Grows a leaning acacia: a straight trunk shortened by the lean, one or two logs stepping
 * diagonally up and sideways, then a wide radius-3 leaf layer with a radius-1 layer above it.
 */
package got.world.flora.legacy;

import java.util.Random;

final class WorldGenSavanna extends WorldGenLegacyTree {
	WorldGenSavanna(boolean notify, LegacyTreeType type) {
		super(notify, type);
	}

	@Override
	boolean generate(World world, Random random, int x, int y, int z) {
		int height = height(random);
		if (!canGrow(world, x, y, z, height))
			return false;
		// the top of the trunk leans one step sideways per log
		int lean = 1 + random.nextInt(2);
		int side = random.nextInt(4);
		// With y 64, height 6 and lean 2, the straight part is 64 to 67 and top starts at 67.
		trunk(world, x, y, z, height - lean);
		int tx = x, tz = z, top = y + height - lean - 1;
		for (int j = 0; j < lean; j++) {
			// Each lean log goes one over and one up; if a spot is blocked, the lean stops and the
			// canopy centres on the last log placed.
			if (!branch(world, tx + Direction.offsetX[side], top + 1, tz + Direction.offsetZ[side], 0))
				break;
			tx += Direction.offsetX[side];
			tz += Direction.offsetZ[side];
			top++;
		}
		layer(world, tx, top, tz, 3);
		layer(world, tx, top + 1, tz, 1);
		return true;
	}
}
