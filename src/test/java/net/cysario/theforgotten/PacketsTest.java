/*
 * Checks that the mod's server-to-client sound packets, sent over NetworkHandler's channel, reach
 * the client and drive its sounds, inside one Launcher game that both tests share. Each test sends
 * from the server side, runs "tick" so the launcher delivers and handles the packets, then reads
 * the printed "[packet]" and "[sound]" lines. It also reads the loop that LoopingSounds holds for
 * the "hunter_aggro" channel. activeLoop reads that private ACTIVE map by reflection, and sounds()
 * reaches the client SoundManager, whose m_120403_ check tells whether a loop instance still
 * plays.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cysario.theforgotten.client.fx.LoopingSounds;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CPositionalSoundPacket;
import net.cysario.theforgotten.server.GlitchHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The S2C sound and LAN packets (issue 4), sent through the mod's channel and handled by the client. */
class PacketsTest {

    /**
     * Static, so JUnit makes a single directory for the whole class, and the shared game runs in
     * it.
     */
    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() {
        // Started once for both tests, so state one test leaves behind, such as a running loop, is
        // seen by the other.
        game = Launcher.start(runDir);
        game.run("/tfdebug calm start 3600"); // no automatic sounds in between
    }

    @Test
    void hunterAggroStartsTheClientLoopAndStopHunterLoopsStopsIt() throws Exception {
        ServerPlayer sp = game.player();
        // The coordinates given here come back in the printed sound line below, formatted with two
        // decimals.
        GlitchHelper.sendHunterAggro(sp, new Vec3(5.5, 64.0, 7.5));
        List<String> started = game.run("tick");
        assertTrue(started.contains("[packet] S2CStartLoopSoundPacket"), started.toString());
        assertTrue(started.contains("[sound] theforgotten:hunter.chase 5.50 64.00 7.50 0.60 1.00"), started.toString());
        // activeLoop returns null when the channel holds no loop, so assertNotNull shows that the
        // start packet registered one.
        SoundInstance loop = activeLoop("hunter_aggro");
        assertNotNull(loop);
        // Five more ticks must leave the same instance playing, so the sound is a held loop and
        // not a one-shot sound.
        game.run("tick 5");
        assertTrue(sounds().m_120403_(loop), "the loop plays on");

        GlitchHelper.stopHunterLoops(sp);
        List<String> stopped = game.run("tick");
        // Exactly two stop packets are required, so one missing or one extra packet fails the
        // test.
        assertEquals(2, stopped.stream().filter("[packet] S2CStopLoopSoundPacket"::equals).count(), stopped.toString());
        assertFalse(sounds().m_120403_(loop));
        // The channel's map entry must be gone, not only its sound stopped.
        assertEquals(null, activeLoop("hunter_aggro"));
    }

    @Test
    void aPositionalSoundPlaysWhereItWasSentAndZeroVolumeStopsThatSound() throws Exception {
        game.run("tp 10.5 64 -3.5");
        ServerPlayer sp = game.player();
        List<String> here = game.run("/tfdebug ambient here hunter.heartbeat");
        here.addAll(game.run("tick"));
        assertTrue(here.contains("[packet] S2CPositionalSoundPacket"), here.toString());
        // The y value is 64 plus the player's m_20192_() value. Locale.ROOT keeps the decimal
        // point as "." whatever the machine's locale.
        String expected = String.format(Locale.ROOT, "[sound] theforgotten:hunter.heartbeat 10.50 %.2f -3.50 2.00 1.00", 64.0 + sp.m_20192_());
        assertTrue(here.contains(expected), here.toString());

        // The hunter silences its sounds with zero-volume packets: that stops a playing hunter.chase (HOSTILE).
        GlitchHelper.sendHunterAggro(sp, sp.m_20182_());
        // Starts a hunter.chase loop at the player's position, to be silenced below.
        game.run("tick");
        SoundInstance loop = activeLoop("hunter_aggro");
        assertTrue(sounds().m_120403_(loop));
        // The zero-volume packet names hunter.chase in HOSTILE but sits at 1, 64, 1, away from the
        // loop. The loop must still stop, so the stop cannot depend on the position sent.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CPositionalSoundPacket(
                new ResourceLocation("theforgotten", "hunter.chase"), 1.0, 64.0, 1.0, 0.0F, 1.0F, SoundSource.HOSTILE));
        List<String> silenced = game.run("tick");
        // A zero-volume packet must print no sound line for hunter.chase.
        assertTrue(silenced.stream().noneMatch(l -> l.startsWith("[sound] theforgotten:hunter.chase")), silenced.toString());
        assertFalse(sounds().m_120403_(loop));
        // Leaves the channel empty for whatever runs next in the shared game.
        LoopingSounds.stop("hunter_aggro");
    }

    private static net.minecraft.client.sounds.SoundManager sounds() {
        return Minecraft.m_91087_().m_91106_();
    }

    /** The loop LoopingSounds keeps for a channel (its private map: what the client holds as playing there). */
    private static SoundInstance activeLoop(String channel) throws ReflectiveOperationException {
        // ACTIVE is static, so f.get(null) reads it without an instance. A channel with no entry
        // yields null.
        Field f = LoopingSounds.class.getDeclaredField("ACTIVE");
        f.setAccessible(true);
        return (SoundInstance) ((Map<?, ?>) f.get(null)).get(channel);
    }
}
