/* Stand-in of Minecraft's SignText for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.network.chat.Component;

/** The four lines on one side of a sign; changing a line gives a new SignText. */
public class SignText {
    private static final Component EMPTY = Component.m_237113_("");
    private final Component[] messages;

    public SignText() {
        this(new Component[] {EMPTY, EMPTY, EMPTY, EMPTY});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    public Component m_276945_(int line, boolean filtered) { // getMessage
        return messages[line];
    }

    public SignText m_276913_(int line, Component text) { // setMessage
        Component[] copy = Arrays.copyOf(messages, messages.length);
        copy[line] = text;
        return new SignText(copy);
    }

    @Override public String toString() {
        return Arrays.stream(messages).map(Component::getString).toList().toString();
    }
}
