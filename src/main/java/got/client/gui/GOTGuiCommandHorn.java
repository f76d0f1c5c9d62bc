/*
 * Client screen opened through open with the hand holding the horn. That hand is stored so the
 * packet tells the server which held horn to change, and the screen does not pause the game.
 */
package got.client.gui;

import got.network.GOTNetwork;
import got.network.hiring.C2SSetCommandHornModePacket;
import got.npc.hiring.command.GOTCommandHornMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;

/** One button per horn mode; a click sends the mode for the horn in the given hand. */
public final class GOTGuiCommandHorn extends Screen {
   private final InteractionHand hand;

   public GOTGuiCommandHorn(InteractionHand hand) {
      super(Component.m_237113_("Command Horn"));
      this.hand = hand;
   }

   public static void open(InteractionHand hand) {
      Minecraft.m_91087_().m_91152_(new GOTGuiCommandHorn(hand));
   }

   @Override
   protected void m_7856_() {
      // The column is 120 pixels wide and centred horizontally, starting 60 above the vertical
      // centre.
      int x = this.f_96543_ / 2 - 60;
      int y = this.f_96544_ / 2 - 60;
      for (GOTCommandHornMode mode : GOTCommandHornMode.values()) {
         // The label keeps the constant's first character and lower-cases the rest, so ABC_DEF
         // shows as Abc_def. Each mode sits 24 pixels below the previous one by ordinal, so the
         // third sits 48 below the first.
         this.m_142416_(Button.m_253074_(Component.m_237113_(mode.name().charAt(0) + mode.name().substring(1).toLowerCase()), b -> {
            GOTNetwork.CHANNEL.sendToServer(new C2SSetCommandHornModePacket(this.hand, mode));
            // The screen closes right after the packet is sent.
            this.m_7379_();
         }).m_252987_(x, y + mode.ordinal() * 24, 120, 20).m_253136_());
      }
   }

   public boolean m_7043_() {
      // Returning false keeps the game running behind the screen in single player.
      return false;
   }
}
