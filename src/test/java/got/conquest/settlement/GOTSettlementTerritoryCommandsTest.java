/*
 * Follows one named settlement town through its whole life, driven by commands and network
 * packets. An upgraded Town Hall registers a town in GOTSettlementRegistrySavedData. The conquest
 * territory commands then name, inspect, capture and transfer it, and pact membership changes
 * carry through to both the town and the hall's block entity. Capture needs a declared war between
 * the two pacts and server ticks that raise progress toward 250. The same town object is read
 * until the save and reload, after which the reloaded instance replaces it.
 */
package got.conquest.settlement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.GOTTownHallBlockEntity;
import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;
import got.network.GOTNetwork;
import got.network.pact.C2SPactActionPacket;
import got.network.settlement.C2STownHallActionPacket;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTSettlementTerritoryCommandsTest {
    private StandInLauncher host;

    private static String last(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    /**
     * Adds items in stacks of at most 64. For example, 192 oak logs go in as three full stacks and
     * 128 stone as two, and a count of 0 or less adds nothing.
     */
    private static void give(ServerPlayer player, String id, int count) {
        for (; count > 0; count -= 64)
            player.m_150109_().m_36054_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id)), Math.min(64, count)));
    }

    /**
     * Membership takes both steps, an invite and then an accept. The pact is returned so the call
     * can wrap create.
     */
    private GOTPact join(GOTPact pact, ServerPlayer player) {
        GOTPactSavedData pacts = GOTPactSavedData.get(host.server());
        pacts.invite(pact.id(), player.m_20148_());
        pacts.accept(player.m_20148_(), pact.id());
        return pact;
    }

    @Test
    void aNamedTownIsCapturedAtWarTransferredAndFollowsItsOwnersPact() {
        host = StandInLauncher.start();
        ServerPlayer alice = host.login("Alice");
        ServerPlayer bob = host.login("Bob");
        ServerPlayer erin = host.login("Erin");
        ServerLevel level = host.server().m_129783_();
        GOTPactSavedData pacts = GOTPactSavedData.get(host.server());
        GOTPact river = pacts.create(alice.m_20148_(), "Riverwatch");
        GOTPact stone = join(pacts.create(bob.m_20148_(), "Stonehelm"), erin);
        BlockPos hall = alice.m_20183_().m_7918_(2, 0, 0);
        level.m_7731_(hall, GOTBlocks.TOWN_HALL.get().m_49966_(), 3);
        // These are the items Alice carries when the upgrade packet is sent. The upgrade is
        // expected to register a town belonging to her pact.
        give(alice, "stone", 128);
        give(alice, "oak_log", 192);
        alice.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 64));
        alice.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 64));
        // Alice is set as the client player before the packet is sent, so the server handles the
        // upgrade as hers. Erin is set the same way later on.
        Minecraft.m_91087_().f_91074_ = alice;
        GOTNetwork.CHANNEL.sendToServer(C2STownHallActionPacket.upgrade(hall));
        GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(host.server());
        GOTSettlementTown town = registry.town(level.m_46472_().m_135782_(), hall);
        assertEquals(river.id(), town.pactId());

        assertEquals(1, host.run(alice, "conquest territory List"));
        // A list line gives the town name, the pact id and the owner UUID, joined by " | ".
        assertEquals(town.name() + " | Pact=" + river.id() + " | Owner=" + alice.m_20148_(), last(alice));
        // "List" is itself a subcommand word, and it is refused as a town name.
        host.run(alice, "Conquest Territory Name List");
        assertEquals("That town name is reserved.", last(alice));
        host.run(bob, "conquest territory Name Bobton");
        assertEquals("Stand beside an upgraded Town Hall you control.", last(bob));
        // Quoting passes a name that contains a space as one argument. Every later command must
        // quote it too.
        host.run(alice, "Conquest Territory Name \"Winter Keep\"");
        assertEquals("Town named Winter Keep.", last(alice));
        host.run(alice, "conquest territory Nowhere");
        assertEquals("Unknown town. Name an upgraded Hall using /Conquest Territory Name <name>.", last(alice));
        host.run(alice, "conquest territory \"Winter Keep\" Info");
        // Info ends with the capture counter, which reads 0 of 250 while nobody has a claim.
        assertTrue(last(alice).startsWith("Winter Keep | Pact=" + river.id()) && last(alice).endsWith("| Capture=0/250"));

        // Capture is refused to the owning pact and to a pact that is not at war. Bob can start a
        // claim only after Stonehelm declares war on Riverwatch.
        host.run(alice, "conquest territory \"Winter Keep\" Capture");
        assertEquals("You already own this town.", last(alice));
        host.run(bob, "conquest territory \"Winter Keep\" Capture");
        assertEquals("Your Pact must be at war with the controlling Pact.", last(bob));
        assertTrue(GOTWarService.declare(host.server(), stone.id(), river.id(), GOTWarGoal.HUMILIATION, "", 0L).success());
        host.run(bob, "conquest territory \"Winter Keep\" Capture");
        assertEquals("Capture started. Hold within 16 blocks of the Hall uncontested for 50 seconds.", last(bob));
        // Alice defends beside the hall: the claim restarts at 0 every second.
        host.tick(200);
        assertEquals(stone.id(), town.claimant());
        assertEquals(0, town.captureProgress());
        alice.m_6034_(hall.m_123341_() + 40, hall.m_123342_(), hall.m_123343_());
        // A capture of 250 over 50 seconds (1000 ticks) gains about 1 every 4 ticks. So 500
        // uncontested ticks land between 100 and 250, and the 520 ticks after the reload pass the
        // 1000-tick mark.
        host.tick(500);
        assertTrue(town.captureProgress() > 100 && town.captureProgress() < 250);
        // The claim survives a save and reload of the registry file.
        level.m_8895_().saveAll();
        level.m_8895_().reload();
        registry = GOTSettlementRegistrySavedData.get(host.server());
        // The town is fetched again by name and checked field by field against the instance from
        // before the reload.
        GOTSettlementTown reloaded = registry.named("Winter Keep");
        assertEquals(town.captureProgress(), reloaded.captureProgress());
        assertEquals(stone.id(), reloaded.claimant());
        assertEquals(hall, reloaded.pos());
        town = reloaded;
        host.tick(520);
        // A completed capture moves both the pact and the owner to the capturing side, clears the
        // claim, and updates the owner on the hall's block entity.
        assertEquals(stone.id(), town.pactId());
        assertEquals(bob.m_20148_(), town.owner());
        assertNull(town.claimant());
        assertEquals(bob.m_20148_(), ((GOTTownHallBlockEntity) level.m_7702_(hall)).owner());

        // A transfer needs the current owner and a member of the controlling pact. The lowercase
        // "erin" still finds Erin.
        host.run(alice, "conquest territory \"Winter Keep\" Transfer Alice");
        assertEquals("Only the current town owner may transfer it to another member of the controlling Pact.", last(alice));
        host.run(bob, "conquest territory \"Winter Keep\" Transfer erin");
        assertEquals("Winter Keep transferred to erin. Pact control is unchanged.", last(bob));
        assertEquals(erin.m_20148_(), town.owner());

        // Erin leaves her pact from the Pact Administration screen: the town goes independent.
        Minecraft.m_91087_().f_91074_ = erin;
        GOTNetwork.CHANNEL.sendToServer(new C2SPactActionPacket(C2SPactActionPacket.Action.LEAVE, ""));
        // Leaving the pact clears the pact id on both the town record and the hall's block entity.
        assertNull(town.pactId());
        assertNull(((GOTTownHallBlockEntity) level.m_7702_(hall)).pactId());

        // Breaking the hall removes the town.
        level.breakBlock(erin, hall);
        assertTrue(registry.towns().isEmpty());
    }
}
