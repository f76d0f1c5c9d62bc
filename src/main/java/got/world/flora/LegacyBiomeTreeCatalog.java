/*
 * Reads a per-biome table of weighted legacy tree types from a classpath JSON resource once,
 * during class initialisation. attempts derives a per-chunk count from a biome's density, choose
 * draws a legacy type string by weight, and species maps such a string onto a GOTTreeSpecies.
 * choose returns null for a biome missing from the table, and species turns null into its
 * fallback, so the output of choose can go straight into species.
 */
package got.world.flora;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

public final class LegacyBiomeTreeCatalog {
    private record Tree(String type, int weight) {}
    /**
     * density holds the JSON trees_per_chunk value; the trees list keeps the array order and is an
     * immutable copy.
     */
    private record Palette(int density, List<Tree> trees) {}
    /**
     * Filled by load during class initialisation; an exception thrown there makes initialisation
     * of this class fail.
     */
    private static final Map<String, Palette> PALETTES = load();

    private LegacyBiomeTreeCatalog() {}

    /**
     * Expects a root object keyed by biome. Each value holds an integer trees_per_chunk and a
     * trees array of objects, each with a string type and an integer weight. An absent resource or
     * an IOException becomes an IllegalStateException.
     */
    private static Map<String, Palette> load() {
        InputStream input = LegacyBiomeTreeCatalog.class.getResourceAsStream("/data/got/worldgen/legacy_tree_palettes.json");
        if (input == null) {
            throw new IllegalStateException("Missing legacy tree palette catalogue");
        }
        try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            Map<String, Palette> result = new HashMap<>();
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                JsonObject object = entry.getValue().getAsJsonObject();
                List<Tree> trees = new ArrayList<>();
                for (JsonElement element : object.getAsJsonArray("trees")) {
                    JsonObject tree = element.getAsJsonObject();
                    trees.add(new Tree(tree.get("type").getAsString(), tree.get("weight").getAsInt()));
                }
                result.put(entry.getKey(), new Palette(object.get("trees_per_chunk").getAsInt(), List.copyOf(trees)));
            }
            return Map.copyOf(result);
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot load legacy tree palettes", ex);
        }
    }

    /**
     * Takes the palette density, or fallback for an unlisted biome, scales it by multiplier and
     * rounds it. Example: density 0 with multiplier 1.5 raises base to 1, round(1.5) gives 2, and
     * a third attempt is added when m_188501_ is below 0.15.
     */
    public static int attempts(String biome, float fallback, float multiplier, RandomSource random) {
        Palette palette = PALETTES.get(biome);
        float base = palette == null ? fallback : palette.density();
        if (multiplier > 1.0F) {
            base = Math.max(base, 1.0F);
        }
        int attempts = Math.round(base * multiplier);
        if (random.m_188501_() < 0.1F * multiplier) {
            attempts++;
        }
        // A negative fallback or multiplier can drive the count below zero; this clamps it to 0.
        return Math.max(0, attempts);
    }

    public static String choose(String biome, RandomSource random) {
        Palette palette = PALETTES.get(biome);
        if (palette == null) {
            return null;
        }
        // A listed biome with an empty trees array yields "OAK", which species resolves to
        // GOTTreeSpecies.OAK.
        if (palette.trees().isEmpty()) {
            return "OAK";
        }
        int totalWeight = palette.trees().stream().mapToInt(Tree::weight).sum();
        int selected = random.m_188503_(totalWeight);
        // Subtracts weights in list order until selected drops below 0. With weights 3 and 1, a
        // selected value of 0 to 2 picks the first tree and 3 picks the second.
        for (Tree tree : palette.trees()) {
            selected -= tree.weight();
            if (selected < 0) {
                return tree.type();
            }
        }
        // Reached only if no subtraction took selected below zero; returns the first tree.
        return palette.trees().get(0).type();
    }

    public static GOTTreeSpecies species(String type, GOTTreeSpecies fallback) {
        if (type == null) {
            return fallback;
        }
        // These prefixes are checked before the generic loop, because that loop matches name() +
        // "_" in declaration order and would send ULTHOS_RED_OAK to ULTHOS and OAK_DEAD to OAK.
        if (type.startsWith("ULTHOS_GREEN_OAK")) {
            return GOTTreeSpecies.GREEN_OAK;
        }
        if (type.startsWith("ULTHOS_RED_OAK")) {
            return GOTTreeSpecies.ULTHOS_RED;
        }
        if (type.startsWith("ULTHOS_OAK")) {
            return GOTTreeSpecies.ULTHOS;
        }
        if (type.startsWith("IBBEN_PINE")) {
            return GOTTreeSpecies.IBBINIA;
        }
        // Needs its own check, since DRAGONBLOOD neither equals DRAGON nor starts with DRAGON_.
        if (type.startsWith("DRAGONBLOOD")) {
            return GOTTreeSpecies.DRAGON;
        }
        if (type.startsWith("BIRCH")) {
            return GOTTreeSpecies.VANILLA_BIRCH;
        }
        if (type.startsWith("SPRUCE")) {
            return GOTTreeSpecies.VANILLA_SPRUCE;
        }
        if (type.startsWith("JUNGLE")) {
            return GOTTreeSpecies.VANILLA_JUNGLE;
        }
        if (type.startsWith("ACACIA")) {
            return GOTTreeSpecies.VANILLA_ACACIA;
        }
        if (type.startsWith("DARK_OAK")) {
            return GOTTreeSpecies.VANILLA_DARK_OAK;
        }
        if (type.equals("OAK_DEAD")) {
            return GOTTreeSpecies.DEAD_OAK;
        }
        // The first match in declaration order wins, either exact or as a name() + "_" prefix;
        // PINE_LARGE gives PINE, and an unmatched type falls through to fallback.
        for (GOTTreeSpecies species : GOTTreeSpecies.values()) {
            if (type.equals(species.name()) || type.startsWith(species.name() + "_")) {
                return species;
            }
        }
        return fallback;
    }
}
