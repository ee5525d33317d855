/*
 * Renders ObserverEntity with a player-shaped model, a single texture and a 0.4 shadow radius.
 * Lighting is forced to full bright and no name tag is shown, the same pattern as the hunter
 * renderer apart from shadow and texture.
 */
package net.cysario.theforgotten.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.cysario.theforgotten.entity.ObserverEntity;

@OnlyIn(Dist.CLIENT)
public class ObserverRenderer extends MobRenderer<ObserverEntity, PlayerModel<ObserverEntity>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "theforgotten", "textures/entity/observer.png");

    public ObserverRenderer(EntityRendererProvider.Context context) {
        // 0.4F is the shadow radius, and false picks the wide-arm variant of the player model.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(ObserverEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(ObserverEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        packedLight = 0xF000F0; // full bright (ignore client light)
        // Whatever packedLight the caller computed is discarded, so the observer looks equally lit
        // in darkness and daylight.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean m_6512_(ObserverEntity entity) {
        // Returns false regardless of any custom name.
        return false;
    }
}
