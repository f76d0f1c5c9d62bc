// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    /** One unquoted word: letters, digits and _ - . + */
    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    /** One word, or a "quoted phrase" (or 'single quoted') with \ escapes. */
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case SINGLE_WORD: return reader.readUnquotedString();
            default: return reader.readString();
        }
    }

    /** Quotes the text when it would not read back as one unquoted word. */
    public static String escapeIfRequired(String input) {
        for (char c : input.toCharArray()) if (!StringReader.isAllowedInUnquotedString(c)) return escape(input);
        return input;
    }

    private static String escape(String input) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : input.toCharArray()) { if (c == '\\' || c == '"') out.append('\\'); out.append(c); }
        return out.append('"').toString();
    }

    public String toString() { return type == StringType.SINGLE_WORD ? "word()" : "string()"; }
}
