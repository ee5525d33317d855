package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Issue 9: the stalker entity, through the debug commands and the stalker manager. */
class StalkerTest {
    static Launcher l;

    @BeforeAll
    static void start(@TempDir Path dir) {
        l = Launcher.start(dir);
        // No stalker from the manager's own roll; only the ones a test asks for.
        l.run("config Stalkers/Spawn Chance 0.0");
    }

    @AfterEach
    void reset() {
        l.run("/tfdebug stalker clear");
        l.run("tp 0.5 64 0.5");
        l.run("look 0 0");
    }

    /** Position from the `[entity] + theforgotten:stalker at x y z` line, or null. */
    private static Vec3 spawned(List<String> out) {
        String head = "[entity] + theforgotten:stalker at ";
        for (String s : out) {
            if (s.startsWith(head)) {
                String[] p = s.substring(head.length()).split(" ");
                return new Vec3(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            }
        }
        return null;
    }

    private static boolean removed(List<String> out) {
        return out.stream().anyMatch(s -> s.startsWith("[entity] - theforgotten:stalker"));
    }

    /** Turns the player so they stare at the middle of a 1.8-tall entity standing at feet. */
    private static void lookAt(Vec3 feet) {
        Vec3 eye = l.player().m_146892_();
        double dx = feet.f_82479_ - eye.f_82479_, dy = feet.f_82480_ + 0.9 - eye.f_82480_, dz = feet.f_82481_ - eye.f_82481_;
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        double pitch = Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz)));
        l.run("look " + yaw + " " + pitch);
    }

    private static double horizontalDistance(Vec3 pos) {
        ServerPlayer p = l.player();
        return Math.hypot(pos.f_82479_ - p.m_20185_(), pos.f_82481_ - p.m_20189_());
    }

    @Test
    void closeStalkerIsListedAndVanishesOnceStaredAtPastTheThreshold() {
        List<String> out = l.run("/tfdebug stalker close");
        Vec3 pos = spawned(out);
        assertNotNull(pos, "no stalker added: " + out);
        double d = horizontalDistance(pos);
        assertTrue(d >= 12.0 && d <= 24.0, "close band is 12..24 blocks, got " + d);
        assertTrue(String.join("\n", l.run("/tfdebug stalker list")).contains("Found 1 stalker(s)"));

        lookAt(pos);
        // Threshold 6 ticks, close vanish delay 0.
        assertFalse(removed(l.run("tick 5")), "vanished before the stare threshold");
        assertTrue(removed(l.run("tick 5")), "still there after being stared at past the threshold");
        assertTrue(String.join("\n", l.run("/tfdebug stalker list")).contains("No stalkers found"));
    }

    @Test
    void managerSpawnUsesTheWeightedBandAndTheFarVanishDelay() {
        l.run("config Stalkers/Very Close Chance 0.0");
        l.run("config Stalkers/Close Chance 0.0");
        l.run("config Stalkers/Very Far Chance 0.0");
        try {
            List<String> out = l.run("/tfdebug stalker spawn");
            Vec3 pos = spawned(out);
            assertNotNull(pos, "no stalker added: " + out);
            double d = horizontalDistance(pos);
            assertTrue(d >= 32.0 && d <= 48.0, "only the decently-far band has weight, got " + d);

            lookAt(pos);
            // Spotted after 6 ticks, then the far delay of 6 ticks runs.
            assertFalse(removed(l.run("tick 10")), "a far stalker vanished before its far delay");
            assertTrue(removed(l.run("tick 10")), "far stalker stared at is still there");
        } finally {
            l.run("config Stalkers/Very Close Chance 0.15");
            l.run("config Stalkers/Close Chance 0.35");
            l.run("config Stalkers/Very Far Chance 0.25");
        }
    }

    @Test
    void eachUnspottedVanishLowersTheManagersCountSoAnotherComes() {
        // The close stalker is uncounted; its lifetime vanish schedules a respawn, which the
        // manager counts (max concurrent 1). That one must report its own vanish for a third to come.
        l.run("/tfdebug calm end");
        try {
            l.run("look 0 -90");
            assertNotNull(spawned(l.run("/tfdebug stalker close")));
            assertFalse(removed(l.run("tick 199")), "vanished before its 200-tick lifetime");
            assertTrue(removed(l.run("tick 1")), "still there at the end of its lifetime");
            // respawn delay is at most 1199 ticks
            assertNotNull(spawned(l.run("tick 1200")), "no respawn after an unspotted vanish");
            // its lifetime (at most 300) plus the next respawn delay
            List<String> out = l.run("tick 1500");
            assertTrue(removed(out), "the respawned stalker did not vanish");
            assertNotNull(spawned(out), "the counted stalker's vanish did not free its place");
        } finally {
            l.run("/tfdebug calm start 3600");
        }
    }

    @Test
    void clearRemovesEveryStalker() {
        assertNotNull(spawned(l.run("/tfdebug stalker close")));
        assertNotNull(spawned(l.run("/tfdebug stalker far")));
        List<String> out = l.run("/tfdebug stalker clear");
        assertEquals(2, out.stream().filter(s -> s.startsWith("[entity] - theforgotten:stalker")).count(), String.join("\n", out));
        assertTrue(String.join("\n", out).contains("Removed 2 stalker(s)"));
        assertTrue(String.join("\n", l.run("/tfdebug stalker list")).contains("No stalkers found"));
    }

}
