/* Stand-in of HumanoidModel for running the mod outside the game: takes its limbs from the baked layer. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> {
    public HumanoidModel(ModelPart root) {
    }
}
