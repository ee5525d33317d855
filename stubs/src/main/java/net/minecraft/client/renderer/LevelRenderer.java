/* Stand-in of LevelRenderer for running the mod outside the game: it exists for the render events, it draws nothing. */
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
