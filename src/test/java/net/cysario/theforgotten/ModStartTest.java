/*
 * Starts the launcher once in a static temporary directory and checks the state the mod's loading
 * produced: its registries, its spawn limiter and its config entries. The first test goes through
 * the sound and entity registers and the static ResourceLocation fields of ModResources. The
 * second spawns entities and counts the entity lines in the output. The third changes a value with
 * the config command, reads it back from Config, the TOML file and the listing, and restores the
 * default in finally.
 */
package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.electronwill.nightconfig.toml.TomlParser;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.init.ModResources;
import net.cysario.theforgotten.init.ModSounds;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The start (issue 3): the mod as the launcher loads it, its spawn limiter and its config screen. */
class ModStartTest {

    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() {
        game = Launcher.start(runDir);
    }

    @Test
    void theModRegistersItsSoundsEntityTypesAndAttributes() throws IllegalAccessException {
        for (RegistryObject<SoundEvent> sound : ModSounds.SOUND_EVENTS.getEntries()) {
            // The registry name and the sound's own location must be the same id.
            ResourceLocation id = ForgeRegistries.SOUND_EVENTS.getKey(sound.get());
            assertEquals(sound.getId(), id);
            assertEquals(id, sound.get().m_11660_());
            // The same id must give theforgotten from m_135827_.
            assertEquals("theforgotten", id.m_135827_());
        }
        // ModResources names mod sounds by id a second time: each must be registered.
        for (Field f : ModResources.class.getDeclaredFields()) {
            // Only static fields of type ResourceLocation are checked, so f.get(null) never
            // reaches an instance field.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != ResourceLocation.class) continue;
            ResourceLocation id = (ResourceLocation) f.get(null);
            assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(id), f.getName() + " " + id);
        }
        // The four ids are sorted first, so the order of registration does not matter.
        assertEquals(List.of("apparition", "hunter", "observer", "stalker"),
                ModEntities.ENTITY_TYPES.getEntries().stream().map(e -> e.getId().m_135815_()).sorted().toList());
        for (RegistryObject<EntityType<?>> type : ModEntities.ENTITY_TYPES.getEntries()) {
            assertEquals(type.getId(), ForgeRegistries.ENTITY_TYPES.getKey(type.get()));
            // Each entity type must also pass DefaultAttributes.m_22301_.
            assertTrue(DefaultAttributes.m_22301_(type.get()), type.getId() + " has no attributes");
        }
    }

    @Test
    void theSpawnLimiterRefusesHostileSpawnsAndLetsSomePassiveOnesThrough() {
        List<String> zombie = game.run("spawn minecraft:zombie 3 64 3");
        assertTrue(zombie.contains("spawn: denied"), zombie.toString());
        // The refused zombie must produce no line starting with "[entity] +".
        assertTrue(zombie.stream().noneMatch(l -> l.startsWith("[entity] +")), zombie.toString());

        // Default peaceful chance 0.08: of 200 cows about 16 come, none coming is a 1-in-10^7 chance.
        int cows = 0;
        for (int i = 0; i < 200; i++) {
            // x = i % 20 and z = i / 20 spread the 200 tries over a 20 by 10 grid, so no two share
            // a position; only cow entity lines are counted.
            cows += (int) game.run("spawn minecraft:cow " + (i % 20) + " 64 " + (i / 20)).stream()
                    .filter(l -> l.startsWith("[entity] + minecraft:cow")).count();
        }
        // Fails only when no cows come or when at least 100 of the 200 do.
        assertTrue(cows > 0 && cows < 100, cows + " of 200 cows spawned");
        for (Entity e : game.player().m_284548_().standinEntities()) {
            // Removes every entity whose m_6095_ is f_20557_, so later tests in the shared world
            // do not count them.
            if (e.m_6095_() == EntityType.f_20557_) e.m_146870_();
        }
    }

    @Test
    void configListsTheScreenAndAChangeReachesConfigAndTheFile() throws Exception {
        List<String> listed = game.run("config");
        assertTrue(listed.contains("config: The Forgotten - Config"), listed.toString());
        assertTrue(listed.contains("config: Stalkers/Spawn Chance = 0.03"), listed.toString());
        assertTrue(listed.contains("config: Mob Spawning/Enable Spawn Limiter = true"), listed.toString());
        try {
            // A valid value answers with a single line ending in "(saved)".
            assertEquals(List.of("config: Stalkers/Spawn Chance = 0.5 (saved)"), game.run("config Stalkers/Spawn Chance 0.5"));
            assertEquals(0.5, Config.STALKER_SPAWN_CHANCE.get());
            // The file is parsed with the night-config TOML parser, where the entry has the key
            // stalker.spawnChance.
            try (Reader in = Files.newBufferedReader(runDir.resolve("config/theforgotten-common.toml"))) {
                var file = new TomlParser().parse(in);
                // Going through Number accepts any numeric type the parser returns for 0.5.
                assertEquals(0.5, ((Number) file.get("stalker.spawnChance")).doubleValue());
            }
            assertTrue(game.run("config").contains("config: Stalkers/Spawn Chance = 0.5"));
            // The entry's bounds refuse a value out of range and keep the saved one.
            List<String> refused = game.run("config Stalkers/Spawn Chance 5");
            // The refusal's first line states the maximum of 1.0, and Config still holds the
            // earlier 0.5.
            assertTrue(refused.get(0).contains("max: 1.0"), refused.toString());
            assertEquals(0.5, Config.STALKER_SPAWN_CHANCE.get());
        } finally {
            // Sets the 0.03 shown in the listing back even when an assertion fails, because the
            // game is shared across the class.
            game.run("config Stalkers/Spawn Chance 0.03");
        }
    }
}
