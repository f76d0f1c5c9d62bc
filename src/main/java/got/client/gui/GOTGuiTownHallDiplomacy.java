/*
 * Shows a client screen for one town hall's diplomacy snapshot, taken from a server packet. The
 * viewer steps through the other pacts in relations() and sends diplomacy actions about the
 * selected one. The snapshot arrives through the constructor or updateSnapshot. The selected index
 * is state shared by cycle, current, act, updateButtons and the render method, and updateButtons
 * recomputes button labels and flags after every snapshot or selection change. updateButtons needs
 * the buttons to exist, so it does nothing until m_7856_ creates them, and m_7856_ calls it last.
 * Every button that talks to the server sends the snapshot's hallPos, and only updateSnapshot
 * replaces data afterwards.
 */
package got.client.gui;

import got.network.GOTNetwork;
import got.network.settlement.C2STownHallActionPacket;
import got.network.settlement.C2STownHallDiplomacyActionPacket;
import got.network.settlement.S2CTownHallDiplomacyDataPacket;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GOTGuiTownHallDiplomacy extends Screen {
    /**
     * The whole snapshot is swapped at once by updateSnapshot, never edited in place.
     */
    private S2CTownHallDiplomacyDataPacket data;
    /**
     * Index into data.relations(). It stays 0 when the list is empty, and current() then returns
     * null because 0 is not below size 0.
     */
    private int selected;
    /**
     * All button fields are null until m_7856_ runs, which is why updateButtons checks previous
     * before touching any of them.
     */
    private Button previous;
    private Button next;
    private Button trade;
    private Button nap;
    private Button alliance;
    private Button declineTrade;
    private Button declineNap;
    private Button declineAlliance;
    private Button forgive;

    public GOTGuiTownHallDiplomacy(S2CTownHallDiplomacyDataPacket data) {
        super(Component.m_237113_("Town Hall Diplomacy"));
        this.data = data;
    }

    public void updateSnapshot(S2CTownHallDiplomacyDataPacket nextData) {
        // The selected pact's id is read before data is replaced, because afterwards current()
        // would index the new list.
        UUID old = this.current() == null ? null : this.current().pactId();
        this.data = nextData;
        // If the old pact is absent from the new list, or there was none, the old index is kept
        // and only clamped below.
        if (old != null) {
            for (int i = 0; i < this.data.relations().size(); ++i) {
                if (!this.data.relations().get(i).pactId().equals(old))
                    continue;
                this.selected = i;
                break;
            }
        }
        // Clamps into 0..size-1, or to 0 for an empty list. Example: selected 4, old pact gone,
        // new list of 2 gives min(4, 1) = 1.
        this.selected = Math.max(0, Math.min(this.selected, Math.max(0, this.data.relations().size() - 1)));
        this.updateButtons();
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int bottom = this.f_96544_ - 28;
        // The bottom row of five buttons is laid out left to right from the screen centre. Refresh
        // asks for a new diplomacy snapshot, and Town Hall sends the refresh action instead.
        this.previous = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("< Target"), b -> this.cycle(-1)).bounds(cx - 210, bottom, 82, 20).build());
        this.next = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Target >"), b -> this.cycle(1)).bounds(cx - 122, bottom, 82, 20).build());
        this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Refresh"), b -> GOTNetwork.CHANNEL.sendToServer(C2STownHallActionPacket.diplomacy(this.data.hallPos()))).bounds(cx - 34, bottom, 72, 20).build());
        this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Town Hall"), b -> GOTNetwork.CHANNEL.sendToServer(C2STownHallActionPacket.refresh(this.data.hallPos()))).bounds(cx + 44, bottom, 82, 20).build());
        this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Done"), b -> this.m_7379_()).bounds(cx + 132, bottom, 72, 20).build());
        // Each main action button is 118 wide at x, and its Decline partner starts 124 further
        // right, leaving a 6 pixel gap. The three rows sit at y 70, 96 and 122.
        int x = cx + 24;
        int mainW = 118;
        int declineX = x + 124;
        int declineW = 76;
        this.trade = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Trade"), b -> this.act(C2STownHallDiplomacyActionPacket.Action.TRADE)).bounds(x, 70, mainW, 20).build());
        this.declineTrade = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Decline"), b -> this.act(C2STownHallDiplomacyActionPacket.Action.DECLINE_TRADE)).bounds(declineX, 70, declineW, 20).build());
        this.nap = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Non-Aggression"), b -> this.act(C2STownHallDiplomacyActionPacket.Action.NON_AGGRESSION)).bounds(x, 96, mainW, 20).build());
        this.declineNap = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Decline"), b -> this.act(C2STownHallDiplomacyActionPacket.Action.DECLINE_NON_AGGRESSION)).bounds(declineX, 96, declineW, 20).build());
        this.alliance = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Alliance"), b -> this.act(C2STownHallDiplomacyActionPacket.Action.ALLIANCE)).bounds(x, 122, mainW, 20).build());
        this.declineAlliance = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Decline"), b -> this.act(C2STownHallDiplomacyActionPacket.Action.DECLINE_ALLIANCE)).bounds(declineX, 122, declineW, 20).build());
        this.forgive = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Forgive Debt"), b -> this.act(C2STownHallDiplomacyActionPacket.Action.FORGIVE_DEBT)).bounds(x, 150, 200, 20).build());
        this.updateButtons();
    }

    private void cycle(int delta) {
        if (this.data.relations().isEmpty()) {
            return;
        }
        // Adding size before the modulo keeps a step back from 0 non-negative. Example: size 3,
        // selected 0, delta -1 gives (0 - 1 + 3) % 3 = 2.
        this.selected = (this.selected + delta + this.data.relations().size()) % this.data.relations().size();
        this.updateButtons();
    }

    private S2CTownHallDiplomacyDataPacket.RelationView current() {
        // Returns null for an empty list or an out-of-range index, and callers treat null as "no
        // target".
        return this.selected >= 0 && this.selected < this.data.relations().size() ? this.data.relations().get(this.selected) : null;
    }

    private void act(C2STownHallDiplomacyActionPacket.Action action) {
        S2CTownHallDiplomacyDataPacket.RelationView relation = this.current();
        // Besides being guarded here, actions are skipped when the viewer cannot manage, and
        // updateButtons also clears f_93623_ on these buttons in that case.
        if (relation == null || !this.data.canManage()) {
            return;
        }
        GOTNetwork.CHANNEL.sendToServer(new C2STownHallDiplomacyActionPacket(this.data.hallPos(), action, relation.pactId()));
    }

    private void updateButtons() {
        if (this.previous == null) {
            return;
        }
        S2CTownHallDiplomacyDataPacket.RelationView relation = this.current();
        boolean valid = relation != null;
        // The target arrows depend only on the list being non-empty, not on management rights, so
        // view-only users can still browse.
        this.next.f_93623_ = !this.data.relations().isEmpty();
        this.previous.f_93623_ = !this.data.relations().isEmpty();
        if (valid && this.data.canManage()) {
            // Status is compared as a plain string. Any value other than "AT_WAR" or "ALLIED"
            // counts as neither war nor alliance here.
            boolean atWar = "AT_WAR".equals(relation.status());
            this.configure(this.trade, "Trade", relation.tradeAgreement(), relation.tradeOfferFrom(), atWar);
            this.configure(this.nap, "NAP", relation.nonAggressionPact(), relation.nonAggressionOfferFrom(), atWar);
            // Alliance has no boolean of its own, so an "ALLIED" status counts as an active
            // alliance.
            this.configure(this.alliance, "Alliance", "ALLIED".equals(relation.status()), relation.allianceOfferFrom(), atWar);
            // Each Decline button gets both flags set only while the matching offer came from
            // another pact.
            this.declineTrade.f_93624_ = this.declineTrade.f_93623_ = this.incoming(relation.tradeOfferFrom());
            this.declineNap.f_93624_ = this.declineNap.f_93623_ = this.incoming(relation.nonAggressionOfferFrom());
            this.declineAlliance.f_93624_ = this.declineAlliance.f_93623_ = this.incoming(relation.allianceOfferFrom());
            // Forgive appears only for a positive debt owed to the viewer, and its label shows
            // that amount.
            this.forgive.f_93624_ = this.forgive.f_93623_ = relation.targetOwesViewer() > 0L;
            this.forgive.m_93666_(Component.m_237113_("Forgive Debt (" + relation.targetOwesViewer() + ")"));
            return;
        }
        // Without a target or without manage rights, the decline and forgive buttons lose f_93624_
        // and every action button loses f_93623_.
        this.forgive.f_93624_ = this.declineAlliance.f_93624_ = this.declineNap.f_93624_ = this.declineTrade.f_93624_ = false;
        this.forgive.f_93623_ = this.declineAlliance.f_93623_ = this.declineNap.f_93623_ = this.declineTrade.f_93623_ = this.alliance.f_93623_ = this.nap.f_93623_ = this.trade.f_93623_ = false;
        // Main labels are reset only when there is no target, so in view-only mode they keep
        // whatever text they last had.
        if (!valid) {
            this.trade.m_93666_(Component.m_237113_("No Target"));
            this.nap.m_93666_(Component.m_237113_("No Target"));
            this.alliance.m_93666_(Component.m_237113_("No Target"));
        }
    }

    /**
     * The label is chosen in priority order: an active agreement gives "End", war disables the
     * button, an incoming offer gives "Accept", our own offer gives "Withdraw", and anything else
     * gives "Offer". Example: no agreement, not at war, offerFrom equals viewerPactId gives
     * "Withdraw Trade".
     */
    private void configure(Button button, String name, boolean active, UUID offerFrom, boolean atWar) {
        if (active) {
            button.f_93623_ = true;
            button.m_93666_(Component.m_237113_("End " + name));
            return;
        }
        if (atWar) {
            button.f_93623_ = false;
            button.m_93666_(Component.m_237113_("At War"));
            return;
        }
        button.f_93623_ = true;
        if (this.incoming(offerFrom)) {
            button.m_93666_(Component.m_237113_("Accept " + name));
        } else if (this.data.viewerPactId() != null && this.data.viewerPactId().equals(offerFrom)) {
            button.m_93666_(Component.m_237113_("Withdraw " + name));
        } else {
            button.m_93666_(Component.m_237113_("Offer " + name));
        }
    }

    /**
     * An offer is incoming only when both ids are known and differ. With no viewer pact, nothing
     * counts as incoming, and configure falls through to "Offer".
     */
    private boolean incoming(UUID from) {
        return from != null && this.data.viewerPactId() != null && !this.data.viewerPactId().equals(from);
    }

    private String offerText(UUID from) {
        // A null sender also yields "received from them", but the render method calls this only
        // for non-null offer ids.
        return this.data.viewerPactId() != null && this.data.viewerPactId().equals(from) ? "sent by us" : "received from them";
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        g.m_280137_(this.f_96547_, "Town Hall \u2014 Diplomacy", cx, 24, 16777215);
        // A blank viewer pact name shows "No Pact" and drops the management suffix.
        String mgmtHint = this.data.viewerPactName().isBlank() ? "No Pact" : this.data.viewerPactName() + " | " + (this.data.canManage() ? "Owner/Admin" : "View only");
        g.m_280137_(this.f_96547_, mgmtHint, cx, 38, this.data.canManage() ? 10092441 : 13421772);
        S2CTownHallDiplomacyDataPacket.RelationView relation = this.current();
        // Even with no target, super is still called so the buttons are drawn.
        if (relation == null) {
            g.m_280137_(this.f_96547_, "No other Pact is available.", cx, 78, 11184810);
            super.m_88315_(g, mx, my, pt);
            return;
        }
        // Text rows use fixed offsets from y, so optional rows that are skipped leave their slot
        // empty rather than moving later rows up.
        int x = cx - 220;
        int y = 58;
        // The displayed position is one-based, so selected 0 of 3 prints "Target 1/3".
        g.m_280614_(this.f_96547_, Component.m_237113_("Target " + (this.selected + 1) + "/" + this.data.relations().size() + ": " + relation.pactName() + (relation.canonical() ? " [Canonical]" : " [Player Pact]")), x, y, 16777215, false);
        g.m_280614_(this.f_96547_, Component.m_237113_("Status: " + humanize(relation.status())), x, y + 16, "AT_WAR".equals(relation.status()) ? 16751001 : ("ALLIED".equals(relation.status()) ? 10092441 : 13421772), false);
        g.m_280614_(this.f_96547_, Component.m_237113_("Opinion: us " + relation.yourOpinion() + " | them " + relation.theirOpinion()), x, y + 34, 13421772, false);
        g.m_280614_(this.f_96547_, Component.m_237113_("Trust: us " + relation.yourTrust() + " | them " + relation.theirTrust()), x, y + 48, 13421772, false);
        g.m_280614_(this.f_96547_, Component.m_237113_("Fear: us " + relation.yourFear() + " | them " + relation.theirFear()), x, y + 62, 13421772, false);
        g.m_280614_(this.f_96547_, Component.m_237113_("Communication: us " + humanize(relation.yourCommunication()) + " | them " + humanize(relation.theirCommunication())), x, y + 76, 13421772, false);
        g.m_280614_(this.f_96547_, Component.m_237113_("Trade: " + yesNo(relation.tradeAgreement()) + " | NAP: " + yesNo(relation.nonAggressionPact()) + " | Alliance: " + yesNo("ALLIED".equals(relation.status()))), x, y + 94, 14540253, false);
        // The truce row appears only while ticks remain. Its text comes from formatTicks.
        if (relation.truceRemainingTicks() > 0L) {
            g.m_280614_(this.f_96547_, Component.m_237113_("Truce: " + formatTicks(relation.truceRemainingTicks())), x, y + 110, 10079487, false);
        }
        if (relation.targetOwesViewer() > 0L) {
            g.m_280614_(this.f_96547_, Component.m_237113_("They owe us: " + relation.targetOwesViewer() + (relation.targetDefaultedToViewer() ? " [DEFAULTED]" : "")), x, y + 126, relation.targetDefaultedToViewer() ? 16742263 : 16765567, false);
        }
        if (relation.viewerOwesTarget() > 0L) {
            g.m_280614_(this.f_96547_, Component.m_237113_("We owe them: " + relation.viewerOwesTarget()), x, y + 142, 16765567, false);
        }
        if (relation.tradeOfferFrom() != null) {
            g.m_280614_(this.f_96547_, Component.m_237113_("Trade offer " + this.offerText(relation.tradeOfferFrom())), x, y + 158, 10079487, false);
        }
        if (relation.nonAggressionOfferFrom() != null) {
            g.m_280614_(this.f_96547_, Component.m_237113_("NAP offer " + this.offerText(relation.nonAggressionOfferFrom())), x, y + 172, 10079487, false);
        }
        if (relation.allianceOfferFrom() != null) {
            g.m_280614_(this.f_96547_, Component.m_237113_("Alliance offer " + this.offerText(relation.allianceOfferFrom())), x, y + 186, 10079487, false);
        }
        super.m_88315_(g, mx, my, pt);
    }

    private static String yesNo(boolean value) {
        return value ? "YES" : "NO";
    }

    /**
     * Lowercases the value, splits on underscores, skips empty pieces and capitalises each word.
     * Example: "AT_WAR" becomes "at", "war" and then "At War". Null or blank input gives
     * "Unknown".
     */
    private static String humanize(String raw) {
        if (raw == null || raw.isBlank()) {
            return "Unknown";
        }
        StringBuilder out = new StringBuilder();
        for (String bit : raw.toLowerCase(Locale.ROOT).split("_")) {
            if (bit.isBlank()) continue;
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(bit.charAt(0))).append(bit.substring(1));
        }
        return out.toString();
    }

    /**
     * Negative ticks count as 0. Every 20 ticks make one second, hours are whole 3600-second
     * blocks, and minutes are what is left. Example: 90000 ticks is 4500 s, which gives "1h 15m".
     * Without hours, at least "1m" is shown, so 600 ticks (30 s) gives "1m".
     */
    private static String formatTicks(long ticks) {
        long sec = Math.max(0L, ticks) / 20L;
        long h = sec / 3600L;
        long m = sec % 3600L / 60L;
        return h > 0L ? h + "h " + m + "m" : Math.max(1L, m) + "m";
    }

    public boolean m_7043_() {
        return false;
    }
}
