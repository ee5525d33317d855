/* Stand-in of Minecraft's NBT Tag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_(); // copy

    String m_7916_(); // getAsString
}
