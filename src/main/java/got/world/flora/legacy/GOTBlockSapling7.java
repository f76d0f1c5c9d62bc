/*
 * Sapling group where metadata 0 to 3 grows ASPEN, ULTHOS_GREEN_OAK, FOTINIA and ALMOND.
 */
package got.world.flora.legacy;

final class GOTBlockSapling7 extends GOTBlockSaplingBase {
	GOTBlockSapling7() {
		super(new String[] {"aspen", "green_oak", "fotinia", "almond"},
				LegacyTreeType.ASPEN, LegacyTreeType.ULTHOS_GREEN_OAK, LegacyTreeType.FOTINIA, LegacyTreeType.ALMOND);
	}
}
