/*
 * Sapling group where metadata 0 to 3 grows ARAMANT, BEECH, HOLLY and BANANA, in that order.
 */
package got.world.flora.legacy;

final class GOTBlockSapling2 extends GOTBlockSaplingBase {
	GOTBlockSapling2() {
		super(new String[] {"aramant", "beech", "holly", "banana"},
				LegacyTreeType.ARAMANT, LegacyTreeType.BEECH, LegacyTreeType.HOLLY, LegacyTreeType.BANANA);
	}
}
