/*
 * Fruit sapling group where metadata 0 to 3 grows APPLE, PEAR, CHERRY and MANGO.
 */
package got.world.flora.legacy;

final class GOTBlockSaplingFruit extends GOTBlockSaplingBase {
	GOTBlockSaplingFruit() {
		super(new String[] {"apple", "pear", "cherry", "mango"},
				LegacyTreeType.APPLE, LegacyTreeType.PEAR, LegacyTreeType.CHERRY, LegacyTreeType.MANGO);
	}
}
