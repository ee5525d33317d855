/*
 * Drives the game through one shared launcher by sending command lines and reading back the output
 * lines they produce. It checks the hunt states, the armed sleep fright, the consent flags, the
 * delayed fake join line, the LAN event and the lure loop sound. Before each test, reset moves the
 * player back to the overworld origin, sets the time, cancels any hunt and clears its cooldown,
 * runs a tick, calls m_21153_(20.0F) and removes the consent key. All tests share one game, so
 * each depends on that reset and not on the order the tests run in.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.StalkerEntity;
import net.cysario.theforgotten.server.PlayerFlags;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Issue 7: the hunt event, sleep fright, consent, LAN, fake join and the lure hum (through the launcher). */
class HuntAndEventsTest {
    /**
     * One game for the whole class, started once; every test and helper sends its commands through
     * it.
     */
    private static Launcher game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The launcher runs inside JUnit's temporary directory, which JUnit deletes when the class
        // ends.
        game = Launcher.start(dir);
    }

    @BeforeEach
    void reset() {
        run("tp 0.5 64 0.5 minecraft:overworld");
        run("time 1000");
        // Cancel comes before cooldown because a cancelled hunt goes to COOLDOWN, as the cancel
        // test shows; clearing the cooldown afterwards leaves the hunt IDLE.
        run("/tfdebug hunter hunt cancel");
        run("/tfdebug hunter hunt cooldown");
        run("tick 1");
        game.player().m_21153_(20.0F);
        // Clears the theforgotten_consent entry from the player's persistent data, so consent from
        // one test does not carry into the next.
        game.player().getPersistentData().m_128473_("theforgotten_consent");
    }

    @Test
    void huntTriggerBringsAHunterAfterThePlayer() {
        assertTrue(text(run("/tfdebug hunter hunt trigger")).contains("Hunt event triggered."));
        assertTrue(text(run("/tfdebug hunter hunt status")).contains("Hunt status: ACTIVE step=2"));
        HunterEntity hunter = hunter();
        // The Hunter must target the player the launcher controls, and a freshly triggered hunt is
        // in phase 1.
        assertEquals(game.player(), hunter.getTargetPlayer());
        assertEquals(1, hunter.getHuntPhase());
    }

    /** Cancel ends the hunt and takes its Hunter away; the cooldown refuses a new one until cleared. */
    @Test
    void cancelledHuntCoolsDownUntilTheCooldownIsCleared() {
        run("/tfdebug hunter hunt trigger");
        HunterEntity hunter = hunter();
        assertTrue(text(run("/tfdebug hunter hunt cancel")).contains("Hunt event canceled."));
        assertTrue(hunter.m_213877_());
        // A cancel leads to COOLDOWN, not IDLE, and the status then shows no step ("-").
        assertTrue(text(run("/tfdebug hunter hunt status")).contains("Hunt status: COOLDOWN step=-"));
        assertTrue(text(run("/tfdebug hunter hunt trigger")).contains("Hunt already active or on cooldown."));
        assertTrue(text(run("/tfdebug hunter hunt cooldown")).contains("Hunt cooldown cleared."));
        assertTrue(text(run("/tfdebug hunter hunt status")).contains("Hunt status: IDLE"));
        // Once the cooldown is cleared there is nothing left to cancel, so this cancel reports no
        // hunt instead of starting another cooldown.
        assertTrue(text(run("/tfdebug hunter hunt cancel")).contains("No hunt active."));
    }

    /** The stalk turns into the chase after 20 s, and the chase ends the hunt after 30 s (the Hunter is held by a stare). */
    @Test
    void huntStalksThenChasesThenEndsWithCooldown() {
        run("/tfdebug hunter hunt trigger");
        HunterEntity hunter = hunter();
        // The horizontal offset from the player to the Hunter sets the look yaw: atan2(dz, dx) -
        // 90 turns that offset into a yaw where 0 faces +Z. Example: a Hunter 10 blocks along +Z
        // gives atan2(10, 0) = 90, so yaw 0; one 10 along +X gives -90.
        double dx = hunter.m_20185_() - game.player().m_20185_(), dz = hunter.m_20189_() - game.player().m_20189_();
        run("look " + (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0) + " 0");
        // At 20 ticks a second, the 20 s stalk is 400 ticks; the extra 10 ticks make sure the
        // switch to the chase has already happened.
        run("tick 410");
        assertTrue(text(run("/tfdebug hunter hunt status")).contains("ACTIVE step=3"));
        assertEquals(2, hunter.getHuntPhase());
        // 600 ticks is the 30 s chase; the 10 spare ticks from before cover its end.
        run("tick 600");
        assertTrue(text(run("/tfdebug hunter hunt status")).contains("Hunt status: COOLDOWN"));
        assertTrue(hunter.m_213877_());
    }

    @Test
    void huntEndsWhenItsHunterIsGone() {
        run("/tfdebug hunter hunt trigger");
        hunter().m_146870_();
        // A single tick after m_146870_ on the Hunter, the hunt must already be in COOLDOWN, the
        // same state a cancel leads to.
        run("tick 1");
        assertTrue(text(run("/tfdebug hunter hunt status")).contains("Hunt status: COOLDOWN"));
    }

    /** An armed sleep is a fright (damage, refused sleep, stalkers with the set lifetime); the next sleep is not. */
    @Test
    void armedSleepFrightHurtsAndBringsShortLivedStalkers() {
        // A fright chance of 0 makes the armed fright the only way a sleep can frighten, so the
        // second sleep below is calm. Base chance 1, tension scale 0 and a maximum of 1 give
        // exactly one stalker, and the query below filters on the 40-tick lifetime.
        run("config Encounters&Scares/SleepFrightChance 0.0");
        run("config Encounters&Scares/StalkerBaseChance 1.0");
        run("config Encounters&Scares/StalkerTensionScale 0.0");
        run("config Encounters&Scares/MaxStalkerCount 1");
        run("config Encounters&Scares/StalkerLifetime(ticks) 40");
        assertTrue(text(run("/tfdebug sleep fright")).contains("Next sleep will trigger a fright."));
        // The fright refuses the sleep, and the launcher reports that as OTHER_PROBLEM.
        assertTrue(text(run("sleep")).contains("sleep: OTHER_PROBLEM"));
        // 14.0 is 6 below the 20.0 passed to m_21153_ in reset.
        assertEquals(14.0F, game.player().m_21223_());
        List<? extends StalkerEntity> stalkers = game.player().m_284548_().m_143280_(ModEntities.STALKER.get(),
                s -> s.getLifetimeTicks() == 40);
        assertEquals(1, stalkers.size());
        // 45 ticks runs past the 40-tick lifetime, so m_213877_ on the stalker must then be true.
        run("tick 45");
        assertTrue(stalkers.get(0).m_213877_());
        // The fright was armed for one sleep only, so the next sleep passes the night and leaves
        // the value at 14.0.
        assertTrue(text(run("sleep")).contains("the night passes"));
        assertEquals(14.0F, game.player().m_21223_());
    }

    /** Agree and decline set the flags. */
    @Test
    void consentChoiceSetsTheFlags() {
        assertTrue(text(run("/tfdebug consent agree")).contains("You agreed."));
        assertTrue(PlayerFlags.isConsentAccepted(game.player()));
        run("/tfdebug consent decline");
        // Declining after agreeing must also clear the accepted flag, not only set the denied one.
        assertTrue(PlayerFlags.isConsentDenied(game.player()) && !PlayerFlags.isConsentAccepted(game.player()));
    }

    @Test
    void fakeJoinLineComesTwoToFiveSecondsLater() {
        assertTrue(text(run("/tfdebug event fakejoin")).contains("Fake join scheduled."));
        // Two to five seconds is 40 to 100 ticks, so nothing may show in the first 39; the next 62
        // ticks bring the total to 101, past five seconds.
        assertFalse(text(run("tick 39")).contains("joined the game"));
        List<String> later = run("tick 62");
        // Exactly one line ends with " joined the game", and none of the output contains the text
        // "Player joined".
        assertEquals(1, later.stream().filter(s -> s.endsWith(" joined the game")).count());
        assertFalse(text(later).contains("Player joined"));
    }

    @Test
    void lanEventReachesTheHostClient() {
        assertTrue(text(run("/tfdebug event lan")).contains("LAN open triggered."));
        String client = text(run("tick 1"));
        // The client output of one tick must show both the LAN packet and the publish line; the
        // message prints everything that was received.
        assertTrue(client.contains("[packet] S2COpenToLanPacket") && client.contains("[lan] published"), client);
    }

    @Test
    void lureHumStartsInTheLureAndStopsOnLeaving() {
        run("/tfdebug dimension lure tp");
        String inLure = text(run("tick 2"));
        // The start packet must name the lure hum sound, and going back to the overworld must
        // bring the stop packet within two ticks.
        assertTrue(inLure.contains("[packet] S2CStartLoopSoundPacket") && inLure.contains("theforgotten:lure.hum"), inLure);
        run("tp 0.5 64 0.5 minecraft:overworld");
        assertTrue(text(run("tick 2")).contains("[packet] S2CStopLoopSoundPacket"));
    }

    // ---- helpers ----

    private static List<String> run(String line) {
        return game.run(line);
    }

    private static String text(List<String> lines) {
        // Joins the lines with newlines, so contains can search all the output of one command at
        // once.
        return String.join("\n", lines);
    }

    /** The one live Hunter in the player's level. */
    private static HunterEntity hunter() {
        ServerPlayer p = game.player();
        // Only Hunters for which m_6084_ holds are counted, and the test fails unless exactly one
        // matches.
        List<? extends HunterEntity> hunters = p.m_284548_().m_143280_(ModEntities.HUNTER.get(), HunterEntity::m_6084_);
        assertEquals(1, hunters.size());
        return hunters.get(0);
    }
}
