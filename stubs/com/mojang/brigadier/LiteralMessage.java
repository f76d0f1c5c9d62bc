// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String text;

    public LiteralMessage(String text) { this.text = text; }
    public String getString() { return text; }
    public String toString() { return text; }
}
