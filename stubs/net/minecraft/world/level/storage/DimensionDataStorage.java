// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** SavedData by name: live objects plus their saved NBT "files" ({"data": ...}). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();

    /** computeIfAbsent: the live data, else loaded from its saved file, else created (and kept). */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data != null) return data;
        T created = create.get();
        m_164855_(name, created);
        return created;
    }

    /** get: the live data, else loaded from its saved file, else null. */
    @SuppressWarnings("unchecked")
    @Nullable public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData live = cache.get(name);
        if (live != null) return (T) live;
        CompoundTag file = files.get(name);
        if (file == null) return null;
        T data = load.apply(file.m_128469_("data"));
        cache.put(name, data);
        return data;
    }

    /** set. */
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty data to its file and clears its dirty flag. */
    public void saveAll() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return;
            CompoundTag file = new CompoundTag();
            file.m_128365_("data", data.m_7176_(new CompoundTag()));
            files.put(name, file);
            data.setDirty(false);
        });
    }
    /** Drops the live objects: the next get loads them from the saved files. */
    public void reload() { cache.clear(); }
}
