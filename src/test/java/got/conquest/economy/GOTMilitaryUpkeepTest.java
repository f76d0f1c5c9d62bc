/*
 * Checks daily military upkeep on the server tick and what happens when food runs short. The first
 * test charges grain for a home garrison over whole days, lets a field army with no supply road go
 * short, and then reads the upkeep projection from the town hall screen. The second test starts a
 * battle beside an unsupplied army and checks the effects placed on its live troops. Game days are
 * 24000 ticks, and upkeep is charged only for whole days since the last charge.
 */
package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.GOTTownHallBlockEntity;
import got.common.world.map.GOTWaypoint;
import got.client.gui.GOTGuiTownHall;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTBattleEntityData;
import got.conquest.military.GOTBattleState;
import got.conquest.military.GOTCanonicalMilitarySeeds;
import got.conquest.military.GOTMilitaryUnitTemplate;
import got.conquest.military.GOTPactArmyState;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.pact.GOTCanonicalPacts;
import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTMilitaryUpkeepTest {
    private static final ResourceLocation WHEAT = new ResourceLocation("minecraft:wheat");

    @Test
    void serverTicksChargeDailyUpkeepAndTheTownHallShowsTheProjection() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer alice = host.login("Alice");
        // The client player is set to Alice so that the town hall screen opened later belongs to
        // her and can be read from f_91080_.
        Minecraft.m_91087_().f_91074_ = alice;
        GOTPact pact = GOTPactSavedData.get(host.server()).create(alice.m_20148_(), "Riverwatch");
        GOTConquestSavedData data = GOTConquestSavedData.get(host.server());
        ServerLevel level = host.server().m_129783_();
        // 4000 foot at home eat 2 grain a day; the field army at Winterfell has no road to Riverwatch's Harrenhal.
        data.setWaypointController(GOTWaypoint.HARRENHAL, pact.id());
        data.addStationedMilitaryTroops(pact.id(), "WINTERFELL", Map.of("north#spear_levy", 4000), 0L);
        data.armies(pact.id(), 0L).createArmy("Host", "WINTERFELL", Map.of("north#spear_levy", 3), 0L);
        data.armyChanged(pact.id(), 0L);
        data.depositStockpile(pact.id(), WHEAT, 5, 0L);

        // The first run sets the upkeep clock; its value is read back rather than assumed.
        host.tick(200);
        long clock = data.military(pact.id()).orElseThrow().lastUpkeepGameTime();
        // Two days and 100 ticks pass; only the two whole days are charged, and the extra 100
        // ticks carry over.
        level.setGameTime(clock + 2 * 24000L + 100);
        host.tick(200);
        assertEquals(clock + 2 * 24000L, data.military(pact.id()).orElseThrow().lastUpkeepGameTime());
        // 5 grain, less 2 a day for 2 days, leaves 1.
        assertEquals(1, data.stockpile(pact.id()).orElseThrow().count(WHEAT));
        GOTPactArmyState.Army army = data.armies(pact.id()).orElseThrow().armies().iterator().next();
        // The army had no supply on either day, so its deficit count rose by one per day.
        assertEquals(2, army.supplyDeficitDays());
        // The garrison was fed on both days, so it has no deficit.
        assertEquals(0, data.military(pact.id()).orElseThrow().garrisonSupplyDeficitDays());

        // A third day finds only 1 grain for 2: the home garrison goes short and keeps its grain.
        level.setGameTime(level.m_46467_() + 24000L);
        host.tick(200);
        // The single grain is kept: the garrison is not given part of its need.
        assertEquals(1, data.stockpile(pact.id()).orElseThrow().count(WHEAT));
        assertEquals(1, data.military(pact.id()).orElseThrow().garrisonSupplyDeficitDays());
        assertEquals(clock + 3 * 24000L, data.military(pact.id()).orElseThrow().lastUpkeepGameTime());
        assertEquals(3, army.supplyDeficitDays());

        BlockPos hall = new BlockPos(0, 64, 0);
        level.m_7731_(hall, GOTBlocks.TOWN_HALL.get().m_49966_(), 3);
        ((GOTTownHallBlockEntity) level.m_7702_(hall)).markUpgraded(pact.id());
        // Using the upgraded hall opens its screen on the client for Alice.
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(hall, Direction.UP));
        GOTGuiTownHall gui = assertInstanceOf(GOTGuiTownHall.class, Minecraft.m_91087_().f_91080_);
        String text = gui.renderText();
        // The projection reads 3 food a day, while the garrison alone was charged 2.
        assertTrue(text.contains("Upkeep/day: 3 Food, 0 Livestock"), text);
        // One field army is short and the home garrison has one day of deficit, matching the state
        // asserted above.
        assertTrue(text.contains("Supply: 1 field armies short | home deficit 1 day(s)"), text);
    }

    @Test
    void anUnsuppliedArmyFightsLiveWeakenedAndSlowed() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer raider = host.login("Raider");
        UUID raiders = GOTPactSavedData.get(host.server()).create(raider.m_20148_(), "Raiders").id();
        UUID north = GOTCanonicalPacts.all().stream().filter(p -> p.factionId().equals("north")).findFirst().orElseThrow().id();
        GOTConquestSavedData data = GOTConquestSavedData.get(host.server());
        assertTrue(GOTWarService.declare(raider, north, GOTWarGoal.HUMILIATION, "", 0L).success());
        GOTMilitaryUnitTemplate soldier = GOTCanonicalMilitarySeeds.forPact(north).get(0).template();
        data.enrollHiredSoldier(raiders, new GOTPactMilitaryState.HiredSoldier(UUID.randomUUID(), raider.m_20148_(), soldier, 0L), 0L);
        // The army starts with a 3-day supply deficit.
        data.armies(raiders, 0L).createArmy("Raiders", "WINTERFELL", Map.of(soldier.key(), 3), 0L).setSupplyDeficitDays(3, 0L);
        data.armyChanged(raiders, 0L);
        // This spot is close enough to the Winterfell battle for it to be fought live, so troops
        // are spawned.
        raider.setPos(0, 64, -1790);
        host.tick(1);
        List<LivingEntity> troops = host.server().m_129783_().entityList().stream()
                .filter(e -> GOTBattleEntityData.marker(e) != null && GOTBattleEntityData.marker(e).side() == GOTBattleState.Side.ATTACKER
                        && GOTBattleEntityData.marker(e).kind() == GOTBattleEntityData.Kind.TROOP)
                .map(LivingEntity.class::cast).toList();
        // One live troop for each of the army's three soldiers.
        assertEquals(3, troops.size());
        Map<MobEffect, Integer> effects = troops.get(0).activeEffects().stream()
                .collect(Collectors.toMap(MobEffectInstance::effect, MobEffectInstance::amplifier));
        // The first troop carries exactly two effects: f_19613_ at amplifier 1 and f_19597_ at
        // amplifier 0.
        assertEquals(Map.of(MobEffects.f_19613_, 1, MobEffects.f_19597_, 0), effects);
    }
}
