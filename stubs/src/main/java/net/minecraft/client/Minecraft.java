/* Stand-in of the Minecraft client for running the mod outside the game: one client in the server's JVM (single player) whose player and level follow the server player; it renders nothing. */
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;

import standin.Console;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer(this);

    private final SoundManager soundManager = new SoundManager(f_91066_);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Window window = new Window(854, 480, 2.0);
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private final MinecraftServer server;
    private final GameProfile profile;

    private Minecraft(MinecraftServer server, GameProfile profile) {
        this.server = server;
        this.profile = profile;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    @Nullable
    public IntegratedServer m_91092_() {
        return server instanceof IntegratedServer integrated ? integrated : null;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public Window m_91268_() {
        return window;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** Makes the one client; it follows the server player with this profile's id. */
    public static Minecraft standinCreate(MinecraftServer server, GameProfile profile) {
        instance = new Minecraft(server, profile);
        instance.follow();
        return instance;
    }

    /** A vanilla packet from the server: printed and applied on the next client tick (to the level it was sent for). */
    public synchronized void standinReceive(Packet<?> packet) {
        ServerPlayer sp = server.m_6846_().m_11259_(profile.getId());
        ServerLevel sentFor = sp == null ? null : (ServerLevel) sp.m_9236_();
        pending.add(() -> {
            Console.print("[packet] " + packet.getClass().getSimpleName());
            if (f_91073_ != null && f_91073_.standinShows(sentFor)) apply(packet);
        });
    }

    /** Work (a mod packet's handling) to run on the next client tick. */
    public synchronized void standinEnqueue(Runnable work) {
        pending.add(work);
    }

    /** One client tick: follow the server player, run what arrived, ClientTickEvent START, sounds, END. */
    public void standinClientTick() {
        follow();
        Runnable[] work;
        synchronized (this) {
            work = pending.toArray(new Runnable[0]);
            pending.clear();
        }
        for (Runnable r : work) r.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        soundManager.m_120389_(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Starts a frame: the camera at the player's eyes, a view pose stack, projection, frustum and a fresh GuiGraphics. */
    public StandinFrame standinFrame(float partialTick) {
        follow();
        Camera camera = f_91063_.m_109153_();
        if (f_91074_ != null) camera.setup(f_91074_);
        Matrix4f view = new Matrix4f()
                .rotateX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0F));
        float far = f_91066_.m_231984_().m_231551_() * 16 * 4.0F;
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(f_91066_.m_231837_().m_231551_()), 854.0F / 480.0F, 0.05F, far);
        PoseStack poseStack = new PoseStack();
        poseStack.m_85850_().m_252922_().mul(view);
        Frustum frustum = new Frustum(view, projection);
        Vec3 pos = camera.m_90583_();
        frustum.m_113002_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        GuiGraphics gui = new GuiGraphics(this, new MultiBufferSource.BufferSource(Tesselator.m_85913_().m_85915_()));
        return new StandinFrame(camera, poseStack, projection, frustum, gui, window, partialTick);
    }

    private void apply(Packet<?> packet) {
        if (packet instanceof ClientboundBlockUpdatePacket update) {
            f_91073_.m_7731_(update.m_131749_(), update.m_131751_(), 19);
        } else if (packet instanceof ClientboundSectionBlocksUpdatePacket section) {
            section.m_132992_((pos, state) -> f_91073_.m_7731_(pos, state, 19));
        }
    }

    /** The client's player and level follow the server player: its level, position, rotation and health. */
    private void follow() {
        ServerPlayer sp = server.m_6846_().m_11259_(profile.getId());
        if (sp == null) {
            f_91074_ = null;
            f_91073_ = null;
            return;
        }
        ServerLevel level = (ServerLevel) sp.m_9236_();
        if (f_91073_ == null || !f_91073_.standinShows(level)) {
            f_91073_ = new ClientLevel(level);
            f_91074_ = new LocalPlayer(this, f_91073_, profile);
        }
        f_91074_.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        f_91074_.m_146922_(sp.m_146908_());
        f_91074_.m_146926_(sp.m_146909_());
        f_91074_.m_21153_(sp.m_21223_());
    }

    /** What one frame draws with; the launcher posts the render events with these. */
    public record StandinFrame(Camera camera, PoseStack poseStack, Matrix4f projection, Frustum frustum,
                               GuiGraphics gui, Window window, float partialTick) {}
}
