/* Stand-in of Minecraft's LevelEntityGetter for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.entity;

/** The entities of a level. */
public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_(); // getAll
}
