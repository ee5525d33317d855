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
}
