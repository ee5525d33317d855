/* Stand-in of Minecraft's ParticleType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    String id = "?"; // set by ParticleTypes when registered

    /** overrideLimiter only matters to the game's particle engine, which the stand-in has not. */
    protected ParticleType(boolean overrideLimiter) {
    }

    @Override public String toString() { return id; }
}
