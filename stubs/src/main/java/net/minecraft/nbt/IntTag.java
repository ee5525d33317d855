/* Stand-in of Minecraft's IntTag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    IntTag(int data) { this.data = data; }

    @Override public long m_7046_() { return data; }

    @Override public String m_7916_() { return data + ""; }

    @Override public boolean equals(Object o) { return o instanceof IntTag t && t.data == data; }

    @Override public int hashCode() { return Integer.hashCode(data); }
}
