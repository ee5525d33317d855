/* Stand-in of Minecraft's LivingEntity for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Health is a plain field and attributes live in a per-entity map filled from DefaultAttributes,
 * with no synced entity data; Minecraft's LivingEntity keeps health in synced data.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<MobEffect, Integer> effectEnds = new HashMap<>();
    private float health;
    public float f_20883_;
    public float f_20885_;
    public int f_20916_;
    private float lastHurt;
    private boolean dead;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    @Nullable private Entity lastHurtMob;
    private int lastHurtMobTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        @SuppressWarnings("unchecked")
        AttributeSupplier supplier = DefaultAttributes.m_22297_((EntityType<? extends LivingEntity>) type);
        supplier.standinFill(attributes);
        this.health = m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Leaves out armor and armor toughness, which Minecraft's living attributes also include.
        return AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.7);
    }

    // ---- attributes and health ----

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return instance.m_22135_();
    }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    // ---- rotation of head and body ----
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffect type = effect.m_19544_();
        MobEffectInstance old = activeEffects.get(type);
        if (old != null && old.m_19564_() > effect.m_19564_()) return false;
        if (old != null && old.m_19564_() == effect.m_19564_() && remaining(type) >= effect.m_19557_()) return false;
        activeEffects.put(type, effect);
        effectEnds.put(type, f_19797_ + effect.m_19557_());
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    private int remaining(MobEffect effect) {
        Integer end = effectEnds.get(effect);
        return end == null ? 0 : end - f_19797_;
    }

    private void tickEffects() {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        while (it.hasNext()) {
            MobEffect type = it.next().getKey();
            if (remaining(type) <= 0) {
                it.remove();
                effectEnds.remove(type);
            }
        }
    }

    // ---- damage ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Posts no attack or hurt event and applies no armor or effect reduction, unlike Minecraft
        // with Forge; of the damage rules, only the hurt-time window is modelled.
        if (m_20147_() || m_213877_() || m_21224_()) return false;
        float dealt = amount;
        if (f_20916_ > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            f_20916_ = 20;
        }
        lastHurt = amount;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            lastHurtByMob = living;
            lastHurtByMobTime = f_19797_;
            living.lastHurtMob = this;
            living.lastHurtMobTime = living.f_19797_;
        }
        if (dealt > 0.0F) {
            m_21153_(m_21223_() - dealt);
            f_19864_ = true;
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (m_21224_()) m_21153_(1.0F);
            return;
        }
        dead = true;
        standinDied(source);
    }

    /** What happens once death is final: mobs go away; players wait for their respawn. */
    protected void standinDied(DamageSource source) {
        // Removes the entity at once, where Minecraft leaves it dying for 20 ticks first.
        m_142687_(RemovalReason.KILLED);
    }

    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }

    @Nullable
    public Entity m_21214_() { return lastHurtMob; }

    public void m_147240_(double strength, double x, double z) {
        AttributeInstance resistance = attributes.get(Attributes.f_22278_);
        strength *= 1.0 - (resistance == null ? 0.0 : resistance.m_22135_());
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 old = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z);
        if (push.m_82556_() < 1.0E-7) return;
        push = push.m_82541_().m_82490_(strength);
        // Keeps vertical motion unchanged and posts no knockback event, where Minecraft also lifts
        // an entity standing on the ground and Forge posts such an event.
        m_20334_(old.f_82479_ / 2.0 - push.f_82479_, old.f_82480_, old.f_82481_ / 2.0 - push.f_82481_);
    }

    @Override
    public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    /** Pushes overlapping pushable living entities apart (the only collision the stand-in has). */
    protected void m_6138_() {
        double reach = m_20205_();
        for (LivingEntity other : m_9236_().m_6443_(LivingEntity.class,
                new net.minecraft.world.phys.AABB(m_20185_() - reach, m_20186_(), m_20189_() - reach,
                        m_20185_() + reach, m_20186_() + m_20206_(), m_20189_() + reach),
                e -> e != this && e.m_6094_())) {
            double dx = other.m_20185_() - m_20185_(), dz = other.m_20189_() - m_20189_();
            double d = Math.max(Math.sqrt(dx * dx + dz * dz), 0.01);
            other.m_20334_(other.m_20184_().f_82479_ + dx / d * 0.05, other.m_20184_().f_82480_,
                    other.m_20184_().f_82481_ + dz / d * 0.05);
        }
    }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (lastHurtByMob != null && (f_19797_ - lastHurtByMobTime > 100 || !lastHurtByMob.m_6084_())) lastHurtByMob = null;
        if (lastHurtMob != null && (f_19797_ - lastHurtMobTime > 100 || !lastHurtMob.m_6084_())) lastHurtMob = null;
        tickEffects();
        if (m_213877_()) return;
        if (!m_9236_().f_46443_) standinServerAiStep();
        standinMove();
        if (!m_9236_().f_46443_) m_6138_();
    }

    /** Server-side thinking (Mob: goals and navigation). */
    protected void standinServerAiStep() {
    }

    /** Moves by the delta movement in a straight line and slows it down like ground friction. */
    protected void standinMove() {
        Vec3 motion = m_20184_();
        if (motion.m_82556_() < 1.0E-8) return;
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        Vec3 slowed = motion.m_82490_(0.546);
        m_20256_(slowed.m_82556_() < 1.0E-6 ? Vec3.f_82478_ : slowed);
    }

    // ---- save and load ----
    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves only health, where Minecraft also writes effects, attributes and other state.
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
