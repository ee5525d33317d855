/* Stand-in of Minecraft's ResourceManager for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource: the file data/<namespace>/<path>. */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** listResources: files under data/<namespace>/<directory>/ whose id passes the filter. */
    Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter);
}
