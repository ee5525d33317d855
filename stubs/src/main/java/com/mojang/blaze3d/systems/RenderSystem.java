/* Stand-in of RenderSystem for running the mod outside the game: no GPU; state switches do nothing, the shader colour is kept (GuiGraphics tints its fills and blits with it). */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void depthMask(boolean write) {}

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        // The real one resolves the shader at once; so does this.
        ShaderInstance shader = supplier.get();
        if (shader == null) throw new IllegalStateException("No shader");
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (texture == null) throw new IllegalArgumentException("No texture for unit " + unit);
    }
}
