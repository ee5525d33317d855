/* Stand-in of Minecraft's DimensionDataStorage for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name, kept in memory for the run (nothing is on disk, so nothing is loaded). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) { // computeIfAbsent
        T data = m_164858_(load, name);
        if (data != null) return data;
        T made = create.get();
        m_164855_(name, made);
        return made;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) { // get
        return (T) cache.get(name);
    }

    public void m_164855_(String name, SavedData data) { // set
        cache.put(name, data);
    }
}
