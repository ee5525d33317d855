/* Stand-in of Minecraft's Biome for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.biome;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A biome; the stand-in's flat levels are plains everywhere. */
public final class Biome {
    private static final Holder<Biome> PLAINS = Holder.Reference.standinCreate(
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "plains")), new Biome(), Set.of());

    private Biome() {}

    /** Stand-in plumbing: the one biome of the stand-in's levels. */
    public static Holder<Biome> standinPlains() {
        return PLAINS;
    }
}
