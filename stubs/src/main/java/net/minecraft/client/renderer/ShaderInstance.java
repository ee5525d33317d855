/* Stand-in of ShaderInstance for running the mod outside the game: a named shader, nothing compiled. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class ShaderInstance {
    private final String name;
    private final VertexFormat format;

    public ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    @Override
    public String toString() {
        return "shader " + name + " " + format;
    }
}
