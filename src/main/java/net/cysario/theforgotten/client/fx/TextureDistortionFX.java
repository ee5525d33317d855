/*
 * Draws short-lived distortion effects on the client from sample lists that arrive through the
 * texture-glitch packet. push() turns each list into a timed cluster and adds it to the shared
 * CLUSTERS list, and onClientTick drops clusters once the level's game time reaches their end
 * tick. While any cluster is live, onRenderLevel draws one flickering, spinning textured quad per
 * sample in the world, and onHud paints random glitch bands and shards whose strength comes from
 * the strongest cluster. All timing is measured in level game time, so the clusters are tied to
 * the current level.
 */
package net.cysario.theforgotten.client.fx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.network.S2CTextureGlitchPacket;

import org.joml.Matrix4f;

/**
 * Client-side texture distortion effect.
 * Renders flickering textured shard clusters in the world and glitch bands on the HUD.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "theforgotten", value = Dist.CLIENT)
public final class TextureDistortionFX {

    /**
     * The same texture is used for the world quads (bound to shader slot 0) and for the HUD bands.
     */
    private static final ResourceLocation NOISE_TEX =
            new ResourceLocation("minecraft", "textures/misc/portal.png");

    /**
     * The shared state for every handler: push adds, onClientTick removes, and both render
     * handlers only read. When it is empty, both render handlers return at once.
     */
    private static final List<Cluster> CLUSTERS = new ArrayList<>();
    /**
     * Gives each sample its random phases and gives the HUD fresh band and shard positions every
     * frame, so the overlay jumps from frame to frame.
     */
    private static final Random RNG = new Random();

    private TextureDistortionFX() {}

    /**
     * A request is dropped without effect when there is no client or level, the sample list is
     * empty, or the reduce-glitches accessibility option is on.
     */
    public static void push(List<S2CTextureGlitchPacket.Sample> samples, int durationTicks, float intensityFactor) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        if (samples.isEmpty()) return;
        if (Config.ACCESSIBILITY_REDUCE_TEXTURE_GLITCHES.get()) return;

        long now = level.m_46467_();
        Cluster cluster = new Cluster();
        cluster.startTick = now;
        // A floor of 4 ticks keeps later progress divisions away from zero. For example,
        // durationTicks 0 becomes 4, so a cluster started at tick 100 ends at 104.
        cluster.duration = Math.max(4, durationTicks);
        cluster.endTick = cluster.startTick + cluster.duration;
        cluster.intensity = Mth.m_14036_(intensityFactor, 0.05F, 1.6F);

        // Each sample gets two phases in [0, 2π), so samples from one packet do not flicker or
        // spin in step.
        for (S2CTextureGlitchPacket.Sample s : samples) {
            cluster.samples.add(new ClientSample(s, RNG.nextFloat() * (float) Math.PI * 2.0F, RNG.nextFloat() * (float) Math.PI * 2.0F));
        }
        CLUSTERS.add(cluster);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Runs only in the END phase, so expiry is checked once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            // Without a level there is no game time to measure against, so all clusters are
            // discarded rather than kept with stale ticks.
            CLUSTERS.clear();
            return;
        }
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            CLUSTERS.clear();
            return;
        }

        long time = level.m_46467_();
        Iterator<Cluster> it = CLUSTERS.iterator();
        while (it.hasNext()) {
            Cluster c = it.next();
            // Expiry is inclusive: a cluster with startTick 100 and duration 20 is removed on the
            // tick where time reaches 120.
            if (time >= c.endTick) {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens only at the after-particles stage, once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (CLUSTERS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return;

        Camera cam = event.getCamera();
        double camX = cam.m_90583_().f_82479_;
        double camY = cam.m_90583_().f_82480_;
        double camZ = cam.m_90583_().f_82481_;
        float partial = event.getPartialTick();
        // Adding the partial tick to baseTick lets fade, spin and flicker move smoothly between
        // ticks.
        long baseTick = level.m_46467_();

        PoseStack pose = event.getPoseStack();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is turned off so quads seen from behind still show. Depth writes are turned off
        // so overlapping translucent quads do not hide one another. Both are restored at the end
        // of the method.
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, NOISE_TEX);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // The buffer is begun only when some quad passes the alpha cutoff, and it is finished only
        // if it was begun.
        boolean building = false;

        for (Cluster cluster : CLUSTERS) {
            float life = (baseTick + partial) - cluster.startTick;
            float progress = life / cluster.duration;
            // A frame can arrive after endTick but before the tick handler removes the cluster, so
            // finished clusters are skipped here.
            if (progress >= 1.0F) continue;

            float fadeOut = 1.0F - Mth.m_14036_(progress, 0.0F, 1.0F);
            // The fade eases out. At progress 0.5, fadeOut is 0.5 and the fade is 0.5^1.3 ≈ 0.41.
            float fade = (float) Math.pow(fadeOut, 1.3D);
            float clusterIntensity = cluster.intensity * fade;

            for (ClientSample s : cluster.samples) {
                // life is in ticks, so dividing by 20 turns it into seconds for the spin.
                float t = life / 20.0F;
                float spin = s.spinPhase + s.spinSpeed * t;
                float noise = s.noisePhase + s.noiseSpeed * life * 0.05F;
                float flicker = 0.65F + 0.35F * Mth.m_14031_(noise * 4.5F);
                float alpha = s.alphaScale * clusterIntensity * flicker;
                // Quads this faint are skipped. With alphaScale 0.5 and intensity 1.0, this
                // happens once the fade multiplied by the flicker falls to 0.04.
                if (alpha <= 0.02F) continue;

                if (!building) {
                    buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
                    building = true;
                }

                // The texture window's offset and span drift with the noise value, so the portal
                // texture slides inside each quad.
                float uOff = Mth.m_14187_(noise * 1.1F);
                float vOff = Mth.m_14187_(noise * 0.77F);
                float uSpan = 0.85F + 0.15F * Mth.m_14031_(noise * 3.1F);
                float vSpan = 0.85F + 0.15F * Mth.m_14089_(noise * 2.3F);

                float yaw = s.yaw + spin * 35.0F;
                float pitch = s.pitch + Mth.m_14031_(noise * 1.6F) * 6.0F;

                // Each sample gets its own push and pop, so translation, rotation and scale do not
                // build up across samples.
                pose.m_85836_();
                // Sample positions are made relative to the camera position before drawing.
                pose.m_85837_(s.position.f_82479_ - camX, s.position.f_82480_ - camY, s.position.f_82481_ - camZ);
                pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
                pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
                // Width scales X and Z and height scales Y, so the unit quad from -0.5 to 0.5
                // comes out width by height.
                pose.m_85841_(s.width, s.height, s.width);

                Matrix4f mat = pose.m_85850_().m_252922_();
                float half = 0.5F;
                // The color is packed RGB. For example, 0xFF8000 gives rf 1.0, gf ≈ 0.5 and bf
                // 0.0.
                int r = (s.color >> 16) & 0xFF;
                int g = (s.color >> 8) & 0xFF;
                int b = s.color & 0xFF;
                float rf = r / 255.0F;
                float gf = g / 255.0F;
                float bf = b / 255.0F;

                float u0 = uOff;
                float u1 = uOff + uSpan;
                float v0 = vOff;
                float v1 = vOff + vSpan;

                // The corners go counter to the texture's v direction, bottom-left first with v1,
                // so the texture is upright on the quad.
                buf.m_252986_(mat, -half, -half, 0.0F).m_7421_(u0, v1).m_85950_(rf, gf, bf, alpha).m_5752_();
                buf.m_252986_(mat, -half, half, 0.0F).m_7421_(u0, v0).m_85950_(rf, gf, bf, alpha).m_5752_();
                buf.m_252986_(mat, half, half, 0.0F).m_7421_(u1, v0).m_85950_(rf, gf, bf, alpha).m_5752_();
                buf.m_252986_(mat, half, -half, 0.0F).m_7421_(u1, v1).m_85950_(rf, gf, bf, alpha).m_5752_();

                pose.m_85849_();
            }
        }

        if (building) {
            tess.m_85914_();
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post event) {
        if (CLUSTERS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        long time = level.m_46467_();
        float strength = 0.0F;
        for (Cluster c : CLUSTERS) {
            // This uses whole ticks without the partial tick, and a linear fade rather than the
            // world pass's 1.3 power. A cluster started at tick 100 with duration 20 has fade 0.5
            // at tick 110.
            float progress = (float) (time - c.startTick) / c.duration;
            float fade = 1.0F - Mth.m_14036_(progress, 0.0F, 1.0F);
            // Overlapping clusters do not add up; the strongest one sets the HUD strength.
            strength = Math.max(strength, c.intensity * fade);
        }
        if (strength <= 0.01F) return;

        GuiGraphics gg = event.getGuiGraphics();
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();

        // Horizontal glitch bands
        int bands = 3 + (int) (strength * 10.0F);
        // More strength gives more bands. At strength 0.5 there are 3 + 5 = 8 bands, each with
        // alpha 45 + 70 = 115 before the bounds.
        for (int i = 0; i < bands; i++) {
            int bandHeight = 4 + RNG.nextInt(6);
            // The bound is kept at 1 or more, because Random.nextInt rejects bounds below 1 when
            // the window is shorter than a band.
            int y = RNG.nextInt(Math.max(1, h - bandHeight));
            // The horizontal shift lies within ±strength × 20 pixels, for example ±10 at strength
            // 0.5.
            float shift = (RNG.nextFloat() - 0.5F) * strength * 40.0F;
            int alpha = (int) Mth.m_14036_(45.0F + strength * 140.0F, 25.0F, 160.0F);
            int color = (alpha << 24) | 0xFFFFFF;
            gg.m_280411_(NOISE_TEX, (int) shift, y, w, bandHeight, 0.0F, 0.0F, w, bandHeight, 256, 256);
            // The tint covers only the upper half of the band (integer half of bandHeight).
            gg.m_280509_(0, y, w, y + bandHeight / 2, color);
        }

        // Small shards
        int shards = 12 + (int) (strength * 28.0F);
        // At strength 0.5 there are 12 + 14 = 26 shards, each 2 to 4 pixels wide in a grey shade
        // from 180 to 254.
        for (int i = 0; i < shards; i++) {
            int x = RNG.nextInt(w);
            int y = RNG.nextInt(h);
            int size = 2 + RNG.nextInt(3);
            int alpha = (int) Mth.m_14036_(40.0F + strength * 100.0F, 35.0F, 180.0F);
            int shade = 180 + RNG.nextInt(75);
            int color = (alpha << 24) | (shade << 16) | (shade << 8) | shade;
            // Math.min keeps shards that start near the right or bottom edge inside the window.
            gg.m_280509_(x, y, Math.min(w, x + size), Math.min(h, y + size), color);
        }
    }

    /**
     * endTick always equals startTick + duration. All fields are set once in push() and only read
     * after that.
     */
    private static class Cluster {
        long startTick;
        long endTick;
        int duration;
        float intensity;
        final List<ClientSample> samples = new ArrayList<>();
    }

    /**
     * Holds the packet values for one sample plus two phases chosen on this client, so two clients
     * can show the same packet with different flicker.
     */
    private static class ClientSample {
        final Vec3 position;
        final float yaw;
        final float pitch;
        final float width;
        final float height;
        final int color;
        final float alphaScale;
        final float noiseSpeed;
        final float spinSpeed;
        final float noisePhase;
        final float spinPhase;

        ClientSample(S2CTextureGlitchPacket.Sample sample, float noisePhase, float spinPhase) {
            this.position = sample.position();
            this.yaw = sample.yaw();
            this.pitch = sample.pitch();
            this.width = sample.width();
            this.height = sample.height();
            this.color = sample.color();
            this.alphaScale = sample.alphaScale();
            this.noiseSpeed = sample.noiseSpeed();
            this.spinSpeed = sample.spinSpeed();
            this.noisePhase = noisePhase;
            this.spinPhase = spinPhase;
        }
    }
}
