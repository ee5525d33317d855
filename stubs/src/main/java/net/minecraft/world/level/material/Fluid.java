/* Stand-in of Minecraft's Fluid for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.material;

/** A kind of fluid (none, water, lava; still or flowing), with its one default state. */
public class Fluid {
    private final String name;
    private final boolean source;
    private final FluidState defaultState;

    protected Fluid(String name, boolean source) {
        this.name = name;
        this.source = source;
        this.defaultState = new FluidState(this);
    }

    public final FluidState m_76145_() { // defaultFluidState
        return defaultState;
    }

    boolean standinIsSource() {
        return source;
    }

    @Override public String toString() {
        return "minecraft:" + name;
    }
}
