/* Stand-in of Minecraft's InteractionHand for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
