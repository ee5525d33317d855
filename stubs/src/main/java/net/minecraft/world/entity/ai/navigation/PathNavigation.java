/* Stand-in of Minecraft's PathNavigation for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Moves its mob in a straight line toward the target, at movement-speed attribute times the speed modifier per tick. */
public abstract class PathNavigation {
    private static final double ARRIVED = 0.5;

    protected final Mob f_26494_;
    @Nullable private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
    }

    /**
     * This always returns true here, whereas the game's moveTo returns false when no path to the
     * point can be found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    public boolean m_26571_() { return target == null; }

    public void m_26573_() { this.target = null; }

    public void m_7008_(boolean canFloat) { }

    public void m_7638_() {
        if (target == null) return;
        Vec3 from = f_26494_.m_20182_();
        Vec3 to = target.m_82546_(from);
        double distance = to.m_82553_();
        if (distance <= ARRIVED) {
            target = null;
            return;
        }
        double step = f_26494_.m_21133_(Attributes.f_22279_) * speedModifier;
        if (step <= 0.0) return;
        Vec3 move = step >= distance ? to : to.m_82490_(step / distance);
        // This sets the position directly, ignoring blocks, unlike the game, which steers the mob
        // along a computed path through its move control.
        f_26494_.m_6034_(from.f_82479_ + move.f_82479_, from.f_82480_ + move.f_82480_, from.f_82481_ + move.f_82481_);
        if (move.f_82479_ != 0.0 || move.f_82481_ != 0.0) {
            float yaw = (float) (Math.atan2(move.f_82481_, move.f_82479_) * (180.0 / Math.PI)) - 90.0F;
            f_26494_.m_146922_(yaw);
            f_26494_.m_5618_(yaw);
        }
        if (step >= distance) target = null;
    }
}
