/* Stand-in of DefaultPlayerSkin for running the mod outside the game. */
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    public static ResourceLocation m_118626_() {
        return STEVE;
    }
}
