/* Stand-in of Minecraft's SavedData for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data a mod keeps with a level; the stand-in keeps it in memory for the run. */
public abstract class SavedData {
    public abstract CompoundTag m_7176_(CompoundTag tag); // save

    public void m_77762_() { // setDirty
        m_77760_(true);
    }

    public void m_77760_(boolean dirty) { // setDirty(boolean)
    }
}
