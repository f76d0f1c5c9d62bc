/*
 * Handles two modes on one screen. The strategic mode shows waypoint buttons that do nothing. The
 * route mode, given an army id, enables them so each click extends a local copy of the army's
 * route, and Undo and Confirm Route work only while that copy has entries. Waypoints are placed by
 * scaling their world coordinates linearly from a fixed box onto the screen area. Closing in
 * either mode returns to the parent screen.
 */
package got.client.gui;

import got.common.world.map.GOTWaypoint;
import got.network.C2SCommandTableArmyActionPacket;
import got.network.GOTNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Plain map of the visible waypoints, placed by their block coordinates. In route mode each
 * waypoint button appends itself to the army's planned route, and Confirm Route sends it.
 */
public final class GOTGuiMap extends Screen {
    /**
     * This fixed world box is mapped onto the map area; waypoints outside it land beyond the
     * area's edges.
     */
    private static final int MIN_X = -1000;
    private static final int MAX_X = 1100;
    private static final int MIN_Z = -2600;
    private static final int MAX_Z = 1800;
    private final Screen parent;
    @Nullable
    private final UUID armyId;
    private final String start;
    private final List<String> route;
    private Button undoButton;
    private Button confirmButton;

    private GOTGuiMap(Screen parent, @Nullable UUID armyId, String start, List<String> route) {
        super(Component.m_237113_(armyId == null ? "Strategic Map" : "Plan Route"));
        this.parent = parent;
        this.armyId = armyId;
        this.start = start;
        // Copied so Undo and picks never touch the caller's list, which strategic passes as an
        // immutable List.of.
        this.route = new ArrayList<>(route);
    }

    public static GOTGuiMap strategic(Screen parent) {
        return new GOTGuiMap(parent, null, "", List.of());
    }

    /** Starts from the army's current plan, so picks extend it. */
    public static GOTGuiMap strategicRoute(Screen parent, UUID armyId, String currentWaypoint, List<String> plannedRoute) {
        return new GOTGuiMap(parent, armyId, currentWaypoint, plannedRoute);
    }

    @Override
    protected void m_7856_() {
        int left = 20;
        int top = 30;
        // The map area keeps at least 100 pixels each way, with 20 at each side, 30 above and 60
        // below left for the title, route line and bottom buttons.
        int width = Math.max(100, this.f_96543_ - 40);
        int height = Math.max(100, this.f_96544_ - 90);
        for (GOTWaypoint waypoint : GOTWaypoint.values()) {
            if (waypoint.isHidden()) {
                continue;
            }
            // Multiplication comes before division to keep precision. With a width of 400, a
            // waypoint at x 50 maps to 20 + 1050 * 400 / 2100 = 220. With a height of 200, z -400
            // maps to 30 + 2200 * 200 / 4400 = 130.
            int x = left + (waypoint.getCoordX() - MIN_X) * width / (MAX_X - MIN_X);
            int y = top + (waypoint.getCoordZ() - MIN_Z) * height / (MAX_Z - MIN_Z);
            Button button = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_(humanize(waypoint.name())),
                    b -> this.pick(waypoint.name())).bounds(x - 40, y - 6, 80, 12).build());
            // In strategic mode the buttons stay inactive, so clicks do nothing.
            button.f_93623_ = this.armyId != null;
        }
        int bottom = this.f_96544_ - 28;
        if (this.armyId != null) {
            this.undoButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Undo"), b -> {
                // Only reachable with a non-empty route, because updateButtons disables Undo when
                // the route is empty.
                this.route.remove(this.route.size() - 1);
                this.updateButtons();
            }).bounds(this.f_96543_ / 2 - 160, bottom, 72, 20).build());
            this.confirmButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Confirm Route"), b -> {
                // The table is shown again first, so the server's refresh reply updates it.
                this.m_7379_();
                GOTNetwork.CHANNEL.sendToServer(C2SCommandTableArmyActionPacket.route(this.armyId, this.route));
            }).bounds(this.f_96543_ / 2 - 80, bottom, 100, 20).build());
        }
        this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Back"), b -> this.m_7379_())
                .bounds(this.f_96543_ / 2 + 28, bottom, 72, 20).build());
        // Run after the buttons exist so Undo and Confirm start disabled when the route is empty.
        this.updateButtons();
    }

    /** A waypoint repeating the previous one adds nothing. */
    private void pick(String waypoint) {
        // With nothing planned yet, the pick is compared against the start, so the army's current
        // waypoint cannot be the first step.
        String last = this.route.isEmpty() ? this.start : this.route.get(this.route.size() - 1);
        // The route is capped at 64 entries; later picks are ignored.
        if (this.armyId != null && !waypoint.equals(last) && this.route.size() < 64) {
            this.route.add(waypoint);
            this.updateButtons();
        }
    }

    private void updateButtons() {
        // Undo is null in strategic mode, where there are no route buttons to update; Confirm is
        // created alongside it.
        if (this.undoButton != null) {
            this.undoButton.f_93623_ = !this.route.isEmpty();
            this.confirmButton.f_93623_ = !this.route.isEmpty();
        }
    }

    /** Closing the map goes back to the screen that opened it. */
    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        // The title is centred at the top, 10 pixels down.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, GOTConquestTheme.GOLD);
        if (this.armyId != null) {
            List<String> names = new ArrayList<>();
            names.add(humanize(this.start));
            this.route.forEach(node -> names.add(humanize(node)));
            // Shows the start followed by each planned waypoint, joined by arrows, 44 pixels above
            // the bottom.
            g.m_280653_(this.f_96547_, Component.m_237113_("Route: " + String.join(" -> ", names)), this.f_96543_ / 2,
                    this.f_96544_ - 44, GOTConquestTheme.CREAM);
        }
        // Widgets are drawn last, over the background and text.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Lower-cases the name, splits it on underscores, capitalises each piece and joins the pieces
     * with spaces. Empty pieces from doubled underscores are dropped, so ABC__DEF becomes Abc Def.
     */
    private static String humanize(String raw) {
        StringBuilder out = new StringBuilder();
        for (String bit : raw.toLowerCase(Locale.ROOT).split("_")) {
            if (!bit.isEmpty()) {
                out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(bit.charAt(0))).append(bit.substring(1));
            }
        }
        return out.toString();
    }
}
