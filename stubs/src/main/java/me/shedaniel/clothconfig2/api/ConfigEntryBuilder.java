/* Stand-in of Cloth Config's ConfigEntryBuilder for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import net.minecraft.network.chat.Component;

/**
 * Offers only boolean, int and double entries, whereas Cloth Config's entry builder also makes
 * strings, enums, sliders, lists and more.
 */
public interface ConfigEntryBuilder {
    static ConfigEntryBuilder create() {
        return new ConfigEntryBuilder() {
        };
    }

    default BooleanToggleBuilder startBooleanToggle(Component fieldNameKey, boolean value) {
        return new BooleanToggleBuilder(fieldNameKey, value);
    }

    default IntFieldBuilder startIntField(Component fieldNameKey, int value) {
        return new IntFieldBuilder(fieldNameKey, value);
    }

    default DoubleFieldBuilder startDoubleField(Component fieldNameKey, double value) {
        return new DoubleFieldBuilder(fieldNameKey, value);
    }
}
