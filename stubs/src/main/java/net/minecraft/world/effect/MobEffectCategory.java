/* Stand-in of Minecraft's MobEffectCategory for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL }
