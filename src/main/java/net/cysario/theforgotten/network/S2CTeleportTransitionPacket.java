/*
 * Tells the client to run a teleport transition with hold and fade tick counts plus a sound flag
 * and a white flag. Encode and decode move the four values in a fixed order, and handle defers the
 * TransitionFX call to the client work queue.
 */
package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.fx.TransitionFX;

public class S2CTeleportTransitionPacket {

	private final int holdTicks;
	private final int fadeTicks;
	private final boolean playSound;
	private final boolean whiteTransition;

	/**
	 * The shorter constructors default playSound to true and whiteTransition to false.
	 */
	public S2CTeleportTransitionPacket(int holdTicks, int fadeTicks) {
		this(holdTicks, fadeTicks, true, false);
	}

	public S2CTeleportTransitionPacket(int holdTicks, int fadeTicks, boolean playSound) {
		this(holdTicks, fadeTicks, playSound, false);
	}

	public S2CTeleportTransitionPacket(int holdTicks, int fadeTicks, boolean playSound, boolean whiteTransition) {
		this.holdTicks = holdTicks;
		this.fadeTicks = fadeTicks;
		this.playSound = playSound;
		this.whiteTransition = whiteTransition;
	}

	public static void encode(S2CTeleportTransitionPacket msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.holdTicks);
		buf.m_130130_(msg.fadeTicks);
		buf.writeBoolean(msg.playSound);
		buf.writeBoolean(msg.whiteTransition);
	}

	public static S2CTeleportTransitionPacket decode(FriendlyByteBuf buf) {
		// Relies on Java evaluating arguments left to right, so the reads match encode's order:
		// hold, fade, playSound, whiteTransition.
		return new S2CTeleportTransitionPacket(buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean());
	}

	public static void handle(S2CTeleportTransitionPacket msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> handleClient(msg));
		ctx.get().setPacketHandled(true);
	}

	@OnlyIn(Dist.CLIENT)
	private static void handleClient(S2CTeleportTransitionPacket msg) {
		// Any Throwable from TransitionFX is swallowed, so a failed effect never escapes the
		// queued task.
		try {
			TransitionFX.startTransition(msg.holdTicks, msg.fadeTicks, msg.playSound, msg.whiteTransition);
		} catch (Throwable ignored) {}
	}
}
