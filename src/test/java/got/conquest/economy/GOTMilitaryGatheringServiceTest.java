/*
 * Checks that a canonical Ironborn force stationed at home gathers goods into its stockpile once a
 * whole day has passed, and adds nothing before that.
 */
package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.conquest.GOTConquestSavedData;
import got.conquest.pact.GOTCanonicalPacts;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTMilitaryGatheringServiceTest {

    @Test
    void ironbornTroopsGatherFoodWoodAndIronEachDay() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        UUID ironborn = GOTCanonicalPacts.all().stream().filter(p -> p.factionId().equals("ironborn")).findFirst().orElseThrow().id();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        // 100 seeded troops plus 2400 stationed: 2500 Ironborn at home.
        data.addStationedMilitaryTroops(ironborn, "PYKE", Map.of("ironborn#soldier", 2_400), 0L);
        // Less than a day has passed, so the first cycle adds nothing.
        host.tick(1);
        assertTrue(data.stockpile(ironborn).isEmpty());
        // The clock is moved on one day, and 200 ticks are run so that one cycle falls after the
        // jump.
        server.m_129783_().setGameTime(server.m_129783_().m_46467_() + 24_000L);
        host.tick(200);
        // For 2500 troops, one day yields 2 potatoes, 2 oak logs and 1 raw iron, and no other
        // item.
        assertEquals(Map.of(new ResourceLocation("minecraft:potato"), 2L, new ResourceLocation("minecraft:oak_log"), 2L,
                new ResourceLocation("minecraft:raw_iron"), 1L), data.stockpile(ironborn).orElseThrow().items());
    }
}
