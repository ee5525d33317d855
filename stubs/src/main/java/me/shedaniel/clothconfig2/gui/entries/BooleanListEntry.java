/* Stand-in of Cloth Config's BooleanListEntry for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Locale;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, boolean value, Component[] tooltip, Consumer<Boolean> saveConsumer) {
        super(fieldName, value, tooltip, saveConsumer);
    }

    @Override
    protected Boolean parse(String text) {
        return switch (text.toLowerCase(Locale.ROOT)) {
            case "true", "yes", "on" -> true;
            case "false", "no", "off" -> false;
            default -> throw new IllegalArgumentException("Not a valid boolean (true/false): " + text);
        };
    }
}
