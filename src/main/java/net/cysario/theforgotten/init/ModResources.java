/*
 * Builds fixed resource locations for sound ids, split between the mod's own "theforgotten"
 * namespace and the "minecraft" namespace, so callers can name a sound by its location without
 * going through a registry. Each constant is created once at class load by one of the two private
 * helpers, which differ only in the namespace they pass. The mod-namespace paths here match ids
 * that ModSounds registers: "fx.glitch" gives theforgotten:fx.glitch, the same location
 * ModSounds.FX_GLITCH registers.
 */
package net.cysario.theforgotten.init;

import net.minecraft.resources.ResourceLocation;

public final class ModResources {
    // ============================================================
    // THEFORGOTTEN SOUNDS
    // ============================================================
    public static final ResourceLocation AMBIENT_BREATH = rl("ambient.breath");
    public static final ResourceLocation FX_GLITCH = rl("fx.glitch");
    public static final ResourceLocation LURE_HUM = rl("lure.hum");
    public static final ResourceLocation HUNTER_HEARTBEAT = rl("hunter.heartbeat");
    public static final ResourceLocation HUNTER_CHASE = rl("hunter.chase");
    public static final ResourceLocation HUNTER_AMBIENT = rl("hunter.ambient");
    
    // ============================================================
    // MINECRAFT PUBLIC SOUND EVENTS
    // These are vanilla sound events from the client JAR.
    // ============================================================
    public static final ResourceLocation MC_BLOCK_FIRE_EXTINGUISH = mcrl("block.fire.extinguish");
    public static final ResourceLocation MC_BLOCK_IRON_DOOR_OPEN = mcrl("block.iron_door.open");
    public static final ResourceLocation MC_BLOCK_WOODEN_DOOR_OPEN = mcrl("block.wooden_door.open");
    public static final ResourceLocation MC_BLOCK_NOTE_BLOCK_HARP = mcrl("block.note_block.harp");
    public static final ResourceLocation MC_BLOCK_STONE_BREAK = mcrl("block.stone.break");
    public static final ResourceLocation MC_BLOCK_DEEPSLATE_BREAK = mcrl("block.deepslate.break");
    public static final ResourceLocation MC_BLOCK_GRAVEL_BREAK = mcrl("block.gravel.break");
    public static final ResourceLocation MC_BLOCK_TUFF_BREAK = mcrl("block.tuff.break");
    public static final ResourceLocation MC_BLOCK_BASALT_BREAK = mcrl("block.basalt.break");
    public static final ResourceLocation MC_BLOCK_STONE_STEP = mcrl("block.stone.step");
    public static final ResourceLocation MC_BLOCK_DEEPSLATE_STEP = mcrl("block.deepslate.step");
    public static final ResourceLocation MC_BLOCK_GRAVEL_STEP = mcrl("block.gravel.step");
    public static final ResourceLocation MC_BLOCK_TUFF_STEP = mcrl("block.tuff.step");
    public static final ResourceLocation MC_BLOCK_BASALT_STEP = mcrl("block.basalt.step");
    public static final ResourceLocation MC_ENTITY_COW_AMBIENT = mcrl("entity.cow.ambient");
    public static final ResourceLocation MC_ENTITY_PIG_AMBIENT = mcrl("entity.pig.ambient");
    public static final ResourceLocation MC_ENTITY_SHEEP_AMBIENT = mcrl("entity.sheep.ambient");
    public static final ResourceLocation MC_ENTITY_CHICKEN_AMBIENT = mcrl("entity.chicken.ambient");
    public static final ResourceLocation MC_ENTITY_HORSE_AMBIENT = mcrl("entity.horse.ambient");
    public static final ResourceLocation MC_ENTITY_DONKEY_AMBIENT = mcrl("entity.donkey.ambient");
    
    /**
     * The path must be a valid resource path, because fromNamespaceAndPath rejects invalid
     * characters. This runs inside the static initializer, so one bad path stops the whole class
     * from loading.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("theforgotten", path);
    }
    private static ResourceLocation mcrl(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }
    private ModResources() {}
}
