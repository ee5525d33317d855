/* Stand-in of Minecraft's MobSpawnType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    MOB_SUMMONED,
    EVENT,
    REINFORCEMENT,
    PATROL
}
