/* Stand-in of Minecraft's DoubleTag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    DoubleTag(double data) { this.data = data; }

    @Override public long m_7046_() { return (long) Math.floor(data); }

    @Override public double m_7061_() { return data; }

    @Override public String m_7916_() { return data + "d"; }

    @Override public boolean equals(Object o) { return o instanceof DoubleTag t && t.data == data; }

    @Override public int hashCode() { return Double.hashCode(data); }
}
