/*
 * Client screen with three pages (wars, armies and battles) that shows a server-sent snapshot of
 * the viewer's Pact relations, wars, battles, field armies and stationed troops. Button presses
 * become request packets sent to the server. The snapshot arrives in the constructor and later
 * through updateSnapshot. That method replaces every list and finds the selected pact and army
 * again by id, so the selection survives reordering. War and army actions are only sent as
 * packets, and their results appear after a later snapshot, which the tick method requests on
 * every 40th call and the Refresh button requests on demand. updateButtons is the one place that
 * shows, enables and relabels widgets from the page, the selection indices and the snapshot, and
 * most handlers call it after they change state.
 */
package got.client.gui;

import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;
import got.network.C2SCommandTableArmyActionPacket;
import got.network.C2SCommandTableWarActionPacket;
import got.network.C2SCommandTableWarActionPacket.Action;
import got.network.C2SRequestCommandTableBattleDataPacket;
import got.network.GOTNetwork;
import got.network.S2CCommandTableBattleDataPacket;
import got.network.S2CCommandTableBattleDataPacket.ArmyUnitRow;
import got.network.S2CCommandTableBattleDataPacket.ArmyView;
import got.network.S2CCommandTableBattleDataPacket.BattleView;
import got.network.S2CCommandTableBattleDataPacket.RelationView;
import got.network.S2CCommandTableBattleDataPacket.SideView;
import got.network.S2CCommandTableBattleDataPacket.StationedUnitRow;
import got.network.S2CCommandTableBattleDataPacket.StationedView;
import got.network.S2CCommandTableBattleDataPacket.UnitRow;
import got.network.S2CCommandTableBattleDataPacket.WarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Holds the snapshot in one list per kind plus a set of selection indices into those lists; the
 * current* helpers turn an index into a view or null, so an out-of-range index reads as no
 * selection.
 */
public final class GOTGuiCommandTable extends Screen {
   /**
    * Goals offered when declaring war; cycleGoal steps through this array in order and
    * selectedGoal indexes it, so index 0 (CONQUEST) is the default.
    */
   private static final GOTWarGoal[] DECLARATION_GOALS;
   /**
    * Reparation demands the parameter button cycles through; selectedReparations starts at 1, so
    * the first demand shown is 4096.
    */
   private static final long[] REPARATION_PRESETS;
   /**
    * These viewer fields come straight from the latest snapshot; viewerPactId decides which side
    * of a war belongs to the viewer in currentWar and viewerScore.
    */
   private boolean viewerHasPact;
   private boolean viewerCanManage;
   private UUID viewerPactId;
   private String viewerPactName;
   private List<RelationView> relations;
   private List<WarView> wars;
   private List<BattleView> battles;
   private List<ArmyView> armies;
   private List<StationedView> stationed;
   private Page page;
   /**
    * Selection indices are positions in the lists above and can go stale when a snapshot shrinks a
    * list; updateSnapshot clamps them, and the current* getters return null when an index is out
    * of range.
    */
   private int selectedRelation;
   private int selectedBattle;
   private int selectedGoal;
   /**
    * Index into the current relation's conquestTargets; it is reset to 0 whenever the relation or
    * the goal changes, so it never carries over to a different list.
    */
   private int selectedTarget;
   private int selectedReparations;
   private int selectedArmy;
   private int selectedStation;
   /**
    * selectedStationUnit indexes the selected site's unit rows and selectedArmyUnit the selected
    * army's rows; the Troop button advances both together.
    */
   private int selectedStationUnit;
   private int selectedArmyUnit;
   /**
    * Index into ARMY_QUANTITIES; it starts at 2, so the first quantity shown is 50.
    */
   private int armyQuantityIndex;
   private static final int[] ARMY_QUANTITIES;
   /**
    * Draft of troops to muster or reinforce with, mapping a unit template key to a count;
    * insertion order is kept, so the draft lists troops in the order they were first added. The
    * counts are capped against the selected site's stock, so the draft is cleared when the site or
    * the army selection changes.
    */
   private final LinkedHashMap<String, Integer> armyDraft;
   /**
    * Counts calls of the tick method and goes back to 0 after every 40th call, when a refresh is
    * requested.
    */
   private int refreshTicks;
   private Button previousButton;
   private Button nextButton;
   private Button actionButton;
   private Button secondaryButton;
   private Button goalButton;
   private Button parameterButton;
   private Button warsButton;
   private Button armiesButton;
   private Button battlesButton;
   private Button stationButton;
   private Button troopButton;
   private Button quantityButton;
   private Button addTroopButton;
   private Button musterButton;
   private Button reinforceArmyButton;
   private Button splitArmyButton;
   private Button mergeArmyButton;
   private Button disbandArmyButton;
   private Button routeArmyButton;
   private Button clearRouteButton;
   private Button clearDraftButton;
   private EditBox armyNameBox;

   /**
    * Sets the defaults before applySnapshot runs: the WARS page, reparation preset 1 and quantity
    * index 2. No widget exists yet, so the constructor does not call updateButtons; the first
    * button sync happens at the end of widget setup.
    */
   public GOTGuiCommandTable(S2CCommandTableBattleDataPacket snapshot) {
      super(Component.m_237113_("Command Table"));
      this.relations = new ArrayList<>();
      this.wars = new ArrayList<>();
      this.battles = new ArrayList<>();
      this.armies = new ArrayList<>();
      this.stationed = new ArrayList<>();
      this.page = Page.WARS;
      this.selectedReparations = 1;
      this.armyQuantityIndex = 2;
      this.armyDraft = new LinkedHashMap<>();
      this.applySnapshot(snapshot);
   }

   public boolean m_7043_() {
      return false;
   }

   /**
    * Replaces the snapshot but keeps the selection on the same pact and army. The ids are read
    * before applySnapshot, because afterwards the indices point into the new lists. If the old
    * pact or army is gone, the old index is kept and then clamped.
    */
   public void updateSnapshot(S2CCommandTableBattleDataPacket snapshot) {
      UUID oldTarget = this.currentRelation() == null ? null : this.currentRelation().pactId();
      UUID oldArmy = this.currentArmy() == null ? null : this.currentArmy().id();
      this.applySnapshot(snapshot);
      if (oldTarget != null) {
         for(int i = 0; i < this.relations.size(); ++i) {
            if (this.relations.get(i).pactId().equals(oldTarget)) {
               this.selectedRelation = i;
               break;
            }
         }
      }

      // The form max(0, min(i, max(0, size - 1))) gives 0 for an empty list instead of -1.
      // Example: selectedArmy 4 with 3 armies left becomes min(4, 2) = 2, and with no armies it
      // becomes max(0, min(4, 0)) = 0.
      this.selectedRelation = Math.max(0, Math.min(this.selectedRelation, Math.max(0, this.relations.size() - 1)));
      this.selectedBattle = Math.max(0, Math.min(this.selectedBattle, Math.max(0, this.battles.size() - 1)));
      if (oldArmy != null) {
         for(int i = 0; i < this.armies.size(); ++i) {
            if (this.armies.get(i).id().equals(oldArmy)) {
               this.selectedArmy = i;
               break;
            }
         }
      }

      this.selectedArmy = Math.max(0, Math.min(this.selectedArmy, Math.max(0, this.armies.size() - 1)));
      // Stations and battles are only clamped, not found again by id, so a reordered list can move
      // the selection onto a different entry.
      this.selectedStation = Math.max(0, Math.min(this.selectedStation, Math.max(0, this.stationed.size() - 1)));
      ArmyView current = this.currentArmy();
      // The army unit index is clamped against the possibly new current army; selectedStationUnit
      // is not clamped here but later, in updateArmyButtons.
      this.selectedArmyUnit = current != null && !current.units().isEmpty() ? Math.max(0, Math.min(this.selectedArmyUnit, current.units().size() - 1)) : 0;
      this.clampTarget();
      // Runs last, so the labels reflect the clamped indices.
      this.updateButtons();
   }

   /**
    * Copies each list from the packet into a fresh ArrayList. It touches no selection index, which
    * is why callers have to clamp the indices afterwards.
    */
   private void applySnapshot(S2CCommandTableBattleDataPacket snapshot) {
      this.viewerHasPact = snapshot.viewerHasPact();
      this.viewerCanManage = snapshot.viewerCanManage();
      this.viewerPactId = snapshot.viewerPactId();
      this.viewerPactName = snapshot.viewerPactName();
      this.relations = new ArrayList<>(snapshot.relations());
      this.wars = new ArrayList<>(snapshot.wars());
      this.battles = new ArrayList<>(snapshot.battles());
      this.armies = new ArrayList<>(snapshot.armies());
      this.stationed = new ArrayList<>(snapshot.stationed());
   }

   /**
    * Creates every widget and keeps references in fields so updateButtons can toggle them. Tab
    * positions come from GOTConquestTheme bounds, and the bottom rows are offsets from f_96543_ /
    * 2 and f_96544_. The three tab handlers only switch the page and resync the buttons, and the
    * method ends with updateButtons.
    */
   @Override
   protected void m_7856_() {
      int x = GOTConquestTheme.left(this) + 20;
      int tabsY = GOTConquestTheme.top(this) + 74;
      int navW = GOTConquestTheme.navigationWidth(this) - 28;
      this.warsButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("War"), b -> {
         this.page = Page.WARS;
         this.updateButtons();
      }).bounds(x, tabsY, navW, 20).build());
      this.armiesButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Armies"), b -> {
         this.page = Page.ARMIES;
         this.updateButtons();
      }).bounds(x, tabsY + 28, navW, 20).build());
      this.battlesButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Battles"), b -> {
         this.page = Page.BATTLES;
         this.updateButtons();
      }).bounds(x, tabsY + 56, navW, 20).build());
      // Strategic Map switches to a GOTGuiMap built with this screen and needs no selection.
      this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Strategic Map"), b -> this.f_96541_.m_91152_(GOTGuiMap.strategic(this))).bounds(x, tabsY + 84, navW, 20).build());
      int optionsY = this.f_96544_ - 52;
      this.goalButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Goal"), b -> this.cycleGoal()).bounds(this.f_96543_ / 2 - 220, optionsY, 132, 20).build());
      this.parameterButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Target"), b -> this.cycleParameter()).bounds(this.f_96543_ / 2 - 82, optionsY, 164, 20).build());
      this.secondaryButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Peace"), b -> this.secondaryAction()).bounds(this.f_96543_ / 2 + 88, optionsY, 132, 20).build());
      // The name box is shared: musterArmy and splitArmy both read its text as the name of the new
      // army.
      this.armyNameBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 240, this.f_96544_ - 100, 180, 20, Component.m_237113_("Army name"));
      this.armyNameBox.m_94199_(48);
      this.armyNameBox.m_257771_(Component.m_237113_("Army name (optional)"));
      this.m_142416_(this.armyNameBox);
      this.stationButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Muster Site"), b -> this.cycleStation()).bounds(this.f_96543_ / 2 - 50, this.f_96544_ - 100, 150, 20).build());
      this.troopButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Troop"), b -> this.cycleStationUnit()).bounds(this.f_96543_ / 2 + 106, this.f_96544_ - 100, 150, 20).build());
      // The quantity wraps around the preset array, so from 2500 (index 7) the next press returns
      // to 1.
      this.quantityButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Qty"), b -> {
         this.armyQuantityIndex = (this.armyQuantityIndex + 1) % ARMY_QUANTITIES.length;
         this.updateButtons();
      }).bounds(this.f_96543_ / 2 - 240, this.f_96544_ - 76, 92, 20).build());
      this.addTroopButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Add to Draft"), b -> this.addDraftTroop()).bounds(this.f_96543_ / 2 - 142, this.f_96544_ - 76, 112, 20).build());
      this.musterButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Raise Army"), b -> this.musterArmy()).bounds(this.f_96543_ / 2 - 24, this.f_96544_ - 76, 100, 20).build());
      this.reinforceArmyButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Reinforce"), b -> this.reinforceArmy()).bounds(this.f_96543_ / 2 + 82, this.f_96544_ - 76, 82, 20).build());
      this.splitArmyButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Split Unit"), b -> this.splitArmy()).bounds(this.f_96543_ / 2 + 170, this.f_96544_ - 76, 86, 20).build());
      this.mergeArmyButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Merge"), b -> this.mergeArmy()).bounds(this.f_96543_ / 2 - 240, this.f_96544_ - 52, 72, 20).build());
      this.disbandArmyButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Disband"), b -> this.disbandArmy()).bounds(this.f_96543_ / 2 - 162, this.f_96544_ - 52, 72, 20).build());
      this.routeArmyButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Plan Route"), b -> this.planArmyRoute()).bounds(this.f_96543_ / 2 - 84, this.f_96544_ - 52, 92, 20).build());
      this.clearRouteButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Clear Route"), b -> this.clearArmyRoute()).bounds(this.f_96543_ / 2 + 14, this.f_96544_ - 52, 92, 20).build());
      // Clear Draft only empties the local draft; nothing is sent to the server.
      this.clearDraftButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Clear Draft"), b -> {
         this.armyDraft.clear();
         this.updateButtons();
      }).bounds(this.f_96543_ / 2 + 112, this.f_96544_ - 52, 92, 20).build());
      int bottom = this.f_96544_ - 28;
      this.previousButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("<"), b -> this.previous()).bounds(this.f_96543_ / 2 - 176, bottom, 28, 20).build());
      this.nextButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_(">"), b -> this.next()).bounds(this.f_96543_ / 2 - 144, bottom, 28, 20).build());
      this.actionButton = this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Declare War"), b -> this.primaryAction()).bounds(this.f_96543_ / 2 - 110, bottom, 96, 20).build());
      this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Refresh"), b -> this.requestRefresh()).bounds(this.f_96543_ / 2 - 8, bottom, 72, 20).build());
      this.m_142416_(GOTConquestButton.themedBuilder(Component.m_237113_("Done"), b -> this.m_7379_()).bounds(this.f_96543_ / 2 + 70, bottom, 72, 20).build());
      this.updateButtons();
   }

   /**
    * Steps the current page's selection backwards with wrap-around. With 3 entries, index 0
    * becomes (0 - 1 + 3) % 3 = 2; adding the size before the modulo keeps the result non-negative.
    * A page whose list is empty is left alone.
    */
   private void previous() {
      if (this.page == Page.WARS && !this.relations.isEmpty()) {
         this.selectedRelation = (this.selectedRelation - 1 + this.relations.size()) % this.relations.size();
         // A different pact has its own list of conquest targets, so the target index restarts.
         this.selectedTarget = 0;
      } else if (this.page == Page.ARMIES && !this.armies.isEmpty()) {
         this.selectedArmy = (this.selectedArmy - 1 + this.armies.size()) % this.armies.size();
         // Choosing another army moves the muster site to that army's waypoint and discards the
         // draft.
         this.syncStationToArmy();
      } else if (this.page == Page.BATTLES && !this.battles.isEmpty()) {
         this.selectedBattle = (this.selectedBattle - 1 + this.battles.size()) % this.battles.size();
      }

      this.updateButtons();
   }

   /**
    * Same as previous but forward, so with 3 entries index 2 wraps to 0.
    */
   private void next() {
      if (this.page == Page.WARS && !this.relations.isEmpty()) {
         this.selectedRelation = (this.selectedRelation + 1) % this.relations.size();
         this.selectedTarget = 0;
      } else if (this.page == Page.ARMIES && !this.armies.isEmpty()) {
         this.selectedArmy = (this.selectedArmy + 1) % this.armies.size();
         this.syncStationToArmy();
      } else if (this.page == Page.BATTLES && !this.battles.isEmpty()) {
         this.selectedBattle = (this.selectedBattle + 1) % this.battles.size();
      }

      this.updateButtons();
   }

   /**
    * Changing the goal restarts the target index, because only CONQUEST uses it.
    */
   private void cycleGoal() {
      this.selectedGoal = (this.selectedGoal + 1) % DECLARATION_GOALS.length;
      this.selectedTarget = 0;
      this.updateButtons();
   }

   /**
    * The parameter means a conquest target under CONQUEST and a reparation preset under
    * REPARATIONS. For other goals a press changes nothing but still resyncs the buttons.
    */
   private void cycleParameter() {
      RelationView relation = this.currentRelation();
      if (relation != null) {
         if (this.goal() == GOTWarGoal.CONQUEST && !relation.conquestTargets().isEmpty()) {
            this.selectedTarget = (this.selectedTarget + 1) % relation.conquestTargets().size();
         } else if (this.goal() == GOTWarGoal.REPARATIONS) {
            this.selectedReparations = (this.selectedReparations + 1) % REPARATION_PRESETS.length;
         }

         this.updateButtons();
      }
   }

   /**
    * Declares war on the selected pact when no war exists between the two Pacts; otherwise it
    * surrenders the existing war. A declaration carries a real target only for CONQUEST and a real
    * demand only for REPARATIONS; other goals send an empty target and 0.
    */
   private void primaryAction() {
      if (this.page == Page.WARS && this.viewerCanManage) {
         RelationView relation = this.currentRelation();
         if (relation == null) {
            return;
         }

         WarView war = this.currentWar();
         if (war == null) {
            if (!relation.canDeclareWar()) {
               return;
            }

            // The target index is clamped against the list again in case the list has shrunk since
            // the target was chosen.
            String target = this.goal() == GOTWarGoal.CONQUEST && !relation.conquestTargets().isEmpty() ? relation.conquestTargets().get(Math.min(this.selectedTarget, relation.conquestTargets().size() - 1)) : "";
            long demand = this.goal() == GOTWarGoal.REPARATIONS ? REPARATION_PRESETS[this.selectedReparations] : 0L;
            GOTNetwork.CHANNEL.sendToServer(C2SCommandTableWarActionPacket.declare(relation.pactId(), this.goal(), target, demand));
         } else {
            GOTNetwork.CHANNEL.sendToServer(C2SCommandTableWarActionPacket.war(C2SCommandTableWarActionPacket.Action.SURRENDER, war.id()));
         }

         // The button is turned off right after sending; updateWarButtons works out its state
         // again on the next updateButtons call.
         this.actionButton.f_93623_ = false;
      }
   }

   /**
    * Picks the war action in the same order that updateWarButtons uses for the button label, so
    * the action sent matches the label; change both orders together. An offer from the other side
    * is accepted and the viewer's own offer is withdrawn. With no offer pending, the viewer
    * enforces demands once their own-side score reaches GOTWarService.DEMANDS_SCORE, and otherwise
    * offers white peace.
    */
   private void secondaryAction() {
      WarView war = this.currentWar();
      if (war != null && this.viewerCanManage && this.viewerPactId != null) {
         Action action;
         if (war.peaceOfferFrom() != null && !war.peaceOfferFrom().equals(this.viewerPactId)) {
            action = C2SCommandTableWarActionPacket.Action.ACCEPT_WHITE_PEACE;
         } else if (war.peaceOfferFrom() != null) {
            action = C2SCommandTableWarActionPacket.Action.WITHDRAW_WHITE_PEACE;
         } else if (this.viewerScore(war) >= GOTWarService.DEMANDS_SCORE) {
            action = C2SCommandTableWarActionPacket.Action.ENFORCE_DEMANDS;
         } else {
            action = C2SCommandTableWarActionPacket.Action.OFFER_WHITE_PEACE;
         }

         GOTNetwork.CHANNEL.sendToServer(C2SCommandTableWarActionPacket.war(action, war.id()));
         this.secondaryButton.f_93623_ = false;
      }
   }

   /**
    * Moving to another site clears the draft, since its counts were capped against the previous
    * site's stock.
    */
   private void cycleStation() {
      if (!this.stationed.isEmpty()) {
         this.selectedStation = (this.selectedStation + 1) % this.stationed.size();
         this.selectedStationUnit = 0;
         this.armyDraft.clear();
      }

      this.updateButtons();
   }

   /**
    * A single Troop button advances both the site unit used for the draft and the army unit used
    * by Split, each wrapping within its own list; renderArmies shows a hint about this.
    */
   private void cycleStationUnit() {
      StationedView st = this.currentStation();
      if (st != null && !st.units().isEmpty()) {
         this.selectedStationUnit = (this.selectedStationUnit + 1) % st.units().size();
      }

      ArmyView a = this.currentArmy();
      if (a != null && !a.units().isEmpty()) {
         this.selectedArmyUnit = (this.selectedArmyUnit + 1) % a.units().size();
      }

      this.updateButtons();
   }

   /**
    * Adds the chosen quantity of the selected site unit to the draft without ever going above what
    * the site holds. Example: for a row with count 30 and quantity 50 it adds 30; pressing again
    * merges 30 + 30 = 60, which is then capped back to 30.
    */
   private void addDraftTroop() {
      StationedView st = this.currentStation();
      if (st != null && !st.units().isEmpty()) {
         StationedUnitRow u = st.units().get(Math.min(this.selectedStationUnit, st.units().size() - 1));
         int qty = Math.min(ARMY_QUANTITIES[this.armyQuantityIndex], u.count());
         // A row with a count of 0 adds nothing to the draft.
         if (qty <= 0) {
            return;
         }

         this.armyDraft.merge(u.templateKey(), qty, Integer::sum);
         if (this.armyDraft.get(u.templateKey()) > u.count()) {
            this.armyDraft.put(u.templateKey(), u.count());
         }

         this.updateButtons();
      }
   }

   /**
    * Sends the draft and the typed name for the selected site. Map.copyOf takes an unmodifiable
    * copy first, so the map sent is separate from the draft that is cleared next.
    */
   private void musterArmy() {
      StationedView st = this.currentStation();
      if (st != null && !this.armyDraft.isEmpty()) {
         GOTNetwork.CHANNEL.sendToServer(C2SCommandTableArmyActionPacket.muster(st.waypoint(), this.armyNameBox.m_94155_(), Map.copyOf(this.armyDraft)));
         this.armyDraft.clear();
      }
   }

   /**
    * Sends the draft to the selected army; the button that triggers this is enabled only when the
    * army is idle and stands at the selected site.
    */
   private void reinforceArmy() {
      ArmyView a = this.currentArmy();
      if (a != null && !this.armyDraft.isEmpty()) {
         GOTNetwork.CHANNEL.sendToServer(C2SCommandTableArmyActionPacket.reinforce(a.id(), Map.copyOf(this.armyDraft)));
         this.armyDraft.clear();
      }
   }

   /**
    * Splits off up to the chosen quantity of the selected army unit but leaves at least one
    * soldier behind. A count of 40 with quantity 50 sends 39, and a count of 1 gives 0, so nothing
    * is sent.
    */
   private void splitArmy() {
      ArmyView a = this.currentArmy();
      if (a != null && !a.units().isEmpty()) {
         ArmyUnitRow u = a.units().get(Math.min(this.selectedArmyUnit, a.units().size() - 1));
         int qty = Math.min(ARMY_QUANTITIES[this.armyQuantityIndex], Math.max(0, u.count() - 1));
         if (qty > 0) {
            GOTNetwork.CHANNEL.sendToServer(C2SCommandTableArmyActionPacket.split(a.id(), this.armyNameBox.m_94155_(), Map.of(u.templateKey(), qty)));
         }
      }
   }

   /**
    * Merges with the first other army in list order that has no temporary garrison, is not moving
    * or engaged, and stands at the same waypoint. The same test enables the Merge button, so keep
    * the two in step.
    */
   private void mergeArmy() {
      ArmyView a = this.currentArmy();
      if (a != null) {
         for(ArmyView other : this.armies) {
            if (!other.id().equals(a.id()) && !other.temporaryGarrison() && !other.moving() && !other.engaged() && other.currentWaypoint().equals(a.currentWaypoint())) {
               GOTNetwork.CHANNEL.sendToServer(C2SCommandTableArmyActionPacket.merge(a.id(), other.id()));
               return;
            }
         }
      }
   }

   /**
    * Sends disband for the selected army with no confirmation step; the button is enabled only for
    * idle armies.
    */
   private void disbandArmy() {
      ArmyView a = this.currentArmy();
      if (a != null) {
         GOTNetwork.CHANNEL.sendToServer(C2SCommandTableArmyActionPacket.disband(a.id()));
      }
   }

   /**
    * Clear Route is enabled for any army that is not a temporary garrison and has a planned route,
    * even if it is moving or engaged.
    */
   private void clearArmyRoute() {
      ArmyView a = this.currentArmy();
      if (a != null) {
         GOTNetwork.CHANNEL.sendToServer(C2SCommandTableArmyActionPacket.clearRoute(a.id()));
      }
   }

   /**
    * Route planning happens on the strategic map. This opens the map with this screen, the army
    * id, its waypoint and its current route, and sends nothing itself.
    */
   private void planArmyRoute() {
      ArmyView a = this.currentArmy();
      if (a != null && this.f_96541_ != null) {
         this.f_96541_.m_91152_(GOTGuiMap.strategicRoute(this, a.id(), a.currentWaypoint(), a.plannedRoute()));
      }
   }

   /**
    * Clears the draft and the army unit index whenever a selected army exists. It then points the
    * muster site at the army's waypoint if a site there exists; otherwise the previous site stays
    * selected.
    */
   private void syncStationToArmy() {
      ArmyView a = this.currentArmy();
      if (a != null) {
         this.armyDraft.clear();
         this.selectedArmyUnit = 0;

         for(int i = 0; i < this.stationed.size(); ++i) {
            if (this.stationed.get(i).waypoint().equals(a.currentWaypoint())) {
               this.selectedStation = i;
               this.selectedStationUnit = 0;
               break;
            }
         }

      }
   }

   /**
    * Requests a fresh snapshot on every 40th call and resyncs the buttons on every call, which
    * also brings back buttons that were turned off right after an action.
    */
   @Override
   public void m_86600_() {
      if (++this.refreshTicks >= 40) {
         this.refreshTicks = 0;
         this.requestRefresh();
      }

      this.updateButtons();
   }

   /**
    * Used both by the timer in the tick method and by the Refresh button.
    */
   private void requestRefresh() {
      GOTNetwork.CHANNEL.sendToServer(new C2SRequestCommandTableBattleDataPacket());
   }

   /**
    * Central sync of widget state. The tabs are always enabled, with the current one marked.
    * Previous and next are enabled only when the current page's list is not empty. The f_93624_ of
    * each page-specific widget is set from whether its page is showing, and then the page's own
    * method sets the details.
    */
   private void updateButtons() {
      // The check lets this method run before the widgets exist without touching null fields.
      if (this.previousButton != null) {
         this.battlesButton.f_93623_ = true;
         this.armiesButton.f_93623_ = true;
         this.warsButton.f_93623_ = true;
         selectTab(this.warsButton, this.page == Page.WARS);
         selectTab(this.armiesButton, this.page == Page.ARMIES);
         selectTab(this.battlesButton, this.page == Page.BATTLES);
         // The battles page falls into the last branch of this choice.
         boolean hasSelection = this.page == Page.WARS ? !this.relations.isEmpty() : (this.page == Page.ARMIES ? !this.armies.isEmpty() : !this.battles.isEmpty());
         this.previousButton.f_93623_ = hasSelection;
         this.nextButton.f_93623_ = hasSelection;
         boolean warPage = this.page == Page.WARS;
         boolean armyPage = this.page == Page.ARMIES;
         this.secondaryButton.f_93624_ = warPage;
         this.parameterButton.f_93624_ = warPage;
         this.goalButton.f_93624_ = warPage;
         this.actionButton.f_93624_ = warPage;
         this.clearDraftButton.f_93624_ = armyPage;
         this.clearRouteButton.f_93624_ = armyPage;
         this.routeArmyButton.f_93624_ = armyPage;
         this.disbandArmyButton.f_93624_ = armyPage;
         this.mergeArmyButton.f_93624_ = armyPage;
         this.splitArmyButton.f_93624_ = armyPage;
         this.reinforceArmyButton.f_93624_ = armyPage;
         this.musterButton.f_93624_ = armyPage;
         this.addTroopButton.f_93624_ = armyPage;
         this.quantityButton.f_93624_ = armyPage;
         this.troopButton.f_93624_ = armyPage;
         this.stationButton.f_93624_ = armyPage;
         this.armyNameBox.f_93624_ = armyPage;
         // The battles page has no widgets of its own, so it needs no further step.
         if (warPage) {
            this.updateWarButtons();
         } else if (armyPage) {
            this.updateArmyButtons();
         }

      }
   }

   /**
    * Only GOTConquestButton instances can show a selected state; other buttons are left unchanged.
    */
   private static void selectTab(Button button, boolean selected) {
      if (button instanceof GOTConquestButton themed) {
         themed.selected(selected);
      }

   }

   /**
    * Handles three cases. With no pact or no selected relation, the war widgets are turned off and
    * the action label gives the reason. A viewer who cannot manage sees Admin Only. A manager sees
    * declaration controls when no war exists with the pact, and Surrender plus a peace button when
    * one does.
    */
   private void updateWarButtons() {
      RelationView relation = this.currentRelation();
      WarView war = this.currentWar();
      if (this.viewerHasPact && relation != null) {
         if (!this.viewerCanManage) {
            this.actionButton.f_93623_ = false;
            this.actionButton.m_93666_(Component.m_237113_("Admin Only"));
            this.goalButton.f_93623_ = false;
            this.parameterButton.f_93623_ = false;
            this.secondaryButton.f_93623_ = false;
         } else {
            if (war == null) {
               // The goal and parameter widgets are set here again, since updateButtons set them
               // only by page.
               this.goalButton.f_93624_ = true;
               this.goalButton.f_93623_ = true;
               this.goalButton.m_93666_(Component.m_237113_("Goal: " + humanize(this.goal().name())));
               if (this.goal() == GOTWarGoal.CONQUEST) {
                  this.parameterButton.f_93624_ = true;
                  this.parameterButton.f_93623_ = !relation.conquestTargets().isEmpty();
                  this.parameterButton.m_93666_(Component.m_237113_(relation.conquestTargets().isEmpty() ? "No Enemy Waypoints" : "Target: " + humanize(relation.conquestTargets().get(Math.min(this.selectedTarget, relation.conquestTargets().size() - 1)))));
               } else if (this.goal() == GOTWarGoal.REPARATIONS) {
                  this.parameterButton.f_93624_ = true;
                  this.parameterButton.f_93623_ = true;
                  this.parameterButton.m_93666_(Component.m_237113_("Demand: " + REPARATION_PRESETS[this.selectedReparations]));
               } else {
                  this.parameterButton.f_93624_ = false;
               }

               this.secondaryButton.f_93624_ = false;
               // Treasury wars use their own permission flag and the other goals share
               // canDeclareWar; CONQUEST also needs at least one target.
               boolean goalAllowed = this.goal() == GOTWarGoal.TREASURY_WAR ? relation.canTreasuryWar() : relation.canDeclareWar();
               this.actionButton.f_93623_ = goalAllowed && (this.goal() != GOTWarGoal.CONQUEST || !relation.conquestTargets().isEmpty());
               // Label order: an active truce comes before the missing-default message, which
               // applies only to TREASURY_WAR. The enabled state was decided above, separately
               // from the label.
               if (relation.truceRemainingTicks() > 0L) {
                  this.actionButton.m_93666_(Component.m_237113_("Truce Active"));
               } else if (this.goal() == GOTWarGoal.TREASURY_WAR && !relation.targetDefaultedToViewer()) {
                  this.actionButton.m_93666_(Component.m_237113_("No Default"));
               } else {
                  this.actionButton.m_93666_(Component.m_237113_("Declare War"));
               }

               return;
            }

            // An existing war hides the declaration controls, and a manager can always press
            // Surrender.
            this.goalButton.f_93624_ = false;
            this.parameterButton.f_93624_ = false;
            this.actionButton.f_93623_ = true;
            this.actionButton.m_93666_(Component.m_237113_("Surrender"));
            this.secondaryButton.f_93624_ = true;
            this.secondaryButton.f_93623_ = true;
            // Uses the same order as secondaryAction, so the label matches the action that gets
            // sent.
            if (war.peaceOfferFrom() != null && !war.peaceOfferFrom().equals(this.viewerPactId)) {
               this.secondaryButton.m_93666_(Component.m_237113_("Accept White Peace"));
            } else if (war.peaceOfferFrom() != null) {
               this.secondaryButton.m_93666_(Component.m_237113_("Withdraw Peace Offer"));
            } else if (this.viewerScore(war) >= GOTWarService.DEMANDS_SCORE) {
               this.secondaryButton.m_93666_(Component.m_237113_("Enforce Demands"));
            } else {
               this.secondaryButton.m_93666_(Component.m_237113_("Offer White Peace"));
            }

            return;
         }
      } else {
         this.actionButton.f_93623_ = false;
         this.actionButton.m_93666_(Component.m_237113_(this.viewerHasPact ? "No Target" : "No Pact"));
         this.goalButton.f_93623_ = false;
         this.parameterButton.f_93623_ = false;
         this.secondaryButton.f_93623_ = false;
      }
   }

   /**
    * manage needs both a pact and management rights and gates every army widget. idle is false
    * when no army is selected, so the later expressions that use the army are only reached with
    * one, because && stops early.
    */
   private void updateArmyButtons() {
      ArmyView a = this.currentArmy();
      StationedView st = this.currentStation();
      boolean manage = this.viewerHasPact && this.viewerCanManage;
      this.stationButton.f_93623_ = manage && !this.stationed.isEmpty();
      this.stationButton.m_93666_(Component.m_237113_(st == null ? "No Muster Site" : "Site: " + humanize(st.waypoint())));
      if (st != null && !st.units().isEmpty()) {
         // Clamps the site unit index here, since updateSnapshot does not; the stored index itself
         // is changed, not only the value used for the label.
         this.selectedStationUnit = Math.min(this.selectedStationUnit, st.units().size() - 1);
         StationedUnitRow u = st.units().get(this.selectedStationUnit);
         this.troopButton.m_93666_(Component.m_237113_(u.name() + " (" + u.count() + ")"));
         this.troopButton.f_93623_ = manage;
      } else {
         this.troopButton.m_93666_(Component.m_237113_("No Troops"));
         this.troopButton.f_93623_ = false;
      }

      this.quantityButton.m_93666_(Component.m_237113_("Qty: " + ARMY_QUANTITIES[this.armyQuantityIndex]));
      this.quantityButton.f_93623_ = manage;
      this.addTroopButton.f_93623_ = manage && st != null && !st.units().isEmpty();
      this.musterButton.f_93623_ = manage && st != null && !this.armyDraft.isEmpty();
      boolean idle = a != null && !a.temporaryGarrison() && !a.moving() && !a.engaged();
      // Reinforcing needs a non-empty draft, an idle army, and a selected site at that army's
      // waypoint.
      this.reinforceArmyButton.f_93623_ = manage && idle && !this.armyDraft.isEmpty() && st != null && st.waypoint().equals(a.currentWaypoint());
      // Split needs some unit row with more than one soldier, matching the rule in splitArmy that
      // at least one soldier stays.
      this.splitArmyButton.f_93623_ = manage && idle && a.units().stream().anyMatch((u) -> u.count() > 1);
      this.mergeArmyButton.f_93623_ = manage && idle && this.armies.stream().anyMatch((o) -> !o.id().equals(a.id()) && !o.temporaryGarrison() && !o.moving() && !o.engaged() && o.currentWaypoint().equals(a.currentWaypoint()));
      this.disbandArmyButton.f_93623_ = manage && idle;
      this.routeArmyButton.f_93623_ = manage && idle;
      // Clear Route skips the idle test; only a temporary garrison or an empty route turns it off.
      this.clearRouteButton.f_93623_ = manage && a != null && !a.temporaryGarrison() && !a.plannedRoute().isEmpty();
   }

   /**
    * Draws the themed frame with the pact name, or a fallback when there is none or it is blank,
    * then the current page's content, and then calls super so the widgets are drawn on top.
    */
   @Override
   public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      GOTConquestTheme.renderShell(this, g, Component.m_237113_("\u2726 CONQUEST \u2726"), Component.m_237113_(this.viewerPactName != null && !this.viewerPactName.isBlank() ? this.viewerPactName : "A Realm Divided"), Component.m_237113_(this.footerText()));
      if (this.page == Page.WARS) {
         this.renderWars(g);
      } else if (this.page == Page.ARMIES) {
         this.renderArmies(g);
      } else {
         this.renderBattles(g);
      }

      super.m_88315_(g, mouseX, mouseY, partialTick);
   }

   /**
    * The switch covers every Page value, so a new page needs a case here.
    */
   private String footerText() {
      return switch (this.page) {
         case WARS -> "Declare wars, pursue objectives, surrender or negotiate peace.";
         case ARMIES -> "Muster, reinforce, split, merge, route and disband field armies.";
         case BATTLES -> "Review every active live or simulated battle.";
      };
   }

   /**
    * The left column lists active wars, with a detail block below for the war with the selected
    * pact; the right column sums up the selected pact. Rows are 13 apart, and their number is
    * fitted to the remaining height as (f_96544_ - top - 150) / 13, clamped to 4..7. A result of
    * 10 shows 7 rows, and a result of 2 shows 4.
    */
   private void renderWars(GuiGraphics g) {
      int top = GOTConquestTheme.top(this) + 76;
      int leftX = GOTConquestTheme.contentLeft(this) + 14;
      int rightX = (GOTConquestTheme.contentLeft(this) + GOTConquestTheme.contentRight(this)) / 2 + 8;
      g.m_280614_(this.f_96547_, Component.m_237113_("ACTIVE WARS (" + this.wars.size() + ")"), leftX, top, 16770977, false);
      int max = Math.max(4, Math.min(7, (this.f_96544_ - top - 150) / 13));
      if (this.wars.isEmpty()) {
         g.m_280614_(this.f_96547_, Component.m_237113_("No Pacts are formally at war."), leftX + 6, top + 16, 11184810, false);
      } else {
         for(int i = 0; i < this.wars.size() && i < max; ++i) {
            WarView w = this.wars.get(i);
            g.m_280614_(this.f_96547_, Component.m_237113_(w.attackerName() + " vs " + w.defenderName() + " [" + signed(w.warScore()) + "]"), leftX + 6, top + 16 + i * 13, 16755370, false);
         }
      }

      WarView war = this.currentWar();
      if (war != null) {
         // The detail block starts below the rows actually drawn, so it moves up when there are
         // fewer wars than max.
         int y = top + 20 + Math.min(max, this.wars.size()) * 13 + 8;
         g.m_280614_(this.f_96547_, Component.m_237113_("SELECTED WAR"), leftX, y, 16770977, false);
         g.m_280614_(this.f_96547_, Component.m_237113_("Goal: " + warGoalText(war)), leftX + 6, y + 14, 14540253, false);
         // This shows the raw score, which is from the attacker's side; viewerScore flips it only
         // for choosing the peace action.
         g.m_280614_(this.f_96547_, Component.m_237113_("War Score: " + signed(war.warScore()) + " (Attacker perspective)"), leftX + 6, y + 28, scoreColor(war.warScore()), false);
         g.m_280614_(this.f_96547_, Component.m_237113_("Battle " + signed(war.battleScore()) + " | Territory " + signed(war.territoryScore()) + " | Objective " + signed(war.objectiveScore())), leftX + 6, y + 42, 13421772, false);
         g.m_280614_(this.f_96547_, Component.m_237113_("Casualties: " + war.attackerCasualties() + " / " + war.defenderCasualties()), leftX + 6, y + 56, 16755370, false);
         g.m_280614_(this.f_96547_, Component.m_237113_("Battle wins: " + war.attackerBattleWins() + " / " + war.defenderBattleWins()), leftX + 6, y + 70, 13421772, false);
         g.m_280614_(this.f_96547_, Component.m_237113_("Duration: " + formatTicks(war.elapsedTicks())), leftX + 6, y + 84, 13421772, false);
         if (war.peaceOfferFrom() != null) {
            g.m_280614_(this.f_96547_, Component.m_237113_("White peace offer pending."), leftX + 6, y + 98, 10079487, false);
         }
      }

      this.renderRelationSummary(g, rightX, top);
   }

   /**
    * The truce, debt and default lines appear only when they apply, and each one moves the lines
    * after it down by 14.
    */
   private void renderRelationSummary(GuiGraphics g, int x, int y) {
      g.m_280614_(this.f_96547_, Component.m_237113_("SELECTED PACT"), x, y, GOTConquestTheme.GOLD, false);
      RelationView relation = this.currentRelation();
      if (this.viewerHasPact && relation != null) {
         g.m_280614_(this.f_96547_, Component.m_237113_("Pact " + (this.selectedRelation + 1) + "/" + this.relations.size() + ": " + relation.pactName()), x + 6, y + 18, GOTConquestTheme.CREAM, false);
         g.m_280614_(this.f_96547_, Component.m_237113_("Relation: " + humanize(relation.status())), x + 6, y + 32, GOTConquestTheme.CREAM, false);
         int line = y + 46;
         if (relation.truceRemainingTicks() > 0L) {
            g.m_280614_(this.f_96547_, Component.m_237113_("Truce remaining: " + formatTicks(relation.truceRemainingTicks())), x + 6, line, GOTConquestTheme.BLUE, false);
            line += 14;
         }

         if (relation.targetOwesViewer() > 0L) {
            g.m_280614_(this.f_96547_, Component.m_237113_("Debt owed to your Pact: " + relation.targetOwesViewer()), x + 6, line, GOTConquestTheme.CREAM, false);
            line += 14;
         }

         if (relation.targetDefaultedToViewer()) {
            g.m_280614_(this.f_96547_, Component.m_237113_("Debt default recorded"), x + 6, line, GOTConquestTheme.GOLD, false);
            line += 14;
         }

         g.m_280614_(this.f_96547_, Component.m_237113_("Conquest targets: " + relation.conquestTargets().size()), x + 6, line, GOTConquestTheme.CREAM, false);
      } else {
         g.m_280614_(this.f_96547_, Component.m_237113_(this.viewerHasPact ? "No other Pacts available." : "You are not in a Pact."), x + 6, y + 18, GOTConquestTheme.MUTED, false);
      }
   }

   /**
    * The left column describes the selected army; the right column shows the muster site, the
    * draft and the unit that Split would use.
    */
   private void renderArmies(GuiGraphics g) {
      int x = GOTConquestTheme.contentLeft(this) + 14;
      int y = GOTConquestTheme.top(this) + 76;
      g.m_280614_(this.f_96547_, Component.m_237113_("PACT ARMIES"), x, y, GOTConquestTheme.GOLD, false);
      if (!this.viewerHasPact) {
         g.m_280614_(this.f_96547_, Component.m_237113_("You are not in a Pact."), x + 6, y + 18, 13421772, false);
      } else {
         ArmyView a = this.currentArmy();
         if (a == null) {
            g.m_280614_(this.f_96547_, Component.m_237113_("No field Armies. Use the muster controls below to raise one from stationed troops."), x + 6, y + 18, 13421772, false);
         } else {
            g.m_280614_(this.f_96547_, Component.m_237113_("Army " + (this.selectedArmy + 1) + "/" + this.armies.size() + ": " + a.name()), x + 6, y + 18, 16777215, false);
            g.m_280614_(this.f_96547_, Component.m_237113_("Location: " + humanize(a.currentWaypoint()) + " | Strength: " + a.strength()), x + 6, y + 32, 13421772, false);
            // Engaged wins over moving, both in the state text and in the colour choice.
            String state = a.engaged() ? "ENGAGED" : (a.moving() ? "MOVING to " + humanize(a.destination()) : "IDLE");
            g.m_280614_(this.f_96547_, Component.m_237113_("State: " + state + (a.etaTicks() > 0L ? " | ETA " + formatTicks(a.etaTicks()) : "")), x + 6, y + 46, a.engaged() ? 16751001 : (a.moving() ? 10079487 : 10092441), false);
            // The supply line gets the first colour only when the status is SUPPLIED and the line
            // is open; any other combination uses the second colour.
            int supplyColor = "SUPPLIED".equals(a.supplyStatus()) && a.supplyLine() ? 10092441 : 16751001;
            g.m_280614_(this.f_96547_, Component.m_237113_("Supply: " + humanize(a.supplyStatus()) + " | Line: " + (a.supplyLine() ? "OPEN" : "CUT") + " | Day cost " + a.foodUpkeep() + " Food / " + a.livestockUpkeep() + " Livestock"), x + 6, y + 60, supplyColor, false);
            if (!a.plannedRoute().isEmpty()) {
               g.m_280614_(this.f_96547_, Component.m_237113_("Planned route: " + String.join(" -> ", a.plannedRoute().stream().map(GOTGuiCommandTable::humanize).toList())), x + 6, y + 74, 10079487, false);
            }

            g.m_280614_(this.f_96547_, Component.m_237113_("Composition:"), x + 6, y + 92, 16770977, false);
            int ly = y + 106;

            // At most six unit rows are drawn.
            for(int i = 0; i < a.units().size() && i < 6; ++i) {
               ArmyUnitRow u = a.units().get(i);
               g.m_280614_(this.f_96547_, Component.m_237113_(u.count() + " x " + u.name()), x + 14, ly + i * 12, 13421772, false);
            }
         }

         int rx = (GOTConquestTheme.contentLeft(this) + GOTConquestTheme.contentRight(this)) / 2 + 8;
         g.m_280614_(this.f_96547_, Component.m_237113_("MUSTER / REINFORCEMENT DRAFT"), rx, y, GOTConquestTheme.GOLD, false);
         StationedView st = this.currentStation();
         g.m_280614_(this.f_96547_, Component.m_237113_(st == null ? "No stationed troops available" : "Selected site: " + humanize(st.waypoint()) + " (" + st.total() + " movable)"), rx + 6, y + 18, GOTConquestTheme.CREAM, false);
         int dy = y + 38;
         if (this.armyDraft.isEmpty()) {
            g.m_280614_(this.f_96547_, Component.m_237113_("Draft is empty. Choose a site/troop/quantity below."), rx + 6, dy, 11184810, false);
         } else {
            // Draft entries store template keys; the display name is looked up in the selected
            // site's rows, and the key itself is shown when no row matches.
            for(Map.Entry<String, Integer> entry : this.armyDraft.entrySet()) {
               String name = entry.getKey();
               if (st != null) {
                  for(StationedUnitRow u : st.units()) {
                     if (u.templateKey().equals(entry.getKey())) {
                        name = u.name();
                        break;
                     }
                  }
               }

               g.m_280614_(this.f_96547_, Component.m_237113_(entry.getValue() + " x " + name), rx + 6, dy, 16777215, false);
               dy += 12;
            }
         }

         // Shows which army unit Split Unit would use, with the same clamp as splitArmy.
         if (a != null && !a.units().isEmpty()) {
            ArmyUnitRow u = a.units().get(Math.min(this.selectedArmyUnit, a.units().size() - 1));
            g.m_280614_(this.f_96547_, Component.m_237113_("Split Unit: " + u.name() + " (cycle Troop to change; quantity below)"), rx + 6, dy + 12, 12303291, false);
         }

      }
   }

   /**
    * Depends on selectedBattle being in range, which the clamp in updateSnapshot and the
    * wrap-around in previous and next keep true.
    */
   private void renderBattles(GuiGraphics g) {
      int center = (GOTConquestTheme.contentLeft(this) + GOTConquestTheme.contentRight(this)) / 2;
      int top = GOTConquestTheme.top(this) + 76;
      if (this.battles.isEmpty()) {
         g.m_280653_(this.f_96547_, Component.m_237113_("No active battles."), center, top + 42, GOTConquestTheme.MUTED);
      } else {
         BattleView battle = this.battles.get(this.selectedBattle);
         g.m_280653_(this.f_96547_, Component.m_237113_("BATTLE " + (this.selectedBattle + 1) + "/" + this.battles.size() + " \u2014 " + battle.location()), center, top, GOTConquestTheme.GOLD);
         // Any mode other than the exact string LIVE is shown as simulated.
         String mode = battle.mode().equals("LIVE") ? "LIVE \u2014 players present; 25-unit waves" : "SIMULATED \u2014 no players at battlefield";
         g.m_280653_(this.f_96547_, Component.m_237113_(mode + " | Simulation rounds: " + battle.rounds()), center, top + 14, battle.mode().equals("LIVE") ? GOTConquestTheme.GREEN : GOTConquestTheme.BLUE);
         this.renderSide(g, battle.attacker(), GOTConquestTheme.contentLeft(this) + 14, top + 34, "Army A");
         this.renderSide(g, battle.defender(), center + 8, top + 34, "Army B");
      }
   }

   /**
    * The number of composition rows is fitted to the height below ly at 11 per row, with at least
    * one row drawn.
    */
   private void renderSide(GuiGraphics g, SideView s, int x, int y, String label) {
      g.m_280614_(this.f_96547_, Component.m_237113_(label + ": " + s.armyName()), x, y, 16777215, false);
      g.m_280614_(this.f_96547_, Component.m_237113_("Pact: " + s.pactName()), x, y + 12, 14540253, false);
      g.m_280614_(this.f_96547_, Component.m_237113_("Strength: " + s.currentStrength() + " / " + s.startingStrength()), x, y + 24, 16777215, false);
      g.m_280614_(this.f_96547_, Component.m_237113_("Casualties: " + s.casualties()), x, y + 36, 16751001, false);
      g.m_280614_(this.f_96547_, Component.m_237113_("Composition:"), x, y + 52, 16770977, false);
      int ly = y + 64;
      int max = Math.max(1, (this.f_96544_ - ly - 64) / 11);

      for(int i = 0; i < s.units().size() && i < max; ++i) {
         UnitRow row = s.units().get(i);
         g.m_280614_(this.f_96547_, Component.m_237113_(row.count() + " x " + row.name()), x + 6, ly + i * 11, 13421772, false);
      }

   }

   /**
    * The three current* getters return null for an out-of-range index, such as index 0 of an empty
    * list, so callers test for null.
    */
   private ArmyView currentArmy() {
      return this.selectedArmy >= 0 && this.selectedArmy < this.armies.size() ? this.armies.get(this.selectedArmy) : null;
   }

   private StationedView currentStation() {
      return this.selectedStation >= 0 && this.selectedStation < this.stationed.size() ? this.stationed.get(this.selectedStation) : null;
   }

   private RelationView currentRelation() {
      return this.selectedRelation >= 0 && this.selectedRelation < this.relations.size() ? this.relations.get(this.selectedRelation) : null;
   }

   /**
    * Finds the war between the viewer's pact and the selected pact, whichever side is the
    * attacker, and returns the first match in list order. It returns null when there is no viewer
    * pact id, no selected relation, or no such war.
    */
   private WarView currentWar() {
      RelationView r = this.currentRelation();
      if (r != null && this.viewerPactId != null) {
         for(WarView w : this.wars) {
            if (w.attackerPact().equals(this.viewerPactId) && w.defenderPact().equals(r.pactId()) || w.defenderPact().equals(this.viewerPactId) && w.attackerPact().equals(r.pactId())) {
               return w;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Turns the attacker-side score into the viewer's score: a warScore of +12 gives 12 for an
    * attacking viewer and -12 for a defending one. A null viewer pact id is treated like the
    * defender.
    */
   private int viewerScore(WarView w) {
      return this.viewerPactId != null && this.viewerPactId.equals(w.attackerPact()) ? w.warScore() : -w.warScore();
   }

   /**
    * The index stays in range because selectedGoal changes only through the modulo in cycleGoal.
    */
   private GOTWarGoal goal() {
      return DECLARATION_GOALS[this.selectedGoal];
   }

   /**
    * Keeps selectedTarget inside the current relation's target list after a snapshot, or sets it
    * to 0 when there is no relation or no target.
    */
   private void clampTarget() {
      RelationView r = this.currentRelation();
      if (r != null && !r.conquestTargets().isEmpty()) {
         this.selectedTarget = Math.min(this.selectedTarget, r.conquestTargets().size() - 1);
      } else {
         this.selectedTarget = 0;
      }

   }

   /**
    * Turns the goal string into display text; any string not matched here reads as Open Conflict.
    */
   private static String warGoalText(WarView w) {
      return switch (w.goal()) {
         case "CONQUEST" -> "Conquest of " + humanize(w.targetWaypoint());
         case "REPARATIONS" -> "Reparations: " + w.reparationsDemand();
         case "HUMILIATION" -> "Humiliation";
         case "TREASURY_WAR" -> "Treasury War";
         default -> "Open Conflict";
      };
   }

   /**
    * Picks one of three colours by the sign of the score: positive, negative or zero.
    */
   private static int scoreColor(int s) {
      return s > 0 ? 10092441 : (s < 0 ? 16751001 : 13421772);
   }

   /**
    * Adds a plus sign only for positive values, so 5 gives +5, 0 gives 0 and -3 gives -3, since
    * the minus is already there.
    */
   private static String signed(int v) {
      return v > 0 ? "+" + v : Integer.toString(v);
   }

   /**
    * Turns identifiers such as NORTH_KEEP into North Keep: it lower-cases with Locale.ROOT, splits
    * on underscores, capitalizes each part and joins the parts with spaces. Empty parts from
    * doubled underscores are skipped, so A__B gives A B, and null or blank input gives Unknown.
    */
   private static String humanize(String raw) {
      if (raw != null && !raw.isBlank()) {
         StringBuilder out = new StringBuilder();

         for(String bit : raw.toLowerCase(Locale.ROOT).split("_")) {
            if (!bit.isBlank()) {
               if (!out.isEmpty()) {
                  out.append(' ');
               }

               out.append(Character.toUpperCase(bit.charAt(0))).append(bit.substring(1));
            }
         }

         return out.toString();
      } else {
         return "Unknown";
      }
   }

   /**
    * Divides by 20 to get seconds, then shows hours and minutes and drops the seconds. Example:
    * 90000 gives 4500 s, shown as 1h 15m, while 600 gives 30 s, which has 0 minutes and is shown
    * as 1m because without hours the minute value is raised to at least 1. Negative input counts
    * as 0.
    */
   private static String formatTicks(long ticks) {
      long sec = Math.max(0L, ticks) / 20L;
      long h = sec / 3600L;
      long m = sec % 3600L / 60L;
      return h > 0L ? h + "h " + m + "m" : Math.max(1L, m) + "m";
   }

   static {
      DECLARATION_GOALS = new GOTWarGoal[]{GOTWarGoal.CONQUEST, GOTWarGoal.REPARATIONS, GOTWarGoal.HUMILIATION, GOTWarGoal.TREASURY_WAR};
      REPARATION_PRESETS = new long[]{1024L, 4096L, 16384L};
      // Quantity steps for the Qty button, in rising order; addDraftTroop and splitArmy cap them
      // against the actual counts.
      ARMY_QUANTITIES = new int[]{1, 10, 50, 100, 250, 500, 1000, 2500};
   }

   /**
    * Chooses which page is drawn and which widgets updateButtons shows.
    */
   private enum Page {
      WARS,
      ARMIES,
      BATTLES
   }
}
