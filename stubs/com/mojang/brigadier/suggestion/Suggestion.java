// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) { this.range = range; this.text = text; }
    public StringRange getRange() { return range; }
    public String getText() { return text; }
    /** The input with this suggestion put in place of its range. */
    public String apply(String input) {
        return input.substring(0, Math.min(range.getStart(), input.length())) + text + (range.getEnd() < input.length() ? input.substring(range.getEnd()) : "");
    }
    public String toString() { return text + "@" + range; }
}
