/* Stand-in of Cloth Config's builder implementation for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilderImpl implements ConfigBuilder {
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = ConfigEntryBuilder.create();
    private Screen parent;
    /**
     * A plain literal title, whereas Cloth Config's default title is a translatable key.
     */
    private Component title = Component.m_237113_("Config");
    private Runnable savingRunnable;

    @Override
    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    @Override
    public ConfigCategory getOrCreateCategory(Component categoryKey) {
        for (ConfigCategory category : categories) {
            if (category.getCategoryKey().getString().equals(categoryKey.getString())) {
                return category;
            }
        }
        ConfigCategory category = new ConfigCategoryImpl(categoryKey);
        categories.add(category);
        return category;
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable runnable) {
        this.savingRunnable = runnable;
        return this;
    }

    @Override
    public Screen build() {
        // Builds even with no categories, where Cloth Config's build throws; the screen gets its
        // own copy of the category list.
        return new ClothConfigScreen(parent, title, new ArrayList<>(categories), savingRunnable);
    }
}
