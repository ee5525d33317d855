/* Stand-in of Brigadier's ImmutableStringReader for running the mod outside the game: plain work, not the real thing. */
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
