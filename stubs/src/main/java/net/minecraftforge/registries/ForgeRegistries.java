/* Stand-in of Forge's ForgeRegistries for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ForgeRegistries {
    /** Vanilla blocks: any minecraft id (Blocks makes the ones the mod does not name on first ask). */
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<Block>("block") {
        @Override
        protected Block vanillaValue(ResourceLocation key) {
            return "minecraft".equals(key.m_135827_()) ? Blocks.standinGet(key) : null;
        }

        @Override
        protected ResourceLocation vanillaKey(Block value) {
            return value.standinId();
        }
    };
    /** Vanilla items: the ones Items names. */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<Item>("item") {
        @Override
        protected Item vanillaValue(ResourceLocation key) {
            return Item.standinById(key);
        }

        @Override
        protected ResourceLocation vanillaKey(Item value) {
            return value.standinId();
        }
    };
    /** Entity types keep their ids in EntityType itself; the mod's types are handed to it when registered. */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<EntityType<?>>("entity_type") {
        @Override
        protected EntityType<?> vanillaValue(ResourceLocation key) {
            return EntityType.standinById(key);
        }

        @Override
        protected ResourceLocation vanillaKey(EntityType<?> value) {
            return value.standinId();
        }

        @Override
        protected void registered(ResourceLocation key, EntityType<?> value) {
            EntityType.standinRegister(key, value);
        }
    };
    /** Vanilla sounds: SoundEvents.standinAll(), each under its own location. */
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<SoundEvent>("sound_event") {
        @Override
        protected Map<ResourceLocation, SoundEvent> vanillaEntries() {
            Map<ResourceLocation, SoundEvent> all = new LinkedHashMap<>();
            for (SoundEvent sound : SoundEvents.standinAll()) {
                all.putIfAbsent(sound.m_11660_(), sound);
            }
            return all;
        }
    };

    private ForgeRegistries() {
    }

    /**
     * Plumbing for the launcher: fires registration, one RegisterEvent per registry on the mod bus (blocks and
     * items first), which fills the mod's DeferredRegisters and their RegistryObjects.
     */
    public static void standinFireRegistration() {
        for (IForgeRegistry<?> registry : List.of(BLOCKS, ITEMS, ENTITY_TYPES, SOUND_EVENTS)) {
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent((ForgeRegistry<?>) registry));
        }
    }
}
