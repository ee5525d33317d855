/* Stand-in of Minecraft's Heightmap for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.levelgen;

/** Column heights; the stand-in keeps one per column: the first free space above the top non-air block. */
public class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
