/* Stand-in of AgeableListModel for running the mod outside the game. */
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
}
