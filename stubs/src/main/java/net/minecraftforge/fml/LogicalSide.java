/* Stand-in of Forge's LogicalSide for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isServer() {
        return this == SERVER;
    }

    public boolean isClient() {
        return this == CLIENT;
    }
}
