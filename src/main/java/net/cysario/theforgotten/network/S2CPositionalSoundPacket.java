/*
 * Carries a sound id, a world position, volume, pitch and category from server to client. encode
 * and decode must handle the fields in the same order: the id, three doubles, two floats, then the
 * category. handle only queues handleClient onto the client's main thread and marks the packet
 * handled, and handleClient then either stops or plays the sound.
 */
package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Play a sound at a world position on the client. A volume of zero or less stops that sound in
 * that category instead, which is how the hunter silences its positional sounds.
 */
public class S2CPositionalSoundPacket {

    private final ResourceLocation soundId;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;
    private final SoundSource source;

    public S2CPositionalSoundPacket(ResourceLocation soundId, double x, double y, double z, float volume, float pitch, SoundSource source) {
        this.soundId = soundId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.source = source;
    }

    public static void encode(S2CPositionalSoundPacket msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.soundId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        // The category travels as its enum position, so both sides must share the same SoundSource
        // order.
        buf.m_130068_(msg.source);
    }

    public static S2CPositionalSoundPacket decode(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float vol = buf.readFloat();
        float pitch = buf.readFloat();
        SoundSource src = buf.m_130066_(SoundSource.class);
        return new S2CPositionalSoundPacket(id, x, y, z, vol, pitch, src);
    }

    public static void handle(S2CPositionalSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CPositionalSoundPacket msg) {
        // Every failure is swallowed here, as for the non-positional packet.
        try {
            Minecraft mc = Minecraft.m_91087_();
            // Without a loaded level there is nothing to play into, and the level's random source
            // is also needed for the instance below.
            if (mc == null || mc.f_91073_ == null) return;
            // Zero volume means "stop": the sender wants this sound silenced, not played quietly.
            if (msg.volume <= 0.0f) {
                // Stopping goes by id and category only, so every playing instance of this sound
                // in that category stops, whatever its position.
                mc.m_91106_().m_120386_(msg.soundId, msg.source);
                return;
            }
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(msg.soundId);
            // An id this client's registry does not know is dropped quietly instead of played.
            if (sound == null) return;
            // x, y and z are absolute world coordinates, so the sound is heard from that spot.
            mc.m_91106_().m_120367_(new SimpleSoundInstance(sound, msg.source, msg.volume, msg.pitch,
                    mc.f_91073_.m_213780_(), msg.x, msg.y, msg.z));
        } catch (Throwable ignored) {}
    }
}
