package got.faction;

import got.npc.GOTFactionNpc;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Hostility between factions: two playable factions that differ are enemies. */
public final class GOTFactionRules {
    private GOTFactionRules() {
    }

    public static boolean isHostile(GOTFaction a, GOTFaction b) {
        return a != null && b != null && a.isPlayable() && b.isPlayable() && a != b;
    }

    public static boolean isHostileToPlayer(GOTFaction faction, ServerPlayer player) {
        return player != null && isHostile(faction, GOTFactionPlayerData.get(player).membership());
    }

    /**
     * A faction NPC targets a faction NPC or a pledged player of a hostile faction. Anything else
     * (other mobs, unpledged players) has no faction and is never a target here.
     */
    public static boolean shouldNpcTarget(PathfinderMob npc, LivingEntity target) {
        if (!(npc instanceof GOTFactionNpc self) || target == null || target == npc) {
            return false;
        }
        if (target instanceof GOTFactionNpc other) {
            return isHostile(self.getFaction(), other.getFaction());
        }
        return target instanceof ServerPlayer player && isHostileToPlayer(self.getFaction(), player);
    }
}
