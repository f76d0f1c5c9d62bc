package got.world.flora.legacy;

import java.util.Arrays;
import java.util.Random;

/**
 * A group of up to four saplings; a sapling's metadata is its index in saplingNames, and its
 * block id is got:<name>_sapling.
 */
class GOTBlockSaplingBase extends Block {
	final String[] saplingNames;
	private final LegacyTreeType[] trees;

	GOTBlockSaplingBase(String[] saplingNames, LegacyTreeType... trees) {
		super(Material.plant, Arrays.stream(saplingNames).map(name -> "got:" + name + "_sapling").toArray(String[]::new));
		this.saplingNames = saplingNames;
		this.trees = trees;
	}

	void growTree(World world, int x, int y, int z, Random random) {
		int meta = world.getBlockMetadata(x, y, z) & 3;
		world.setBlock(x, y, z, Blocks.air, 0, 4);
		if (!trees[meta].create(true, random).generate(world, random, x, y, z))
			world.setBlock(x, y, z, this, meta, 4);
	}
}
