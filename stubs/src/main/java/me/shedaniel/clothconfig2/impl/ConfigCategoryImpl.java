/* Stand-in of Cloth Config's category implementation for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.network.chat.Component;

public class ConfigCategoryImpl implements ConfigCategory {
    private final Component categoryKey;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    ConfigCategoryImpl(Component categoryKey) {
        this.categoryKey = categoryKey;
    }

    @Override
    public Component getCategoryKey() {
        return categoryKey;
    }

    @Override
    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    @Override
    public List<AbstractConfigListEntry<?>> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
