/* Stand-in of Minecraft's HitResult for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.phys;

public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }

    public abstract Type m_6662_(); // getType

    public enum Type { MISS, BLOCK }
}
