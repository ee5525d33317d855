/*
 * Client-only Forge fog handlers that replace the fog colour and fog distances only while the
 * client's current level key equals LureDimensionManager.LURE_DIM. Everywhere else, both return
 * without touching the event.
 */
package net.cysario.theforgotten.client.render;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.cysario.theforgotten.server.LureDimensionManager;

/** Client-side visual treatment for the lure dimension. */
@Mod.EventBusSubscriber(modid = "theforgotten", value = Dist.CLIENT)
public class LureDimensionClientEffects {

    /**
     * Returns false when mc.f_91073_ is null, so with no level loaded the handlers do nothing
     * instead of failing on the key lookup.
     */
    private static boolean inLure() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        ResourceKey<Level> dim = mc.f_91073_.m_46472_();
        return dim.equals(LureDimensionManager.LURE_DIM);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        if (!inLure()) return;
        // Desaturated dusky grey-brown haze
        e.setRed(0.45F);
        e.setGreen(0.42F);
        e.setBlue(0.38F);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog e) {
        if (!inLure()) return;
        // Thick fog but NOT opaque/black-out
        float near = 0.5F;
        // Fog runs from 0.5 to 18 units from the camera, so anything past 18 is fogged out.
        float far  = 18.0F;
        e.setNearPlaneDistance(near);
        e.setFarPlaneDistance(far);
        e.setFogShape(FogShape.SPHERE);
        // Forge applies the changed distances and shape only when this event is cancelled.
        e.setCanceled(true);
    }
}
