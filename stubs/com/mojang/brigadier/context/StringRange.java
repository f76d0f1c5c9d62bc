// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier.context;

/**
 * Of Brigadier's factories, only between is here; at, encompassing, isEmpty and getLength are
 * absent.
 */
public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) { this.start = start; this.end = end; }
    public static StringRange between(int start, int end) { return new StringRange(start, end); }
    public int getStart() { return start; }
    public int getEnd() { return end; }
    public boolean equals(Object o) { return o instanceof StringRange r && r.start == start && r.end == end; }
    public int hashCode() { return 31 * start + end; }
    public String toString() { return "[" + start + ", " + end + ")"; }
}
