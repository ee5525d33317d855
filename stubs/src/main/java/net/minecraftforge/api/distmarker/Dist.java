/* Stand-in of Forge's Dist for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
