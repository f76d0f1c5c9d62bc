// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private static final DynamicCommandExceptionType INVALID_INT = new DynamicCommandExceptionType(v -> new LiteralMessage("Not a whole number: " + v));

    private IntegerArgumentType() {}

    /** A whole number, optionally negative. */
    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    /**
     * Brigadier's reader also takes dots, so it fails "1.5" as a bad integer. This stub stops at
     * the dot and returns 1.
     */
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-')) reader.skip();
        String number = reader.getString().substring(start, reader.getCursor());
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw INVALID_INT.createWithContext(reader, number);
        }
    }
}
