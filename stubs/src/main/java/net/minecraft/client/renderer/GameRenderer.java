/* Stand-in of GameRenderer for running the mod outside the game: owns the main camera and names the shaders; renders nothing. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color", DefaultVertexFormat.f_85819_);

    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }
}
