/*
 * Finds the pact a player belongs to through the server's GOTPactSavedData; the result is empty
 * when there is none.
 */
package got.pact;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class GOTPactService {
	private GOTPactService() {
	}

	public static Optional<GOTPact> forPlayer(MinecraftServer server, UUID player) {
		return GOTPactSavedData.get(server).pactFor(player);
	}
}
