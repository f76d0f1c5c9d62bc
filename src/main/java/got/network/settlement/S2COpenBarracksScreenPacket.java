/*
 * Builds, serializes and opens the barracks screen for one player at one barracks position. On the
 * server, fromServer reads the player's pact military state, stockpiles and wealth and flattens
 * them into immutable view records. encode writes those records field by field and decode reads
 * them back in exactly the same order, so any added field must be placed identically in both. The
 * server calls fromServer, then encode; the client gets decode, then handle, which passes the
 * record to GOTGuiBarracks on the client only.
 */
package got.network.settlement;

import got.client.gui.GOTGuiBarracks;
import got.conquest.doctrine.GOTRegionalDoctrine;
import got.conquest.economy.GOTCoinPaymentPlan;
import got.conquest.economy.GOTPactEconomyService;
import got.conquest.economy.GOTPactStockpileService;
import got.conquest.economy.GOTResourceFamily;
import got.conquest.economy.GOTTrainingWealthService;
import got.conquest.military.GOTBarracksTrainingService;
import got.conquest.military.GOTMilitaryTrainingProfile;
import got.conquest.military.GOTMilitaryUnitTemplate;
import got.conquest.military.GOTPactArmyService;
import got.conquest.military.GOTPactMilitaryService;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.workforce.GOTWorksiteType;
import got.pact.GOTPact;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client barracks state: unit templates, training orders and pact resources. */
public record S2COpenBarracksScreenPacket(
        BlockPos pos, String site, boolean canManage, List<TemplateView> templates, List<OrderView> orders,
        EconomyView economy) {
    /**
     * One unit template row: unlockProgress carries the pact's peak cadre for the template, and
     * cadreSlots is derived from trainers.
     */
    public record TemplateView(String key, String name, String faction, String troopClass, boolean unlocked,
                               boolean trainable, int unlockProgress, int unlockRequirement, int trainers,
                               int cadreSlots, int trainingDayTicks, int wealth, int food, int livestock,
                               int metal, int wood) {}

    /**
     * localBarracks is true for orders bound to this exact barracks and false for unbound orders
     * that share its site; activeCourse is true for the oldest bound order.
     */
    public record OrderView(UUID id, String key, String name, int quantity, int completed, int remaining,
                            boolean localBarracks, boolean activeCourse, String blockedReason) {}

    /**
     * Resource totals are longs; availableWealth combines treasury, stored and wallet wealth
     * through GOTCoinPaymentPlan.add rather than plain addition.
     */
    public record EconomyView(long treasury, long storedWealth, long walletWealth, long food, long livestock,
                              long ore, long metal, long coal, long wood, int personnel, int queued,
                              int cap) { public long availableWealth() { return GOTCoinPaymentPlan.add(treasury, GOTCoinPaymentPlan.add(storedWealth, walletWealth)); } }

    /**
     * Without a pact the packet still opens the screen, with no templates, no orders, zeroed
     * resources and the same ARMY_CAP as with a pact.
     */
    public static S2COpenBarracksScreenPacket fromServer(ServerPlayer player, BlockPos pos, boolean open) {
        // site is derived from the position; unbound orders are matched against it further down.
        String site = GOTBarracksTrainingService.siteFor(pos);
        // canManage needs both management rights at this position and facility access for a
        // BARRACKS worksite; the view data below is filled in whatever its value.
        boolean manage = GOTSettlementAccessService.canManageAt(player, pos)
                && GOTSettlementAccessService.canAccessFacility(player, pos, GOTWorksiteType.BARRACKS);
        List<TemplateView> templates = new ArrayList<>();
        List<OrderView> orders = new ArrayList<>();
        EconomyView economy = new EconomyView(0,0,0,0,0,0,0,0,0,0,0,GOTPactMilitaryService.ARMY_CAP);
        GOTPact pact = GOTSettlementAccessService.pact(player);
        if (pact != null) {
            GOTPactMilitaryState state = GOTPactMilitaryService.militaryOrCreate(player.f_8924_, pact.id());
            for (GOTPactMilitaryState.TrainingKnowledge entry : state.trainingKnowledge()) {
                GOTMilitaryUnitTemplate template = entry.template();
                GOTMilitaryTrainingProfile profile = GOTMilitaryTrainingProfile.forTemplate(template);
                // The trainer call takes no template argument, so every template gets the count
                // for the same state, site, level and position; the count is 0 when the player's
                // level is not a ServerLevel.
                int trainers = player.m_9236_() instanceof ServerLevel level
                        ? GOTPactMilitaryService.effectiveTrainerCountAtBarracks(player.f_8924_, state, site, level, pos) : 0;
                // cadreSlots uses integer division, e.g. 7 trainers give 2 slots and 2 give 0;
                // training-day ticks are clamped to Integer.MAX_VALUE before the int cast.
                templates.add(new TemplateView(template.key(), template.displayName(), template.factionId(),
                        profile.troopClass().name(), entry.unlocked(), template.trainable(), entry.peakCadre(),
                        template.unlockRequirement(), trainers, trainers / 3,
                        (int) Math.min(Integer.MAX_VALUE, GOTRegionalDoctrine.trainingDayTicks(template.factionId())),
                        profile.wealth(), profile.grain(), profile.livestock(), profile.metal(), profile.wood()));
            }
            // Sorted by faction, then troop class, then display name, each ignoring case, so
            // "north" sorts with "North" and before "Reach".
            templates.sort(Comparator.comparing(TemplateView::faction, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(TemplateView::troopClass, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(TemplateView::name, String.CASE_INSENSITIVE_ORDER));
            // The dimension is compared by its string form against each order's barracksDimension.
            String dimension = player.m_9236_().m_46472_().m_135782_().toString();
            // Local orders must be incomplete and bound to this dimension and this exact position;
            // a null barracksPos is rejected before equals runs. They are sorted oldest first by
            // createdGameTime.
            List<GOTPactMilitaryState.TrainingOrder> facilityOrders = state.trainingOrders().stream()
                    .filter(order -> !order.complete() && order.hasBarracksBinding()
                            && order.barracksDimension().equals(dimension) && order.barracksPos() != null
                            && order.barracksPos().equals(pos))
                    .sorted(Comparator.comparingLong(GOTPactMilitaryState.TrainingOrder::createdGameTime))
                    .toList();
            // The oldest local order is the active course; with no local orders, no order is
            // active.
            UUID active = facilityOrders.isEmpty() ? null : facilityOrders.get(0).id();
            for (GOTPactMilitaryState.TrainingOrder order : facilityOrders) {
                // Falls back to the raw template key when the pact has no knowledge entry for it.
                String name = state.knowledge(order.templateKey()).map(t -> t.template().displayName())
                        .orElse(order.templateKey());
                orders.add(new OrderView(order.id(), order.templateKey(), name, order.quantity(), order.completed(),
                        order.remaining(), true, order.id().equals(active), order.blockedReason()));
            }
            // Second pass appends unbound, incomplete orders whose site equals this barracks'
            // site; they follow the local ones in state order and are never marked active.
            for (GOTPactMilitaryState.TrainingOrder order : state.trainingOrders()) {
                if (order.complete() || order.hasBarracksBinding() || !order.site().equals(site)) continue;
                String name = state.knowledge(order.templateKey()).map(t -> t.template().displayName()).orElse(order.templateKey());
                orders.add(new OrderView(order.id(), order.templateKey(), name, order.quantity(), order.completed(),
                        order.remaining(), false, false, order.blockedReason()));
            }
            // Economy holds the treasury balance, stored and wallet training wealth, and stockpile
            // totals per family, with food taken from the GRAIN family. It also holds total army
            // personnel, personnel queued in training, and the fixed cap.
            economy = new EconomyView(GOTPactEconomyService.balance(player.f_8924_, pact.id()),
                    GOTTrainingWealthService.storedWealth(player.f_8924_, pact.id()), GOTTrainingWealthService.walletWealth(player),
                    GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.GRAIN),
                    GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.LIVESTOCK),
                    GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.ORE),
                    GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.METAL),
                    GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.COAL),
                    GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.WOOD),
                    GOTPactArmyService.totalPersonnel(player.f_8924_, pact.id()), state.queuedTrainingPersonnel(),
                    GOTPactMilitaryService.ARMY_CAP);
        }
        // The lists are copied into unmodifiable lists, so later changes to the working lists do
        // not reach the packet.
        return new S2COpenBarracksScreenPacket(pos, site, manage, List.copyOf(templates), List.copyOf(orders), economy);
    }

    /**
     * String length caps here match the read caps in decode: key 160, name 128, faction and troop
     * class 64, site and blocked reason 128.
     */
    public static void encode(S2COpenBarracksScreenPacket p, FriendlyByteBuf b) {
        b.m_130064_(p.pos); b.m_130072_(p.site, 128); b.writeBoolean(p.canManage);
        // A var-int count precedes each list so decode knows how many entries follow.
        b.m_130130_(p.templates.size());
        for (TemplateView t : p.templates) {
            b.m_130072_(t.key, 160); b.m_130072_(t.name, 128); b.m_130072_(t.faction, 64);
            b.m_130072_(t.troopClass, 64); b.writeBoolean(t.unlocked); b.writeBoolean(t.trainable);
            b.m_130130_(t.unlockProgress); b.m_130130_(t.unlockRequirement); b.m_130130_(t.trainers);
            b.m_130130_(t.cadreSlots); b.m_130130_(t.trainingDayTicks); b.m_130130_(t.wealth);
            b.m_130130_(t.food); b.m_130130_(t.livestock); b.m_130130_(t.metal); b.m_130130_(t.wood);
        }
        b.m_130130_(p.orders.size());
        for (OrderView o : p.orders) {
            b.m_130077_(o.id); b.m_130072_(o.key, 160); b.m_130072_(o.name, 128); b.m_130130_(o.quantity);
            b.m_130130_(o.completed); b.m_130130_(o.remaining); b.writeBoolean(o.localBarracks);
            b.writeBoolean(o.activeCourse); b.m_130072_(o.blockedReason, 128);
        }
        // The economy section is nine longs followed by three var-ints, in EconomyView component
        // order.
        b.writeLong(p.economy.treasury); b.writeLong(p.economy.storedWealth); b.writeLong(p.economy.walletWealth);
        b.writeLong(p.economy.food); b.writeLong(p.economy.livestock); b.writeLong(p.economy.ore);
        b.writeLong(p.economy.metal); b.writeLong(p.economy.coal); b.writeLong(p.economy.wood);
        b.m_130130_(p.economy.personnel); b.m_130130_(p.economy.queued); b.m_130130_(p.economy.cap);
    }

    public static S2COpenBarracksScreenPacket decode(FriendlyByteBuf b) {
        BlockPos pos = b.m_130135_(); String site = b.m_130136_(128); boolean manage = b.readBoolean();
        List<TemplateView> templates = new ArrayList<>();
        // The count read is clamped to 512 templates (1,024 for orders), bounding the lists one
        // packet can build on the client.
        int templateCount = Math.min(512, b.m_130242_());
        // Java evaluates arguments left to right, so the reads happen in constructor order, which
        // is the encode order.
        for (int i = 0; i < templateCount; i++) templates.add(new TemplateView(b.m_130136_(160), b.m_130136_(128),
                b.m_130136_(64), b.m_130136_(64), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(),
                b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(),
                b.m_130242_(), b.m_130242_()));
        List<OrderView> orders = new ArrayList<>();
        int orderCount = Math.min(1_024, b.m_130242_());
        // Each order row is read as UUID, key, name, three counts, two flags, then the blocked
        // reason, mirroring encode.
        for (int i = 0; i < orderCount; i++) orders.add(new OrderView(b.m_130259_(), b.m_130136_(160), b.m_130136_(128),
                b.m_130242_(), b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.m_130136_(128)));
        // Nine longs then three var-ints, matching the economy section written last by encode.
        EconomyView e = new EconomyView(b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.readLong(),
                b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.m_130242_(), b.m_130242_(), b.m_130242_());
        return new S2COpenBarracksScreenPacket(pos, site, manage, List.copyOf(templates), List.copyOf(orders), e);
    }

    public static void handle(S2COpenBarracksScreenPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The screen opens on the client main thread; DistExecutor runs the GUI call only on the
        // client distribution.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GOTGuiBarracks.open(packet)));
        // The packet is marked handled at once; opening the screen runs later from the work queue.
        context.setPacketHandled(true);
    }
}
