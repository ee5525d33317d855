/* Stand-in of Minecraft's VoxelShape for running the mod outside the game: a shape is the full block or nothing. */
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean m_83281_() { return empty; } // isEmpty

    @Override public String toString() { return empty ? "VoxelShape[empty]" : "VoxelShape[block]"; }
}
