/* Stand-in of Minecraft's LevelLightEngine for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/** The level's light; the stand-in works light out when asked, so a check only refreshes what it knows of pos. */
public abstract class LevelLightEngine {
    public abstract void m_7174_(BlockPos pos); // checkBlock
}
