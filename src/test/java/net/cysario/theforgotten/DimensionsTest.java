/*
 * Exercises the mod's trial dimensions on one game started for the whole class, with a long calm
 * window so that hunts and apparitions stay out of the way. Tests reach a level with goTo, search
 * a single layer with find (either the player's chunk or a square around the player), and compare
 * block states, saved-data registrations, player flags and the lines Launcher.run returns. Tests
 * that press buttons, take pages or set a stage finish with trial reset, so each later test starts
 * at zero progress. Tests use separate coordinates so their painted areas and placed blocks do not
 * mix.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.cysario.theforgotten.server.LureDimensionManager;
import net.cysario.theforgotten.server.PlayerFlags;
import net.cysario.theforgotten.server.TrialButtonData;
import net.cysario.theforgotten.server.TrialStageManager;
import net.cysario.theforgotten.server.TrialValidationData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/**
 * The trial's dimensions and saved data (issue 11): the lure, library and mineshaft levels made
 * from the mod's dimension files, what the dimension debug commands build there, and painting
 * that survives a chunk unload. Each test works in its own area of its level.
 */
class DimensionsTest {

    /** The floor of the lure's corridors and of the mineshaft's tunnels. */
    private static final int BASE_Y = 48;

    /**
     * One directory serves the whole class. fog() also writes its screenshot here.
     */
    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() {
        game = Launcher.start(runDir);
        game.run("/tfdebug calm start 36000"); // no hunts or apparitions in between
    }

    @Test
    void lureTpLandsInAPaintedCorridorUnderTheLureFog() {
        // The overworld fog is read first as a baseline. It must not be the SPHERE kind, so the
        // final check proves the fog changed along with the dimension.
        game.run("tp 3.5 64 3.5 minecraft:overworld");
        game.run("tick");
        String overworldFog = fog();
        assertFalse(overworldFog.contains("SPHERE"), overworldFog);

        List<String> lines = game.run("/tfdebug dimension lure tp");
        assertTrue(lines.contains("[teleport] theforgotten:lure 3.50 49.00 3.50"), lines.toString());
        game.run("tick 2");
        ServerPlayer sp = game.player();
        ServerLevel lure = sp.m_284548_();
        assertEquals(LureDimensionManager.LURE_DIM, lure.m_46472_());
        // Air from BASE_Y to BASE_Y + 2 above a non-air block at BASE_Y - 1 means the landing
        // column (3, 3) has three open blocks over a floor.
        for (int y = BASE_Y; y < BASE_Y + 3; y++) assertTrue(lure.m_8055_(new BlockPos(3, y, 3)).m_60795_(), "open at y " + y);
        assertFalse(lure.m_8055_(new BlockPos(3, BASE_Y - 1, 3)).m_60795_(), "a floor");
        // The corridor runs on beyond the pocket: the maze was painted around the landing.
        assertTrue(lure.m_8055_(new BlockPos(3, BASE_Y, 9)).m_60795_());
        // At z 9, column x 3 is open while x 1 holds the wall block, so the corridor continues
        // past the landing with a wall beside it.
        assertTrue(lure.m_8055_(new BlockPos(1, BASE_Y, 9)).m_60713_(Blocks.f_50652_), "a wall beside it");
        assertEquals("fog: near 0.50 far 18.00 SPHERE color 0.45 0.42 0.38", fog());
    }

    @Test
    void lureButtonIsATrialButtonThatCountsWhenPressed() {
        ServerLevel lure = goTo("theforgotten:lure", 400.5, 49, 8.5);
        ServerPlayer sp = game.player();
        // Buttons already painted at BASE_Y + 1 in this chunk are listed first and then
        // subtracted, so exactly one button must be new from the command.
        List<BlockPos> before = find(lure, BASE_Y + 1, Blocks.f_50124_);
        assertEquals(List.of("[chat] Placed a trial button pedestal near you."), game.run("/tfdebug dimension lure button"));
        List<BlockPos> buttons = find(lure, BASE_Y + 1, Blocks.f_50124_);
        buttons.removeAll(before);
        assertEquals(1, buttons.size(), buttons.toString());
        BlockPos button = buttons.get(0);
        assertTrue(lure.m_8055_(button.m_7495_()).m_60713_(Blocks.f_50734_));
        // The registration is keyed by the block under the button, not by the button itself.
        assertTrue(TrialButtonData.get(lure).isValidButton(button.m_7495_()));

        int pressed = PlayerFlags.getTrialPressedCount(sp);
        List<String> used = game.run("use " + at(button));
        // The action bar must show one more than the count before the press. For example, a count
        // of 0 must give "1/3 buttons activated".
        assertTrue(used.stream().anyMatch(l -> l.startsWith("[actionbar]") && l.endsWith((pressed + 1) + "/3 buttons activated")), used.toString());
        // A button the server did not register is an ordinary button.
        BlockPos own = new BlockPos(button.m_123341_(), BASE_Y + 2, button.m_123343_());
        lure.m_7731_(own, Blocks.f_50124_.m_49966_(), 3);
        assertTrue(game.run("use " + at(own)).stream().noneMatch(l -> l.startsWith("[actionbar]")));
        assertEquals(pressed + 1, PlayerFlags.getTrialPressedCount(sp));
        lure.m_7731_(own, Blocks.f_50016_.m_49966_(), 3);
        game.run("/tfdebug trial reset");
        // The first status line must report progress 0 once the reset is done.
        assertTrue(game.run("/tfdebug trial status").get(0).contains("Progress: 0"));
    }

    @Test
    void lureExitPlacesARegisteredPlateThatAnswersWhereAHandMadeOneDoesNot() {
        ServerLevel lure = goTo("theforgotten:lure", 600.5, 49, 8.5);
        assertEquals(List.of("[chat] Placed an exit pad near you."), game.run("/tfdebug dimension lure exit"));
        // Exactly one exit plate must be at BASE_Y in the player's chunk, and the lure's
        // validation data must hold that exact position.
        List<BlockPos> plates = find(lure, BASE_Y, Blocks.f_50165_);
        assertEquals(1, plates.size(), plates.toString());
        BlockPos plate = plates.get(0);
        assertTrue(lure.m_8055_(plate.m_7495_()).m_60713_(Blocks.f_50734_));
        assertTrue(TrialValidationData.get(lure).isValidPos(lure, plate));

        // The same blocks built by hand are refused; the registered plate is the exit (gated by the trial).
        BlockPos fake = plate.m_7918_(8, 0, 0);
        lure.m_7731_(fake.m_7495_(), Blocks.f_50734_.m_49966_(), 3);
        lure.m_7731_(fake, Blocks.f_50165_.m_49966_(), 3);
        game.run("tp " + at(fake));
        // Each check comes one tick after a teleport. The hand-made plate must give the "Something
        // feels wrong" warning, and the registered one must give the buttons-activated line.
        assertTrue(game.run("tick").stream().anyMatch(l -> l.startsWith("[actionbar]") && l.contains("Something feels wrong")));
        game.run("tp " + at(plate));
        assertTrue(game.run("tick").stream().anyMatch(l -> l.startsWith("[actionbar]") && l.endsWith("/3 buttons activated")));
    }

    @Test
    void libraryPagePlacesAChestWhosePageCountsOnceTaken() {
        ServerLevel library = goTo("theforgotten:library", 0.5, 65, 0.5);
        ServerPlayer sp = game.player();
        assertEquals(TrialStageManager.LIBRARY_DIM, library.m_46472_());
        List<BlockPos> before = find(library, 64, Blocks.f_50087_);
        assertEquals(List.of("[chat] Placed a library page chest near you."), game.run("/tfdebug dimension library page"));
        List<BlockPos> chests = find(library, 64, Blocks.f_50087_);
        chests.removeAll(before);
        assertEquals(1, chests.size(), chests.toString());
        BlockPos chest = chests.get(0);
        // The page lies in slot 13 of the new chest. It is tagged trial_page, and its
        // trial_page_id equals the m_121878_ value of that chest's position, which ties the page
        // to this one chest.
        ItemStack page = ((ChestBlockEntity) library.m_7702_(chest)).m_8020_(13);
        assertTrue(page.m_41783_().m_128471_("trial_page"));
        assertEquals(chest.m_121878_(), page.m_41783_().m_128454_("trial_page_id"));

        int pages = PlayerFlags.getTrialPageCount(sp);
        game.run("use " + at(chest));
        // Ten ticks after the chest is used, the action bar must show one more page out of 4, and
        // the player flag must agree.
        List<String> lines = game.run("tick 10");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[actionbar]") && l.endsWith((pages + 1) + "/4 pages found")), lines.toString());
        assertEquals(pages + 1, PlayerFlags.getTrialPageCount(sp));
        game.run("/tfdebug trial reset");
        assertEquals(0, PlayerFlags.getTrialPageCount(sp));
    }

    /** The Observer the trial sends in stage 1 is not culled with the Lure's other mobs. */
    @Test
    void theStageOneObserverStaysInTheLure() {
        game.run("/tfdebug trial stage 1");
        // The stage-1 Observer is given 2100 ticks to arrive. The next 20 ticks must then pass
        // without it being removed.
        List<String> lines = game.run("tick 2100");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[entity] + theforgotten:observer")), "no observer came");
        lines.addAll(game.run("tick 20"));
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("[entity] - theforgotten:observer")), "the observer was removed");
        game.run("/tfdebug trial reset");
    }

    /** A first spawn room into loaded Lure chunks paints them with no exit or trial button beside the spawn. */
    @Test
    void theSpawnRoomPaintsNoExitOrButtonBesideIt() {
        // The nine chunks around x 5000 are loaded before the stage starts, so the spawn room is
        // laid into chunks that are already loaded. The player waits in the overworld at the same
        // x.
        ServerLevel lure = game.server().m_129880_(LureDimensionManager.LURE_DIM);
        ChunkPos c = new ChunkPos(new BlockPos(5000, BASE_Y, 0));
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) lure.standinLoadChunk(new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz));
        game.run("tp 5000.5 64 0.5 minecraft:overworld");
        game.run("/tfdebug trial stage 1");
        // A radius of 24 checks a 49 by 49 square around the landing, which is wider than one
        // chunk.
        assertEquals(List.of(), find(lure, BASE_Y, Blocks.f_50165_, 24), "exit plates");
        assertEquals(List.of(), find(lure, BASE_Y + 1, Blocks.f_50124_, 24), "trial buttons");
        game.run("/tfdebug trial reset");
    }

    /** The mineshaft's start room never puts its rubble on the spot the player lands on. */
    @Test
    void theMineshaftStartRoomKeepsItsCentreClear() {
        // Thirty landings, at x 3000, 3100 and so on up to 5900 with z -3000, give varied start
        // rooms. The block under each landing spot must not be the rubble block.
        for (int i = 0; i < 30; i++) {
            game.run("tp " + (3000 + 100 * i) + ".5 64 -3000.5 minecraft:overworld");
            game.run("/tfdebug trial stage 3");
            BlockPos feet = game.player().m_20183_();
            ServerLevel mineshaft = game.player().m_284548_();
            assertFalse(mineshaft.m_8055_(feet.m_7495_()).m_60713_(Blocks.f_50132_), "rubble under the player at " + feet);
        }
        game.run("/tfdebug trial reset");
    }

    @Test
    void mineshaftChestAndExitPlaceTheLogAndARegisteredGoldPlate() {
        ServerLevel mineshaft = goTo("theforgotten:mineshaft", 300.5, 49, 300.5);
        game.run("tick 80"); // the mineshaft paints four chunks every ten ticks
        // Chests already in the chunk are subtracted so that only the chest from the command
        // remains.
        List<BlockPos> before = find(mineshaft, BASE_Y, Blocks.f_50087_);
        assertEquals(List.of("[chat] Attempted to place a mineshaft chest near you."), game.run("/tfdebug dimension mineshaft chest"));
        List<BlockPos> chests = find(mineshaft, BASE_Y, Blocks.f_50087_);
        chests.removeAll(before);
        assertEquals(1, chests.size(), chests.toString());
        ItemStack log = ((ChestBlockEntity) mineshaft.m_7702_(chests.get(0))).m_8020_(0);
        // The first slot must hold an item whose name contains "Log".
        assertTrue(log.m_41611_().getString().contains("Log"), log.m_41611_().getString());

        assertEquals(List.of("[chat] Placed a mineshaft exit near you."), game.run("/tfdebug dimension mineshaft exit"));
        // The mineshaft exit must be a single plate with its expected base block below, registered
        // in the mineshaft's own validation data just like the lure exit.
        List<BlockPos> plates = find(mineshaft, BASE_Y, Blocks.f_50327_);
        assertEquals(1, plates.size(), plates.toString());
        assertTrue(mineshaft.m_8055_(plates.get(0).m_7495_()).m_60713_(Blocks.f_50074_));
        assertTrue(TrialValidationData.get(mineshaft).isValidPos(mineshaft, plates.get(0)));
    }

    @Test
    void aPaintedChunkIsNotPaintedAgainAfterItUnloadsAndLoads() {
        // Lure: any chunk. Mineshaft: chunk (0, 0), whose middle column (8, 8) is no tunnel.
        assertNotRepainted(goTo("theforgotten:lure", 200.5, 49, 8.5));
        ServerLevel mineshaft = goTo("theforgotten:mineshaft", 8.5, 49, 8.5);
        game.run("tick 80");
        assertNotRepainted(mineshaft);
    }

    /** Marks a carved spot of the player's chunk, unloads the chunk, lets it load and the managers tick: the mark stays. */
    private static void assertNotRepainted(ServerLevel level) {
        // Walks the chunk at BASE_Y for the first open block with a non-air block below, skipping
        // the player's own block. For example, i = 17 is local (1, 1).
        ChunkPos cp = new ChunkPos(game.player().m_20183_());
        BlockPos spot = null;
        for (int i = 0; i < 256 && spot == null; i++) {
            BlockPos p = new BlockPos(cp.m_45604_() + i % 16, BASE_Y, cp.m_45605_() + i / 16);
            if (level.m_8055_(p).m_60795_() && !level.m_8055_(p.m_7495_()).m_60795_() && !p.equals(game.player().m_20183_())) spot = p;
        }
        assertTrue(spot != null, "the chunk was painted");
        // The wall block is placed as a mark. If the chunk were painted again after reloading, the
        // carve would clear it.
        level.m_7731_(spot, Blocks.f_50652_.m_49966_(), 3);
        level.standinUnloadChunk(cp);
        game.run("tick 20"); // the player is near: the chunk loads again, then the managers paint what they would
        assertTrue(level.m_8055_(spot).m_60713_(Blocks.f_50652_), level.m_46472_().m_135782_() + " repainted " + spot);
    }

    /**
     * The level is given as a dimension id. Three ticks let the move settle before the player's
     * new level is returned.
     */
    private static ServerLevel goTo(String level, double x, double y, double z) {
        game.run("tp " + x + " " + y + " " + z + " " + level);
        game.run("tick 3");
        return game.player().m_284548_();
    }

    /** The blocks of that kind at height y within r blocks of the player. */
    private static List<BlockPos> find(ServerLevel level, int y, Block block, int r) {
        BlockPos c = game.player().m_20183_();
        List<BlockPos> found = new ArrayList<>();
        // Covers the square of side 2r + 1 at height y, centred on the player's column. For
        // example, r = 24 gives 49 by 49.
        for (BlockPos p : BlockPos.m_121976_(c.m_123341_() - r, y, c.m_123343_() - r, c.m_123341_() + r, y, c.m_123343_() + r)) {
            if (level.m_8055_(p).m_60713_(block)) found.add(p.m_7949_());
        }
        return found;
    }

    /** The blocks of that kind at height y in the player's chunk. */
    private static List<BlockPos> find(ServerLevel level, int y, Block block) {
        ChunkPos cp = new ChunkPos(game.player().m_20183_());
        List<BlockPos> found = new ArrayList<>();
        // i walks all 256 columns: i % 16 is the x offset and i / 16 the z offset from the chunk's
        // start. For example, i = 35 is (3, 2).
        for (int i = 0; i < 256; i++) {
            BlockPos p = new BlockPos(cp.m_45604_() + i % 16, y, cp.m_45605_() + i / 16);
            if (level.m_8055_(p).m_60713_(block)) found.add(p);
        }
        return found;
    }

    private static String at(BlockPos p) {
        // Formats the position as space-separated x y z for command arguments.
        return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
    }

    private static String fog() {
        // Takes a screenshot into the run directory and returns the first fog line the game
        // reports for it, or an empty string if there is none.
        return game.run("screen " + runDir.resolve("frame.png")).stream().filter(l -> l.startsWith("fog:")).findFirst().orElse("");
    }
}
