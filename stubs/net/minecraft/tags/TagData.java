// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Plumbing: tag contents by id. Tags are keyed "ns:folder/path" (folder = blocks, items, entity_types, ...); entries are
 * ids or "#ns:path" references to another tag of the same folder. Built-in vanilla tags come first, then every
 * data/ns/tags/**.json on the class path ("replace": true drops what came before).
 */
public final class TagData {
    private static final Map<String, List<String>> RAW = new HashMap<>();
    private static final Map<String, Set<ResourceLocation>> RESOLVED = new HashMap<>();
    private static boolean loaded;

    private TagData() {}

    public static synchronized void load() {
        RAW.clear();
        RESOLVED.clear();
        builtIns();
        // Files are applied in sorted key order, so for one tag in several roots the source string
        // decides which comes later and whose "replace" wins; the game applies data packs in pack
        // order.
        Map<String, byte[]> files = new TreeMap<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : TagData.class.getClassLoader();
            Set<String> seen = new HashSet<>();
            for (Enumeration<URL> roots = cl.getResources("data"); roots.hasMoreElements(); ) {
                URL u = roots.nextElement();
                if (seen.add(u.toString())) scanRoot(u, files);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list tag files", e);
        }
        files.forEach((name, bytes) -> {
            JsonObject o = JsonParser.parseReader(new InputStreamReader(new java.io.ByteArrayInputStream(bytes), StandardCharsets.UTF_8)).getAsJsonObject();
            int sep = name.indexOf("|");
            String key = name.substring(0, sep);
            List<String> entries = RAW.computeIfAbsent(key, k -> new ArrayList<>());
            if (o.has("replace") && o.get("replace").getAsBoolean()) entries.clear();
            // Object entries keep only their "id"; "required" is not read and no entry is checked
            // against a registry, whereas the game skips missing optional entries and fails the
            // tag on a missing required one.
            if (o.has("values")) for (JsonElement v : o.getAsJsonArray("values")) entries.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
        });
        loaded = true;
    }

    /** files: "ns:folder/path|source" -> bytes, so the same tag from several roots merges in a stable order. */
    private static void scanRoot(URL root, Map<String, byte[]> files) throws Exception {
        if (root.getProtocol().equals("file")) {
            Path base = Path.of(root.toURI());
            try (Stream<Path> walk = Files.walk(base)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    String rel = base.relativize(p).toString().replace(File.separatorChar, '/');
                    if (Files.isRegularFile(p)) add("data/" + rel, root.toString(), Files.readAllBytes(p), files);
                }
            }
        } else if (root.getProtocol().equals("jar")) {
            String path = root.getPath();
            try (JarFile jar = new JarFile(new File(new URL(path.substring(0, path.indexOf("!/"))).toURI()))) {
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                    JarEntry e = en.nextElement();
                    if (!e.isDirectory() && e.getName().startsWith("data/")) try (InputStream in = jar.getInputStream(e)) { add(e.getName(), path, in.readAllBytes(), files); }
                }
            }
        }
    }

    private static void add(String name, String source, byte[] bytes, Map<String, byte[]> files) {
        String[] parts = name.split("/", 4);
        if (parts.length < 4 || !parts[2].equals("tags") || !name.endsWith(".json")) return;
        files.put(parts[1] + ":" + parts[3].substring(0, parts[3].length() - 5) + "|" + source, bytes);
    }

    private static void put(String folder, String tag, String... entries) {
        for (String f : folder.split(",")) Collections.addAll(RAW.computeIfAbsent("minecraft:" + f + "/" + tag, k -> new ArrayList<>()), entries);
    }

    /** The tags the mod names, holding the vanilla blocks (and their items) the stand-in registers. */
    private static void builtIns() {
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak"}) {
            put("blocks,items", "logs", "minecraft:" + wood + "_log");
            put("blocks,items", "leaves", "minecraft:" + wood + "_leaves");
        }
        put("blocks", "dirt", "minecraft:dirt", "minecraft:grass_block", "minecraft:mud");
        put("blocks", "sand", "minecraft:sand");
    }

    public static String folder(ResourceKey<?> registryKey) {
        String p = registryKey.m_135782_().m_135815_();
        return switch (p) { case "block", "item", "entity_type", "fluid", "game_event" -> p + "s"; default -> p; };
    }

    public static synchronized Set<ResourceLocation> values(TagKey<?> tag) {
        if (!loaded) load();
        return resolve(tag.location().m_135827_() + ":" + folder(tag.registry()) + "/" + tag.location().m_135815_(), new HashSet<>());
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) { return id != null && values(tag).contains(id); }

    private static Set<ResourceLocation> resolve(String key, Set<String> visiting) {
        Set<ResourceLocation> done = RESOLVED.get(key);
        if (done != null) return done;
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (visiting.add(key)) {
            String folder = key.substring(key.indexOf(':') + 1, key.lastIndexOf('/') < 0 ? key.length() : key.indexOf('/'));
            for (String e : RAW.getOrDefault(key, List.of())) {
                if (e.startsWith("#")) {
                    ResourceLocation ref = new ResourceLocation(e.substring(1));
                    out.addAll(resolve(ref.m_135827_() + ":" + folder + "/" + ref.m_135815_(), visiting));
                } else out.add(new ResourceLocation(e));
            }
            visiting.remove(key);
        }
        Set<ResourceLocation> result = Collections.unmodifiableSet(out);
        RESOLVED.put(key, result);
        return result;
    }
}
