/*
 * Checks that hired workers are counted by profession and add goods to their pact's stockpile once
 * per whole day on the economy tick. The hire helper spawns a faction NPC with a role and has the
 * player hire it with one gold coin. Output depends on the worker's faction region as well as on
 * its profession, as the Reach farmers and the Westerlands miner show.
 */
package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import got.GOTEntities;
import got.GOTItems;
import got.conquest.GOTConquestSavedData;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.pact.GOTPactSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTPactWorkerServiceTest {

    private static GOTNpcEntity hire(ServerPlayer player, GOTFaction faction, String role) {
        ServerLevel level = player.m_284548_();
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(faction);
        npc.setRoleId(role);
        level.m_7967_(npc);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.GOLD_COIN.get(), 1));
        player.m_36157_(npc, InteractionHand.MAIN_HAND);
        return npc;
    }

    @Test
    void hiredWorkersFeedTheStockpileOncePerWholeDayOnTheEconomyTick() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer owner = host.login("Steward");
        UUID pact = GOTPactSavedData.get(server).create(owner.m_20148_(), "Tyrell Fields").id();
        hire(owner, GOTFaction.REACH, "farmer");
        hire(owner, GOTFaction.REACH, "farmer");
        hire(owner, GOTFaction.WESTERLANDS, "miner");
        // Every profession is listed, with 0 for the two that nobody was hired into.
        assertEquals(Map.of(GOTWorkerProfession.FARMER, 2, GOTWorkerProfession.LUMBERJACK, 0, GOTWorkerProfession.MINER, 1,
                GOTWorkerProfession.LIVESTOCK, 0), GOTPactWorkerService.counts(server, pact));

        // The first cycle (tick 0) finds less than a day; the second, two days and 199 ticks later, pays two.
        host.tick(1);
        // Two whole days pass between the first cycle and the next one.
        server.m_129783_().setGameTime(server.m_129783_().m_46467_() + 2 * 24_000L);
        host.tick(200);
        // Reach farmers: 16 grain split 45/15/15/10/8/7, then wheat x1.5; Westerlands miner: 6 ore
        // split 65/20/15 plus 4 coal, and the 10% ore bonus paid as raw_iron.
        assertEquals(Map.of(id("got:grape_red"), 1L, id("got:grape_white"), 1L, id("minecraft:potato"), 3L,
                id("minecraft:carrot"), 2L, id("minecraft:beetroot"), 1L, id("minecraft:wheat"), 12L, id("minecraft:coal"), 4L,
                id("minecraft:raw_iron"), 5L, id("minecraft:raw_gold"), 2L),
                GOTConquestSavedData.get(server).stockpile(pact).orElseThrow().items());
        // The production clock sits at exactly two days, so the first cycle set it to 0 and only
        // whole days moved it on; the extra 199 ticks remain unpaid.
        assertEquals(2 * 24_000L, GOTPactWorkerService.workforce(server, pact).orElseThrow().lastProductionGameTime());
    }

    /**
     * Shorthand for the namespace:path ids in the expected stockpile.
     */
    private static ResourceLocation id(String id) {
        return new ResourceLocation(id);
    }
}
