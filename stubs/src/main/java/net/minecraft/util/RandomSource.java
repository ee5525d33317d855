/* Stand-in of Minecraft's RandomSource for running the mod outside the game: the game's 48-bit LCG, via java.util.Random. */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new LcgRandomSource(new Random().nextLong()); } // create

    static RandomSource m_216335_(long seed) { return new LcgRandomSource(seed); } // create(seed)

    int m_188503_(int bound); // nextInt(bound)

    long m_188505_(); // nextLong

    boolean m_188499_(); // nextBoolean

    float m_188501_(); // nextFloat

    double m_188500_(); // nextDouble

    /** nextInt(origin, bound): origin inclusive, bound exclusive. */
    default int m_216339_(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + m_188503_(bound - origin);
    }
}

/** The same linear congruential generator the game's LegacyRandomSource uses. */
final class LcgRandomSource implements RandomSource {
    private final Random random;

    LcgRandomSource(long seed) { this.random = new Random(seed); }

    @Override public int m_188503_(int bound) { return random.nextInt(bound); }
    @Override public long m_188505_() { return random.nextLong(); }
    @Override public boolean m_188499_() { return random.nextBoolean(); }
    @Override public float m_188501_() { return random.nextFloat(); }
    @Override public double m_188500_() { return random.nextDouble(); }
}
