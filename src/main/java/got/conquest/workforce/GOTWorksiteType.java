/*
 * Lists the kinds of worksite, each with a display name and a default radius. It also decides
 * which kinds a town hall runs and which civilian professions may work at each kind.
 */
package got.conquest.workforce;

public enum GOTWorksiteType {
	BUILDER_YARD("Builder's Yard", 16),
	FARM("Farm", 16),
	FARM_PLOT("Farm Plot", 8),
	BUILDING("Building", 16),
	SMITHY("Smithy", 12),
	MINE("Mine", 20),
	LUMBER_YARD("Lumber Yard", 20),
	STABLE("Stable", 16),
	BAKERY("Bakery", 12),
	BREWERY("Brewery", 12),
	TAVERN("Tavern", 12),
	FORT("Fort", 24),
	BARRACKS("Barracks", 20),
	CHARCOAL_KILN("Charcoal Kiln", 12);

	private final String displayName;
	private final int defaultRadius;

	GOTWorksiteType(String displayName, int defaultRadius) {
		this.displayName = displayName;
		this.defaultRadius = defaultRadius;
	}

	public String displayName() {
		return displayName;
	}

	public int defaultRadius() {
		return defaultRadius;
	}

	/**
	 * Every type except BUILDER_YARD, FARM_PLOT and BUILDING is managed by a town hall.
	 */
	public boolean townHallManaged() {
		return switch (this) {
			case FARM, SMITHY, MINE, LUMBER_YARD, STABLE, BAKERY, BREWERY, TAVERN, FORT, BARRACKS, CHARCOAL_KILN -> true;
			default -> false;
		};
	}

	/**
	 * Null, UNTRAINED and every profession at a FARM_PLOT are refused before the per-profession
	 * checks, so BUILDER is refused there too. BUILDER is accepted everywhere else, including
	 * BUILDER_YARD, which no other profession accepts. BARRACKS takes only BUILDER and
	 * BUILDING_LABORER. Any profession not tested below gets false.
	 */
	public boolean accepts(GOTCivilianProfession profession) {
		if (profession == null || profession == GOTCivilianProfession.UNTRAINED || this == FARM_PLOT) {
			return false;
		}
		if (profession == GOTCivilianProfession.BUILDER) {
			return true;
		}
		if (profession == GOTCivilianProfession.FARMHAND) {
			return this == FARM;
		}
		if (profession == GOTCivilianProfession.PRODUCTION_WORKER) {
			return this == BUILDING || this == SMITHY || this == MINE || this == LUMBER_YARD || this == STABLE
					|| this == BAKERY || this == BREWERY || this == CHARCOAL_KILN;
		}
		if (profession == GOTCivilianProfession.TAVERN_STAFF) {
			return this == TAVERN;
		}
		if (profession == GOTCivilianProfession.FORT_GUARD) {
			return this == FORT;
		}
		if (profession == GOTCivilianProfession.BUILDING_LABORER) {
			return this == FARM || this == BUILDING || this == SMITHY || this == MINE || this == LUMBER_YARD
					|| this == STABLE || this == BAKERY || this == BREWERY || this == TAVERN || this == FORT
					|| this == BARRACKS || this == CHARCOAL_KILN;
		}
		return false;
	}
}
