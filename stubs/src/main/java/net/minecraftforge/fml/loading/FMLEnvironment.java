/* Stand-in of Forge's FMLEnvironment for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in runs client and integrated server in one JVM, like single player. */
    public static final Dist dist = Dist.CLIENT;
}
