/* Stand-in of Minecraft's FluidState for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.material;

/** The fluid in a block space; one shared object per fluid, so states compare with ==. */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid m_76152_() { return fluid; } // getType

    public boolean m_76170_() { return fluid.standinIsSource(); } // isSource

    public boolean m_76178_() { return fluid == Fluids.f_76191_; } // isEmpty

    @Override public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
