/*
 * Forge event handlers, registered for the "got" mod, that give each player the guide on first
 * login, carry the received flag over when a player entity is cloned, and register /gotguide. The
 * flag lives in the "PlayerPersisted" sub-tag of the player's persistent data. Login reads and
 * sets it, clone copies it, and the command ignores it.
 */
package got.guide;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got")
public final class GOTStarterGuideEvents {
    private GOTStarterGuideEvents() {}

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; any other entity is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag data =
            player.getPersistentData().m_128469_("PlayerPersisted");
        if (data.m_128471_(GOTStarterGuide.RECEIVED)) {
            return;
        }
        // The flag is set only after a successful delivery, so a failed attempt is retried at the
        // next login.
        if (GOTStarterGuide.give(player)) {
            data.m_128379_(GOTStarterGuide.RECEIVED, true);
            // Storing the sub-tag back under the same key keeps the flag whether the lookup
            // returned a stored tag or a new one.
            player.getPersistentData().m_128365_("PlayerPersisted", data);
            player.m_213846_(Component.m_237113_(
                "Your starting guide is in your inventory (or at your feet if full). Use /gotguide for a replacement."));
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal()
            .getPersistentData()
            .m_128469_("PlayerPersisted");
        // Copies only a true flag; if the old entity never received the guide, the new entity's
        // data is left untouched.
        if (!original.m_128471_(GOTStarterGuide.RECEIVED)) {
            return;
        }
        CompoundTag data = event.getEntity()
            .getPersistentData()
            .m_128469_("PlayerPersisted");
        data.m_128379_(GOTStarterGuide.RECEIVED, true);
        event.getEntity().getPersistentData().m_128365_("PlayerPersisted", data);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("gotguide").executes(c -> {
                ServerPlayer player = c.getSource().m_81375_();
                if (!GOTStarterGuide.give(player)) {
                    c.getSource().m_81352_(Component.m_237113_("Unable to deliver your guide."));
                    return 0;
                }
                player.m_213846_(Component.m_237113_(
                    "Starting guide delivered. Right-click it to read."));
                return 1;
            }));
    }
}
