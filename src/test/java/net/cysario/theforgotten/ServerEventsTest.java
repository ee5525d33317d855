/*
 * Drives the mod's server-side event handling through one Launcher game. Each test sends chat
 * commands, debug commands and ticks through run, then reads printed lines, manager fields, or the
 * blocks of the world. reset runs before every test and returns the player, time, trial,
 * inventory, tension and placed structures to a fixed start, because all tests share one world.
 * The helpers join or count printed lines, parse tension from "/tfdebug tension show", and scan
 * blocks around the player or the spawn by the prefix of each block state's toString. The AfterAll
 * method is itself a check: it places a structure, quits, and expects every structure rolled back
 * and the Managers fields null.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.server.Managers;
import net.cysario.theforgotten.server.MicroStructureManager;
import net.cysario.theforgotten.server.PlayerFlags;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Issue 6: ServerEvents creates, ticks and feeds the managers (through the launcher). */
class ServerEventsTest {
    /**
     * Started once in start and quit in the AfterAll check, so all tests run in the same world.
     */
    private static Launcher game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = Launcher.start(dir);
    }

    /** Stopping runs the managers' stop hooks (a placed structure is rolled back) and clears the fields. */
    @AfterAll
    static void stopRollsBackStructuresAndClearsManagers() {
        run("tp 0.5 64 0.5 minecraft:overworld");
        assertTrue(text(run("/tfdebug structure torch")).contains("Structure placed"));
        // changedBlocks compares the area around the spawn with the flat layers, so a placed
        // structure makes the count positive.
        assertTrue(changedBlocks() > 0);
        game.quit();
        // After quit the count must be back to 0, which shows the stop hooks rolled the structure
        // back.
        assertEquals(0, changedBlocks());
        assertNull(Managers.MICRO);
        assertNull(Managers.TENSION);
        assertNull(Managers.DIALOGUE);
    }

    @BeforeEach
    void reset() {
        // Every test starts at the spawn at time 1000, looking at yaw 0 and pitch 0.
        run("tp 0.5 64 0.5 minecraft:overworld");
        run("time 1000");
        run("look 0 0");
        run("/tfdebug trial reset");
        // Calls m_128473_ on the player's persistent data for the trial and lure keys, after the
        // trial reset command.
        game.player().getPersistentData().m_128473_("theforgotten_trial");
        game.player().getPersistentData().m_128473_("theforgotten_lure");
        // Replaces every stack in the inventory's f_35974_ list with ItemStack.f_41583_.
        game.player().m_150109_().f_35974_.replaceAll(stack -> ItemStack.f_41583_);
        Managers.TENSION.state(game.player()).tension = 0.0;
        // Undoes structures that earlier tests left behind, so block counts start from the flat
        // layers.
        Managers.MICRO.rollbackAll(game.server());
    }

    @Test
    void ticksAtNightUndergroundRaiseTension() {
        // Night and y 30 together give the underground darkness that raises tension over 200
        // ticks.
        run("time 13000");
        run("tp 0.5 30 0.5");
        run("tick 200");
        assertTrue(tension() > 1.0, "tension " + tension());
    }

    /** Tension counts only the time since its last update, also for a player just logged in; daylight is no darkness. */
    @Test
    void tensionCountsFromTheLastUpdateAndNotInDaylight() {
        run("tick 400"); // the world is older than one update
        // Posting logout and then login directly on the bus runs the handlers as a fresh login
        // would.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(game.player()));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.player()));
        run("time 13000");
        run("tp 0.5 30 0.5");
        run("tick");
        // After one night tick underground, tension stays under 0.5. Had the 400 earlier ticks
        // been counted, it would be higher.
        assertTrue(tension() < 0.5, "tension " + tension());
        run("time 1000");
        run("tp 0.5 64 0.5");
        run("tick 200");
        // Exactly 0.0: 200 daytime ticks outdoors add nothing.
        assertEquals(0.0, tension(), "tension outdoors at day");
    }

    @Test
    void queuedAmbientStepsPlayOnTheirTicks() {
        // The command only queues the steps, so it prints none itself.
        assertEquals(0, count(run("/tfdebug ambient steps 5 sprint"), ".step "));
        // Within 20 ticks at least five step sounds play.
        assertTrue(count(run("tick 20"), ".step ") >= 5);
        // The next 20 ticks play none, so the queue has drained.
        assertEquals(0, count(run("tick 20"), ".step "));
    }

    @Test
    void hunterAndObserverSpawnAndList() {
        assertTrue(text(run("/tfdebug hunter spawn")).contains("Found 1 hunter(s)"));
        assertTrue(text(run("/tfdebug hunter list")).contains("Found 1 hunter(s)"));
        // The Observer spawn command runs only after the trial is at stage 2 and 20 ticks have
        // passed.
        run("/tfdebug trial stage 2");
        run("tick 20");
        assertTrue(text(run("/tfdebug observer spawn")).contains("Found 1 observer(s)"));
        assertTrue(text(run("/tfdebug observer list")).contains("Found 1 observer(s)"));
        // Calls m_146870_ on each Hunter and Observer in every level, so they do not remain in the
        // shared world.
        for (ServerLevel level : game.server().m_129785_()) {
            for (Entity e : level.standinEntities()) {
                if (e instanceof HunterEntity || e instanceof ObserverEntity) e.m_146870_();
            }
        }
    }

    /** Resetting the trial takes the player's Observer away. */
    @Test
    void trialResetRemovesTheObserver() {
        run("/tfdebug trial stage 2");
        run("tick 20");
        assertTrue(text(run("/tfdebug observer spawn")).contains("Found 1 observer(s)"));
        run("/tfdebug trial reset");
        // liveObservers skips entities that report m_213877_(), so 0 means the reset took the
        // Observer away.
        assertEquals(0, liveObservers());
    }

    @Test
    void trialStageCompleteStatusAndReset() {
        // Setting stage 2 prints a teleport to the library dimension.
        assertTrue(text(run("/tfdebug trial stage 2")).contains("[teleport] theforgotten:library"));
        assertTrue(text(run("/tfdebug trial status")).contains("Stage 2"));
        String complete = text(run("/tfdebug trial complete"));
        // Completing stage 2 must both report the advance and teleport to the mineshaft.
        assertTrue(complete.contains("Advanced from Stage 2") && complete.contains("[teleport] theforgotten:mineshaft"), complete);
        run("/tfdebug trial reset");
        // The reset returns the trial to stage 1.
        assertTrue(text(run("/tfdebug trial status")).contains("Stage 1"));
    }

    @Test
    void debugStructureIsRolledBackAfterItsTime() {
        assertTrue(text(run("/tfdebug structure torch")).contains("Structure placed: TORCH"));
        assertTrue(changedBlocks() > 0);
        // A structure lasts 180 s, which is 3600 ticks at 20 a second. After 3580 ticks it must
        // still stand; after 3620 it must be gone.
        run("tick 3580");
        assertTrue(changedBlocks() > 0, "rolled back before its 180 s");
        run("tick 40");
        assertEquals(0, changedBlocks());
    }

    /** Chest and furnace stand in the open cell above the ground; a crafting table stays while watched, not once unwatched. */
    @Test
    void chestAndFurnacePlaceAndAWatchedStructureStays() {
        assertTrue(text(run("/tfdebug structure chest")).contains("Structure placed: CHEST_EMPTY"));
        assertTrue(text(run("/tfdebug structure furnace")).contains("Structure placed: FURNACE"));
        // A vanish chance of 1.0 makes the unwatched removal certain, so the last assert cannot
        // fail by chance.
        run("config Psychological Paranoia/Structure Vanish Chance 1.0");
        try {
            run("look 90 0"); // the table goes 28 blocks behind, away from the chest and furnace
            run("/tfdebug structure crafting");
            // The table is searched for within 32 blocks, since it is placed 28 blocks away.
            BlockPos table = find("crafting_table", 32).get(0);
            // Moves the player to y 64, 5.5 blocks to the negative z side of the table's centre,
            // so it is close enough to watch.
            run("tp " + (table.m_123341_() + 0.5) + " 64 " + (table.m_123343_() - 5.5));
            run("look 0 10"); // straight at it
            run("tick 40");
            // While it is watched, the table must survive 40 ticks within 8 blocks.
            assertEquals(1, find("crafting_table", 8).size(), "vanished while watched");
            run("look 180 0");
            run("tick 40");
            // Once the player turns away, the same 40 ticks remove it.
            assertEquals(0, find("crafting_table", 8).size(), "stayed unwatched");
        } finally {
            // Restores the chance to 0.15 for later tests.
            run("config Psychological Paranoia/Structure Vanish Chance 0.15");
        }
    }

    /** A structure roll puts its variant on cooldown for the player; cooldown clear takes it off. */
    @Test
    void cooldownClearEmptiesThePlayersVariantCooldowns() throws ReflectiveOperationException {
        // The private per-player cooldown map is keyed by the player's m_20148_() value.
        Field f = MicroStructureManager.class.getDeclaredField("variantCooldownsByPlayer");
        f.setAccessible(true);
        Map<?, ?> cooldowns = (Map<?, ?>) f.get(Managers.MICRO);
        assertTrue(text(run("/tfdebug structure")).contains("Structure test spawned."));
        // The roll must have created an entry for this player before the clear is tested.
        assertTrue(cooldowns.containsKey(game.player().m_20148_()));
        run("/tfdebug cooldown clear");
        assertFalse(cooldowns.containsKey(game.player().m_20148_()));
    }

    /** A lure sign lays its ">>>" breadcrumb signs on the ground toward the target. */
    @Test
    void lureSignLaysItsBreadcrumbTrail() throws ReflectiveOperationException {
        // A sign is a lure sign at 75%, which starts or joins the lure.
        for (int i = 0; i < 10 && breadcrumbs() < 2; i++) run("/tfdebug structure sign");
        // Up to ten sign placements are tried, each a lure sign only part of the time, until two
        // breadcrumbs exist.
        assertTrue(breadcrumbs() >= 2, "breadcrumb signs: " + breadcrumbs());
    }

    /** A sign put up in another dimension does not join the player's overworld lure, so a rollback leaves the overworld as it was. */
    @Test
    void aSignInAnotherDimensionLeavesTheOverworldLureAlone() throws ReflectiveOperationException {
        run("tp 2000.5 64 2000.5"); // away from the spawn, which other tests check
        // One tick so the chunks at the new position load before signs are placed.
        run("tick");
        try {
            // Builds an overworld lure trail here first, so the next signs have a lure to wrongly
            // join.
            for (int i = 0; i < 10 && breadcrumbs() < 2; i++) run("/tfdebug structure sign");
            run("/tfdebug dimension lure tp");
            run("tick 5");
            for (int i = 0; i < 4; i++) run("/tfdebug structure sign"); // 28 blocks behind, in the corridors
            // Back in the overworld, so the rollback and the block check run there.
            run("tp 2000.5 64 2000.5 minecraft:overworld");
            run("tick"); // the overworld chunks load again
            // Rolls back every tracked structure, including those placed in the other dimension.
            Managers.MICRO.rollbackAll(game.server());
            ServerLevel overworld = game.server().m_129783_();
            // Every block in the band from 1960 to 2040 and y 44 to 56 must test as
            // Blocks.f_50069_ after the rollback.
            for (BlockPos p : BlockPos.m_121976_(1960, 44, 1960, 2040, 56, 2040)) {
                assertTrue(overworld.m_8055_(p).m_60713_(Blocks.f_50069_), "overworld " + p + ": " + overworld.m_8055_(p));
            }
        } finally {
            run("tp 0.5 64 0.5 minecraft:overworld");
            // One tick so the spawn chunks are loaded for the next test's reset.
            run("tick"); // the chunks around the spawn load again
        }
    }

    /** The ">>>" signs among the blocks of the structures the manager keeps. */
    private static int breadcrumbs() throws ReflectiveOperationException {
        // active is private, and so are the fields of its entries and snapshots, so each level is
        // read by reflection on the runtime class.
        Field active = MicroStructureManager.class.getDeclaredField("active");
        active.setAccessible(true);
        // Positions are read in the player's current level, so the count reflects wherever the
        // player stands.
        ServerLevel level = game.player().m_284548_();
        int crumbs = 0;
        for (Object entry : (List<?>) active.get(Managers.MICRO)) {
            Field snapshots = entry.getClass().getDeclaredField("snapshots");
            snapshots.setAccessible(true);
            for (Object snapshot : (List<?>) snapshots.get(entry)) {
                Field pos = snapshot.getClass().getDeclaredField("pos");
                pos.setAccessible(true);
                // A snapshot counts when its position holds a sign whose text at index 0, read
                // with m_276945_(0, false), is exactly ">>>".
                if (level.m_7702_((BlockPos) pos.get(snapshot)) instanceof SignBlockEntity sign
                        && sign.m_277142_().m_276945_(0, false).getString().equals(">>>")) crumbs++;
            }
        }
        return crumbs;
    }

    /** Rolls are silent during the calm window; after it, one structure comes and its cooldown holds the next. */
    @Test
    void automaticRollPlacesAStructureThenWaitsForItsCooldown() {
        // The count below looks for " placed at " in the printed lines, and the test turns
        // DebugLogs on for it.
        run("config CoreToggles/DebugLogs true");
        // The structure threshold and the sustain time are set to 0, so only the calm window and
        // the cooldown decide.
        run("config Intensity&Audience/MinforStructure 0");
        run("config Intensity&Audience/MinSustainSeconds 0");
        // A long structure cooldown, so that after the first placement no second one can come
        // within the test.
        run("/tfdebug cooldown structure 7200 7200");
        run("/tfdebug calm start 100");
        run("/tfdebug interval rolls 1 1");
        try {
            // No placement while the calm window lasts, even with rolls every interval.
            assertEquals(0, count(run("tick 1000"), " placed at "));
            run("/tfdebug calm end");
            // Exactly one placement once calm ends: the cooldown holds back the next.
            assertEquals(1, count(run("tick 200"), " placed at "));
        } finally {
            // Restores each changed setting to the value later tests expect.
            run("config CoreToggles/DebugLogs false");
            run("config Intensity&Audience/MinforStructure 35");
            run("config Intensity&Audience/MinSustainSeconds 10");
            run("/tfdebug cooldown reset");
            run("/tfdebug interval reset");
        }
    }

    @Test
    void rollIntervalReschedulesEachRoll() {
        run("/tfdebug interval rolls 1 1");
        try {
            run("tick 1000");
            long now = game.server().m_129921_();
            long next = Managers.TENSION.state(game.player()).nextRollTick;
            // The next roll must be rescheduled after now and at most 20 ticks ahead. For example,
            // with now at 5000 it must lie in 5001 to 5020.
            assertTrue(next > now && next <= now + 20, now + " -> " + next);
        } finally {
            run("/tfdebug interval reset");
        }
    }

    @Test
    void breakSpeedFollowsTheDimensionAndMarkSettings() {
        run("config CoreToggles/MiningSpeedMult(Overworld) 2.0");
        run("config CoreToggles/MiningSpeedMult(Lure) 0.5");
        try {
            // Mining the grass at 0 63 0 prints the overworld multiplier.
            assertTrue(text(run("mine 0 63 0")).contains("speed 2.00"));
            run("/tfdebug dimension lure tp");
            BlockPos below = game.player().m_20183_().m_7495_();
            // The block at below, in the lure, prints the lure multiplier.
            assertTrue(text(run("mine " + at(below))).contains("speed 0.50"));
            // Sets a lure mark with a value 1000 past the level's m_46467_().
            PlayerFlags.setLureMark(game.player(), game.player().m_9236_().m_46467_() + 1000);
            // The value is computed as a float, as 0.5 × 0.85 = 0.425f, so the expected text is
            // "speed 0.43".
            String marked = String.format(Locale.ROOT, "speed %.2f", (float) (0.5 * 0.85));
            assertTrue(text(run("mine " + at(below))).contains(marked));
        } finally {
            run("config CoreToggles/MiningSpeedMult(Overworld) 1.0");
            run("config CoreToggles/MiningSpeedMult(Lure) 0.35");
        }
    }

    /** Dying in the Lure before the trial is done respawns the player there, with the trial flags kept. */
    @Test
    void deathInTheLureRespawnsThereWithFlagsKept() {
        run("/tfdebug dimension lure tp");
        run("tick 5");
        run("/tfdebug dimension lure button");
        // Presses the first stone button within 16 blocks, so the trial shows progress 1.
        run("use " + at(find("stone_button", 16).get(0)));
        // A fright damage of 40 makes the sleep fright kill the player.
        run("config Encounters&Scares/SleepFrightDamage 40");
        try {
            run("/tfdebug sleep fright");
            assertTrue(text(run("sleep")).contains("Player died"));
            run("tick 5");
            // Five ticks after death the player stands in theforgotten:lure again.
            assertEquals("theforgotten:lure", game.player().m_9236_().m_46472_().m_135782_().toString());
            // The button press from before death is still counted.
            assertTrue(text(run("/tfdebug trial status")).contains("Progress: 1"));
        } finally {
            run("config Encounters&Scares/SleepFrightDamage 6");
        }
    }

    /** The trial as a new user plays it, with the debug helpers placing buttons, pages and exits. */
    @Test
    void trialRunsFromLureThroughLibraryAndMineshaftBackHome() {
        run("/tfdebug dimension lure tp");
        run("tick 5");
        // Visits three rooms in turn, at x 8.5, 24.5 and 40.5, and presses every button within 8
        // blocks in each.
        for (int i = 0; i < 3; i++) {
            run("tp " + (16 * i + 8.5) + " 49 8.5");
            run("tick 3");
            run("/tfdebug dimension lure button");
            for (BlockPos b : find("stone_button", 8)) run("use " + at(b));
        }
        run("/tfdebug dimension lure exit");
        // Stepping onto the exit plate teleports the player to the library within 40 ticks.
        run("tp " + at(find("stone_pressure_plate", 16).get(0)));
        assertTrue(text(run("tick 40")).contains("[teleport] theforgotten:library"));
        run("tick 20");
        // Four page chests beside the start room's own; a page may land on an earlier one's spot.
        for (int i = 0; i < 12 && find("chest", 16).size() < 5; i++) run("/tfdebug dimension library page");
        // Opens every chest within 16 blocks.
        for (BlockPos chest : find("chest", 16)) run("use " + at(chest));
        assertTrue(text(run("tick 40")).contains("[teleport] theforgotten:mineshaft"));
        ServerPlayer p = game.player();
        // Moves 100 blocks along x at y 49 before asking for the mineshaft exit.
        run("tp " + (p.m_20185_() + 100) + " 49 " + p.m_20189_());
        run("tick 20");
        run("/tfdebug dimension mineshaft exit");
        run("tp " + at(find("heavy_weighted_pressure_plate", 16).get(0)));
        assertTrue(text(run("tick 40")).contains("[teleport] minecraft:overworld"));
        String status = text(run("/tfdebug trial status"));
        // The status must report the trial complete and the escape.
        assertTrue(status.contains("Trial Complete") && status.contains("Escaped: true"), status);
    }

    // ---- helpers ----

    private static List<String> run(String line) {
        return game.run(line);
    }

    private static String text(List<String> lines) {
        return String.join("\n", lines);
    }

    /**
     * Counts lines containing part anywhere, not only at their start.
     */
    private static long count(List<String> lines, String part) {
        return lines.stream().filter(s -> s.contains(part)).count();
    }

    private static double tension() {
        String shown = text(run("/tfdebug tension show"));
        // (?s) lets .* cross newlines, and the capture keeps the digits and dots after "Tension=".
        // With no match the whole text remains, and parseDouble throws.
        return Double.parseDouble(shown.replaceAll("(?s).*Tension=([0-9.]+).*", "$1"));
    }

    private static String at(BlockPos b) {
        // Formats the position as "x y z" for the launcher's commands.
        return b.m_123341_() + " " + b.m_123342_() + " " + b.m_123343_();
    }

    /** Blocks of the given id within r blocks of the player (6 up and down). */
    private static List<BlockPos> find(String id, int r) {
        // Searches a box of ±r horizontally and ±6 vertically around the player; r = 16 gives 33 ×
        // 13 × 33 = 14157 positions.
        ServerLevel level = game.player().m_284548_();
        BlockPos c = game.player().m_20183_();
        List<BlockPos> found = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -6; dy <= 6; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos q = c.m_7918_(dx, dy, dz);
                    // The closing brace in the prefix keeps an id such as "chest" from matching a
                    // longer id that begins with it.
                    if (level.m_8055_(q).toString().startsWith("Block{minecraft:" + id + "}")) found.add(q);
                }
        return found;
    }

    /** The Observers in any level that are not removed. */
    private static long liveObservers() {
        long n = 0;
        for (ServerLevel level : game.server().m_129785_()) {
            // An entity counts only if it is an ObserverEntity and m_213877_() is false.
            n += level.standinEntities().stream().filter(e -> e instanceof ObserverEntity && !e.m_213877_()).count();
        }
        return n;
    }

    /** Overworld blocks near the spawn that differ from the flat layers. */
    private static int changedBlocks() {
        ServerLevel level = game.server().m_129783_();
        int n = 0;
        // Checks 97 × 97 × 20 = 188180 positions around the spawn, from y 56 up to y 75.
        for (int x = -48; x <= 48; x++)
            for (int z = -48; z <= 48; z++)
                for (int y = 56; y < 76; y++) {
                    // The flat layers are stone up to y 59, dirt from 60 to 62, grass_block at 63
                    // and air above. For example, y 61 must hold dirt.
                    String layer = y <= 59 ? "stone" : y <= 62 ? "dirt" : y == 63 ? "grass_block" : "air";
                    if (!level.m_8055_(new BlockPos(x, y, z)).toString().startsWith("Block{minecraft:" + layer + "}")) n++;
                }
        return n;
    }
}
