package net.cysario.theforgotten.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.cysario.theforgotten.entity.ApparitionEntity;

/**
 * Renders apparitions on the player model. The texture is picked per entity from its skin type.
 */
@OnlyIn(Dist.CLIENT)
public class ApparitionRenderer extends MobRenderer<ApparitionEntity, PlayerModel<ApparitionEntity>> {
    
    private static final ResourceLocation TRUE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "theforgotten", "textures/entity/apparition.png");
    public ApparitionRenderer(EntityRendererProvider.Context context) {
        // A shadow radius of 0.0 means apparitions cast no shadow.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.0f);
    }
    
    @Override
    public ResourceLocation m_5478_(ApparitionEntity entity) {
        String skinType = entity.getSkinType();
        
        // The constant is on the left so a null skin type falls to the TRUE branch and does not
        // throw.
        if ("MIMIC".equals(skinType)) {
            // Try to get mimic player's UUID to resolve their skin
            String mimicUUIDStr = entity.getMimicUUID();
            // A null or empty UUID skips the lookup and uses the default skin.
            if (mimicUUIDStr != null && !mimicUUIDStr.isEmpty()) {
                try {
                    // UUID.fromString throws IllegalArgumentException on malformed text, which the
                    // catch below turns into the fallback.
                    UUID mimicUUID = UUID.fromString(mimicUUIDStr);
                    // Find player by UUID in the level
                    Player mimicPlayer = entity.m_9236_().m_46003_(mimicUUID);
                    // The lookup only searches the entity's own level. A missing player, or one
                    // that is not an AbstractClientPlayer, falls through to the default skin.
                    if (mimicPlayer instanceof AbstractClientPlayer clientPlayer) {
                        // Use the mimicked player's actual skin
                        return clientPlayer.m_108560_();
                    }
                } catch (IllegalArgumentException e) {
                    // Invalid UUID - fall through to default
                }
            }
            // Fallback to the default skin if mimic player not found/online
            return DefaultPlayerSkin.m_118626_();
        } else {
            // TRUE type uses its own texture
            return TRUE_TEXTURE;
        }
    }
    
    @Override
    public void m_7392_(ApparitionEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Full bright
        packedLight = 0xF000F0;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
    
    /**
     * A null skin type returns false here as well.
     */
    @Override
    protected boolean m_6512_(ApparitionEntity entity) {
        // Only show name tag for MIMIC type with a custom name
        return "MIMIC".equals(entity.getSkinType()) && entity.m_8077_();
    }
}
