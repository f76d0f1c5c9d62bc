/*
 * Answers whether two pacts are at war by reading their stored relation's status.
 */
package got.conquest.diplomacy;

import got.conquest.GOTConquestSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class GOTDiplomacyService {
    private GOTDiplomacyService() {
    }

    /** Symmetric; pacts with no relation are at peace. */
    public static boolean areAtWar(MinecraftServer server, UUID first, UUID second) {
        // A missing id, or a pact compared with itself, counts as not at war without any lookup.
        if (first == null || second == null || first.equals(second)) {
            return false;
        }
        return GOTConquestSavedData.get(server).diplomaticRelation(first, second)
                .map(relation -> relation.status() == GOTDiplomaticStatus.AT_WAR).orElse(false);
    }
}
