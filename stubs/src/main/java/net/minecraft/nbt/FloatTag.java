/* Stand-in of Minecraft's FloatTag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) { this.data = data; }

    @Override public long m_7046_() { return (long) Math.floor(data); }

    @Override public double m_7061_() { return data; }

    @Override public String m_7916_() { return data + "f"; }

    @Override public boolean equals(Object o) { return o instanceof FloatTag t && t.data == data; }

    @Override public int hashCode() { return Float.hashCode(data); }
}
