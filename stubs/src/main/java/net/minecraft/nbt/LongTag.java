/* Stand-in of Minecraft's LongTag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    LongTag(long data) { this.data = data; }

    @Override public long m_7046_() { return data; }

    @Override public String m_7916_() { return data + "L"; }

    @Override public boolean equals(Object o) { return o instanceof LongTag t && t.data == data; }

    @Override public int hashCode() { return Long.hashCode(data); }
}
