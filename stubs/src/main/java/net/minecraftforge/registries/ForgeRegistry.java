/* Stand-in of Forge's ForgeRegistry for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Ids to values: the mod's entries (added when registration fires) over the vanilla ones, which the rest of
 * the stand-in keeps (ForgeRegistries says where, per registry).
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean vanillaLoaded;

    ForgeRegistry(String name) {
        this.name = name;
    }

    @Override
    @Nullable
    public synchronized V getValue(ResourceLocation key) {
        loadVanilla();
        V value = byId.get(key);
        return value != null ? value : vanillaValue(key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return getValue(key) != null;
    }

    @Override
    @Nullable
    public synchronized ResourceLocation getKey(V value) {
        loadVanilla();
        ResourceLocation key = byValue.get(value);
        return key != null ? key : vanillaKey(value);
    }

    /** Vanilla entries copied in before the first look-up (none unless overridden). */
    protected Map<ResourceLocation, V> vanillaEntries() {
        return Map.of();
    }

    /** A vanilla value that another part of the stand-in keeps by id (none unless overridden). */
    @Nullable
    protected V vanillaValue(ResourceLocation key) {
        return null;
    }

    /** The id another part of the stand-in keeps for a vanilla value (none unless overridden). */
    @Nullable
    protected ResourceLocation vanillaKey(V value) {
        return null;
    }

    /** Tells the rest of the stand-in about a new entry (nothing unless overridden). */
    protected void registered(ResourceLocation key, V value) {
    }

    /** Adds (or replaces) an entry; used when registration fires. */
    synchronized void register(ResourceLocation key, V value) {
        loadVanilla();
        V old = byId.put(key, value);
        if (old != null && old != value) {
            byValue.remove(old);
        }
        byValue.put(value, key);
        registered(key, value);
    }

    synchronized void loadVanilla() {
        if (vanillaLoaded) {
            return;
        }
        vanillaLoaded = true;
        for (Map.Entry<ResourceLocation, V> e : vanillaEntries().entrySet()) {
            if (!byId.containsKey(e.getKey())) {
                byId.put(e.getKey(), e.getValue());
                byValue.putIfAbsent(e.getValue(), e.getKey());
            }
        }
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
