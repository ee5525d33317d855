/* Stand-in of Minecraft's chat Component for running the mod outside the game: plain text, not the real thing. */
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** The plain text (legacy § codes stay in it, as in the game). */
    @Override
    String getString();

    static MutableComponent m_237113_(String text) { // literal
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String key) { // translatable: no language files here, so the key itself
        return new MutableComponent(key);
    }

    static MutableComponent m_237110_(String key, Object... args) { // translatable with arguments
        StringBuilder sb = new StringBuilder(key);
        for (Object a : args) sb.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        return new MutableComponent(sb.toString());
    }
}
