// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

/** Plumbing: the numeric tags (byte..double) and the three array tags in one class, told apart by id. */
public final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    private ValueTag(byte id, Object value) { this.id = id; this.value = value; }

    public static ValueTag ofByte(byte v) { return new ValueTag(BYTE, v); }
    public static ValueTag ofShort(short v) { return new ValueTag(SHORT, v); }
    public static ValueTag ofInt(int v) { return new ValueTag(INT, v); }
    public static ValueTag ofLong(long v) { return new ValueTag(LONG, v); }
    public static ValueTag ofFloat(float v) { return new ValueTag(FLOAT, v); }
    public static ValueTag ofDouble(double v) { return new ValueTag(DOUBLE, v); }
    /**
     * Array tags copy the caller's array, unlike Minecraft's ByteArrayTag, IntArrayTag and
     * LongArrayTag, which keep the array passed in, so later writes to that array do not show in
     * the tag.
     */
    public static ValueTag ofBytes(byte[] v) { return new ValueTag(BYTE_ARRAY, v.clone()); }
    public static ValueTag ofInts(int[] v) { return new ValueTag(INT_ARRAY, v.clone()); }
    public static ValueTag ofLongs(long[] v) { return new ValueTag(LONG_ARRAY, v.clone()); }

    public byte id() { return id; }
    public Object value() { return value; }
    public boolean isNumber() { return value instanceof Number; }
    public Number number() { return value instanceof Number n ? n : 0; }
    public long asLong() { return id == FLOAT || id == DOUBLE ? (long) Math.floor(number().doubleValue()) : number().longValue(); }
    public int asInt() { return id == FLOAT || id == DOUBLE ? (int) Math.floor(number().doubleValue()) : number().intValue(); }
    public double asDouble() { return number().doubleValue(); }

    public ValueTag copy() {
        return switch (id) {
            case BYTE_ARRAY -> ofBytes((byte[]) value);
            case INT_ARRAY -> ofInts((int[]) value);
            case LONG_ARRAY -> ofLongs((long[]) value);
            default -> this;
        };
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ValueTag t) || t.id != id) return false;
        // Float and double values compare with Float.equals and Double.equals, so 0.0f and -0.0f
        // are unequal and NaN equals NaN, unlike Minecraft's FloatTag and DoubleTag, which compare
        // with ==.
        return value instanceof byte[] b ? Arrays.equals(b, (byte[]) t.value) : value instanceof int[] i ? Arrays.equals(i, (int[]) t.value)
                : value instanceof long[] l ? Arrays.equals(l, (long[]) t.value) : value.equals(t.value);
    }

    @Override public int hashCode() {
        return 31 * id + (value instanceof byte[] b ? Arrays.hashCode(b) : value instanceof int[] i ? Arrays.hashCode(i) : value instanceof long[] l ? Arrays.hashCode(l) : Objects.hashCode(value));
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (id) {
            case BYTE -> sb.append(value).append('b');
            case SHORT -> sb.append(value).append('s');
            case INT -> sb.append(value);
            case LONG -> sb.append(value).append('L');
            case FLOAT -> sb.append(value).append('f');
            case DOUBLE -> sb.append(value).append('d');
            case BYTE_ARRAY -> { sb.append("[B;"); byte[] a = (byte[]) value; for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('b'); sb.append(']'); }
            case INT_ARRAY -> { sb.append("[I;"); int[] a = (int[]) value; for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]); sb.append(']'); }
            default -> { sb.append("[L;"); long[] a = (long[]) value; for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('L'); sb.append(']'); }
        }
        return sb.toString();
    }
}
