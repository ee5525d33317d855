package net.cysario.theforgotten.network;

import java.util.function.Supplier;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.HttpUtil;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the hosting client to open its integrated server to LAN, as the pause menu's "Open to LAN"
 * would. It carries the game mode and the commands flag for LAN players; the client picks the
 * port.
 */
public class S2COpenToLanPacket {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final GameType gameMode;
    private final boolean allowCommands;

    public S2COpenToLanPacket(GameType gameMode, boolean allowCommands) {
        this.gameMode = gameMode;
        this.allowCommands = allowCommands;
    }

    public static void encode(S2COpenToLanPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.gameMode);
        buf.writeBoolean(msg.allowCommands);
    }

    public static S2COpenToLanPacket decode(FriendlyByteBuf buf) {
        GameType mode = buf.m_130066_(GameType.class);
        boolean commands = buf.readBoolean();
        return new S2COpenToLanPacket(mode, commands);
    }

    public static void handle(S2COpenToLanPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleClient(S2COpenToLanPacket msg) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            // Only a client that hosts the game has an integrated server to publish.
            IntegratedServer server = mc == null ? null : mc.m_91092_();
            if (server == null) return;
            int port = HttpUtil.m_13939_();
            if (!server.m_7386_(msg.gameMode, msg.allowCommands, port)) {
                LOGGER.warn("[LAN] Could not open the game to LAN on port {}", port);
            }
        } catch (Throwable t) {
            LOGGER.error("[LAN] Error opening the game to LAN", t);
        }
    }
}
