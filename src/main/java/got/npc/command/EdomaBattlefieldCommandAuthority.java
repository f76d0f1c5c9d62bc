/*
 * Decides whether a server player may give battlefield orders to a faction NPC. isMilitaryUnit is
 * the gate for everything. canCommand then accepts any one of four grounds, and the attack handler
 * also uses samePledgedFaction on its own.
 */
package got.npc.command;

import got.faction.GOTFactionPlayerData;
import got.npc.GOTFactionNpc;
import got.npc.hiring.GOTHiredData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PathfinderMob;

public final class EdomaBattlefieldCommandAuthority {
    private EdomaBattlefieldCommandAuthority() {
    }

    public static boolean isMilitaryUnit(PathfinderMob mob) {
        return mob instanceof GOTFactionNpc npc && npc.isActiveCombatant() && npc.getFaction().isPlayable();
    }

    public static boolean samePledgedFaction(ServerPlayer player, PathfinderMob mob) {
        return mob instanceof GOTFactionNpc npc && npc.getFaction().isPlayable() && GOTFactionPlayerData.get(player).membership() == npc.getFaction();
    }

    /**
     * A null player or mob, or a mob that is not a military unit, is refused before any ground is
     * checked. The grounds are then tried in order, and the first true one ends the check.
     */
    public static boolean canCommand(ServerPlayer player, PathfinderMob mob) {
        if (player == null || mob == null || !isMilitaryUnit(mob)) return false;
        return player.m_20310_(2)
                || GOTHiredData.isOwner(mob, player.m_20148_())
                || EdomaBattlefieldUnitData.squadCommander(mob).filter(player.m_20148_()::equals).isPresent()
                || samePledgedFaction(player, mob);
    }
}
