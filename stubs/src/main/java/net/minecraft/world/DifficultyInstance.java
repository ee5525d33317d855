/* Stand-in of Minecraft's DifficultyInstance for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world;

/** The local difficulty of a place: the base difficulty raised by day time, chunk time and moon size. */
public class DifficultyInstance {
    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonSize) {
    }
}
