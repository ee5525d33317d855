/*
 * An abstract Mob base whose overrides return fixed answers: m_6469_ returns false for every
 * source and amount, the other boolean methods return constants, and m_6138_ does nothing.
 * Subclasses inherit all of these unless they override them. The tick clears velocity, and
 * hasCustomMovement is the hook that opts out of that.
 */
package net.cysario.theforgotten.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Base class for all antagonistic entities in The Forgotten.
 * These entities cannot be attacked, burned, pushed or damaged.
 * Their velocity is cleared every tick unless a subclass provides custom movement.
 */
public abstract class ImmuneEntity extends Mob {

    protected ImmuneEntity(EntityType<? extends ImmuneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    protected void m_6138_() {}

    public boolean m_271807_() {
        return false;
    }

    public boolean m_6129_() {
        return false;
    }

    public boolean m_6060_() {
        return false;
    }

    public boolean m_5825_() {
        return true;
    }

    public boolean m_20147_() {
        return true;
    }

    public boolean m_6128_() {
        return true;
    }

    public boolean m_142079_() {
        return false;
    }

    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This check runs after the superclass tick, so whatever velocity that step produced is
        // replaced by Vec3.f_82478_ unless a subclass returns true from hasCustomMovement.
        if (!hasCustomMovement()) {
            m_20256_(Vec3.f_82478_);
        }
    }

    protected boolean hasCustomMovement() {
        return false;
    }
}
