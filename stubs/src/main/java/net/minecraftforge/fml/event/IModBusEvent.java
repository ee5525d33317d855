/* Stand-in of Forge's mod-bus event marker for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
