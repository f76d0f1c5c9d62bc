package got.npc;

import got.faction.GOTFaction;

/** An NPC that belongs to a faction and has a role from GOTNpcRole. */
public interface GOTFactionNpc {
    GOTFaction getFaction();

    /** Lower-case faction id, used as region and doctrine key. */
    default String getFactionId() {
        return getFaction().id();
    }

    /** Townsfolk who do not fight: civilians, workers and traders. */
    boolean isCivilian();

    /** Soldiers, archers and knights; civilians and banner bearers are not. */
    boolean isActiveCombatant();
}
