/* Stand-in of Minecraft's DamageSource for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public String m_19385_() { return type.m_203334_().msgId(); } // getMsgId

    @Nullable public Entity m_7639_() { return causingEntity; } // getEntity

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
