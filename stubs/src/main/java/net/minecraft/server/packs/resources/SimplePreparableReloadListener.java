/* Stand-in of Minecraft's SimplePreparableReloadListener for running the mod outside the game: prepare, then apply. */
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {};

    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler); // prepare

    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler); // apply

    @Override public void standinReload(ResourceManager manager) {
        m_5787_(m_5944_(manager, PROFILER), manager, PROFILER);
    }
}
