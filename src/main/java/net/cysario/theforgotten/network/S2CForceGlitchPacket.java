/*
 * Asks the client to run GlitchFX.forceGlitch for a number of ticks, with an intensity level, a
 * flag for its default sound and a mode number. The shorter constructors fill in level 1.0, sound
 * on and mode 0. decode rebuilds the message through the full constructor, so its limits hold on
 * both sides.
 */
package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.fx.GlitchFX;

public class S2CForceGlitchPacket {

    private final int durationTicks;
    private final float level;
    private final boolean playDefaultSound;
		private final int mode;

    public S2CForceGlitchPacket(int durationTicks) {
        this(durationTicks, 1.0f, true, 0);
    }

    public S2CForceGlitchPacket(int durationTicks, float level) {
        this(durationTicks, level, true, 0);
    }

    public S2CForceGlitchPacket(int durationTicks, float level, boolean playDefaultSound) {
        this(durationTicks, level, playDefaultSound, 0);
    }

    /**
     * The duration is floored at 1, so 0 becomes 1, and the level is passed through Mth.m_14036_
     * with bounds 0 and 1. The mode is stored without any check, so any int reaches forceGlitch.
     */
    public S2CForceGlitchPacket(int durationTicks, float level, boolean playDefaultSound, int mode) {
        this.durationTicks = Math.max(1, durationTicks);
        this.level = Mth.m_14036_(level, 0f, 1f);
        this.playDefaultSound = playDefaultSound;
				this.mode = mode;
    }

    public static void encode(S2CForceGlitchPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.durationTicks);
        buf.writeFloat(msg.level);
        buf.writeBoolean(msg.playDefaultSound);
				// decode reads the four fields back in exactly this order.
				buf.m_130130_(msg.mode);
    }

    public static S2CForceGlitchPacket decode(FriendlyByteBuf buf) {
        int d = buf.m_130242_();
        float lvl = buf.readFloat();
        boolean snd = buf.readBoolean();
        int m = buf.m_130242_();
        return new S2CForceGlitchPacket(d, lvl, snd, m);
    }

    public static void handle(S2CForceGlitchPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CForceGlitchPacket msg) {
        GlitchFX.forceGlitch(msg.durationTicks, msg.level, msg.playDefaultSound, msg.mode);
    }
}
