/*
 * Tests civilian worker behaviour on a North NPC that Alice manages after pledging north. The
 * helpers chain together: openScreen has Alice sneak-click the NPC; press runs a button on
 * GOTGuiCivilianWork and ticks once before reading chat; placeMarker puts a worksite block on
 * bedrock; useMarker right-clicks that block; and trainAndBind trains a profession, arms binding
 * and clicks the marker. Results are read from world blocks, from chests near markers, from
 * GOTCivilianWorkData on the NPC, and from the pact stockpile in GOTConquestSavedData. day() jumps
 * game time by 24,000 ticks so that daily output fires.
 */
package got.conquest.workforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.GOTEntities;
import got.client.gui.GOTGuiBarracks;
import got.client.gui.GOTGuiCivilianWork;
import got.client.gui.GOTGuiSettlementFacility;
import got.faction.GOTFaction;
import got.conquest.GOTConquestSavedData;
import got.npc.GOTNpcEntity;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCivilianWorkEventsTest {
    private StandInLauncher host;
    private ServerLevel level;
    private ServerPlayer alice;
    private GOTNpcEntity npc;

    /**
     * The north pledge gives Alice authority over this North NPC. Pledging reach instead makes the
     * screen refuse her, as the last test shows.
     */
    private void setUp() {
        host = StandInLauncher.start();
        level = host.server().m_129783_();
        alice = host.login("Alice");
        alice.m_6034_(0.5, 64, 0.5);
        host.run(alice, "conquest Pledge north");
        npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(GOTFaction.NORTH);
        npc.m_6034_(2.5, 64, 0.5);
        level.m_7967_(npc);
    }

    private Screen openScreen() {
        // Alice is moved beside the NPC and sneaks while she clicks. Shift is turned off again
        // afterwards so that later marker clicks are plain uses.
        alice.m_6034_(npc.m_20185_() + 1, npc.m_20186_(), npc.m_20189_());
        alice.setShiftKeyDown(true);
        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        alice.interactOn(npc, InteractionHand.MAIN_HAND);
        alice.setShiftKeyDown(false);
        return Minecraft.m_91087_().f_91080_;
    }

    /**
     * Asserts the button exists on a freshly opened screen, and the failure message includes the
     * rendered text. It then ticks once so the server's reply is in chat before it is read.
     */
    private String press(String label) {
        Screen screen = assertInstanceOf(GOTGuiCivilianWork.class, openScreen());
        assertTrue(screen.pressButton(label), label + " in " + screen.renderText());
        host.tick(1);
        return lastChat();
    }

    private String lastChat() {
        return alice.chat().get(alice.chat().size() - 1).getString();
    }

    /**
     * Places bedrock at ground, uses the worksite item on its top face, and checks that the marker
     * sits one block above. Callers get the marker position, not the ground position.
     */
    private BlockPos placeMarker(GOTWorksiteType type, BlockPos ground) {
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTBlocks.WORKSITES.get(type).get()));
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));
        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        assertSame(type, GOTWorksiteBlock.typeAt(level, ground.m_7494_()));
        return ground.m_7494_();
    }

    private String useMarker(BlockPos marker) {
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(marker, Direction.UP));
        return lastChat();
    }

    private BlockPos trainAndBind(String profession, GOTWorksiteType type) {
        // The default ground at (4,63,4) puts the marker at (4,64,4), the position that appears in
        // the bound-to messages.
        return trainAndBind(profession, type, new BlockPos(4, 63, 4));
    }

    private BlockPos trainAndBind(String profession, GOTWorksiteType type, BlockPos ground) {
        press(profession);
        BlockPos marker = placeMarker(type, ground);
        press("Bind Worksite");
        // Any bind reply without " bound to " fails here, with the chat shown.
        assertTrue(useMarker(marker).contains(" bound to "), lastChat());
        return marker;
    }

    /**
     * Places a chest and fills its first slots in order. With no stacks given, the chest is empty
     * and ready to take output.
     */
    private Container chest(BlockPos pos, ItemStack... stacks) {
        level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "chest")).m_49966_(), 3);
        Container chest = (Container) level.m_7702_(pos);
        for (int i = 0; i < stacks.length; i++) chest.m_6836_(i, stacks[i]);
        return chest;
    }

    /**
     * Sums stack sizes over every slot that holds the item, so split stacks are counted together.
     */
    private static int count(Container c, Item item) {
        int n = 0;
        for (int i = 0; i < c.m_6643_(); i++) if (c.m_8020_(i).m_150930_(item)) n += c.m_8020_(i).m_41613_();
        return n;
    }

    /**
     * Takes a full id such as got:mug_ale. An id without a colon falls back to the minecraft
     * namespace.
     */
    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    @Test
    void screenTrainsBindsAndQueuesAFoundation() {
        setUp();
        Screen screen = openScreen();
        assertInstanceOf(GOTGuiCivilianWork.class, screen);
        String text = screen.renderText();
        assertTrue(text.contains("Profession: Civilian"), text);
        assertTrue(text.contains("Worksite: not assigned"), text);
        // Bind Worksite is refused while the NPC has no profession.
        assertFalse(screen.pressButton("Bind Worksite"));

        assertTrue(press("Builder").endsWith("trained as Builder. Assign the matching worksite marker."), lastChat());
        // Training closes the screen, so each press reopens it through openScreen.
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(press("Bind Worksite").startsWith("Worksite selection armed for "), lastChat());
        BlockPos yard = placeMarker(GOTWorksiteType.BUILDER_YARD, new BlockPos(4, 63, 4));
        assertTrue(useMarker(yard).endsWith(" bound to Builder's Yard at 4, 64, 4."), lastChat());
        String bound = openScreen().renderText();
        assertTrue(bound.contains("Worksite: Builder's Yard @ 4, 64, 4 (16 blocks)"), bound);
        // Nothing armed now: the marker only gives its hint.
        assertTrue(useMarker(yard).startsWith("Builder's Yard marker at 4, 64, 4. Arm Worksite"), lastChat());

        // The off-hand block chooses the foundation material. Here it is dirt, shown as 25 blocks
        // remaining for a 5x5.
        alice.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Blocks.f_50493_.m_5456_()));
        assertTrue(press("Queue 5x5 Foundation").startsWith("Queued a 5x5 "), lastChat());
        assertTrue(GOTCivilianWorkData.get(npc).foundation().active());
        assertTrue(openScreen().renderText().contains("Foundation: dirt \u2014 25 blocks remaining"), lastChat());
        press("Clear Work Order");
        assertFalse(GOTCivilianWorkData.get(npc).foundation().active());

        assertTrue(press("Farmhand").contains("trained as Farmhand"));
        // The Builder's Yard does not take a Farmhand, so the worksite is dropped.
        assertFalse(GOTCivilianWorkData.get(npc).hasWorksite());
        press("Production Worker");
        // The first Cycle Production press sets the profile to Mining.
        assertTrue(press("Cycle Production").equals("Production profile set to Mining."), lastChat());
        press("Tavern Staff");
        press("Fort Guard");
        assertSame(GOTCivilianProfession.FORT_GUARD, GOTCivilianWorkData.get(npc).profession());
        assertTrue(press("Return to Civilian").endsWith("returned to civilian life."));
        // Returning to civilian life clears the trained flag.
        assertFalse(GOTCivilianWorkData.get(npc).trained());
    }

    @Test
    void builderLaysTheFoundationFromWorksiteStorage() {
        setUp();
        BlockPos yard = trainAndBind("Builder", GOTWorksiteType.BUILDER_YARD);
        Item dirt = Blocks.f_50493_.m_5456_();
        // The chest holds 30 dirt. After 24 placements 6 remain, so the chest supplies the blocks
        // and the off-hand dirt only chooses the material.
        Container chest = chest(yard.m_7918_(3, 0, 3), new ItemStack(dirt, 30));
        alice.m_21008_(InteractionHand.OFF_HAND, new ItemStack(dirt));
        press("Queue 5x5 Foundation");
        // 1200 ticks are enough for all 24 placements, after which the order is no longer active.
        host.tick(1200);
        int laid = 0;
        // Scans the 5x5 layer one block below the marker and centred on it, which is the marker's
        // ground level.
        for (BlockPos p : BlockPos.m_121940_(yard.m_7918_(-2, -1, -2), yard.m_7918_(2, -1, 2)))
            if (level.m_8055_(p).m_60713_(Blocks.f_50493_)) laid++;
        // The marker's own ground (bedrock) is skipped: 24 placed, 24 taken from the chest.
        assertEquals(24, laid);
        assertEquals(6, count(chest, dirt));
        assertFalse(GOTCivilianWorkData.get(npc).foundation().active());
    }

    @Test
    void farmhandHarvestsAndReplantsMarkedPlots() {
        setUp();
        BlockPos farm = trainAndBind("Farmhand", GOTWorksiteType.FARM);
        // The plot at (8,64,4) is four blocks from the farm at (4,64,4), well inside the 48-block
        // limit tested later.
        BlockPos plot = placeMarker(GOTWorksiteType.FARM_PLOT, new BlockPos(8, 63, 4));
        assertTrue(press("Add Farm Plot").startsWith("Farm plot selection armed."), lastChat());
        assertEquals("Farm Plot added. This Farmhand now manages 1 marked plot(s).", useMarker(plot));
        CropBlock wheat = (CropBlock) ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "wheat"));
        BlockPos crop = plot.m_7918_(2, 0, 1);
        // The crop is set with value 7 and must read back as the value-0 state after 600 ticks,
        // with wheat in the chest. That is how harvest and replanting are both checked.
        level.m_7731_(crop, wheat.m_52289_(7), 3);
        Container chest = chest(farm.m_7918_(-2, 0, -2));
        host.tick(600);
        assertEquals(wheat.m_52289_(0), level.m_8055_(crop));
        assertTrue(count(chest, item("minecraft:wheat")) > 0);
        assertEquals("All secondary Farm Plot assignments were cleared.", press("Clear Farm Plots"));
        assertTrue(GOTCivilianWorkData.get(npc).fieldPlots().isEmpty());
    }

    @Test
    void productionWorkersConvertStoredInputs() {
        setUp();
        BlockPos site = trainAndBind("Production Worker", GOTWorksiteType.SMITHY);
        // With 2 raw iron and 1 coal, one coal smelts one ore, leaving 1 ingot, 1 ore and 0 coal.
        Container chest = chest(site.m_7918_(2, 0, 0), new ItemStack(item("minecraft:raw_iron"), 2),
                new ItemStack(item("minecraft:coal"), 1), new ItemStack(item("minecraft:wheat"), 9));
        host.tick(400);
        assertEquals(1, count(chest, item("minecraft:iron_ingot")));
        // The second ore finds no fuel and goes back.
        assertEquals(1, count(chest, item("minecraft:raw_iron")));
        assertEquals(0, count(chest, item("minecraft:coal")));

        // The smithy marker is replaced in place by a bakery marker on the same ground, so the
        // same chest feeds the next job.
        level.m_7731_(site, Blocks.f_50016_.m_49966_(), 3);
        placeMarker(GOTWorksiteType.BAKERY, site.m_7495_());
        press("Bind Worksite");
        useMarker(site);
        host.tick(260);
        // Baking turns 3 wheat into 1 bread, taking the 9 wheat down to 6. The brewery then turns
        // the remaining 6 into 1 ale, leaving 0.
        assertEquals(1, count(chest, item("minecraft:bread")));
        assertEquals(6, count(chest, item("minecraft:wheat")));

        level.m_7731_(site, Blocks.f_50016_.m_49966_(), 3);
        placeMarker(GOTWorksiteType.BREWERY, site.m_7495_());
        press("Bind Worksite");
        useMarker(site);
        host.tick(260);
        assertEquals(1, count(chest, item("got:mug_ale")));
        assertEquals(0, count(chest, item("minecraft:wheat")));
    }

    @Test
    void tavernStaffServesHungryGuestsAndGuardsTargetEnemies() {
        setUp();
        BlockPos tavern = trainAndBind("Tavern Staff", GOTWorksiteType.TAVERN);
        // The tavern chest holds 3 bread. Serving one to Alice leaves 2 in the chest and puts 1 in
        // her inventory.
        Container chest = chest(tavern.m_7918_(0, 0, 2), new ItemStack(item("minecraft:bread"), 3));
        alice.m_36324_().setFoodLevel(10);
        // Bob pledges reach and is placed inside the tavern area at food level 5. Alice, at food
        // level 10, starts outside it, so no bread moves during the first 300 ticks.
        ServerPlayer enemy = host.login("Bob");
        host.run(enemy, "conquest Pledge reach");
        enemy.m_36324_().setFoodLevel(5);
        enemy.m_6034_(5.5, 64, 5.5);
        alice.m_6034_(20.5, 64, 0.5);
        host.tick(300);
        // The hostile guest is never served; Alice is outside the tavern box until she walks in.
        assertEquals(3, count(chest, item("minecraft:bread")));
        alice.m_6034_(3.5, 64, 5.5);
        host.tick(100);
        assertEquals(2, count(chest, item("minecraft:bread")));
        assertEquals(1, count(alice.m_150109_(), item("minecraft:bread")));

        enemy.m_6034_(100.5, 64, 100.5);
        // Fort Guard retrains the same NPC and binds a fort at (8,64,8). The reach soldier spawned
        // nearby must become its target within 40 ticks and be damaged within the next 100.
        trainAndBind("Fort Guard", GOTWorksiteType.FORT, new BlockPos(8, 63, 8));
        GOTNpcEntity raider = GOTEntities.NPC.get().m_20615_(level);
        raider.setFaction(GOTFaction.REACH);
        raider.setRoleId("soldier");
        raider.m_6034_(10.5, 64, 10.5);
        level.m_7967_(raider);
        host.tick(40);
        assertSame(raider, npc.m_5448_());
        host.tick(100);
        assertTrue(raider.m_21223_() < raider.m_21233_());
    }

    @Test
    void leashHoldsWhileTheMarkerStandsAndIsRestoredOnLoad() {
        setUp();
        BlockPos site = trainAndBind("Production Worker", GOTWorksiteType.BUILDING);
        host.tick(20);
        // 20 ticks after binding, the NPC has a restriction centred on the marker.
        assertTrue(npc.hasRestriction());
        assertEquals(site, npc.restrictCenter());
        // The restriction is not saved: a reloaded copy gets it back when it joins the level.
        GOTNpcEntity copy = GOTEntities.NPC.get().m_20615_(level);
        // Only the GOTCivilianWork tag is copied into a fresh entity. It has no restriction until
        // it joins the level, and joining restores the centre.
        copy.getPersistentData().m_128365_("GOTCivilianWork", npc.getPersistentData().m_128469_("GOTCivilianWork"));
        assertFalse(copy.hasRestriction());
        level.m_7967_(copy);
        assertEquals(site, copy.restrictCenter());
        // A worker beyond radius - 2 of its marker walks back.
        npc.m_6034_(site.m_123341_() + 30.5, 64, site.m_123343_() + 0.5);
        host.tick(200);
        // A squared distance below 225 means the worker is within 15 blocks of the point above the
        // marker, having walked back from 30 blocks out.
        assertTrue(npc.m_20275_(site.m_123341_() + 0.5, 65, site.m_123343_() + 0.5) < 15 * 15);
        // Removing the marker block drops the restriction, but the worksite binding in the work
        // data stays.
        level.m_7731_(site, Blocks.f_50016_.m_49966_(), 3);
        host.tick(20);
        assertFalse(npc.hasRestriction());
        assertTrue(GOTCivilianWorkData.get(npc).hasWorksite());
    }

    /**
     * Ticks before and after a 24,000-tick jump in game time. Each call is one day of output.
     */
    private void day() {
        host.tick(20);
        level.setGameTime(level.m_46467_() + 24_000);
        host.tick(20);
    }

    private BlockPos rebind(GOTWorksiteType type, BlockPos ground) {
        BlockPos marker = placeMarker(type, ground);
        press("Bind Worksite");
        assertTrue(useMarker(marker).contains(" bound to "), lastChat());
        return marker;
    }

    private long stock(GOTPact pact, String id) {
        // Throws if the pact has no stockpile yet.
        return GOTConquestSavedData.get(host.server()).stockpile(pact.id()).orElseThrow().count(new ResourceLocation(id));
    }

    @Test
    void industryMarkersDeliverDailyOutputToThePact() {
        setUp();
        GOTPact pact = GOTPactSavedData.get(host.server()).create(alice.m_20148_(), "Riverwatch");
        trainAndBind("Production Worker", GOTWorksiteType.MINE);
        day();
        // The mine yields at least 3 raw iron in a day and no coal.
        assertTrue(stock(pact, "minecraft:raw_iron") >= 3, "raw iron " + stock(pact, "minecraft:raw_iron"));
        assertEquals(0, stock(pact, "minecraft:coal"));

        rebind(GOTWorksiteType.LUMBER_YARD, new BlockPos(6, 63, 4));
        day();
        // Logs of every wood type are summed by matching ids whose path ends in _log.
        long wood = GOTConquestSavedData.get(host.server()).stockpile(pact.id()).orElseThrow().items().entrySet().stream()
                .filter(e -> e.getKey().m_135815_().endsWith("_log")).mapToLong(java.util.Map.Entry::getValue).sum();
        assertTrue(wood >= 3, "wood " + wood);

        rebind(GOTWorksiteType.STABLE, new BlockPos(4, 63, 6));
        day();
        // The stable gives exactly 4 livestock for one day.
        assertEquals(4, stock(pact, "got:livestock"));

        BlockPos kiln = rebind(GOTWorksiteType.CHARCOAL_KILN, new BlockPos(2, 63, 4));
        // The kiln burns only when local storage has room for the charcoal.
        day();
        assertEquals(0, stock(pact, "minecraft:charcoal"));
        // A chest beside the kiln gives it room. One day then turns 3 stockpiled logs into 2
        // charcoal, which the check wood - 3 confirms.
        chest(kiln.m_7918_(-2, 0, 0));
        day();
        assertEquals(2, stock(pact, "minecraft:charcoal"));
        long woodLeft = GOTConquestSavedData.get(host.server()).stockpile(pact.id()).orElseThrow().items().entrySet().stream()
                .filter(e -> e.getKey().m_135815_().endsWith("_log")).mapToLong(java.util.Map.Entry::getValue).sum();
        assertEquals(wood - 3, woodLeft);

        BlockPos building = rebind(GOTWorksiteType.BUILDING, new BlockPos(4, 63, 2));
        // This site's log output is checked in the chest next to it.
        Container chest = chest(building.m_7918_(1, 0, 0));
        day();
        int logs = 0;
        for (int i = 0; i < chest.m_6643_(); i++)
            if (ForgeRegistries.ITEMS.getKey(chest.m_8020_(i).m_41720_()).m_135815_().endsWith("_log"))
                logs += chest.m_8020_(i).m_41613_();
        assertTrue(logs > 0, "building output");

        // The NPC is retrained as a Farmhand before the farm is bound.
        press("Farmhand");
        rebind(GOTWorksiteType.FARM, new BlockPos(2, 63, 2));
        day();
        assertTrue(stock(pact, "minecraft:wheat") > 0);
    }

    @Test
    void aRiverlandsFarmWithHuntingStoresItsFishingBonusAsLivestock() {
        setUp();
        // Both the NPC and Alice switch to riverlands before the pact is created.
        npc.setFaction(GOTFaction.RIVERLANDS);
        host.run(alice, "conquest Pledge riverlands");
        GOTPact pact = GOTPactSavedData.get(host.server()).create(alice.m_20148_(), "Riverwatch");
        BlockPos farm = trainAndBind("Farmhand", GOTWorksiteType.FARM);
        // Alice carries these blocks, iron and leather when she buys the upgrade from the farm
        // marker's screen.
        alice.m_150109_().m_36054_(new ItemStack(Blocks.f_50000_, 32));
        alice.m_150109_().m_36054_(new ItemStack(item("minecraft:iron_ingot"), 16));
        alice.m_150109_().m_36054_(new ItemStack(item("minecraft:leather"), 8));
        useMarker(farm);
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Upgrade: Hunting Expansion"));
        // Riverlands game meat is scaled by 1.25: the part above the base 2 comes as cod on about half the days.
        for (int i = 0; i < 10; i++) day();
        // 2 × 1.25 = 2.5 a day. That gives 20 deer meat at the base of 2 over ten days, and the
        // extra half a day shows up as 4 cod.
        assertEquals(20, stock(pact, "got:deer_raw"));
        assertEquals(4, stock(pact, "minecraft:cod"));
    }

    @Test
    void markersOpenTheirScreensAndKeepTheirClocks() {
        setUp();
        BlockPos barracks = placeMarker(GOTWorksiteType.BARRACKS, new BlockPos(4, 63, 4));
        useMarker(barracks);
        assertInstanceOf(GOTGuiBarracks.class, Minecraft.m_91087_().f_91080_);
        BlockPos smithy = placeMarker(GOTWorksiteType.SMITHY, new BlockPos(6, 63, 4));
        useMarker(smithy);
        assertInstanceOf(GOTGuiSettlementFacility.class, Minecraft.m_91087_().f_91080_);
        BlockPos plot = placeMarker(GOTWorksiteType.FARM_PLOT, new BlockPos(8, 63, 4));
        assertEquals("Farm Plot marker at 8, 64, 4. Use Add Farm Plot from an assigned Farmhand, then right-click this marker.",
                useMarker(plot));

        GOTWorksiteBlockEntity entity = (GOTWorksiteBlockEntity) level.m_7702_(smithy);
        // Three saved values are set and the block entity is saved and loaded again. The clock of
        // -5 comes back as 0, so a negative clock is not kept.
        entity.setLastStrategicProductionTick(1234);
        entity.setBarracksTrainingClock(-5);
        entity.unlockHuntingOutputs();
        GOTWorksiteBlockEntity loaded = (GOTWorksiteBlockEntity) level.loadBlockEntity(smithy, level.saveBlockEntity(smithy));
        assertEquals(1234, loaded.lastStrategicProductionTick());
        assertEquals(0, loaded.barracksTrainingClock());
        assertTrue(loaded.gameMeatUpgrade() && loaded.leatherUpgrade());
    }

    @Test
    void trainingAndBindingRefuseWhatTheRulesForbid() {
        setUp();
        GOTNpcEntity soldier = GOTEntities.NPC.get().m_20615_(level);
        soldier.setFaction(GOTFaction.NORTH);
        soldier.setRoleId("soldier");
        soldier.m_6034_(1.5, 64, 1.5);
        level.m_7967_(soldier);
        alice.setShiftKeyDown(true);
        // A soldier is not eligible: the click passes on and no screen opens.
        alice.interactOn(soldier, InteractionHand.MAIN_HAND);
        assertNull(Minecraft.m_91087_().f_91080_);
        // Pledging reach takes away Alice's authority over the North worker. Pledging north again
        // restores it for the rest of the test.
        host.run(alice, "conquest Pledge reach");
        openScreen();
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals("You do not have authority over this civilian worker.", lastChat());
        host.run(alice, "conquest Pledge north");

        press("Farmhand");
        BlockPos yard = placeMarker(GOTWorksiteType.BUILDER_YARD, new BlockPos(4, 63, 4));
        BlockPos farm = placeMarker(GOTWorksiteType.FARM, new BlockPos(6, 63, 4));
        press("Bind Worksite");
        // A wrong marker keeps the binding armed for another try.
        assertEquals("Farmhand cannot use that marker as its primary worksite.", useMarker(yard));
        assertTrue(useMarker(farm).contains(" bound to Farm"));
        BlockPos far = placeMarker(GOTWorksiteType.FARM_PLOT, new BlockPos(60, 63, 4));
        press("Add Farm Plot");
        // The plot at x 60 is 54 blocks from the farm at x 6, beyond the 48-block limit.
        assertEquals("Farm Plot Markers must be within 48 blocks of the Farm Marker.", useMarker(far));
        // The binding expires after 600 ticks.
        level.setGameTime(level.m_46467_() + 601);
        assertEquals("Worksite selection expired.", useMarker(far));
        // Neither the refused plot nor the expired one was recorded.
        assertTrue(GOTCivilianWorkData.get(npc).fieldPlots().isEmpty());
    }
}
