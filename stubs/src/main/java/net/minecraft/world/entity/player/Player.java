/* Stand-in of Minecraft's Player for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private static final float ATTACK_STRENGTH_DELAY = 5.0F;

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
        this.attackStrengthTicker = (int) ATTACK_STRENGTH_DELAY;
    }

    public GameProfile m_36316_() { return gameProfile; }

    public Inventory m_150109_() { return inventory; }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    @Override
    public float m_20192_() { return m_6047_() ? 1.27F : 1.62F; }

    @Override
    public abstract boolean m_5833_();

    public abstract boolean m_7500_();

    /** Creative and spectator players take no damage. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_7500_() || m_5833_()) return false;
        return super.m_6469_(source, amount);
    }

    public float m_36403_(float partialTick) {
        // The delay is fixed at 5 ticks in this stub. The game derives it from the attack speed
        // attribute, which gives 5 ticks only at the default speed of 4.
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / ATTACK_STRENGTH_DELAY));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        attackStrengthTicker++;
        if (!m_9236_().f_46443_ && m_6084_()) touchItems();
    }

    private void touchItems() {
        AABB box = new AABB(m_20185_() - 1.3, m_20186_() - 0.5, m_20189_() - 1.3,
                m_20185_() + 1.3, m_20186_() + 2.3, m_20189_() + 1.3);
        for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, box, e -> !e.m_213877_())) {
            item.m_6123_(this);
        }
    }

    /** The server does not move players by their motion: the client does, and here the launcher. */
    @Override
    protected void standinMove() {
    }

    @Override
    protected void standinDied(DamageSource source) {
        // Every stack is dropped whatever the keepInventory game rule says, whereas the game's
        // player checks that rule first and also drops its armour and off-hand items.
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            ItemStack stack = inventory.f_35974_.get(i);
            if (stack.m_41619_()) continue;
            inventory.f_35974_.set(i, ItemStack.f_41583_);
            ItemEntity drop = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
            drop.m_32010_(40);
            m_9236_().m_7967_(drop);
        }
    }

    public enum BedSleepingProblem {
        OTHER_PROBLEM
    }
}
