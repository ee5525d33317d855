package net.cysario.theforgotten.server;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The level's registered trial buttons, kept as the level's saved data. Each entry is the base
 * block under a server-placed button, so a button built by a player is never counted.
 */
public class TrialButtonData extends SavedData {

    private static final String DATA_NAME = "theforgotten_trial_buttons";

    private final LongOpenHashSet buttons = new LongOpenHashSet();

    private static TrialButtonData load(CompoundTag tag) {
        TrialButtonData data = new TrialButtonData();
        for (long key : tag.m_128467_("buttons")) data.buttons.add(key);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("buttons", buttons.toLongArray());
        return tag;
    }

    public static TrialButtonData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TrialButtonData::load, TrialButtonData::new, DATA_NAME);
    }

    public void addValidButton(BlockPos base) {
        if (base == null) return;
        if (buttons.add(base.m_121878_())) m_77762_();
    }

    public boolean isValidButton(BlockPos base) {
        return base != null && buttons.contains(base.m_121878_());
    }
}
