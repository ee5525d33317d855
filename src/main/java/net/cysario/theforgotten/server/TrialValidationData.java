/*
 * Keeps a set of exit-plate positions for each dimension, held as long keys under the dimension's
 * id string and saved through the level's saved-data storage. get loads the instance stored under
 * DATA_NAME, or creates an empty one. addValidPos registers a position. isValidPos looks only in
 * the set for the given level's own dimension, so a position registered in one dimension never
 * answers in another.
 */
package net.cysario.theforgotten.server;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-placed exit plates, per dimension, kept as the level's saved data. A plate is an exit
 * only if it was registered here when it was built.
 */
public class TrialValidationData extends SavedData {

    private static final String DATA_NAME = "theforgotten_trial_validation";

    /** Dimension id (e.g. "theforgotten:lure") to the plate positions placed there. */
    private final Map<String, LongOpenHashSet> validPositions = new HashMap<>();

    /**
     * Every key in the tag is read back as a dimension id, so the tag must hold only the
     * per-dimension long arrays that m_7176_ writes.
     */
    private static TrialValidationData load(CompoundTag tag) {
        TrialValidationData data = new TrialValidationData();
        for (String dim : tag.m_128431_()) {
            data.validPositions.put(dim, new LongOpenHashSet(tag.m_128467_(dim)));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (Map.Entry<String, LongOpenHashSet> e : validPositions.entrySet()) {
            tag.m_128388_(e.getKey(), e.getValue().toLongArray());
        }
        return tag;
    }

    public static TrialValidationData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TrialValidationData::load, TrialValidationData::new, DATA_NAME);
    }

    public void addValidPos(ResourceKey<Level> dimension, BlockPos pos) {
        if (dimension == null || pos == null) return;
        // A dimension's set is created when its first plate is added. m_77762_ runs only when add
        // reports a new key, so registering the same plate again leaves the data unchanged and
        // unmarked.
        LongOpenHashSet set = validPositions.computeIfAbsent(dimension.m_135782_().toString(), k -> new LongOpenHashSet());
        if (set.add(pos.m_121878_())) m_77762_();
    }

    public boolean isValidPos(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        // A dimension that never had a plate has no set here, and the check returns false.
        LongOpenHashSet set = validPositions.get(level.m_46472_().m_135782_().toString());
        return set != null && set.contains(pos.m_121878_());
    }
}
