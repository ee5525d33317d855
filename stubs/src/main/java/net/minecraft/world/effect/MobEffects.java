/* Stand-in of Minecraft's MobEffects for running the mod outside the game: the effects the mod names, with their ids. */
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);      // MOVEMENT_SLOWDOWN
    public static final MobEffect f_19609_ = register("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6); // INVISIBILITY
    public static final MobEffect f_19610_ = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);     // BLINDNESS
    public static final MobEffect f_19591_ = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9); // SLOW_FALLING

    private static MobEffect register(String name, MobEffectCategory category, int color) {
        MobEffect e = new MobEffect(category, color);
        e.id = "minecraft:" + name;
        return e;
    }
}
