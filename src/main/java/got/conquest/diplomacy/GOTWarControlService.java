/*
 * Builds the combined list of pacts that diplomacy can address, tagging each with whether it is
 * canonical.
 */
package got.conquest.diplomacy;

import got.conquest.pact.GOTCanonicalPacts;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class GOTWarControlService {
    private GOTWarControlService() {
    }

    public record PactRef(UUID id, String name, boolean canonical) {
    }

    /** Every diplomatic actor: the player pacts, then the canonical pacts. */
    public static List<PactRef> pacts(MinecraftServer server) {
        // Player pacts are added first, so a findFirst lookup by id, as in the diplomacy context,
        // returns a player pact's name before a canonical one with the same id.
        List<PactRef> out = new ArrayList<>();
        for (GOTPact pact : GOTPactSavedData.get(server).all()) {
            out.add(new PactRef(pact.id(), pact.name(), false));
        }
        for (GOTCanonicalPacts.CanonicalPact pact : GOTCanonicalPacts.all()) {
            out.add(new PactRef(pact.id(), pact.name(), true));
        }
        return out;
    }
}
