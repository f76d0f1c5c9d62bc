// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike Brigadier's Suggestions, this one keeps no overall range, and it has no getRange.
 */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) { this.suggestions = List.copyOf(suggestions); }

    public List<Suggestion> getList() { return suggestions; }
    public String toString() { return "Suggestions" + suggestions; }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /** One list from many: duplicates dropped, sorted by text ignoring case, range spanning them all. */
    public static Suggestions merge(String command, Collection<Suggestions> inputs) {
        Map<String, Suggestion> all = new LinkedHashMap<>();
        for (Suggestions s : inputs) for (Suggestion x : s.suggestions) all.putIfAbsent(x.getRange() + x.getText(), x);
        return create(command, all.values());
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) { start = Math.min(start, s.getRange().getStart()); end = Math.max(end, s.getRange().getEnd()); }
        StringRange range = new StringRange(start, end);
        List<Suggestion> out = new ArrayList<>();
        // Widened suggestions are not deduplicated here, unlike in Brigadier's create, so two that
        // widen to the same text both stay.
        for (Suggestion s : suggestions) out.add(s.getRange().equals(range) ? s : widen(command, s, range));
        out.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(out);
    }

    private static Suggestion widen(String command, Suggestion s, StringRange range) {
        String text = command.substring(range.getStart(), s.getRange().getStart()) + s.getText() + command.substring(s.getRange().getEnd(), range.getEnd());
        return new Suggestion(range, text);
    }
}
