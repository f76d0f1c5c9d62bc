/*
 * Sapling group where metadata 0 to 3 grows PLUM, REDWOOD, POMEGRANATE and PALM, in that order.
 */
package got.world.flora.legacy;

final class GOTBlockSapling8 extends GOTBlockSaplingBase {
	GOTBlockSapling8() {
		super(new String[] {"plum", "redwood", "pomegranate", "palm"},
				LegacyTreeType.PLUM, LegacyTreeType.REDWOOD, LegacyTreeType.POMEGRANATE, LegacyTreeType.PALM);
	}
}
