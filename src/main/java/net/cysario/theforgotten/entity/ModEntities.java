/*
 * Declares four monster-category entity types through one Forge DeferredRegister under the
 * "theforgotten" namespace. Each builder lambda is only a supplier, so no EntityType is built
 * until the bus handed to register fires the registry event. APPARITION, HUNTER, OBSERVER and
 * STALKER share the first m_20699_ argument and the m_20702_, m_20717_ and m_20719_ settings. They
 * differ in the constructor, the second m_20699_ argument, the m_20712_ string and the
 * velocity-update flag.
 */
package net.cysario.theforgotten.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for all entity types in The Forgotten.
 */
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "theforgotten");

    /**
     * The registered name and the m_20712_ string are the same for each type here, so a rename has
     * to change both.
     */
    public static final RegistryObject<EntityType<ApparitionEntity>> APPARITION =
        ENTITY_TYPES.register("apparition", () -> EntityType.Builder
            .<ApparitionEntity>m_20704_(ApparitionEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.8F)
            .m_20702_(96)
            .m_20717_(1)
            .m_20719_()
            .setShouldReceiveVelocityUpdates(false)
            .m_20712_("apparition"));

    /**
     * HUNTER is the only type built with setShouldReceiveVelocityUpdates(true), and its second
     * m_20699_ value of 1.95 is the largest of the four.
     */
    public static final RegistryObject<EntityType<HunterEntity>> HUNTER =
        ENTITY_TYPES.register("hunter", () -> EntityType.Builder
            .<HunterEntity>m_20704_(HunterEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.95F)
            .m_20702_(96)
            .m_20717_(1)
            .m_20719_()
            .setShouldReceiveVelocityUpdates(true)
            .m_20712_("hunter"));

    public static final RegistryObject<EntityType<ObserverEntity>> OBSERVER =
        ENTITY_TYPES.register("observer", () -> EntityType.Builder
            .<ObserverEntity>m_20704_(ObserverEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.9F)
            .m_20702_(96)
            .m_20717_(1)
            .m_20719_()
            .setShouldReceiveVelocityUpdates(false)
            .m_20712_("observer"));

    public static final RegistryObject<EntityType<StalkerEntity>> STALKER =
        ENTITY_TYPES.register("stalker", () -> EntityType.Builder
            .<StalkerEntity>m_20704_(StalkerEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6F, 1.8F)
            .m_20702_(96)
            .m_20717_(1)
            .m_20719_()
            .setShouldReceiveVelocityUpdates(false)
            .m_20712_("stalker"));

    /**
     * Call this once with the mod event bus during setup. Until the registry event has run, the
     * RegistryObject fields hold no value to get.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
