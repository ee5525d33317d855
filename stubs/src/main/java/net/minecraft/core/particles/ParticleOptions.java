/* Stand-in of Minecraft's ParticleOptions for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
