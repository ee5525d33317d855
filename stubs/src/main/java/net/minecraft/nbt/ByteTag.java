/* Stand-in of Minecraft's ByteTag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    ByteTag(byte data) { this.data = data; }

    @Override public long m_7046_() { return data; }

    @Override public String m_7916_() { return data + "b"; }

    @Override public boolean equals(Object o) { return o instanceof ByteTag t && t.data == data; }

    @Override public int hashCode() { return Byte.hashCode(data); }
}
