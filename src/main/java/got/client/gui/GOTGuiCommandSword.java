/*
 * Screen for a command item in one of two modes, chosen by the snapshot packet it is built with.
 * ASSIGN mode lists up to six squads plus create, remove and clear-selection buttons. Other modes
 * list five battlefield orders in a two-column grid plus a button that clears the primed order.
 * Every button builds a C2SCommandSwordActionPacket carrying the snapshot's hand, sends it through
 * send, and then m_7379_ is called. m_88315_ draws the panel and a mode-dependent hint line.
 */
package got.client.gui;

import got.network.GOTNetwork;
import got.network.command.C2SCommandSwordActionPacket;
import got.network.command.S2COpenCommandSwordScreenPacket;
import got.npc.command.EdomaBattlefieldOrder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GOTGuiCommandSword extends Screen {
   private final S2COpenCommandSwordScreenPacket snapshot;

   public GOTGuiCommandSword(S2COpenCommandSwordScreenPacket snapshot) {
      // The title depends on the mode, and the same mode check drives button layout and the hint
      // text.
      super(Component.m_237113_(snapshot.mode() == S2COpenCommandSwordScreenPacket.Mode.ASSIGN ? "Assign Selected Units" : "Command Sword"));
      this.snapshot = snapshot;
   }

   public static void open(S2COpenCommandSwordScreenPacket packet) {
      Minecraft.m_91087_().m_91152_(new GOTGuiCommandSword(packet));
   }

   @Override
   protected void m_7856_() {
      if (this.snapshot.mode() == S2COpenCommandSwordScreenPacket.Mode.ASSIGN) {
         this.initAssignment();
      } else {
         this.initCommands();
      }

   }

   private void initAssignment() {
      int x = this.f_96543_ / 2 - 110;
      int y = this.f_96544_ / 2 - 92;
      int shown = 0;

      // Squads take one 220-wide row each, 23 pixels apart. Iteration stops after six, so any
      // later squads in the list get no button.
      for(S2COpenCommandSwordScreenPacket.SquadView squad : this.snapshot.squads()) {
         if (shown >= 6) {
            break;
         }

         int row = shown++;
         // The lambda captures this squad's id, so each row assigns to its own squad.
         this.m_142416_(
                 Button.m_253074_(
                                 Component.m_237113_(squad.name() + " (" + squad.count() + ")"), b -> this.send(C2SCommandSwordActionPacket.assign(this.snapshot.hand(), squad.id()))
                         )
                         .m_252987_(x, y + row * 23, 220, 20)
                         .m_253136_()
         );
      }

      // shown never exceeds 6, so max(6, shown) is always 6 and the action buttons sit at y + 142
      // however many squads exist. With no squads, six empty rows remain above them.
      int ay = y + Math.max(6, shown) * 23 + 4;
      this.button("Create New Squad", C2SCommandSwordActionPacket.Action.CREATE_AND_ASSIGN, x, ay, 108);
      this.button("Remove From Squad", C2SCommandSwordActionPacket.Action.REMOVE_FROM_SQUAD, x + 112, ay, 108);
      this.button("Clear Selection", C2SCommandSwordActionPacket.Action.CLEAR_SELECTION, x, ay + 24, 220);
   }

   /**
    * For actions that carry no squad or order: the packet holds only the hand and the action.
    */
   private void button(String label, C2SCommandSwordActionPacket.Action action, int x, int y, int w) {
      this.m_142416_(
              Button.m_253074_(Component.m_237113_(label), b -> this.send(C2SCommandSwordActionPacket.simple(this.snapshot.hand(), action)))
                      .m_252987_(x, y, w, 20)
                      .m_253136_()
      );
   }

   private void initCommands() {
      int x = this.f_96543_ / 2 - 110;
      int y = this.f_96544_ / 2 - 76;
      List<EdomaBattlefieldOrder> orders = List.of(
              EdomaBattlefieldOrder.HOLD, EdomaBattlefieldOrder.FOLLOW, EdomaBattlefieldOrder.ADVANCE, EdomaBattlefieldOrder.CHARGE, EdomaBattlefieldOrder.RETREAT
      );

      // Index i places order i at column i % 2 and row i / 2. RETREAT (i = 4) lands at x, y + 48.
      // The clear button follows at y + 76, below the third row.
      for(int i = 0; i < orders.size(); ++i) {
         EdomaBattlefieldOrder o = orders.get(i);
         this.m_142416_(
                 Button.m_253074_(Component.m_237113_(label(o)), b -> this.send(C2SCommandSwordActionPacket.prime(this.snapshot.hand(), o)))
                         .m_252987_(x + i % 2 * 112, y + i / 2 * 24, 108, 20)
                         .m_253136_()
         );
      }

      this.button("Selection Mode / Cancel Order", C2SCommandSwordActionPacket.Action.CLEAR_PRIMED_ORDER, x, y + 76, 220);
   }

   private void send(C2SCommandSwordActionPacket p) {
      GOTNetwork.CHANNEL.sendToServer(p);
      this.m_7379_();
   }

   /**
    * The five listed orders get readable labels. Any other constant falls back to its enum name.
    */
   private static String label(EdomaBattlefieldOrder o) {
      return switch(o) {
         case HOLD -> "Hold Position";
         case FOLLOW -> "Follow Me";
         case ADVANCE -> "Advance";
         case CHARGE -> "Charge";
         case RETREAT -> "Retreat / Rally";
         default -> o.name();
      };
   }

   @Override
   public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
      this.m_280273_(g);
      int top = this.f_96544_ / 2 - 116;
      int bottom = this.f_96544_ / 2 + 116;
      g.m_280509_(this.f_96543_ / 2 - 129, top - 3, this.f_96543_ / 2 + 129, bottom + 3, -13890296);
      g.m_280509_(this.f_96543_ / 2 - 126, top, this.f_96543_ / 2 + 126, bottom, -3101319);
      g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 10, -11921650);
      // ASSIGN mode shows how many units are selected. Other modes explain that an order is chosen
      // first and then applied by left-clicking a squad member.
      g.m_280653_(this.f_96547_, Component.m_237113_(this.snapshot.mode() == S2COpenCommandSwordScreenPacket.Mode.ASSIGN ? this.snapshot.selectedCount() + " units selected" : "Choose an order, then left-click a squad member."), this.f_96543_ / 2, top + 27, -10868200);
      super.m_88315_(g, mx, my, pt);
   }

   public boolean m_7043_() {
      return false;
   }
}
