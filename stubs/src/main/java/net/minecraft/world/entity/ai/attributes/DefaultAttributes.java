/* Stand-in of Minecraft's DefaultAttributes for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // Players get no attack speed or luck values here, which Minecraft's player attributes
        // also set.
        SUPPLIERS.put(EntityType.f_20532_, LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22265_());
        // Zombies get no armor or reinforcement-chance values here, which Minecraft's zombie
        // attributes also set.
        SUPPLIERS.put(EntityType.f_20501_, Mob.m_21552_().m_22268_(Attributes.f_22277_, 35.0)
                .m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20557_, Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.2).m_22265_());
        SUPPLIERS.put(EntityType.f_20549_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 6.0).m_22265_());
        SUPPLIERS.put(EntityType.f_20508_, Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 6.0).m_22268_(Attributes.f_22279_, 0.2).m_22265_());
        SUPPLIERS.put(EntityType.f_147039_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 1.0).m_22268_(Attributes.f_22281_, 2.0).m_22265_());
        SUPPLIERS.put(EntityType.f_147034_, Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22265_());
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for entity type " + type);
        return supplier;
    }

    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    /** Plumbing: what EntityAttributeCreationEvent.put registers. */
    public static void standinPut(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
