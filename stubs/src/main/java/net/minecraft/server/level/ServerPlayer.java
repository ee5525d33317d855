/* Stand-in of Minecraft's ServerPlayer for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.level;

import java.util.Locale;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Console;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        BlockPos spawn = level.m_220360_();
        m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        ServerGamePacketListenerImpl.standinOpen(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    /** The host of the integrated server (cheats on) has level 4, as the launcher's commands do; others 0. */
    @Override
    public int m_8088_() { return f_8924_.m_7779_(m_36316_()) ? 4 : 0; }

    /**
     * The game sends this message to the player's client; the stub only prints it to the console
     * after a [chat] tag.
     */
    public void m_213846_(Component message) {
        Console.print("[chat] " + message.getString());
    }

    public void m_5661_(Component message, boolean actionBar) {
        Console.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The game sends the sound to this player's connection as a packet; the stub plays it
        // straight on the local client, and drops it when there is none.
        Minecraft client = Minecraft.m_91087_();
        if (client != null) {
            client.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch,
                    SoundInstance.m_235150_(), m_20185_(), m_20186_(), m_20189_()));
        }
    }

    /** Moves the player, into another level when it is not the current one (Forge's dimension-change event follows). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level != from) {
            from.standinRemove(this);
            standinSetLevel(level);
            m_7678_(x, y, z, yRot, xRot);
            level.m_7967_(this);
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
        m_5616_(yRot);
        standinPrintTeleport(this);
        if (level != from) {
            ResourceKey<Level> fromKey = from.m_46472_();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.m_46472_()));
        }
    }

    /** Plumbing: the one format of the `[teleport]` line. */
    public static void standinPrintTeleport(ServerPlayer player) {
        Console.print(String.format(Locale.ROOT, "[teleport] %s %.2f %.2f %.2f",
                player.m_9236_().m_46472_().m_135782_(), player.m_20185_(), player.m_20186_(), player.m_20189_()));
    }

    @Override
    protected void standinDied(DamageSource source) {
        super.standinDied(source);
        f_8924_.m_6846_().m_240416_(Component.m_237113_(m_7755_().getString() + " died"), false);
    }

    /** Copies over what survives a respawn: Forge's persisted tag (and everything when keepEverything). */
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        // The game's restoreFrom also carries over things such as experience and the ender chest;
        // the stub copies only the f_35974_ list and the health.
        if (keepEverything) {
            for (int i = 0; i < that.m_150109_().f_35974_.size(); i++) {
                m_150109_().f_35974_.set(i, that.m_150109_().f_35974_.get(i));
            }
            m_21153_(that.m_21223_());
        }
        if (that.getPersistentData().m_128441_(PERSISTED_NBT_TAG)) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, that.getPersistentData().m_128469_(PERSISTED_NBT_TAG));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }
}
