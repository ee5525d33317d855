/* Stand-in of Minecraft's SimpleParticleType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
