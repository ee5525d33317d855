/*
 * Carries a start request for a looping sound from server to client. encode writes the fields and
 * decode reads them back in the same order. handle then queues a single LoopingSounds.start call
 * with every decoded value. The channel string names the loop, so a later S2CStopLoopSoundPacket
 * with the same string ends it.
 */
package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.fx.LoopingSounds;

/**
 * Starts (or replaces) a looping sound on a named client channel through LoopingSounds.
 */
public class S2CStartLoopSoundPacket {

    private final String channel;
    private final ResourceLocation soundId;
    private final SoundSource source;
    /**
     * Passed through to LoopingSounds unchanged along with x, y and z; this class gives it no
     * meaning of its own.
     */
    private final boolean relative;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;

    public S2CStartLoopSoundPacket(String channel, ResourceLocation soundId, SoundSource source, boolean relative,
                                   double x, double y, double z, float volume, float pitch) {
        this.channel = channel;
        this.soundId = soundId;
        this.source = source;
        this.relative = relative;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
    }

    /**
     * Field order must match decode.
     */
    public static void encode(S2CStartLoopSoundPacket msg, FriendlyByteBuf buf) {
        // The 64 here must equal the 64 in decode, or the two sides disagree on how long a channel
        // name may be.
        buf.m_130072_(msg.channel, 64);
        buf.m_130085_(msg.soundId);
        buf.m_130068_(msg.source);
        buf.writeBoolean(msg.relative);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
    }

    public static S2CStartLoopSoundPacket decode(FriendlyByteBuf buf) {
        String channel = buf.m_130136_(64);
        ResourceLocation id = buf.m_130281_();
        SoundSource src = buf.m_130066_(SoundSource.class);
        boolean relative = buf.readBoolean();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float vol = buf.readFloat();
        float pitch = buf.readFloat();
        return new S2CStartLoopSoundPacket(channel, id, src, relative, x, y, z, vol, pitch);
    }

    public static void handle(S2CStartLoopSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Packet handlers run off the client main thread, so the sound work is queued onto it.
        // Marking the packet handled keeps Forge from treating it as unhandled.
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CStartLoopSoundPacket msg) {
        try {
            // Any failure inside LoopingSounds is swallowed, so a bad sound id just leaves nothing
            // playing on that channel.
            LoopingSounds.start(msg.channel, msg.soundId, msg.source, msg.relative,
                    msg.x, msg.y, msg.z, msg.volume, msg.pitch);
        } catch (Throwable ignored) {}
    }
}
