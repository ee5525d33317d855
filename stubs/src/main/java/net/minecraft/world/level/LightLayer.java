/* Stand-in of Minecraft's LightLayer for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
