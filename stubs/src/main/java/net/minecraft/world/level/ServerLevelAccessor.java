/* Stand-in of Minecraft's ServerLevelAccessor for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

/** A level accessor on the server side, which knows its ServerLevel. */
public interface ServerLevelAccessor extends LevelAccessor {
}
