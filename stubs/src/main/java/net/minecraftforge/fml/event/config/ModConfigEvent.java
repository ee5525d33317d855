/* Stand-in of Forge's ModConfigEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.IModBusEvent;

public class ModConfigEvent extends Event implements IModBusEvent {
    ModConfigEvent(ModConfig config) {
    }

    /** Fired on the mod bus once a config file has been loaded. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }
}
