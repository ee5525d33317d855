/* Stand-in of Forge's IForgeRegistry for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    @Nullable
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);
}
