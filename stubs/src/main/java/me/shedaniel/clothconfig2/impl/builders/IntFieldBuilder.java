/* Stand-in of Cloth Config's IntFieldBuilder for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;
import net.minecraft.network.chat.Component;

/**
 * Lacks Cloth Config's setDefaultValue, removeMin and removeMax, so a bound once set stays.
 */
public class IntFieldBuilder {
    private final Component fieldName;
    private final int value;
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private Component[] tooltip;
    private Consumer<Integer> saveConsumer;

    public IntFieldBuilder(Component fieldName, int value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    public IntFieldBuilder setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public IntFieldBuilder setSaveConsumer(Consumer<Integer> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public IntegerListEntry build() {
        return new IntegerListEntry(fieldName, value, min, max, tooltip, saveConsumer);
    }
}
