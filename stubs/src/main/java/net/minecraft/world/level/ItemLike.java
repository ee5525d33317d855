/* Stand-in of Minecraft's ItemLike for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_(); // asItem
}
