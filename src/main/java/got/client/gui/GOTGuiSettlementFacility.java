/*
 * Shows a status screen for one settlement worksite, built from a server packet, and turns its
 * upgrade buttons into action packets sent back to the server. The packet sets the title, which
 * buttons init builds and whether they are active. The screen never changes that data, so labels
 * and enabled states reflect only the packet it was opened with. Render draws the title, the
 * marker position and a two-line description chosen by worksite type, plus the hunting cost for
 * farms, then lets the superclass draw the buttons on top.
 */
package got.client.gui;

import got.conquest.workforce.GOTWorksiteType;
import got.network.GOTNetwork;
import got.network.settlement.C2SSettlementFacilityActionPacket;
import got.network.settlement.S2CSettlementFacilityPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GOTGuiSettlementFacility extends Screen {
	/**
	 * Held for the screen's lifetime; every label, enabled state and outgoing packet reads from
	 * it.
	 */
	private final S2CSettlementFacilityPacket data;

	/**
	 * Private, so screens are made only through open; the title is the worksite type's display
	 * name.
	 */
	private GOTGuiSettlementFacility(S2CSettlementFacilityPacket data) {
		super(Component.m_237113_(data.type().displayName()));
		this.data = data;
	}

	/**
	 * Replaces whatever screen the client currently shows with a new one for this packet.
	 */
	public static void open(S2CSettlementFacilityPacket data) {
		Minecraft.m_91087_().m_91152_(new GOTGuiSettlementFacility(data));
	}

	/**
	 * Rebuilds widgets each time the screen is laid out, with positions taken from the current
	 * width and height; a 210-wide button at width/2 - 105 is centred, e.g. width 400 gives x 95.
	 */
	@Override
	protected void m_7856_() {
		int x = this.f_96543_ / 2 - 105;
		int y = this.f_96544_ / 2 - 15;
		if (this.data.type() == GOTWorksiteType.FARM) {
			// Hunting counts as unlocked only when both outputs are set, matching the note that
			// both unlock together; a packet with just one still shows the upgrade label.
			boolean done = this.data.gameMeat() && this.data.leather();
			GOTConquestButton hunting = GOTConquestButton
					.themedBuilder(Component.m_237113_(done ? "Hunting Expansion: Unlocked" : "Upgrade: Hunting Expansion"),
							button -> this.send(C2SSettlementFacilityActionPacket.Action.FARM_HUNTING))
					.bounds(x, y, 210, 20).build();
			// Disabled for players who cannot manage and once unlocked, so the same upgrade cannot
			// be requested again from this screen.
			hunting.f_93623_ = this.data.canManage() && !done;
			this.m_142416_(hunting);
		} else if (this.data.type() == GOTWorksiteType.SMITHY) {
			// The three smithy buttons stack 26 pixels apart around y, each 20 tall, leaving
			// 6-pixel gaps; they stay usable at any tier, since no cap is checked here.
			GOTConquestButton melee = GOTConquestButton
					.themedBuilder(Component.m_237113_("Sharpness Tier " + this.data.meleeTier() + " - Apply Scroll"),
							button -> this.send(C2SSettlementFacilityActionPacket.Action.SMITH_MELEE))
					.bounds(x, y - 26, 210, 20).build();
			GOTConquestButton armor = GOTConquestButton
					.themedBuilder(Component.m_237113_("Protection Tier " + this.data.armorTier() + " - Apply Scroll"),
							button -> this.send(C2SSettlementFacilityActionPacket.Action.SMITH_ARMOR))
					.bounds(x, y, 210, 20).build();
			GOTConquestButton ranged = GOTConquestButton
					.themedBuilder(Component.m_237113_("Arrow Damage Tier " + this.data.rangedTier() + " - Apply Scroll"),
							button -> this.send(C2SSettlementFacilityActionPacket.Action.SMITH_RANGED))
					.bounds(x, y + 26, 210, 20).build();
			melee.f_93623_ = this.data.canManage();
			armor.f_93623_ = this.data.canManage();
			ranged.f_93623_ = this.data.canManage();
			this.m_142416_(melee);
			this.m_142416_(armor);
			this.m_142416_(ranged);
		}
		// Added for every worksite type, including those with no action buttons, so the screen can
		// always be closed.
		this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Done"), button -> this.m_7379_())
				.bounds(this.f_96543_ / 2 - 45, this.f_96544_ / 2 + 72, 90, 20).build());
	}

	/**
	 * Sends the worksite position and type with the action so the server can locate the facility;
	 * nothing changes locally, so new tiers appear only in a screen opened with a fresh packet.
	 */
	private void send(C2SSettlementFacilityActionPacket.Action action) {
		GOTNetwork.CHANNEL.sendToServer(
				new C2SSettlementFacilityActionPacket(this.data.pos(), this.data.type(), action));
	}

	/**
	 * Background first and superclass last, so buttons paint over the text; text rows sit at fixed
	 * offsets from the vertical centre: -86 title, -72 marker, -48 and -34 description.
	 */
	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(g);
		g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 86, 0xFFFFFF);
		g.m_280137_(this.f_96547_,
				"Marker: [" + this.data.pos().m_123341_() + ", " + this.data.pos().m_123342_() + ", "
						+ this.data.pos().m_123343_() + "]",
				this.f_96543_ / 2, this.f_96544_ / 2 - 72, 0x777777);
		String line1 = "";
		String line2 = "";
		// Types without a case here, such as BARRACKS, get the generic default text.
		switch (this.data.type()) {
			case FARM : {
				line1 = "Physical strategic output: 4 Food / day while staffed.";
				line2 = "Requires nearby storage space; Hunting adds 2 Game Meat Food + 1 Leather / day.";
				break;
			}
			case MINE : {
				line1 = "Physical strategic output: 3 regional raw Ore materials / day while staffed.";
				line2 = "Requires nearby storage; stored Ore feeds recruitment and industry.";
				break;
			}
			case SMITHY : {
				line1 = "Processing: 1 raw Ore + 1 Coal/Charcoal -> matching ingot.";
				line2 = "Also applies Smith's Scroll doctrines for military equipment.";
				break;
			}
			case LUMBER_YARD : {
				line1 = "Physical strategic output: 5 regional Wood / day while staffed.";
				line2 = "Requires nearby storage; Wood feeds recruitment and Charcoal Kilns.";
				break;
			}
			case STABLE : {
				line1 = "Physical strategic output: 4 Livestock / Remounts per day while staffed.";
				line2 = "Requires nearby storage; Remounts support cavalry recruitment/upkeep.";
				break;
			}
			case CHARCOAL_KILN : {
				line1 = "Physical conversion: 3 stored Wood -> 2 stored Coal / day.";
				line2 = "The Kiln stalls if input or nearby output storage is unavailable.";
				break;
			}
			case BAKERY : {
				line1 = "Physical processing: 3 Wheat -> 1 Bread.";
				line2 = "Uses nearby worksite storage for inputs and output.";
				break;
			}
			case BREWERY : {
				line1 = "Physical processing: 6 Wheat -> 1 Mug of Ale.";
				line2 = "Uses nearby worksite storage for inputs and output.";
				break;
			}
			case TAVERN : {
				line1 = "Tavern Staff serve common meals from nearby storage.";
				line2 = "Guests are served inside the Tavern work radius.";
				break;
			}
			case FORT : {
				line1 = "Fort Guards defend this worksite radius.";
				line2 = "Guards engage monsters and hostile faction targets, then return to post.";
				break;
			}
			default : {
				line1 = "Settlement worksite.";
				line2 = "Manage staffing through assigned civilian workforce screens.";
			}
		}
		g.m_280137_(this.f_96547_, line1, this.f_96543_ / 2, this.f_96544_ / 2 - 48, 0xCCCCCC);
		g.m_280137_(this.f_96547_, line2, this.f_96543_ / 2, this.f_96544_ / 2 - 34, 0xAAAAAA);
		// Cost lines sit at +32 and +44 from centre, below the single farm button at centre - 15,
		// so they don't overlap it.
		if (this.data.type() == GOTWorksiteType.FARM) {
			g.m_280137_(this.f_96547_, "Hunting Expansion: 32 logs + 16 iron ingots + 8 leather", this.f_96543_ / 2,
					this.f_96544_ / 2 + 32, 0xFFD27F);
			g.m_280137_(this.f_96547_, "Unlocks both hunting outputs together.", this.f_96543_ / 2,
					this.f_96544_ / 2 + 44, 0xAAAAAA);
		}
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}
}
