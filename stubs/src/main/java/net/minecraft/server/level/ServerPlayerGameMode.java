/* Stand-in of Minecraft's ServerPlayerGameMode for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
    }

    public GameType m_9290_() { return gameMode; }
}
