/* Stand-in of Forge's ModLifecycleEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ModLifecycleEvent extends Event implements IModBusEvent {
    public ModLifecycleEvent() {
    }
}
