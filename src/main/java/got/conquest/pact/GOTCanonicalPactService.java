package got.conquest.pact;

import got.conquest.GOTConquestSavedData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class GOTCanonicalPactService {
    private GOTCanonicalPactService() {
    }

    /** A canonical pact that has its saved state on this server. */
    public static Optional<GOTCanonicalPacts.CanonicalPact> byId(MinecraftServer server, UUID id) {
        return GOTCanonicalPacts.byId(id).filter(pact -> GOTConquestSavedData.get(server).canonicalPact(id).isPresent());
    }
}
