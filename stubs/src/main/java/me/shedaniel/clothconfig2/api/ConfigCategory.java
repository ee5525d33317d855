/* Stand-in of Cloth Config's ConfigCategory for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.network.chat.Component;

/** One tab of a config screen. */
public interface ConfigCategory {
    Component getCategoryKey();

    ConfigCategory addEntry(AbstractConfigListEntry<?> entry);

    List<AbstractConfigListEntry<?>> getEntries();
}
