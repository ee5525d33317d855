/* Stand-in of Minecraft's DamageType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
