/*
 * Keeps each player's command state in memory, keyed by player UUID: an ordered set of selected
 * mob UUIDs and one primed order. A session is created on first access and removed by clearAll at
 * logout. selected turns the UUIDs back into mobs and prunes any that are not found, not alive by
 * m_6084_(), or no longer commandable.
 */
package got.npc.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;

public final class EdomaCommandSelectionService {
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private EdomaCommandSelectionService() {
    }

    private static Session session(ServerPlayer p) {
        return SESSIONS.computeIfAbsent(p.m_20148_(), ignored -> new Session());
    }

    // Returns true when the mob ends up selected.
    public static boolean toggle(ServerPlayer p, PathfinderMob mob) {
        Session s = session(p);
        // If remove succeeds, the mob was selected and is now deselected, giving false. Otherwise
        // add runs and returns true.
        return !s.selected.remove(mob.m_20148_()) && s.selected.add(mob.m_20148_());
    }

    /**
     * If every member is already selected, the whole squad is deselected and a negative count is
     * returned. Otherwise all members are added and the positive count is returned. For example,
     * with three members and two selected, the third is added and 3 is returned.
     */
    public static int toggleSquad(ServerPlayer p, List<PathfinderMob> members) {
        if (members == null || members.isEmpty()) return 0;
        Session s = session(p);
        boolean all = members.stream().allMatch(m -> s.selected.contains(m.m_20148_()));
        members.forEach(m -> {
            if (all) s.selected.remove(m.m_20148_());
            else s.selected.add(m.m_20148_());
        });
        return all ? -members.size() : members.size();
    }

    public static List<PathfinderMob> selected(ServerPlayer p) {
        Session s = session(p);
        List<PathfinderMob> out = new ArrayList<>();
        // The iterator's remove drops stale entries during the walk, so the stored set shrinks as
        // a side effect.
        for (Iterator<UUID> it = s.selected.iterator(); it.hasNext(); ) {
            Entity e = p.m_284548_().m_8791_(it.next());
            if (e instanceof PathfinderMob m && m.m_6084_() && EdomaBattlefieldCommandAuthority.canCommand(p, m)) out.add(m);
            else it.remove();
        }
        return out;
    }

    /**
     * Counts after pruning, so calling it can change the stored selection.
     */
    public static int selectedCount(ServerPlayer p) {
        return selected(p).size();
    }

    public static void clearSelection(ServerPlayer p) {
        session(p).selected.clear();
    }

    public static EdomaBattlefieldOrder primedOrder(ServerPlayer p) {
        return session(p).primed;
    }

    /**
     * Priming an order also empties the selection. A null order is stored as NONE.
     */
    public static void prime(ServerPlayer p, EdomaBattlefieldOrder order) {
        Session s = session(p);
        s.selected.clear();
        s.primed = order == null ? EdomaBattlefieldOrder.NONE : order;
    }

    public static void clearAll(ServerPlayer p) {
        SESSIONS.remove(p.m_20148_());
    }

    private static final class Session {
        /**
         * LinkedHashSet keeps insertion order, so selected returns mobs in the order they were
         * picked.
         */
        final LinkedHashSet<UUID> selected = new LinkedHashSet<>();
        EdomaBattlefieldOrder primed = EdomaBattlefieldOrder.NONE;
    }
}
