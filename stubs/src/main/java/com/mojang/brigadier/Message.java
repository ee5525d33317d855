/* Stand-in of Brigadier's Message for running the mod outside the game: plain work, not the real thing. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
