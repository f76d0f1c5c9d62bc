/*
 * Sapling group where metadata 0 to 3 grows PINE, LEMON, ORANGE and LIME.
 */
package got.world.flora.legacy;

final class GOTBlockSapling5 extends GOTBlockSaplingBase {
	GOTBlockSapling5() {
		super(new String[] {"pine", "lemon", "orange", "lime"},
				LegacyTreeType.PINE, LegacyTreeType.LEMON, LegacyTreeType.ORANGE, LegacyTreeType.LIME);
	}
}
