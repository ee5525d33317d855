/* Stand-in of Cloth Config's DoubleListEntry for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/**
 * Checks the typed text against the bounds and throws on a rejected value, where Cloth Config
 * shows the error beside the entry and disables saving.
 */
public class DoubleListEntry extends AbstractConfigListEntry<Double> {
    private final double minimum;
    private final double maximum;

    public DoubleListEntry(Component fieldName, double value, double minimum, double maximum, Component[] tooltip, Consumer<Double> saveConsumer) {
        super(fieldName, value, tooltip, saveConsumer);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    protected Double parse(String text) {
        double v;
        try {
            v = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a valid number! (Double)");
        }
        if (Double.isNaN(v)) {
            throw new IllegalArgumentException("Not a valid number! (Double)");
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
