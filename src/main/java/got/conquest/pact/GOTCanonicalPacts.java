/*
 * Defines a fixed list of nine canonical pacts, one per faction id, and finds them by id. Each id
 * is a name-based UUID derived from the faction id, so it comes out the same on every run without
 * being stored.
 */
package got.conquest.pact;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The built-in pacts, one per playable faction. Their ids are fixed, so saved state finds them
 * again on every server.
 */
public final class GOTCanonicalPacts {
    /**
     * List.of makes the list unmodifiable, and its order is the order all() returns.
     */
    private static final List<CanonicalPact> ALL = List.of(
            pact("north", "The North"),
            pact("arryn", "The Vale of Arryn"),
            pact("stormlands", "The Stormlands"),
            pact("riverlands", "The Riverlands"),
            pact("dorne", "Dorne"),
            pact("ironborn", "The Iron Islands"),
            pact("wildling", "The Free Folk"),
            pact("westerlands", "The Westerlands"),
            pact("reach", "The Reach"));

    private GOTCanonicalPacts() {
    }

    public static List<CanonicalPact> all() {
        return ALL;
    }

    /**
     * Linear scan of the nine pacts; an id that matches none gives an empty Optional.
     */
    public static Optional<CanonicalPact> byId(UUID id) {
        return ALL.stream().filter(pact -> pact.id().equals(id)).findFirst();
    }

    private static CanonicalPact pact(String factionId, String name) {
        // UUID.nameUUIDFromBytes gives a type 3 UUID that depends only on these bytes, so changing
        // the prefix or a faction id would change the id and lose the link to saved state.
        UUID id = UUID.nameUUIDFromBytes(("got:canonical_pact/" + factionId).getBytes(StandardCharsets.UTF_8));
        return new CanonicalPact(id, name, factionId);
    }

    public record CanonicalPact(UUID id, String name, String factionId) {
    }
}
