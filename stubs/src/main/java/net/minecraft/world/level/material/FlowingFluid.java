/* Stand-in of Minecraft's FlowingFluid for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.material;

/** Water or lava, still or flowing. */
public class FlowingFluid extends Fluid {
    protected FlowingFluid(String name, boolean source) {
        super(name, source);
    }
}
