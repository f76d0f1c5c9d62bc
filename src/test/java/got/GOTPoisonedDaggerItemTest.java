/*
 * Hits a zebra with an iron poisoned dagger held in the main hand. It checks that the damage
 * matches the worked sum and that a poison effect at amplifier 0 is applied.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;

import got.mount.GOTZebraEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTPoisonedDaggerItemTest {

    @Test
    void thePoisonedDaggerPoisonsWhatItHits() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Assassin");
        ServerLevel level = host.server().m_129783_();
        GOTZebraEntity zebra = GOTEntities.ZEBRA.get().m_20615_(level);
        zebra.setPos(0.5, 64.0, 1.5);
        level.m_7967_(zebra);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.IRON_POISONED_DAGGER.get()));

        player.m_5706_(zebra);

        // Player base 1 + iron tier 2 + dagger 0.
        assertEquals(zebra.m_21233_() - 3f, zebra.m_21223_(), 1e-4);
        // orElseThrow fails the test outright if the hit left no poison effect on the zebra.
        MobEffectInstance poison = zebra.activeEffects().stream().filter(e -> e.effect() == MobEffects.f_19614_).findFirst().orElseThrow();
        assertEquals(0, poison.amplifier());
    }
}
