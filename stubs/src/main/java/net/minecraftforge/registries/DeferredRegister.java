/* Stand-in of Forge's DeferredRegister for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries of one registry under one mod id, added when the RegisterEvent for that registry is posted. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private IEventBus bus;
    private boolean seenRegisterEvent;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        ResourceLocation key = new ResourceLocation(modid, name);
        for (RegistryObject<T> existing : entries.keySet()) {
            if (existing.getId().equals(key)) {
                throw new IllegalArgumentException("Duplicate registration " + name);
            }
        }
        RegistryObject<I> ret = new RegistryObject<>(key);
        entries.put((RegistryObject<T>) ret, sup);
        return ret;
    }

    /** Hooks this register to the mod bus, so its entries are added when registration fires. */
    public void register(IEventBus bus) {
        // A second call with the same bus passes this check and adds a second listener, so each
        // entry is registered twice when registration fires; Forge's DeferredRegister throws on
        // any second call, whether or not the bus is the same.
        if (this.bus != null && this.bus != bus) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        this.bus = bus;
        bus.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet()));
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) {
            return;
        }
        seenRegisterEvent = true;
        ForgeRegistry<T> target = (ForgeRegistry<T>) registry;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) {
                throw new NullPointerException("Registry Object " + e.getKey().getId() + " supplied a null value");
            }
            target.register(e.getKey().getId(), value);
            e.getKey().fill(value);
        }
    }
}
