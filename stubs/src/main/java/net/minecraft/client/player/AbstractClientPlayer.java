/* Stand-in of AbstractClientPlayer for running the mod outside the game: a player on the client, with the default skin. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
    }

    /** No player-list info in the stand-in: like the game without it, neither spectator nor creative. */
    @Override
    public boolean m_5833_() {
        return false;
    }

    @Override
    public boolean m_7500_() {
        return false;
    }

    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118626_();
    }

    public String m_108564_() {
        return "default";
    }
}
