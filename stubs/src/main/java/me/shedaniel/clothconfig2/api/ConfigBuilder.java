/* Stand-in of Cloth Config's ConfigBuilder for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.ConfigBuilderImpl;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public interface ConfigBuilder {
    static ConfigBuilder create() {
        return new ConfigBuilderImpl();
    }

    ConfigBuilder setParentScreen(Screen parent);

    ConfigBuilder setTitle(Component title);

    ConfigEntryBuilder entryBuilder();

    /** The tab with this name; made (after the existing ones) when there is none yet. */
    ConfigCategory getOrCreateCategory(Component categoryKey);

    /** Runs once after every entry has been saved. */
    ConfigBuilder setSavingRunnable(Runnable runnable);

    Screen build();
}
