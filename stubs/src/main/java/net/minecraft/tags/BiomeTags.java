/* Stand-in of Minecraft's BiomeTags for running the mod outside the game: the tags the mod names. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    private BiomeTags() {}

    public static final TagKey<Biome> f_207603_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_ocean")); // IS_OCEAN
    public static final TagKey<Biome> f_207605_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_river")); // IS_RIVER
}
