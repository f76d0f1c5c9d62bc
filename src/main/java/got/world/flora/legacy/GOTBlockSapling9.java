/*
 * Sapling group where metadata 0 to 3 grows DRAGONBLOOD, KANUKA, WEIRWOOD and CHARRED.
 */
package got.world.flora.legacy;

final class GOTBlockSapling9 extends GOTBlockSaplingBase {
	GOTBlockSapling9() {
		super(new String[] {"dragon", "kanuka", "weirwood", "charred"},
				LegacyTreeType.DRAGONBLOOD, LegacyTreeType.KANUKA, LegacyTreeType.WEIRWOOD, LegacyTreeType.CHARRED);
	}
}
