/* Stand-in of FogRenderer for running the mod outside the game: only its fog modes, for the fog event. */
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode {
        FOG_TERRAIN
    }
}
