/* Stand-in of Minecraft's Vec2 for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.phys;

public class Vec2 {
    public final float f_82470_; // x
    public final float f_82471_; // y

    public Vec2(float x, float y) {
        this.f_82470_ = x;
        this.f_82471_ = y;
    }

    @Override public String toString() { return "(" + f_82470_ + ", " + f_82471_ + ")"; }
}
