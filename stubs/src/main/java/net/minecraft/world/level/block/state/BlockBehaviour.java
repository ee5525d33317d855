/* Stand-in of Minecraft's BlockBehaviour for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block is like: collision, solidity, light, fluid; the block kinds override the hooks. */
public abstract class BlockBehaviour {
    final Properties properties;
    /** Every state of the block, made up front; the default one picks the usual value of each property. */
    protected final BlockState standinDefaultState;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        Map<Map<Property<?>, Comparable<?>>, BlockState> all = new HashMap<>();
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.states) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) all.put(c, new BlockState((Block) this, c));
        Map<Map<Property<?>, Comparable<?>>, BlockState> table = Collections.unmodifiableMap(all);
        for (BlockState s : all.values()) s.standinLink(table);
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (Property<?> p : properties.states) defaults.put(p, usualValue(p));
        this.standinDefaultState = all.get(defaults);
    }

    private static Comparable<?> usualValue(Property<?> p) {
        for (Object usual : List.of(Direction.NORTH, Direction.Axis.Y, SlabType.BOTTOM, AttachFace.WALL, DoubleBlockHalf.LOWER, Boolean.FALSE)) {
            if (p.m_6908_().contains(usual)) return (Comparable<?>) usual;
        }
        return p.m_6908_().iterator().next();
    }

    /** use: what a right click on the block does; by default nothing. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** tick: a tick the block scheduled for itself comes due; by default nothing happens. */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean standinCollides(BlockState state) { return properties.collides; }

    protected boolean standinSolid(BlockState state) { return properties.solid; }

    protected boolean standinFullCube(BlockState state) { return properties.fullCube; }

    protected boolean standinReplaceable(BlockState state) { return properties.replaceable; }

    protected boolean standinSupportsCenter(BlockState state, Direction face) { return standinFullCube(state); }

    protected FluidState standinFluid(BlockState state) {
        boolean wet = state.m_61138_(BlockStateProperties.f_61362_) && state.m_61143_(BlockStateProperties.f_61362_);
        return wet ? Fluids.f_76193_.m_76145_() : Fluids.f_76191_.m_76145_();
    }

    /** The stand-in's part of the block settings: collision, solidity, light and the state properties. */
    public static class Properties {
        boolean collides = true;
        boolean solid = true;
        boolean fullCube = true;
        boolean replaceable;
        ToIntFunction<BlockState> light = s -> 0;
        final List<Property<?>> states = new ArrayList<>();

        public static Properties m_284310_() { // of
            return new Properties();
        }

        public Properties m_60910_() { // noCollission
            collides = false;
            solid = false;
            fullCube = false;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) { // lightLevel
            this.light = light;
            return this;
        }

        /** Stand-in plumbing: collides and is solid but is not a full cube (chest, fence, door ...). */
        public Properties standinPartial() {
            fullCube = false;
            return this;
        }

        /** Stand-in plumbing: collides but is neither solid nor a full cube (carpet, ladder, snow layer ...). */
        public Properties standinThin() {
            fullCube = false;
            solid = false;
            return this;
        }

        /** Stand-in plumbing: may be replaced by placing a block into it (air, fluids, grass, vines, snow). */
        public Properties standinReplaceable() {
            replaceable = true;
            return this;
        }

        /** Stand-in plumbing: the state properties of the block, in order. */
        public Properties standinStates(Property<?>... properties) {
            Collections.addAll(states, properties);
            return this;
        }
    }

    /** A block state: its block and property values, and what follows from them. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        /** The block tags the stand-in knows, by tag id: the block ids in each. */
        private static final Map<String, Set<String>> TAGS = Map.of(
                "minecraft:rails", Set.of("minecraft:rail", "minecraft:powered_rail", "minecraft:detector_rail", "minecraft:activator_rail"),
                "minecraft:climbable", Set.of("minecraft:ladder", "minecraft:vine", "minecraft:scaffolding", "minecraft:twisting_vines", "minecraft:weeping_vines"),
                "minecraft:snow", Set.of("minecraft:snow", "minecraft:snow_block", "minecraft:powder_snow"),
                "minecraft:logs", Set.of("minecraft:oak_log", "minecraft:stripped_oak_log", "minecraft:spruce_log", "minecraft:birch_log"),
                "minecraft:dirt", Set.of("minecraft:dirt", "minecraft:grass_block", "minecraft:podzol", "minecraft:coarse_dirt", "minecraft:mycelium", "minecraft:rooted_dirt", "minecraft:moss_block", "minecraft:mud"),
                "minecraft:replaceable", Set.of("minecraft:air", "minecraft:water", "minecraft:lava", "minecraft:grass", "minecraft:fern", "minecraft:dead_bush", "minecraft:vine", "minecraft:snow", "minecraft:tall_grass"));

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        public Block m_60734_() { return f_61112_; } // getBlock

        public boolean m_60713_(Block block) { return f_61112_ == block; } // is

        public boolean m_204336_(TagKey<Block> tag) { // is(tag)
            Set<String> members = TAGS.get(tag.m_203943_().toString());
            return members != null && members.contains(String.valueOf(f_61112_.standinId()));
        }

        public boolean m_60795_() { return f_61112_ instanceof AirBlock; } // isAir

        public boolean m_247087_() { return f_61112_.standinReplaceable(asState()); } // canBeReplaced

        public boolean m_280296_() { // blocksMotion
            return f_61112_.standinCollides(asState());
        }

        public boolean m_280555_() { // isSolid
            return f_61112_.standinCollides(asState()) && f_61112_.standinSolid(asState());
        }

        public boolean m_60804_(BlockGetter level, BlockPos pos) { // isRedstoneConductor
            return f_61112_.standinFullCube(asState());
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { // getCollisionShape
            return f_61112_.standinCollides(asState()) ? Shapes.m_83144_() : Shapes.m_83040_();
        }

        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { // use
            return f_61112_.m_6227_(asState(), level, hit.m_82425_(), player, hand, hit);
        }

        public FluidState m_60819_() { return f_61112_.standinFluid(asState()); } // getFluidState

        public int m_60791_() { return ((BlockBehaviour) f_61112_).properties.light.applyAsInt(asState()); } // getLightEmission

        private BlockState asState() { return (BlockState) this; }
    }
}
