/*
 * Ships a batch of shard samples to the client, together with one shared duration and intensity,
 * and the client hands them to TextureDistortionFX. The constructor copies the list and bounds the
 * numbers. Encode writes a header and then one fixed-layout record per sample, and decode mirrors
 * that layout before rebuilding through the same constructor.
 */
package net.cysario.theforgotten.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.fx.TextureDistortionFX;

public class S2CTextureGlitchPacket {

	/**
	 * One shard: a position, its orientation and size, a packed color int and three animation
	 * scalars.
	 */
	public record Sample(Vec3 position, float yaw, float pitch, float width, float height, int color, float alphaScale, float noiseSpeed, float spinSpeed) {}

	private final List<Sample> samples;
	private final int durationTicks;
	private final float intensity;

	public S2CTextureGlitchPacket(List<Sample> samples, int durationTicks, float intensity) {
		// The list is copied, so later changes to the caller's list do not alter this packet.
		this.samples = new ArrayList<>(samples);
		this.durationTicks = Math.max(1, durationTicks);
		// Intensity is held between 0.05 and 1.5, so 2.0 becomes 1.5 and 0.0 becomes 0.05.
		this.intensity = Math.max(0.05F, Math.min(intensity, 1.5F));
	}

	public static void encode(S2CTextureGlitchPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.durationTicks);
		buf.writeFloat(msg.intensity);
		buf.m_130130_(msg.samples.size());
		for (Sample s : msg.samples) {
			// Each sample costs three doubles, seven floats and one int, 56 bytes in all, in the
			// exact order decode reads them.
			buf.writeDouble(s.position.f_82479_);
			buf.writeDouble(s.position.f_82480_);
			buf.writeDouble(s.position.f_82481_);
			buf.writeFloat(s.yaw);
			buf.writeFloat(s.pitch);
			buf.writeFloat(s.width);
			buf.writeFloat(s.height);
			buf.writeInt(s.color);
			buf.writeFloat(s.alphaScale);
			buf.writeFloat(s.noiseSpeed);
			buf.writeFloat(s.spinSpeed);
		}
	}

	public static S2CTextureGlitchPacket decode(FriendlyByteBuf buf) {
		int duration = buf.m_130242_();
		float intensity = buf.readFloat();
		// Decode reads at most 256 samples and treats a negative count as zero; a header count of
		// 300 still yields only 256 records.
		int count = Math.max(0, Math.min(buf.m_130242_(), 256));
		List<Sample> samples = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			double x = buf.readDouble();
			double y = buf.readDouble();
			double z = buf.readDouble();
			float yaw = buf.readFloat();
			float pitch = buf.readFloat();
			float width = buf.readFloat();
			float height = buf.readFloat();
			int color = buf.readInt();
			float alpha = buf.readFloat();
			float noise = buf.readFloat();
			float spin = buf.readFloat();
			samples.add(new Sample(new Vec3(x, y, z), yaw, pitch, width, height, color, alpha, noise, spin));
		}
		return new S2CTextureGlitchPacket(samples, duration, intensity);
	}

	public static void handle(S2CTextureGlitchPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> handleClient(msg));
		ctx.get().setPacketHandled(true);
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(S2CTextureGlitchPacket msg) {
		TextureDistortionFX.push(msg.samples, msg.durationTicks, msg.intensity);
	}
}
