/* Stand-in of the IntegratedServer for running the mod outside the game: the single-player server; publishing to LAN opens no socket, it prints the port it would listen on. */
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;

import standin.Console;

public class IntegratedServer extends MinecraftServer {
    private int publishedPort = -1;

    public IntegratedServer() {
        super();
    }

    public boolean m_7386_(GameType gameMode, boolean allowCommands, int port) {
        if (publishedPort != -1 || port < 0 || port > 65535) return false;
        publishedPort = port;
        Console.print("[lan] published on port " + port + " " + gameMode + (allowCommands ? " with commands" : ""));
        return true;
    }
}
