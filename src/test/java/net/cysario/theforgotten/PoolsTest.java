package net.cysario.theforgotten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.cysario.theforgotten.data.Pools;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraftforge.event.AddReloadListenerEvent;
import org.junit.jupiter.api.Test;

/**
 * The data pools job (issue 2): the reload listener Pools adds to the host's AddReloadListenerEvent
 * reads data/theforgotten/pools/*.json. Runs without the launcher: the server's resources are the
 * test class path, with some files replaced by the given text.
 */
class PoolsTest {

    private static final String SIGNS = "theforgotten:pools/sign_texts.json";
    private static final String AMBIENT = "theforgotten:pools/ambient_sounds.json";

    @Test
    void reloadOverTheDataFilesReplacesBothPools() {
        reload(Map.of());

        // The bare array's bad id is dropped on its own; the good ones stay, in file order.
        assertEquals(List.of(new ResourceLocation("minecraft:block.gravel.step"), new ResourceLocation("minecraft:entity.cow.ambient")),
                Pools.getAmbientSoundPool(null));
        // {"values": [...]}: both texts, and only they, are drawn by either random.
        Set<String> drawn = new HashSet<>();
        RandomSource r = RandomSource.m_216335_(7L);
        Random jr = new Random(7L);
        for (int i = 0; i < 64; i++) {
            drawn.add(Pools.randomSignText(r));
            drawn.add(Pools.randomSignText(jr));
        }
        assertEquals(Set.of("the walls listen", "count the doors"), drawn);
    }

    @Test
    void malformedOrEmptyFilesFallBackToTheDefaults() {
        reload(Map.of()); // the test files first, so the fallback is a change
        reload(Map.of(SIGNS, "{\"values\": [\"cut off", AMBIENT, ""));

        List<ResourceLocation> ambient = Pools.getAmbientSoundPool(null);
        assertTrue(ambient.containsAll(List.of(new ResourceLocation("minecraft:ambient.cave"),
                new ResourceLocation("minecraft:block.chest.open"))), ambient.toString());
        Set<String> defaults = Set.of("he knows where you are", "behind you", "stay quiet", "don\u2019t run",
                "stop moving", "he is here", "no exit", "keep your light off");
        RandomSource r = RandomSource.m_216335_(7L);
        for (int i = 0; i < 16; i++) assertTrue(defaults.contains(Pools.randomSignText(r)));
    }

    /** What the server does on a data reload: the event collects the listeners, each runs over the resources. */
    private static void reload(Map<String, String> replaced) {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        Pools.registerReloaders(event);
        ResourceManager resources = new ResourceManager() {
            @Override public Optional<Resource> m_213713_(ResourceLocation id) {
                String text = replaced.get(id.toString());
                if (text != null) return Optional.of(new Resource(() -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
                String path = "data/" + id.m_135827_() + "/" + id.m_135815_();
                if (PoolsTest.class.getClassLoader().getResource(path) == null) return Optional.empty();
                return Optional.of(new Resource(() -> PoolsTest.class.getClassLoader().getResourceAsStream(path)));
            }

            @Override public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) {
                throw new UnsupportedOperationException("Pools reads its two files by name");
            }
        };
        for (PreparableReloadListener listener : event.getListeners()) listener.standinReload(resources);
    }
}
