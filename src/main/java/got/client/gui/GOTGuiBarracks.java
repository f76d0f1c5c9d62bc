/*
 * Client screen for one barracks site, built from a single S2COpenBarracksScreenPacket snapshot
 * that the screen never refreshes itself. Three indices pick the shown troop template, batch size
 * and order. The buttons created in m_7856_ cycle these indices and then call updateButtons, which
 * rewrites the labels and sets f_93623_ on the queue and cancel buttons. queue and cancel send
 * C2SBarracksActionPacket requests for the current selection. m_88315_ prints economy, template
 * and order details for the same indices, using human for raw keys and formatDays for tick counts.
 */
package got.client.gui;

import got.network.GOTNetwork;
import got.network.settlement.C2SBarracksActionPacket;
import got.network.settlement.S2COpenBarracksScreenPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GOTGuiBarracks extends Screen {
    /**
     * Batch sizes cycled by the quantity button. quantityIndex starts at 2, so the first size
     * shown is 10.
     */
    private static final int[] QUANTITIES = {1, 5, 10, 25, 50, 100, 250, 500};

    private final S2COpenBarracksScreenPacket data;
    /**
     * These indices can point past an empty list. Every place that reads a list element compares
     * the index with the list size first.
     */
    private int templateIndex;
    private int quantityIndex = 2;
    private int orderIndex;

    private Button troopButton;
    private Button quantityButton;
    private Button queueButton;
    private Button orderButton;
    private Button cancelButton;

    private GOTGuiBarracks(S2COpenBarracksScreenPacket data) {
        super(Component.m_237113_("Barracks"));
        this.data = data;
    }

    public static void open(S2COpenBarracksScreenPacket packet) {
        Minecraft.m_91087_().m_91152_(new GOTGuiBarracks(packet));
    }

    @Override
    protected void m_7856_() {
        int y = this.f_96544_ / 2 + 38;
        this.troopButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Troop"), b -> {
            // The empty check avoids % 0, which would throw ArithmeticException. With 3 templates
            // the index runs 0, 1, 2, 0.
            if (!data.templates().isEmpty()) {
                templateIndex = (templateIndex + 1) % data.templates().size();
            }
            updateButtons();
        }).bounds(this.f_96543_ / 2 - 230, y, 210, 20).build());
        this.quantityButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Qty"), b -> {
            // After 500 the index wraps back to 0, which is batch size 1.
            quantityIndex = (quantityIndex + 1) % QUANTITIES.length;
            updateButtons();
        }).bounds(this.f_96543_ / 2 - 14, y, 82, 20).build());
        this.queueButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Queue Training"), b -> queue())
                .bounds(this.f_96543_ / 2 + 74, y, 136, 20).build());
        this.orderButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Order"), b -> {
            if (!data.orders().isEmpty()) {
                orderIndex = (orderIndex + 1) % data.orders().size();
            }
            updateButtons();
        }).bounds(this.f_96543_ / 2 - 230, y + 28, 210, 20).build());
        this.cancelButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Cancel Order"), b -> cancel())
                .bounds(this.f_96543_ / 2 - 14, y + 28, 120, 20).build());
        this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Done"), b -> this.m_7379_())
                .bounds(this.f_96543_ / 2 + 112, y + 28, 98, 20).build());
        // Must run after all five button fields above are assigned, because updateButtons
        // dereferences each of them.
        this.updateButtons();
    }

    private void updateButtons() {
        // Null when the list is empty or the index is past its end; null selects the placeholder
        // labels and the disabled states below.
        S2COpenBarracksScreenPacket.TemplateView template = templateIndex < data.templates().size()
                ? data.templates().get(templateIndex) : null;
        S2COpenBarracksScreenPacket.OrderView order = orderIndex < data.orders().size()
                ? data.orders().get(orderIndex) : null;
        this.troopButton.m_93666_(Component.m_237113_(template == null ? "No troop templates"
                : template.name() + " [" + (template.unlocked() ? "Unlocked" : "Locked") + "]"));
        this.quantityButton.m_93666_(Component.m_237113_("Qty: " + QUANTITIES[quantityIndex]));
        // Queueing needs management rights and a template that is unlocked and trainable. Every
        // updateButtons call recomputes this, so cycling any selector also re-enables a button
        // that queue() turned off.
        this.queueButton.f_93623_ = data.canManage() && template != null && template.unlocked() && template.trainable();
        this.orderButton.m_93666_(Component.m_237113_(order == null ? "No active orders"
                : (order.activeCourse() ? "ACTIVE: " : order.localBarracks() ? "QUEUED: " : "LEGACY: ") + order.name() + " " + order.completed() + "/" + order.quantity()));
        this.cancelButton.f_93623_ = data.canManage() && order != null;
    }

    private void queue() {
        if (templateIndex >= data.templates().size()) {
            return;
        }
        // Sends the site position, the template key and the chosen batch size (10 with the default
        // index).
        GOTNetwork.CHANNEL.sendToServer(C2SBarracksActionPacket.queue(data.pos(),
                data.templates().get(templateIndex).key(), QUANTITIES[quantityIndex]));
        // Disabled locally after sending to block repeat clicks. It stays off until updateButtons
        // runs again or open() builds a new screen.
        this.queueButton.f_93623_ = false;
    }

    private void cancel() {
        if (orderIndex >= data.orders().size()) {
            return;
        }
        GOTNetwork.CHANNEL.sendToServer(C2SBarracksActionPacket.cancel(data.pos(), data.orders().get(orderIndex).id()));
        // Same local disable as queue(); a later updateButtons call turns it back on while an
        // order is selected.
        this.cancelButton.f_93623_ = false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Called before any text so the lines below are drawn over it; super.m_88315_ at the end
        // adds the buttons last.
        this.m_280273_(graphics);
        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 120;
        graphics.m_280137_(this.f_96547_, "Barracks - " + human(data.site()), cx, top, 0xFFFFFF);
        graphics.m_280137_(this.f_96547_, "Every 3 units at the Barracks = 2 recruits per cadre-day", cx, top + 14, 0xAFAFAF);
        S2COpenBarracksScreenPacket.EconomyView economy = data.economy();
        graphics.m_280137_(this.f_96547_, "Wealth " + economy.availableWealth()
                + " | Food " + economy.food() + " | Livestock " + economy.livestock()
                + " | Metal " + economy.metal() + " | Wood " + economy.wood(), cx, top + 32, 0xCCCCCC);
        graphics.m_280137_(this.f_96547_, "Funds: Treasury " + economy.treasury()
                + " | Storage coins " + economy.storedWealth() + " | Your coins " + economy.walletWealth(), cx, top + 46, 0xCCCCCC);
        graphics.m_280137_(this.f_96547_, "Personnel " + economy.personnel()
                + " + " + economy.queued() + " queued / " + economy.cap(), cx, top + 60, 0xCCCCCC);
        if (templateIndex < data.templates().size()) {
            S2COpenBarracksScreenPacket.TemplateView t = data.templates().get(templateIndex);
            String faction = human(t.faction());
            graphics.m_280137_(this.f_96547_, t.name() + " | " + faction + " | " + human(t.troopClass()), cx, top + 80, 0xFFD27F);
            if (t.unlocked()) {
                // Eligible shows three units per cadre slot, so 4 cadres are shown as 12.
                graphics.m_280137_(this.f_96547_, "Unlocked | Units at Barracks: " + t.trainers() + " | Eligible: " + (t.cadreSlots() * 3) + " (" + t.cadreSlots() + " cadres)", cx, top + 94, 0xB9E6B9);
            } else {
                // Progress is capped at the requirement, so a progress of 7 against 5 shows as
                // 5/5.
                graphics.m_280137_(this.f_96547_, "Unlock cadre: " + Math.min(t.unlockProgress(), t.unlockRequirement()) + "/" + t.unlockRequirement()
                        + " personally hired exact troops", cx, top + 94, 0xE6B9B9);
            }
            graphics.m_280137_(this.f_96547_, "Regional cadre-day: " + formatDays(t.trainingDayTicks()) + " Minecraft days", cx, top + 108, 0xAAAAAA);
            graphics.m_280137_(this.f_96547_, "Per recruit: " + t.wealth() + " Wealth, " + t.food() + " Food, "
                    + t.livestock() + " Livestock, " + t.metal() + " Metal, " + t.wood() + " Wood", cx, top + 122, 0xAAAAAA);
        }
        if (orderIndex < data.orders().size()) {
            S2COpenBarracksScreenPacket.OrderView o = data.orders().get(orderIndex);
            String state = o.activeCourse() ? "ACTIVE COURSE" : o.localBarracks() ? "WAITING IN THIS BARRACKS" : "LEGACY SITE ORDER";
            // A null or blank reason adds nothing; otherwise it is humanised and appended after a
            // separator.
            String blocked = o.blockedReason() == null || o.blockedReason().isBlank() ? "" : " | " + human(o.blockedReason());
            graphics.m_280137_(this.f_96547_, state + ": " + o.name() + " " + o.completed() + "/" + o.quantity() + blocked,
                    cx, top + 140, o.activeCourse() ? 0xFFE18A : 0xBBBBBB);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // Converts ticks to Minecraft days (24000 ticks each), showing whole days without decimals.
    private static String formatDays(int ticks) {
        // For example, 36000 ticks gives 1.5 and prints "1.50", while 48000 gives 2.0, which is
        // within the 0.0001 tolerance, and prints "2". Locale.ROOT keeps a dot as the decimal
        // separator.
        double days = ticks / 24000.0D;
        if (Math.abs(days - Math.rint(days)) < 0.0001D) {
            return Integer.toString((int) Math.rint(days));
        }
        return String.format(Locale.ROOT, "%.2f", days);
    }

    private static String human(String value) {
        // Null or blank input yields "Unknown" rather than an empty label.
        if (value == null || value.isBlank()) {
            return "Unknown";
        }
        // Hyphens and underscores both split words, so "light-infantry_unit" becomes "Light
        // Infantry Unit".
        String[] bits = value.toLowerCase(Locale.ROOT).replace('-', '_').split("_");
        StringBuilder out = new StringBuilder();
        for (String bit : bits) {
            // Empty pieces from leading or doubled separators are skipped, so "__archer" still
            // yields "Archer" with no stray space.
            if (bit.isBlank()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(bit.charAt(0)));
            if (bit.length() > 1) {
                out.append(bit.substring(1));
            }
        }
        return out.toString();
    }
}
