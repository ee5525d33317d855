/* Stand-in of Minecraft's NumericTag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {}

    public abstract long m_7046_(); // getAsLong

    public double m_7061_() { return m_7046_(); } // getAsDouble

    public float m_7057_() { return (float) m_7061_(); } // getAsFloat

    @Override public Tag m_6426_() { return this; } // numbers are immutable

    @Override public String toString() { return m_7916_(); }
}
