/* Stand-in of Minecraft's MobEffect for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.effect;

public class MobEffect {
    String id = "?"; // set by MobEffects when registered

    /** Category and colour only matter to the game's screens and particles, which the stand-in has not. */
    protected MobEffect(MobEffectCategory category, int color) {
    }

    /** getDescriptionId: "effect.minecraft.<name>". */
    public String m_19481_() { return "effect." + id.replace(':', '.'); }

    @Override public String toString() { return id; }
}
