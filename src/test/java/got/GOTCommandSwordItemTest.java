package got;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.client.gui.GOTGuiCommandSword;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.npc.command.EdomaBattlefieldOrder;
import got.npc.command.EdomaBattlefieldUnitData;
import got.npc.hiring.GOTHiredData;
import got.npc.hiring.GOTHiredTask;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCommandSwordItemTest {

    @Test
    void usingTheRegisteredCommandSwordOpensItsScreen() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Marshal");
        Minecraft.m_91087_().f_91074_ = player;
        ItemStack sword = new ItemStack(GOTItems.COMMAND_SWORD.get());
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        sword.use(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertInstanceOf(GOTGuiCommandSword.class, Minecraft.m_91087_().f_91080_);
        assertTrue(Minecraft.m_91087_().f_91080_.renderText().contains("Command Sword"));
    }

    @Test
    void aHiredSoldierCarriesOutItsOwnersOrderItself() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer owner = host.login("Captain");
        owner.setPos(30, 64, 0);
        GOTNpcEntity soldier = GOTEntities.NPC.get().m_20615_(level);
        soldier.setFaction(GOTFaction.NORTH);
        soldier.setRoleId("soldier");
        soldier.setPos(0, 64, 0);
        level.m_7967_(soldier);
        GOTHiredData.hire(soldier, owner.m_20148_(), GOTHiredTask.WARRIOR);
        EdomaBattlefieldUnitData.setOrder(soldier, EdomaBattlefieldOrder.FOLLOW, owner.m_20148_(), null);
        double before = soldier.m_20280_(owner);
        host.tick(40);
        assertTrue(soldier.m_20280_(owner) < before);
    }
}
