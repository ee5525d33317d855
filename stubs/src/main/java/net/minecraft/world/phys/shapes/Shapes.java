/* Stand-in of Minecraft's Shapes for running the mod outside the game: the full block and the empty shape only. */
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(false);
    private static final VoxelShape EMPTY = new VoxelShape(true);

    private Shapes() {}

    public static VoxelShape m_83144_() { return BLOCK; } // block

    public static VoxelShape m_83040_() { return EMPTY; } // empty
}
