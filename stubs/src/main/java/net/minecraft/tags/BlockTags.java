/* Stand-in of Minecraft's BlockTags for running the mod outside the game: the tags the mod names. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> f_13034_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "rails")); // RAILS
}
