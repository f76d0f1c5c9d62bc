/*
 * A generator that places nothing itself. Its key names a minecraft configured feature, which
 * LegacyTreeBridge.generate places instead.
 */
package got.world.flora.legacy;

import java.util.Random;

final class VanillaTree extends WorldGenAbstractTree {
	final String key;

	VanillaTree(String key) {
		super(false);
		this.key = key;
	}

	@Override
	public boolean generate(World w, Random r, int x, int y, int z) {
		// Returns false, since the tree is never built through the legacy World.
		return false;
	}
}
