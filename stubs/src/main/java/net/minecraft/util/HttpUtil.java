/* Stand-in of Minecraft's HttpUtil for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.util;

import java.io.IOException;
import java.net.ServerSocket;

public final class HttpUtil {
    private HttpUtil() {}

    /** getAvailablePort: a free local port, found by opening and closing a socket; 25564 if none can be opened. */
    public static int m_13939_() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return 25564;
        }
    }
}
