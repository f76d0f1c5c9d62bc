/*
 * Drives the pact screen the way a player would. It sets the client's player, opens a new
 * GOTGuiPacts, types into the screen's first edit box and presses buttons by their labels. Results
 * are read back from chat and from GOTPactSavedData and GOTPactService. Each test must call
 * founded first, because it starts the host and fills the player fields. The tests cover founding,
 * invitations and their refusals, and leaving.
 */
package got.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.pact.GOTPact;
import got.pact.GOTPactSavedData;
import got.pact.GOTPactService;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTGuiPactsTest {
	/**
	 * These fields are set by founded and stay null until it runs.
	 */
	private StandInLauncher host;
	private ServerPlayer alice;
	private ServerPlayer bob;

	/** Opens the screen as the Town Hall's button does, with the given player as the client's. */
	private Screen open(ServerPlayer viewer) {
		Minecraft.m_91087_().f_91074_ = viewer;
		Minecraft.m_91087_().m_91152_(new GOTGuiPacts());
		// Returns whatever screen the client now shows after opening.
		return Minecraft.m_91087_().f_91080_;
	}

	private static void type(Screen screen, String text) {
		// Only the first edit box is used, so the pact name and the invitee share it; orElseThrow
		// fails the test if the screen has none.
		screen.widgets().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow().setValue(text);
	}

	private static String lastChat(ServerPlayer player) {
		// Fails with an index error if the player has no chat yet.
		return player.chat().get(player.chat().size() - 1).getString();
	}

	private GOTPact founded(String name) {
		host = StandInLauncher.start();
		alice = host.login("Alice");
		bob = host.login("Bob");
		Screen screen = open(alice);
		assertTrue(screen.renderText().contains("You are not in a Pact."));
		type(screen, name);
		assertTrue(screen.pressButton("Create Pact"));
		// The lowercase "bob" still finds Bob, as the reply's "Invited Bob" shows.
		type(screen, "bob");
		assertTrue(screen.pressButton("Invite"));
		assertEquals("Invited Bob to " + name + ".", lastChat(alice));
		screen = open(bob);
		assertTrue(screen.pressButton("Accept " + name));
		assertEquals("You joined the Pact " + name + ".", lastChat(bob));
		// The pact is looked up through Bob, which proves the accept made him a member.
		return GOTPactService.forPlayer(host.server(), bob.m_20148_()).orElseThrow();
	}

	@Test
	void createInviteAcceptShowsBothMembers() {
		GOTPact pact = founded("Riverwatch");
		assertEquals(pact, GOTPactSavedData.get(host.server()).pactFor(alice.m_20148_()).orElseThrow());
		// Members are listed in joining order: the founder first, then Bob.
		assertEquals(List.of(alice.m_20148_(), bob.m_20148_()), List.copyOf(pact.members()));
		assertTrue(pact.canManage(alice.m_20148_()));
		assertFalse(pact.isAdmin(bob.m_20148_()));
		String text = Minecraft.m_91087_().f_91080_.renderText();
		assertTrue(text.contains("Pact: Riverwatch"));
		assertTrue(text.contains("Member: Alice") && text.contains("Member: Bob"));
		// A plain member sees the invite button but cannot press it.
		assertFalse(Minecraft.m_91087_().f_91080_.pressButton("Invite"));
	}

	@Test
	void refusalsAnswerInChat() {
		founded("Riverwatch");
		ServerPlayer carol = host.login("Carol");
		Screen screen = open(carol);
		// A name of only spaces counts as empty.
		type(screen, "   ");
		screen.pressButton("Create Pact");
		assertEquals("Enter a name for the new Pact.", lastChat(carol));
		// "riverwatch" clashes with "Riverwatch", so pact names are compared regardless of case,
		// and no second pact or membership is created.
		type(screen, "riverwatch");
		screen.pressButton("Create Pact");
		assertEquals("A Pact named riverwatch already exists.", lastChat(carol));
		assertEquals(1, GOTPactSavedData.get(host.server()).all().size());
		assertTrue(GOTPactService.forPlayer(host.server(), carol.m_20148_()).isEmpty());

		screen = open(alice);
		type(screen, "Nobody");
		screen.pressButton("Invite");
		assertEquals("No online player is named Nobody.", lastChat(alice));
		type(screen, "Bob");
		screen.pressButton("Invite");
		assertEquals("Bob is already in a Pact.", lastChat(alice));
	}

	@Test
	void leavingRemovesTheMemberAndTheOwnerDisbands() {
		GOTPact pact = founded("Riverwatch");
		Screen screen = open(bob);
		assertTrue(screen.pressButton("Leave Pact"));
		assertEquals("You left the Pact Riverwatch.", lastChat(bob));
		// The GOTPact returned earlier now holds only Alice, so the leave changed that same
		// object.
		assertEquals(List.of(alice.m_20148_()), List.copyOf(pact.members()));
		assertTrue(screen.renderText().contains("You are not in a Pact."));

		screen = open(alice);
		// When the last member, the founder, leaves, the pact is disbanded rather than left empty.
		assertTrue(screen.pressButton("Leave Pact"));
		assertEquals("You disbanded the Pact Riverwatch.", lastChat(alice));
		assertTrue(GOTPactSavedData.get(host.server()).all().isEmpty());
		assertTrue(GOTPactService.forPlayer(host.server(), alice.m_20148_()).isEmpty());
	}
}
