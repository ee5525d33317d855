/* Stand-in of Minecraft's ServerGamePacketListenerImpl for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server end of the player's connection: packets go straight to the client in the same JVM. */
public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;

    private ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** Plumbing: opens the connection of a player that joins (what the login handshake does). */
    public static ServerGamePacketListenerImpl standinOpen(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player);
        player.f_8906_ = connection;
        return connection;
    }

    public void m_9829_(Packet<?> packet) {
        Minecraft client = Minecraft.m_91087_();
        if (client != null) client.standinReceive(packet);
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        f_9743_.m_5616_(yRot);
        ServerPlayer.standinPrintTeleport(f_9743_);
    }
}
