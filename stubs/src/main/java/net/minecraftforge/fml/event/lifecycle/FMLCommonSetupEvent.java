/* Stand-in of Forge's FMLCommonSetupEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
