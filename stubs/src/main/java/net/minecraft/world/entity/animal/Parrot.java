/* Stand-in of Minecraft's Parrot for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Parrot extends ShoulderRidingEntity {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }
}
