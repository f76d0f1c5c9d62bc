// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier;

public interface Command<S> {
    int run(com.mojang.brigadier.context.CommandContext<S> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
