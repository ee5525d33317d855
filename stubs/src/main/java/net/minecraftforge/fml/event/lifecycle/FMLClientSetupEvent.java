/* Stand-in of Forge's FMLClientSetupEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
