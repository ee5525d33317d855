/*
 * Keeps two pools, ambient sound ids and sign text lines, in static lists that a reload listener
 * refills from JSON resources. The listener runs only after registerReloaders adds it. m_5944_
 * reads both files into a map, then m_5787_ swaps in new static lists. Whenever a pool is empty,
 * the accessors fall back to built-in defaults.
 */
package net.cysario.theforgotten.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Pools {
    private Pools() {}
    private static final Gson GSON = new Gson();

    private static List<ResourceLocation> AMBIENT_SOUNDS = new ArrayList<>();
    private static List<String> SIGN_TEXTS = new ArrayList<>();

    public static void registerReloaders(AddReloadListenerEvent e) {
        e.addListener(new PoolReloader());
    }

    /**
     * Checks eight candidates, four minecraft ids and four theforgotten custom.* ids. It appends
     * only those registered in SOUND_EVENTS and not already present, so repeated calls add no
     * duplicates.
     */
    private static void addOptionalDark(List<ResourceLocation> target) {
        String[] ids = {"dark1", "dark2", "dark3", "dark4"};
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("minecraft", id);
            if (ForgeRegistries.SOUND_EVENTS.containsKey(rl) && !target.contains(rl)) {
                target.add(rl);
            }
        }
        // Also support custom namespace versions
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("theforgotten", "custom." + id);
            if (ForgeRegistries.SOUND_EVENTS.containsKey(rl) && !target.contains(rl)) {
                target.add(rl);
            }
        }
    }

    /**
     * When the pool is empty, a new default list is built on each call; otherwise the stored list
     * itself is returned.
     */
    public static List<ResourceLocation> getAmbientSoundPool(ServerPlayer ctx) {
        if (AMBIENT_SOUNDS.isEmpty()) return defaultAmbient();
        return AMBIENT_SOUNDS;
    }

    public static String randomSignText(RandomSource r) {
        // The bound is always positive: either SIGN_TEXTS has entries or the eight defaults are
        // used, giving an index from 0 to 7.
        List<String> pool = SIGN_TEXTS.isEmpty() ? defaultSigns() : SIGN_TEXTS;
        return pool.get(r.m_188503_(pool.size()));
    }

    public static String randomSignText(Random r) {
        List<String> pool = SIGN_TEXTS.isEmpty() ? defaultSigns() : SIGN_TEXTS;
        return pool.get(r.nextInt(pool.size()));
    }

    private static List<ResourceLocation> defaultAmbient() {
        // A fresh mutable list is built on each call so that addOptionalDark can append to it.
        ArrayList<ResourceLocation> list = new ArrayList<>(List.of(
                ResourceLocation.fromNamespaceAndPath("minecraft", "ambient.cave"),
                ResourceLocation.fromNamespaceAndPath("minecraft", "block.wooden_door.open"),
                ResourceLocation.fromNamespaceAndPath("minecraft", "entity.villager.ambient"),
                ResourceLocation.fromNamespaceAndPath("minecraft", "block.chest.open")
        ));
        addOptionalDark(list);
        return list;
    }

    private static List<String> defaultSigns() {
        return List.of(
                "he knows where you are",
                "behind you",
                "stay quiet",
                "don\u2019t run",
                "stop moving",
                "he is here",
                "no exit",
                "keep your light off"
        );
    }

    private static class PoolReloader extends SimplePreparableReloadListener<Map<String, List<String>>> {
        @Override
        protected Map<String, List<String>> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
            // Both keys start with empty lists, so a missing or unreadable file leaves an empty
            // pool, and the accessors then use the defaults.
            Map<String, List<String>> map = new HashMap<>();
            map.put("ambient_sounds", new ArrayList<>());
            map.put("sign_texts", new ArrayList<>());
            readList(manager, "theforgotten:pools/ambient_sounds.json").ifPresent(list -> map.put("ambient_sounds", list));
            readList(manager, "theforgotten:pools/sign_texts.json").ifPresent(list -> map.put("sign_texts", list));
            return map;
        }

        @Override
        protected void m_5787_(Map<String, List<String>> prepared, ResourceManager manager, ProfilerFiller profiler) {
            AMBIENT_SOUNDS = new ArrayList<>();
            for (String s : prepared.getOrDefault("ambient_sounds", List.of())) {
                // An entry that fails to parse is skipped on its own instead of aborting the
                // reload.
                try { ResourceLocation rl = ResourceLocation.m_135820_(s); if (rl != null) AMBIENT_SOUNDS.add(rl); } catch (Exception ignored) {}
            }
            // The dark ids are added even when the file lists none. If any of them are registered,
            // the pool is non-empty and defaultAmbient is no longer used.
            addOptionalDark(AMBIENT_SOUNDS);
            SIGN_TEXTS = new ArrayList<>(prepared.getOrDefault("sign_texts", List.of()));
        }

        /**
         * Accepts an object holding a values array or a bare array; other JSON yields an empty
         * list. A missing resource, or any exception, yields Optional.empty, and the caller then
         * keeps its pre-seeded empty list.
         */
        private Optional<List<String>> readList(ResourceManager manager, String id) {
            try {
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                if (rl == null) return Optional.empty();
                Optional<Resource> opt = manager.m_213713_(rl);
                if (opt.isEmpty()) return Optional.empty();
                try (InputStream in = opt.get().m_215507_(); BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    JsonElement el = GSON.fromJson(reader, JsonElement.class);
                    List<String> out = new ArrayList<>();
                    if (el != null && el.isJsonObject()) {
                        JsonObject obj = el.getAsJsonObject();
                        // Returns null when values is absent but throws when it is present and not
                        // an array; the outer catch turns that into Optional.empty.
                        JsonArray arr = obj.getAsJsonArray("values");
                        if (arr != null) {
                            // An element that is an object makes getAsString throw, which discards
                            // the whole file rather than only that entry.
                            for (JsonElement e : arr) out.add(e.getAsString());
                        }
                    } else if (el != null && el.isJsonArray()) {
                        for (JsonElement e : el.getAsJsonArray()) out.add(e.getAsString());
                    }
                    return Optional.of(out);
                }
            } catch (Exception ex) {
                return Optional.empty();
            }
        }
    }
}
