/*
 * Shows a town hall screen from a server packet: resource totals, supply status, an upgrade
 * control and a paged directory of nearby managed facilities grouped by worksite type. The
 * category button steps through the managed types and the arrows page through four rows at a time.
 * Both change only a local index and page, after which updateRows relabels the fixed row buttons.
 * Row clicks, upgrade, diplomacy and refresh send packets carrying the hall position. Most
 * controls stay hidden or disabled until the hall is upgraded and the player can manage it.
 */
package got.client.gui;

import got.conquest.workforce.GOTWorksiteType;
import got.network.GOTNetwork;
import got.network.settlement.C2STownHallActionPacket;
import got.network.settlement.S2CTownHallDataPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GOTGuiTownHall extends Screen {
	/**
	 * Page p, row r maps to facility index p*4 + r, so page 1, row 2 is index 6.
	 */
	private static final int ROWS = 4;
	/**
	 * Worksite types the hall lists, in enum order; built once at class load and shared by all
	 * instances, and typeIndex indexes into it.
	 */
	private static final List<GOTWorksiteType> TYPES = Arrays.stream(GOTWorksiteType.values())
			.filter(GOTWorksiteType::townHallManaged).toList();
	private final S2CTownHallDataPacket data;
	private final List<Button> rows = new ArrayList<Button>();
	private Button upgrade;
	private Button category;
	private Button previous;
	private Button next;
	/**
	 * typeIndex picks from TYPES, and page is the current page of that type's facilities; init
	 * does not reset either, so both survive a re-layout.
	 */
	private int typeIndex;
	private int page;

	private GOTGuiTownHall(S2CTownHallDataPacket data) {
		super(Component.m_237113_("Town Hall"));
		this.data = data;
		// Starts on the first type that has a facility in the packet, or on index 0 when none do.
		this.typeIndex = this.firstPresentType();
	}

	public static void open(S2CTownHallDataPacket data) {
		Minecraft.m_91087_().m_91152_(new GOTGuiTownHall(data));
	}

	@Override
	protected void m_7856_() {
		int x = this.f_96543_ / 2 - 150;
		// Upgrade and category share one row; their visibility is set opposite below, so only one
		// shows at a time.
		this.upgrade = this.m_142416_(GOTConquestButton
				.themedBuilder(
						Component.m_237113_(this.data.upgraded() ? "Town Hall Upgraded" : "Upgrade Town Hall"),
						button -> this.send(C2STownHallActionPacket.upgrade(this.data.pos())))
				.bounds(x, this.f_96544_ / 2 - 44, 300, 20).build());
		this.category = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Facilities"),
				button -> {
					this.cycleType();
					this.updateRows();
				}).bounds(x, this.f_96544_ / 2 - 44, 220, 20).build());
		this.previous = this.m_142416_(GOTConquestButton
				.themedBuilder(Component.m_237113_("<"), button -> {
					// Never goes below zero; updateRows clamps the upper end.
					if (this.page > 0) {
						--this.page;
					}
					this.updateRows();
				}).bounds(x + 226, this.f_96544_ / 2 - 44, 34, 20).build());
		this.next = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_(">"), button -> {
			++this.page;
			this.updateRows();
		}).bounds(x + 266, this.f_96544_ / 2 - 44, 34, 20).build());
		// The count of 4 must match the per-page arithmetic in updateRows and openRow; rows holds
		// only the buttons of the current layout.
		this.rows.clear();
		for (int i = 0; i < ROWS; ++i) {
			final int row = i;
			this.rows.add(this.m_142416_(GOTConquestButton
					.themedBuilder(Component.m_237113_("Facility"), button -> this.openRow(row))
					.bounds(x, this.f_96544_ / 2 - 20 + i * 22, 300, 20).build()));
		}
		Button diplomacy = this.m_142416_(GOTConquestButton
				.themedBuilder(Component.m_237113_("Diplomacy"),
						button -> this.send(C2STownHallActionPacket.diplomacy(this.data.pos())))
				.bounds(x, this.f_96544_ / 2 + 68, 145, 20).build());
		// Opens a local screen without contacting the server. Shown before the upgrade too, since
		// upgrading needs the pact a player founds there.
		this.m_142416_(GOTConquestButton
				.themedBuilder(Component.m_237113_("Pact Administration"),
						button -> this.f_96541_.m_91152_(new GOTGuiPacts()))
				.bounds(x + 155, this.f_96544_ / 2 + 68, 145, 20).build());
		this.m_142416_(GOTConquestButton
				.themedBuilder(Component.m_237113_("Refresh"),
						button -> this.send(C2STownHallActionPacket.refresh(this.data.pos())))
				.bounds(x, this.f_96544_ / 2 + 92, 145, 20).build());
		this.m_142416_(
				GOTConquestButton.themedBuilder(Component.m_237113_("Done"), button -> this.m_7379_())
						.bounds(x + 155, this.f_96544_ / 2 + 92, 145, 20).build());
		// Diplomacy stays hidden and inactive until the hall is upgraded, whatever the player's
		// manage rights.
		diplomacy.f_93624_ = this.data.upgraded();
		diplomacy.f_93623_ = this.data.upgraded();
		this.upgrade.f_93623_ = this.data.canManage() && !this.data.upgraded();
		this.upgrade.f_93624_ = !this.data.upgraded();
		// Navigation needs both manage rights and an upgraded hall; updateRows then narrows
		// previous and next further to the page bounds.
		boolean interactive = this.data.canManage() && this.data.upgraded();
		this.category.f_93623_ = interactive;
		this.previous.f_93623_ = interactive;
		this.next.f_93623_ = interactive;
		this.category.f_93624_ = this.data.upgraded();
		this.previous.f_93624_ = this.data.upgraded();
		this.next.f_93624_ = this.data.upgraded();
		// Runs after all buttons exist, so every row gets the label and state for the current type
		// and page.
		this.updateRows();
	}

	/**
	 * Returns an index into TYPES, not into the facility list, and falls back to 0 when no type
	 * matches.
	 */
	private int firstPresentType() {
		for (int i = 0; i < TYPES.size(); ++i) {
			GOTWorksiteType type = TYPES.get(i);
			if (this.data.facilities().stream().anyMatch(facility -> facility.type() == type)) {
				return i;
			}
		}
		return 0;
	}

	private void cycleType() {
		if (TYPES.isEmpty()) {
			return;
		}
		// When any managed facility exists, skip types that have none.
		boolean exists = this.data.facilities().stream().anyMatch(f -> f.type().townHallManaged());
		// Tries every index once in wrap-around order, ending on the current one; with 5 types and
		// typeIndex 3, the candidates are 4, 0, 1, 2, 3. If no managed facility exists at all, the
		// very next type is taken.
		for (int step = 1; step <= TYPES.size(); ++step) {
			int candidate = (this.typeIndex + step) % TYPES.size();
			GOTWorksiteType type = TYPES.get(candidate);
			// When no other type has facilities, the loop reaches the current index again, so the
			// selection stays put.
			if (exists && this.data.facilities().stream().noneMatch(f -> f.type() == type))
				continue;
			this.typeIndex = candidate;
			break;
		}
		// Back to the first page, even when the selection did not change.
		this.page = 0;
	}

	/**
	 * Clamps typeIndex into range and falls back to FARM when no type is town-hall managed, so
	 * callers always get a type.
	 */
	private GOTWorksiteType selectedType() {
		return TYPES.isEmpty() ? GOTWorksiteType.FARM
				: TYPES.get(Math.max(0, Math.min(this.typeIndex, TYPES.size() - 1)));
	}

	private List<S2CTownHallDataPacket.FacilityView> selectedFacilities() {
		final GOTWorksiteType type = this.selectedType();
		// Keeps the packet's order; row numbers and pages follow it.
		return this.data.facilities().stream().filter(facility -> facility.type() == type).toList();
	}

	private void updateRows() {
		// Skips calls made before init has created the buttons.
		if (this.category == null) {
			return;
		}
		List<S2CTownHallDataPacket.FacilityView> facilities = this.selectedFacilities();
		// Ceiling division with at least one page: 0 or 4 facilities give 1 page, 5 give 2.
		int pages = Math.max(1, (facilities.size() + ROWS - 1) / ROWS);
		// Keeps page in range; e.g. page 3 with 5 facilities (2 pages) becomes page 1.
		if (this.page >= pages) {
			this.page = pages - 1;
		}
		this.category.m_93666_(
				Component.m_237113_(plural(this.selectedType()) + " (" + facilities.size() + ")"));
		this.previous.f_93623_ = this.data.canManage() && this.data.upgraded() && this.page > 0;
		this.next.f_93623_ = this.data.canManage() && this.data.upgraded() && this.page + 1 < pages;
		for (int row = 0; row < ROWS; ++row) {
			int index = this.page * ROWS + row;
			Button button = this.rows.get(row);
			if (index < facilities.size()) {
				S2CTownHallDataPacket.FacilityView facility = facilities.get(index);
				BlockText pos = new BlockText(facility.pos().m_123341_(), facility.pos().m_123342_(),
						facility.pos().m_123343_());
				// Numbers count across the whole filtered list, not within the page, so page 1,
				// row 0 reads #5.
				button.m_93666_(Component
						.m_237113_(this.selectedType().displayName() + " #" + (index + 1) + "  " + pos
								+ "  " + facility.distance() + "m"));
				button.f_93623_ = this.data.canManage() && this.data.upgraded();
				button.f_93624_ = true;
				continue;
			}
			// Empty slots show a dash and stay inactive, visible only once upgraded, so the list
			// keeps its four-row shape.
			button.m_93666_(Component.m_237113_("\u2014"));
			button.f_93623_ = false;
			button.f_93624_ = this.data.upgraded();
		}
	}

	/**
	 * Recomputes the index from the current type and page at click time and ignores rows past the
	 * end, so clicking an empty slot sends nothing.
	 */
	private void openRow(int row) {
		List<S2CTownHallDataPacket.FacilityView> facilities = this.selectedFacilities();
		int index = this.page * ROWS + row;
		if (index < 0 || index >= facilities.size()) {
			return;
		}
		S2CTownHallDataPacket.FacilityView facility = facilities.get(index);
		// Carries both the hall position and the chosen facility's position and type.
		this.send(C2STownHallActionPacket.open(this.data.pos(), facility.pos(), facility.type()));
	}

	private void send(C2STownHallActionPacket packet) {
		GOTNetwork.CHANNEL.sendToServer(packet);
	}

	/**
	 * The header depends on upgrade state: the cost before the upgrade, the facility count after;
	 * resource and supply lines always show.
	 */
	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(g);
		g.m_280137_(this.f_96547_, "Town Hall", this.f_96543_ / 2, this.f_96544_ / 2 - 112, 0xFFFFFF);
		if (!this.data.upgraded()) {
			g.m_280137_(this.f_96547_,
					"Upgrade: 128 stone blocks + 128 iron ingots + 192 logs", this.f_96543_ / 2,
					this.f_96544_ / 2 - 98, 0xFFD27F);
			g.m_280137_(this.f_96547_, "Logs only - planks do not count.", this.f_96543_ / 2,
					this.f_96544_ / 2 - 86, 0xAAAAAA);
		} else {
			g.m_280137_(this.f_96547_,
					"Settlement Directory - " + this.data.facilities().size() + " managed facilities within 64 blocks",
					this.f_96543_ / 2, this.f_96544_ / 2 - 98, 0x88FF88);
			g.m_280137_(this.f_96547_, "Strategic totals are real items in managed settlement storage.",
					this.f_96543_ / 2, this.f_96544_ / 2 - 86, 0xAADDFF);
		}
		g.m_280137_(this.f_96547_, "Treasury " + this.data.treasury() + " | Food " + this.data.food() + " | Livestock "
				+ this.data.livestock() + " | Raw Ore " + this.data.ore(), this.f_96543_ / 2, this.f_96544_ / 2 - 72,
				0xCCCCCC);
		g.m_280137_(this.f_96547_, "Metal " + this.data.metal() + " | Coal " + this.data.coal() + " | Wood "
				+ this.data.wood() + " | Upkeep/day: " + this.data.militaryFoodUpkeep() + " Food, "
				+ this.data.militaryLivestockUpkeep() + " Livestock", this.f_96543_ / 2, this.f_96544_ / 2 - 60,
				0xAAAAAA);
		// Green only when no field army is short and the home deficit is zero or less; any
		// shortfall turns the line red.
		int supplyColor = this.data.undersuppliedArmies() <= 0 && this.data.garrisonSupplyDeficitDays() <= 0
				? 0x99FF99
				: 0xFF9999;
		g.m_280137_(this.f_96547_, "Supply: " + this.data.undersuppliedArmies() + " field armies short | home deficit "
				+ this.data.garrisonSupplyDeficitDays() + " day(s)", this.f_96543_ / 2, this.f_96544_ / 2 - 48,
				supplyColor);
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	/**
	 * Types missing from the switch fall through to their display name.
	 */
	private static String plural(GOTWorksiteType type) {
		switch (type) {
			case FARM : {
				return "Farms";
			}
			case SMITHY : {
				return "Blacksmiths";
			}
			case MINE : {
				return "Mines";
			}
			case LUMBER_YARD : {
				return "Lumber Yards";
			}
			case STABLE : {
				return "Stables";
			}
			case BAKERY : {
				return "Bakeries";
			}
			case BREWERY : {
				return "Breweries";
			}
			case TAVERN : {
				return "Taverns";
			}
			case FORT : {
				return "Forts";
			}
			case BARRACKS : {
				return "Barracks";
			}
			case CHARCOAL_KILN : {
				return "Charcoal Kilns";
			}
		}
		return type.displayName();
	}

	/**
	 * Formats a facility position as [x, y, z] for row labels.
	 */
	private record BlockText(int x, int y, int z) {
		@Override
		public String toString() {
			return "[" + this.x + ", " + this.y + ", " + this.z + "]";
		}
	}
}
