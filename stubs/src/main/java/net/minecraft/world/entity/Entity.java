/* Stand-in of Minecraft's Entity for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Base class for every object in the world here. It keeps identity, position, rotation, motion,
 * flags, names and removal state in plain fields, and the constructor calls the subclass's m_8097_
 * once the synched data exists.
 */
public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    public int f_19797_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public boolean f_19812_;
    public boolean f_19864_;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean invisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    @Nullable private Component customName;
    private boolean customNameVisible;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    @Nullable private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /**
     * Only counts ticks here, whereas the game's tick also runs the base tick with its fire, water
     * and portal handling.
     */
    public void m_8119_() {
        this.f_19797_++;
    }

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public Level m_9236_() { return level; }

    /** Plumbing: moves this entity object into another level (teleports, respawn). */
    public void standinSetLevel(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }

    public RandomSource m_217043_() { return f_19796_; }

    public DamageSources m_269291_() { return level.m_269111_(); }

    // ---- position and rotation ----
    public Vec3 m_20182_() { return position; }

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }

    public void m_6034_(double x, double y, double z) { this.position = new Vec3(x, y, z); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    /**
     * Clamps to -90..90 here, unlike the game's setter, which keeps any finite value and leaves
     * clamping to its callers.
     */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float m_20205_() { return type.m_20678_(); }

    public float m_20206_() { return type.m_20679_(); }

    public float m_20192_() { return m_20206_() * 0.85F; }

    public double m_20188_() { return position.f_82480_ + m_20192_(); }

    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public double m_20280_(Entity other) { return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()); }

    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    /**
     * Empty here, where the game sets the fall distance to zero; this stub keeps no fall distance.
     */
    public void m_183634_() { }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    // ---- flags ----

    public void m_20225_(boolean silent) { this.silent = silent; }

    public boolean m_20147_() { return invulnerable; }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean m_20145_() { return invisible; }

    public void m_6842_(boolean invisible) { this.invisible = invisible; }

    public boolean m_20142_() { return sprinting; }

    public boolean m_6047_() { return shiftKeyDown; }

    public boolean m_5833_() { return false; }

    public boolean m_5829_() { return false; }

    public boolean m_6094_() { return false; }

    public boolean m_8023_() { return false; }

    // ---- names ----
    protected Component m_5677_() { return Component.m_237113_(type.m_20675_()); }

    public Component m_7755_() { return customName != null ? customName : m_5677_(); }

    public boolean m_8077_() { return customName != null; }

    @Nullable
    public Component m_7770_() { return customName; }

    public void m_6593_(@Nullable Component name) { this.customName = name; }

    public boolean m_20151_() { return customNameVisible; }

    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    public int m_8088_() { return 0; }

    public boolean m_20310_(int level) { return m_8088_() >= level; }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), new Vec2(xRot, yRot), level instanceof ServerLevel sl ? sl : null,
                m_8088_(), m_7755_().getString(), m_7755_(), m_20194_(), this);
    }

    // ---- damage and sounds ----
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses on the invulnerable flag alone, unlike the game, whose check still lets through
        // damage that bypasses invulnerability and damage from creative players; otherwise it
        // marks the entity hurt and returns false, as the game does.
        if (invulnerable || m_213877_()) return false;
        this.f_19864_ = true;
        return false;
    }

    /** Drops the stack as an item entity at this entity's feet (null for an empty stack). */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    // ---- tags and persistent data ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- removal ----
    public boolean m_6084_() { return !m_213877_(); }

    public boolean m_213877_() { return removalReason != null; }

    @Nullable
    public RemovalReason m_146911_() { return removalReason; }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        level.standinRemove(this);
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER
    }
}
