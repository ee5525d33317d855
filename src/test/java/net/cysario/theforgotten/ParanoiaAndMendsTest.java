/*
 * Checks paranoia, glitch and accessibility behaviour through one shared Launcher game. Tests pass
 * debug commands and config lines to l.run and let ticks advance the game. They then inspect the
 * printed lines, client and server block states, manager state, or recorded GUI draws. A
 * RenderGuiEvent.Post listener registered once in start copies each frame's draws into frames, but
 * only while record runs, so a test sees the draws of exactly the ticks it asked for. Tests that
 * change config, tension, paranoia level or position restore them in finally blocks, because every
 * test shares the same world and player.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.cysario.theforgotten.server.GlitchHelper;
import net.cysario.theforgotten.server.Managers;
import net.cysario.theforgotten.server.StalkerManager;
import net.cysario.theforgotten.server.TensionManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Issue 12: the in-place mends, each through the launcher or the manager as the mod runs it. */
class ParanoiaAndMendsTest {
    /**
     * The one game every test drives; quit in stop.
     */
    static Launcher l;
    /**
     * The temporary run directory, kept so tests can write files such as screenshots into it.
     */
    static Path dir;
    /** The GUI draws of each frame while a test records them (null = not recording). */
    static List<List<GuiGraphics.StandinDraw>> frames;

    @BeforeAll
    static void start(@TempDir Path d) {
        dir = d;
        l = Launcher.start(d);
        // The listener is registered at LOWEST priority, so it runs after the higher-priority Post
        // handlers have drawn. It stores an unmodifiable copy of each frame's draw list, fixed at
        // that moment. It does nothing while frames is null.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderGuiEvent.Post.class, e -> {
            if (frames != null) frames.add(List.copyOf(e.getGuiGraphics().standinDraws()));
        });
        // No paranoia event of its own may land in the middle of a test.
        l.run("config Psychological Paranoia/Environmental Change Chance 0");
    }

    @AfterAll
    static void stop() {
        // Ends the game once all tests in the class have run.
        l.quit();
    }

    static List<String> run(String line) {
        return l.run(line);
    }

    /** What the last recorded line printed. */
    static List<String> printed;

    /** Runs the line and records the GUI draws of every frame it makes. */
    static List<List<GuiGraphics.StandinDraw>> record(String line) {
        // A fresh list for each call, so frames from one recording never mix into the next.
        frames = new ArrayList<>();
        try {
            // The printed lines are kept in printed, because the return value is the frames.
            printed = run(line);
            return frames;
        } finally {
            // Cleared in finally, so frames drawn outside record are never collected, even if run
            // throws.
            frames = null;
        }
    }

    @Test
    void stalkerChanceAndRespawnDelayReadTensionOnZeroToOne() throws Exception {
        run("tp 0.5 64 0.5 minecraft:overworld");
        ServerPlayer p = l.player();
        TensionManager.TensionState st = Managers.TENSION.state(p);
        // calculateSpawnChance is private, so it is reached by reflection and called on the shared
        // Managers.STALKER.
        Method chance = StalkerManager.class.getDeclaredMethod("calculateSpawnChance", ServerPlayer.class);
        chance.setAccessible(true);
        Field f = StalkerManager.class.getDeclaredField("respawnTime");
        f.setAccessible(true);
        // The private respawn map, keyed by the player's m_20148_() value and holding the tick
        // each respawn is due.
        @SuppressWarnings("unchecked") Map<UUID, Long> respawn = (Map<UUID, Long>) f.get(Managers.STALKER);
        // Saved so the finally block can restore the player's tension for later tests.
        double saved = st.tension;
        try {
            st.tension = 0.0;
            // With tension at 0 the chance carries no tension factor, so it serves as the base for
            // the 1.3 ratio.
            double calm = (double) chance.invoke(Managers.STALKER, p);
            st.tension = 100.0; // full tension: x1.3 on the chance, x0.7 on the 300-tick base delay
            assertEquals(calm * 1.3, (double) chance.invoke(Managers.STALKER, p), 1e-9);
            // Read once before the loop, so every delay is measured from the same tick.
            long now = l.server().m_129921_();
            // Forty draws exercise the random part of the delay. At full tension the base 300 ×
            // 0.7 = 210 is the lower bound, and the test allows up to 509, which is 299 ticks
            // above it.
            for (int i = 0; i < 40; i++) {
                Managers.STALKER.onStalkerVanish(p, null, false, true);
                long delay = respawn.get(p.m_20148_()) - now;
                assertTrue(delay >= 210 && delay < 510, "respawn delay " + delay);
            }
        } finally {
            st.tension = saved;
            // Removes the pending respawn these calls created, so the stalker is not scheduled in
            // later tests.
            respawn.remove(p.m_20148_());
        }
    }

    @Test
    void blockIllusionReachesTheClientAndIsTakenBack() {
        run("tp 0.5 20 0.5 minecraft:overworld"); // stone all around: every spot tried has an illusion
        try {
            List<String> out = run("/tfdebug paranoia illusion");
            // The illusion reaches the client only once a tick delivers its packet.
            out.addAll(run("tick 1"));
            assertTrue(out.contains("[packet] ClientboundBlockUpdatePacket"), out.toString());
            ServerLevel level = l.player().m_284548_();
            BlockPos c = l.player().m_20183_();
            List<BlockPos> shown = new ArrayList<>();
            // Scans a box of ±16 horizontally and ±3 vertically around the player, comparing the
            // client world with the server level at each position.
            for (BlockPos pos : BlockPos.m_121976_(c.m_123341_() - 16, c.m_123342_() - 3, c.m_123343_() - 16,
                    c.m_123341_() + 16, c.m_123342_() + 3, c.m_123343_() + 16)) {
                BlockState client = Minecraft.m_91087_().f_91073_.m_8055_(pos);
                if (!client.equals(level.m_8055_(pos))) {
                    // Any difference must be Blocks.f_50652_ shown on the client where the server
                    // holds Blocks.f_50069_.
                    assertTrue(client.m_60713_(Blocks.f_50652_) && level.m_8055_(pos).m_60713_(Blocks.f_50069_), client.toString());
                    shown.add(pos.m_7949_());
                }
            }
            // Exactly one block may differ, so a missed or a doubled illusion fails.
            assertEquals(1, shown.size(), "client-only blocks " + shown);
            run("tick 60"); // the restoration comes 20..59 ticks later, on the same connection
            // After the wait the client shows the server's block again at that same spot.
            assertTrue(Minecraft.m_91087_().f_91073_.m_8055_(shown.get(0)).m_60713_(Blocks.f_50069_));
        } finally {
            run("tp 0.5 64 0.5");
        }
    }

    @Test
    void leverMovedByParanoiaIsPutBack() {
        run("tp 2000.5 64 2000.5 minecraft:overworld");
        run("tick 1"); // the chunks around the player load
        ServerLevel level = l.player().m_284548_();
        BlockPos c = l.player().m_20183_();
        // The default state of the lever block, looked up by id.
        BlockState lever = Blocks.standinGet(new ResourceLocation("lever")).m_49966_();
        // Levers fill the whole search box, so the first spot paranoia tries is one.
        for (BlockPos pos : BlockPos.m_121976_(c.m_123341_() - 12, c.m_123342_() - 5, c.m_123343_() - 12,
                c.m_123341_() + 12, c.m_123342_() + 5, c.m_123343_() + 12)) {
            // Every position in the ±12 by ±5 box is set, so whichever spot paranoia picks holds a
            // lever.
            level.m_7731_(pos, lever, 3);
        }
        try {
            run("/tfdebug paranoia environmental");
            run("tick 120"); // applied 40..119 ticks later
            List<BlockPos> moved = new ArrayList<>();
            for (BlockPos pos : BlockPos.m_121976_(c.m_123341_() - 12, c.m_123342_() - 5, c.m_123343_() - 12,
                    c.m_123341_() + 12, c.m_123342_() + 5, c.m_123343_() + 12)) {
                // Counts levers whose LeverBlock.f_54622_ property is true, meaning the one the
                // change switched.
                if (level.m_8055_(pos).m_61143_(LeverBlock.f_54622_)) moved.add(pos.m_7949_());
            }
            // Exactly one lever may have been switched.
            assertEquals(1, moved.size(), "levers switched " + moved);
            // Put back 600..1799 ticks after the change, and then left alone.
            boolean putBack = false;
            // 36 rounds of 100 ticks cover 3600 ticks, well past the 1799-tick end of the window.
            for (int t = 0; t < 3600; t += 100) {
                run("tick 100");
                boolean switched = level.m_8055_(moved.get(0)).m_61143_(LeverBlock.f_54622_);
                // Once the lever has been put back, finding it switched again fails.
                assertFalse(putBack && switched, "switched again after being put back");
                // putBack latches true at the first check where the lever is no longer switched.
                putBack |= !switched;
            }
            assertTrue(putBack, "never put back");
        } finally {
            run("tp 0.5 64 0.5");
        }
    }

    @Test
    void paranoiaCommandsReachTheManager() {
        try {
            // Each debug command's chat reply must echo the level it set or reports.
            assertTrue(run("/tfdebug paranoia set 60").contains("[chat] §6Paranoia level set to: §e60/100"));
            assertTrue(run("/tfdebug paranoia level").contains("[chat] §6Paranoia Level: §e60/100"));
            run("/tfdebug paranoia trigger"); // an event raises the level by its buildup (2..6 at the default 3)
            int after = Managers.PARANOIA.getParanoiaLevel(l.player());
            // Starting from 60, a buildup of 2 to 6 gives the allowed range of 62 to 66.
            assertTrue(after >= 62 && after <= 66, "level after trigger " + after);
        } finally {
            // Resets to 0 so later tests start without paranoia.
            run("/tfdebug paranoia set 0");
        }
    }

    @Test
    void paranoiaDecaysAtTheConfiguredRate() {
        try {
            run("/tfdebug paranoia set 50");
            run("tick 400"); // 0.4 a second: 8 points in 20 seconds
            int level = Managers.PARANOIA.getParanoiaLevel(l.player());
            // 50 − 8 = 42. The range 41 to 43 allows one point either way for rounding and timing.
            assertTrue(level >= 41 && level <= 43, "level after 400 ticks " + level);
        } finally {
            run("/tfdebug paranoia set 0");
        }
    }

    @Test
    void ambientTextureGlitchSendsItsShards() {
        // The command only queues the glitch; the packet and the draws come on the next tick.
        assertTrue(run("/tfdebug ambient textureglitch").contains("[chat] Triggered texture glitch."));
        List<List<GuiGraphics.StandinDraw>> drawn = record("tick 1");
        assertTrue(printed.contains("[packet] S2CTextureGlitchPacket"), printed.toString());
        // The first recorded frame must already hold a shard band.
        assertTrue(drawn.get(0).stream().anyMatch(ParanoiaAndMendsTest::shardBand), "no shard bands drawn");
    }

    @Test
    void transitionSoundPlaysAtVolume07WithRandomPitch() {
        try {
            run("/tfdebug dimension lure tp");
            // Takes the first ui ambient.cave sound line. orElseThrow fails the test if no such
            // line is printed.
            String sound = run("tick 1").stream().filter(s -> s.startsWith("[sound] minecraft:ambient.cave ui ")).findFirst().orElseThrow();
            String[] w = sound.split(" "); // [sound] <id> ui <volume> <pitch>
            // w[3] is the volume field.
            assertEquals(0.70, Double.parseDouble(w[3]), 1e-9, sound);
            double pitch = Double.parseDouble(w[4]);
            // The pitch must lie within 0.90 to 1.10 inclusive.
            assertTrue(pitch >= 0.90 && pitch <= 1.10, sound);
        } finally {
            // Back to the overworld, then 100 ticks so the transition's fade ends before the next
            // test.
            run("tp 0.5 64 0.5 minecraft:overworld");
            run("tick 100"); // the fade ends
        }
    }

    @Test
    void glitchIntensityScaleZeroTurnsAForcedGlitchOff() {
        run("tick 100"); // effects of earlier tests have ended
        // A scale of 0 should reduce the fright's 0.8-level glitch to nothing on screen.
        run("config Accessibility/Glitch Intensity Scale 0");
        try {
            run("/tfdebug sleep fright");
            run("sleep"); // the fright: a forced glitch of level 0.8
            // The packet is still sent; only what the client does with it is scaled.
            assertTrue(run("tick 1").contains("[packet] S2CForceGlitchPacket"));
            // The screen command writes an image into the run directory and prints summary lines.
            List<String> screen = run("screen " + dir.resolve("scale0.png"));
            // The three summary lines must show no draws, a field of view of 70.00 and a roll of
            // 0.00.
            assertTrue(screen.get(0).endsWith(" 0 draws"), screen.toString());
            assertEquals("fov: 70.00", screen.get(1));
            assertTrue(screen.get(2).endsWith(" roll 0.00"), screen.toString());
        } finally {
            // Restores the default scale and calls m_21153_(20.0F) on the player, whether or not
            // the asserts passed.
            run("config Accessibility/Glitch Intensity Scale 1.0");
            l.player().m_21153_(20.0F);
        }
    }

    @Test
    void reduceTextureGlitchesDropsTheShards() {
        run("tick 100");
        run("config Accessibility/Reduce Texture Glitches true");
        try {
            assertTrue(run("/tfdebug ambient textureglitch").contains("[chat] Triggered texture glitch."));
            // Ten ticks are recorded, so a band drawn on any of them fails the test.
            List<List<GuiGraphics.StandinDraw>> drawn = record("tick 10");
            assertTrue(printed.contains("[packet] S2CTextureGlitchPacket"), printed.toString());
            // The packet still arrives; only the shard drawing is dropped.
            assertTrue(drawn.stream().flatMap(List::stream).noneMatch(ParanoiaAndMendsTest::shardBand), "shard bands drawn");
        } finally {
            run("config Accessibility/Reduce Texture Glitches false");
        }
    }

    @Test
    void reduceScreenDistortionDropsTheScreenTear() {
        // A level-0.7 glitch (standard mode) starts a tear with chance 0.045 a tick: over 300 ticks one is certain
        // but for about 1 in a million.
        GlitchHelper.sendForce(l.player(), 300, 0.7F, false);
        // Without the setting, 300 recorded ticks must contain at least one tear line; this shows
        // the tear check can fire.
        assertTrue(record("tick 300").stream().flatMap(List::stream).anyMatch(ParanoiaAndMendsTest::tearLine), "no tear without the setting");
        run("config Accessibility/Reduce Screen Distortion true");
        try {
            // The same forced glitch is sent again with the setting on, so the only difference is
            // the config.
            GlitchHelper.sendForce(l.player(), 300, 0.7F, false);
            assertTrue(record("tick 300").stream().flatMap(List::stream).noneMatch(ParanoiaAndMendsTest::tearLine), "tear drawn");
        } finally {
            run("config Accessibility/Reduce Screen Distortion false");
        }
    }

    /** TextureDistortionFX's HUD band: a blit of the portal noise. */
    static boolean shardBand(GuiGraphics.StandinDraw d) {
        // Matches a "blit" draw whose texture is the portal noise.
        return "blit".equals(d.kind()) && new ResourceLocation("minecraft", "textures/misc/portal.png").equals(d.texture());
    }

    /** The red line across the middle of GlitchFX's screen tear (0xFF0044; standard mode draws it nowhere else). */
    static boolean tearLine(GuiGraphics.StandinDraw d) {
        // The mask drops the alpha byte, so any alpha matches. For example, 0x80FF0044 & 0xFFFFFF
        // gives 0xFF0044.
        return "fill".equals(d.kind()) && (d.argb() & 0xFFFFFF) == 0xFF0044;
    }
}
