/* Stand-in of Minecraft's Blocks for running the mod outside the game: the blocks the mod names, each with its id. */
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/**
 * Builds each block once as a static field and keeps it in its own id map, unlike the game's
 * Blocks, which registers into the block registry; standinGet also makes blocks for ids never
 * declared here.
 */
public class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();

    public static final Block f_50016_ = register("air", new AirBlock(Properties.m_284310_())); // AIR
    public static final Block f_50069_ = register("stone", plain()); // STONE
    public static final Block f_50334_ = register("andesite", plain()); // ANDESITE
    /**
     * Grass block, podzol and mycelium are plain blocks in this stub, with no spreading or snowy
     * state, unlike the game's own classes for them.
     */
    public static final Block f_50440_ = register("grass_block", plain()); // GRASS_BLOCK
    public static final Block f_50493_ = register("dirt", plain()); // DIRT
    public static final Block f_50546_ = register("coarse_dirt", plain()); // COARSE_DIRT
    public static final Block f_50599_ = register("podzol", plain()); // PODZOL
    public static final Block f_50652_ = register("cobblestone", plain()); // COBBLESTONE
    public static final Block f_50705_ = register("oak_planks", plain()); // OAK_PLANKS
    public static final Block f_50741_ = register("spruce_planks", plain()); // SPRUCE_PLANKS
    public static final Block f_50745_ = register("dark_oak_planks", plain()); // DARK_OAK_PLANKS
    public static final Block f_50752_ = register("bedrock", plain()); // BEDROCK
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, Properties.m_284310_().m_60953_(s -> 15))); // LAVA
    public static final Block f_49994_ = register("gravel", new FallingBlock(Properties.m_284310_())); // GRAVEL
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(Properties.m_284310_())); // OAK_LOG
    public static final Block f_50010_ = register("stripped_oak_log", new RotatedPillarBlock(Properties.m_284310_())); // STRIPPED_OAK_LOG
    public static final Block f_50033_ = register("cobweb", new Block(Properties.m_284310_().m_60910_())); // COBWEB
    public static final Block f_50074_ = register("gold_block", plain()); // GOLD_BLOCK
    public static final Block f_50078_ = register("bookshelf", plain()); // BOOKSHELF
    public static final Block f_50079_ = register("mossy_cobblestone", plain()); // MOSSY_COBBLESTONE
    public static final Block f_50081_ = register("torch", new Block(Properties.m_284310_().m_60910_().m_60953_(s -> 14))); // TORCH
    public static final Block f_50082_ = register("wall_torch", new Block(Properties.m_284310_().m_60910_().m_60953_(s -> 14)
            .standinStates(BlockStateProperties.f_61374_))); // WALL_TORCH
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().m_60910_().standinReplaceable().m_60953_(s -> 15))); // FIRE
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_(), () -> BlockEntityType.f_58918_)); // CHEST
    public static final Block f_50088_ = register("redstone_wire", new Block(Properties.m_284310_().m_60910_()
            .standinStates(BlockStateProperties.f_61426_))); // REDSTONE_WIRE
    public static final Block f_50091_ = register("crafting_table", plain()); // CRAFTING_TABLE
    /**
     * The furnace is a plain block here, with light taken from its state but no block entity or
     * smelting, unlike the game's FurnaceBlock.
     */
    public static final Block f_50094_ = register("furnace", new Block(Properties.m_284310_()
            .m_60953_(s -> s.m_61143_(BlockStateProperties.f_61443_) ? 13 : 0)
            .standinStates(BlockStateProperties.f_61374_, BlockStateProperties.f_61443_))); // FURNACE
    public static final Block f_50095_ = register("oak_sign", new StandingSignBlock(Properties.m_284310_())); // OAK_SIGN
    public static final Block f_50124_ = register("stone_button", new ButtonBlock(Properties.m_284310_(), 20)); // STONE_BUTTON
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(Properties.m_284310_())); // SNOW
    public static final Block f_50127_ = register("snow_block", plain()); // SNOW_BLOCK
    public static final Block f_50132_ = register("oak_fence", fence()); // OAK_FENCE
    public static final Block f_50139_ = register("soul_torch", new Block(Properties.m_284310_().m_60910_().m_60953_(s -> 10))); // SOUL_TORCH
    public static final Block f_50140_ = register("soul_wall_torch", new Block(Properties.m_284310_().m_60910_().m_60953_(s -> 10)
            .standinStates(BlockStateProperties.f_61374_))); // SOUL_WALL_TORCH
    public static final Block f_50155_ = register("ladder", new LadderBlock(Properties.m_284310_())); // LADDER
    public static final Block f_50156_ = register("rail", new Block(Properties.m_284310_().m_60910_())); // RAIL
    public static final Block f_50158_ = register("oak_wall_sign", new WallSignBlock(Properties.m_284310_())); // OAK_WALL_SIGN
    public static final Block f_50165_ = register("stone_pressure_plate", new Block(Properties.m_284310_().m_60910_()
            .standinStates(BlockStateProperties.f_61448_))); // STONE_PRESSURE_PLATE
    public static final Block f_50174_ = register("redstone_torch", new Block(Properties.m_284310_().m_60910_().m_60953_(s -> 7))); // REDSTONE_TORCH
    public static final Block f_50191_ = register("vine", new Block(Properties.m_284310_().m_60910_().standinReplaceable())); // VINE
    public static final Block f_50195_ = register("mycelium", plain()); // MYCELIUM
    public static final Block f_50327_ = register("heavy_weighted_pressure_plate", new Block(Properties.m_284310_().m_60910_()
            .standinStates(BlockStateProperties.f_61426_))); // HEAVY_WEIGHTED_PRESSURE_PLATE
    public static final Block f_50398_ = register("oak_slab", new SlabBlock(Properties.m_284310_())); // OAK_SLAB
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60953_(s -> 3))); // MAGMA_BLOCK
    public static final Block f_50483_ = register("dark_oak_fence", fence()); // DARK_OAK_FENCE
    public static final Block f_50624_ = register("lectern", new Block(Properties.m_284310_().standinPartial()
            .standinStates(BlockStateProperties.f_61374_))); // LECTERN
    public static final Block f_50681_ = register("lantern", new Block(Properties.m_284310_().standinPartial().m_60953_(s -> 15)
            .standinStates(BlockStateProperties.f_61362_))); // LANTERN
    public static final Block f_50734_ = register("polished_blackstone", plain()); // POLISHED_BLACKSTONE
    public static final Block f_152496_ = register("tuff", plain()); // TUFF
    public static final Block f_152499_ = register("powder_snow", new PowderSnowBlock(Properties.m_284310_().m_60910_())); // POWDER_SNOW
    public static final Block f_152543_ = register("moss_carpet", new CarpetBlock(Properties.m_284310_())); // MOSS_CARPET
    public static final Block f_152549_ = register("rooted_dirt", plain()); // ROOTED_DIRT
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(Properties.m_284310_())); // DEEPSLATE
    public static final Block f_152551_ = register("cobbled_deepslate", plain()); // COBBLED_DEEPSLATE
    public static final Block f_152555_ = register("polished_deepslate", plain()); // POLISHED_DEEPSLATE
    public static final Block f_220864_ = register("mud", plain()); // MUD

    /**
     * Stand-in plumbing: the block with this id (for dimension layers and tests). Ids the mod does not
     * name are made on first ask, of the right kind for the usual vanilla names (doors, levers, buttons,
     * trapped chests, carpets, plants, slabs, signs, logs, water, lava, light-giving blocks); anything
     * else is a plain solid block.
     */
    public static synchronized Block standinGet(ResourceLocation id) {
        Block known = BY_ID.get(id);
        if (known != null) return known;
        return register(id, make(id.m_135815_()));
    }

    /**
     * Unlike the game, where an id not in the registry makes no new block, any path becomes a
     * block here: exact names first, then suffixes, so a name matching no rule quietly becomes a
     * plain solid block.
     */
    private static Block make(String path) {
        Properties p = Properties.m_284310_();
        switch (path) {
            case "cave_air", "void_air": return new AirBlock(p);
            case "water": return new LiquidBlock(Fluids.f_76193_, p);
            case "glowstone", "sea_lantern", "shroomlight", "beacon", "jack_o_lantern", "ochre_froglight", "verdant_froglight", "pearlescent_froglight":
                return new Block(p.m_60953_(s -> 15));
            case "soul_lantern": return new Block(p.standinPartial().m_60953_(s -> 10).standinStates(BlockStateProperties.f_61362_));
            case "end_rod": return new Block(p.standinPartial().m_60953_(s -> 14));
            case "lever": return new LeverBlock(p);
            case "trapped_chest": return new TrappedChestBlock(p);
            case "grass", "fern", "dead_bush", "tall_grass": return new BushBlock(p.m_60910_().standinReplaceable());
            case "sand", "red_sand": return new FallingBlock(p);
            case "basalt", "polished_basalt": return new RotatedPillarBlock(p);
            default: break;
        }
        if (path.endsWith("_door")) return new DoorBlock(p);
        if (path.endsWith("_button")) return new ButtonBlock(p, path.contains("stone") ? 20 : 30);
        if (path.endsWith("_carpet")) return new CarpetBlock(p);
        if (path.endsWith("_sapling") || path.endsWith("_tulip") || path.endsWith("_mushroom")
                || path.equals("dandelion") || path.equals("poppy") || path.equals("allium") || path.equals("cornflower")) {
            return new BushBlock(p.m_60910_());
        }
        if (path.endsWith("_slab")) return new SlabBlock(p);
        if (path.endsWith("_wall_sign")) return new WallSignBlock(p);
        if (path.endsWith("_sign")) return new StandingSignBlock(p);
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae")) return new RotatedPillarBlock(p);
        if (path.endsWith("_fence")) return fence();
        if (path.endsWith("_pressure_plate")) return new Block(p.m_60910_().standinStates(BlockStateProperties.f_61448_));
        return new Block(p);
    }

    private static Block plain() {
        return new Block(Properties.m_284310_());
    }

    private static Block fence() {
        return new Block(Properties.m_284310_().standinPartial().standinStates(BlockStateProperties.f_61362_));
    }

    private static Block register(String path, Block block) {
        return register(new ResourceLocation("minecraft", path), block);
    }

    private static Block register(ResourceLocation id, Block block) {
        block.standinSetId(id);
        BY_ID.put(id, block);
        return block;
    }
}
