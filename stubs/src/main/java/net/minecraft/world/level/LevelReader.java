/* Stand-in of Minecraft's LevelReader for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** A readable level: blocks, heights, light, biomes. */
public interface LevelReader extends BlockGetter {
    int m_5736_(); // getSeaLevel

    int m_45517_(LightLayer layer, BlockPos pos); // getBrightness

    default Holder<Biome> m_204166_(BlockPos pos) { // getBiome
        return Biome.standinPlains();
    }

    default boolean m_46859_(BlockPos pos) { // isEmptyBlock
        return m_8055_(pos).m_60795_();
    }

    default boolean m_45527_(BlockPos pos) { // canSeeSky
        return m_45517_(LightLayer.SKY, pos) >= 15;
    }

    /** canSeeSkyFromBelowWater: below sea level, only air and fluids may stand between pos and the open sky. */
    default boolean m_46861_(BlockPos pos) {
        if (pos.m_123342_() >= m_5736_()) return m_45527_(pos);
        BlockPos top = new BlockPos(pos.m_123341_(), m_5736_(), pos.m_123343_());
        if (!m_45527_(top)) return false;
        for (int y = top.m_123342_() - 1; y > pos.m_123342_(); y--) {
            BlockPos p = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            if (!m_8055_(p).m_60795_() && m_6425_(p).m_76178_()) return false;
        }
        return true;
    }
}
