package got.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import got.GOTEntities;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTMountEntityTest {

    @Test
    void aZebraAndAWoolyRhinoSpawnAsRideableHorses() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        List<Horse> mounts = List.of(GOTEntities.ZEBRA.get().m_20615_(level), GOTEntities.WOOLY_RHINO.get().m_20615_(level));
        assertEquals(GOTZebraEntity.class, mounts.get(0).getClass());
        assertEquals(GOTWoolyRhinoEntity.class, mounts.get(1).getClass());
        int i = 0;
        for (Horse mount : mounts) {
            mount.setPos(3 * i, 64, 3);
            level.m_7967_(mount);
            // The horse attributes given at load time.
            assertEquals(53f, mount.m_21223_());
            ServerPlayer rider = host.login("Rider" + i++);
            rider.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            rider.m_36157_(mount, InteractionHand.MAIN_HAND);
            host.tick(1);
            assertSame(mount, rider.getVehicle());
        }
    }
}
