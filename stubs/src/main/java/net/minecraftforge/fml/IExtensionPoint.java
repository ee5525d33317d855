/* Stand-in of Forge's IExtensionPoint for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {
}
