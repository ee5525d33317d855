/* Stand-in of Minecraft's Items for running the mod outside the game: the items the mod names, each with its id. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties())); // AIR
    public static final Item f_42000_ = register("torch", new BlockItem(Blocks.f_50081_, new Item.Properties())); // TORCH
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties())); // BREAD
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties())); // APPLE
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties())); // PAPER
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties())); // COMPASS
    public static final Item f_42530_ = register("cooked_cod", new Item(new Item.Properties())); // COOKED_COD
    public static final Item f_42531_ = register("cooked_salmon", new Item(new Item.Properties())); // COOKED_SALMON
    public static final Item f_42576_ = register("dried_kelp", new Item(new Item.Properties())); // DRIED_KELP
    public static final Item f_42615_ = register("written_book", new Item(new Item.Properties().m_41487_(16))); // WRITTEN_BOOK

    private static Item register(String path, Item item) {
        item.standinSetId(new ResourceLocation("minecraft", path));
        return item;
    }
}
