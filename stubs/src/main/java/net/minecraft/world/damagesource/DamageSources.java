/* Stand-in of Minecraft's DamageSources for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));
    private final Holder<DamageType> generic = type("generic", "generic");
    private final Holder<DamageType> mobAttack = type("mob_attack", "mob");
    private final DamageSource genericSource = new DamageSource(generic);

    /** The game builds these from the registry access; the stand-in has its few types built in. */
    public DamageSources() {}

    public DamageSource m_269425_() { return genericSource; } // generic

    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(mobAttack, mob, mob); } // mobAttack

    private static Holder<DamageType> type(String id, String msgId) {
        return Holder.Reference.standinCreate(ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", id)), new DamageType(msgId), Set.of());
    }
}
