/*
 * Builds the stockpile, troops and pledge subcommands of /conquest and hands their parsed
 * arguments to the stockpile service, the military service or the faction player data. Each
 * subcommand is attached twice, once under a capitalised literal and once under a lowercase one.
 * The services answer with result records that carry a success flag. Every handler turns its
 * result into a single message through reply, and reply also supplies the command's return value.
 */
package got.conquest;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import got.conquest.economy.GOTPactStockpileService;
import got.conquest.military.GOTPactMilitaryService;
import got.faction.GOTFaction;
import got.faction.GOTFactionPlayerData;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;

/** The Pact stockpile, troop dispatch and faction pledge, added to the /conquest roots that GOTSettlementTerritoryCommands registers. */
public final class GOTConquestCommands {
    /**
     * Holds only static builders, so the constructor is private and never called.
     */
    private GOTConquestCommands() {
    }

    /**
     * Returns the root it was given with six children added, so the caller can keep chaining onto
     * it.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> addTo(LiteralArgumentBuilder<CommandSourceStack> root) {
        return root
            .then(stockpile("Stockpile")).then(stockpile("stockpile"))
            .then(troops("Troops")).then(troops("troops"))
            .then(pledge("Pledge")).then(pledge("pledge"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> stockpile(String literal) {
        // Deposit and Withdraw take an item id and an amount and report through material.
        // DepositAll takes no arguments and reports unit and stack totals instead. The amount
        // parser has no bounds, so any integer is passed on to the service.
        return Commands.m_82127_(literal)
            .then(Commands.m_82127_("Deposit").then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer()).executes(c -> material(c, "Deposited",
                    GOTPactStockpileService.deposit(c.getSource().m_81375_(), ResourceLocationArgument.m_107011_(c, "item"), IntegerArgumentType.getInteger(c, "amount")))))))
            .then(Commands.m_82127_("DepositAll").executes(c -> {
                GOTPactStockpileService.BulkResult result = GOTPactStockpileService.depositAll(c.getSource().m_81375_());
                // For example, a result with 64 units from 3 stacks reads "Deposited 64 resources
                // from 3 stacks."
                return reply(c.getSource(), result.success(), result.success()
                    ? "Deposited " + result.totalUnits() + " resources from " + result.stackEntries() + " stacks." : result.error());
            }))
            .then(Commands.m_82127_("Withdraw").then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer()).executes(c -> material(c, "Withdrew",
                    GOTPactStockpileService.withdraw(c.getSource().m_81375_(), ResourceLocationArgument.m_107011_(c, "item"), IntegerArgumentType.getInteger(c, "amount")))))));
    }

    /** Waypoints are enum names (one word); a role is a role id or a quoted template key such as "north#soldier". */
    private static LiteralArgumentBuilder<CommandSourceStack> troops(String literal) {
        // The arguments are declared in the order origin, destination, role, quantity, which is
        // also the order dispatch hands them to the military service. Quantity is an unbounded
        // integer.
        return Commands.m_82127_(literal).then(Commands.m_82127_("Dispatch")
            .then(Commands.m_82129_("origin", StringArgumentType.word()).then(Commands.m_82129_("destination", StringArgumentType.word())
                .then(Commands.m_82129_("role", StringArgumentType.string()).then(Commands.m_82129_("quantity", IntegerArgumentType.integer())
                    .executes(GOTConquestCommands::dispatch))))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> pledge(String literal) {
        return Commands.m_82127_(literal).then(Commands.m_82129_("faction", StringArgumentType.word()).executes(c -> {
            String id = StringArgumentType.getString(c, "faction");
            // The id is lowercased before lookup, so "North" and "north" reach the same faction. A
            // faction that exists but is not playable is rejected in the same way as an unknown
            // id.
            GOTFaction faction = GOTFaction.byId(id.toLowerCase(Locale.ROOT)).filter(GOTFaction::isPlayable).orElse(null);
            if (faction == null) {
                // The error names every playable faction id, joined with commas, so the player
                // sees the valid choices.
                return reply(c.getSource(), false, "Unknown faction: " + id + ". Pledge to one of: "
                    + Arrays.stream(GOTFaction.values()).filter(GOTFaction::isPlayable).map(GOTFaction::id).collect(Collectors.joining(", ")) + ".");
            }
            // Only the sender's own faction membership is set here; no pact state is touched.
            GOTFactionPlayerData.get(c.getSource().m_81375_()).setMembership(faction);
            return reply(c.getSource(), true, "You are pledged to " + faction.id() + ".");
        }));
    }

    private static int dispatch(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Arguments are read back by their declared names. The order, template and route used in
        // the message come back on the result.
        GOTPactMilitaryService.DispatchResult result = GOTPactMilitaryService.dispatch(c.getSource().m_81375_(),
            StringArgumentType.getString(c, "origin"), StringArgumentType.getString(c, "destination"),
            StringArgumentType.getString(c, "role"), IntegerArgumentType.getInteger(c, "quantity"));
        // For example, 12 troops of a template shown as Archers, routed through WINTERFELL and
        // then MOAT_CAILIN, read "Dispatched 12 Archers by WINTERFELL > MOAT_CAILIN."
        return reply(c.getSource(), result.success(), result.success() ? "Dispatched " + result.order().totalTroops() + " "
            + result.template().displayName() + " by " + result.route().waypoints().stream().map(Enum::name).collect(Collectors.joining(" > ")) + "." : result.error());
    }

    private static int material(CommandContext<CommandSourceStack> c, String verb, GOTPactStockpileService.MaterialResult result) {
        // For example, amount 32, item minecraft:iron_ingot and newItemBalance 42 read "Deposited
        // 32 minecraft:iron_ingot. The Pact now holds 42."
        return reply(c.getSource(), result.success(), result.success() ? verb + " " + result.amount() + " " + result.itemId()
            + ". The Pact now holds " + result.newItemBalance() + "." : result.error());
    }

    /** Failures go to the sender as an error and return 0; success is feedback to the sender only. */
    private static int reply(CommandSourceStack source, boolean success, String message) {
        if (!success) {
            source.m_81352_(Component.m_237113_(message));
            // Returning 0 gives the command a failed result; a success returns 1 below.
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }
}
