/* Stand-in of Forge's FMLJavaModLoadingContext for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final EventBus modBus = new EventBus(IModBusEvent.class);

    private FMLJavaModLoadingContext() {
    }

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    /** The mod's own bus: registration, setup and config events. */
    public IEventBus getModEventBus() {
        return modBus;
    }
}
