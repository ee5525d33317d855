/* Stand-in of Brigadier's CommandExceptionType for running the mod outside the game: plain work, not the real thing. */
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
