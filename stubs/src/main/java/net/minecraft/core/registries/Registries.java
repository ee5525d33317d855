/* Stand-in of Minecraft's registry keys for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");  // DIMENSION
    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");      // BLOCK
    public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome"); // BIOME

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }
}
