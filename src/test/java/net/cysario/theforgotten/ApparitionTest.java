/*
 * Checks apparition and tormentor behaviour end to end on one running game that all the tests
 * share. Commands go in as text through Launcher.run. Assertions read either the returned log
 * lines (entity spawns and removals, sounds, packets, chat) or the live entities of the player's
 * level. Start turns off other events and the automatic apparition roll, then clears a short
 * tunnel to serve as a cave. After each test, reset discards leftover apparitions, observers and
 * items and returns the player to the surface spot facing forward, so the next test starts from
 * the same place.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.cysario.theforgotten.client.apparition.ClientApparitions;
import net.cysario.theforgotten.entity.ApparitionEntity;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.server.Managers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Issue 10: ApparitionManager and TormentorManager, through the debug commands and the server tick. */
class ApparitionTest {
    /**
     * Started once in start and used by every test and helper.
     */
    static Launcher l;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The TempDir parameter on the BeforeAll method gives the game one fresh run directory for
        // the whole class.
        l = Launcher.start(dir);
        // No random lunge while one is stared at, and no other event whose global gap would hold
        // back an automatic apparition.
        l.run("config Apparitions/Enable Fake Lunge false");
        l.run("config Stalkers/Enable Stalkers false");
        l.run("config Core Toggles/Enable Small Structures false");
        // Only the apparitions a test asks for. (Each config save pushes the screen's roll chance
        // and interval into RuntimeTuning, so the override comes after.)
        l.run("/tfdebug chance apparition 0.0");
        // A cave: a one-wide tunnel in the stone from z 0 to z 12, floor y 39, roof y 42.
        ServerLevel level = l.player().m_284548_();
        // Only two layers of air are set, at y 40 and 41, so a player standing at y 40 has just
        // head room. Since z starts at 0, z 0 is the closed end that the behind test backs
        // against.
        for (int z = 0; z <= 12; z++) {
            for (int y = 40; y <= 41; y++) level.m_46597_(new BlockPos(0, y, z), Blocks.f_50016_.m_49966_());
        }
    }

    @AfterEach
    void reset() {
        // Only these three kinds are discarded. The player stays, and any compass item a test
        // dropped is removed so the next test's item checks start from none.
        for (Entity e : l.player().m_284548_().standinEntities()) {
            if (e instanceof ApparitionEntity || e instanceof ObserverEntity || e instanceof ItemEntity) e.m_146870_();
        }
        // Returns to the surface spot with a level gaze, because several tests teleport into the
        // cave or turn the view.
        l.run("tp 0.5 64 0.5");
        l.run("look 0 0");
    }

    /**
     * Parses the three coordinates after "at" from the first spawn line for that id. For example,
     * "[entity] + theforgotten:apparition at 3.5 64.0 -2.0" gives (3.5, 64.0, -2.0). It returns
     * null when nothing of that id spawned, and the tests use that null to mean no spawn.
     */
    private static Vec3 spawned(List<String> out, String id) {
        String head = "[entity] + " + id + " at ";
        for (String s : out) {
            if (s.startsWith(head)) {
                String[] p = s.substring(head.length()).split(" ");
                return new Vec3(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            }
        }
        return null;
    }

    /**
     * True if any line reports an apparition being removed. It does not say which apparition it
     * was.
     */
    private static boolean removed(List<String> out) {
        return out.stream().anyMatch(s -> s.startsWith("[entity] - theforgotten:apparition"));
    }

    /**
     * Picks the live apparition within 0.01 of the logged spawn point. It throws if there is none,
     * so a test fails at once if the entity is already gone.
     */
    private static ApparitionEntity apparitionAt(Vec3 pos) {
        return l.player().m_284548_().standinEntities().stream()
                .filter(e -> e instanceof ApparitionEntity && e.m_20182_().m_82554_(pos) < 0.01)
                .map(e -> (ApparitionEntity) e).findFirst().orElseThrow();
    }

    /** Turns the player to stare at the point one block above the apparition's feet. */
    private static void lookAt(Vec3 feet) {
        // Yaw is atan2(-dx, dz), so a target straight along +z gives 0 and one along -x gives 90.
        // Pitch is the negated elevation angle, so a target above the eye gives a negative pitch,
        // consistent with "look 0 -90" facing straight up.
        Vec3 eye = l.player().m_146892_();
        double dx = feet.f_82479_ - eye.f_82479_, dy = feet.f_82480_ + 1.0 - eye.f_82480_, dz = feet.f_82481_ - eye.f_82481_;
        l.run("look " + Math.toDegrees(Math.atan2(-dx, dz)) + " " + Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz))));
    }

    @Test
    void spawnedApparitionVanishesWhenStaredAtOrAtLifetimeEndAndEachVanishIsCounted() {
        // Forgetting the player's counts first means the gate minimum of 2 counts from this test's
        // vanishes alone. With a drop chance of 1.0, the first vanish gives no compass and the
        // second must give one.
        ServerPlayer p = l.player();
        Managers.APPARITIONS.onPlayerLogout(p.m_20148_()); // forget earlier tests' counts
        l.run("config Apparitions/Compass Gate Minimum 2");
        l.run("config Apparitions/Compass Gate Range 0");
        l.run("config Apparitions/Compass Drop Chance 1.0");
        l.run("/tfdebug chance apparition 0.0");
        try {
            Vec3 a = spawned(l.run("/tfdebug apparition spawn"), "theforgotten:apparition");
            assertNotNull(a, "no apparition spawned");
            // Only the horizontal distance is checked, with a limit of 20 blocks.
            assertTrue(Math.hypot(a.f_82479_ - p.m_20185_(), a.f_82481_ - p.m_20189_()) <= 20.0, "not near the player: " + a);
            assertEquals(p.m_20148_(), apparitionAt(a).getTargetPlayer().m_20148_());

            lookAt(a);
            // The stare is split into 15 ticks and then 10 to bracket the vanish: it must not
            // happen within the first 15 ticks and must have happened by tick 25.
            assertFalse(removed(l.run("tick 15")), "vanished before being stared at long");
            List<String> out = l.run("tick 10");
            assertTrue(removed(out), "still there after a long stare");
            assertNull(spawned(out, "minecraft:item"), "compass before the gate of 2 seen");

            Vec3 b = spawned(l.run("/tfdebug apparition spawn"), "theforgotten:apparition");
            assertNotNull(b);
            // With the player facing away, only its lifetime can end it. Still present after 100
            // ticks is required, and gone by 400 ticks in total.
            l.run("look 0 -90"); // straight up, away from it
            assertFalse(removed(l.run("tick 100")), "vanished long before its lifetime");
            out = l.run("tick 300");
            assertTrue(removed(out), "still there past its lifetime");
            // The second vanish meets the gate: the compass drops where it stood.
            Vec3 item = spawned(out, "minecraft:item");
            assertNotNull(item, "second apparition seen, no compass: " + out);
            // The compass must appear within 0.01 of where the second apparition spawned.
            assertTrue(item.m_82554_(b) < 0.01);
            assertTrue(p.m_284548_().standinEntities().stream().anyMatch(e ->
                    e instanceof ItemEntity ie && ie.m_32055_().m_41720_() == Items.f_42522_));
        } finally {
            // Puts the gate minimum, gate range and drop chance back to 3, 2 and 0.25, and the
            // roll chance back to 0, whether or not the assertions passed.
            l.run("config Apparitions/Compass Gate Minimum 3");
            l.run("config Apparitions/Compass Gate Range 2");
            l.run("config Apparitions/Compass Drop Chance 0.25");
            l.run("/tfdebug chance apparition 0.0");
        }
    }

    @Test
    void mimicCopiesThePlayersNameAndLookAndPlainSpawnDoesNot() {
        ServerPlayer p = l.player();
        ApparitionEntity plain = apparitionAt(spawned(l.run("/tfdebug apparition spawn"), "theforgotten:apparition"));
        assertNotEquals("MIMIC", plain.getSkinType());
        assertFalse(plain.m_8077_());

        // With one player online, the mimic can only copy that player. So its name is expected to
        // be the test player's "Player" and its UUID string to equal p's.
        ApparitionEntity mimic = apparitionAt(spawned(l.run("/tfdebug apparition mimic"), "theforgotten:apparition"));
        // Alone on the server, the player meets themselves.
        assertEquals("MIMIC", mimic.getSkinType());
        assertEquals("Player", mimic.getMimicName());
        assertEquals(p.m_20148_().toString(), mimic.getMimicUUID());
        assertEquals("Player", mimic.m_7770_().getString());
        assertTrue(mimic.m_20151_());
    }

    @Test
    void behindSpawnsBehindThePlayerOnlyWhereThereIsRoom() {
        // At the dead end of the tunnel facing into it: behind is solid rock.
        l.run("tp 0.5 40 0.5");
        l.run("look 0 0");
        // At yaw 0 the view runs along the tunnel toward +z, so the spot behind lies in rock at
        // negative z and no spawn is expected.
        assertNull(spawned(l.run("/tfdebug apparition behind"), "theforgotten:apparition"), "spawned inside the rock");

        // Facing the dead end: the open tunnel is behind.
        l.run("look 180 0");
        Vec3 a = spawned(l.run("/tfdebug apparition behind"), "theforgotten:apparition");
        assertNotNull(a, "no apparition behind in the open tunnel");
        ServerPlayer p = l.player();
        Vec3 look = p.m_20154_();
        double dx = a.f_82479_ - p.m_20185_(), dz = a.f_82481_ - p.m_20189_();
        // A negative horizontal dot product with the look vector means the point lies behind the
        // player. For example, a look of (0, -1) toward -z with the apparition at dz +4 gives -4.
        assertTrue(dx * look.f_82479_ + dz * look.f_82481_ < 0, "not behind the player: " + a);
        double d = Math.hypot(dx, dz);
        // The apparition must be 2.5 to 6.5 blocks away horizontally and stand at y 40, the tunnel
        // floor the player is on.
        assertTrue(d >= 2.5 && d <= 6.5, "not a few blocks behind: " + d);
        assertEquals(40.0, a.f_82480_, 1e-6);
        // The breath sound is expected within two ticks of the behind spawn.
        assertTrue(l.run("tick 2").stream().anyMatch(s -> s.startsWith("[sound] theforgotten:ambient.breath")));
    }

    @Test
    void automaticApparitionComesOnTheRollOnlyWhileEnabled() {
        ServerPlayer p = l.player();
        // Start from a fresh roll schedule and no global event gap left by earlier tests.
        Managers.APPARITIONS.onPlayerLogout(p.m_20148_());
        Managers.GLOBAL_EVENT_CD.clear(p.m_20148_());
        l.run("/tfdebug calm end"); // the calm window skips the rolls
        l.run("/tfdebug chance apparition 1.0");
        l.run("/tfdebug interval rolls 1 1");
        try {
            // The first tick schedules the roll one second (20 ticks) ahead.
            assertNotNull(spawned(l.run("tick 21"), "theforgotten:apparition"), "no apparition on a roll of chance 1.0");

            // Chance and interval are set again after the config change, because a config save
            // resets them from the settings screen.
            l.run("config Apparitions/Enable Apparitions false");
            l.run("/tfdebug chance apparition 1.0");
            l.run("/tfdebug interval rolls 1 1");
            assertNull(spawned(l.run("tick 100"), "theforgotten:apparition"), "apparition while disabled");
        } finally {
            l.run("config Apparitions/Enable Apparitions true");
            l.run("/tfdebug chance apparition 0.0");
            // Returns the rolls to their configured interval and restarts a 3600-tick calm window,
            // so later tests see no automatic rolls.
            l.run("/tfdebug interval reset");
            l.run("/tfdebug calm start 3600");
        }
    }

    /** The client's copies of the apparitions, keyed by the entity's id. */
    private static Map<UUID, ?> clientApparitions() throws ReflectiveOperationException {
        // Reads the client class's private static ACTIVE map by reflection. The unchecked cast
        // assumes its keys are UUIDs.
        Field f = ClientApparitions.class.getDeclaredField("ACTIVE");
        f.setAccessible(true);
        return (Map<UUID, ?>) f.get(null);
    }

    @Test
    void apparitionsReachTheClientAndTheLungeStartsItsCharge() throws ReflectiveOperationException {
        List<String> out = l.run("/tfdebug apparition spawn");
        ApparitionEntity a = apparitionAt(spawned(out, "theforgotten:apparition"));
        lookAt(a.m_20182_());
        // One tick after the look must carry the spawn packet to the client. The 25 ticks that
        // follow end the stare with a vanish packet, after which the client must no longer hold
        // the entity.
        out.addAll(l.run("tick 1"));
        assertTrue(out.contains("[packet] S2CApparitionSpawnPacket"), String.join("\n", out));
        assertTrue(clientApparitions().containsKey(a.m_20148_()));
        assertTrue(ClientApparitions.spotFactor() > 0.0, "looked at, no spot factor");
        out = l.run("tick 25");
        assertTrue(removed(out) && out.contains("[packet] S2CApparitionVanishPacket"), String.join("\n", out));
        assertFalse(clientApparitions().containsKey(a.m_20148_()), "the client still holds it");

        // Enabling the fake lunge with base and max chance both at 1.0 makes a lunge certain once
        // the apparition is stared at. The roll chance is forced back to 0 because the config
        // saves overwrite it.
        l.run("config Apparitions/Enable Fake Lunge true");
        l.run("config Apparitions/Base Chance 1.0");
        l.run("config Apparitions/Max Chance 1.0");
        l.run("/tfdebug chance apparition 0.0");
        try {
            a = apparitionAt(spawned(l.run("/tfdebug apparition spawn"), "theforgotten:apparition"));
            l.run("tick 1");
            lookAt(a.m_20182_());
            out = l.run("tick 9"); // the look, then the 6-tick preparation
            assertTrue(out.contains("[packet] S2CApparitionChargePacket"), String.join("\n", out));
            // The client's copy has no public accessor for this state, so its private charging
            // field is read by reflection to confirm the charge packet arrived.
            Object copy = clientApparitions().get(a.m_20148_());
            Field charging = copy.getClass().getDeclaredField("charging");
            charging.setAccessible(true);
            assertTrue(charging.getBoolean(copy), "the client's copy is not charging");
        } finally {
            l.run("config Apparitions/Enable Fake Lunge false");
            l.run("config Apparitions/Base Chance 0.1");
            l.run("config Apparitions/Max Chance 0.3");
            l.run("/tfdebug chance apparition 0.0");
        }
    }

    @Test
    void tormentorComesUndergroundAndNotOnTheSurface() {
        l.run("tp 0.5 40 0.5");
        ServerPlayer p = l.player();
        // This guard fails first if the carved tunnel ever sees the sky, which would make the cave
        // check below meaningless.
        assertFalse(p.m_284548_().m_46861_(p.m_20183_()), "test cave sees the sky");
        List<String> out = l.run("/tfdebug tormentor spawn");
        assertTrue(out.contains("[chat] Tormentor spawned (caves only)."), String.join("\n", out));
        Vec3 t = spawned(out, "theforgotten:observer");
        assertNotNull(t, "no tormentor in the cave");
        assertTrue(t.m_82554_(p.m_20182_()) <= 15.0, "tormentor not near: " + t);
        ObserverEntity tormentor = (ObserverEntity) p.m_284548_().standinEntities().stream()
                .filter(e -> e instanceof ObserverEntity).findFirst().orElseThrow();
        assertSame(p, tormentor.getTargetPlayer());

        // Back under the sky the torment ends, and no new one comes there.
        l.run("tp 0.5 64 0.5");
        // Returning under the sky must remove the tormentor within one tick, and a fresh spawn
        // command there must then produce none.
        assertTrue(l.run("tick 1").stream().anyMatch(s -> s.startsWith("[entity] - theforgotten:observer")), "tormentor stayed on the surface");
        out = l.run("/tfdebug tormentor spawn");
        assertNull(spawned(out, "theforgotten:observer"), "tormentor on the surface");
    }
}
