package got.conquest.diplomacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomacyControlService.Result;
import got.conquest.diplomacy.GOTDiplomacyControlService.Treaty;
import got.pact.GOTPactSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTDiplomacyControlServiceTest {

    @Test
    void anOfferAcceptedByTheOtherPactIsInForceUntilEndedDeclineClearsAnOfferAndNonAdminsAreRefused() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer alice = host.login("Alice");
        ServerPlayer bob = host.login("Bob");
        ServerPlayer page = host.login("Page");
        GOTPactSavedData pacts = GOTPactSavedData.get(server);
        UUID a = pacts.create(alice.m_20148_(), "Oakshield").id();
        UUID b = pacts.create(bob.m_20148_(), "Stonebridge").id();
        pacts.invite(a, page.m_20148_());
        assertTrue(pacts.accept(page.m_20148_(), a));
        GOTConquestSavedData data = GOTConquestSavedData.get(server);

        Result refused = GOTDiplomacyControlService.act(page, b, Treaty.TRADE);
        assertFalse(refused.success());
        assertEquals("Only a Pact owner/admin may manage diplomacy.", refused.message());
        assertTrue(data.diplomaticRelation(a, b).isEmpty());

        assertTrue(GOTDiplomacyControlService.act(alice, b, Treaty.TRADE).success());
        GOTDiplomaticRelationState relation = data.diplomaticRelation(b, a).orElseThrow();
        assertEquals(a, relation.tradeOfferFrom());
        assertFalse(relation.tradeAgreement());
        Result accepted = GOTDiplomacyControlService.act(bob, a, Treaty.TRADE);
        assertTrue(accepted.message().startsWith("Accepted"), accepted.message());
        assertTrue(relation.tradeAgreement());
        assertNull(relation.tradeOfferFrom());
        assertTrue(GOTDiplomacyControlService.act(alice, b, Treaty.TRADE).message().startsWith("Ended"));
        assertFalse(relation.tradeAgreement());

        // An alliance is in force as the ALLIED status.
        GOTDiplomacyControlService.act(bob, a, Treaty.ALLIANCE);
        GOTDiplomacyControlService.act(alice, b, Treaty.ALLIANCE);
        assertEquals(GOTDiplomaticStatus.ALLIED, relation.status());

        // Our own pending offer is withdrawn by a second act; the other side may decline one.
        GOTDiplomacyControlService.act(alice, b, Treaty.NON_AGGRESSION);
        assertTrue(GOTDiplomacyControlService.act(alice, b, Treaty.NON_AGGRESSION).message().startsWith("Withdrew"));
        assertNull(relation.nonAggressionOfferFrom());
        GOTDiplomacyControlService.act(alice, b, Treaty.NON_AGGRESSION);
        assertFalse(GOTDiplomacyControlService.decline(alice, b, Treaty.NON_AGGRESSION).success());
        assertTrue(GOTDiplomacyControlService.decline(bob, a, Treaty.NON_AGGRESSION).success());
        assertNull(relation.nonAggressionOfferFrom());
        assertFalse(relation.nonAggressionPact());

        // At war, new offers are refused.
        relation.setStatus(GOTDiplomaticStatus.AT_WAR);
        assertTrue(GOTDiplomacyService.areAtWar(server, b, a));
        assertFalse(GOTDiplomacyControlService.act(alice, b, Treaty.TRADE).success());
        assertNull(relation.tradeOfferFrom());
    }
}
