/* Stand-in of Minecraft's Fluids for running the mod outside the game: the fluids the mod names. */
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid("empty", false); // EMPTY
    public static final FlowingFluid f_76192_ = new FlowingFluid("flowing_water", false); // FLOWING_WATER
    public static final FlowingFluid f_76193_ = new FlowingFluid("water", true); // WATER
    public static final FlowingFluid f_76195_ = new FlowingFluid("lava", true); // LAVA
}
