/*
 * Shows one civilian's work state, taken from the S2COpenCivilianWorkScreenPacket snapshot it is
 * built with, and offers the actions that fit that state. The snapshot is the only field and is
 * never replaced, so the buttons and text reflect the server data at opening time. m_7856_ picks
 * buttons from the snapshot's profession and worksite. Each button sends one
 * C2SCivilianWorkActionPacket with the snapshot's entity id, then calls m_7379_. m_88315_ draws a
 * framed panel with the name, profession, worksite and a duty line from dutyText before the
 * buttons.
 */
package got.client.gui;

import got.conquest.workforce.GOTCivilianProfession;
import got.network.GOTNetwork;
import got.network.workforce.C2SCivilianWorkActionPacket;
import got.network.workforce.S2COpenCivilianWorkScreenPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GOTGuiCivilianWork extends Screen {
    private final S2COpenCivilianWorkScreenPacket snapshot;

    private GOTGuiCivilianWork(S2COpenCivilianWorkScreenPacket snapshot) {
        super(Component.m_237113_("Civilian Workforce"));
        this.snapshot = snapshot;
    }

    /**
     * Builds a new screen around the received packet and hands it to m_91152_, so each packet
     * produces a fresh screen.
     */
    public static void open(S2COpenCivilianWorkScreenPacket packet) {
        Minecraft.m_91087_().m_91152_(new GOTGuiCivilianWork(packet));
    }

    @Override
    protected void m_7856_() {
        // Buttons sit in two 108-wide columns starting 110 left of f_96543_ / 2, the right one 112
        // further, which leaves a 4-pixel gap and spans 220 in total. Rows are 24 apart.
        int x = this.f_96543_ / 2 - 110;
        int y = this.f_96544_ / 2 - 46;
        this.addButton("Builder", C2SCivilianWorkActionPacket.Action.TRAIN_BUILDER, x, y, 108);
        this.addButton("Farmhand", C2SCivilianWorkActionPacket.Action.TRAIN_FARMHAND, x + 112, y, 108);
        this.addButton("Production Worker", C2SCivilianWorkActionPacket.Action.TRAIN_PRODUCTION_WORKER, x, y + 24, 108);
        this.addButton("Tavern Staff", C2SCivilianWorkActionPacket.Action.TRAIN_TAVERN_STAFF, x + 112, y + 24, 108);
        this.addButton("Fort Guard", C2SCivilianWorkActionPacket.Action.TRAIN_FORT_GUARD, x, y + 48, 108);
        // The worksite and return actions appear for every profession except UNTRAINED. "Return to
        // Civilian" takes the right column at y + 72, so it never collides with the left-column
        // extras below.
        if (this.snapshot.profession() != GOTCivilianProfession.UNTRAINED) {
            this.addButton("Bind Worksite", C2SCivilianWorkActionPacket.Action.ASSIGN_WORKSITE, x + 112, y + 48, 108);
            this.addButton("Return to Civilian", C2SCivilianWorkActionPacket.Action.CLEAR_JOB, x + 112, y + 72, 108);
        }
        // The builder, farmhand and production branches need different professions, so at most one
        // of them adds buttons. They can therefore share the left-column slots at y + 72 and y +
        // 96.
        if (this.snapshot.profession() == GOTCivilianProfession.BUILDER && this.snapshot.hasWorksite()) {
            this.addButton("Queue 5x5 Foundation", C2SCivilianWorkActionPacket.Action.QUEUE_FOUNDATION, x, y + 72, 108);
            this.addButton("Clear Work Order", C2SCivilianWorkActionPacket.Action.CLEAR_WORK_ORDER, x, y + 96, 108);
        }
        if (this.snapshot.profession() == GOTCivilianProfession.FARMHAND && this.snapshot.hasWorksite()) {
            this.addButton("Add Farm Plot", C2SCivilianWorkActionPacket.Action.ADD_FARM_PLOT, x, y + 72, 108);
            this.addButton("Clear Farm Plots", C2SCivilianWorkActionPacket.Action.CLEAR_FARM_PLOTS, x, y + 96, 108);
        }
        // A production worker gets the cycle button while unbound, or when bound to a worksite
        // named exactly "Building". A specific industry site such as "Mine" hides it.
        if (this.snapshot.profession() == GOTCivilianProfession.PRODUCTION_WORKER
                && (!this.snapshot.hasWorksite() || "Building".equals(this.snapshot.worksiteName()))) {
            this.addButton("Cycle Production", C2SCivilianWorkActionPacket.Action.CYCLE_PRODUCTION, x, y + 72, 108);
        }
    }

    /**
     * Every button is 20 high. The lambda captures the action, so a click sends only that action.
     */
    private void addButton(String label, C2SCivilianWorkActionPacket.Action action, int x, int y, int width) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), button -> this.send(action))
                .m_252987_(x, y, width, 20).m_253136_());
    }

    /**
     * Uses the entity id stored in the snapshot, not a live lookup. m_7379_ follows every send, so
     * each screen sends one action.
     */
    private void send(C2SCivilianWorkActionPacket.Action action) {
        GOTNetwork.CHANNEL.sendToServer(new C2SCivilianWorkActionPacket(this.snapshot.entityId(), action));
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int top = this.f_96544_ / 2 - 126;
        int bottom = this.f_96544_ / 2 + 90;
        // Draws the outer 3-pixel border rectangle first and the inner panel over it. Together
        // they span 216 rows, from 126 above to 90 below f_96544_ / 2.
        graphics.m_280509_(this.f_96543_ / 2 - 139, top - 3, this.f_96543_ / 2 + 139, bottom + 3, -13890296);
        graphics.m_280509_(this.f_96543_ / 2 - 136, top, this.f_96543_ / 2 + 136, bottom, -3101319);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 10, -11921650);
        graphics.m_280653_(this.f_96547_, this.snapshot.civilianName(), this.f_96543_ / 2, top + 27,
                -10868200);
        graphics.m_280653_(this.f_96547_,
                Component.m_237113_("Profession: " + this.snapshot.profession().displayName()), this.f_96543_ / 2,
                top + 41, -10868200);
        // When bound, shows the worksite name, its x, y, z and radius, for example "Worksite: Mine
        // @ 10, 64, -5 (12 blocks)".
        String site = this.snapshot.hasWorksite()
                ? "Worksite: " + this.snapshot.worksiteName() + " @ " + this.snapshot.worksite().m_123341_() + ", "
                        + this.snapshot.worksite().m_123342_() + ", " + this.snapshot.worksite().m_123343_() + " ("
                        + this.snapshot.radius() + " blocks)"
                : "Worksite: not assigned";
        graphics.m_280653_(this.f_96547_, Component.m_237113_(site), this.f_96543_ / 2, top + 55, -10868200);
        String duty = this.dutyText();
        // dutyText returns "" for professions it does not describe, such as UNTRAINED. The line at
        // top + 69 is then skipped.
        if (!duty.isEmpty()) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_(duty), this.f_96543_ / 2, top + 69, -10868200);
        }
        // The superclass call comes last so the buttons draw over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Picks one descriptive line from the profession and worksite. Professions are tested in
     * order, and the first match returns.
     */
    private String dutyText() {
        if (this.snapshot.profession() == GOTCivilianProfession.FARMHAND && this.snapshot.hasWorksite()) {
            // With zero plots, the text points to the Farm Marker area. Otherwise it shows the
            // count against a fixed 8, such as "3/8 marked plots".
            return this.snapshot.farmPlotCount() > 0
                    ? "Managed fields: " + this.snapshot.farmPlotCount() + "/8 marked plots"
                    : "Managed fields: Farm Marker area (add plot markers for more fields)";
        }
        if (this.snapshot.profession() == GOTCivilianProfession.PRODUCTION_WORKER) {
            // Matches the worksite name exactly. Any other name, including "Building", falls to
            // the default, which shows productionTypeName.
            return this.snapshot.hasWorksite() ? switch (this.snapshot.worksiteName()) {
                case "Mine" -> "Industry: 3 regional Ore / day to the Pact stockpile";
                case "Lumber Yard" -> "Industry: 5 regional Wood / day to the Pact stockpile";
                case "Stable" -> "Industry: 4 Livestock / Remounts per day to the Pact stockpile";
                case "Charcoal Kiln" -> "Industry: 3 Wood -> 2 Coal per day";
                case "Smithy" -> "Industry: 1 raw ore + 1 coal/charcoal -> 1 matching ingot";
                case "Bakery" -> "Industry: 3 wheat -> 1 bread";
                case "Brewery" -> "Industry: 6 wheat -> 1 mug of ale";
                default -> "Production profile: " + this.snapshot.productionTypeName()
                        + " (outputs daily to nearby storage)";
            }
                    : "Production Worker: bind to an industry marker or generic Building Marker";
        }
        if (this.snapshot.profession() == GOTCivilianProfession.TAVERN_STAFF) {
            return "Inn duty: serves nearby hungry non-hostile guests from tavern storage";
        }
        if (this.snapshot.profession() == GOTCivilianProfession.FORT_GUARD) {
            return "Guard duty: attacks monsters and faction enemies inside the fort radius";
        }
        if (this.snapshot.profession() == GOTCivilianProfession.BUILDER) {
            // The material id is shortened by materialLabel before it is shown next to the
            // remaining block count.
            return this.snapshot.hasWorkOrder()
                    ? "Foundation: " + materialLabel(this.snapshot.workOrderMaterial()) + " \u2014 "
                            + this.snapshot.workOrderRemaining() + " blocks remaining"
                    : "Foundation: no active order (material selected from offhand)";
        }
        if (this.snapshot.profession() == GOTCivilianProfession.BUILDING_LABORER) {
            return "Legacy laborer assignment retained for older worlds";
        }
        return "";
    }

    public boolean m_7043_() {
        return false;
    }

    /**
     * Turns a block id into a short label. Null or blank gives "unknown block". Everything up to
     * the first ':' is dropped and underscores become spaces. A result longer than 18 characters
     * keeps its first 17 plus an ellipsis, so "minecraft:polished_blackstone_bricks" becomes
     * "polished blacksto…".
     */
    private static String materialLabel(String id) {
        if (id == null || id.isBlank()) {
            return "unknown block";
        }
        int separator = id.indexOf(':');
        String label = (separator >= 0 ? id.substring(separator + 1) : id).replace('_', ' ');
        return label.length() > 18 ? label.substring(0, 17) + "\u2026" : label;
    }
}
