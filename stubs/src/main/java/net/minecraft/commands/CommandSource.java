/* Stand-in of Minecraft's CommandSource for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever hears a command's feedback. */
public interface CommandSource {
    /** Hears nothing. */
    CommandSource f_80164_ = message -> {
    };

    /** sendSystemMessage */
    void m_213846_(Component message);
}
