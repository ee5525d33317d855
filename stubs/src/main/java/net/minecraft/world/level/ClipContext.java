/* Stand-in of Minecraft's ClipContext for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

/** A ray for clip: its ends, which blocks stop it and which fluids do. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 m_45702_() { return from; } // getFrom

    public Vec3 m_45693_() { return to; } // getTo

    /** Stand-in plumbing: whether the ray stops in a space holding this block and fluid. */
    public boolean standinHits(BlockState state, FluidState fluidState) {
        boolean blockHit = switch (block) {
            case COLLIDER, FALLDAMAGE_RESETTING -> !state.m_60812_(null, null).m_83281_();
            case OUTLINE, VISUAL -> !state.m_60795_() && state.m_60819_().m_76178_() || state.m_280296_();
        };
        return blockHit || fluid.canPick(fluidState);
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_76152_() == Fluids.f_76193_ || state.m_76152_() == Fluids.f_76192_;
            };
        }
    }
}
