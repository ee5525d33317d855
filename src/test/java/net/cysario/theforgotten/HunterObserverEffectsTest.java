/*
 * Starts one launcher for the class and keeps its temporary directory for screenshots. It also
 * adds a lowest-priority RenderGuiEvent.Post listener that, whenever a test has set frames to a
 * list, copies each frame's GUI draws into it. Tests drive the game with command lines, find
 * entities with only, aim the view with look, and use reflection to read private fields of
 * HunterEntity and GlitchFX. Tests that spawn, move or record undo that in a finally block,
 * because every test shares the same world, player and frames; stop calls quit after the last
 * test.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.cysario.theforgotten.client.fx.GlitchFX;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.server.GlitchHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Issue 13: the Hunter, the Observer and the client effects, run from the launcher. */
class HunterObserverEffectsTest {
    /**
     * Shared by every test and quit in stop.
     */
    static Launcher l;
    /**
     * Kept so tests can write their screen captures into the same temporary directory.
     */
    static Path dir;
    /** The GUI draws of each frame while a test records them (null = not recording). */
    static List<List<GuiGraphics.StandinDraw>> frames;

    @BeforeAll
    static void start(@TempDir Path d) {
        dir = d;
        l = Launcher.start(d);
        // LOWEST priority puts this listener after any higher-priority Post listeners. List.copyOf
        // keeps each frame's draws as they were when the event fired.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderGuiEvent.Post.class, e -> {
            if (frames != null) frames.add(List.copyOf(e.getGuiGraphics().standinDraws()));
        });
    }

    @AfterAll
    static void stop() {
        l.quit();
    }

    static List<String> run(String line) {
        return l.run(line);
    }

    /** The one entity of that class in the player's level. */
    static <T extends Entity> T only(Class<T> type) {
        // On zero or several matches it fails and lists what it found, so a leftover from an
        // earlier test shows up here.
        List<T> found = l.player().m_284548_().standinEntities().stream().filter(type::isInstance).map(type::cast).toList();
        assertEquals(1, found.size(), type.getSimpleName() + "s: " + found);
        return found.get(0);
    }

    /** The `look` line that turns the player's eye to the middle of e, turned further by extraYaw degrees. */
    static String look(Entity e, double extraYaw) {
        Vec3 eye = l.player().m_146892_();
        // Aims at the middle of e: its position raised by half of m_20206_, minus the player's eye
        // position.
        Vec3 to = e.m_20182_().m_82520_(0.0, e.m_20206_() / 2.0, 0.0).m_82546_(eye);
        // Yaw is atan2(-x, z), so a target straight along +Z gives 0 and one along +X gives -90;
        // pitch is negative when the target is above the eye. Example: to = (0, 1, 1) gives yaw 0
        // and pitch -45.
        double yaw = Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)) + extraYaw;
        double pitch = -Math.toDegrees(Math.atan2(to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_)));
        // With an extra turn the pitch is set to 0, so looking away stays level; Locale.ROOT keeps
        // a dot as the decimal sign in the command.
        return String.format(java.util.Locale.ROOT, "look %.3f %.3f", yaw, extraYaw == 0.0 ? pitch : 0.0);
    }

    @Test
    void hunterClosesInOnAPlayerLookingAwayAndFreezesWhileLookedAt() {
        run("tp 0.5 64 0.5 minecraft:overworld");
        run("/tfdebug hunter spawn");
        HunterEntity hunter = only(HunterEntity.class);
        try {
            // Turned 180 degrees, so the player faces away from the Hunter.
            run(look(hunter, 180.0));
            float far = hunter.m_20270_(l.player());
            run("tick 20");
            // The Hunter must close more than 5 blocks in 20 ticks, which is one second.
            assertTrue(hunter.m_20270_(l.player()) < far - 5.0F, "from " + far + " to " + hunter.m_20270_(l.player()));
            run(look(hunter, 0.0));
            run("tick 1");
            // The reference position is read one tick after the player turns to the Hunter; over
            // the next 20 ticks it must not move by more than 1e-9.
            Vec3 frozen = hunter.m_20182_();
            run("tick 20");
            assertEquals(0.0, hunter.m_20182_().m_82554_(frozen), 1e-9, "moved while looked at");
        } finally {
            // Removed even when an assertion fails, so only finds no leftover Hunter in later
            // tests.
            hunter.m_146870_();
        }
    }

    /** A hunter that lost the player searches: it wanders off to patrol points, not back to where it lost them. */
    @Test
    void aSearchingHunterPatrolsAwayFromWhereItLostThePlayer() throws ReflectiveOperationException {
        run("tp 0.5 64 0.5 minecraft:overworld");
        run("/tfdebug hunter spawn");
        HunterEntity hunter = only(HunterEntity.class);
        // lastKnownPos and isSearching are private, so they are read by reflection after
        // setAccessible.
        Field lastKnown = HunterEntity.class.getDeclaredField("lastKnownPos");
        Field searching = HunterEntity.class.getDeclaredField("isSearching");
        lastKnown.setAccessible(true);
        searching.setAccessible(true);
        try {
            run("tick 1"); // the hunter knows where the player stands
            run("tp 0.5 64 200.5"); // out of sight and hearing
            // Ticks one at a time, for at most 200 ticks, and stops as soon as the Hunter starts
            // searching.
            for (int i = 0; i < 200 && !searching.getBoolean(hunter); i++) run("tick 1");
            assertTrue(searching.getBoolean(hunter), "not searching");
            double farthest = 0.0;
            for (int i = 0; i < 120; i++) {
                run("tick 1");
                // lastKnownPos is read again on every tick, so each distance is measured from the
                // last known position the Hunter holds at that moment.
                farthest = Math.max(farthest, hunter.m_20182_().m_82554_((Vec3) lastKnown.get(hunter)));
            }
            assertTrue(farthest > 7.5, "farthest from the last known position " + farthest); // patrol points lie 8 to 16 away
        } finally {
            hunter.m_146870_();
        }
    }

    /** A held glitch in the Observer's mode brings the static to a steady volume. */
    @Test
    void observerStaticSettlesOnAHeldGlitch() throws ReflectiveOperationException {
        run("tp 0.5 64 0.5 minecraft:overworld");
        run("tick 100"); // effects of earlier tests have ended
        GlitchHelper.sendObserverPulse(l.player(), 200, 0.5f); // static aimed at 0.4
        run("tick 40");
        // STATIC_HUM is a private static field, so get(null) reads it with no instance.
        Field f = GlitchFX.class.getDeclaredField("STATIC_HUM");
        f.setAccessible(true);
        SoundInstance noise = (SoundInstance) f.get(null);
        // The volume after 40 ticks must match the volume one tick later, which shows it has
        // stopped changing.
        float volume = noise.m_7769_();
        run("tick 1");
        assertEquals(volume, noise.m_7769_(), 1e-6f);
        // The settled volume is 0.8 times the 0.4 target, which is 0.32.
        assertEquals(0.8f * 0.4f, volume, 1e-6f);
    }

    @Test
    void hunterStrikesThePlayerInRange() {
        run("tp 0.5 64 0.5 minecraft:overworld");
        l.player().m_21153_(20.0F);
        run("/tfdebug hunter spawn");
        HunterEntity hunter = only(HunterEntity.class);
        try {
            run(look(hunter, 180.0));
            List<String> out = List.of();
            // Ticks until m_21223_ leaves 20.0, for at most 200 ticks, so out holds the output of
            // the tick in which the strike landed.
            for (int i = 0; i < 200 && l.player().m_21223_() == 20.0F; i++) out = run("tick 1");
            assertEquals(14.0F, l.player().m_21223_(), "6 damage from the strike");
            assertTrue(hunter.m_20270_(l.player()) <= 2.8F);
            // The strike must also send the forced glitch packet in that same tick.
            assertTrue(out.contains("[packet] S2CForceGlitchPacket"), out.toString());
        } finally {
            hunter.m_146870_();
            l.player().m_21153_(20.0F);
        }
    }

    @Test
    void observerPunishesAStareWithItsGlitch() {
        run("tp 0.5 64 0.5 theforgotten:beyond"); // observers never come to the overworld
        l.player().m_21153_(20.0F);
        run("tick 20"); // no hurt cooldown left from an earlier hit
        run("/tfdebug observer spawn");
        ObserverEntity observer = only(ObserverEntity.class);
        try {
            String stare = "";
            List<String> out = List.of();
            // Aims at the Observer again before every tick, for up to 12 ticks, and stops on the
            // tick whose output carries the glitch packet. frames is replaced before each tick, so
            // only the frames of that last tick remain.
            for (int i = 0; i < 12 && !out.contains("[packet] S2CObserverGlitchPacket"); i++) {
                stare = look(observer, 0.0);
                run(stare);
                frames = new ArrayList<>();
                out = run("tick 1");
            }
            assertTrue(out.contains("[packet] S2CObserverGlitchPacket"), out.toString());
            float health = l.player().m_21223_();
            // From the 20.0 set above, a value between 8 and 12 means 8 to 12 damage.
            assertTrue(health >= 8.0F && health <= 12.0F, "8..12 damage, health " + health);
            // turned is the yaw change since the last stare command. ((t % 360) + 540) % 360 - 180
            // folds it into the range -180 to 180. Example: 190 gives (190 + 540) % 360 - 180 = 10
            // - 180 = -170, which passes the 165 bound.
            double turned = l.player().m_146908_() - Double.parseDouble(stare.split(" ")[1]);
            double snapped = ((turned % 360.0) + 540.0) % 360.0 - 180.0;
            assertTrue(Math.abs(snapped) >= 165.0, "camera turned by " + snapped);
            ResourceLocation overlay = new ResourceLocation("theforgotten", "textures/misc/observer_glitch.png");
            // The overlay texture must be among the draws of the first frame recorded on the tick
            // the packet arrived.
            assertTrue(frames.get(0).stream().anyMatch(d -> overlay.equals(d.texture())), "no observer overlay drawn");
        } finally {
            frames = null;
            observer.m_146870_();
            // Returns to the overworld, so later tests do not start in theforgotten:beyond.
            run("tp 0.5 64 0.5 minecraft:overworld");
            l.player().m_21153_(20.0F);
        }
    }

    @Test
    void forceGlitchChangesTheViewAndDrawsItsOverlay() {
        run("tp 0.5 64 0.5 minecraft:overworld");
        run("tick 100"); // effects of earlier tests have ended
        List<String> calm = run("screen " + dir.resolve("calm.png"));
        try {
            run("/tfdebug sleep fright");
            run("sleep"); // the fright: a forced glitch of level 0.8
            assertTrue(run("tick 1").contains("[packet] S2CForceGlitchPacket"));
            List<String> glitch = run("screen " + dir.resolve("glitch.png"));
            assertTrue(calm.get(0).endsWith(" 0 draws"), calm.toString());
            assertFalse(glitch.get(0).endsWith(" 0 draws"), glitch.toString());
            assertTrue(!glitch.get(1).equals(calm.get(1)) || !glitch.get(2).equals(calm.get(2)), "fov and camera unchanged: " + glitch);
            assertNotEquals(calm.get(3), glitch.get(3), "fog unchanged");
        } finally {
            l.player().m_21153_(20.0F);
        }
    }

    @Test
    void teleportStartsTheFade() {
        try {
            frames = new ArrayList<>();
            run("/tfdebug dimension lure tp");
            assertTrue(run("tick 1").contains("[packet] S2CTeleportTransitionPacket"));
            // The window size is read so that only a draw covering the whole screen counts as the
            // fade.
            int w = Minecraft.m_91087_().m_91268_().m_85445_(), h = Minecraft.m_91087_().m_91268_().m_85446_();
            // On the tick of the packet, the first frame must contain a full-screen fill of opaque
            // black.
            assertTrue(frames.get(0).stream().anyMatch(d -> d.x0() == 0 && d.y0() == 0 && d.x1() == w && d.y1() == h
                    && d.argb() == 0xFF000000), "no opaque black overlay while the fade holds");
            frames = new ArrayList<>();
            run("tick 80"); // 40 ticks held, 40 fading
            // The last frame may have no full-screen fill that is black at any alpha, so even a
            // faint remainder of the fade fails.
            assertTrue(frames.get(frames.size() - 1).stream().noneMatch(d -> d.x0() == 0 && d.y0() == 0 && d.x1() == w && d.y1() == h
                    && (d.argb() & 0xFFFFFF) == 0), "the fade did not end");
        } finally {
            frames = null;
            run("tp 0.5 64 0.5 minecraft:overworld");
        }
    }

    @Test
    void eachRendererDrawsItsEntity() throws ReflectiveOperationException {
        run("tp 0.5 64 0.5 minecraft:overworld");
        run("look 0 0"); // facing +Z, where they stand
        String[] names = {"hunter", "observer", "stalker", "apparition"};
        ServerLevel level = l.player().m_284548_();
        List<Entity> added = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Each type is built from the entity registry by id.
            Entity e = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("theforgotten", names[i])).m_20615_(level);
            // x = i * 2 - 2.5 places them 2 apart at -2.5, -0.5, 1.5 and 3.5, all 8 blocks along
            // +Z, where the view faces.
            e.m_6034_(i * 2 - 2.5, 64.0, 8.5);
            // Without a target the others vanish at once; the Hunter stands where it is put.
            if (!(e instanceof HunterEntity)) e.getClass().getMethod("setTargetPlayer", UUID.class).invoke(e, l.player().m_20148_());
            level.m_7967_(e);
            added.add(e);
        }
        try {
            run("tick");
            List<String> drawn = run("screen " + dir.resolve("frame.png"));
            for (String name : names) {
                // The screen output must contain one line for each entity type, naming the texture
                // with the same name.
                String line = "drawn: theforgotten:" + name + " theforgotten:textures/entity/" + name + ".png";
                assertTrue(drawn.contains(line), name + ": " + drawn);
            }
        } finally {
            // Removed even when a draw is missing, so later tests start without them.
            added.forEach(Entity::m_146870_);
        }
    }
}
