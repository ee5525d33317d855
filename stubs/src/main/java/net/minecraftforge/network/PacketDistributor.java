/* Stand-in of Forge's PacketDistributor for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Who a message goes to. The stand-in has one client, following one server player. */
public class PacketDistributor<T> {
    /** To one player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            player -> new PacketTarget(NetworkDirection.PLAY_TO_CLIENT, player.get()));

    private final Function<Supplier<T>, PacketTarget> targetMaker;

    private PacketDistributor(Function<Supplier<T>, PacketTarget> targetMaker) {
        this.targetMaker = targetMaker;
    }

    public PacketTarget with(Supplier<T> input) {
        return targetMaker.apply(input);
    }

    public static class PacketTarget {
        private final NetworkDirection direction;
        private final ServerPlayer player;

        PacketTarget(NetworkDirection direction, ServerPlayer player) {
            this.direction = direction;
            this.player = player;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** Plumbing: the one player this target names, or null when it goes to every client. */
        public ServerPlayer standinPlayer() {
            return player;
        }
    }
}
