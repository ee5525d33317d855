/* Stand-in of Cloth Config's BooleanToggleBuilder for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.network.chat.Component;

/**
 * Lacks Cloth Config's setDefaultValue and other setters, so entries built here carry no default
 * to reset to.
 */
public class BooleanToggleBuilder {
    private final Component fieldName;
    private final boolean value;
    private Component[] tooltip;
    private Consumer<Boolean> saveConsumer;

    public BooleanToggleBuilder(Component fieldName, boolean value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public BooleanToggleBuilder setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public BooleanToggleBuilder setSaveConsumer(Consumer<Boolean> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public BooleanListEntry build() {
        return new BooleanListEntry(fieldName, value, tooltip, saveConsumer);
    }
}
