/* Stand-in of Minecraft's EntityDataSerializer for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); } // createAccessor
}
