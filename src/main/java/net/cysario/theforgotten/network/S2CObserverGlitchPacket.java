/*
 * Carries an observer glitch request from server to client. Encode writes the duration and then
 * the level, and decode reads them back in that order and rebuilds the packet through the
 * constructor. Handle queues the GlitchFX call on the client's work queue.
 */
package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.fx.GlitchFX;

public class S2CObserverGlitchPacket {

    private final int durationTicks;
    private final float level;

    public S2CObserverGlitchPacket(int durationTicks, float level) {
        // Duration is floored at 1, so 0 or a negative value becomes 1; decode also goes through
        // this constructor, so the client gets the same floor.
        this.durationTicks = Math.max(1, durationTicks);
        this.level = Mth.m_14036_(level, 0.0f, 1.0f);
    }

    public static void encode(S2CObserverGlitchPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.durationTicks);
        buf.writeFloat(msg.level);
    }

    public static S2CObserverGlitchPacket decode(FriendlyByteBuf buf) {
        int d = buf.m_130242_();
        float lvl = buf.readFloat();
        return new S2CObserverGlitchPacket(d, lvl);
    }

    public static void handle(S2CObserverGlitchPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CObserverGlitchPacket msg) {
        GlitchFX.forceObserverGlitch(msg.durationTicks, msg.level);
    }
}
