/* Stand-in of Minecraft's Container for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots (a chest, a player's inventory). */
public interface Container {
    int m_6643_(); // getContainerSize

    ItemStack m_8020_(int slot); // getItem

    void m_6836_(int slot, ItemStack stack); // setItem

    void m_6596_(); // setChanged
}
