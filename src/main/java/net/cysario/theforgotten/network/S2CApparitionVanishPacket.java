/*
 * Sends only an apparition UUID, which is the id given in an earlier spawn packet, so the client
 * can remove that apparition through ClientApparitions.vanish.
 */
package net.cysario.theforgotten.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.apparition.ClientApparitions;

public class S2CApparitionVanishPacket {

    private final UUID apparitionId;

    public S2CApparitionVanishPacket(UUID apparitionId) {
        this.apparitionId = apparitionId;
    }

    public static void encode(S2CApparitionVanishPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.apparitionId);
    }

    public static S2CApparitionVanishPacket decode(FriendlyByteBuf buf) {
        return new S2CApparitionVanishPacket(buf.m_130259_());
    }

    /**
     * Unlike the charge and spawn packets, this has no separate client-only method; the vanish
     * call is queued straight onto the main thread.
     */
    public static void handle(S2CApparitionVanishPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientApparitions.vanish(msg.apparitionId));
        ctx.get().setPacketHandled(true);
    }
}
