/* Stand-in of GuiGraphics for running the mod outside the game: fills and blits are kept (in screen pixels, tinted by the shader colour) for the launcher's `screen` line. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<StandinDraw> draws = new ArrayList<>();

    /**
     * Both arguments are ignored in this stub, unlike the game's GuiGraphics, which keeps them to
     * draw through that buffer source.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, color, null);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        record("gradient", x1, y1, x2, y2, colorFrom, colorTo, null);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Only the screen rectangle and the texture are kept; u, v, the region size and the
        // texture size are ignored, while the game samples that region of the texture.
        record("blit", x, y, x + width, y + height, 0xFFFFFFFF, 0xFFFFFFFF, texture);
    }

    /** What this frame's GUI drew, in order. */
    public List<StandinDraw> standinDraws() {
        return Collections.unmodifiableList(draws);
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int argb, int argb2, ResourceLocation texture) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x1, y1, 0.0F));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x2, y2, 0.0F));
        int x0 = Math.round(Math.min(a.x, b.x));
        int x3 = Math.round(Math.max(a.x, b.x));
        int y0 = Math.round(Math.min(a.y, b.y));
        int y3 = Math.round(Math.max(a.y, b.y));
        if (x0 == x3 || y0 == y3) return;
        draws.add(new StandinDraw(kind, x0, y0, x3, y3, tint(argb), tint(argb2), texture));
    }

    private static int tint(int argb) {
        float[] c = RenderSystem.getShaderColor();
        int a = Math.round(((argb >>> 24) & 0xFF) * clamp(c[3]));
        int r = Math.round(((argb >> 16) & 0xFF) * clamp(c[0]));
        int g = Math.round(((argb >> 8) & 0xFF) * clamp(c[1]));
        int bl = Math.round((argb & 0xFF) * clamp(c[2]));
        return (a << 24) | (r << 16) | (g << 8) | bl;
    }

    private static float clamp(float f) {
        return Math.max(0.0F, Math.min(1.0F, f));
    }

    /** One drawn rectangle: kind "fill", "gradient" (argb at the top, argb2 at the bottom) or "blit" (texture, tint argb). */
    public record StandinDraw(String kind, int x0, int y0, int x1, int y1, int argb, int argb2, ResourceLocation texture) {}
}
