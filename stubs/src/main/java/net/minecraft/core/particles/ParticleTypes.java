/* Stand-in of Minecraft's particle types for running the mod outside the game: the ones the mod names, with their ids. */
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123810_ = simple("enchant");
    public static final SimpleParticleType f_123767_ = simple("end_rod");
    public static final SimpleParticleType f_123783_ = simple("portal");
    public static final ParticleType<BlockParticleOption> f_123814_ = register("falling_dust", new ParticleType<>(false));

    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        type.id = "minecraft:" + name;
        return type;
    }
}
