/*
 * Starts one game in a temporary folder for the whole class and sets the full calm window to
 * certain and 2000 ticks long before the world is first asked, then checks through the debug calm
 * commands and the WORLD_SILENCE and STALKER managers how that window behaves. It checks that the
 * window starts at tick zero, lasts the asked seconds, blocks stalker spawns and gives way to the
 * Enable World Silence setting. All tests share the one game and its clock, so each puts back in a
 * finally block what it changes; the stalker test leaves a 3600-second calm running.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.cysario.theforgotten.server.Managers;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The world's calm window (issue 5): WorldSilenceData through the calm commands and StalkerManager. */
class WorldSilenceTest {

    @TempDir
    static Path runDir;
    static Launcher game;
    /** What `calm show` answered the first time the new world was asked, with the full window made certain. */
    static List<String> firstShow;

    @BeforeAll
    static void start() {
        game = Launcher.start(runDir);
        // Both settings must be in place before the first `calm show` below, since that answer is
        // expected to be a window ending at exactly tick 2000.
        game.run("config World Silence/Full Chance 1.0");
        game.run("config World Silence/Full Duration (ticks) 2000");
        firstShow = game.run("/tfdebug calm show");
    }

    @Test
    void aNewWorldGetsTheConfiguredInitialWindowFromTimeZero() {
        assertEquals(List.of("[chat] Calm: ACTIVE until tick 2000"), firstShow);
    }

    @Test
    void calmStartIsActiveUntilItsLastTickEndsByItselfAndCalmEndEndsIt() {
        MinecraftServer server = game.server();
        // The start tick is read before the command so the expected end can be derived: 90 s at 20
        // ticks a second is 1800 ticks, so a start at tick 5000 shows "until tick 6800".
        long now = server.m_129783_().m_46467_();
        assertEquals(List.of("[chat] Calm started for 90s."), game.run("/tfdebug calm start 90"));
        assertEquals(List.of("[chat] Calm: ACTIVE until tick " + (now + 1800)), game.run("/tfdebug calm show"));

        // After 1799 ticks the window still holds; the one further tick reaches now + 1800 and
        // turns it INACTIVE without any command.
        game.run("tick 1799");
        assertTrue(show().startsWith("[chat] Calm: ACTIVE"));
        game.run("tick");
        assertEquals("[chat] Calm: INACTIVE", show());

        // A fresh window is started so that `calm end` has an active one to close.
        game.run("/tfdebug calm start 90");
        assertEquals(List.of("[chat] Calm ended."), game.run("/tfdebug calm end"));
        assertEquals("[chat] Calm: INACTIVE", show());
    }

    @Test
    void noStalkerIsSpawnedWhileTheWindowIsActive() {
        game.run("config Stalkers/Spawn Chance 1.0"); // the roll is then 0.45 a tick, the manager's cap
        // Clears this player's stalker data and global event cooldown so that only the calm window
        // can account for a missing spawn.
        Managers.STALKER.resetPlayerData(game.player().m_20148_());
        Managers.GLOBAL_EVENT_CD.clear(game.player().m_20148_());
        try {
            game.run("/tfdebug calm start 90");
            // At 0.45 a tick, 300 ticks without a stalker shows the window blocking spawns rather
            // than the roll failing.
            assertEquals(0, stalkersSpawned(game.run("tick 300")));
            game.run("/tfdebug calm end");
            assertEquals(1, stalkersSpawned(game.run("tick 40")));
        } finally {
            // Puts back the default chance and leaves a long calm so later tests get no stalker
            // from the manager.
            game.run("config Stalkers/Spawn Chance 0.03");
            game.run("/tfdebug calm start 3600");
        }
    }

    @Test
    void withTheSettingOffTheCalmCommandsAnswerDisabledAndNoWindowHolds() {
        game.run("/tfdebug calm start 90");
        game.run("config Core Toggles/Enable World Silence false");
        try {
            assertEquals("[chat] Calm: DISABLED in config.", show());
            assertEquals(List.of("[chat] World silence disabled in config."), game.run("/tfdebug calm start 90"));
            assertEquals(List.of("[chat] World silence disabled in config."), game.run("/tfdebug calm end"));
            // The stored window no longer silences anything.
            assertFalse(Managers.WORLD_SILENCE.isSilenceActive(game.server()));
        } finally {
            game.run("config Core Toggles/Enable World Silence true");
        }
        assertTrue(Managers.WORLD_SILENCE.isSilenceActive(game.server()), "the window comes back with the setting");
    }

    /**
     * Also asserts that `calm show` answers with exactly one line.
     */
    private static String show() {
        List<String> lines = game.run("/tfdebug calm show");
        assertEquals(1, lines.size(), lines.toString());
        return lines.get(0);
    }

    /**
     * Counts the entity-added lines for stalkers in a command's output.
     */
    private static long stalkersSpawned(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("[entity] + theforgotten:stalker")).count();
    }
}
