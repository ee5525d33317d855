/* Stand-in of LevelRenderer for running the mod outside the game: it exists for the render events, it draws nothing. */
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class LevelRenderer {
    public LevelRenderer(Minecraft minecraft) {
    }
}
