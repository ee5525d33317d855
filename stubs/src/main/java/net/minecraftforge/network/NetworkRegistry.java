/* Stand-in of Forge's NetworkRegistry for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private NetworkRegistry() {
    }

    /**
     * A channel whose client and server both run this mod: it connects when both sides accept the protocol
     * version; otherwise its messages are never delivered (the real game would refuse the connection).
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        boolean connects = clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
        return new SimpleChannel(name, connects);
    }
}
