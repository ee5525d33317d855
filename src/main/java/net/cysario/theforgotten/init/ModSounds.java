/*
 * Declares the mod's sound events through a Forge DeferredRegister bound to the "theforgotten"
 * namespace. Each public constant is a RegistryObject handle created while the class initializes.
 * The supplier lambda that builds the actual SoundEvent runs later, when the registry is filled,
 * so no handle should be resolved before registration completes. register(IEventBus) attaches the
 * register to the mod bus; without that call none of these events are created and the handles are
 * never bound.
 */
package net.cysario.theforgotten.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    private ModSounds() {}

    /**
     * This must stay above every RegistryObject field. Static fields initialize top to bottom, so
     * an entry placed before it would call register on a still-null field and fail class loading.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "theforgotten");

    // ------------------------------------------------------------
    // Dark
    // ------------------------------------------------------------
    public static final RegistryObject<SoundEvent> CUSTOM_DARK1 =
            SOUND_EVENTS.register("custom.dark1",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "custom.dark1")));

    /**
     * As with every entry, the name given to register and the path inside the lambda are the same
     * string, so the registry key and the event's own location agree. For example, "custom.dark2"
     * becomes theforgotten:custom.dark2 in both places. Changing one without the other would file
     * the event under one key while it reports a different location.
     */
    public static final RegistryObject<SoundEvent> CUSTOM_DARK2 =
            SOUND_EVENTS.register("custom.dark2",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "custom.dark2")));

    public static final RegistryObject<SoundEvent> CUSTOM_DARK3 =
    SOUND_EVENTS.register("custom.dark3",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "custom.dark3")));
    
    public static final RegistryObject<SoundEvent> CUSTOM_DARK4 =
    SOUND_EVENTS.register("custom.dark4",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "custom.dark4")));
    
    // ------------------------------------------------------------
    // FX
    // ------------------------------------------------------------
    public static final RegistryObject<SoundEvent> FX_GLITCH =
            SOUND_EVENTS.register("fx.glitch",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "fx.glitch")));
    public static final RegistryObject<SoundEvent> FX_GLITCH2 =
    SOUND_EVENTS.register("fx.glitch2",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "fx.glitch2")));


    // ------------------------------------------------------------
    // Ambient
    // ------------------------------------------------------------
    public static final RegistryObject<SoundEvent> AMBIENT_BREATH =
            SOUND_EVENTS.register("ambient.breath",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "ambient.breath")));

    // ------------------------------------------------------------
    // Room, lure and result sounds
    // ------------------------------------------------------------
    public static final RegistryObject<SoundEvent> ROOM_WHITENOISE =
            SOUND_EVENTS.register("room.whitenoise",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "room.whitenoise")));
    
    /**
     * ModResources.LURE_HUM has this same location, and ModResources also names ambient.breath,
     * fx.glitch and the three hunter paths. Renaming any of these paths here changes what those
     * constants point to.
     */
    public static final RegistryObject<SoundEvent> LURE_HUM =
            SOUND_EVENTS.register("lure.hum",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "lure.hum")));

    public static final RegistryObject<SoundEvent> SUCCESS =
            SOUND_EVENTS.register("success",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "success")));
    
    public static final RegistryObject<SoundEvent> FAIL =
            SOUND_EVENTS.register("fail",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "fail")));
    
    // ------------------------------------------------------------
    // Hunter SFX
    // ------------------------------------------------------------
    public static final RegistryObject<SoundEvent> HUNTER_CHASE =
    SOUND_EVENTS.register("hunter.chase",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.chase")));
    public static final RegistryObject<SoundEvent> HUNTER_AMBIENT =
    SOUND_EVENTS.register("hunter.ambient",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.ambient")));
    public static final RegistryObject<SoundEvent> HUNTER_HEARTBEAT =
    SOUND_EVENTS.register("hunter.heartbeat",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "hunter.heartbeat")));
    
			public static final RegistryObject<SoundEvent> OBSERVER_STATIC =
					SOUND_EVENTS.register("observer.static",
							() -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("theforgotten", "observer.static")));

    /**
     * Call this with the mod event bus during mod construction. The DeferredRegister then runs
     * each supplier when sound events are registered, and only after that do the handles above
     * resolve.
     */
    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
		}
}
