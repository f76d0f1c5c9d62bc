package got.conquest.military;

import got.common.world.map.GOTWaypoint;
import got.conquest.pact.GOTCanonicalPacts;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * The starting forces of each canonical pact. VERSION is the definition version seeded into
 * GOTPactMilitaryState; version 1 is the only one so far, so the v1 figures are the current ones.
 */
public final class GOTCanonicalMilitarySeeds {
    public static final int VERSION = 1;

    private GOTCanonicalMilitarySeeds() {
    }

    public record UnitSeed(GOTMilitaryUnitTemplate template, int count) {
    }

    /** Empty for a pact that is not canonical. */
    public static List<UnitSeed> forPact(UUID pactId) {
        return GOTCanonicalPacts.byId(pactId).map(pact -> List.of(
                new UnitSeed(template(pact.factionId(), "soldier", "Soldier", 20), 60),
                new UnitSeed(template(pact.factionId(), "archer", "Archer", 25), 30),
                new UnitSeed(template(pact.factionId(), "knight", "Knight", 100), 10))).orElse(List.of());
    }

    /** Template key to the pact's home waypoint, the first waypoint of its faction. */
    public static Map<String, String> sites(UUID pactId) {
        LinkedHashMap<String, String> sites = new LinkedHashMap<>();
        GOTCanonicalPacts.byId(pactId).ifPresent(pact -> {
            for (GOTWaypoint waypoint : GOTWaypoint.values()) {
                if (waypoint.factionId().equals(pact.factionId())) {
                    forPact(pactId).forEach(seed -> sites.put(seed.template().key(), waypoint.name()));
                    break;
                }
            }
        });
        return sites;
    }

    public static int legacyV1Strength(UUID pactId) {
        return forPact(pactId).stream().mapToInt(UnitSeed::count).sum();
    }

    public static int legacyV1Count(UUID pactId, String templateKey) {
        return forPact(pactId).stream().filter(seed -> seed.template().key().equals(templateKey))
                .mapToInt(UnitSeed::count).sum();
    }

    private static GOTMilitaryUnitTemplate template(String factionId, String roleId, String role, int cost) {
        String faction = Character.toUpperCase(factionId.charAt(0)) + factionId.substring(1).toLowerCase(Locale.ROOT);
        return new GOTMilitaryUnitTemplate(factionId, roleId, faction + " " + role, factionId + "_" + roleId,
                true, 3, cost, new ResourceLocation("got", roleId));
    }
}
