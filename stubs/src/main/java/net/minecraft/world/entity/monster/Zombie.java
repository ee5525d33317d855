/* Stand-in of Minecraft's Zombie for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Chases the nearest player within its follow range and hits it when close, as a zombie does. */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // Only this one goal is registered, whereas the game's zombie adds several goals,
        // including ones that target villagers and iron golems.
        this.f_21345_.m_25352_(2, new ChasePlayerGoal());
    }

    private final class ChasePlayerGoal extends Goal {
        private int attackCooldown;

        ChasePlayerGoal() {
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            Player nearest = null;
            double range = m_21133_(Attributes.f_22277_);
            double best = range * range;
            for (Entity e : m_9236_().standinEntities()) {
                if (e instanceof Player p && p.m_6084_() && !p.m_5833_() && m_20280_(p) <= best) {
                    best = m_20280_(p);
                    nearest = p;
                }
            }
            if (nearest != null) m_6710_(nearest);
            return nearest != null;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = m_5448_();
            double range = m_21133_(Attributes.f_22277_);
            return target != null && target.m_6084_() && target.m_9236_() == m_9236_() && m_20280_(target) <= range * range;
        }

        @Override
        public void m_8056_() {
            m_21561_(true);
        }

        @Override
        public void m_8041_() {
            m_6710_(null);
            m_21561_(false);
            m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            if (target == null) return;
            if (attackCooldown > 0) attackCooldown--;
            // Reach is a fixed squared distance of 4 (2 blocks) here, whereas the game's melee
            // goal derives it from the sizes of the mob and the target.
            if (m_20280_(target) <= 4.0) {
                m_21573_().m_26573_();
                if (attackCooldown <= 0) {
                    // The attack damage attribute goes straight to the target, skipping the
                    // knockback and enchantment bonuses that the game's doHurtTarget adds.
                    target.m_6469_(m_269291_().m_269333_(Zombie.this), (float) m_21133_(Attributes.f_22281_));
                    attackCooldown = 20;
                }
            } else {
                m_21573_().m_5624_(target, 1.0);
            }
        }
    }
}
