/* Stand-in of EntityRendererProvider for running the mod outside the game: builds a renderer from a context. */
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(EntityRendererProvider.Context context);

    class Context {
        private static final List<String> PLAYER_PARTS = List.of("head", "hat", "body", "right_arm", "left_arm",
                "right_leg", "left_leg", "ear", "cloak", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket");

        private final EntityRenderDispatcher entityRenderDispatcher;

        public Context(EntityRenderDispatcher entityRenderDispatcher) {
            this.entityRenderDispatcher = entityRenderDispatcher;
        }

        public EntityRenderDispatcher m_174022_() {
            return entityRenderDispatcher;
        }

        /** Bakes a model layer; the stand-in knows the player layer only. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            // Any layer other than the player's throws in this stub, while the game bakes every
            // registered layer.
            if (!ModelLayers.f_171162_.equals(layer)) throw new IllegalArgumentException("No model for layer " + layer);
            Map<String, ModelPart> parts = new LinkedHashMap<>();
            // Each named part is built with no children and no cubes, unlike a part baked by the
            // game.
            for (String name : PLAYER_PARTS) parts.put(name, new ModelPart(Map.of()));
            return new ModelPart(parts);
        }
    }
}
