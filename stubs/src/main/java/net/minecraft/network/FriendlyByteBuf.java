/* Stand-in of Minecraft's FriendlyByteBuf for running the mod outside the game: a netty buffer with the game's helpers. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's class, which extends netty's ByteBuf, this one only wraps a ByteBuf, so only
 * the buffer methods written out here exist on it.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf m_130130_(int value) { // writeVarInt
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() { // readVarInt
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) { // writeUtf
        // The game also rejects a string whose UTF-8 bytes exceed three times maxLength; this stub
        // checks only the character count.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) { // readUtf
        int len = m_130242_();
        if (len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130072_(id.toString(), 32767); } // writeResourceLocation

    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); } // readResourceLocation

    public FriendlyByteBuf m_130077_(UUID id) { // writeUUID
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); } // readUUID

    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); } // writeEnum

    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; } // readEnum

    public int readableBytes() { return source.readableBytes(); }

    public ByteBuf writeBoolean(boolean v) { return source.writeBoolean(v); }
    public boolean readBoolean() { return source.readBoolean(); }
    public ByteBuf writeInt(int v) { return source.writeInt(v); }
    public int readInt() { return source.readInt(); }
    public ByteBuf writeFloat(float v) { return source.writeFloat(v); }
    public float readFloat() { return source.readFloat(); }
    public ByteBuf writeDouble(double v) { return source.writeDouble(v); }
    public double readDouble() { return source.readDouble(); }
}
