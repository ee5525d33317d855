/* Stand-in of PlayerModel for running the mod outside the game: the humanoid model plus the player's outer layer. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final boolean slim;
    private final ModelPart jacket;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.jacket = root.m_171324_("jacket");
    }
}
