/* Stand-in of Minecraft's Resource for running the mod outside the game: a data file found on the class path. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    /** The game also passes the pack the file comes from; the stand-in has only the class path. */
    public Resource(IoSupplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public InputStream m_215507_() throws IOException { // open
        return streamSupplier.m_247737_();
    }
}
