// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Plumbing: the one store behind a registry, seen as Forge's IForgeRegistry and as the game's Registry. */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();
    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final String bootstrapClass;
    private boolean booted;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey, String bootstrapClass) {
        this.key = key; this.defaultKey = defaultKey; this.bootstrapClass = bootstrapClass;
    }

    /** The store for a registry key, made on first use. defaultKey: the entry unknown ids resolve to (air); bootstrapClass: the class whose static init registers the built-in entries. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key, ResourceLocation defaultKey, String bootstrapClass) {
        return (ForgeRegistry<V>) ALL.computeIfAbsent(key.m_135782_(), k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key, defaultKey, bootstrapClass));
    }
    /** The store for a key; the standard ones (ForgeRegistries) keep their defaults and bootstrap classes. */
    public static <V> ForgeRegistry<V> of(ResourceKey<? extends Registry<V>> key) { standard(); return of(key, null, null); }
    @SuppressWarnings("unchecked")
    public static <V> Optional<ForgeRegistry<V>> find(ResourceKey<? extends Registry<? extends V>> key) {
        standard();
        synchronized (ForgeRegistry.class) { return Optional.ofNullable((ForgeRegistry<V>) ALL.get(key.m_135782_())); }
    }
    public static List<ForgeRegistry<?>> all() { standard(); synchronized (ForgeRegistry.class) { return List.copyOf(ALL.values()); } }
    private static void standard() { Objects.requireNonNull(ForgeRegistries.BLOCKS); }

    /** Forces the built-in entries in: the bootstrap class's static init registers them. */
    public void bootstrap() {
        if (booted || bootstrapClass == null) return;
        booted = true;
        try {
            Class.forName(bootstrapClass, true, ForgeRegistry.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        }
    }

    public synchronized <T extends V> T register(ResourceLocation id, T value) {
        V old = byId.get(id);
        if (old != null && old != value) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        if (byValue.containsKey(value) && !byValue.get(value).equals(id)) throw new IllegalStateException("Object registered twice: " + id + " and " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    public ResourceLocation getKey(V value) { bootstrap(); ResourceLocation id = byValue.get(value); return id != null ? id : defaultKey; }
    public V getValue(ResourceLocation id) { bootstrap(); V v = byId.get(id); return v != null || defaultKey == null ? v : byId.get(defaultKey); }
    public boolean containsKey(ResourceLocation id) { bootstrap(); return byId.containsKey(id); }
    public Collection<V> getValues() { bootstrap(); return Collections.unmodifiableCollection(byId.values()); }
    public Set<ResourceLocation> getKeys() { bootstrap(); return Collections.unmodifiableSet(byId.keySet()); }
    public Iterator<V> iterator() { return getValues().iterator(); }

    public ResourceLocation m_7981_(V value) { return getKey(value); }
    public V m_7745_(ResourceLocation id) { return getValue(id); }
    public Optional<V> m_6612_(ResourceLocation id) { bootstrap(); return Optional.ofNullable(byId.get(id)); }

    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
