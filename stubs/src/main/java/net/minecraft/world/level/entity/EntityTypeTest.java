/* Stand-in of Minecraft's EntityTypeTest for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

/** Picks the entities of one kind out of a base type (EntityType implements it for its own entities). */
public interface EntityTypeTest<B, T extends B> {
    @Nullable
    T m_141992_(B value); // tryCast: the value as T, or null when it is not one
}
