/* Stand-in of Minecraft's ServerPlayerGameMode for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    public GameType m_9290_() { return gameMode; }

    public boolean m_143473_(GameType gameMode) {
        if (gameMode == this.gameMode) return false;
        this.gameMode = gameMode;
        return true;
    }
}
