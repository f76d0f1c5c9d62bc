// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** All recipes, read by load() from data/<namespace>/recipes/**.json on the class path. */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final Pattern PATH = Pattern.compile("data/([a-z0-9_.-]+)/recipes/(.+)\\.json");
    /**
     * One static map is shared by every RecipeManager in this stub, unlike vanilla, where each
     * manager instance holds its own recipes.
     */
    private static final Map<ResourceLocation, Recipe<?>> RECIPES = Collections.synchronizedMap(new TreeMap<>((a, b) -> a.toString().compareTo(b.toString())));
    private static final RecipeManager INSTANCE = new RecipeManager();

    public static RecipeManager instance() { return INSTANCE; }

    /** (Re)reads every recipe file; a file that fails to parse is logged and skipped. */
    public static synchronized void load() {
        RECIPES.clear();
        Object bootstrap = RecipeSerializer.SHAPED;
        Map<String, String> files = new TreeMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : RecipeManager.class.getClassLoader();
            List<URL> roots = Collections.list(loader.getResources("data"));
            // Where two roots hold the same file path, the first one scanned keeps it, whereas in
            // vanilla a later data pack overrides an earlier one.
            for (URL root : roots) scan(root, files);
            for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                if (entry.endsWith(".jar") && Files.isRegularFile(Paths.get(entry))) try (JarFile jar = new JarFile(entry)) { scanJar(jar, files); }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            LOGGER.error("Cannot list recipes", e);
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            Matcher m = PATH.matcher(file.getKey());
            if (!m.matches()) continue;
            ResourceLocation id = new ResourceLocation(m.group(1), m.group(2));
            try {
                // Every matching file is parsed; this stub has no Forge step that skips files
                // whose name starts with an underscore or whose conditions fail.
                JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(type);
                if (serializer == null) throw new IllegalArgumentException("No recipe serializer " + type);
                add(serializer.m_6729_(id, json));
            } catch (RuntimeException e) {
                LOGGER.error("Recipe {} could not be read", id, e);
            }
        }
        LOGGER.info("{} recipes read", RECIPES.size());
    }

    private static void scan(URL root, Map<String, String> files) throws IOException, java.net.URISyntaxException {
        if ("file".equals(root.getProtocol())) {
            Path data = Paths.get(root.toURI());
            try (Stream<Path> walk = Files.walk(data)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    String rel = "data/" + data.relativize(p).toString().replace('\\', '/');
                    if (Files.isRegularFile(p) && PATH.matcher(rel).matches()) files.putIfAbsent(rel, Files.readString(p, StandardCharsets.UTF_8));
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            scanJar(((JarURLConnection) root.openConnection()).getJarFile(), files);
        }
    }

    private static void scanJar(JarFile jar, Map<String, String> files) throws IOException {
        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
            JarEntry entry = e.nextElement();
            if (entry.isDirectory() || !PATH.matcher(entry.getName()).matches() || files.containsKey(entry.getName())) continue;
            try (InputStream in = jar.getInputStream(entry)) { files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
        }
    }

    /** Adds or replaces one recipe under its id. */
    public static void add(Recipe<?> recipe) { RECIPES.put(recipe.m_6423_(), recipe); }

    public Collection<Recipe<?>> getRecipes() { synchronized (RECIPES) { return List.copyOf(RECIPES.values()); } }

    public Optional<? extends Recipe<?>> byKey(ResourceLocation id) { return Optional.ofNullable(RECIPES.get(id)); }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : getRecipes()) if (r.type() == type) out.add((T) r);
        return out;
    }

    /** The first recipe of the type (in id order) that matches the container. */
    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level) {
        for (T r : this.<C, T>m_44013_(type)) if (r.m_5818_(container, level)) return Optional.of(r);
        return Optional.empty();
    }
}
