/* Stand-in of Minecraft's BlockStateProperties for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared block-state properties; the block classes point at these. */
public final class BlockStateProperties {
    private BlockStateProperties() {}

    public static final BooleanProperty f_61362_ = new BooleanProperty("waterlogged"); // WATERLOGGED
    public static final BooleanProperty f_61448_ = new BooleanProperty("powered"); // POWERED
    public static final BooleanProperty f_61446_ = new BooleanProperty("open"); // OPEN
    public static final BooleanProperty f_61443_ = new BooleanProperty("lit"); // LIT
    public static final DirectionProperty f_61374_ = new DirectionProperty("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST); // HORIZONTAL_FACING
    public static final EnumProperty<Direction.Axis> f_61365_ = new EnumProperty<>("axis", Direction.Axis.class,
            java.util.List.of(Direction.Axis.values())); // AXIS
    public static final EnumProperty<AttachFace> f_61376_ = new EnumProperty<>("face", AttachFace.class,
            java.util.List.of(AttachFace.values())); // ATTACH_FACE
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = new EnumProperty<>("half", DoubleBlockHalf.class,
            java.util.List.of(DoubleBlockHalf.values())); // DOUBLE_BLOCK_HALF
    public static final EnumProperty<SlabType> f_61397_ = new EnumProperty<>("type", SlabType.class,
            java.util.List.of(SlabType.values())); // SLAB_TYPE
    public static final IntegerProperty f_61390_ = new IntegerProperty("rotation", 0, 15); // ROTATION_16
    public static final IntegerProperty f_61417_ = new IntegerProperty("layers", 1, 8); // LAYERS
    public static final IntegerProperty f_61426_ = new IntegerProperty("power", 0, 15); // POWER
}
