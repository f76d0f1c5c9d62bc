package got.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.GOTEntities;
import got.GOTItems;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.workforce.GOTWorksiteType;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTGuiBarracksTest {

    private static String lastChat(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    /**
     * A pact owner by Riverrun hires three northern soldiers (which unlocks their template), stocks the pact,
     * places a Barracks and uses it.
     */
    @Test
    void queueTrainCancelFromTheBarracksScreen() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer lord = host.login("Marshal");
        Minecraft.m_91087_().f_91074_ = lord;
        lord.setPos(-200, 64, -300);
        GOTPact pact = GOTPactSavedData.get(host.server()).create(lord.m_20148_(), "Trident");
        List<GOTNpcEntity> soldiers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
            npc.setFaction(GOTFaction.NORTH);
            npc.setRoleId("soldier");
            npc.setPos(-198 + i, 64, -298);
            level.m_7967_(npc);
            lord.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.GOLD_COIN.get()));
            lord.m_36157_(npc, InteractionHand.MAIN_HAND);
            soldiers.add(npc);
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(host.server());
        GOTPactMilitaryState military = data.military(pact.id()).orElseThrow();
        assertEquals(3, military.hiredSoldiers().size(), String.valueOf(lord.chat()));
        data.creditTreasury(pact.id(), 10_000L);
        for (String item : List.of("minecraft:wheat", "minecraft:beef", "minecraft:raw_iron", "minecraft:coal", "minecraft:oak_log")) {
            data.depositStockpile(pact.id(), new ResourceLocation(item), 1000L, 0L);
        }
        BlockPos barracks = new BlockPos(-200, 64, -302);
        level.m_7731_(barracks, GOTBlocks.WORKSITES.get(GOTWorksiteType.BARRACKS).get().m_49966_(), 3);
        level.useBlock(lord, InteractionHand.MAIN_HAND, BlockHitResult.onFace(barracks, Direction.UP));
        GOTGuiBarracks screen = assertInstanceOf(GOTGuiBarracks.class, Minecraft.m_91087_().f_91080_);
        String text = screen.renderText();
        assertTrue(text.contains("Barracks - Riverrun"), text);
        assertTrue(text.contains("Units at Barracks: 3 | Eligible: 3 (1 cadres)"), text);

        assertTrue(screen.pressButton("Queue Training"));
        assertTrue(lastChat(lord).startsWith("Queued 10 "), lastChat(lord));
        GOTPactMilitaryState.TrainingOrder order = military.trainingOrders().get(0);
        assertEquals(10, order.quantity());
        assertTrue(order.resourcesReserved());
        assertTrue(data.treasury(pact.id()) < 10_000L);

        // One cadre of three graduates two recruits per training day, waiting as reserves at the site.
        host.tick(24_200);
        assertEquals(2, order.completed());
        assertEquals(2, military.waitingReinforcements().get("RIVERRUN").values().stream().mapToInt(Integer::intValue).sum());

        level.useBlock(lord, InteractionHand.MAIN_HAND, BlockHitResult.onFace(barracks, Direction.UP));
        screen = assertInstanceOf(GOTGuiBarracks.class, Minecraft.m_91087_().f_91080_);
        assertTrue(screen.pressButton("Cancel Order"));
        assertTrue(military.trainingOrders().isEmpty(), lastChat(lord));
    }
}
