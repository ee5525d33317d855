/* Stand-in of MultiBufferSource for running the mod outside the game: renderers get one, nothing is buffered. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public BufferSource(BufferBuilder builder) {
        }
    }
}
