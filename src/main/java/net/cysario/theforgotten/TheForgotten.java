/*
 * Sets the mod up when the loader builds it, splitting the work between the mod event bus
 * (registries, config, common setup, entity attributes) and the Forge game bus (data reload
 * listeners, debug commands). The constructor runs once and only attaches things; the listeners it
 * adds run later during loading or on the running server. The four entity types appear twice, once
 * with their attributes and once in the client class with their renderers. A new entity type needs
 * an entry in both places.
 */
package net.cysario.theforgotten;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.cysario.theforgotten.client.config.ClothConfigClient;
import net.cysario.theforgotten.client.renderer.ApparitionRenderer;
import net.cysario.theforgotten.client.renderer.HunterRenderer;
import net.cysario.theforgotten.client.renderer.ObserverRenderer;
import net.cysario.theforgotten.client.renderer.StalkerRenderer;
import net.cysario.theforgotten.commands.DebugCommands;
import net.cysario.theforgotten.data.Pools;
import net.cysario.theforgotten.entity.ApparitionEntity;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.entity.StalkerEntity;
import net.cysario.theforgotten.init.ModSounds;
import net.cysario.theforgotten.network.NetworkHandler;

/**
 * The mod's entry point. Registries, config and the mod-bus listeners are hooked up in the
 * constructor; the Forge bus gets the reload listeners and the debug commands. Client-only
 * registration lives in ClientModEvents, which the loader only loads on the client.
 */
@Mod("theforgotten")
public final class TheForgotten {

    /**
     * The mod event bus posts loading-time events such as registry and setup events, so listeners
     * added here run while the mod loads, before any world exists.
     */
    public TheForgotten() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The deferred registers must be attached before any RegistryObject is read.
        ModEntities.register(modBus);
        ModSounds.register(modBus);

        // COMMON means the same spec is loaded on the client and on a dedicated server; the
        // Config.*.get() calls in the managers and entities read from it.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Setup and attribute events are posted on the mod bus, while reload and command events
        // are posted on the Forge bus. A listener added to the wrong bus is simply never called.
        modBus.addListener(TheForgotten::onCommonSetup);
        modBus.addListener(TheForgotten::onEntityAttributes);

        MinecraftForge.EVENT_BUS.addListener(TheForgotten::onAddReloadListeners);
        MinecraftForge.EVENT_BUS.addListener(TheForgotten::onRegisterCommands);
    }

    /**
     * Packet ids depend on registration order, so the channel is filled exactly once, on the
     * main thread.
     */
    private static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(NetworkHandler::register);
    }

    /**
     * ModEntities.*.get() needs the deferred registers already filled, which is why attributes are
     * supplied on this event instead of in the constructor; a living entity type left out here has
     * no default attributes.
     */
    private static void onEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.APPARITION.get(), ApparitionEntity.createAttributes().m_22265_());
        event.put(ModEntities.HUNTER.get(), HunterEntity.createAttributes().m_22265_());
        event.put(ModEntities.OBSERVER.get(), ObserverEntity.createAttributes().m_22265_());
        event.put(ModEntities.STALKER.get(), StalkerEntity.createAttributes().m_22265_());
    }

    /**
     * This event fires each time server data is loaded, including /reload, so whatever Pools adds
     * is rebuilt on every reload as well as at startup.
     */
    private static void onAddReloadListeners(AddReloadListenerEvent event) {
        Pools.registerReloaders(event);
    }

    /**
     * Fires each time the server builds its command dispatcher, so the debug commands are added
     * again for every server start.
     */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        DebugCommands.register(event.getDispatcher());
    }

    /**
     * Mod-bus listeners for the client only; nothing here is loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "theforgotten", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientModEvents {

        /**
         * Never instantiated; the annotation subscribes the static methods directly.
         */
        private ClientModEvents() {}

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // The factory is only a supplier, so ClothConfigClient.build runs only when the player
            // opens this mod's config screen, with the current screen passed as parent.
            ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> ClothConfigClient.build(parent)));
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // One renderer per entity type, the same four that get attributes in
            // onEntityAttributes; a type with no renderer here cannot be drawn on the client.
            event.registerEntityRenderer(ModEntities.APPARITION.get(), ApparitionRenderer::new);
            event.registerEntityRenderer(ModEntities.HUNTER.get(), HunterRenderer::new);
            event.registerEntityRenderer(ModEntities.OBSERVER.get(), ObserverRenderer::new);
            event.registerEntityRenderer(ModEntities.STALKER.get(), StalkerRenderer::new);
        }
    }
}
