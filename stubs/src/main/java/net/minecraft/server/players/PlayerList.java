/* Stand-in of Minecraft's PlayerList for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Console;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    public int m_11312_() { return viewDistance; }

    public void m_11217_(int viewDistance) { this.viewDistance = viewDistance; }

    public void m_240416_(Component message, boolean overlay) {
        Console.print((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** Plumbing: a player joins (placeNewPlayer): into the list and its level, then Forge's logged-in event. */
    public void standinPlace(ServerPlayer player) {
        players.add(player);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: Forge's logged-out event, then out of its level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** The dead player comes back as a new ServerPlayer at the overworld spawn. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.KILLED);
        ServerLevel overworld = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, overworld, old.m_36316_());
        fresh.f_8906_ = old.f_8906_;
        fresh.f_8906_.f_9743_ = fresh;
        fresh.m_20234_(old.m_19879_());
        fresh.m_9015_(old, keepEverything);
        overworld.m_7967_(fresh);
        players.add(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    /** Plumbing: respawns every player that is dead (the stand-in presses the respawn button at once). */
    public void standinRespawnDead() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (p.m_21224_()) m_11236_(p, false);
        }
    }
}
