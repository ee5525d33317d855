/* Stand-in of Minecraft's ServerLevelAccessor for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level accessor on the server side, which knows its ServerLevel. */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_(); // getLevel
}
