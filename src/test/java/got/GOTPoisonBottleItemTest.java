/*
 * Exercises the poison bottle and poisonable drinks through item use and block use on a freshly
 * started host. The bottle poisons the drink in the other hand, or the drink in a placed vessel,
 * once; otherwise the bottle itself is drunk and gives the poison effect. A drink can also be set
 * down as a vessel and taken back. Poisoning is always read from the stack through
 * GOTDrinkItem.isPoisoned.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTPoisonBottleItemTest {

    @Test
    void theBottlePoisonsTheDrinkInTheOtherHandElseItIsDrunk() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Poisoner");
        ServerLevel level = host.server().m_129783_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.BOTTLE_POISON.get(), 2));
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(GOTItems.MUG_ALE.get(), 3));

        // With a drink in the off hand, using the bottle poisons that drink instead of drinking
        // the bottle.
        level.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(GOTDrinkItem.isPoisoned(player.m_21206_()));
        // The whole stack of three is poisoned at once and keeps its count. One bottle is spent
        // and an Items.f_42590_ stack lands in the inventory.
        assertEquals(3, player.m_21206_().m_41613_());
        assertEquals(1, player.m_21205_().m_41613_());
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(Items.f_42590_)));

        // The drink is poisoned already, so the last bottle is drunk and turns into a glass bottle.
        level.useItem(player, InteractionHand.MAIN_HAND);
        // 32 ticks let the drinking use finish before the effect is checked.
        host.tick(32);
        assertTrue(player.activeEffects().stream().anyMatch(e -> e.effect() == MobEffects.f_19614_ && e.amplifier() == 0));
        assertSame(Items.f_42590_, player.m_21205_().m_41720_());
    }

    @Test
    void theBottlePoisonsTheDrinkOfAPlacedVesselOnce() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Poisoner");
        ServerLevel level = host.server().m_129783_();
        BlockPos pos = new BlockPos(3, 64, 3);
        level.m_7731_(pos, GOTBlocks.DRINK_VESSEL.get().m_49966_(), 3);
        PlacedDrinkVesselBlockEntity vessel = (PlacedDrinkVesselBlockEntity) level.m_7702_(pos);
        ItemStack ale = new ItemStack(GOTItems.MUG_ALE.get());
        vessel.setDrink(ale);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.BOTTLE_POISON.get(), 2));

        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
        // The vessel's drink is poisoned but the ale stack passed to setDrink is not, so the
        // vessel holds its own copy.
        assertTrue(GOTDrinkItem.isPoisoned(vessel.getDrink()));
        assertFalse(GOTDrinkItem.isPoisoned(ale));
        assertEquals(1, player.m_21205_().m_41613_());
        // A second use on the vessel, now poisoned, spends no bottle.
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
        assertEquals(1, player.m_21205_().m_41613_());
    }

    @Test
    void aDrinkIsDrunkPoisoningWhenPoisonedOrIsSetDownInAVesselAndTakenBack() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Drinker");
        ServerLevel level = host.server().m_129783_();
        ItemStack ale = new ItemStack(GOTItems.MUG_ALE.get(), 3);
        GOTDrinkItem.setPoisoned(ale, true);
        player.m_21008_(InteractionHand.MAIN_HAND, ale);
        level.useItem(player, InteractionHand.MAIN_HAND);
        host.tick(32);
        // Drinking takes one of the three.
        assertEquals(2, ale.m_41613_());
        assertTrue(player.activeEffects().stream().anyMatch(e -> e.effect() == MobEffects.f_19614_));

        BlockPos ground = new BlockPos(3, 63, 3);
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);
        // Using the drink on the top face of a ground block sets a vessel on the cell above. The
        // vessel holds one drink taken from the hand.
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));
        PlacedDrinkVesselBlockEntity vessel = (PlacedDrinkVesselBlockEntity) level.m_7702_(ground.m_7494_());
        assertEquals(1, vessel.getDrink().m_41613_());
        assertEquals(1, ale.m_41613_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty hand, using the vessel hands back its drink, still poisoned, and leaves
        // the vessel unfilled.
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground.m_7494_(), Direction.UP));
        assertTrue(GOTDrinkItem.isPoisoned(player.m_21205_()));
        assertFalse(vessel.isFilled());
    }
}
