/*
 * Draws StalkerEntity as a full-bright, shadowless player-shaped model with a fixed texture.
 * m_5523_ also hides it beyond a distance limit. That limit is the client's render distance scaled
 * by Config.STALKER_RENDER_DISTANCE_MULTIPLIER.
 */
package net.cysario.theforgotten.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.entity.StalkerEntity;

@OnlyIn(Dist.CLIENT)
public class StalkerRenderer extends MobRenderer<StalkerEntity, PlayerModel<StalkerEntity>> {
    
    private static final ResourceLocation STALKER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "theforgotten", "textures/entity/stalker.png");
    
    public StalkerRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.0f); // Shadow removed
    }
    
    @Override
    public ResourceLocation m_5478_(StalkerEntity entity) {
        return STALKER_TEXTURE;
    }
    
    @Override
    protected void m_7546_(StalkerEntity entity, PoseStack poseStack, float partialTick) {
        float scale = 1.0f;
        // A scale of 1.0 leaves the pose unchanged; any other value here would resize the model on
        // all three axes.
        poseStack.m_85841_(scale, scale, scale);
    }
    
    @Override
    public boolean m_5523_(StalkerEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Calculate distance from camera to entity
        Minecraft mc = Minecraft.m_91087_();
        // The render distance option is in chunks, so multiplying by 16 gives blocks. For example,
        // 12 chunks gives 192, and a multiplier of 0.5 then gives 96.
        double renderDistance = mc.f_91066_.m_231984_().m_231551_() * 16;
        double stalkerRenderDistance = renderDistance * Config.STALKER_RENDER_DISTANCE_MULTIPLIER.get();
        
        // Use squared distance for performance (no sqrt)
        double distanceSq = entity.m_20275_(camX, camY, camZ);
        // Squaring the limit allows a direct comparison with the squared distance. With a limit of
        // 96 the bound is 9216, so a stalker at distance 100 (squared 10000) is skipped. The
        // comparison is strict, and the inherited check runs first and short-circuits.
        double maxDistanceSq = stalkerRenderDistance * stalkerRenderDistance;
        
        // Only render if within our custom distance AND still on screen (for performance)
        return super.m_5523_(entity, frustum, camX, camY, camZ) && distanceSq < maxDistanceSq;
    }
    
    @Override
    protected boolean m_5936_(StalkerEntity entity) {
        // Always render with the shaking effect
        return true;
    }
    
    @Override
    public void m_7392_(StalkerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Full bright
        packedLight = 0xF000F0;
        
        // This push and the pop after the call keep the stack depth balanced; dropping either one
        // leaves the caller's stack off by one entry.
        poseStack.m_85836_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
