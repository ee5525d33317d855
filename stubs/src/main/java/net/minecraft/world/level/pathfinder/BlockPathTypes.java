/* Stand-in of Minecraft's BlockPathTypes for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.pathfinder;

/** Kinds of path cells with their default malus (negative = never walked through). */
public enum BlockPathTypes {
    POWDER_SNOW(-1.0F),
    DANGER_POWDER_SNOW(0.0F),
    RAIL(0.0F),
    UNPASSABLE_RAIL(-1.0F),
    DANGER_FIRE(8.0F),
    DAMAGE_FIRE(16.0F);

    BlockPathTypes(float malus) {
    }
}
