/* Stand-in of Minecraft's Mob for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    private static final double DESPAWN_DISTANCE = 128.0;

    protected final GoalSelector f_21345_;
    protected PathNavigation f_21344_;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new HashMap<>();
    private boolean persistenceRequired;
    @Nullable private LivingEntity target;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector(() -> null);
        this.f_21344_ = this.m_6037_(level);
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() {
    }

    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation m_21573_() { return f_21344_; }

    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }

    @Nullable
    public LivingEntity m_5448_() { return target; }

    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    public boolean m_5912_() { return aggressive; }

    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }

    public void m_21530_() { this.persistenceRequired = true; }

    public boolean m_6785_(double distanceToClosestPlayer) { return true; }

    @Override
    protected void standinServerAiStep() {
        checkDespawn();
        if (m_213877_()) return;
        if (target != null && !target.m_6084_()) target = null;
        f_21345_.m_25373_();
        f_21344_.m_7638_();
    }

    /** A mob that may despawn goes away once it is farther than 128 blocks from every player. */
    private void checkDespawn() {
        // Only the hard 128-block despawn is kept; Minecraft also despawns mobs at random beyond
        // 32 blocks and removes some in peaceful difficulty.
        if (persistenceRequired || m_8023_()) return;
        double nearest = Double.MAX_VALUE;
        for (Entity e : m_9236_().standinEntities()) {
            if (e instanceof Player p && !p.m_5833_() && p.m_6084_()) nearest = Math.min(nearest, m_20280_(p));
        }
        if (nearest == Double.MAX_VALUE) return;
        if (nearest > DESPAWN_DISTANCE * DESPAWN_DISTANCE && m_6785_(nearest)) m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Writes only this flag, where Minecraft's Mob also saves equipment and loot pickup.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
