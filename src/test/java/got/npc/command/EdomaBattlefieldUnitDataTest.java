package got.npc.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class EdomaBattlefieldUnitDataTest {

    @Test
    void squadAndOrderLiveInTheEntityData() {
        ServerPlayer soldier = StandInLauncher.start().login("Soldier");
        UUID squad = UUID.randomUUID();
        UUID commander = UUID.randomUUID();
        assertEquals(EdomaBattlefieldOrder.NONE, EdomaBattlefieldUnitData.order(soldier));

        EdomaBattlefieldUnitData.assignSquad(soldier, squad, "  " + "x".repeat(40) + "  ", commander);
        EdomaBattlefieldUnitData.setOrder(soldier, EdomaBattlefieldOrder.HOLD, commander, new BlockPos(4, 64, -9));
        assertEquals(Optional.of(squad), EdomaBattlefieldUnitData.squadId(soldier));
        assertEquals("x".repeat(32), EdomaBattlefieldUnitData.squadName(soldier));
        assertEquals(Optional.of(new BlockPos(4, 64, -9)), EdomaBattlefieldUnitData.orderPoint(soldier));

        EdomaBattlefieldUnitData.setOrder(soldier, null, null, null);
        assertEquals(EdomaBattlefieldOrder.NONE, EdomaBattlefieldUnitData.order(soldier));
        assertTrue(EdomaBattlefieldUnitData.orderPoint(soldier).isEmpty());

        soldier.getPersistentData().m_128469_("EdomaBattlefieldCommand").m_128359_("Order", "NO_SUCH_ORDER");
        assertEquals(EdomaBattlefieldOrder.NONE, EdomaBattlefieldUnitData.order(soldier));
        EdomaBattlefieldUnitData.clearSquad(soldier);
        assertTrue(EdomaBattlefieldUnitData.squadId(soldier).isEmpty());
        assertEquals("", EdomaBattlefieldUnitData.squadName(soldier));
    }
}
