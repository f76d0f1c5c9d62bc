// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraftforge.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.*;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagData;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The host's part: loads the @Mod classes found on the class path (once per JVM, as a game process would), then
 * starts a server with one overworld, fills data and commands, and runs players' command lines between ticks.
 */
public final class StandInLauncher {
    /** When true, every chat line a player receives is printed as it arrives. */
    public static boolean echoChat;
    private static final List<FMLJavaModLoadingContext> MODS = new ArrayList<>();
    private static boolean modsLoaded;
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private StandInLauncher(MinecraftServer server) { this.server = server; }

    /** A fresh server (the previous one is dropped) with the mods loaded, tags and recipes read and commands registered. */
    public static synchronized StandInLauncher start() {
        if (!modsLoaded) { modsLoaded = true; loadMods(); }
        Minecraft client = Minecraft.m_91087_();
        client.f_91074_ = null;
        client.f_91080_ = null;
        StandInLauncher launcher = new StandInLauncher(new MinecraftServer());
        TagData.load();
        RecipeManager.load();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(launcher.dispatcher));
        return launcher;
    }

    public MinecraftServer server() { return server; }

    /** Logs a player in; the first one is the in-process client's player (an integrated server's host). */
    public ServerPlayer login(String name) {
        ServerPlayer player = server.m_6846_().login(name);
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || server.m_6846_().m_11259_(client.f_91074_.m_20148_()) == null) client.f_91074_ = player;
        return player;
    }

    /** Runs a command line as the player typed it (a leading '/' is optional); errors go to the player's chat as the server sends them. */
    public int run(ServerPlayer player, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        try {
            return dispatcher.execute(line, new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
            player.m_213846_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            player.m_213846_(Component.m_237113_("That command failed: " + e));
        }
        return 0;
    }

    /** n server ticks, each followed by a client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            Minecraft.m_91087_().tick();
        }
    }

    /** args[0]: the player's name (default Dev). Each line of standard input runs as that player's command, then the server ticks once. */
    public static void main(String[] args) throws IOException {
        echoChat = true;
        StandInLauncher launcher = start();
        ServerPlayer player = launcher.login(args.length > 0 ? args[0] : "Dev");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            ServerPlayer now = launcher.server.m_6846_().m_11259_(player.m_20148_());
            if (now != null) player = now;
            if (!line.isBlank()) launcher.run(player, line.strip());
            launcher.tick(1);
        }
        launcher.server.m_6846_().logout(player);
    }

    // ---- mod loading ----

    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** Constructs each @Mod class, registers its packages' @Mod.EventBusSubscriber classes, fires the registry phase, common setup and the client's setup. */
    private static void loadMods() {
        ClassLoader loader = StandInLauncher.class.getClassLoader();
        Map<String, List<String>> roots = scanClassPath();
        Set<Class<?>> constructed = new HashSet<>();
        for (List<String> names : roots.values()) {
            for (String name : names) {
                Class<?> cls = load(name, loader);
                Mod mod = cls == null ? null : cls.getAnnotation(Mod.class);
                if (mod == null || !constructed.add(cls)) continue;
                FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
                MODS.add(context);
                construct(cls, context);
                String pkg = cls.getPackageName().isEmpty() ? "" : cls.getPackageName() + ".";
                for (String other : names) {
                    Class<?> sub = other.startsWith(pkg) ? load(other, loader) : null;
                    Mod.EventBusSubscriber s = sub == null ? null : sub.getAnnotation(Mod.EventBusSubscriber.class);
                    if (s == null || !(s.modid().isEmpty() || s.modid().equals(mod.value())) || !Arrays.asList(s.value()).contains(DistExecutor.DIST)) continue;
                    (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(sub);
                }
            }
        }
        // The built-in entries go in first, then each registry in order gets its registry event on every mod bus.
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) registry.bootstrap();
        for (ForgeRegistry<?> registry : ForgeRegistry.all())
            for (FMLJavaModLoadingContext mod : MODS) mod.getModEventBus().post(new RegisterEvent(registry));
        for (FMLJavaModLoadingContext mod : MODS) mod.getModEventBus().post(new EntityAttributeCreationEvent());
        for (FMLJavaModLoadingContext mod : MODS) mod.getModEventBus().post(new FMLCommonSetupEvent());
        // The in-process client sets up: renderers for the entity types.
        for (FMLJavaModLoadingContext mod : MODS) mod.getModEventBus().post(new EntityRenderersEvent.RegisterRenderers());
    }

    private static void construct(Class<?> cls, FMLJavaModLoadingContext context) {
        FMLJavaModLoadingContext.setCurrent(context);
        try {
            Constructor<?> withContext = null, plain = null;
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                if (c.getParameterCount() == 0) plain = c;
                else if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == FMLJavaModLoadingContext.class) withContext = c;
            }
            if (withContext == null && plain == null) throw new IllegalStateException("@Mod class " + cls.getName() + " has no usable constructor");
            Constructor<?> c = withContext != null ? withContext : plain;
            c.setAccessible(true);
            if (c == withContext) c.newInstance(context); else c.newInstance();
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            throw new IllegalStateException("Failed to construct mod " + cls.getName(), cause);
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** Per class path root (directory or jar, following jars' Class-Path manifests): the classes that mention @Mod or @Mod.EventBusSubscriber. */
    private static Map<String, List<String>> scanClassPath() {
        Map<String, List<String>> found = new LinkedHashMap<>();
        Deque<Path> todo = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) if (!entry.isEmpty()) todo.add(Paths.get(entry).toAbsolutePath().normalize());
        // A launcher such as Maven's exec:java puts the project on its own URL class loader instead.
        if (StandInLauncher.class.getClassLoader() instanceof java.net.URLClassLoader urls)
            for (java.net.URL url : urls.getURLs()) if ("file".equals(url.getProtocol())) todo.add(Paths.get(java.net.URI.create(url.toString())).toAbsolutePath().normalize());
        Set<Path> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            Path root = todo.poll();
            if (!seen.add(root) || !Files.exists(root)) continue;
            List<String> names = new ArrayList<>();
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                            if (mentions(Files.readAllBytes(f))) names.add(className(root.relativize(f).toString().replace(File.separatorChar, '/')));
                    }
                } else {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        Manifest mf = jar.getManifest();
                        String cp = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                        if (cp != null) for (String ref : cp.trim().split("\\s+")) todo.add(classPathRef(root, ref));
                        for (JarEntry e : Collections.list(jar.entries()))
                            if (e.getName().endsWith(".class") && mentions(jar.getInputStream(e).readAllBytes())) names.add(className(e.getName()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot scan " + root, e);
            }
            if (!names.isEmpty()) found.put(root.toString(), names);
        }
        return found;
    }

    private static Path classPathRef(Path jar, String ref) {
        try {
            return Paths.get(jar.toUri().resolve(ref)).toAbsolutePath().normalize();
        } catch (RuntimeException e) {
            return jar.resolveSibling(ref).toAbsolutePath().normalize();
        }
    }

    private static boolean mentions(byte[] bytes) {
        String s = new String(bytes, StandardCharsets.ISO_8859_1);
        return s.contains(MOD) || s.contains(SUBSCRIBER);
    }

    private static String className(String path) { return path.substring(0, path.length() - ".class".length()).replace('/', '.'); }
}
