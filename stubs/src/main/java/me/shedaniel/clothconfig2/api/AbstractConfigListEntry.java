/* Stand-in of Cloth Config's AbstractConfigListEntry for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** One entry of a config screen: its label, the value being edited, and what saving does with it. */
public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final Consumer<T> saveConsumer;
    private T value;

    protected AbstractConfigListEntry(Component fieldName, T value, Component[] tooltip, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** Hands the current value to the entry's save consumer. */
    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }

    /**
     * Plumbing for the launcher's `config` lines: types the text into the entry. A value the entry refuses
     * (not a number, out of its bounds) leaves it unchanged and throws with the entry's error text.
     */
    public void standinType(String text) {
        value = parse(text.trim());
    }

    protected abstract T parse(String text);
}
