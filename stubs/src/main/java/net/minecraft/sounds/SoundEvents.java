/* Stand-in of Minecraft's SoundEvents for running the mod outside the game: the vanilla sounds the mod names, with their ids. */
package net.minecraft.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    private static final List<SoundEvent> ALL = new ArrayList<>();
    private static final ResourceKey<Registry<SoundEvent>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "sound_event"));

    public static final Holder.Reference<SoundEvent> f_11689_ = holder("ambient.cave");               // AMBIENT_CAVE
    public static final SoundEvent f_12626_ = register("block.wooden_door.open");                     // WOODEN_DOOR_OPEN
    public static final SoundEvent f_12088_ = register("block.lever.click");                          // LEVER_CLICK
    public static final SoundEvent f_12404_ = register("block.stone_pressure_plate.click_off");       // STONE_PRESSURE_PLATE_CLICK_OFF
    public static final SoundEvent f_12316_ = register("entity.player.attack.knockback");            // PLAYER_ATTACK_KNOCKBACK
    public static final SoundEvent f_276532_ = register("block.suspicious_gravel.break");            // SUSPICIOUS_GRAVEL_BREAK

    static {
        // Vanilla sounds the mod names by id only; they exist in the game's registry too.
        for (String id : new String[] {"block.basalt.break", "block.basalt.step", "block.chest.open", "block.deepslate.break",
                "block.deepslate.step", "block.fire.extinguish", "block.gravel.break", "block.gravel.step", "block.iron_door.open",
                "block.note_block.harp", "block.stone.break", "block.stone.step", "block.tuff.break", "block.tuff.step",
                "block.wood.step", "entity.chicken.ambient", "entity.cow.ambient",
                "entity.donkey.ambient", "entity.horse.ambient", "entity.pig.ambient", "entity.sheep.ambient",
                "entity.villager.ambient", "entity.warden.sonic_boom", "item.flintandsteel.use"}) {
            register(id);
        }
    }

    /** Stand-in plumbing: every vanilla sound event known here, for the sound registry. */
    public static List<SoundEvent> standinAll() {
        return Collections.unmodifiableList(ALL);
    }

    private static SoundEvent register(String path) {
        SoundEvent e = SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
        ALL.add(e);
        return e;
    }

    private static Holder.Reference<SoundEvent> holder(String path) {
        SoundEvent e = register(path);
        return Holder.Reference.standinCreate(ResourceKey.m_135785_(REGISTRY, e.m_11660_()), e, Set.of());
    }
}
