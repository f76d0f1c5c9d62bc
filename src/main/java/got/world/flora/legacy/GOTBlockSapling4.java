/*
 * Sapling group where metadata 0 to 3 grows CHESTNUT, BAOBAB, CEDAR and FIR.
 */
package got.world.flora.legacy;

final class GOTBlockSapling4 extends GOTBlockSaplingBase {
	GOTBlockSapling4() {
		super(new String[] {"chestnut", "baobab", "cedar", "fir"},
				LegacyTreeType.CHESTNUT, LegacyTreeType.BAOBAB, LegacyTreeType.CEDAR, LegacyTreeType.FIR);
	}
}
