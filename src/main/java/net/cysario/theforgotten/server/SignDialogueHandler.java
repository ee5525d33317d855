package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.cysario.theforgotten.Config;

import org.slf4j.Logger;

/**
 * Feeds Managers.DIALOGUE: text a player writes on a sign is a message for the entity, answered
 * in chat after dialogue.signDelay seconds; and chat.creepy sends the entity's own lines now and
 * then.
 *
 * The game posts no event for a sign's new text, so the sign block entities in the chunks around
 * players are read every half second and compared with what was last seen. A chunk's signs are
 * first recorded when it loads (or on its first read) without being answered, so only text that
 * appears later counts. Such text is a player's when a player stands within sign-editing reach of
 * it and already stood there at the previous read; signs the mod builds itself (small structures,
 * rooms painted as a player arrives) are not answered.
 */
@Mod.EventBusSubscriber(modid = "theforgotten")
public final class SignDialogueHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final long SCAN_INTERVAL_TICKS = 10L;
    /**
     * Wider than the 3 chunks around a player that the trial dimensions paint, so their signs are
     * recorded before the player can reach them.
     */
    private static final int SCAN_CHUNK_RADIUS = 4;
    /** The game's sign-editing reach: 8 blocks, squared. */
    private static final double WRITER_REACH_SQ = 64.0;

    /**
     * Sign texts last seen, per level and chunk (ChunkPos long), keyed by block position.
     * A chunk with an entry has been recorded.
     */
    private static final Map<ResourceKey<Level>, Map<Long, Map<BlockPos, String>>> SEEN = new HashMap<>();

    /** Where each player stood at the previous read. */
    private record Spot(ResourceKey<Level> level, double x, double y, double z) {}
    private static final Map<UUID, Spot> LAST_SPOT = new HashMap<>();

    /** A message waiting for its reply; dueTick is in server ticks. */
    private record PendingReply(UUID playerId, String message, long dueTick) {}
    private static final List<PendingReply> PENDING = new ArrayList<>();

    /** Server tick of each player's next creepy chat attempt. */
    private static final Map<UUID, Long> NEXT_CREEPY_CHAT = new HashMap<>();

    private SignDialogueHandler() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null || Managers.DIALOGUE == null) return;
        long now = server.m_129921_();
        try {
            if (now % SCAN_INTERVAL_TICKS == 0) {
                scanSigns(server, now);
            }
            deliverReplies(server, now);
            tickCreepyChat(server, now);
        } catch (Exception e) {
            LOGGER.error("[SignDialogue] Error during tick: {}", e.getMessage(), e);
        }
    }

    /**
     * Chunks already loaded when a player arrives are recorded here, before anything can be
     * written on them.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ServerLevel level = sp.m_284548_();
        ChunkPos center = new ChunkPos(sp.m_20183_());
        for (int dz = -SCAN_CHUNK_RADIUS; dz <= SCAN_CHUNK_RADIUS; dz++) {
            for (int dx = -SCAN_CHUNK_RADIUS; dx <= SCAN_CHUNK_RADIUS; dx++) {
                int cx = center.f_45578_ + dx, cz = center.f_45579_ + dz;
                if (!level.m_7232_(cx, cz)) continue;
                seenIn(level).computeIfAbsent(ChunkPos.m_45589_(cx, cz), k -> readSigns(level.m_6325_(cx, cz)));
            }
        }
        rememberSpot(sp);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.m_20148_();
        LAST_SPOT.remove(id);
        NEXT_CREEPY_CHAT.remove(id);
        PENDING.removeIf(p -> p.playerId().equals(id));
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        seenIn(level).put(chunk.m_7697_().m_45588_(), readSigns(chunk));
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        seenIn(level).remove(chunk.m_7697_().m_45588_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SEEN.clear();
        LAST_SPOT.clear();
        PENDING.clear();
        NEXT_CREEPY_CHAT.clear();
    }

    // ============================================================
    // Reading signs
    // ============================================================

    private static Map<Long, Map<BlockPos, String>> seenIn(ServerLevel level) {
        return SEEN.computeIfAbsent(level.m_46472_(), k -> new HashMap<>());
    }

    /**
     * Each loaded chunk around a player is read once per pass, however many players are near it.
     * Every player's spot is remembered only after the pass, so the writer check compares with the
     * previous one.
     */
    private static void scanSigns(MinecraftServer server, long now) {
        Map<ResourceKey<Level>, Set<Long>> done = new HashMap<>();
        List<ServerPlayer> players = new ArrayList<>(server.m_6846_().m_11314_());
        for (ServerPlayer sp : players) {
            ServerLevel level = sp.m_284548_();
            Set<Long> doneHere = done.computeIfAbsent(level.m_46472_(), k -> new HashSet<>());
            ChunkPos center = new ChunkPos(sp.m_20183_());
            for (int dz = -SCAN_CHUNK_RADIUS; dz <= SCAN_CHUNK_RADIUS; dz++) {
                for (int dx = -SCAN_CHUNK_RADIUS; dx <= SCAN_CHUNK_RADIUS; dx++) {
                    int cx = center.f_45578_ + dx, cz = center.f_45579_ + dz;
                    long key = ChunkPos.m_45589_(cx, cz);
                    if (!doneHere.add(key) || !level.m_7232_(cx, cz)) continue;
                    compareChunk(level, key, level.m_6325_(cx, cz), now);
                }
            }
        }
        for (ServerPlayer sp : players) rememberSpot(sp);
    }

    private static void compareChunk(ServerLevel level, long key, LevelChunk chunk, long now) {
        Map<BlockPos, String> current = readSigns(chunk);
        Map<BlockPos, String> before = seenIn(level).put(key, current);
        // A chunk read for the first time is only recorded.
        if (before == null) return;
        for (Map.Entry<BlockPos, String> e : current.entrySet()) {
            String text = e.getValue();
            if (text.isEmpty() || text.equals(before.get(e.getKey()))) continue;
            onSignWritten(level, e.getKey(), text, now);
        }
    }

    /**
     * The front text's four lines, trimmed and joined by spaces; "" for a blank sign. A chunk
     * without signs shares the empty map.
     */
    private static Map<BlockPos, String> readSigns(LevelChunk chunk) {
        Map<BlockPos, String> texts = null;
        for (Map.Entry<BlockPos, BlockEntity> e : chunk.m_62954_().entrySet()) {
            if (!(e.getValue() instanceof SignBlockEntity sign)) continue;
            SignText front = sign.m_277142_();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                String line = front.m_276945_(i, false).getString().trim();
                if (line.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(line);
            }
            if (texts == null) texts = new HashMap<>();
            texts.put(e.getKey(), sb.toString());
        }
        return texts == null ? Collections.emptyMap() : texts;
    }

    private static void rememberSpot(ServerPlayer sp) {
        LAST_SPOT.put(sp.m_20148_(), new Spot(sp.m_9236_().m_46472_(), sp.m_20185_(), sp.m_20186_(), sp.m_20189_()));
    }

    /**
     * New text is taken as a message from the nearest player within reach who was also within
     * reach at the previous read; a player who has just arrived did not write it. With
     * dialogue.enabled off nothing is queued.
     */
    private static void onSignWritten(ServerLevel level, BlockPos pos, String text, long now) {
        if (Managers.MICRO != null && Managers.MICRO.isStructureBlock(level, pos)) return;
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.5, z = pos.m_123343_() + 0.5;
        ServerPlayer writer = null;
        double best = WRITER_REACH_SQ;
        for (ServerPlayer sp : level.m_6907_()) {
            double d = sp.m_20275_(x, y, z);
            if (d > best) continue;
            Spot prev = LAST_SPOT.get(sp.m_20148_());
            if (prev == null || !prev.level().equals(level.m_46472_())) continue;
            double px = prev.x() - x, py = prev.y() - y, pz = prev.z() - z;
            if (px * px + py * py + pz * pz > WRITER_REACH_SQ) continue;
            writer = sp;
            best = d;
        }
        if (writer == null || !Config.ENTITY_DIALOGUE_ENABLED.get()) return;

        int min = Config.ENTITY_DIALOGUE_DELAY_MIN.get();
        // A max below min gives exactly min.
        int max = Math.max(min, Config.ENTITY_DIALOGUE_DELAY_MAX.get());
        int delaySeconds = min + writer.m_217043_().m_188503_(max - min + 1);
        PENDING.add(new PendingReply(writer.m_20148_(), text, now + delaySeconds * 20L));
    }

    // ============================================================
    // Replies and creepy chat
    // ============================================================

    /**
     * The reply is built when it is due, so it speaks of the player's situation then. A reply for
     * a player who went offline is dropped, and none goes out while dialogue.enabled is off.
     */
    private static void deliverReplies(MinecraftServer server, long now) {
        Iterator<PendingReply> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingReply p = it.next();
            if (p.dueTick() > now) continue;
            it.remove();
            ServerPlayer sp = server.m_6846_().m_11259_(p.playerId());
            if (sp == null || !Config.ENTITY_DIALOGUE_ENABLED.get()) continue;
            String reply = Managers.DIALOGUE.buildResponseText(sp.m_284548_(), sp, p.message());
            Managers.DIALOGUE.forceEntityMessage(sp,
                    obfuscate(reply, Config.ENTITY_DIALOGUE_OBFUSCATION.get(), sp.m_217043_()));
        }
    }

    /**
     * Each player gets an attempt every chat.creepy.interval.min..max seconds, which sends with
     * chat.creepy.sendChance. The line is the entity's own (its reply to nothing), and the calm
     * window keeps it quiet.
     */
    private static void tickCreepyChat(MinecraftServer server, long now) {
        boolean silent = Managers.WORLD_SILENCE != null && Managers.WORLD_SILENCE.isSilenceActive(server);
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            UUID id = sp.m_20148_();
            Long next = NEXT_CREEPY_CHAT.get(id);
            // A player seen for the first time waits a full interval.
            if (next != null && now < next) continue;
            int min = Config.CREEPY_CHAT_INTERVAL_MIN.get();
            int max = Math.max(min, Config.CREEPY_CHAT_INTERVAL_MAX.get());
            NEXT_CREEPY_CHAT.put(id, now + (min + sp.m_217043_().m_188503_(max - min + 1)) * 20L);
            if (next == null || silent || !Config.CREEPY_CHAT_ENABLED.get()) continue;
            if (sp.m_217043_().m_188500_() >= Config.CREEPY_CHAT_SEND_CHANCE.get()) continue;
            Managers.DIALOGUE.forceEntityMessage(sp, Managers.DIALOGUE.buildResponseText(sp.m_284548_(), sp, ""));
        }
    }

    /**
     * Hides round(share × letters) of the text's non-space characters, picked at random, behind
     * §k (obfuscated) runs closed by §r. Example: share 0.15 on "you were here" (11 letters) hides
     * 2 of them.
     */
    static String obfuscate(String text, double share, RandomSource rand) {
        if (text == null || share <= 0.0) return text;
        List<Integer> letters = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) letters.add(i);
        }
        int count = (int) Math.round(letters.size() * Math.min(1.0, share));
        if (count == 0) return text;
        boolean[] hidden = new boolean[text.length()];
        // A partial shuffle: the first count entries end up a random pick without repeats.
        for (int i = 0; i < count; i++) {
            Collections.swap(letters, i, i + rand.m_188503_(letters.size() - i));
            hidden[letters.get(i)] = true;
        }
        StringBuilder sb = new StringBuilder();
        boolean open = false;
        for (int i = 0; i < text.length(); i++) {
            if (hidden[i] != open) {
                sb.append(hidden[i] ? "§k" : "§r");
                open = hidden[i];
            }
            sb.append(text.charAt(i));
        }
        if (open) sb.append("§r");
        return sb.toString();
    }
}
