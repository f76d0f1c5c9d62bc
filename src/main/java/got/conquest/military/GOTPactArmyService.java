package got.conquest.military;

import got.conquest.GOTConquestSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class GOTPactArmyService {
    private GOTPactArmyService() {
    }

    /** The same live state as GOTConquestSavedData.armies(pact, now). */
    public static GOTPactArmyState armiesOrCreate(MinecraftServer server, UUID pactId) {
        return GOTConquestSavedData.get(server).armies(pactId, server.m_129783_().m_46467_());
    }

    /**
     * Military personnel (hired, available, waiting, stationed and in transit) plus the troops of
     * field armies, saturating at Integer.MAX_VALUE. Captured troops and queued trainees are not
     * counted.
     */
    public static int totalPersonnel(MinecraftServer server, UUID pactId) {
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        long total = (long) data.military(pactId).map(GOTPactMilitaryState::totalPersonnelCount).orElse(0)
                + data.armies(pactId).map(GOTPactArmyState::totalTroops).orElse(0);
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }
}
