/*
 * Carries an apparition UUID and a duration from server to client, where it starts that
 * apparition's charge in ClientApparitions. decode builds the message through the constructor, so
 * the duration floor applies to received values too.
 */
package net.cysario.theforgotten.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.apparition.ClientApparitions;

public class S2CApparitionChargePacket {

    private final UUID apparitionId;
    private final int durationTicks;

    public S2CApparitionChargePacket(UUID id, int durationTicks) {
        this.apparitionId = id;
        // Any duration below 1 becomes 1; for example, 0 and -5 both give 1.
        this.durationTicks = Math.max(1, durationTicks);
    }

    public static void encode(S2CApparitionChargePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.apparitionId);
        buf.m_130130_(msg.durationTicks);
    }

    public static S2CApparitionChargePacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        int dur = buf.m_130242_();
        return new S2CApparitionChargePacket(id, dur);
    }

    public static void handle(S2CApparitionChargePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    /**
     * This stays separate from handle so ClientApparitions is only referenced on the client path.
     * handle queues it onto the main thread and then marks the packet handled.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CApparitionChargePacket msg) {
        ClientApparitions.startCharge(msg.apparitionId, msg.durationTicks);
    }
}
