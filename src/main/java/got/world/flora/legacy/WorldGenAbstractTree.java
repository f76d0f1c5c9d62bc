/*
 * Base for tree generators: generate returns false when nothing grew, and a sapling then puts
 * itself back.
 */
package got.world.flora.legacy;

import java.util.Random;

abstract class WorldGenAbstractTree {
	final boolean notify;

	WorldGenAbstractTree(boolean notify) {
		this.notify = notify;
	}

	abstract boolean generate(World world, Random random, int x, int y, int z);
}
