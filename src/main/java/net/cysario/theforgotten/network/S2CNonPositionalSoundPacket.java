/*
 * Sends a sound by its registry id, together with volume, pitch and sound category, for the client
 * to play with no world position. The id travels as a ResourceLocation and is looked up in the
 * Forge sound registry on arrival, so it covers both the mod's sounds and vanilla ones such as
 * those in ModResources. encode and decode handle the id, volume, pitch and source in the same
 * order.
 */
package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Play a non-positional sound locally on the client.
 */
public class S2CNonPositionalSoundPacket {

    private final ResourceLocation soundId;
    private final float volume;
    private final float pitch;
		private final SoundSource source;

    public S2CNonPositionalSoundPacket(ResourceLocation soundId, float volume, float pitch, SoundSource source) {
        this.soundId = soundId;
        this.volume = volume;
        this.pitch = pitch;
			this.source = source;
    }

    public static void encode(S2CNonPositionalSoundPacket msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.soundId);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        buf.m_130068_(msg.source);
    }

    public static S2CNonPositionalSoundPacket decode(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();
        float vol = buf.readFloat();
        float pitch = buf.readFloat();
        SoundSource src = buf.m_130066_(SoundSource.class);
        return new S2CNonPositionalSoundPacket(id, vol, pitch, src);
    }

    public static void handle(S2CNonPositionalSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CNonPositionalSoundPacket msg) {
        // Any Throwable raised during lookup or playback is caught and discarded, so a failure
        // here never escapes the queued task.
        try {
            Minecraft mc = Minecraft.m_91087_();
            // The handler returns without playing anything when the client or mc.f_91074_ is null.
            if (mc == null || mc.f_91074_ == null) return;
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(msg.soundId);
            // An id with no registered sound is dropped silently, with no fallback.
            if (sound == null) return;
            // Volume and pitch are used exactly as received, with no clamping on either side. The
            // sound is relative at 0,0,0 and unattenuated, so it plays at the listener in its category.
            mc.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), msg.source, msg.volume, msg.pitch,
                    SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
        } catch (Throwable ignored) {}
    }
}
