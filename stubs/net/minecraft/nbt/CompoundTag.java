// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new HashMap<>();

    public Tag m_128365_(String key, Tag value) { if (value == null) throw new NullPointerException("Null tag for key " + key); return tags.put(key, value); }
    public void putByte(String key, byte v) { tags.put(key, ValueTag.ofByte(v)); }
    public void m_128405_(String key, int v) { tags.put(key, ValueTag.ofInt(v)); }
    public void m_128356_(String key, long v) { tags.put(key, ValueTag.ofLong(v)); }
    public void m_128347_(String key, double v) { tags.put(key, ValueTag.ofDouble(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, ValueTag.ofByte((byte) (v ? 1 : 0))); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128388_(String key, long[] v) { tags.put(key, ValueTag.ofLongs(v)); }
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, ValueTag.ofInts(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public Tag get(String key) { return tags.get(key); }
    public Set<String> keys() { return Collections.unmodifiableSet(tags.keySet()); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.id() == type || type == ANY_NUMERIC && t instanceof ValueTag v && v.isNumber());
    }
    public void m_128473_(String key) { tags.remove(key); }

    private ValueTag numeric(String key) { return tags.get(key) instanceof ValueTag v && v.isNumber() ? v : null; }
    public int m_128451_(String key) { ValueTag v = numeric(key); return v == null ? 0 : v.asInt(); }
    public byte getByte(String key) { ValueTag v = numeric(key); return v == null ? 0 : v.number().byteValue(); }
    public long m_128454_(String key) { ValueTag v = numeric(key); return v == null ? 0L : v.asLong(); }
    public double m_128459_(String key) { ValueTag v = numeric(key); return v == null ? 0.0 : v.asDouble(); }
    public boolean m_128471_(String key) { ValueTag v = numeric(key); return v != null && v.number().byteValue() != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    /**
     * Returns a copy of the stored array, so writes to it leave the tag unchanged, where Minecraft
     * returns the array the tag holds; intArray does the same.
     */
    public long[] m_128467_(String key) { return m_128425_(key, LONG_ARRAY) ? ((long[]) ((ValueTag) tags.get(key)).value()).clone() : new long[0]; }
    public int[] intArray(String key) { return m_128425_(key, INT_ARRAY) ? ((int[]) ((ValueTag) tags.get(key)).value()).clone() : new int[0]; }
    public boolean m_128403_(String key) { return m_128425_(key, INT_ARRAY) && intArray(key).length == 4; }
    public UUID m_128342_(String key) {
        int[] a = intArray(key);
        if (a.length != 4) throw new IllegalArgumentException(key + " holds no UUID");
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    public byte id() { return COMPOUND; }
    public CompoundTag copy() { CompoundTag out = new CompoundTag(); tags.forEach((k, v) -> out.tags.put(k, v.copy())); return out; }

    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String k : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(PLAIN_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(tags.get(k));
        }
        return sb.append('}').toString();
    }
}
