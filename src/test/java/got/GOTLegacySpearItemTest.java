/*
 * Throws the legacy iron spear at a zebra on a freshly started host, then checks the damage dealt,
 * the stack spent, the item left behind and a chat award given only once. The shared helper
 * removes every zebra, spawns one, starts using the held item, ticks for the draw time, releases,
 * runs an optional in-flight hook and then ticks five times for the flight. Each test varies the
 * draw time, the stack, the creative flag or, in the last one, rebuilds the spear from its saved
 * tag mid-flight.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.mount.GOTZebraEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTLegacySpearItemTest {

    /** Draws the held spear for the given ticks, releases it, and lets it fly at a fresh zebra (the only one) 4 blocks ahead. */
    private static GOTZebraEntity throwAtZebra(StandInLauncher host, ServerPlayer player, int drawTicks) {
        // An empty hook makes this form the same as the full one, with nothing done while the
        // spear flies.
        return throwAtZebra(host, player, drawTicks, () -> {});
    }

    private static GOTZebraEntity throwAtZebra(StandInLauncher host, ServerPlayer player, int drawTicks, Runnable inFlight) {
        ServerLevel level = host.server().m_129783_();
        // Zebras from earlier throws are collected into a list and then removed, so the returned
        // zebra is alone and its health reflects only this throw.
        level.entityList().stream().filter(GOTZebraEntity.class::isInstance).toList().forEach(e -> e.m_146870_());
        GOTZebraEntity zebra = GOTEntities.ZEBRA.get().m_20615_(level);
        zebra.setPos(0.5, 64.0, 4.5);
        level.m_7967_(zebra);
        level.useItem(player, InteractionHand.MAIN_HAND);
        // drawTicks sets the power: 20 ticks gives full power, 10 gives the weak case and 1 throws
        // nothing, as the tests below check.
        host.tick(drawTicks);
        player.releaseUsingItem();
        // The hook runs after release but before the flight ticks, so it finds the spear still in
        // the air.
        inFlight.run();
        host.tick(5);
        return zebra;
    }

    @Test
    void aDrawnSpearIsThrownHurtsAMobIsLeftToPickUpAndAwardsOnce() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Spearman");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.IRON_SPEAR.get(), 2));

        // Iron: (2 + 3) x 0.7 x full power.
        GOTZebraEntity zebra = throwAtZebra(host, player, 20);
        assertEquals(zebra.m_21233_() - 3.5f, zebra.m_21223_(), 1e-4);
        assertEquals(1, player.m_21205_().m_41613_());
        ServerLevel level = host.server().m_129783_();
        // The spear entity is gone after the hit, and in its place exactly one item entity holding
        // a single iron spear lies in the world.
        assertTrue(level.entityList().stream().noneMatch(e -> e instanceof GOTLegacySpearEntity));
        assertTrue(level.entityList().stream().anyMatch(e -> e instanceof ItemEntity item
                && item.m_32055_().m_150930_(GOTItems.IRON_SPEAR.get()) && item.m_32055_().m_41613_() == 1));

        throwAtZebra(host, player, 20);
        // After two hits USE_SPEAR must appear exactly once in chat, so the award is not repeated.
        assertEquals(1, player.chat().stream().filter(c -> c.getString().contains("USE_SPEAR")).count());
    }

    @Test
    void powerFollowsTheDrawTime() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Spearman");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.IRON_SPEAR.get(), 3));

        // Released after one tick: nothing is thrown and the spear stays in hand.
        GOTZebraEntity untouched = throwAtZebra(host, player, 1);
        assertEquals(untouched.m_21233_(), untouched.m_21223_());
        assertEquals(3, player.m_21205_().m_41613_());

        // Half a second gives power 0.42, so the damage is floored at 0.75 of 3.5.
        GOTZebraEntity weak = throwAtZebra(host, player, 10);
        // 3.5 × 0.42 would be only 1.47, below the floor of 3.5 × 0.75 = 2.625, so the floor sets
        // the loss.
        assertEquals(weak.m_21233_() - 2.625f, weak.m_21223_(), 1e-4);
        assertEquals(2, player.m_21205_().m_41613_());

        // A creative player keeps the whole stack.
        player.setCreative(true);
        throwAtZebra(host, player, 20);
        // The stack is already down to 2 from the weak throw, and a creative full-power throw
        // leaves it at 2.
        assertEquals(2, player.m_21205_().m_41613_());
    }

    @Test
    void aSpearReloadedInFlightStillHurtsAndLeavesItsOwnItem() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Spearman");
        ServerLevel level = host.server().m_129783_();
        ItemStack spear = new ItemStack(GOTItems.IRON_SPEAR.get());
        // Mark is a custom tag on the stack. It must survive the rebuild and end up on the dropped
        // item.
        spear.m_41784_().m_128405_("Mark", 7);
        player.m_21008_(InteractionHand.MAIN_HAND, spear);
        // The host saves the flying spear and rebuilds it from its type.
        GOTZebraEntity zebra = throwAtZebra(host, player, 20, () -> {
            GOTLegacySpearEntity thrown = (GOTLegacySpearEntity) level.entityList().stream().filter(GOTLegacySpearEntity.class::isInstance).findFirst().get();
            GOTLegacySpearEntity copy = GOTEntities.SPEAR.get().m_20615_(level);
            // The copy is built empty from the entity type and filled only from the saved tag, so
            // both the damage and the dropped stack have to come from that tag.
            copy.m_20258_(thrown.m_20240_(new CompoundTag()));
            thrown.m_146870_();
            level.m_7967_(copy);
        });
        assertEquals(zebra.m_21233_() - 3.5f, zebra.m_21223_(), 1e-4);
        assertTrue(level.entityList().stream().anyMatch(e -> e instanceof ItemEntity item && item.m_32055_().m_41784_().m_128451_("Mark") == 7));
    }
}
