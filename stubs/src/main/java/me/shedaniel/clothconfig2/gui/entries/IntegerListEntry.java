/* Stand-in of Cloth Config's IntegerListEntry for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/**
 * Checks the typed text against the bounds and throws on a rejected value, where Cloth Config
 * shows the error beside the entry and disables saving.
 */
public class IntegerListEntry extends AbstractConfigListEntry<Integer> {
    private final int minimum;
    private final int maximum;

    public IntegerListEntry(Component fieldName, int value, int minimum, int maximum, Component[] tooltip, Consumer<Integer> saveConsumer) {
        super(fieldName, value, tooltip, saveConsumer);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    protected Integer parse(String text) {
        int v;
        try {
            v = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a valid number! (Integer)");
        }
        if (v < minimum) {
            throw new IllegalArgumentException("Value too small! min: " + minimum);
        }
        if (v > maximum) {
            throw new IllegalArgumentException("Value too large! max: " + maximum);
        }
        return v;
    }
}
