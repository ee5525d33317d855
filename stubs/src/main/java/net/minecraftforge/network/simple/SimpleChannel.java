/* Stand-in of Forge's SimpleChannel for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Console;

/**
 * Keeps each message type's encoder, decoder and handler. send() encodes the message into a buffer, decodes a
 * copy from it and hands the copy to the client, whose handler runs on its next tick.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private final ResourceLocation name;
    private final boolean connects;
    private final Map<Class<?>, MessageType<?>> types = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, boolean connects) {
        this.name = name;
        this.connects = connects;
    }

    private record MessageType<M>(Class<M> type, int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                                  Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    private <M> void add(MessageType<M> message) {
        for (MessageType<?> other : types.values()) {
            if (other.index() == message.index() && other.type() != message.type()) {
                throw new IllegalArgumentException("Channel " + name + ": index " + message.index() + " is already used by "
                        + other.type().getName());
            }
        }
        types.put(message.type(), message);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        MessageType<M> type = (MessageType<M>) types.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Channel " + name + ": unregistered message type " + message.getClass().getName());
        }
        if (type.encoder() == null || type.decoder() == null) {
            throw new IllegalStateException("Channel " + name + ": message " + message.getClass().getName() + " has no encoder or decoder");
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        type.encoder().accept(message, buf);
        // The message is encoded and decoded right here on the sending side, so the handler gets a
        // fresh copy at once; Forge sends the bytes and decodes them where they arrive.
        M copy = type.decoder().apply(buf);
        if (buf.readableBytes() > 0) {
            LOGGER.warn("Channel {}: {} left {} bytes unread after decoding", name, message.getClass().getSimpleName(), buf.readableBytes());
        }
        // A message sent the wrong way is dropped on the sender, after encoding, with a warning,
        // where Forge drops it on the receiving side.
        if (type.direction() != null && type.direction() != target.getDirection()) {
            LOGGER.warn("Channel {}: {} is registered for {} but was sent {}; dropped", name, message.getClass().getSimpleName(),
                    type.direction(), target.getDirection());
            return;
        }
        if (!connects || target.getDirection() != NetworkDirection.PLAY_TO_CLIENT || !reachesClient(target.standinPlayer())) {
            return;
        }
        String shown = message.getClass().getSimpleName();
        // The handler runs through this queue on the client's next tick rather than when a packet
        // arrives, and each delivery is also printed as a "[packet]" line, which Forge does not
        // do.
        Minecraft.m_91087_().standinEnqueue(() -> {
            Console.print("[packet] " + shown);
            if (type.consumer() != null) {
                NetworkEvent.Context context = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);
                type.consumer().accept(copy, () -> context);
            }
        });
    }

    /** The one client hears messages for every player, or for the player it follows. */
    private static boolean reachesClient(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return false;
        }
        return player == null || mc.f_91074_ == null || mc.f_91074_.m_20148_().equals(player.m_20148_());
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the receiving side's main thread; the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(new MessageType<>(type, index, direction, encoder, decoder, consumer));
        }
    }
}
