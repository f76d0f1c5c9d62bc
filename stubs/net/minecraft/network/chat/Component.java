// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }

    /** The plain text: own contents (translations resolved) followed by every sibling's. */
    String getString();
    /** Only this component's own text, without siblings. */
    String contents();
    List<Component> siblings();

    static String toJson(Component c) { return MutableComponent.toJsonTree(c).toString(); }
    static MutableComponent fromJson(String json) { return MutableComponent.fromJsonTree(com.google.gson.JsonParser.parseString(json)); }
}
