/*
 * Sapling group where metadata 0 to 3 grows IBBEN_PINE, CATALPA, ULTHOS_OAK and ULTHOS_RED_OAK.
 */
package got.world.flora.legacy;

final class GOTBlockSapling1 extends GOTBlockSaplingBase {
	GOTBlockSapling1() {
		super(new String[] {"ibbinia", "catalpa", "ulthos", "ulthos_red"},
				LegacyTreeType.IBBEN_PINE, LegacyTreeType.CATALPA, LegacyTreeType.ULTHOS_OAK, LegacyTreeType.ULTHOS_RED_OAK);
	}
}
