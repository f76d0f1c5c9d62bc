/*
 * Checks the town hall upgrade that moves a pact's ledger stockpile into managed chests near the
 * hall. The upgrade goes through while no chest exists, and the ledger stays in use. After a chest
 * is placed, a refresh imports the ledger into it. From then on the chest contents, rescanned each
 * tick, are what the stockpile reports. give and last are helpers for filling the inventory and
 * reading the newest chat line.
 */
package got.network.settlement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.conquest.GOTConquestSavedData;
import got.conquest.economy.GOTPactStockpileService;
import got.conquest.economy.GOTResourceFamily;
import got.conquest.economy.GOTStrategicStorageService;
import got.network.GOTNetwork;
import got.pact.GOTPactSavedData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class C2STownHallActionPacketStorageTest {

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private static void give(ServerPlayer player, Item item, int count) {
        // Gives the count in stacks of at most 64, so 192 becomes three full stacks and 128
        // becomes two.
        for (; count > 0; count -= 64) player.m_150109_().m_36054_(new ItemStack(item, Math.min(64, count)));
    }

    private static String last(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    @Test
    void upgradingTheTownHallMovesTheLedgerIntoNearbyChestsOnceTheyCanHoldIt() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerLevel level = server.m_129783_();
        ServerPlayer player = host.login("Builder");
        // Packets below go through the client channel, so the client's player is set to this
        // server player first.
        Minecraft.m_91087_().f_91074_ = player;
        UUID pact = GOTPactSavedData.get(server).create(player.m_20148_(), "Stonebuilders").id();
        GOTConquestSavedData.get(server).produceStockpile(pact, new ResourceLocation("minecraft:wheat"), 100L, 0L);
        GOTConquestSavedData.get(server).produceStockpile(pact, new ResourceLocation("minecraft:raw_iron"), 10L, 0L);
        BlockPos hall = new BlockPos(0, 64, 0);
        level.m_7731_(hall, GOTBlocks.TOWN_HALL.get().m_49966_(), 3);
        // Materials for the upgrade: 128 stone, 128 of the second item and 192 apple logs.
        give(player, item("minecraft:stone"), 128);
        give(player, Items.f_42416_, 128);
        give(player, item("got:apple_log"), 192);

        GOTNetwork.CHANNEL.sendToServer(C2STownHallActionPacket.upgrade(hall));
        // The upgrade succeeds but, with no chest yet, asks for storage and keeps the 100 wheat in
        // the ledger, counted under the grain family.
        assertTrue(last(player).startsWith("Town Hall upgraded. Build enough managed chest/barrel storage"), last(player));
        assertFalse(GOTStrategicStorageService.hasPhysicalStorage(server, pact));
        assertEquals(100L, GOTPactStockpileService.familyTotal(server, pact, GOTResourceFamily.GRAIN));

        BlockPos chestPos = hall.m_7918_(2, 0, 0);
        level.m_7731_(chestPos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:chest")).m_49966_(), 3);
        // The refresh rechecks storage; with a chest two blocks along x from the hall, the ledger
        // now fits and moves in.
        GOTNetwork.CHANNEL.sendToServer(C2STownHallActionPacket.refresh(hall));
        assertTrue(GOTStrategicStorageService.hasPhysicalStorage(server, pact));
        Container chest = (Container) level.m_7702_(chestPos);
        // Imported in id order: raw_iron, then wheat in stacks of 64.
        assertEquals(10, chest.m_8020_(0).m_41613_());
        assertEquals(64, chest.m_8020_(1).m_41613_());
        assertEquals(36, chest.m_8020_(2).m_41613_());
        assertEquals(Items.f_42405_, chest.m_8020_(2).m_41720_());
        // Reads come from the chests (rescanned once per tick) and rewrite the ledger.
        chest.m_8020_(1).m_41774_(60);
        host.tick(1);
        // Taking 60 from the 64 in slot 1 leaves 4 + 36 = 40 wheat, so after the tick both the
        // grain total and the ledger read 40, while the 10 raw iron still counts as ore.
        assertEquals(40L, GOTPactStockpileService.familyTotal(server, pact, GOTResourceFamily.GRAIN));
        assertEquals(40L, GOTConquestSavedData.get(server).stockpile(pact).orElseThrow().count(new ResourceLocation("minecraft:wheat")));
        assertEquals(10L, GOTPactStockpileService.familyTotal(server, pact, GOTResourceFamily.ORE));
    }
}
