/* Stand-in of Minecraft's FogType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.material;

public enum FogType {
    NONE
}
