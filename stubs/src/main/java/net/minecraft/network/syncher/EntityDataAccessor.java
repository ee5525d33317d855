/* Stand-in of Minecraft's EntityDataAccessor for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
    }

    public int m_135015_() { return id; } // getId

    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }

    @Override public int hashCode() { return id; }

    @Override public String toString() { return "<entity data: " + id + ">"; }
}
