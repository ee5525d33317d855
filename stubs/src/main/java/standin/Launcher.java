/*
 * Stand-in: not part of Minecraft or Forge. The launcher does the loader's and the game's part for the mod:
 * finds the @Mod class and the @Mod.EventBusSubscriber classes on the class path, constructs the mod, loads its
 * config, fires the setup events, starts the single-player server with one player, then runs the lines the README lists.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.shaders.FogShape;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher {
    private static final String USAGE = "usage: /<command> | tick [n] | tp <x> <y> <z> [level] | look <yaw> <pitch>"
            + " | use|mine|block <x> <y> <z> | sign <x> <y> <z> <text> | sleep | spawn <entity id> <x> <y> <z> | time <ticks>"
            + " | entities | inv | config [<category>/<entry> <value>] | screen <file.png> | quit";
    private static final RenderLevelStageEvent.Stage[] STAGES = {
            RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER,
            RenderLevelStageEvent.Stage.AFTER_LEVEL};
    private static Launcher started;

    private final Path runDir;
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
    /** Files under data/ on the class path: "data/<ns>/<path>" to how to open it; the first class path entry wins. */
    private final Map<String, IoSupplier<InputStream>> dataFiles = new TreeMap<>();
    private final List<Class<?>> annotated = new ArrayList<>();
    private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
    private MinecraftServer server;
    private UUID playerId;
    private Minecraft client;
    private boolean stopped;
    // The last frame and what its view events ended with, for `screen`.
    private Minecraft.StandinFrame lastFrame;
    private List<String> lastDrawn = List.of();
    private ViewportEvent.ComputeFov lastFov;
    private ViewportEvent.ComputeCameraAngles lastAngles;
    private ViewportEvent.ComputeFogColor lastFogColor;
    private ViewportEvent.RenderFog lastFog;

    private Launcher(Path runDir) {
        this.runDir = runDir;
    }

    public static void main(String[] args) throws IOException {
        Launcher launcher = start(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !launcher.stopped && (line = in.readLine()) != null; ) {
            if (!line.isBlank()) launcher.run(line);
        }
        launcher.quit();
    }

    /** Starts the one launcher of this JVM: the mod loaded, the server running, the player logged in. */
    public static synchronized Launcher start(Path runDir) {
        if (started != null) throw new IllegalStateException("one launcher per JVM: already started in " + started.runDir);
        Launcher l = new Launcher(runDir);
        started = l;
        l.scanClassPath();
        l.loadMod();
        l.startServer();
        return l;
    }

    public MinecraftServer server() { return server; }

    /** The player: looked up by id, since a respawn makes a new ServerPlayer. */
    public ServerPlayer player() { return server.m_6846_().m_11259_(playerId); }

    /** Stops the server (stopping events, the player logs out); later calls do nothing. */
    public void quit() {
        if (stopped) return;
        stopped = true;
        post(new ServerStoppingEvent(server));
        ServerPlayer p = player();
        if (p != null) server.standinRemovePlayer(p);
    }

    /** Runs one line and returns what it printed. */
    public List<String> run(String line) {
        int before = Console.lines().size();
        try {
            dispatch(line.trim());
        } catch (RuntimeException e) {
            Console.print("error: " + e);
            e.printStackTrace();
        }
        List<String> all = Console.lines();
        return new ArrayList<>(all.subList(Math.min(before, all.size()), all.size()));
    }

    // ---- loading ----------------------------------------------------------------------------------------------

    /** Every class path entry (directories and jars, also those in a jar manifest's Class-Path) is walked once. */
    private void scanClassPath() {
        Set<Path> entries = new LinkedHashSet<>();
        for (ClassLoader cl = loader; cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader ucl) for (URL u : ucl.getURLs()) addEntry(entries, u);
        }
        for (String s : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!s.isEmpty()) addEntry(entries, Path.of(s));
        }
        List<String> candidates = new ArrayList<>();
        for (Path entry : entries) {
            try {
                if (Files.isDirectory(entry)) scanDirectory(entry, candidates);
                else if (Files.isRegularFile(entry)) scanJar(entry, candidates);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (String name : candidates) {
            try {
                Class<?> c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(Mod.EventBusSubscriber.class)) annotated.add(c);
            } catch (ClassNotFoundException | LinkageError ignored) {
                // a class that cannot be loaded here is no mod class
            }
        }
    }

    private static void addEntry(Set<Path> entries, URL url) {
        try {
            if ("file".equals(url.getProtocol())) addEntry(entries, Path.of(url.toURI()));
        } catch (URISyntaxException ignored) {
            // not a file on disk
        }
    }

    private static void addEntry(Set<Path> entries, Path path) {
        Path p = path.toAbsolutePath().normalize();
        if (!entries.add(p) || !Files.isRegularFile(p)) return;
        try (JarFile jar = new JarFile(p.toFile())) {
            Manifest mf = jar.getManifest();
            String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
            if (cp == null) return;
            for (String item : cp.trim().split("\\s+")) {
                try {
                    URL u = new URL(p.toUri().toURL(), item);
                    addEntry(entries, u);
                } catch (IOException ignored) {
                    // a bad manifest entry is skipped
                }
            }
        } catch (IOException ignored) {
            // not a jar
        }
    }

    private void scanDirectory(Path root, List<String> candidates) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = root.relativize(f).toString().replace('\\', '/');
                if (rel.endsWith(".class")) {
                    if (mentionsMod(Files.readAllBytes(f))) candidates.add(className(rel));
                } else if (rel.startsWith("data/")) {
                    dataFiles.putIfAbsent(rel, () -> Files.newInputStream(f));
                }
            }
        }
    }

    private void scanJar(Path file, List<String> candidates) throws IOException {
        try (JarFile jar = new JarFile(file.toFile())) {
            for (var e : (Iterable<java.util.jar.JarEntry>) jar.stream()::iterator) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.endsWith(".class")) {
                    try (InputStream in = jar.getInputStream(e)) {
                        if (mentionsMod(in.readAllBytes())) candidates.add(className(name));
                    }
                } else if (name.startsWith("data/")) {
                    byte[] bytes;
                    try (InputStream in = jar.getInputStream(e)) {
                        bytes = in.readAllBytes();
                    }
                    dataFiles.putIfAbsent(name, () -> new ByteArrayInputStream(bytes));
                }
            }
        }
    }

    /** A class annotated with @Mod or @Mod.EventBusSubscriber names that type in its constant pool. */
    private static boolean mentionsMod(byte[] classFile) {
        byte[] needle = "net/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);
        outer:
        for (int i = 0; i + needle.length <= classFile.length; i++) {
            for (int j = 0; j < needle.length; j++) if (classFile[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    /** Constructs the mod and fires what the loader fires, in the loader's order. */
    private void loadMod() {
        Optional<Class<?>> modClass = annotated.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst();
        String modId = modClass.map(c -> c.getAnnotation(Mod.class).value()).orElse("minecraft");
        ModLoadingContext.get().standinBegin(modId);
        if (modClass.isPresent()) {
            try {
                modClass.get().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct mod " + modClass.get().getName(), e.getCause() != null ? e.getCause() : e);
            }
        } else {
            Console.print("warning: no @Mod class on the class path");
        }
        for (Class<?> c : annotated) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            sub.bus().bus().get().register(c);
        }
        ModLoadingContext.get().standinLoadConfigs(runDir.resolve("config"));
        ForgeRegistries.standinFireRegistration();
        postMod(new FMLCommonSetupEvent());
        postMod(new FMLClientSetupEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        postMod(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::standinPut);
        EntityRenderersEvent.RegisterRenderers rr = new EntityRenderersEvent.RegisterRenderers();
        postMod(rr);
        renderers.putAll(rr.standinRenderers());
    }

    /** The client, levels, data reload, commands, the server events, then the player logs in. */
    private void startServer() {
        server = new IntegratedServer();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        playerId = profile.getId();
        client = Minecraft.standinCreate(server, profile); // the client is up before the player joins, as in the game
        renderers.forEach((type, provider) -> client.m_91290_().standinAdd(type, provider));
        server.standinAddLevel(new ServerLevel(server, Level.f_46428_, overworldLayers(), -64));
        List<String> levelIds = new ArrayList<>(List.of(Level.f_46428_.m_135782_().toString()));
        for (String path : dataFiles.keySet()) {
            String[] parts = path.split("/");
            if (parts.length == 4 && parts[2].equals("dimension") && parts[3].endsWith(".json")) {
                ResourceLocation id = new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
                JsonObject json = readJson(path);
                ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                server.standinAddLevel(new ServerLevel(server, key, layers(json), minY(json)));
                levelIds.add(id.toString());
            }
        }
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        post(reload);
        ResourceManager resources = new ClassPathResources();
        for (PreparableReloadListener l : reload.getListeners()) l.standinReload(resources);
        server.m_129892_(); // the server's Commands: made now, they post RegisterCommandsEvent
        post(new ServerStartingEvent(server));
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile);
        p.m_6034_(0.5, 64, 0.5);
        server.standinAddPlayer(p);
        Console.print("ready: " + ModLoadingContext.get().getActiveNamespace() + ", levels " + String.join(" ", levelIds));
    }

    /**
     * A fixed flat overworld where the game generates terrain: from y -64 up there is one bedrock
     * layer, stone to y 59, dirt at 60 to 62 and grass at 63, so the player set at y 64 stands on
     * the grass.
     */
    private static List<BlockState> overworldLayers() {
        List<BlockState> layers = new ArrayList<>();
        layers.add(Blocks.f_50752_.m_49966_());
        for (int y = -63; y <= 59; y++) layers.add(Blocks.f_50069_.m_49966_());
        for (int y = 60; y <= 62; y++) layers.add(Blocks.f_50493_.m_49966_());
        layers.add(Blocks.f_50440_.m_49966_());
        return layers;
    }

    /** The flat generator's layers, bottom first: [{block, height}]. */
    private static List<BlockState> layers(JsonObject dimension) {
        List<BlockState> layers = new ArrayList<>();
        // Only a flat generator's layer list is read; the game also builds dimensions from other
        // generators, whose settings have no layers.
        JsonArray array = dimension.getAsJsonObject("generator").getAsJsonObject("settings").getAsJsonArray("layers");
        for (JsonElement e : array) {
            JsonObject layer = e.getAsJsonObject();
            BlockState state = Blocks.standinGet(new ResourceLocation(layer.get("block").getAsString())).m_49966_();
            for (int i = 0; i < layer.get("height").getAsInt(); i++) layers.add(state);
        }
        return layers;
    }

    /** The bottom of the dimension type: its data file's min_y, else the vanilla types' (-64 overworld, 0 others). */
    private int minY(JsonObject dimension) {
        String type = dimension.has("type") && dimension.get("type").isJsonPrimitive() ? dimension.get("type").getAsString() : "minecraft:overworld";
        ResourceLocation id = new ResourceLocation(type);
        String path = "data/" + id.m_135827_() + "/dimension_type/" + id.m_135815_() + ".json";
        if (dataFiles.containsKey(path)) return readJson(path).get("min_y").getAsInt();
        // The fallback gives 0 to every vanilla type but overworld, though the game's
        // overworld_caves type also starts at -64.
        return id.equals(new ResourceLocation("minecraft", "overworld")) ? -64 : 0;
    }

    private JsonObject readJson(String path) {
        try (InputStream in = dataFiles.get(path).m_247737_()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data files on the class path as the server's resources: data/<namespace>/<path>. */
    private final class ClassPathResources implements ResourceManager {
        @Override public Optional<Resource> m_213713_(ResourceLocation id) {
            IoSupplier<InputStream> file = dataFiles.get("data/" + id.m_135827_() + "/" + id.m_135815_());
            return file == null ? Optional.empty() : Optional.of(new Resource(file));
        }

        @Override public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> found = new TreeMap<>();
            dataFiles.forEach((path, file) -> {
                String[] parts = path.split("/", 3);
                if (parts.length == 3 && parts[2].startsWith(directory + "/")) {
                    ResourceLocation id = ResourceLocation.m_135820_(parts[1] + ":" + parts[2]);
                    if (id != null && filter.test(id)) found.put(id, new Resource(file));
                }
            });
            return found;
        }
    }

    // ---- lines ------------------------------------------------------------------------------------------------

    private void dispatch(String line) {
        if (stopped) {
            Console.print("error: the server has stopped");
            return;
        }
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        ServerPlayer p = player();
        switch (w[0]) {
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "tp" -> teleport(p, w);
            case "look" -> {
                float yaw = Float.parseFloat(w[1]), pitch = Float.parseFloat(w[2]);
                p.m_146922_(yaw);
                p.m_146926_(pitch);
                p.m_5616_(yaw);
            }
            case "use" -> use(p, pos(w));
            case "sign" -> sign(p, pos(w), rest(line, 4));
            case "mine" -> mine(p, pos(w));
            case "sleep" -> sleep(p);
            case "spawn" -> spawn(p, new ResourceLocation(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "time" -> {
                for (ServerLevel level : server.m_129785_()) level.m_8615_(Long.parseLong(w[1]));
            }
            case "block" -> Console.print("block: " + p.m_284548_().m_8055_(pos(w)));
            case "entities" -> entities(p);
            case "inv" -> inventory(p);
            case "config" -> config(w.length > 1 ? rest(line, 1) : "");
            case "screen" -> screen(Path.of(w[1]));
            case "quit" -> quit();
            default -> Console.print(USAGE);
        }
    }

    private static String rest(String line, int words) {
        String[] parts = line.trim().split("\\s+", words + 1);
        if (parts.length <= words) throw new IllegalArgumentException("missing text");
        return parts[words];
    }

    private static BlockPos pos(String[] w) {
        return BlockPos.m_274561_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
    }

    /** A command as the player with permission level 4; the game's Commands print feedback and errors to the chat. */
    private void command(String command) {
        // Level 4 is given whatever the player's op status or the world's cheat setting, which
        // decide it in the game.
        CommandSourceStack source = player().m_20203_().m_81325_(4);
        server.m_129892_().m_230957_(source, "/" + command);
    }

    private void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            // The has-time supplier always answers true, where the server tells handlers whether
            // time is left before the next tick.
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
            server.standinTick();
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            // Each server tick is followed by exactly one client tick and one frame; the game
            // draws frames at their own rate, apart from ticks.
            client.standinClientTick();
            frame();
        }
    }

    private void teleport(ServerPlayer p, String[] w) {
        ServerLevel level = p.m_284548_();
        if (w.length > 4) {
            level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(w[4])));
            if (level == null) {
                Console.print("error: no level " + w[4]);
                return;
            }
        }
        p.m_8999_(level, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), p.m_146908_(), p.m_146909_());
    }

    private void use(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.m_284548_();
        // The hit is fixed at the block's centre on its top face, where the game uses the point
        // and face that the player's aim meets.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        if (post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit))) {
            Console.print("use: canceled");
            return;
        }
        InteractionResult result = level.m_8055_(pos).m_60664_(level, p, InteractionHand.MAIN_HAND, hit);
        Console.print("use: " + result + ", " + level.m_8055_(pos));
    }

    /** Writes the text on the sign at pos (a standing oak sign is placed first if there is none), as the edit screen would. */
    private void sign(ServerPlayer p, BlockPos pos, String text) {
        ServerLevel level = p.m_284548_();
        if (!(level.m_7702_(pos) instanceof SignBlockEntity)) level.m_7731_(pos, Blocks.f_50095_.m_49966_(), 3);
        SignBlockEntity sign = (SignBlockEntity) level.m_7702_(pos);
        SignText front = sign.m_277142_();
        // Lines are cut at 15 characters, where the sign screen limits them by drawn width: "the
        // quick brown fox jumps" gives "the quick brown" and "fox jumps", a longer word is cut to
        // 15 characters, and words past the fourth line are lost.
        List<String> lines = wrap(text, 15, 4);
        for (int i = 0; i < 4; i++) front = front.m_276913_(i, Component.m_237113_(i < lines.size() ? lines.get(i) : ""));
        sign.m_276956_(front, true);
        sign.m_6596_();
        BlockState state = level.m_8055_(pos);
        level.m_7260_(pos, state, state, 3);
        Console.print("sign: " + String.join(" | ", lines));
    }

    /** Words over at most maxLines lines of at most width characters, as a sign line holds them. */
    private static List<String> wrap(String text, int width, int maxLines) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word.length() > width ? word.substring(0, width) : word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines.size() > maxLines ? lines.subList(0, maxLines) : lines;
    }

    private void mine(ServerPlayer p, BlockPos pos) {
        BlockState state = p.m_284548_().m_8055_(pos);
        // The original speed is always 1.0, where the game passes the dig speed worked out from
        // the held tool, its enchantments and effects; handlers see and change only that fixed
        // base.
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(p, state, 1.0F, pos);
        if (post(event)) {
            Console.print("mine: canceled");
        } else {
            Console.print(String.format(Locale.ROOT, "mine: %s speed %.2f", state, event.getNewSpeed()));
        }
    }

    /** The player lies down in a bed where it stands; unless refused, the night passes (the next morning). */
    private void sleep(ServerPlayer p) {
        PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(p, Optional.of(p.m_20183_()));
        post(event);
        if (event.getResultStatus() != null) {
            Console.print("sleep: " + event.getResultStatus());
            return;
        }
        // No bed, hour or other sleeper is checked: with no mod result the night passes at any
        // time, where the game refuses sleep by day. The next multiple of 24000 is taken as
        // vanilla takes it, so 13000 gives 24000 and 24000 gives 48000.
        long time = p.m_284548_().m_46468_();
        long morning = time + 24000L - time % 24000L;
        for (ServerLevel level : server.m_129785_()) level.m_8615_(morning);
        Console.print("sleep: the night passes, day time " + morning);
    }

    /**
     * A natural spawn: the placement check (DENY = none), FinalizeSpawn (spawn cancelled = none),
     * then the level adds it (EntityJoinLevelEvent).
     */
    private void spawn(ServerPlayer p, ResourceLocation id, double x, double y, double z) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        ServerLevel level = p.m_284548_();
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) {
            Console.print("error: no entity type " + id);
            return;
        }
        // The vanilla placement rule is taken as passed (the last argument is true), so only a
        // mod's DENY stops the spawn, where the game gets that default from the type's spawn
        // rules.
        MobSpawnEvent.SpawnPlacementCheck check = new MobSpawnEvent.SpawnPlacementCheck(type, level,
                MobSpawnType.NATURAL, BlockPos.m_274561_(x, y, z), level.m_213780_(), true);
        post(check);
        if (check.getResult() == Event.Result.DENY) {
            Console.print("spawn: denied");
            return;
        }
        entity.m_6034_(x, y, z);
        if (entity instanceof Mob mob) {
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, x, y, z,
                    level.m_6436_(entity.m_20183_()), MobSpawnType.NATURAL, null, null, null);
            post(event);
            if (event.isSpawnCancelled()) {
                Console.print("spawn: canceled");
                return;
            }
        }
        level.m_7967_(entity);
    }

    private void entities(ServerPlayer p) {
        for (Entity e : p.m_284548_().standinEntities()) {
            if (e.m_20270_(p) > 64.0F) continue;
            Console.print(String.format(Locale.ROOT, "entity: %s %s at %.2f %.2f %.2f", e.m_6095_().standinId(), e.m_20148_(), e.m_20185_(), e.m_20186_(), e.m_20189_()));
        }
    }

    private void inventory(ServerPlayer p) {
        List<ItemStack> items = p.m_150109_().f_35974_;
        boolean any = false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            any = true;
            Console.print("inv: " + i + " " + s.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(s.m_41720_()) + (s.m_41782_() ? " " + s.m_41783_() : ""));
        }
        if (!any) Console.print("inv: empty");
    }

    /** Opens the mod's config screen and lists its entries, or changes one entry ("<category>/<entry> <value>") and saves as its Save would. */
    private void config(String args) {
        Optional<ConfigScreenHandler.ConfigScreenFactory> factory = ModLoadingContext.get().standinExtension(ConfigScreenHandler.ConfigScreenFactory.class);
        if (factory.isEmpty()) {
            Console.print("config: the mod registered no config screen");
            return;
        }
        Screen opened = factory.get().screenFunction().apply(client, null);
        if (!(opened instanceof ClothConfigScreen screen)) {
            Console.print("config: " + opened.m_96636_().getString() + " (no entries to list)");
            return;
        }
        int space = args.lastIndexOf(' ');
        if (space > 0) {
            String entry = args.substring(0, space).trim(), value = args.substring(space + 1);
            try {
                screen.standinSet(entry, value);
                Console.print("config: " + entry + " = " + value + " (saved)");
            } catch (IllegalArgumentException e) {
                Console.print("config: " + e.getMessage());
            }
        } else {
            Console.print("config: " + screen.m_96636_().getString());
            for (String entry : screen.standinEntries()) Console.print("config: " + entry);
        }
    }

    // ---- frames -----------------------------------------------------------------------------------------------

    /** One frame: the view events, the level stages with the entity renderers, the GUI events. */
    private void frame() {
        // The partial tick is always 1.0 here, where the game passes the fraction of the tick that
        // has elapsed at each frame.
        float partialTick = 1.0F;
        Minecraft.StandinFrame f = client.standinFrame(partialTick);
        if (client.f_91074_ == null) return;
        Camera camera = f.camera();
        lastAngles = new ViewportEvent.ComputeCameraAngles(client.f_91063_, camera, partialTick, camera.m_90590_(), camera.m_90589_(), 0.0F);
        post(lastAngles);
        lastFov = new ViewportEvent.ComputeFov(client.f_91063_, camera, partialTick, client.f_91066_.m_231837_().m_231551_(), true);
        post(lastFov);
        // The fog colour is fixed, where the game takes it from the sky, biome, weather and the
        // fluid the camera is in.
        lastFogColor = new ViewportEvent.ComputeFogColor(camera, partialTick, 0.75F, 0.85F, 1.0F);
        post(lastFogColor);
        float far = client.f_91066_.m_231984_().m_231551_() * 16.0F;
        float near = far - Math.min(Math.max(far / 10.0F, 4.0F), 64.0F);
        lastFog = new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, FogType.NONE, camera, partialTick, near, far, FogShape.CYLINDER);
        post(lastFog);
        int renderTick = server.m_129921_();
        for (RenderLevelStageEvent.Stage stage : STAGES) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) lastDrawn = client.m_91290_().standinRender(f);
            post(new RenderLevelStageEvent(stage, client.f_91060_, f.poseStack(), f.projection(), renderTick, partialTick, camera, f.frustum()));
        }
        post(new RenderGuiEvent.Post(f.window(), f.gui(), partialTick));
        lastFrame = f;
    }

    /** Writes the last frame's GUI fills and blits (over the fog colour) as a PNG and prints the view it had and the entities drawn. */
    private void screen(Path file) {
        if (lastFrame == null) {
            Console.print("screen: no frame yet (tick first)");
            return;
        }
        int w = lastFrame.window().m_85445_(), h = lastFrame.window().m_85446_();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(lastFogColor.getRed(), lastFogColor.getGreen(), lastFogColor.getBlue()));
        g.fillRect(0, 0, w, h);
        List<GuiGraphics.StandinDraw> draws = lastFrame.gui().standinDraws();
        for (GuiGraphics.StandinDraw d : draws) {
            int dw = d.x1() - d.x0(), dh = d.y1() - d.y0();
            switch (d.kind()) {
                case "gradient" -> {
                    g.setPaint(new GradientPaint(d.x0(), d.y0(), new Color(d.argb(), true), d.x0(), d.y1(), new Color(d.argb2(), true)));
                    g.fillRect(d.x0(), d.y0(), dw, dh);
                }
                case "blit" -> {
                    BufferedImage texture = texture(d.texture());
                    if (texture == null) {
                        // A missing texture shows as plain magenta, where the game uses a magenta
                        // and black checkerboard.
                        g.setColor(Color.MAGENTA);
                        g.fillRect(d.x0(), d.y0(), dw, dh);
                    } else {
                        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((d.argb() >>> 24) & 0xFF) / 255.0F));
                        g.drawImage(texture, d.x0(), d.y0(), dw, dh, null);
                        g.setComposite(AlphaComposite.SrcOver);
                    }
                }
                default -> {
                    g.setColor(new Color(d.argb(), true));
                    g.fillRect(d.x0(), d.y0(), dw, dh);
                }
            }
        }
        g.dispose();
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Console.print(String.format(Locale.ROOT, "screen: %s, %dx%d, %d draws", file, w, h, draws.size()));
        Console.print(String.format(Locale.ROOT, "fov: %.2f", lastFov.getFOV()));
        Console.print(String.format(Locale.ROOT, "camera: yaw %.2f pitch %.2f roll %.2f", lastAngles.getYaw(), lastAngles.getPitch(), lastAngles.getRoll()));
        Console.print(String.format(Locale.ROOT, "fog: near %.2f far %.2f %s color %.2f %.2f %.2f", lastFog.getNearPlaneDistance(),
                lastFog.getFarPlaneDistance(), lastFog.getFogShape(), lastFogColor.getRed(), lastFogColor.getGreen(), lastFogColor.getBlue()));
        for (String drawn : lastDrawn) Console.print("drawn: " + drawn);
    }

    private final Map<ResourceLocation, Optional<BufferedImage>> textures = new HashMap<>();

    private BufferedImage texture(ResourceLocation id) {
        return textures.computeIfAbsent(id, k -> {
            try (InputStream in = loader.getResourceAsStream("assets/" + k.m_135827_() + "/" + k.m_135815_())) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private static void postMod(Event event) {
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
    }
}
