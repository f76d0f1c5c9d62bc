/*
 * Shows the viewer's pact and its members, or their pending invitations when they are in none, and
 * turns each button press into a pact action packet for the server. Until the first snapshot
 * arrives, the layout adds only Done and asks the server for data. updateSnapshot stores each
 * reply in data and lays the screen out again, so the widgets and the text always follow the
 * latest snapshot. An empty pact name marks a viewer who belongs to no pact.
 */
package got.client.gui;

import got.network.GOTNetwork;
import got.network.pact.C2SPactActionPacket;
import got.network.pact.S2CPactDataPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Pact Administration, opened locally from the Town Hall. It asks the server for the viewer's
 * pact on first layout and is laid out again for every snapshot the server sends back.
 */
public final class GOTGuiPacts extends Screen {
	/**
	 * Latest server snapshot. It stays null until the first reply, and both the layout and the
	 * drawing treat null as the loading state.
	 */
	private S2CPactDataPacket data;
	/**
	 * A new box is made on every layout, so text typed before a new snapshot arrives is not kept.
	 */
	private EditBox nameBox;

	public GOTGuiPacts() {
		super(Component.m_237113_("Pact Administration"));
	}

	public void updateSnapshot(S2CPactDataPacket next) {
		// Stored before the re-layout call, so the new layout reads this snapshot rather than the
		// previous one.
		this.data = next;
		this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
	}

	@Override
	protected void m_7856_() {
		// Left edge of a 300-wide column centred on screen. The rows split it as 145 + 10 + 145 at
		// the bottom and 190 + 10 + 100 above. With a width of 400, x is 50 and the column spans
		// 50 to 350.
		int x = this.f_96543_ / 2 - 150;
		int bottom = this.f_96544_ - 28;
		this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Done"), button -> this.m_7379_())
				.bounds(x + 155, bottom, 145, 20).build());
		if (this.data == null) {
			// Sent last: the reply may lay the screen out again before this call returns.
			GOTNetwork.CHANNEL.sendToServer(C2SPactActionPacket.refresh());
			return;
		}
		this.nameBox = new EditBox(this.f_96547_, x, bottom - 28, 190, 20, Component.m_237113_("Name"));
		this.nameBox.m_94199_(32);
		// An empty name means no pact. The box then takes a new pact name, and each invitation
		// becomes an Accept button.
		if (this.data.pactName().isEmpty()) {
			this.nameBox.m_257771_(Component.m_237113_("New Pact name"));
			this.m_142416_(this.nameBox);
			this.m_142416_(GOTConquestButton
					.themedBuilder(Component.m_237113_("Create Pact"), button -> this.send(C2SPactActionPacket.Action.CREATE, this.nameBox.m_94155_()))
					.bounds(x + 200, bottom - 28, 100, 20).build());
			// Invitation buttons stack down from y 80 in steps of 24, so the third one sits at
			// 128.
			int y = 80;
			for (String inviter : this.data.invitations()) {
				// Each button's lambda captures its own inviter, so pressing it accepts only that
				// invitation.
				this.m_142416_(GOTConquestButton
						.themedBuilder(Component.m_237113_("Accept " + inviter), button -> this.send(C2SPactActionPacket.Action.ACCEPT, inviter))
						.bounds(x, y, 300, 20).build());
				y += 24;
			}
			return;
		}
		this.nameBox.m_257771_(Component.m_237113_("Player name"));
		this.m_142416_(this.nameBox);
		this.m_142416_(GOTConquestButton
				.themedBuilder(Component.m_237113_("Invite"), button -> this.send(C2SPactActionPacket.Action.INVITE, this.nameBox.m_94155_()))
				.bounds(x + 200, bottom - 28, 100, 20).build()).f_93623_ = this.data.canManage();
		// Leave sends an empty text because the action alone says what is wanted.
		this.m_142416_(GOTConquestButton
				.themedBuilder(Component.m_237113_("Leave Pact"), button -> this.send(C2SPactActionPacket.Action.LEAVE, ""))
				.bounds(x, bottom, 145, 20).build());
	}

	/**
	 * Every action travels as one packet type that carries the action and one text argument: a
	 * pact name, a player name, an inviter or nothing.
	 */
	private void send(C2SPactActionPacket.Action action, String text) {
		GOTNetwork.CHANNEL.sendToServer(new C2SPactActionPacket(action, text));
	}

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		this.m_280273_(g);
		int cx = this.f_96543_ / 2;
		g.m_280137_(this.f_96547_, "Pact Administration", cx, 24, 16777215);
		if (this.data == null) {
			g.m_280137_(this.f_96547_, "Loading...", cx, 44, 13421772);
		} else if (this.data.pactName().isEmpty()) {
			g.m_280137_(this.f_96547_, "You are not in a Pact.", cx, 44, 13421772);
			g.m_280137_(this.f_96547_, this.data.invitations().isEmpty() ? "No pending invitations." : "Pending invitations:", cx, 62, 13421772);
		} else {
			g.m_280137_(this.f_96547_, "Pact: " + this.data.pactName() + (this.data.canManage() ? " | Owner/Admin" : ""), cx, 44, 10092441);
			// Member lines start at y 62, 12 apart, below the pact heading at 44.
			int y = 62;
			for (String member : this.data.members()) {
				g.m_280137_(this.f_96547_, "Member: " + member, cx, y, 13421772);
				y += 12;
			}
		}
		// Called after the text, so the widgets added during layout are drawn over it.
		super.m_88315_(g, mx, my, pt);
	}

	public boolean m_7043_() {
		return false;
	}
}
