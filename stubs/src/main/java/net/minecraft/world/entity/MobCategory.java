/* Stand-in of Minecraft's MobCategory for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    AXOLOTLS,
    UNDERGROUND_WATER_CREATURE,
    MISC
}
