/* Stand-in of Minecraft's LevelHeightAccessor for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141928_(); // getHeight: how many block layers there are

    int m_141937_(); // getMinBuildHeight

    default int m_151558_() { // getMaxBuildHeight: one above the top layer
        return m_141937_() + m_141928_();
    }
}
