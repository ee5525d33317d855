/* Stand-in of Minecraft's DifficultyInstance for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world;

/** The local difficulty of a place: the base difficulty raised by day time, chunk time and moon size. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonSize) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, dayTime, chunkInhabitedTime, moonSize);
    }

    public Difficulty m_19048_() { return base; }

    public float m_19056_() { return effectiveDifficulty; }

    private static float calculate(Difficulty base, long dayTime, long inhabited, float moonSize) {
        if (base == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = base == Difficulty.HARD;
        float scale = 0.75F;
        float timeFactor = Math.max(0.0F, Math.min(1.0F, ((float) dayTime - 72000.0F) / 1440000.0F)) * 0.25F;
        scale += timeFactor;
        float chunkFactor = Math.max(0.0F, Math.min(1.0F, (float) inhabited / 3600000.0F)) * (hard ? 1.0F : 0.75F);
        chunkFactor += Math.max(0.0F, Math.min(timeFactor, moonSize * 0.25F));
        if (base == Difficulty.EASY) chunkFactor *= 0.5F;
        scale += chunkFactor;
        return base.ordinal() * scale;
    }
}
