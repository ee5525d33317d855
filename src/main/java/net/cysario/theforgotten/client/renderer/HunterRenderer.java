/*
 * Draws HunterEntity as a player-shaped model with one fixed texture and a 0.5 shadow radius. It
 * forces full-bright lighting and hides the name tag for every hunter.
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
import net.cysario.theforgotten.entity.HunterEntity;

@OnlyIn(Dist.CLIENT)
public class HunterRenderer extends MobRenderer<HunterEntity, PlayerModel<HunterEntity>> {

    private static final ResourceLocation HUNTER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "theforgotten", "textures/entity/hunter.png");

    public HunterRenderer(EntityRendererProvider.Context context) {
        // false selects the wide-arm player model, and 0.5f is the shadow radius passed to
        // MobRenderer.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(HunterEntity entity) {
        // The texture is the same for every hunter, whatever its state.
        return HUNTER_TEXTURE;
    }

    @Override
    public void m_7392_(HunterEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Full bright
        packedLight = 0xF000F0;
        // The caller's light value is dropped. 0xF000F0 packs 0xF0 into both 16-bit halves, which
        // is the top level for block light and sky light alike.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean m_6512_(HunterEntity entity) {
        // Never show name tag
        return false;
    }
}
