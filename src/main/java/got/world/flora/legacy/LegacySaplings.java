/*
 * Holds one instance of each sapling group. policy returns the first group in list order whose
 * saplingNames contains the name, or null when none does.
 */
package got.world.flora.legacy;

import java.util.Arrays;
import java.util.List;

final class LegacySaplings {
	static final List<GOTBlockSaplingBase> GROUPS = List.of(new GOTBlockSapling1(), new GOTBlockSapling2(),
			new GOTBlockSapling3(), new GOTBlockSapling4(), new GOTBlockSapling5(), new GOTBlockSapling6(),
			new GOTBlockSapling7(), new GOTBlockSapling8(), new GOTBlockSapling9(), new GOTBlockSaplingFruit());

	static GOTBlockSaplingBase policy(String name) {
		return GROUPS.stream().filter(g -> Arrays.asList(g.saplingNames).contains(name)).findFirst().orElse(null);
	}
}
