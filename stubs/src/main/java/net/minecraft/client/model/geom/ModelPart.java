/* Stand-in of ModelPart for running the mod outside the game: a named tree of parts, no cubes. */
package net.minecraft.client.model.geom;

import java.util.Map;

public final class ModelPart {
    public ModelPart(Map<String, ModelPart> children) {
    }
}
