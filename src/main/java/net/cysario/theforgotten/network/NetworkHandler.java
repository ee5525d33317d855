/*
 * Creates the mod's single SimpleChannel and binds each server-to-client message class to an id
 * along with its encode, decode and handle methods. register() must run on both sides before any
 * packet is sent, because the channel can only write or read a class after it is added here. Ids
 * come from a shared counter in call order, so client and server stay compatible only while both
 * run this same list in the same order.
 */
package net.cysario.theforgotten.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {

    /**
     * The client and server predicates both accept only an exact match to this string, so a peer
     * whose channel reports another version fails the channel check. Change it whenever a packet
     * layout or the registration order changes.
     */
    private static final String PROTOCOL_VERSION = "2";

    public static final SimpleChannel CHANNEL =
            NetworkRegistry.newSimpleChannel(
                    ResourceLocation.fromNamespaceAndPath("theforgotten", "main"),
                    () -> PROTOCOL_VERSION,
                    PROTOCOL_VERSION::equals,
                    PROTOCOL_VERSION::equals
            );

    /**
     * Holds the next message id, starting at 0 and only ever increasing. register() is meant to
     * run once, since a second call would keep counting from 12.
     */
    private static int id = 0;

    /**
     * Each entry declares PLAY_TO_CLIENT and passes handle to consumerMainThread, which runs it on
     * the game's main thread. Ids follow this order: S2CPositionalSoundPacket gets 0,
     * S2CNonPositionalSoundPacket gets 1, and so on through S2CObserverGlitchPacket, the twelfth
     * entry, at 11. Appending a message keeps all earlier ids, while inserting one in the middle
     * shifts every id after it.
     */
    public static void register() {

        // Sound packets
        CHANNEL.messageBuilder(S2CPositionalSoundPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CPositionalSoundPacket::encode)
                .decoder(S2CPositionalSoundPacket::decode)
                .consumerMainThread(S2CPositionalSoundPacket::handle)
                .add();

        CHANNEL.messageBuilder(S2CNonPositionalSoundPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CNonPositionalSoundPacket::encode)
                .decoder(S2CNonPositionalSoundPacket::decode)
                .consumerMainThread(S2CNonPositionalSoundPacket::handle)
                .add();

        // Apparition lifecycle
        CHANNEL.messageBuilder(S2CApparitionSpawnPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CApparitionSpawnPacket::encode)
                .decoder(S2CApparitionSpawnPacket::decode)
                .consumerMainThread(S2CApparitionSpawnPacket::handle)
                .add();

        CHANNEL.messageBuilder(S2CApparitionVanishPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CApparitionVanishPacket::encode)
                .decoder(S2CApparitionVanishPacket::decode)
                .consumerMainThread(S2CApparitionVanishPacket::handle)
                .add();

        // Forced glitch
        CHANNEL.messageBuilder(S2CForceGlitchPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CForceGlitchPacket::encode)
                .decoder(S2CForceGlitchPacket::decode)
                .consumerMainThread(S2CForceGlitchPacket::handle)
                .add();

        // Texture glitch
        CHANNEL.messageBuilder(S2CTextureGlitchPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CTextureGlitchPacket::encode)
                .decoder(S2CTextureGlitchPacket::decode)
                .consumerMainThread(S2CTextureGlitchPacket::handle)
                .add();

        // Apparition charge
        CHANNEL.messageBuilder(S2CApparitionChargePacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CApparitionChargePacket::encode)
                .decoder(S2CApparitionChargePacket::decode)
                .consumerMainThread(S2CApparitionChargePacket::handle)
                .add();

        // Looping sounds
        CHANNEL.messageBuilder(S2CStartLoopSoundPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStartLoopSoundPacket::encode)
                .decoder(S2CStartLoopSoundPacket::decode)
                .consumerMainThread(S2CStartLoopSoundPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CStopLoopSoundPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStopLoopSoundPacket::encode)
                .decoder(S2CStopLoopSoundPacket::decode)
                .consumerMainThread(S2CStopLoopSoundPacket::handle)
                .add();

        // Open to LAN
        CHANNEL.messageBuilder(S2COpenToLanPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenToLanPacket::encode)
                .decoder(S2COpenToLanPacket::decode)
                .consumerMainThread(S2COpenToLanPacket::handle)
                .add();

        CHANNEL.messageBuilder(S2CTeleportTransitionPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CTeleportTransitionPacket::encode)
                .decoder(S2CTeleportTransitionPacket::decode)
                .consumerMainThread(S2CTeleportTransitionPacket::handle)
                .add();

				CHANNEL.messageBuilder(S2CObserverGlitchPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
						.encoder(S2CObserverGlitchPacket::encode)
						.decoder(S2CObserverGlitchPacket::decode)
						.consumerMainThread(S2CObserverGlitchPacket::handle)
						.add();

    }

    /**
     * Post-increment returns the current value and then advances it, so the first call yields 0.
     */
    private static int nextId() {
        return id++;
    }

    private NetworkHandler() {}
}
