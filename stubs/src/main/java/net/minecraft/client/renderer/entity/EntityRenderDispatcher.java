/* Stand-in of EntityRenderDispatcher for running the mod outside the game: keeps the renderers built from the registered providers and runs them each frame. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(Tesselator.m_85913_().m_85915_());
    /** Filled by the renderers during one render call. */
    ResourceLocation drawnTexture;
    Component drawnName;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Players are looked up by entity type like any other entity here, unlike the game, which
        // picks a player renderer by skin model.
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yRot, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        // Only the move to the entity's position is applied here; the game's dispatcher also adds
        // the renderer's offset and draws shadow, fire and hitboxes around this call.
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yRot, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /** Builds the renderer for a type from the provider the mod registered. */
    public void standinAdd(EntityType<?> type, EntityRendererProvider<?> provider) {
        renderers.put(type, provider.m_174009_(new EntityRendererProvider.Context(this)));
    }

    /**
     * Renders every entity of the client level that has a renderer and passes its cull test.
     * Returns one line per entity drawn: "<entity id> <texture or -> [nametag=<name>]".
     */
    public List<String> standinRender(Minecraft.StandinFrame frame) {
        List<String> drawn = new ArrayList<>();
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return drawn;
        Vec3 cam = frame.camera().m_90583_();
        PoseStack pose = frame.poseStack();
        for (Entity entity : level.standinEntities()) {
            if (!m_114397_(entity, frame.frustum(), cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            drawnTexture = null;
            drawnName = null;
            m_114384_(entity, entity.m_20185_() - cam.f_82479_, entity.m_20186_() - cam.f_82480_, entity.m_20189_() - cam.f_82481_,
                    entity.m_146908_(), frame.partialTick(), pose, buffers, packedLight(entity));
            if (!pose.m_85851_()) {
                throw new IllegalStateException("Renderer of " + entity.m_6095_() + " left the pose stack unbalanced");
            }
            drawn.add(entity.m_6095_().standinId() + " " + (drawnTexture == null ? "-" : drawnTexture)
                    + (drawnName == null ? "" : " nametag=" + drawnName.getString()));
        }
        return drawn;
    }

    private static int packedLight(Entity entity) {
        Level level = entity.m_9236_();
        BlockPos pos = BlockPos.m_274561_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        int sky = level.m_45517_(LightLayer.SKY, pos);
        return block << 4 | sky << 20;
    }
}
