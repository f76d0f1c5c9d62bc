/*
 * Runs the server side of the Command Sword. It opens the client menu with the player's selection
 * count, primed order and nearby squads. It turns a left-click on a unit into one of three
 * actions: issuing the primed order to that unit's squad, toggling the whole squad while sneaking,
 * or toggling the single unit. It also moves selected units into an existing or newly named squad,
 * or out of their squad. Per-player selection and primed-order state is kept by
 * EdomaCommandSelectionService, so an order must be primed before the left-click that delivers it.
 */
package got.npc.command;

import got.GOTCommandSwordItem;
import got.network.GOTNetwork;
import got.network.command.S2COpenCommandSwordScreenPacket;
import got.npc.hiring.GOTHiredData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/** Server authority for Command Sword command mode. */
public final class EdomaCommandSwordService {
    /**
     * Blocks around the player searched by discoverSquads; squads with no commandable member this
     * close are neither listed in the menu nor counted when picking a new name.
     */
    public static final double SQUAD_DISCOVERY_RADIUS = 128.0D;
    /**
     * Blocks around the clicked unit searched for squad members when toggling or ordering; it is
     * larger than the discovery radius, so an order can reach members the menu did not count.
     */
    public static final double COMMAND_RADIUS = 192.0D;

    private EdomaCommandSwordService() {
    }

    /**
     * Opens in ASSIGN mode when anything is selected and COMMAND mode otherwise; with 3 units
     * selected the packet carries ASSIGN and 3.
     */
    public static void openMenu(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        if (!(stack.m_41720_() instanceof GOTCommandSwordItem)) {
            return;
        }
        int selected = EdomaCommandSelectionService.selectedCount(player);
        GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2COpenCommandSwordScreenPacket(selected > 0
                ? S2COpenCommandSwordScreenPacket.Mode.ASSIGN
                : S2COpenCommandSwordScreenPacket.Mode.COMMAND,
                hand,
                selected,
                EdomaCommandSelectionService.primedOrder(player),
                discoverSquads(player)));
    }

    /**
     * Checks run in a fixed order: authority first, then any primed order, then the sneaking squad
     * toggle, and finally the single-unit toggle.
     */
    public static void handleLeftClick(ServerPlayer player, PathfinderMob target) {
        if (!EdomaBattlefieldCommandAuthority.canCommand(player, target)) {
            player.m_5661_(Component.m_237113_("You do not have battlefield command authority over that unit.").m_130940_(ChatFormatting.RED), true);
            return;
        }
        EdomaBattlefieldOrder primed = EdomaCommandSelectionService.primedOrder(player);
        if (primed != EdomaBattlefieldOrder.NONE) {
            issuePrimedOrder(player, target, primed);
            return;
        }
        if (player.m_6144_() && EdomaBattlefieldUnitData.squadId(target).isPresent()) {
            // orElseThrow cannot throw here because the presence of the squad id is checked on the
            // line above.
            UUID squadId = EdomaBattlefieldUnitData.squadId(target).orElseThrow();
            List<PathfinderMob> squad = player.m_284548_().m_6443_(PathfinderMob.class,
                    target.m_20191_().m_82400_(COMMAND_RADIUS),
                    other -> other.m_6084_()
                            && EdomaBattlefieldUnitData.squadId(other).filter(squadId::equals).isPresent()
                            && EdomaBattlefieldCommandAuthority.canCommand(player, other));
            // The sign of the result selects the wording; a result of -4 is reported as
            // "Deselected 4 members".
            int changed = EdomaCommandSelectionService.toggleSquad(player, squad);
            player.m_5661_(Component.m_237113_((changed >= 0 ? "Selected " : "Deselected ") + Math.abs(changed)
                    + " members of " + EdomaBattlefieldUnitData.squadName(target) + " \u2014 "
                    + EdomaCommandSelectionService.selectedCount(player) + " selected"), true);
            return;
        }
        boolean selected = EdomaCommandSelectionService.toggle(player, target);
        player.m_5661_(Component.m_237113_(selected ? "Selected " : "Deselected ").m_7220_(target.m_5446_())
                .m_130946_(" \u2014 " + EdomaCommandSelectionService.selectedCount(player) + " selected"), true);
    }

    /**
     * A squad can only receive units if discoverSquads still sees it nearby; an unknown id or a
     * blank name returns 0 and leaves the selection untouched.
     */
    public static int assignSelectedToExisting(ServerPlayer player, UUID squadId) {
        String name = discoverSquads(player).stream().filter(v -> v.id().equals(squadId)).map(S2COpenCommandSwordScreenPacket.SquadView::name).findFirst().orElse("");
        return name.isBlank() ? 0 : assign(player, squadId, name);
    }

    /**
     * With nothing selected it returns 0 and creates no squad; otherwise it assigns a random new
     * id and the first free "Squad N" name.
     */
    public static int createAndAssignSelected(ServerPlayer player) {
        if (EdomaCommandSelectionService.selected(player).isEmpty()) return 0;
        return assign(player, UUID.randomUUID(), nextSquadName(player));
    }

    /**
     * Units the player may not command are skipped, but clearSelection runs after the loop, so
     * they still drop out of the selection. The message uses the singular for one unit and the
     * plural otherwise.
     */
    private static int assign(ServerPlayer player, UUID squadId, String name) {
        int count = 0;
        for (PathfinderMob mob : EdomaCommandSelectionService.selected(player)) {
            if (!EdomaBattlefieldCommandAuthority.canCommand(player, mob)) continue;
            EdomaBattlefieldUnitData.assignSquad(mob, squadId, name, player.m_20148_());
            // Hired units also get the squad name as their squadron, which keeps the hiring data
            // in step.
            if (GOTHiredData.isHired(mob)) GOTHiredData.setSquadron(mob, name);
            count++;
        }
        EdomaCommandSelectionService.clearSelection(player);
        if (count > 0) player.m_5661_(Component.m_237113_("Assigned " + count + " unit" + (count == 1 ? "" : "s") + " to " + name + "."), true);
        return count;
    }

    /**
     * Unlike assign, there is no authority check, so every selected mob is cleared, counted and
     * has its hired squadron blanked.
     */
    public static int clearSelectedSquad(ServerPlayer player) {
        int count = 0;
        for (PathfinderMob mob : EdomaCommandSelectionService.selected(player)) {
            EdomaBattlefieldUnitData.clearSquad(mob);
            if (GOTHiredData.isHired(mob)) GOTHiredData.setSquadron(mob, "");
            count++;
        }
        EdomaCommandSelectionService.clearSelection(player);
        return count;
    }

    /**
     * Null or NONE puts the sword back into selection mode; any other order is stored for
     * handleLeftClick to check on later clicks.
     */
    public static void primeOrder(ServerPlayer player, EdomaBattlefieldOrder order) {
        EdomaCommandSelectionService.prime(player, order);
        player.m_5661_(Component.m_237113_(order == null || order == EdomaBattlefieldOrder.NONE
                ? "Command Sword returned to unit-selection mode."
                : "ORDER: " + order + " \u2014 left-click any member of a squad."), true);
    }

    private static void issuePrimedOrder(ServerPlayer player, PathfinderMob clicked, EdomaBattlefieldOrder order) {
        Optional<UUID> squadId = EdomaBattlefieldUnitData.squadId(clicked);
        if (squadId.isEmpty()) {
            player.m_5661_(Component.m_237113_("That unit is not assigned to a squad."), true);
            return;
        }
        // Gathers living, commandable members of the clicked unit's squad within COMMAND_RADIUS of
        // that unit; the count in the message is how many received the order.
        List<PathfinderMob> mobs = player.m_284548_().m_6443_(PathfinderMob.class,
                clicked.m_20191_().m_82400_(COMMAND_RADIUS),
                m -> m.m_6084_()
                        && EdomaBattlefieldUnitData.squadId(m).filter(squadId.get()::equals).isPresent()
                        && EdomaBattlefieldCommandAuthority.canCommand(player, m));
        // The target point is computed once for the whole squad; HOLD instead uses each mob's own
        // position, so units hold where they stand.
        BlockPos shared = sharedPoint(player, order);
        for (PathfinderMob mob : mobs) {
            EdomaBattlefieldUnitData.setOrder(mob, order, player.m_20148_(),
                    order == EdomaBattlefieldOrder.HOLD ? mob.m_20183_() : shared);
        }
        player.m_5661_(Component.m_237113_(EdomaBattlefieldUnitData.squadName(clicked)
                + " \u2014 " + order + " (" + mobs.size() + " units)"), true);
    }

    /**
     * FOLLOW and RETREAT target the player's own block. Other orders project the horizontal look
     * direction 36 blocks for CHARGE and 24 blocks otherwise. A player at (0,64,0) looking along
     * +x who orders CHARGE gives (36,64,0).
     */
    private static BlockPos sharedPoint(ServerPlayer player, EdomaBattlefieldOrder order) {
        if (order == EdomaBattlefieldOrder.FOLLOW || order == EdomaBattlefieldOrder.RETREAT) return player.m_20183_();
        Vec3 look = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        // Looking straight up or down leaves an almost zero horizontal vector, so +z is used
        // instead so that normalising stays defined.
        if (look.m_82556_() < 1.0E-4D) look = new Vec3(0.0D, 0.0D, 1.0D);
        look = look.m_82541_().m_82490_(order == EdomaBattlefieldOrder.CHARGE ? 36.0D : 24.0D);
        return BlockPos.m_274561_(player.m_20185_() + look.f_82479_, player.m_20186_(), player.m_20189_() + look.f_82481_);
    }

    /**
     * Counts living, commandable members per squad id; the name comes from the first member seen.
     * The result is sorted by name ignoring case, so insertion order does not matter.
     */
    public static List<S2COpenCommandSwordScreenPacket.SquadView> discoverSquads(ServerPlayer player) {
        Map<UUID, MutableSquad> found = new LinkedHashMap<>();
        for (PathfinderMob mob : player.m_284548_().m_6443_(PathfinderMob.class,
                player.m_20191_().m_82400_(SQUAD_DISCOVERY_RADIUS),
                m -> m.m_6084_() && EdomaBattlefieldCommandAuthority.canCommand(player, m))) {
            EdomaBattlefieldUnitData.squadId(mob).ifPresent(id -> found.computeIfAbsent(id, k -> new MutableSquad(id, EdomaBattlefieldUnitData.squadName(mob))).count++);
        }
        List<S2COpenCommandSwordScreenPacket.SquadView> out = new ArrayList<>();
        found.values().forEach(s -> out.add(new S2COpenCommandSwordScreenPacket.SquadView(s.id, s.name, s.count)));
        out.sort(Comparator.comparing(S2COpenCommandSwordScreenPacket.SquadView::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /**
     * Tries "Squad 1" to "Squad 99"; if Squad 1 and Squad 2 are in use it returns "Squad 3". Only
     * nearby squads count, so the name can repeat one farther away. After that it falls back to
     * four uppercased characters from a random UUID.
     */
    private static String nextSquadName(ServerPlayer player) {
        Set<String> used = new HashSet<>();
        discoverSquads(player).forEach(s -> used.add(s.name()));
        for (int i = 1; i < 100; i++) {
            String n = "Squad " + i;
            if (!used.contains(n)) return n;
        }
        return "Squad " + UUID.randomUUID().toString().substring(0, 4).toUpperCase();
    }

    /**
     * Per-squad accumulator; discoverSquads increments count once per member found.
     */
    private static final class MutableSquad {
        final UUID id;
        final String name;
        int count;

        MutableSquad(UUID id, String name) {
            this.id = id;
            // A null or blank stored name is shown as "Squad".
            this.name = name == null || name.isBlank() ? "Squad" : name;
        }
    }
}
