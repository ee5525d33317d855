/* Stand-in of Minecraft's Enemy marker for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.monster;

public interface Enemy {
}
