/* Stand-in of Minecraft's LevelAccessor for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

/** A level that can be read and written and holds entities. */
public interface LevelAccessor extends LevelReader, EntityGetter, LevelWriter {
}
