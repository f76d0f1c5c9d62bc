/*
 * Carries out a horn blast in the given mode. SURRENDER goes to GOTBattleService for the nearest
 * commanded battle. Every other mode finds the player's living, owned military units nearby, sets
 * the same order on each with the player as commander, and then reports how many answered.
 */
package got.npc.hiring.command;

import got.conquest.military.GOTBattleService;
import got.npc.command.EdomaBattlefieldCommandAuthority;
import got.npc.command.EdomaBattlefieldOrder;
import got.npc.command.EdomaBattlefieldUnitData;
import got.npc.hiring.GOTHiredData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;

/**
 * A horn blast orders every hired unit of the player within range. The orders are the ones the
 * command sword gives, run by the hired NPC itself.
 */
public final class GOTCommandHornService {
    /**
     * This reach is used both for the surrender lookup and for the unit search.
     */
    public static final double RADIUS = 32.0;

    private GOTCommandHornService() {
    }

    public static void execute(ServerPlayer player, ItemStack stack, GOTCommandHornMode mode) {
        if (mode == GOTCommandHornMode.SURRENDER) {
            player.m_213846_(Component.m_237113_(GOTBattleService.surrenderNearestCommandedBattle(player, RADIUS).message()));
            return;
        }
        // The search area is the player's bounding box grown by RADIUS on every side, so it is a
        // box and not a sphere.
        List<PathfinderMob> units = player.m_9236_().m_6443_(PathfinderMob.class, player.m_20191_().m_82400_(RADIUS),
                mob -> mob.m_6084_() && GOTHiredData.isOwner(mob, player.m_20148_()) && EdomaBattlefieldCommandAuthority.isMilitaryUnit(mob));
        for (PathfinderMob mob : units) {
            switch (mode) {
                case RALLY -> EdomaBattlefieldUnitData.setOrder(mob, EdomaBattlefieldOrder.FOLLOW, player.m_20148_(), null);
                case CHARGE -> EdomaBattlefieldUnitData.setOrder(mob, EdomaBattlefieldOrder.CHARGE, player.m_20148_(), null);
                // HOLD pins each unit to its own current block, not to the player's.
                case HOLD -> EdomaBattlefieldUnitData.setOrder(mob, EdomaBattlefieldOrder.HOLD, player.m_20148_(), mob.m_20183_());
                // With no point a retreat falls back on the player's position.
                case RETREAT -> EdomaBattlefieldUnitData.setOrder(mob, EdomaBattlefieldOrder.RETREAT, player.m_20148_(), null);
                // This branch is never reached, because surrender returned above.
                case SURRENDER -> {
                }
            }
        }
        // Finding no units gives its own message instead of a count of zero.
        player.m_213846_(Component.m_237113_(units.isEmpty() ? "No hired unit hears the horn."
                : units.size() + " hired unit(s) answer the horn: " + mode.name() + "."));
    }
}
