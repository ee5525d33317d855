/* Stand-in of LivingEntityRenderer for running the mod outside the game: sets up the pose and picks the texture as the game does; nothing drawn. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        float rot = 180.0F - entityYaw;
        if (m_5936_(entity)) rot += (float) (Math.cos(entity.f_19797_ * 3.25) * Math.PI * 0.4);
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(rot)));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTick);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        if (!entity.m_20145_()) f_114476_.drawnTexture = m_5478_(entity);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
        // No scaling by default; subclasses resize here.
    }

    protected boolean m_5936_(T entity) {
        return false;
    }
}
