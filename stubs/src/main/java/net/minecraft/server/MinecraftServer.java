/* Stand-in of Minecraft's MinecraftServer for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The integrated server: its levels, its players and its tick count. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    @Nullable private GameProfile singleplayerProfile;
    @Nullable private Commands commands;

    public MinecraftServer() {
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }

    public int m_129921_() { return tickCount; }

    /** The command tree, built (RegisterCommandsEvent posted) on first use, after the mod has loaded. */
    public Commands m_129892_() {
        if (commands == null) commands = new Commands(Commands.CommandSelection.INTEGRATED, null);
        return commands;
    }

    public boolean m_6982_() { return false; }

    /** The integrated server's host is the first player who joined it. */
    public boolean m_7779_(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getName().equalsIgnoreCase(profile.getName());
    }

    /** Plumbing: a level made by the launcher. */
    public void standinAddLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    /** Plumbing: a player logs in at its level. */
    public void standinAddPlayer(ServerPlayer player) {
        if (singleplayerProfile == null) singleplayerProfile = player.m_36316_();
        playerList.standinPlace(player);
    }

    /** Plumbing: a player logs out. */
    public void standinRemovePlayer(ServerPlayer player) { playerList.m_11286_(player); }

    /** Plumbing: one server tick: dead players respawn, the tick count goes up, every level ticks. */
    public void standinTick() {
        playerList.standinRespawnDead();
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            level.standinTick();
        }
    }
}
