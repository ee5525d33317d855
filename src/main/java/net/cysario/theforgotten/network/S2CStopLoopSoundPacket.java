/*
 * Carries a channel name to the client, where handle queues LoopingSounds.stop for it on the main
 * thread. It ends what S2CStartLoopSoundPacket started under the same name.
 */
package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.fx.LoopingSounds;

/**
 * Stops the looping sound on a named client channel; a channel with nothing playing is ignored.
 */
public class S2CStopLoopSoundPacket {

    private final String channel;

    public S2CStopLoopSoundPacket(String channel) {
        this.channel = channel;
    }

    public static void encode(S2CStopLoopSoundPacket msg, FriendlyByteBuf buf) {
        // Same 64-character limit as the start packet, so every name that packet can carry can
        // also be stopped.
        buf.m_130072_(msg.channel, 64);
    }

    public static S2CStopLoopSoundPacket decode(FriendlyByteBuf buf) {
        return new S2CStopLoopSoundPacket(buf.m_130136_(64));
    }

    public static void handle(S2CStopLoopSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CStopLoopSoundPacket msg) {
        LoopingSounds.stop(msg.channel);
    }
}
