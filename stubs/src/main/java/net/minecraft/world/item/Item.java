/* Stand-in of Minecraft's Item for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();
    private ResourceLocation id;

    public Item(Item.Properties properties) {
    }

    @Override public Item m_5456_() { return this; } // asItem

    void standinSetId(ResourceLocation id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /** Stand-in plumbing: the item's registry id. */
    public ResourceLocation standinId() {
        return id;
    }

    /** Stand-in plumbing: the vanilla item with this id, or null. */
    @Nullable
    public static Item standinById(ResourceLocation id) {
        return BY_ID.get(id);
    }

    /** The id's path, as the game shows an item. */
    @Override public String toString() {
        return id == null ? "unregistered_item" : id.m_135815_();
    }

    public static class Properties {
        public Properties m_41487_(int size) { // stacksTo
            return this;
        }
    }
}
