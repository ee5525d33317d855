/* Stand-in of Minecraft's EntityType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * A built type keeps only its factory, category, size and name. Minecraft's EntityType also keeps
 * the builder's fire immunity, but this stub's constructor drops that flag.
 */
public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Axolotl> f_147039_ = vanilla("axolotl",
            Builder.m_20704_(Axolotl::new, MobCategory.AXOLOTLS).m_20699_(0.75F, 0.42F));
    public static final EntityType<Bat> f_20549_ = vanilla("bat",
            Builder.m_20704_(Bat::new, MobCategory.AMBIENT).m_20699_(0.5F, 0.9F));
    public static final EntityType<Cow> f_20557_ = vanilla("cow",
            Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F));
    public static final EntityType<GlowSquid> f_147034_ = vanilla("glow_squid",
            Builder.m_20704_(GlowSquid::new, MobCategory.UNDERGROUND_WATER_CREATURE).m_20699_(0.8F, 0.8F));
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<Parrot> f_20508_ = vanilla("parrot",
            Builder.m_20704_(Parrot::new, MobCategory.CREATURE).m_20699_(0.5F, 0.9F));
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie",
            Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<Player> f_20532_ = vanilla("player",
            Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String descriptionId;
    @Nullable private ResourceLocation id;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height,
                       boolean fireImmune, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = "entity." + name.replace(':', '.');
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_("minecraft:" + name);
        standinRegister(ResourceLocation.fromNamespaceAndPath("minecraft", name), type);
        return type;
    }

    /** Plumbing: the entity-type registry records a type under its id (vanilla here, the mod's at registration). */
    public static void standinRegister(ResourceLocation id, EntityType<?> type) {
        type.id = id;
        BY_ID.put(id, type);
    }

    /** Plumbing: the type registered under this id, or null. */
    @Nullable
    public static EntityType<?> standinById(ResourceLocation id) { return BY_ID.get(id); }

    /** Plumbing: this type's registry id, or null before registration. */
    @Nullable
    public ResourceLocation standinId() { return id; }

    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public MobCategory m_20674_() { return category; }

    public float m_20678_() { return width; }

    public float m_20679_() { return height; }

    public String m_20675_() { return id != null ? "entity." + id.toString().replace(':', '.') : descriptionId; }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public T m_141992_(Entity entity) { return entity.m_6095_() == this ? (T) entity : null; }

    @Override
    public String toString() { return id != null ? id.toString() : descriptionId; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Returns the builder without storing the value, whereas Minecraft's builder records it on
         * the type it builds.
         */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /**
         * Also ignored here, while Minecraft's builder keeps this value for the built type.
         */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /**
         * Ignored here, while Forge's builder keeps this flag on the built type.
         */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, width, height, fireImmune, name);
        }
    }
}
