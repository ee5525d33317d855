/* Stand-in of Minecraft's Mth for running the mod outside the game: plain math, not the real thing. */
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }             // clamp int
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }   // clamp float
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); } // clamp double

    public static int m_14107_(double v) { return (int) Math.floor(v); } // floor

    public static int m_14100_(int x, int m) { return Math.floorMod(x, m); } // positiveModulo

    public static float m_14187_(float v) { return v - (float) Math.floor(v); } // frac

    public static float m_14031_(float v) { return (float) Math.sin(v); } // sin
    public static float m_14089_(float v) { return (float) Math.cos(v); } // cos

    public static double m_14136_(double y, double x) { return Math.atan2(y, x); } // atan2

    public static float m_14179_(float delta, float a, float b) { return a + delta * (b - a); }     // lerp float
    public static double m_14139_(double delta, double a, double b) { return a + delta * (b - a); } // lerp double
}
