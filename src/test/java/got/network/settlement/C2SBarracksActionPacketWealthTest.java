/*
 * Checks how queuing barracks training pays its cost. Wealth comes from the pact treasury first,
 * then from gold coins with change returned. Goods come from the pact's ledger stockpile or, once
 * the town hall is upgraded to physical storage, from chests near it. setup builds one pact with
 * three hired North soldiers, a barracks worksite, one stationed troop and a treasury of 5. It
 * then clears the inventory, so each test adds only what it means to spend. queue presses the
 * barracks screen's buttons by label, and last reads the chat reply.
 */
package got.network.settlement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.GOTEntities;
import got.GOTItems;
import got.conquest.GOTConquestSavedData;
import got.conquest.economy.GOTPactEconomyService;
import got.conquest.economy.GOTStrategicStorageService;
import got.conquest.military.GOTBarracksTrainingService;
import got.conquest.workforce.GOTWorksiteType;
import got.faction.GOTFaction;
import got.network.GOTNetwork;
import got.npc.GOTNpcEntity;
import got.pact.GOTPactSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class C2SBarracksActionPacketWealthTest {
    /**
     * Shared state set by setup, which each test calls before anything else.
     */
    private StandInLauncher host;
    private MinecraftServer server;
    private ServerPlayer player;
    private UUID pact;
    private BlockPos barracks;

    private int count(Item item) {
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    private String last() {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** Uses the Barracks and presses Queue Training on its screen, for 10 or, with the quantity cycled round, 1. */
    private void queue(BlockPos barracks, boolean ten) {
        player.m_284548_().useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(barracks, Direction.UP));
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Each press must find a button carrying the current label, so the six labels are asserted
        // in the order the quantity steps through them.
        for (String q : ten ? new String[0] : new String[] {"10", "25", "50", "100", "250", "500"}) assertTrue(screen.pressButton("Qty: " + q));
        assertTrue(screen.pressButton("Queue Training"));
    }

    /** Quartermaster's pact with three hired soldiers (a cadre that unlocks their template), a Barracks beside him and troops at its site. */
    private void setup() {
        host = StandInLauncher.start();
        server = host.server();
        player = host.login("Quartermaster");
        ServerLevel level = player.m_284548_();
        pact = GOTPactSavedData.get(server).create(player.m_20148_(), "Iron Legion").id();
        for (int i = 0; i < 3; i++) {
            GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
            npc.setFaction(GOTFaction.NORTH);
            npc.setRoleId("soldier");
            level.m_7967_(npc);
            // A gold coin is put in the main hand before each interaction with the soldier.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.GOLD_COIN.get(), 1));
            player.m_36157_(npc, InteractionHand.MAIN_HAND);
        }
        // Leftover coins and items from hiring are cleared, so every count asserted later starts
        // from zero.
        player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        barracks = player.m_20183_().m_7918_(2, 0, 0);
        level.m_7731_(barracks, GOTBlocks.WORKSITES.get(GOTWorksiteType.BARRACKS).get().m_49966_(), 3);
        // One troop keyed north#soldier is stationed at the barracks site, and each key joins the
        // faction and the role with a #.
        GOTConquestSavedData.get(server).addStationedMilitaryTroops(pact, GOTBarracksTrainingService.siteFor(barracks),
                Map.of("north#soldier", 1), 0L);
        // A treasury of 5 is below the 15 a man-at-arms costs, which forces the rest of the
        // payment to come from coins.
        GOTConquestSavedData.get(server).creditTreasury(pact, 5L);
    }

    @Test
    void withPhysicalStorageTrainingTakesCoinsBeforeTheWalletAndGoodsFromTheSettlementChests() {
        setup();
        ServerLevel level = server.m_129783_();
        BlockPos hall = player.m_20183_().m_7918_(0, 0, 3);
        level.m_7731_(hall, GOTBlocks.TOWN_HALL.get().m_49966_(), 3);
        // Two stacks of 64 for each entry, with apple logs listed three times, give 128 stone, 128
        // iron ingots and 384 apple logs for the town hall upgrade.
        for (Item material : new Item[] {item("minecraft:stone"), item("minecraft:iron_ingot"), item("got:apple_log"), item("got:apple_log"), item("got:apple_log")}) {
            for (int i = 0; i < 2; i++) player.m_150109_().m_36054_(new ItemStack(material, 64));
        }
        GOTNetwork.CHANNEL.sendToServer(C2STownHallActionPacket.upgrade(hall));
        // The upgrade must switch the pact to physical storage, or the chest would not be used
        // below; the last chat line is shown if it fails.
        assertTrue(GOTStrategicStorageService.hasPhysicalStorage(server, pact), last());
        BlockPos chestPos = hall.m_7918_(2, 0, 0);
        level.m_7731_(chestPos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:chest")).m_49966_(), 3);
        Container chest = (Container) level.m_7702_(chestPos);
        // Slots 0 to 3 hold 20 each of wheat, livestock, iron ingots and oak logs, and slot 4
        // holds one gold coin.
        String[] goods = {"minecraft:wheat", "got:livestock", "minecraft:iron_ingot", "minecraft:oak_log"};
        for (int i = 0; i < goods.length; i++) chest.m_6836_(i, new ItemStack(item(goods[i]), 20));
        chest.m_6836_(4, new ItemStack(GOTItems.GOLD_COIN.get(), 1));
        player.m_150109_().m_36054_(new ItemStack(GOTItems.SILVER_COIN.get(), 9));
        // One tick lets the chest contents be scanned before training reads them.
        host.tick(1);

        queue(barracks, false);
        assertTrue(last().startsWith("Queued 1 "), last());
        // 15 wealth: 5 from the treasury, 10 from the stored gold coin, whose change of 90 goes to the treasury; the wallet keeps its coins.
        assertTrue(chest.m_8020_(4).m_41619_());
        assertEquals(90L, GOTPactEconomyService.balance(server, pact));
        assertEquals(9, count(GOTItems.SILVER_COIN.get()));
        // Physical costs: ore is paid as metal and coal is not charged.
        assertEquals(14, chest.m_8020_(0).m_41613_());
        assertEquals(18, chest.m_8020_(1).m_41613_());
        assertEquals(4, chest.m_8020_(2).m_41613_());
        assertEquals(18, chest.m_8020_(3).m_41613_());
        // The ledger follows the chest, so its wheat count matches the 14 left in slot 0.
        assertEquals(14L, GOTConquestSavedData.get(server).stockpile(pact).orElseThrow().count(new ResourceLocation("minecraft:wheat")));

        // A Barracks more than 64 blocks from every registered site is outside the settlement network.
        BlockPos far = barracks.m_7918_(100, 0, 0);
        level.m_7731_(far, GOTBlocks.WORKSITES.get(GOTWorksiteType.BARRACKS).get().m_49966_(), 3);
        player.m_6034_(far.m_123341_(), far.m_123342_(), far.m_123343_());
        // Quantity is left at 10 here, since only the network refusal is being checked.
        queue(far, true);
        assertEquals("This Barracks is outside your registered Town Hall settlement network.", last());
    }

    @Test
    void trainingPaysFromTheTreasuryThenTheWalletWithChangeAndTakesTheStockpile() {
        setup();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        // Twenty of each good go into the ledger stockpile; with no town hall, training costs are
        // taken from these counts.
        for (String id : new String[] {"minecraft:wheat", "got:livestock", "minecraft:raw_iron", "minecraft:coal", "minecraft:oak_log"}) {
            data.produceStockpile(pact, new ResourceLocation(id), 20L, 0L);
        }
        // One gold coin, worth 10, covers what the treasury of 5 cannot.
        player.m_150109_().m_36054_(new ItemStack(GOTItems.GOLD_COIN.get(), 1));

        queue(barracks, false);
        assertTrue(last().startsWith("Queued 1 "), last());
        // A man-at-arms costs 15 wealth: 5 from the treasury, 10 from the gold coin, 90 back as silver.
        assertEquals(0L, GOTPactEconomyService.balance(server, pact));
        assertEquals(0, count(GOTItems.GOLD_COIN.get()));
        assertEquals(9, count(GOTItems.SILVER_COIN.get()));
        // One man-at-arms uses 6 wheat, 2 livestock, 16 raw iron, 9 coal and 2 oak logs from the
        // 20 of each; coal is charged from the ledger here, unlike from chests.
        assertEquals(Map.of(new ResourceLocation("minecraft:wheat"), 14L, new ResourceLocation("got:livestock"), 18L,
                new ResourceLocation("minecraft:raw_iron"), 4L, new ResourceLocation("minecraft:coal"), 11L,
                new ResourceLocation("minecraft:oak_log"), 18L), data.stockpile(pact).orElseThrow().items());

        // The reopened screen asks for 10.
        queue(barracks, true);
        // Ten cost 10 × 15 = 150; the 90 available is the change of 9 silver coins at 10 each, and
        // all nine stay in the wallet when the queue is refused.
        assertTrue(last().startsWith("WEALTH_SHORTAGE: need 150 Wealth, available 90"), last());
        assertEquals(9, count(GOTItems.SILVER_COIN.get()));
    }
}
