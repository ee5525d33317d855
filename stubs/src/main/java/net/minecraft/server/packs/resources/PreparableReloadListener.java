/* Stand-in of Minecraft's PreparableReloadListener for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in plumbing: the launcher runs each listener once, on this thread, with the data on the class path. */
    void standinReload(ResourceManager manager);
}
