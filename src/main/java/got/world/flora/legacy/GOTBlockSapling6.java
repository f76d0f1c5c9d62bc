/*
 * Sapling group where metadata 0 to 3 grows MAHOGANY, WILLOW, CYPRESS and OLIVE, in that order.
 */
package got.world.flora.legacy;

final class GOTBlockSapling6 extends GOTBlockSaplingBase {
	GOTBlockSapling6() {
		super(new String[] {"mahogany", "willow", "cypress", "olive"},
				LegacyTreeType.MAHOGANY, LegacyTreeType.WILLOW, LegacyTreeType.CYPRESS, LegacyTreeType.OLIVE);
	}
}
