/* Stand-in of Minecraft's ResourceLocationException for running the mod outside the game: plain work, not the real thing. */
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
