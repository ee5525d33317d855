/* Stand-in of Minecraft's EntityDataSerializers for running the mod outside the game: the ones the mod names. */
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { // INT
        @Override public void m_6856_(FriendlyByteBuf buf, Integer v) { buf.m_130130_(v); }
        @Override public Integer m_6709_(FriendlyByteBuf buf) { return buf.m_130242_(); }
    };

    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() { // STRING
        @Override public void m_6856_(FriendlyByteBuf buf, String v) { buf.m_130072_(v, 32767); }
        @Override public String m_6709_(FriendlyByteBuf buf) { return buf.m_130136_(32767); }
    };
}
