/*
 * Gives a remote-player entity a fixed skin texture and model type, both chosen at construction
 * and returned unchanged by the two overrides.
 */
package net.cysario.theforgotten.client.apparition;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;

public class GhostPlayer extends RemotePlayer {
    private final ResourceLocation skin;
    private final String model;

    public GhostPlayer(ClientLevel level, GameProfile profile,
                       ResourceLocation skinTexture, boolean slim) {
        // The profile still supplies the entity's identity.
        super(level, profile);
        this.skin = skinTexture;
        this.model = slim ? "slim" : "default";
    }

    @Override
    public ResourceLocation m_108560_() {
        return this.skin;
    }

    @Override
    public String m_108564_() {
        return this.model;
    }
}
