/*
 * Sapling group where metadata 0 to 3 grows MAPLE, LARCH, DATE_PALM and MANGROVE, in that order.
 */
package got.world.flora.legacy;

final class GOTBlockSapling3 extends GOTBlockSaplingBase {
	GOTBlockSapling3() {
		super(new String[] {"maple", "larch", "date_palm", "mangrove"},
				LegacyTreeType.MAPLE, LegacyTreeType.LARCH, LegacyTreeType.DATE_PALM, LegacyTreeType.MANGROVE);
	}
}
