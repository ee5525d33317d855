/*
 * Tells the client to create an apparition at a position and yaw, with a chosen skin, an optional
 * player to mimic and a lifetime in ticks. encode and decode must mirror each other field for
 * field: the id, three doubles for x, y and z, the yaw, the skin type, the optional mimic block
 * and finally the lifetime. On receipt the handler spawns the apparition through ClientApparitions
 * and then triggers a short GlitchFX effect.
 */
package net.cysario.theforgotten.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.cysario.theforgotten.client.apparition.ClientApparitions;
import net.cysario.theforgotten.client.fx.GlitchFX;

public final class S2CApparitionSpawnPacket {

			/**
			 * The skin travels as this enum but reaches ClientApparitions as name(), so MIMIC
			 * arrives there as the string "MIMIC". Renaming a constant changes that string.
			 */
			public enum SkinType { STEVE, ALEX, SILHOUETTE, MIMIC }

    private final UUID apparitionId;
    private final Vec3 pos;
    private final float yRot;
    private final SkinType skinType;
    private final UUID mimicPlayer;
    private final String mimicName;
    private final int lifetimeTicks;

    public S2CApparitionSpawnPacket(UUID apparitionId, Vec3 pos, float yRot,
                                    SkinType skinType, UUID mimicPlayer,
                                    String mimicName, int lifetimeTicks) {
        this.apparitionId = apparitionId;
        this.pos = pos;
        this.yRot = yRot;
        this.skinType = skinType;
        this.mimicPlayer = mimicPlayer;
        this.mimicName = mimicName;
        this.lifetimeTicks = lifetimeTicks;
    }

    public static void encode(S2CApparitionSpawnPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.apparitionId);
        buf.writeDouble(msg.pos.f_82479_);
        buf.writeDouble(msg.pos.f_82480_);
        buf.writeDouble(msg.pos.f_82481_);
        buf.writeFloat(msg.yRot);
        buf.m_130068_(msg.skinType);
        // The mimic name sits inside the mimic flag, so it is written only when mimicPlayer is
        // non-null. A name set without a player is therefore not sent and decodes as null. The
        // same limit of 64 is passed on both write and read.
        buf.writeBoolean(msg.mimicPlayer != null);
        if (msg.mimicPlayer != null) {
            buf.m_130077_(msg.mimicPlayer);
            buf.writeBoolean(msg.mimicName != null);
            if (msg.mimicName != null) {
                buf.m_130072_(msg.mimicName, 64);
            }
        }
        buf.m_130130_(msg.lifetimeTicks);
    }

    public static S2CApparitionSpawnPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float rot = buf.readFloat();
        SkinType type = buf.m_130066_(SkinType.class);

        UUID mimic = null;
        String mimicName = null;
        if (buf.readBoolean()) {
            mimic = buf.m_130259_();
            if (buf.readBoolean()) {
                mimicName = buf.m_130136_(64);
            }
        }

        // The lifetime is read last and is not clamped, unlike the duration in the charge packet.
        int lifetime = buf.m_130242_();

        return new S2CApparitionSpawnPacket(id, new Vec3(x, y, z), rot, type, mimic, mimicName, lifetime);
    }

    public static void handle(S2CApparitionSpawnPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2CApparitionSpawnPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        // When mc.f_91073_ is null, the handler returns before both the spawn and the glitch
        // effect.
        if (mc.f_91073_ == null) return;

        // Spawn the apparition on the client.
  ClientApparitions.spawn(
                msg.apparitionId,
                msg.pos,
                msg.yRot,
                msg.skinType.name(),
                msg.mimicPlayer,
                msg.mimicName,
                msg.lifetimeTicks
        );

        // Brief glitch when an apparition appears.
        GlitchFX.onApparitionSpawn();
    }
}
