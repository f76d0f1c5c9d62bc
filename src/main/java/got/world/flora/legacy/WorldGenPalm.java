package got.world.flora.legacy;

import java.util.Random;

final class WorldGenPalm extends WorldGenLegacyTree {
	WorldGenPalm(boolean notify, LegacyTreeType type) {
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
		// four fronds, each drooping one block at its tip, with short ones between them
		for (int side = 0; side < 4; side++) {
			int ox = Direction.offsetX[side], oz = Direction.offsetZ[side];
			for (int k = 1; k <= 3; k++)
				leaf(world, x + ox * k, top, z + oz * k);
			leaf(world, x + ox * 3, top - 1, z + oz * 3);
			leaf(world, x + ox - oz, top, z + oz + ox);
		}
		// banana and date palms bear their fruit on the trunk, just under the fronds
		Block fruit = type == LegacyTreeType.BANANA ? GOTBlocks.banana : type == LegacyTreeType.DATE_PALM ? GOTBlocks.date : null;
		for (int side = 0; fruit != null && side < 4; side++)
			world.setBlock(x + Direction.offsetX[side], top - 1, z + Direction.offsetZ[side], fruit, 0);
		return true;
	}
}
