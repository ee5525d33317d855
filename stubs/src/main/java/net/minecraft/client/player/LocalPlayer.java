/* Stand-in of LocalPlayer for running the mod outside the game: the client's player, kept in step with the server player by Minecraft each client tick. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** Plays the sound for this client only, at the player's position. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, SoundSource.PLAYERS, volume, pitch,
                SoundInstance.m_235150_(), m_20185_(), m_20186_(), m_20189_()));
    }
}
