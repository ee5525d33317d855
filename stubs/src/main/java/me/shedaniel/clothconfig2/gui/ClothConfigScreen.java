/* Stand-in of Cloth Config's config screen for running the mod outside the game: plain work, not the real thing. */
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The config screen: its tabs and entries. The stand-in draws nothing; the launcher lists the entries and
 * types into one by "category/entry", then saves.
 */
public class ClothConfigScreen extends Screen {
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    /** Plumbing: "category/entry = value" for every entry, tab by tab, in screen order. */
    public List<String> standinEntries() {
        List<String> out = new ArrayList<>();
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                out.add(category.getCategoryKey().getString() + "/" + entry.getFieldName().getString() + " = " + entry.getValue());
            }
        }
        return out;
    }

    /**
     * Plumbing: types the value into the entry named "category/entry" (names match ignoring case and spaces;
     * an entry name may itself hold '/'), then saves as the Save button does: every entry hands its value to
     * its save consumer, then the saving runnable runs. Returns true once saved; throws
     * IllegalArgumentException with the screen's error text when there is no such entry or it refuses the value.
     */
    public boolean standinSet(String path, String value) {
        String wanted = norm(path);
        for (ConfigCategory category : categories) {
            String prefix = norm(category.getCategoryKey().getString()) + "/";
            if (!wanted.startsWith(prefix)) {
                continue;
            }
            String entryName = wanted.substring(prefix.length());
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (norm(entry.getFieldName().getString()).equals(entryName)) {
                    entry.standinType(value);
                    save();
                    return true;
                }
            }
        }
        throw new IllegalArgumentException("No config entry " + path);
    }

    private void save() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                entry.save();
            }
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
    }

    private static String norm(String s) {
        return s.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
