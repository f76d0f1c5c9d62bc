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
		// vines trail down the crown's outer faces: a free spot with a leaf on its trunk side may
		// take a vine on that face (legacy vine metadata 1 << side), hanging up to four blocks
		for (int j = top - 4; j <= top + 3; j++)
			for (int dx = -4; dx <= 4; dx++)
				for (int dz = -4; dz <= 4; dz++)
					for (int side = 0; side < 4; side++) {
						int lx = x + dx + Direction.offsetX[side], lz = z + dz + Direction.offsetZ[side];
						if (Math.abs(lx - x) + Math.abs(lz - z) >= Math.abs(dx) + Math.abs(dz) || random.nextInt(4) != 0
								|| !world.isAirBlock(x + dx, j, z + dz) || !world.getBlock(lx, j, lz).isLeaves(world, lx, j, lz))
							continue;
						for (int k = j; k > j - 4 && world.isAirBlock(x + dx, k, z + dz); k--)
							world.setBlock(x + dx, k, z + dz, GOTBlocks.willowVines, 1 << side);
					}
		return true;
	}
}
