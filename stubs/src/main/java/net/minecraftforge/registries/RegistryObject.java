/* Stand-in of Forge's RegistryObject for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A named entry of a registry; filled when registration fires. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private volatile T value;

    RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public T get() {
        T ret = value;
        if (ret == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return ret;
    }

    public ResourceLocation getId() {
        return name;
    }

    void fill(T value) {
        this.value = value;
    }
}
