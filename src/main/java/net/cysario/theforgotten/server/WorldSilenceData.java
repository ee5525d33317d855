package net.cysario.theforgotten.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.cysario.theforgotten.Config;

/**
 * The world's calm window, while the mod stays quiet. There is one window per world: it is kept
 * as saved data on the overworld and counted in overworld game time, whatever level a caller
 * passes. A new world gets its initial grace window once, the first time it is asked.
 */
public class WorldSilenceData extends SavedData {

    private static final String DATA_NAME = "theforgotten_world_silence";

    /** True once the initial window was rolled, or a window was set or ended by hand. */
    private boolean initialized = false;
    /** Overworld game time at which the window ends; the world is silent while time is below it. */
    private long silenceUntil = 0L;

    private static WorldSilenceData load(CompoundTag tag) {
        WorldSilenceData data = new WorldSilenceData();
        data.initialized = tag.m_128471_("initialized");
        data.silenceUntil = tag.m_128454_("silenceUntil");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("initialized", initialized);
        tag.m_128356_("silenceUntil", silenceUntil);
        return tag;
    }

    public static WorldSilenceData get(MinecraftServer server) {
        if (server == null) return null;
        return fromOverworld(server.m_129783_());
    }

    /**
     * Any level may be passed; the data always comes from its server's overworld.
     */
    public static WorldSilenceData get(ServerLevel level) {
        if (level == null) return null;
        MinecraftServer server = level.m_7654_();
        return fromOverworld(server != null ? server.m_129783_() : level);
    }

    private static WorldSilenceData fromOverworld(ServerLevel overworld) {
        if (overworld == null) return null;
        return overworld.m_8895_().m_164861_(WorldSilenceData::load, WorldSilenceData::new, DATA_NAME);
    }

    private static long overworldTime(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        ServerLevel overworld = server != null ? server.m_129783_() : null;
        return (overworld != null ? overworld : level).m_46467_();
    }

    /**
     * Rolls the initial grace window the first time this is called while world silence is
     * enabled: the full duration with the configured chance, else the half duration, counted
     * from now. Later calls do nothing.
     */
    public void ensureInitialized(ServerLevel level) {
        if (initialized || level == null || !Config.ENABLE_WORLD_SILENCE.get()) return;
        long duration = level.m_213780_().m_188500_() < Config.SILENCE_FULL_CHANCE.get()
                ? Config.SILENCE_DURATION_FULL_TICKS.get()
                : Config.SILENCE_DURATION_HALF_TICKS.get();
        silenceUntil = overworldTime(level) + duration;
        initialized = true;
        m_77762_();
    }

    /**
     * Starts a window of the given length from now, replacing any current one. It also counts as
     * the initial window, so none is rolled afterwards.
     */
    public void startFor(MinecraftServer server, long ticks) {
        if (server == null || server.m_129783_() == null) return;
        silenceUntil = server.m_129783_().m_46467_() + Math.max(0L, ticks);
        initialized = true;
        m_77762_();
    }

    public void endNow(MinecraftServer server) {
        if (server == null || server.m_129783_() == null) return;
        silenceUntil = server.m_129783_().m_46467_();
        initialized = true;
        m_77762_();
    }

    /**
     * False whenever world silence is disabled in config, whatever window is stored.
     */
    public boolean isSilenced(ServerLevel level) {
        if (level == null || !Config.ENABLE_WORLD_SILENCE.get()) return false;
        ensureInitialized(level);
        return overworldTime(level) < silenceUntil;
    }

    public boolean isSilenceActive(MinecraftServer server) {
        if (server == null || server.m_129783_() == null) return false;
        return isSilenced(server.m_129783_());
    }

    /** Overworld game time at which the window ends (or ended). */
    public long getSilenceUntil(MinecraftServer server) {
        if (server != null && server.m_129783_() != null) ensureInitialized(server.m_129783_());
        return silenceUntil;
    }

    public long getSilenceUntilGameTime() {
        return silenceUntil;
    }
}
