// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public String value() { return value; }
    public byte id() { return STRING; }
    public StringTag copy() { return this; }

    /**
     * Chooses the quote by which kinds occur, where Minecraft goes by whichever quote comes first.
     */
    public static String quote(String s) {
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder sb = new StringBuilder().append(q);
        for (char c : s.toCharArray()) { if (c == '\\' || c == q) sb.append('\\'); sb.append(c); }
        return sb.append(q).toString();
    }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && value.equals(t.value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return quote(value); }
}
