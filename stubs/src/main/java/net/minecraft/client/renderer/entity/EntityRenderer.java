/* Stand-in of EntityRenderer for running the mod outside the game: the real decisions (cull, name tag), nothing drawn. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** In range (64 blocks) and in the view frustum. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // A fixed 64-block range is used here, unlike the game, where the entity's own distance
        // check scales with its size and the view-distance setting.
        if (entity.m_20275_(camX, camY, camZ) >= 64.0 * 64.0) return false;
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        // The box is a fixed shape around the entity's position, not the entity's own culling box.
        return frustum.m_113029_(new AABB(x - 1.0, y - 0.5, z - 1.0, x + 1.0, y + 2.5, z + 1.0));
    }

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (m_6512_(entity)) m_7649_(entity, entity.m_7755_(), poseStack, buffer, packedLight);
    }

    public abstract ResourceLocation m_5478_(T entity);

    protected boolean m_6512_(T entity) {
        return entity.m_8077_();
    }

    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        f_114476_.drawnName = name;
    }
}
