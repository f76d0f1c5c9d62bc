/*
 * Registers chat commands for listing, inspecting, naming, capturing and transferring settlement
 * towns, under both capitalized and lowercase spellings of the root and territory words. Each
 * executor looks up the town by name in the server-wide registry saved data and checks the caller.
 * It then leaves ownership rules to the ownership and access services and reports the outcome as a
 * message. Executors return 1 on success and 0 on failure through the shared success and fail
 * helpers. Town arguments get suggestions from the registry, and member arguments get suggestions
 * from the caller's Pact.
 */
package got.conquest.settlement;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import got.GOTTownHallBlockEntity;
import got.conquest.GOTConquestCommands;
import got.pact.GOTPact;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTSettlementTerritoryCommands {
    private GOTSettlementTerritoryCommands() {
    }

    /**
     * Runs on the Forge bus during command registration. Both spellings are registered as separate
     * roots, so either case reaches the same subtree.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(root("Conquest"));
        event.getDispatcher().register(root("conquest"));
    }

    /**
     * Builds one root that holds the territory subtree in both spellings. It then hands the root
     * to GOTConquestCommands.addTo, and that call's result is what gets registered.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String literal) {
        return GOTConquestCommands.addTo(Commands.m_82127_(literal)
            .then(territory("Territory"))
            .then(territory("territory")));
    }

    /**
     * Under territory, List and Name are literal children, and any other string is read as a town
     * name. name() rejects those two words as town names.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> territory(String literal) {
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.m_82127_(literal)
            .then(Commands.m_82127_("List").executes(c -> list(c.getSource())))
            .then(Commands.m_82127_("Name").then(Commands.m_82129_("name", StringArgumentType.string())
                .executes(c -> name(c.getSource(), StringArgumentType.getString(c, "name")))));
        // Typing a bare town name or adding Info both show the town's info, and Capture starts a
        // capture. Suggested names are escaped, so names containing spaces come back quoted.
        RequiredArgumentBuilder<CommandSourceStack, String> town = Commands.m_82129_("town", StringArgumentType.string())
            .suggests((c, b) -> SharedSuggestionProvider.m_82981_(GOTSettlementRegistrySavedData.get(c.getSource().m_81377_()).towns().stream()
                .map(t -> StringArgumentType.escapeIfRequired(t.name())), b))
            .executes(c -> info(c.getSource(), StringArgumentType.getString(c, "town")))
            .then(Commands.m_82127_("Info").executes(c -> info(c.getSource(), StringArgumentType.getString(c, "town"))))
            .then(Commands.m_82127_("Capture").executes(c -> capture(c.getSource(), StringArgumentType.getString(c, "town"))));
        // Transfer takes a single word, so the member must be a name or UUID without spaces.
        // Suggestions are empty for a non-player source or for a player with no Pact.
        town.then(Commands.m_82127_("Transfer").then(Commands.m_82129_("member", StringArgumentType.word())
            .suggests((c, b) -> {
                ServerPlayer player = c.getSource().m_230896_();
                GOTPact pact = player == null ? null : GOTSettlementAccessService.pact(player);
                if (pact == null) return b.buildFuture();
                // Suggest cached player names, falling back to the member UUID
                return SharedSuggestionProvider.m_82981_(pact.members().stream()
                    .map(id -> c.getSource().m_81377_().m_129927_().m_11002_(id).map(profile -> profile.getName()).orElse(id.toString())), b);
            })
            .executes(c -> transfer(c.getSource(), StringArgumentType.getString(c, "town"), StringArgumentType.getString(c, "member")))));
        return node.then(town);
    }

    /**
     * Returns 0 so Brigadier counts the command as failed after the message is reported.
     */
    private static int fail(CommandSourceStack source, String message) {
        source.m_81352_(Component.m_237113_(message));
        return 0;
    }

    /**
     * Returns 1 so Brigadier counts the command as successful.
     */
    private static int success(CommandSourceStack source, String message) {
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    /**
     * Returns null when no registered town matches the name. Matching is decided by the registry's
     * named method.
     */
    private static GOTSettlementTown find(CommandSourceStack source, String name) {
        return GOTSettlementRegistrySavedData.get(source.m_81377_()).named(name);
    }

    /**
     * Prints one line per registered town and shows Independent when pactId is null. It returns 1
     * even when the registry is empty and nothing is printed.
     */
    private static int list(CommandSourceStack source) {
        for (GOTSettlementTown town : GOTSettlementRegistrySavedData.get(source.m_81377_()).towns()) {
            source.m_288197_(() -> Component.m_237113_(town.name() + " | Pact=" + (town.pactId() == null ? "Independent" : town.pactId()) + " | Owner=" + town.owner()), false);
        }
        return 1;
    }

    /**
     * Shows the same line as list for one town, plus the hall's dimension, its position and its
     * capture progress out of the 250 cap used by GOTSettlementTown.advance.
     */
    private static int info(CommandSourceStack source, String name) {
        GOTSettlementTown town = find(source, name);
        if (town == null) return fail(source, "Unknown town. Name an upgraded Hall using /Conquest Territory Name <name>.");
        return success(source, town.name() + " | Pact=" + (town.pactId() == null ? "Independent" : town.pactId()) + " | Owner=" + town.owner()
            + " | Hall=" + town.dimension() + " " + town.pos().m_123344_() + " | Capture=" + town.captureProgress() + "/250");
    }

    /**
     * The name is validated before the world is touched. For example, " Winterfell " trims to
     * "Winterfell" (10 characters) and passes, while an all-space string trims to empty and fails.
     * The nearby hall is then registered with the player's Pact, and the player must manage the
     * resulting town.
     */
    private static int name(CommandSourceStack source, String name) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return fail(source, "Use this command in-game beside your Town Hall.");
        name = name.trim();
        if (name.isEmpty() || name.length() > 64 || name.chars().anyMatch(Character::isISOControl)) return fail(source, "Town names must contain 1\u201364 printable characters.");
        // These words match the List and Name literals that sit beside the town argument, so they
        // are refused as town names.
        if (name.equalsIgnoreCase("Name") || name.equalsIgnoreCase("List")) return fail(source, "That town name is reserved.");
        BlockPos pos = GOTSettlementAccessService.nearbyUpgradedTownHall(player);
        if (pos == null) return fail(source, "Stand beside an upgraded Town Hall you control.");
        ServerLevel level = player.m_284548_();
        GOTPact pact = GOTSettlementAccessService.pact(player);
        // The pattern match checks the block entity type and binds hall for the register call.
        if (!(level.m_7702_(pos) instanceof GOTTownHallBlockEntity hall)) return fail(source, "No controlled Town Hall found.");
        GOTSettlementTown town = GOTSettlementOwnershipService.register(level, pos, hall, pact);
        if (town == null || !GOTSettlementOwnershipService.manages(player, town)) return fail(source, "You cannot rename this town.");
        GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(source.m_81377_());
        GOTSettlementTown existing = registry.named(name);
        // Renaming a town to its current name passes, because existing is that same town object.
        if (existing != null && existing != town) return fail(source, "Another town already uses that name.");
        town.rename(name);
        registry.m_77762_();
        return success(source, "Town named " + name + ".");
    }

    private static int capture(CommandSourceStack source, String name) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return fail(source, "Only a player may start a town capture.");
        GOTSettlementTown town = find(source, name);
        if (town == null) return fail(source, "Unknown town.");
        String error = GOTSettlementOwnershipService.startCapture(player, town);
        return error == null ? success(source, "Capture started. Hold within 16 blocks of the Hall uncontested for 50 seconds.") : fail(source, error);
    }

    /**
     * The town is reconciled first so that owner and pactId are current before the ownership
     * checks read them.
     */
    private static int transfer(CommandSourceStack source, String name, String member) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return fail(source, "Only the current town owner may transfer it to another member of the controlling Pact.");
        GOTSettlementTown town = find(source, name);
        if (town == null) return fail(source, "Unknown town.");
        GOTSettlementOwnershipService.reconcile(source.m_81377_(), town);
        GOTPact pact = GOTSettlementAccessService.pact(player);
        // An owner who has left their Pact gets a specific hint here. Without this check, the next
        // line would reject them with the generic message.
        if (town.owner().equals(player.m_20148_()) && pact == null) return fail(source, "You still own this town. Join a Pact before transferring ownership.");
        // The caller must be in the town's controlling Pact and must be its owner. A town with a
        // null pactId never matches any Pact.
        if (pact == null || !pact.id().equals(town.pactId()) || !town.owner().equals(player.m_20148_())) return fail(source, "Only the current town owner may transfer it to another member of the controlling Pact.");
        // Match the member by UUID, cached profile name or online player name
        UUID target = null;
        // The first member that matches wins. A member matches by UUID text, by cached profile
        // name or by online name, all ignoring case. For example, typing "alice" picks the member
        // whose cached name is "Alice".
        for (UUID id : pact.members()) {
            String cachedName = source.m_81377_().m_129927_().m_11002_(id).map(profile -> profile.getName()).orElse("");
            ServerPlayer online = source.m_81377_().m_6846_().m_11259_(id);
            if (id.toString().equalsIgnoreCase(member) || cachedName.equalsIgnoreCase(member)
                || (online != null && online.m_36316_().getName().equalsIgnoreCase(member))) {
                target = id;
                break;
            }
        }
        if (target == null) return fail(source, "That player is not a known member of your Pact. Use their UUID if their name is uncached.");
        String error = GOTSettlementOwnershipService.transfer(player, town, target);
        // The message echoes the member text as typed, not the resolved profile name.
        return error == null ? success(source, name + " transferred to " + member + ". Pact control is unchanged.") : fail(source, error);
    }
}
