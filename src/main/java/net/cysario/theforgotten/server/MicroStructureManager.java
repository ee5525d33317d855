/*
 * Places temporary block edits around players and keeps an undo list for each one. trySpawnNear
 * picks a variant and a spot beside the player's view, then places blocks. Each changed position
 * goes into an Entry as a Snapshot of its previous state, and the Entry joins the active list with
 * an expiry tick. tick walks that list each server tick. It rolls back expired entries, lets small
 * structures vanish when a player is close but not looking, and drives lures. A lure is a target
 * column where a walled 2x2 shaft is carved once a player comes near; players falling through it
 * get escalating effects and are then teleported to another dimension. Signs, chests and note
 * scheduling attach to lures and push out their expiry, while campaignByPlayer binds each player
 * to the lure they follow.
 */
package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.data.Pools;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CNonPositionalSoundPacket;

import org.slf4j.Logger;

/**
 * expiresAt values are server tick counts: TTLs are worked out in seconds and multiplied by 20.
 * The time passed to tick, trySpawnNear and the scheduling methods must therefore be on that same
 * tick scale. All state lives in plain, unsynchronized collections on this instance.
 */
public class MicroStructureManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    // canonical id: "theforgotten:lure"
    private static final ResourceKey<Level> LURE_TARGET_DIM =
            ResourceKey.m_135785_(Registries.f_256858_,
                    ResourceLocation.fromNamespaceAndPath("theforgotten", "lure"));

    /**
     * The four values accepted by isAnomaly carve or raise terrain over a wide area; the rest
     * place one or a handful of blocks. TREE_GHOST is never returned by randomVariantExcluding,
     * and placeVariant yields no entry for it.
     */
    public enum Variant {
        TORCH, CRAFTING_TABLE, PHANTOM_BLOCKS, CHEST_EMPTY, FURNACE, LADDER,
        REDSTONE_TORCH, REDSTONE_RITUAL, CROSS, SIGN, THREATENING_SIGNS,
        SHEAR_WALL, OFFSET_PATCH, VOID_FISSURE, BEDROCK_BLOOM, TREE_GHOST
    }

    /**
     * One recorded position with the block state it held before the change. When a block entity
     * was present, beNbt holds its saved data; otherwise beNbt is null.
     */
    static class Snapshot {
        final BlockPos pos;
        final BlockState prev;
        final CompoundTag beNbt;
        Snapshot(BlockPos pos, BlockState prev, CompoundTag beNbt) { this.pos = pos; this.prev = prev; this.beNbt = beNbt; }
    }

    /**
     * target starts as the picked column and is replaced by the shaft base once prepareLureSite
     * runs. topY and bottomY only mean something after prepared is true. done holds players
     * already teleported from this lure, who are skipped unless they carry a lure mark.
     */
    static class Lure {
        BlockPos target;
        boolean prepared;
        int topY;          // top anchor Y (ground)
        int bottomY;       // bottom anchor Y (min build height)
        final Set<UUID> done = new HashSet<>();
        BlockPos signPos; // sign linked to this lure
        Lure(BlockPos target) { this.target = target; }
    }

    /**
     * An entry is a placed structure plus its undo list. lure is non-null only for entries that
     * lead to a shaft. variant and canDisappear are set only by placeVariant, so entries built by
     * the scheduling methods keep canDisappear false and never vanish by proximity.
     */
    static class Entry {
        long expiresAt;
        final List<Snapshot> snapshots = new ArrayList<>();
        ResourceKey<Level> dimension;
        Lure lure;
        Variant variant;
        boolean canDisappear;
        boolean hasDisappeared;
        double centerX, centerY, centerZ;
        /**
         * -1 never equals a list size, so the first proximity check always computes the centre.
         * After that the cached centre is reused until snapshots are added, for example when a
         * sign or chest is merged into a campaign.
         */
        int centerCount = -1;

        /**
         * Snapshots are restored newest first, so a position recorded twice ends with its oldest
         * state. The previous state is set first and then the saved block-entity data is loaded,
         * because only the restored block has a block entity to receive it.
         */
        void rollback(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // With no level for the dimension nothing is restored, yet tick still drops the entry,
            // so those edits stay in the world.
            if (level == null) return;
            for (int i = snapshots.size() - 1; i >= 0; i--) {
                Snapshot s = snapshots.get(i);
                // Positions that fail the level's loaded check are skipped rather than loaded, and
                // they keep the placed block.
                if (!level.m_46749_(s.pos)) continue;
                level.m_7731_(s.pos, s.prev, 3);
                if (s.beNbt != null) {
                    BlockEntity be = level.m_7702_(s.pos);
                    if (be != null) { be.m_142466_(s.beNbt); be.m_6596_(); }
                }
            }
        }
    }

    /**
     * Every live entry in insertion order. tick, the density check, lure lookups and
     * isStructureBlock all scan this list linearly.
     */
    private final List<Entry> active = new ArrayList<>();
    /**
     * Variant most recently placed by trySpawnNear for each player; it is excluded from the next
     * roll so the plain roll does not repeat it.
     */
    private final Map<UUID, Variant> lastVariantByPlayer = new HashMap<>();
    /**
     * Per player, the tick at which each variant becomes eligible again. Values are only
     * overwritten, never pruned, until logout or clearVariantCooldowns.
     */
    private final Map<UUID, Map<Variant, Long>> variantCooldownsByPlayer = new HashMap<>();
    /**
     * Several players can map to the same Entry. For that reason, removal elsewhere compares
     * values by identity and drops every matching key.
     */
    private final Map<UUID, Entry> campaignByPlayer = new HashMap<>();

    // Track last glitch sound tick per player to throttle sound events
    private final Map<UUID, Long> lastGlitchSoundTick = new HashMap<>();

    /**
     * A candidate spot is rejected when 2 or more active entries in the same dimension have a
     * snapshot within 64 blocks on X and Z.
     */
    private static final int ANOMALY_DENSITY_RADIUS = 64;
    private static final int ANOMALY_MAX_NEARBY = 2;

    /**
     * 16 blocks, kept squared so it can be compared directly with squared-distance results.
     */
    private static final int MIN_ANOMALY_DIST_SQ = 16 * 16;

    // Variant-specific cooldown durations
    private static final long COMMON_VARIANT_COOLDOWN = 600L;
    /**
     * Cooldowns are in ticks and are added to the time passed to trySpawnNear: 600 is 30 seconds,
     * 1200 is 60 and 1800 is 90, at 20 ticks per second.
     */
    private static final long RARE_VARIANT_COOLDOWN = 1200L;
    private static final long ANOMALY_VARIANT_COOLDOWN = 1800L;

    /**
     * Restores every active entry, lure shafts included. This differs from onChunkUnload, which
     * leaves lure entries alone.
     */
    public void shutdown(MinecraftServer server) { rollbackAll(server); }

    /**
     * Removal goes through the iterator, so the list can shrink mid-loop without a
     * ConcurrentModificationException. Live entries get a proximity check on every eighth tick and
     * lure processing on every tick.
     */
    public void tick(MinecraftServer server, long time) {
        Iterator<Entry> it = active.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            // The permanent expiry of Long.MAX_VALUE / 4 is never reached by a real tick count, so
            // such entries only leave through rollbackAll.
            if (time >= e.expiresAt) {
                e.rollback(server);
                it.remove();
                // When a campaign expires, remove it from the player's map
                try {
                    // Every player still bound to this entry loses the binding, so their next lure
                    // request finds or builds a different one.
                    campaignByPlayer.entrySet().removeIf(en -> en.getValue() == e);
                } catch (Throwable ignored) {}
                continue;
            }
            // Check for proximity disappearance (only if structure can disappear and hasn't already)
            if (e.canDisappear && !e.hasDisappeared && (time & 7) == 0L) { // Check every 8 ticks
                checkProximityDisappearance(server, e, time);
            }
            // Process each active lure entry; no global immunity gating here
            processLure(server, e);
        }
    }
    
    // Check if a structure variant can disappear when players get close
    private boolean canDisappear(Variant variant) {
        // Every small variant, including BEDROCK_BLOOM, returns true. The three carving anomalies
        // and TREE_GHOST return false, so they only leave through expiry, unload or shutdown.
        return switch (variant) {
            case TORCH, CRAFTING_TABLE, FURNACE, LADDER, REDSTONE_TORCH, CROSS -> true;
            case PHANTOM_BLOCKS -> true;
            case CHEST_EMPTY -> true;
            case SIGN -> true;
            case THREATENING_SIGNS -> true;
            case REDSTONE_RITUAL -> true;
            case BEDROCK_BLOOM -> true;
            case SHEAR_WALL, OFFSET_PATCH, VOID_FISSURE, TREE_GHOST -> false; // large structures
            default -> false;
        };
    }
    
    // Check if any player is close to a structure and if it should disappear
    private void checkProximityDisappearance(MinecraftServer server, Entry e, long time) {
        // Each player within 12 blocks of the centre who is not looking at it gets one roll
        // against the scaled chance. The first success clears every loaded snapshot position and
        // ends the scan for this tick.
        ServerLevel level = server.m_129880_(e.dimension);
        if (level == null) return;
        
        // Structure center is the average of all snapshot positions
        if (e.snapshots.isEmpty()) return;
        // Use cached center if available; recompute if snapshot count changed
        if (e.centerCount != e.snapshots.size()) {
            // Adding 0.5 aims at block centres. Snapshots at (0,64,0) and (2,64,0) give a centre
            // of (1.5, 64.5, 0.5).
            double cx = 0.0, cy = 0.0, cz = 0.0;
            for (Snapshot s : e.snapshots) {
                cx += s.pos.m_123341_() + 0.5;
                cy += s.pos.m_123342_() + 0.5;
                cz += s.pos.m_123343_() + 0.5;
            }
            int n = e.snapshots.size();
            e.centerX = cx / n;
            e.centerY = cy / n;
            e.centerZ = cz / n;
            e.centerCount = n;
        }
        double centerX = e.centerX;
        double centerY = e.centerY;
        double centerZ = e.centerZ;
        
        // Check all players in the same dimension
        for (ServerPlayer player : level.m_6907_()) {
            // This is a straight-line distance over all three axes, so a player 12 blocks directly
            // above or below also counts as close.
            double distance = Math.sqrt(
                Math.pow(player.m_20185_() - centerX, 2) +
                Math.pow(player.m_20186_() - centerY, 2) +
                Math.pow(player.m_20189_() - centerZ, 2)
            );
            
            // If player is within 12 blocks
            if (distance <= 12.0) {
                // Check if player is looking at the structure
                if (!isPlayerLookingAtStructure(player, centerX, centerY, centerZ, level, e)) {
                    // Base chance to disappear (can be adjusted via config)
                    double baseChance = Config.PARANOIA_STRUCTURE_VANISH_CHANCE.get();

                    // Scale the chance with the player's paranoia level
                    double scaledChance = baseChance;
                    if (Managers.PARANOIA != null) {
                        int paranoiaLevel = Managers.PARANOIA.getParanoiaLevel(player);
                        // Paranoia 50 gives a multiplier of 1 + 0.5 * 2 = 2.0, turning a base
                        // chance of 0.1 into 0.2. At 100 the multiplier is 3.0, and the result is
                        // capped at 1.0.
                        double paranoiaMultiplier = 1.0 + (paranoiaLevel / 100.0) * 2.0;
                        scaledChance = Math.min(1.0, baseChance * paranoiaMultiplier);
                    }

                    // A chance of 0 never triggers. A chance of 1.0 triggers on the first player
                    // checked.
                    if (player.m_217043_().m_188501_() < scaledChance) {
                        // Make structure disappear permanently
                        // The snapshots still hold the states from before placement. When the
                        // entry expires, rollback writes the original blocks back over these.
                        for (Snapshot s : e.snapshots) {
                            if (!level.m_46749_(s.pos)) continue;
                            // Set to air to simulate disappearance
                            level.m_7731_(s.pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                        // hasDisappeared stops any further proximity checks for this entry. The
                        // blocks stay cleared until the expiry set below rolls them back.
                        e.hasDisappeared = true;
                        // Expire shortly after disappearing instead of waiting for the full TTL
                        e.expiresAt = time + 60L;
                        if (Config.DEBUG_LOGS.get()) {
                            LOGGER.info("[TheForgotten] Structure {} disappeared due to player proximity", e.variant);
                        }
                        break; // Only disappear once per tick cycle
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the centre lies within 45° of the view direction and a collider
     * raycast from the eyes reaches it without hitting anything but the structure's own blocks.
     * Any exception counts as not seeing it.
     */
    private boolean isPlayerLookingAtStructure(ServerPlayer player, double centerX, double centerY, double centerZ, ServerLevel level, Entry structure) {
        try {
            if (player == null || player.m_213877_() || level == null) return false;
            Vec3 eyePos = player.m_146892_();
            // lookDir and toStructure are both normalised, so their dot product is the cosine of
            // the angle between the view and the centre. A value of 0.8 passes the 45 degree test,
            // whose threshold is about 0.707; 0.6 does not.
            Vec3 lookDir = player.m_20154_().m_82541_();
            
            // Calculate direction to structure center
            Vec3 toStructure = new Vec3(
                centerX - eyePos.f_82479_,
                centerY - eyePos.f_82480_,
                centerZ - eyePos.f_82481_
            ).m_82541_();
            
            // Calculate dot product to see if player is looking toward structure
            double dot = lookDir.m_82526_(toStructure);
            
            // cos(45°) ~ 0.707: player is looking roughly toward the structure
            if (dot > Math.cos(Math.toRadians(45))) {
                // Do a raycast to see if there's anything in the way
                try {
                    // With fluids ignored, water does not block the view, while any block with a
                    // collision shape does.
                    ClipContext clipContext = new ClipContext(
                        eyePos,
                        new Vec3(centerX, centerY, centerZ),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                    );
                    // A ray that stops on any snapshot position counts as seeing the structure,
                    // because the centre usually lies inside its own blocks.
                    HitResult hitResult = level.m_45547_(clipContext);
                    
                    // If raycast hits nothing (MISS) or stops on the structure itself, player can see it
                    return hitResult.m_6662_() == HitResult.Type.MISS || (hitResult instanceof BlockHitResult hit
                            && structure.snapshots.stream().anyMatch(s -> s.pos.equals(hit.m_82425_())));
                } catch (Exception raycastException) {
                    // If raycast fails, assume player can't see structure (safer default)
                    return false;
                }
            }
            
            return false; // Player not looking at structure
        } catch (Exception e) {
            // An error is logged and treated as not looking, which lets the vanish roll go ahead
            // for this player.
            LOGGER.error("[MicroStructure] Error checking if player is looking at structure", e);
            return false; // Default to false on error
        }
    }
    
    // Get cooldown duration based on variant rarity
    private long getVariantCooldown(Variant variant) {
        // Anomalies wait 1800 ticks, the two larger sign and redstone setups wait 1200, and every
        // other variant waits 600.
        if (isAnomaly(variant)) {
            return ANOMALY_VARIANT_COOLDOWN;
        } else if (variant == Variant.THREATENING_SIGNS || variant == Variant.REDSTONE_RITUAL) {
            return RARE_VARIANT_COOLDOWN;
        } else {
            return COMMON_VARIANT_COOLDOWN;
        }
    }
    
    // Check if variant is on cooldown for a specific player
    private boolean isVariantOnCooldown(UUID playerId, Variant variant, long currentTime) {
        // A player without a map has never had a cooldown set, so nothing is blocked.
        Map<Variant, Long> playerCooldowns = variantCooldownsByPlayer.get(playerId);
        if (playerCooldowns == null) return false;
        
        Long cooldownEnd = playerCooldowns.get(variant);
        // The end tick itself is already eligible. With an end of 1600, time 1599 is blocked and
        // 1600 is free.
        return cooldownEnd != null && currentTime < cooldownEnd;
    }
    
    // Set cooldown for a variant for a specific player
    private void setVariantCooldown(UUID playerId, Variant variant, long currentTime) {
        // The stored end is absolute: a TORCH placed at tick 1000 is blocked until tick 1600.
        variantCooldownsByPlayer.computeIfAbsent(playerId, k -> new HashMap<>())
                                .put(variant, currentTime + getVariantCooldown(variant));
    }
    
    // Clear every variant cooldown of a player (debug)
    public void clearVariantCooldowns(UUID playerId) {
        // Only cooldowns are cleared; the last-variant exclusion in lastVariantByPlayer still
        // applies.
        variantCooldownsByPlayer.remove(playerId);
    }
    
    // Rolls a variant, avoiding the last one and any on cooldown
    private Variant randomVariantExcluding(RandomSource r, Variant exclude, UUID playerId, long currentTime) {
        // The pool holds all variants except TREE_GHOST and the excluded one, minus those on
        // cooldown. If cooldowns empty it, cooldowns are ignored, so the result may be a variant
        // that is still cooling down.
        List<Variant> availableVariants = new ArrayList<>();
        
        // Build list of available variants
        for (Variant variant : Variant.values()) {
            if (variant == Variant.TREE_GHOST) continue; // disabled
            if (exclude != null && variant == exclude) continue; // Skip last variant
            if (isVariantOnCooldown(playerId, variant, currentTime)) continue; // Skip variants on cooldown
            availableVariants.add(variant);
        }
        
        // If no variants available (all on cooldown), allow any except excluded
        if (availableVariants.isEmpty()) {
            for (Variant variant : Variant.values()) {
                if (variant == Variant.TREE_GHOST) continue;
                if (exclude != null && variant == exclude) continue;
                availableVariants.add(variant);
            }
        }
        
        // If still empty, return a safe default
        if (availableVariants.isEmpty()) {
            // Reached only if every variant is excluded. With the current enum, the second pool
            // always has at least 14 entries.
            return Variant.TORCH;
        }
        
        // Every pool member is equally likely; the weights in randomVariant play no part here.
        return availableVariants.get(r.m_188503_(availableVariants.size()));
    }

    // Public helper: ensure an active lure that points toward a destination near the provided structure origin
    public BlockPos scheduleLureForNote(ServerLevel level, BlockPos near, RandomSource r, long time) {
        // Prefer reusing an existing nearby lure so all notes point at the same destination
        Entry existing = findActiveLureNear(level, near, 512);
        // Reusing the nearest lure within 512 blocks on X and Z makes every note in an area point
        // at one target. Only that lure's expiry is pushed out.
        if (existing != null) {
            BlockPos target = existing.lure.target;
            double travelDist = Math.sqrt(near.m_203198_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5));
            // Reuse only grants enough time for the walk. A target 430 blocks away needs ceil(430
            // / 4.3 + 40) = 140 seconds, which is raised to the 180-second floor. At 6000 blocks
            // it would need 1436 seconds and is capped at 1200.
            int needed = (int) Math.ceil((travelDist / 4.3) + 40.0);
            int minTTL = 180;     // 3 min
            int maxTTL = 20 * 60; // 20 min cap for reuse
            int ttl = Math.max(minTTL, Math.min(maxTTL, needed));
            // Math.max means reuse never shortens an earlier expiry, including a permanent one.
            existing.expiresAt = Math.max(existing.expiresAt, time + ttl * 20L);
            return target;
        }

        // Otherwise, create a new lure near the note and try to prepare its site immediately
        BlockPos target = pickLureTargetNear(level, near, r);
        // When 96 random tries fail, the fallback searches for land around the note itself and
        // otherwise uses the note's own column at surface height.
        if (target == null) target = fallbackLureTarget(level, near);
        if (target == null) return null;
        Entry e = new Entry();
        e.dimension = level.m_46472_();
        e.lure = new Lure(target);
        double travelDist = Math.sqrt(near.m_203198_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5));
        // New lures get far more time. A 900-block trip needs ceil(900 / 1.5 + 600) = 1200
        // seconds. That is then clamped between the configured minimum, never under 60, and the
        // configured maximum, never under that minimum.
        int needed = (int) Math.ceil((travelDist / 1.5) + 600.0);
        int minTTL = Math.max(60, Config.LURE_ENTRANCE_TTL_MIN.get());
        int maxTTL = Math.max(minTTL, Config.LURE_ENTRANCE_TTL_MAX.get());
        int ttl = Math.max(minTTL, Math.min(maxTTL, needed));
        if (Config.LURE_ENTRANCE_PERMANENT.get()) {
            e.expiresAt = Long.MAX_VALUE / 4L; // effectively never expire
        } else {
            e.expiresAt = time + ttl * 20L;
        }
        active.add(e);
        // The entry is already active, so everything prepareLureSite carves is rolled back with
        // it. Preparation runs now, even with nobody near the target. If it throws, the lure stays
        // unprepared and processLure retries once a player comes within range.
        try { prepareLureSite(level, e, e.lure); } catch (Throwable ignored) {}
        return target;
    }

    // Prefer a per-player campaign target near this origin. If none, create/reuse and register for this player.
    public BlockPos scheduleLureForNoteFor(ServerPlayer sp, ServerLevel level, BlockPos near, RandomSource r, long time) {
        // Reuse existing campaign for this player if still valid in this dimension
        Entry campaign = campaignByPlayer.get(sp.m_20148_());
        // A stored campaign is dropped when it has no lure, lies in another dimension, or is no
        // longer in the active list because it expired, was unloaded or was rolled back.
        if (campaign != null) {
            boolean valid = campaign.lure != null
                    && campaign.dimension.equals(level.m_46472_())
                    && active.contains(campaign);
            if (!valid) {
                campaignByPlayer.remove(sp.m_20148_());
                campaign = null;
            }
        }
        if (campaign != null) {
            // Carry on with the campaign: extend TTL so it persists until reached
            BlockPos target = campaign.lure.target;
            double travelDist = Math.sqrt(near.m_203198_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5));
            int needed = (int) Math.ceil((travelDist / 4.3) + 40.0);
            int minTTL = 3 * 60;  // 3 min
            int maxTTL = 20 * 60; // 20 min
            int ttl = Math.max(minTTL, Math.min(maxTTL, needed));
            // Like the shared reuse path, this only extends: a longer existing expiry is kept.
            campaign.expiresAt = Math.max(campaign.expiresAt, time + ttl * 20L);
            return target;
        }

        // If no per-player campaign, prefer an existing nearby lure (likely started by someone else)
        Entry existing = findActiveLureNear(level, near, 512);
        // The player is bound to the found entry first. scheduleLureForNote then repeats the same
        // search, lands on the same entry and applies the reuse extension.
        if (existing != null) {
            // Register ownership for this player so they follow the same route
            campaignByPlayer.put(sp.m_20148_(), existing);
            // Also extend its TTL a bit to resume
            return scheduleLureForNote(level, near, r, time);
        }

        // Create a brand-new campaign for this player
        BlockPos target = pickLureTargetNear(level, near, r);
        if (target == null) target = fallbackLureTarget(level, near);
        if (target == null) return null;
        Entry e = new Entry();
        e.dimension = level.m_46472_();
        e.lure = new Lure(target);
        double travelDist = Math.sqrt(near.m_203198_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5));
        int needed = (int) Math.ceil((travelDist / 1.5) + 600.0);
        int minTTL = Math.max(60, Config.LURE_ENTRANCE_TTL_MIN.get());
        int maxTTL = Math.max(minTTL, Config.LURE_ENTRANCE_TTL_MAX.get());
        int ttl = Math.max(minTTL, Math.min(maxTTL, needed));
        if (Config.LURE_ENTRANCE_PERMANENT.get()) {
            e.expiresAt = Long.MAX_VALUE / 4L;
        } else {
            e.expiresAt = time + ttl * 20L;
        }
        active.add(e);
        // Same construction as in scheduleLureForNote, except that the new entry is recorded as
        // this player's campaign before the site is prepared.
        campaignByPlayer.put(sp.m_20148_(), e);
        try { prepareLureSite(level, e, e.lure); } catch (Throwable ignored) {}
        return target;
    }

    /**
     * Returns the nearest lure target in the same dimension within the radius, measured on X and Z
     * only; ties keep the earlier entry in active. Targets 300 and 500 blocks away with a radius
     * of 512 return the 300-block one.
     */
    private Entry findActiveLureNear(ServerLevel level, BlockPos near, int radius) {
        Entry best = null;
        double bestD2 = Double.POSITIVE_INFINITY;
        // Multiplying as a double avoids int overflow for large radii.
        double r2 = radius * (double) radius;
        for (Entry e : active) {
            if (e.lure == null) continue;
            if (!e.dimension.equals(level.m_46472_())) continue;
            BlockPos t = e.lure.target;
            double dx = t.m_123341_() - near.m_123341_();
            double dz = t.m_123343_() - near.m_123343_();
            double d2 = dx*dx + dz*dz;
            if (d2 <= r2 && d2 < bestD2) {
                bestD2 = d2;
                best = e;
            }
        }
        return best;
    }

    /**
     * Returns true after one successful placement. Each budgeted attempt rolls a variant, aims
     * beside the player, snaps to ground and runs the filters. The first attempt that passes and
     * places is registered with a TTL, a cooldown and, if it carries a lure, a campaign binding.
     */
    public boolean trySpawnNear(ServerPlayer sp, long time) {
        if (sp == null || sp.m_284548_() == null || sp.m_284548_().m_5776_()) return false;
        // Normal microstructures are suppressed after escape, but are explicitly allowed in REAWAKENED state.
        if (PlayerFlags.isEscaped(sp) && !PlayerFlags.isReawakened(sp)) return false;
        if (!Config.ENABLE_MICRO_STRUCTURES.get()) {
            if (Config.DEBUG_LOGS.get()) sp.m_213846_(Component.m_237113_("[TheForgotten] disabled: small structures off in config."));
            return false;
        }

        // r is a block radius compared as squared distance. Any other player in the same dimension
        // that close blocks all spawns for this player.
        int r = Config.AUDIENCE_RADIUS.get();
        
        // Check if another player is within the specified radius (prevents multiplayer conflicts)
        for (var other : sp.f_8924_.m_6846_().m_11314_()) {
            if (other == sp) continue;
            if (!other.m_9236_().m_46472_().equals(sp.m_9236_().m_46472_())) continue;
            if (other.m_20280_(sp) <= r * r) {
                if (Config.DEBUG_LOGS.get()) sp.m_213846_(Component.m_237113_("[TheForgotten] gated: audience within " + r + " blocks."));
                return false;
            }
        }

        ServerLevel level = sp.m_284548_();
        RandomSource rand = sp.m_217043_();
        int attempts = Config.STRUCTURE_ATTEMPT_BUDGET.get();

        // These counters only feed the debug message after the loop.
        int dbgNoGround = 0, dbgAngle = 0, dbgTooClose = 0, dbgDensity = 0, dbgVariantFail = 0;

        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_().m_82541_();

        for (int i = 0; i < attempts; i++) {
            // Build an off-screen corridor: 60–120° from the look vector on either side, yaw jitter ±30° within corridor
            Vec3 lookH = new Vec3(look.f_82479_, 0, look.f_82481_);
            // When looking straight up or down there is almost no horizontal component, so +Z
            // stands in as forward.
            if (lookH.m_82556_() < 1.0e-6) lookH = new Vec3(0, 0, 1);
            lookH = lookH.m_82541_();

            // Perp (right) vector in XZ plane
            Vec3 rightH = new Vec3(lookH.f_82481_, 0, -lookH.f_82479_).m_82541_();

            // Choose side and angle within corridor (center 90°, jitter ±30°): span [60°,120°]
            boolean leftSide = rand.m_188499_();
            // An angle of 120 degrees has a cosine of -0.5 and a sine of about 0.87, so the
            // direction is mostly sideways and slightly behind. 60 degrees points slightly ahead,
            // and the ground-based check further down may then reject it.
            double sideCenter = leftSide ? 90.0 : -90.0; // degrees
            double offset = (rand.m_188500_() * 60.0) - 30.0; // [-30,30]
            double angleDeg = sideCenter + offset;
            double angleRad = Math.toRadians(angleDeg);

            // Direction on the horizontal plane at angle from lookH towards rightH
            Vec3 dir = lookH.m_82490_(Math.cos(angleRad)).m_82549_(rightH.m_82490_(Math.sin(angleRad))).m_82541_();

            // The roll happens inside the loop, so each attempt may try a different variant.
            Variant chosen = randomVariantExcluding(rand, lastVariantByPlayer.get(sp.m_20148_()), sp.m_20148_(), time);
            
            // Check global event cooldown for anomaly structures (more serious)
            if (Managers.GLOBAL_EVENT_CD != null) {
                // When the global STRUCTURE_MAJOR event is refused, an anomaly is swapped for a
                // uniformly chosen small variant. This swap does not consult per-player cooldowns
                // or the last-variant exclusion.
                boolean canAnomaly = Managers.GLOBAL_EVENT_CD.canTriggerEvent(
                    sp, time, GlobalEventCooldown.EventType.STRUCTURE_MAJOR);
                if (!canAnomaly && isAnomaly(chosen)) {
                    // Fall back to a minor variant if anomaly is on cooldown
                    chosen = randomMinorVariant(rand);
                }
            }

            // Reawaken-only: slightly bias toward more serious anomaly structures (not nature/tree ghost here).
            if (PlayerFlags.isReawakened(sp) && !isAnomaly(chosen) && rand.m_188500_() < 0.35) {
                // For reawakened players, 35% of attempts that rolled a small variant are replaced
                // by one of the three carving anomalies, each equally likely; BEDROCK_BLOOM is not
                // among them.
                int pick = rand.m_188503_(3);
                chosen = (pick == 0) ? Variant.SHEAR_WALL : (pick == 1) ? Variant.OFFSET_PATCH : Variant.VOID_FISSURE;
            }

            boolean anomaly = isAnomaly(chosen);
            // Phantom blocks land 12 to 22 blocks from the eyes, anomalies 38 to 72, and all other
            // variants 20 to 56.
            double dist;
            // Allow special combination structures to be moderately closer (phantom blocks bridge gap)
            if (chosen == Variant.PHANTOM_BLOCKS) {
                dist = 12.0 + rand.m_188500_() * 10.0;
            } else if (anomaly) {
                dist = 38.0 + rand.m_188500_() * 34.0; // keep anomalies far
            } else {
                dist = 20.0 + rand.m_188500_() * 36.0; // common variants slightly closer
            }
            // The candidate is measured from the eyes, so its Y is eye height, and findGround
            // searches up to 8 blocks down from there.
            Vec3 candidate = eye.m_82549_(dir.m_82490_(dist));

            BlockPos ground = findGround(level, BlockPos.m_274446_(candidate));
            if (ground == null) { dbgNoGround++; continue; }

            // loose angle gate (keep loose when off-screen camera)
            Vec3 look2d = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
            // This check uses the snapped ground block, not the aimed direction, because
            // findGround can shift the spot to a neighbouring column. A dot of 0.60 is about 53
            // degrees; a spot that ends up 50 degrees from forward has a dot of about 0.64 and is
            // rejected.
            Vec3 to2d = new Vec3(ground.m_123341_() + 0.5 - eye.f_82479_, 0, ground.m_123343_() + 0.5 - eye.f_82481_).m_82541_();
            if (look2d.m_82556_() > 1e-4 && to2d.m_82556_() > 1e-4) {
                double dot = look2d.m_82526_(to2d); // [-1..1], 1 == directly ahead
                // Reject spots within ~53° of forward
                if (dot > 0.60) { dbgAngle++; continue; }
            }

            // minimum distance from the player
            if (sp.m_20183_().m_203198_(ground.m_123341_() + 0.5, ground.m_123342_() + 1, ground.m_123343_() + 0.5) < MIN_ANOMALY_DIST_SQ) {
                // The squared distance from the player's block to one block above the ground is
                // compared with 256. A spot 15 blocks away is rejected; one 17 blocks away passes.
                dbgTooClose++; continue;
            }

            // density check against other active structures
            if (countActiveNear(level, ground, ANOMALY_DENSITY_RADIUS) >= ANOMALY_MAX_NEARBY) {
                // The density check runs last, just before placement, because it scans every
                // snapshot of every active entry.
                dbgDensity++; continue;
            }

            // place
            Entry placed = placeVariant(level, ground, chosen, rand, sp, time);
            // placeVariant returns null when the variant finds no room. The attempt then counts as
            // a variant failure and the loop moves on.
            if (placed != null) {
                // TTL rules: configured range; mundane variants 1.5–2.5 min; extend if lure
                int min = Config.STRUCTURE_TTL_MIN.get();
                int max = Config.STRUCTURE_TTL_MAX.get();
                // Anomalies, signs and chests keep the configured TTL range; every other variant
                // lives 90 to 150 seconds.
                if (!isAnomaly(chosen) && chosen != Variant.SIGN && chosen != Variant.CHEST_EMPTY) {
                    min = 90; max = 150; // 1.5–2.5 minutes
                }
                // The TTL is min plus a random value from 0 to max - min inclusive, so 90 and 150
                // give 90 to 150. If the configured max is below the min, the bound becomes 1 and
                // the TTL is exactly min.
                int ttl = min + rand.m_188503_(Math.max(1, (max - min + 1)));
                // Any lure attached during placement, whether by a sign or a chest clue, lengthens
                // the entry to cover the trip to the target.
                if (placed.lure != null) {
                    // extend TTL to allow reaching the lure target
                    // Compute an approximate travel time based on 3D distance
                    double travelDistSqr = sp.m_20183_().m_203198_(placed.lure.target.m_123341_() + 0.5, placed.lure.target.m_123342_() + 0.5, placed.lure.target.m_123343_() + 0.5);
                    double travelDist = Math.sqrt(travelDistSqr);
                    // Assume average speed 1.5 blocks/sec; plus base 600s; cap extension by config
                    int needed = (int) Math.ceil((travelDist / 1.5) + 600.0);
                    int minTTL = Math.max(60, Config.LURE_ENTRANCE_TTL_MIN.get());
                    int maxTTL = Math.max(minTTL, Config.LURE_ENTRANCE_TTL_MAX.get());
                    int extended = Math.max(minTTL, Math.min(maxTTL, needed));
                    // In permanent mode this only lifts the TTL to the configured maximum; the
                    // entry registered here still expires.
                    if (Config.LURE_ENTRANCE_PERMANENT.get()) extended = maxTTL;
                    ttl = Math.max(ttl, extended);
                }
                // Seconds become ticks: 120 seconds from tick 1000 expires at tick 3400.
                placed.expiresAt = time + ttl * 20L;
                active.add(placed);
                // This is recorded only on success, so failed attempts leave the next call's
                // exclusion unchanged.
                lastVariantByPlayer.put(sp.m_20148_(), chosen);
                
                // Set cooldown for this variant for this player
                setVariantCooldown(sp.m_20148_(), chosen, time);
                
                // Mark serious structure events in global cooldown (anomalies)
                boolean seriousStructure = (placed.lure != null) || isAnomaly(chosen);
                // Entries carrying a lure count as major events even when the variant is a sign or
                // a chest, so they also start the global cooldown.
                if (seriousStructure && Managers.GLOBAL_EVENT_CD != null) {
                    Managers.GLOBAL_EVENT_CD.markEvent(
                        sp, time, GlobalEventCooldown.EventType.STRUCTURE_MAJOR);
                }
                // A newly placed lure replaces whatever campaign this player had before.
                if (placed.lure != null) {
                    // Remember the current campaign for this player
                    campaignByPlayer.put(sp.m_20148_(), placed);
                }
                if (Config.DEBUG_LOGS.get()) {
                    String name = humanName(chosen);
                    sp.m_213846_(Component.m_237113_(String.format("[TheForgotten] %s placed at %s in %s TTL=%ds",
                            name, ground, level.m_46472_().m_135782_(), ttl)));
                }
                return true;
            } else {
                dbgVariantFail++;
            }
        }

        if (Config.DEBUG_LOGS.get()) {
            String msg = String.format("[TheForgotten] placement failed: noGround=%d angle=%d tooClose=%d density=%d variantFail=%d (budget=%d)",
                    dbgNoGround, dbgAngle, dbgTooClose, dbgDensity, dbgVariantFail, attempts);
            sp.m_213846_(Component.m_237113_(msg));
            LOGGER.info(msg);
        }
        return false;
    }

    // Find a nearby land column around (x,z) by sampling a grid within maxRadius (blocks)
    private BlockPos findNearestLand(ServerLevel level, int x, int z, int maxRadius) {
        // Samples every third column in a square of side 2 * maxRadius + 1. With 512 that is 342
        // by 342, about 117,000 columns, each costing a biome lookup and up to nine heightmap
        // reads. The closest column that is in neither excluded biome tag and has no surface water
        // nearby wins. Its Y is 0, and callers fill in the height.
        BlockPos best = null;
        double bestD2 = Double.POSITIVE_INFINITY;
        for (int dx = -maxRadius; dx <= maxRadius; dx += 3) {
            for (int dz = -maxRadius; dz <= maxRadius; dz += 3) {
                int cx = x + dx, cz = z + dz;
                Holder<Biome> bh = level.m_204166_(new BlockPos(cx, level.m_5736_(), cz));
                if (bh.m_203656_(BiomeTags.f_207603_) || bh.m_203656_(BiomeTags.f_207605_) || isWaterAtSurface(level, cx, cz)) continue;
                double d2 = dx * (double) dx + dz * (double) dz;
                if (d2 < bestD2) {
                    bestD2 = d2;
                    best = new BlockPos(cx, 0, cz);
                }
            }
        }
        return best;
    }

    // Follow text is disabled: always blank lines
    private static String[] creepyFollowLines(BlockPos p) {
        // The target argument is ignored, so every caller writes four blank lines and lure signs
        // show no text.
        return new String[] {"", "", "", ""};
    }

    /**
     * Exactly these four variants get the longest cooldown, the farthest placement distance and
     * the configured TTL range.
     */
    private boolean isAnomaly(Variant v) {
        return v == Variant.SHEAR_WALL || v == Variant.OFFSET_PATCH || v == Variant.VOID_FISSURE || v == Variant.BEDROCK_BLOOM;
    }

    // Weighted random: rare anomalies much less frequent than mundane variants (with ability to exclude anomalies)
    private Variant randomVariant(RandomSource r) { return randomVariant(r, true); }
    /**
     * With anomalies allowed, 15% of calls return one of the four anomalies, 3.75% each. The rest
     * return one of eleven small variants, about 7.7% each. TREE_GHOST is never returned.
     */
    private Variant randomVariant(RandomSource r, boolean allowAnomalies) {
        Variant[] nonAnoms = new Variant[] {
                Variant.TORCH, Variant.CRAFTING_TABLE, Variant.PHANTOM_BLOCKS, Variant.CHEST_EMPTY,
                Variant.FURNACE, Variant.LADDER, Variant.REDSTONE_TORCH, Variant.REDSTONE_RITUAL,
                Variant.SIGN, Variant.THREATENING_SIGNS, Variant.CROSS
        };
        if (!allowAnomalies) {
            return nonAnoms[r.m_188503_(nonAnoms.length)];
        }
        Variant[] anoms = new Variant[] {Variant.SHEAR_WALL, Variant.OFFSET_PATCH, Variant.VOID_FISSURE, Variant.BEDROCK_BLOOM};
        double pAnom = 0.15; // 15% total anomalies, distributed equally
        boolean pickAnom = r.m_188500_() < pAnom;
        if (pickAnom) return anoms[r.m_188503_(anoms.length)];
        return nonAnoms[r.m_188503_(nonAnoms.length)];
    }

    /**
     * The switch covers every enum value without a default, so adding a Variant without a label
     * fails compilation. The labels appear only in the debug placement message.
     */
    private static String humanName(Variant v) {
        return switch (v) {
            case TORCH -> "Torch";
            case CRAFTING_TABLE -> "Crafting Table";
            case FURNACE -> "Furnace";
            case LADDER -> "Ladder";
            case REDSTONE_TORCH -> "Redstone Torch";
            case CROSS -> "Cross";
            case PHANTOM_BLOCKS -> "Phantom Blocks";
            case CHEST_EMPTY -> "Empty Chest";
            case SIGN -> "Sign";
            case THREATENING_SIGNS -> "Threatening Signs";
            case REDSTONE_RITUAL -> "Redstone Cross with Torches";
            case BEDROCK_BLOOM -> "Bedrock Pillars";
            case SHEAR_WALL -> "Vertical Air Seam";
            case OFFSET_PATCH -> "Shaved Chunk Top";
            case VOID_FISSURE -> "Vertical Ground Crack";
            case TREE_GHOST -> "Tree Copy";
        };
    }

    // Weighted random for minor variants only (uses randomVariant with no anomalies)
    private Variant randomMinorVariant(RandomSource r) {
        return randomVariant(r, false);
    }

    /**
     * near is the snapped ground block. Furnace, ladder and chest receive the cell above it
     * instead. Every path returns an entry of snapshots or null, and the variant flags are stamped
     * afterwards, only on success.
     */
    private Entry placeVariant(ServerLevel level, BlockPos near, Variant v, RandomSource r, ServerPlayer owner, long now) {
        Entry result = switch (v) {
            case TORCH -> placeTorch(level, near);
            case CRAFTING_TABLE -> placeSimple(level, near, Blocks.f_50091_.m_49966_());
            case FURNACE -> placeFacing(level, near.m_7494_(), Blocks.f_50094_.m_49966_());
            case LADDER -> placeLadder(level, near.m_7494_());
            case REDSTONE_TORCH -> placeRedstoneTorch(level, near);
            case CROSS -> placeCross(level, near, r);
            case PHANTOM_BLOCKS -> placeInventoryBlock(level, near, owner, r);
            case CHEST_EMPTY -> placeChestPossiblyClue(level, near.m_7494_(), r, owner, now);
            // There are three outcomes: a lure sign joined to an existing lure, a lure sign that
            // starts a new lure, or a plain sign. The plain sign is used when the 75% roll fails,
            // when the global event is refused, or when no target can be picked.
            case SIGN -> {
                // 75% chance to try a lure sign; otherwise a plain sign with lore text
                if (r.m_188500_() < 0.75) {
                    if (Managers.GLOBAL_EVENT_CD != null && !Managers.GLOBAL_EVENT_CD.canTriggerEvent(owner, now,
                            GlobalEventCooldown.EventType.STRUCTURE_MAJOR)) {
                        yield placeSign(level, near, owner != null ? personalCreepyText(owner, r) : randomSafeSignText(r), r);
                    }
                    // Prefer the player's campaign in this dimension, else any nearby lure
                    Entry campaign = owner != null ? campaignByPlayer.get(owner.m_20148_()) : null;
                    // A campaign in another dimension is ignored here but stays registered for the
                    // player.
                    if (campaign != null && !campaign.dimension.equals(level.m_46472_())) campaign = null;
                    if (campaign == null) campaign = findActiveLureNear(level, near, 512);
                    if (campaign != null) {
                        BlockPos target = campaign.lure.target;
                        String[] lines = creepyFollowLines(target);
                        // The sign gets its own entry, and its snapshots are copied into the
                        // campaign so the campaign also undoes the sign.
                        Entry placed = placeSignLinesNear(level, near, lines, r);
                        if (placed != null) {
                            // The last snapshot is the sign block itself, so the trail and the
                            // hint start from it.
                            BlockPos signOrigin = extractPrimaryPos(placed, near);
                            campaign.snapshots.addAll(placed.snapshots);
                            try {
                                Snapshot last = placed.snapshots.get(placed.snapshots.size() - 1);
                                campaign.lure.signPos = last.pos;
                            } catch (Throwable ignored) {}
                            double travelDist = Math.sqrt(signOrigin.m_203198_(target.m_123341_() + 0.5,
                                    target.m_123342_() + 0.5, target.m_123343_() + 0.5));
                            int needed = (int) Math.ceil((travelDist / 4.3) + 40.0);
                            int minTTL = 180;
                            int maxTTL = 1200;
                            int ttl = Math.max(minTTL, Math.min(maxTTL, needed));
                            campaign.expiresAt = Math.max(campaign.expiresAt, now + ttl * 20L);
                            // Trail signs and the axis hint go into the campaign entry, not into
                            // the sign entry that is returned.
                            placeBreadcrumbTrail(level, campaign, signOrigin, target, r);
                            // Only one coordinate of the target is hinted, chosen at random
                            // between X and Z.
                            char axis = r.m_188499_() ? 'X' : 'Z';
                            int val = axis == 'X' ? target.m_123341_() : target.m_123343_();
                            placeAxisHintSign(level, campaign, signOrigin, axis, val, r);
                        } else if (Config.DEBUG_LOGS.get()) {
                            LOGGER.warn("[TheForgotten] Failed to place lure sign (campaign) near {}", near);
                        }
                        // trySpawnNear then gives this sign entry its own TTL and adds it to
                        // active as well.
                        yield placed;
                    }
                    // No lure nearby: start a new one from this sign
                    BlockPos target = pickLureTargetNear(level, near, r);
                    // A new lure stores its target in the sign's own entry, which becomes the
                    // campaign. The shaft is not carved here; processLure does that once a player
                    // comes within range.
                    if (target != null) {
                        String[] lines = creepyFollowLines(target);
                        Entry e = placeSignLinesNear(level, near, lines, r);
                        if (e != null) {
                            BlockPos signOrigin = extractPrimaryPos(e, near);
                            e.lure = new Lure(target);
                            try {
                                Snapshot last = e.snapshots.get(e.snapshots.size() - 1);
                                e.lure.signPos = last.pos;
                            } catch (Throwable ignored) {}
                            placeBreadcrumbTrail(level, e, signOrigin, target, r);
                            char axis = r.m_188499_() ? 'X' : 'Z';
                            int val = axis == 'X' ? target.m_123341_() : target.m_123343_();
                            placeAxisHintSign(level, e, signOrigin, axis, val, r);
                            if (owner != null) {
                                // Without an owner, the lure still exists and can be found by
                                // findActiveLureNear, but nobody is bound to it.
                                campaignByPlayer.put(owner.m_20148_(), e);
                            }
                        } else if (Config.DEBUG_LOGS.get()) {
                            LOGGER.warn("[TheForgotten] Failed to place new lure sign near {}", near);
                        }
                        yield e;
                    }
                }
                // Plain signs use the personal message set when an owner is known, and the text
                // pool otherwise.
                yield placeSign(level, near, owner != null ? personalCreepyText(owner, r) : randomSafeSignText(r), r);
            }
            case THREATENING_SIGNS -> placeThreateningSigns(level, near, r);
            case REDSTONE_RITUAL -> placeRedstoneRitual(level, near, r);
            case BEDROCK_BLOOM -> placeBedrockBloom(level, near, r);
            case SHEAR_WALL -> placeShearWall(level, near, r);
            case OFFSET_PATCH -> placeOffsetPatch(level, near, r);
            case VOID_FISSURE -> placeVoidFissure(level, near, r);
            case TREE_GHOST -> {
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.info("[TheForgotten] TREE_GHOST placement skipped (disabled).");
                }
                yield null;
            }
        };
        
        // Set variant and disappearance flags on the entry
        if (result != null) {
            result.variant = v;
            result.canDisappear = canDisappear(v);
            result.hasDisappeared = false; // Reset in case of re-placement
        }
        
        return result;
    }

    /**
     * Clears two parallel columns of cells through the middle of near's chunk: local offsets 7 and
     * 8 on one axis, and all 16 positions on the other.
     */
    private Entry placeShearWall(ServerLevel level, BlockPos near, RandomSource r) {
        LevelChunk chunk = level.m_46745_(near);
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        boolean alongX = r.m_188499_();
        int seamA0 = 7, seamA1 = 8;
        Entry e = new Entry(); e.dimension = level.m_46472_();
        for (int a = 0; a < 16; a++) {
            for (int seam = 0; seam < 2; seam++) {
                int aa = seam == 0 ? seamA0 : seamA1;
                int x = alongX ? baseX + aa : baseX + a;
                int z = alongX ? baseZ + a : baseZ + aa;
                int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // A fresh depth is rolled for each column, giving the seam a ragged floor. Both
                // ends are included, so a depth of 8 to 14 clears 9 to 15 cells.
                int depth = 8 + r.m_188503_(7); // carve 8..14 blocks deep downward
                // Clamping to one above the minimum height leaves the lowest layer of the world
                // untouched.
                int bottom = Math.max(level.m_141937_() + 1, surfaceY - depth);
                for (int y = surfaceY; y >= bottom; y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    replaceAndSnap(level, e, p, Blocks.f_50016_.m_49966_());
                }
            }
        }
        // Returns null only if every position failed the loaded check.
        return e.snapshots.isEmpty() ? null : e;
    }

    /**
     * Raises 3 to 6 pillars, each 3 to 5 blocks tall, at offsets of up to 3 or 4 blocks from near.
     * Each pillar starts at its column's heightmap Y and copies the state found there.
     */
    private Entry placeBedrockBloom(ServerLevel level, BlockPos near, RandomSource r) {
        Entry e = new Entry(); e.dimension = level.m_46472_();
        int pillars = 3 + r.m_188503_(4); // 3–6
        int radius = 3 + r.m_188503_(2);  // 3–4
        for (int i = 0; i < pillars; i++) {
            // The offset runs from -radius to radius. Two pillars can land in the same column; the
            // second then records the first's blocks as its previous states, and newest-first
            // rollback still ends on the original.
            int dx = r.m_188503_(radius * 2 + 1) - radius;
            int dz = r.m_188503_(radius * 2 + 1) - radius;
            BlockPos columnBase = near.m_7918_(dx, 0, dz);
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, columnBase.m_123341_(), columnBase.m_123343_());
            // start from ground below trees
            columnBase = new BlockPos(columnBase.m_123341_(), surfaceY, columnBase.m_123343_());
            // mimic local terrain block as base
            BlockState baseBlock = level.m_8055_(columnBase);
            // The cell at the heightmap Y can be empty or fluid, and in that case a fixed block is
            // used instead.
            if (baseBlock.m_60795_() || baseBlock.m_60819_().m_76170_()) {
                baseBlock = Blocks.f_50652_.m_49966_();
            }
            int height = 3 + r.m_188503_(3); // 3–5
            for (int h = 0; h < height; h++) {
                BlockPos p = columnBase.m_6630_(h);
                replaceAndSnap(level, e, p, baseBlock);
            }
        }
        return e.snapshots.isEmpty() ? null : e;
    }

    /**
     * Clears the top 3 to 5 layers of all 256 columns in near's chunk. One depth is shared by the
     * whole chunk, so the result is an even shaved layer.
     */
    private Entry placeOffsetPatch(ServerLevel level, BlockPos near, RandomSource r) {
        LevelChunk chunk = level.m_46745_(near);
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        int depth = 3 + r.m_188503_(3); // 3..5 layers thick
        Entry e = new Entry(); e.dimension = level.m_46472_();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = baseX + dx;
                int z = baseZ + dz;
                int yTop = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                int yBottom = Math.max(level.m_141937_() + 1, yTop - depth + 1);
                for (int y = yTop; y >= yBottom; y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    replaceAndSnap(level, e, p, Blocks.f_50016_.m_49966_());
                }
            }
        }
        return e.snapshots.isEmpty() ? null : e;
    }

    /**
     * Clears a straight line of 6 to 11 columns starting at near and running toward +X or +Z.
     * yBottom is yTop minus 6 to 15, so each column loses 7 to 16 cells, and never goes below
     * minimum height + 5.
     */
    private Entry placeVoidFissure(ServerLevel level, BlockPos near, RandomSource r) {
        boolean alongX = r.m_188499_();
        int len = 6 + r.m_188503_(6); // 6..11 columns
        int startX = near.m_123341_();
        int startZ = near.m_123343_();
        Entry e = new Entry(); e.dimension = level.m_46472_();
        for (int i = 0; i < len; i++) {
            int x = alongX ? startX + i : startX;
            int z = alongX ? startZ : startZ + i;
            int yTop = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            int yBottom = Math.max(level.m_141937_() + 5, yTop - (6 + r.m_188503_(10))); // carve 6..15 deep
            for (int y = yTop; y >= yBottom; y--) {
                replaceAndSnap(level, e, new BlockPos(x, y, z), Blocks.f_50016_.m_49966_());
            }
        }
        return e.snapshots.isEmpty() ? null : e;
    }

    /**
     * Needs a 5 by 7 by 5 space above the ground to pass both state checks; it then builds a 4 or
     * 5 block trunk, a two-block arm on one side, a one-block arm on the other and a slab on top.
     */
    private Entry placeTreeGhost(ServerLevel level, BlockPos near, RandomSource r) {
        // find decent ground
        BlockPos ground = findGround(level, near);
        if (ground == null) return null;
        // ensure sufficient headroom
        BlockPos base = ground.m_7494_();
        AABB footprint = new AABB(base.m_7918_(-2, 0, -2), base.m_7918_(2, 6, 2));
        // quick headroom check
        for (int x = (int) footprint.f_82288_; x <= (int) footprint.f_82291_; x++) {
            for (int y = (int) footprint.f_82289_; y <= (int) footprint.f_82292_; y++) {
                for (int z = (int) footprint.f_82290_; z <= (int) footprint.f_82293_; z++) {
                    BlockPos check = new BlockPos(x, y, z);
                    if (!level.m_8055_(check).m_247087_() && !level.m_8055_(check).m_60795_()) {
                        return null; // occupied
                    }
                }
            }
        }
        Entry e = new Entry(); e.dimension = level.m_46472_();
        int trunkHeight = 4 + r.m_188503_(2); // 4..5
        // trunk: weathered ends, plain middle
        BlockState vertical = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
        BlockState weathered = Blocks.f_50010_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
        for (int i = 0; i < trunkHeight; i++) {
            BlockPos p = base.m_6630_(i);
            // The first and last trunk blocks use the second state; the blocks in between use the
            // first.
            BlockState state = (i == 0 || i == trunkHeight - 1) ? weathered : vertical;
            replaceAndSnap(level, e, p, state);
        }
        // horizontal branch/stub choose axis
        BlockPos top = base.m_6630_(trunkHeight - 1);
        Direction.Axis axis = r.m_188499_() ? Direction.Axis.X : Direction.Axis.Z;
        // pick a fixed planar direction for this ghost (no diagonal)
        Direction longDir = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction shortDir = longDir.m_122424_();
        // randomly flip for variety
        if (r.m_188499_()) {
            // Swapping the two directions decides which side gets the long arm.
            Direction tmp = longDir; longDir = shortDir; shortDir = tmp;
        }
        BlockState horizontal = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
        BlockState exposed = Blocks.f_50010_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
        // long arm (2 blocks) in long direction
        int longArm = 2;
        int shortArm = 1;
        for (int i = 1; i <= longArm; i++) {
            BlockPos p = top.m_5484_(longDir, i);
            replaceAndSnap(level, e, p, horizontal);
        }
        // short arm (1 block) in opposite direction
        for (int i = 1; i <= shortArm; i++) {
            BlockPos p = top.m_5484_(shortDir, i);
            replaceAndSnap(level, e, p, horizontal);
        }
        // short arm tip uses the exposed variant
        BlockPos cutTip = top.m_5484_(shortDir, shortArm);
        // The short arm is one block, so its tip is the cell just written. The second write
        // records another snapshot of that cell, and newest-first rollback still restores the
        // original.
        replaceAndSnap(level, e, cutTip, exposed);
        // top slab cap
        BlockState slab = Blocks.f_50398_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.TOP);
        replaceAndSnap(level, e, top.m_7494_(), slab);
        return e.snapshots.isEmpty() ? null : e;
    }

    // Debug helper: place a specific variant about 28 blocks behind the player
    public boolean debugPlaceVariant(ServerPlayer sp, Variant v) {
        // Skips every gate in trySpawnNear: audience, angle, distance, density and cooldowns. It
        // records no cooldown or last variant, though placeVariant can still bind a lure sign or
        // chest clue to the player.
        ServerLevel level = sp.m_284548_();
        RandomSource r = level.m_213780_();
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_().m_82541_();
        // Horizontal look vector in the XZ plane
        Vec3 lookH = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (lookH.m_82556_() < 1.0e-6) lookH = new Vec3(0, 0, 1);
        lookH = lookH.m_82541_();
        Vec3 behind = lookH.m_82490_(-1.0);
        // slight sideways jitter to avoid exact same spot each time
        Vec3 rightH = new Vec3(behind.f_82481_, 0, -behind.f_82479_).m_82541_();
        // Jitter of up to 0.2 of a sideways unit vector turns the direction by at most about 11
        // degrees.
        Vec3 dir = behind.m_82549_(rightH.m_82490_((r.m_188500_() - 0.5) * 0.4)).m_82541_();
        double dist = 28.0;
        Vec3 target = eye.m_82549_(dir.m_82490_(dist));
        BlockPos ground = findGround(level, BlockPos.m_274446_(target));
        // Without ground behind the player, the block under their feet is used.
        if (ground == null) {
            // fallback: at player
            ground = sp.m_20183_().m_7918_(0, -1, 0);
        }
        Entry placed = placeVariant(level, ground, v, r, sp, sp.f_8924_.m_129921_());
        if (placed == null) return false;
        // A fixed 180 seconds, ignoring config and lure extensions; a lure started here also ends
        // then unless a note or sign extends it.
        int ttl = 180; // 3 minutes for debug
        placed.expiresAt = sp.f_8924_.m_129921_() + ttl * 20L;
        active.add(placed);
        return true;
    }

    /**
     * The cell above ground must be replaceable and the ground must hold a block. replaceSingle
     * then refuses anything other than an empty cell or the one replaceable block type, so terrain
     * is not overwritten.
     */
    private Entry placeTorch(ServerLevel level, BlockPos near) {
        BlockPos above = findOpenAbove(level, near);
        if (above == null) return null;
        BlockPos support = above.m_7495_();
        if (!canStandOn(level, support)) return null;
        return replaceSingle(level, above, Blocks.f_50081_.m_49966_());
    }

    private Entry placeRedstoneTorch(ServerLevel level, BlockPos near) {
        BlockPos above = findOpenAbove(level, near);
        if (above == null) return null;
        BlockPos support = above.m_7495_();
        if (!canStandOn(level, support)) return null;
        return replaceSingle(level, above, Blocks.f_50174_.m_49966_());
    }

    /**
     * Draws a plus of nine cells with arms two long, plus four corner pieces at (±2, ±2), on the
     * layer above ground. Each cell is placed on its own when replaceable and supported, so uneven
     * ground shows part of the pattern. Returns null if none fit.
     */
    private Entry placeRedstoneRitual(ServerLevel level, BlockPos near, RandomSource r) {
        BlockPos ground = findGround(level, near);
        if (ground == null) return null;
        BlockPos origin = ground.m_7494_();
        Entry e = new Entry(); e.dimension = level.m_46472_();

        // simple plus dust on ground layer
        int[][] dustOffsets = new int[][] {
                {0,0}, {1,0}, {2,0}, {-1,0}, {-2,0}, {0,1}, {0,2}, {0,-1}, {0,-2}
        };
        // torches at the four corners
        int[][] torchOffsets = new int[][] { {2,2}, {2,-2}, {-2,2}, {-2,-2} };

        boolean any = false;
        for (int[] d : dustOffsets) {
            BlockPos p = origin.m_7918_(d[0], 0, d[1]);
            if (isReplaceable(level, p) && canStandOn(level, p.m_7495_())) {
                replaceAndSnap(level, e, p, Blocks.f_50088_.m_49966_());
                any = true;
            }
        }
        for (int[] t : torchOffsets) {
            BlockPos p = origin.m_7918_(t[0], 0, t[1]);
            if (isReplaceable(level, p) && canStandOn(level, p.m_7495_())) {
                replaceAndSnap(level, e, p, Blocks.f_50174_.m_49966_());
                any = true;
            }
        }
        return any ? e : null;
    }

    /**
     * The cross copies the ground material. It takes the block below when the ground is one of the
     * two overridable ground blocks, and swaps falling blocks for a fixed solid block so the cross
     * is not made of a block type that falls.
     */
    private Entry placeCross(ServerLevel level, BlockPos near, RandomSource r) {
        BlockPos ground = findGround(level, near);
        if (ground == null) return null;
        if (!canStandOn(level, ground)) return null;
        // Determine base material
        BlockState base = level.m_8055_(ground);
        if (base.m_60713_(Blocks.f_50125_) || base.m_60713_(Blocks.f_50127_)) {
            BlockState below = level.m_8055_(ground.m_7495_());
            if (!below.m_60795_()) base = below;
        }
        if (base.m_60734_() instanceof FallingBlock) base = Blocks.f_50069_.m_49966_();

        Entry e = new Entry(); e.dimension = level.m_46472_();
        // Only modify ground if it's snow; leave natural blocks untouched
        BlockState gState = level.m_8055_(ground);
        if (gState.m_60713_(Blocks.f_50125_) || gState.m_60713_(Blocks.f_50127_)) {
            // The ground is rewritten only in that case, turning it into the base material.
            replaceAndSnap(level, e, ground, base);
        }
        // Cross relative to ground: (0,0): base, (0,3): top, (-1,2),(0,2),(1,2): arms, (0,1): pillar
        int[][] offsets = new int[][] { {0,0,0}, {0,3,0}, {-1,2,0}, {0,2,0}, {1,2,0}, {0,1,0} };
        // Require full pillar to be placeable; arms are optional
        BlockPos c0 = ground;
        // c0 is the ground block itself, so the cross only appears where the ground is one of the
        // types canOverrideForCross accepts. All four pillar cells must pass, or nothing is built.
        BlockPos c1 = ground.m_7918_(0,1,0);
        BlockPos c2 = ground.m_7918_(0,2,0);
        BlockPos c3 = ground.m_7918_(0,3,0);
        if (!(canOverrideForCross(level, c0) && canOverrideForCross(level, c1) && canOverrideForCross(level, c2) && canOverrideForCross(level, c3))) {
            return null;
        }
        boolean any = false;
        for (int[] d : offsets) {
            BlockPos p = ground.m_7918_(d[0], d[1], d[2]);
            // Arm cells that fail the test are simply skipped.
            if (canOverrideForCross(level, p)) { replaceAndSnap(level, e, p, base); any = true; }
        }
        return any ? e : null;
    }

    /**
     * Refuses cells that fail the loaded check and cells holding either fluid type that isWater
     * tests. It then accepts air, the two overridable ground blocks, bush and carpet blocks and a
     * fixed list of block types; anything else blocks the cross.
     */
    private boolean canOverrideForCross(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) return false;
        // Avoid waterlogged areas for cross
        if (!level.m_6425_(pos).m_76178_()) {
            // we allow placing into air bubbles (non-water), skip water columns
            if (level.m_6425_(pos).m_76152_() == Fluids.f_76193_ || level.m_6425_(pos).m_76152_() == Fluids.f_76192_) return false;
        }
        // Always allow true air
        if (level.m_46859_(pos)) return true;
        BlockState s = level.m_8055_(pos);
        // Allow overriding blocks that are safe to replace
        if (s.m_60713_(Blocks.f_50125_)) return true;
        if (s.m_60713_(Blocks.f_50127_)) return true;
        // allow overriding natural plants/decoration
        if (s.m_60734_() instanceof BushBlock) return true; // grass, flowers, saplings
        if (s.m_60734_() instanceof CarpetBlock) return true; // carpets
        if (s.m_60713_(Blocks.f_152543_)) return true;
        if (s.m_60713_(Blocks.f_50440_)) return true;
        if (s.m_60713_(Blocks.f_50493_)) return true;
        if (s.m_60713_(Blocks.f_50546_)) return true;
        if (s.m_60713_(Blocks.f_152549_)) return true;
        if (s.m_60713_(Blocks.f_50599_)) return true;
        if (s.m_60713_(Blocks.f_50195_)) return true;
        if (s.m_60713_(Blocks.f_220864_)) return true;
        if (s.m_60713_(Blocks.f_49994_)) return true;
        return false;
    }

    /**
     * Because wall.relative(opposite) is near itself, every direction tries the same cell. The
     * first non-air horizontal neighbour serves as the wall, and the ladder faces away from it.
     */
    private Entry placeLadder(ServerLevel level, BlockPos near) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos wall = near.m_121945_(d);
            if (level.m_46859_(wall)) continue; // need a wall to attach to
            BlockPos place = wall.m_121945_(d.m_122424_());
            if (!isReplaceable(level, place)) continue;
            Entry e = replaceSingle(level, place, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, d.m_122424_()));
            if (e != null) return e;
        }
        return null;
    }

    // Fallback: choose nearest land from origin; if none, just use origin at surface
    private BlockPos fallbackLureTarget(ServerLevel level, BlockPos origin) {
        // The 512-block land search is the costliest step here. If it finds nothing, the origin's
        // own column is used even over water.
        BlockPos land = findNearestLand(level, origin.m_123341_(), origin.m_123343_(), 512);
        int x = land != null ? land.m_123341_() : origin.m_123341_();
        int z = land != null ? land.m_123343_() : origin.m_123343_();
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * As with placeLadder, the sign always goes into near itself, facing away from the first
     * non-air neighbour, with the text written on the first front line.
     */
    private Entry placeWallSign(ServerLevel level, BlockPos near, String text) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos wall = near.m_121945_(d);
            if (level.m_8055_(wall).m_60795_()) continue;
            BlockPos place = wall.m_121945_(d.m_122424_());
            if (!isReplaceable(level, place)) continue;
            BlockState state = Blocks.f_50158_.m_49966_().m_61124_(WallSignBlock.f_58064_, d.m_122424_());
            Entry e = replaceSingle(level, place, state);
            if (e != null) {
                BlockEntity be = level.m_7702_(place);
                if (be instanceof SignBlockEntity sign) {
                    try {
                        SignText front = sign.m_277142_();
                        front = front.m_276913_(0, Component.m_237113_(text));
                        sign.m_276956_(front, true);
                        sign.m_6596_();
                        // The update call with the same state before and after notifies listeners
                        // so the changed text reaches clients.
                        level.m_7260_(place, state, state, 3);
                    } catch (Throwable ignored) {}
                }
                return e;
            }
        }
        return null;
    }

    private Entry placeStandingSign(ServerLevel level, BlockPos near, String text, RandomSource r) {
        BlockPos place = findOpenAbove(level, near);
        if (place == null) return null;
        // One of 16 rotation values for the standing sign, chosen at random.
        int rot = r.m_188503_(16);
        BlockState state = Blocks.f_50095_.m_49966_().m_61124_(BlockStateProperties.f_61390_, rot);
        Entry e = replaceSingle(level, place, state);
        if (e != null) {
            // write the text onto the front of the sign
            BlockEntity be = level.m_7702_(place);
            if (be instanceof SignBlockEntity sign) {
                try {
                    SignText front = sign.m_277142_();
                    front = front.m_276913_(0, Component.m_237113_(text));
                    sign.m_276956_(front, true);
                    sign.m_6596_();
                    level.m_7260_(place, state, state, 3);
                } catch (Throwable ignored) {}
            }
            return e;
        }
        return null;
    }

    /**
     * Tries a standing sign above near, then a wall sign in near, then the ring search around
     * near; only the last path writes through writeSignLines.
     */
    private Entry placeSign(ServerLevel level, BlockPos near, String text, RandomSource r) {
        // Try directly above as a standing sign first
        Entry e = placeStandingSign(level, near, text, r);
        if (e != null) return e;
        // Try adjacent wall positions as a tidy wall sign
        e = placeWallSign(level, near, text);
        if (e != null) return e;
        // Fallback to any workable spot nearby
        String[] lines = new String[] { text, "", "", "" };
        return placeSignLinesNear(level, near, lines, r);
    }

    private Entry placeStandingSignLines(ServerLevel level, BlockPos near, String[] lines, RandomSource r) {
        BlockPos place = findOpenAbove(level, near);
        if (place == null) return null;
        int rot = r.m_188503_(16);
        BlockState state = Blocks.f_50095_.m_49966_().m_61124_(BlockStateProperties.f_61390_, rot);
        Entry e = replaceSingle(level, place, state);
        if (e != null) {
            writeSignLines(level, place, state, lines);
            return e;
        }
        return null;
    }

    private Entry placeWallSignLines(ServerLevel level, BlockPos near, String[] lines) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos wall = near.m_121945_(d);
            if (level.m_8055_(wall).m_60795_()) continue;
            BlockPos place = wall.m_121945_(d.m_122424_());
            if (!isReplaceable(level, place)) continue;
            BlockState state = Blocks.f_50158_.m_49966_().m_61124_(WallSignBlock.f_58064_, d.m_122424_());
            Entry e = replaceSingle(level, place, state);
            if (e != null) {
                writeSignLines(level, place, state, lines);
                return e;
            }
        }
        return null;
    }

    private Entry placeSignLines(ServerLevel level, BlockPos near, String[] lines, RandomSource r) {
        Entry e = placeStandingSignLines(level, near, lines, r);
        if (e != null) return e;
        return placeWallSignLines(level, near, lines);
    }

    // More resilient sign placement: try the exact spot, then a few nearby columns.
    private Entry placeSignLinesNear(ServerLevel level, BlockPos near, String[] lines, RandomSource r) {
        // Tries the exact spot first, then rings of radius 1, 2 and 3 at the same Y, which hold 8,
        // 16 and 24 cells. That is at most 49 positions, each trying a standing sign before a wall
        // sign.
        Entry direct = placeSignLines(level, near, lines, r);
        if (direct != null) return direct;
        int maxRadius = 3;
        for (int radius = 1; radius <= maxRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // only ring exterior of current radius
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    BlockPos candidate = near.m_7918_(dx, 0, dz);
                    Entry attempt = placeSignLines(level, candidate, lines, r);
                    if (attempt != null) {
                        if (Config.DEBUG_LOGS.get()) LOGGER.info("[TheForgotten] Lure sign fallback succeeded at {} (radius {})", candidate, radius);
                        return attempt;
                    }
                }
            }
        }
        if (Config.DEBUG_LOGS.get()) LOGGER.warn("[TheForgotten] Lure sign placement failed after fallback around {}", near);
        return null;
    }

    /**
     * Spaces 2 to 4 standing signs evenly along the straight X/Z line toward the target. The line
     * is split into steps + 1 parts, so no sign lands on either end: 900 blocks and 2 steps put
     * signs at 300 and 600 blocks. Failed signs are skipped.
     */
    private void placeBreadcrumbTrail(ServerLevel level, Entry into, BlockPos from, BlockPos target, RandomSource r) {
        int steps = 2 + r.m_188503_(3); // 2..4 stages
        double dx = target.m_123341_() - from.m_123341_();
        double dz = target.m_123343_() - from.m_123343_();
        // The floor of 1.0 avoids dividing by zero when from and target share a column.
        double len = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
        double ux = dx / len;
        double uz = dz / len;
        for (int i = 1; i <= steps; i++) {
            int px = from.m_123341_() + (int) Math.round(ux * (i * (len / (steps + 1))));
            int pz = from.m_123343_() + (int) Math.round(uz * (i * (len / (steps + 1))));
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
            BlockPos ground = new BlockPos(px, y - 1, pz);
            Entry e = placeStandingSign(level, ground, ">>>", r);
            if (e != null) into.snapshots.addAll(e.snapshots);
        }
    }

    // Partial axis hint: signs show X/Z buckets instead of exact coordinates
    private void placeAxisHintSign(ServerLevel level, Entry into, BlockPos near, char axis, int value, RandomSource r) {
        // Rounds the coordinate to a 128-block grid shifted by the world anchor. With an anchor of
        // 10, a value of 1000 gives round(990 / 128) = 8 and a bucket of 8 * 128 + 10 = 1034,
        // shown with ±64. The direction letter follows the sign of the raw value, not of the
        // bucket.
        int step = 128;   // buckets of 128 blocks
        int half = 64;    // center +/- half
        int anchor = worldAnchor(level, step);
        int bucket = (int) Math.round(((double) value - anchor) / step) * step + anchor;
        String dir = "";
        if (axis == 'X') dir = value < 0 ? "W" : "E";
        else if (axis == 'Z') dir = value < 0 ? "N" : "S";
        String[] lines = new String[] {
            axis + " \u2248 " + bucket,
            dir + " \u00B1" + half,
            "",
            ""
        };
        // Only near itself is tried, with no ring fallback, so the hint sign can be missing.
        Entry e = placeSignLines(level, near, lines, r);
        if (e != null) into.snapshots.addAll(e.snapshots);
    }

    // Same axis hint as a single line (used to name the chest clue paper)
    private String axisHintString(ServerLevel level, char axis, int value) {
        // Uses the same rounding as placeAxisHintSign, returned as one line for the chest paper's
        // name. The two must stay in step so that sign and chest clues agree.
        int step = 128;
        int half = 64;
        int anchor = worldAnchor(level, step);
        int bucket = (int) Math.round(((double) value - anchor) / step) * step + anchor;
        String dir = "";
        if (axis == 'X') dir = value < 0 ? "W" : "E";
        else if (axis == 'Z') dir = value < 0 ? "N" : "S";
        return axis + " \u2248 " + bucket + " (" + dir + " \u00B1" + half + ")";
    }

    // Stable world-scoped anchor offset derived from the seed
    private static int worldAnchor(ServerLevel level, int step) {
        // Mixes the seed and reduces it with floorMod, which stays non-negative even for a
        // negative mix, then shifts by half a step. With a step of 128 the anchor lies in -64 to
        // 63.
        long s = level.m_7328_();
        long mix = s ^ (s >>> 33) ^ (s << 11);
        int off = Math.floorMod(mix, step);
        return off - (step / 2);
    }

    // Write up to four lines onto a sign's front text
    private void writeSignLines(ServerLevel level, BlockPos pos, BlockState state, String[] lines) {
        // Null lines become empty. If the position no longer holds a sign block entity nothing
        // happens, and any failure while writing is swallowed.
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof SignBlockEntity sign) {
            try {
                SignText front = sign.m_277142_();
                for (int i = 0; i < Math.min(4, lines.length); i++) {
                    front = front.m_276913_(i, Component.m_237113_(lines[i] == null ? "" : lines[i]));
                }
                sign.m_276956_(front, true);
                sign.m_6596_();
                level.m_7260_(pos, state, state, 3);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * One message is chosen for all the signs. The method makes up to three tries per wanted sign,
     * at offsets within 4 blocks, and stops once 3 to 5 are placed. Fewer may appear, and null
     * means none did.
     */
    private Entry placeThreateningSigns(ServerLevel level, BlockPos near, RandomSource r) {
        int signCount = 3 + r.m_188503_(3); // 3-5 signs
        String[] threats = {
            "WE ARE WATCHING YOU",
            "DON'T TURN AROUND", 
            "THEY KNOW YOU'RE HERE",
            "RUN WHILE YOU CAN",
            "IT'S BEHIND YOU NOW",
            "YOU CAN'T ESCAPE",
            "WE SEE YOU SLEEPING",
            "THEY HEAR YOUR BREATH",
            "CLOSE YOUR EYES",
            "IT'S TOO LATE"
        };
        
        String threat = threats[r.m_188503_(threats.length)];
        Entry mainEntry = new Entry();
        mainEntry.dimension = level.m_46472_();
        
        // Place multiple signs in a small area
        int radius = 4;
        int placed = 0;
        for (int attempt = 0; attempt < signCount * 3 && placed < signCount; attempt++) {
            int dx = r.m_188503_(radius * 2 + 1) - radius;
            int dz = r.m_188503_(radius * 2 + 1) - radius;
            BlockPos candidate = near.m_7918_(dx, 0, dz);
            
            Entry signEntry = placeSign(level, candidate, threat, r);
            if (signEntry != null) {
                mainEntry.snapshots.addAll(signEntry.snapshots);
                placed++;
            }
        }
        
        return mainEntry.snapshots.isEmpty() ? null : mainEntry;
    }

    /**
     * Uses the first horizontal direction whose opposite neighbour is replaceable and supported.
     * The block goes there and, if it has the facing property, faces d, which points back toward
     * near.
     */
    private Entry placeFacing(ServerLevel level, BlockPos near, BlockState base) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = near.m_121945_(d.m_122424_());
            if (!isReplaceable(level, p)) continue;
            if (!canStandOn(level, p.m_7495_())) continue;
            BlockState placed = base;
            if (placed.m_61138_(BlockStateProperties.f_61374_)) {
                placed = placed.m_61124_(BlockStateProperties.f_61374_, d);
            }
            return replaceSingle(level, p, placed);
        }
        return null;
    }

    private Entry placeSimple(ServerLevel level, BlockPos near, BlockState state) {
        BlockPos p = findOpenAbove(level, near);
        if (p == null) return null;
        return replaceSingle(level, p, state);
    }

    /**
     * Copies a random block from the player's main inventory into the world and removes one item
     * from that stack when placement succeeds. Rollback removes the block but does not return the
     * item.
     */
    private Entry placeInventoryBlock(ServerLevel level, BlockPos near, ServerPlayer owner, RandomSource r) {
        if (owner == null) {
            // fallback block when we can't read an inventory
            return placeSimple(level, near, Blocks.f_50493_.m_49966_());
        }
        // gather candidate block slots from the player's main inventory
        List<Integer> blockSlots = new ArrayList<>();
        for (int i = 0; i < owner.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = owner.m_150109_().f_35974_.get(i);
            // Only items whose block's default state is not air qualify.
            if (!stack.m_41619_() && stack.m_41720_() instanceof BlockItem blockItem) {
                BlockState state = blockItem.m_40614_().m_49966_();
                // Skip air
                if (!state.m_60795_()) blockSlots.add(i);
            }
        }
        if (blockSlots.isEmpty()) {
            // fallback block when inventory has no suitable blocks
            return placeSimple(level, near, Blocks.f_50493_.m_49966_());
        }
        int pickedIndex = blockSlots.get(r.m_188503_(blockSlots.size()));
        ItemStack pickedStack = owner.m_150109_().f_35974_.get(pickedIndex);
        BlockItem pickedItem = (BlockItem) pickedStack.m_41720_();
        // The default state is used, so orientation and other properties of the held item are not
        // applied.
        BlockState toPlace = pickedItem.m_40614_().m_49966_();
        Entry result = placeSimple(level, near, toPlace);
        if (result != null) {
            pickedStack.m_41774_(1);
            if (pickedStack.m_41619_()) {
                owner.m_150109_().f_35974_.set(pickedIndex, ItemStack.f_41583_);
            }
            owner.m_150109_().m_6596_();
        }
        return result;
    }

    /**
     * Places a chest beside near. With 35% chance it also puts a named paper holding an axis hint
     * into it, pointing at the player's campaign, a nearby lure, or a freshly picked target, in
     * that order of preference.
     */
    private Entry placeChestPossiblyClue(ServerLevel level, BlockPos near, RandomSource r, ServerPlayer owner, long now) {
        Entry chest = placeFacing(level, near, Blocks.f_50087_.m_49966_());
        if (chest == null) return null;
        // 35% chance chest is a lure clue containing an axis hint string
        if (r.m_188500_() < 0.35) {
            // Prefer an active campaign for this player in this dimension; else any lure; else pick one
            Entry campaign = owner != null ? campaignByPlayer.get(owner.m_20148_()) : null;
            if (campaign != null && !campaign.dimension.equals(level.m_46472_())) campaign = null;
            if (campaign == null) campaign = findActiveLureNear(level, near, 512);
            // A fresh target can take up to 96 biome and heightmap probes and may still be null,
            // in which case the chest stays plain.
            BlockPos target = campaign != null ? campaign.lure.target : pickLureTargetNear(level, near, r);
            if (target != null) {
                // Build hint string and place inside the chest
                Snapshot last = chest.snapshots.get(chest.snapshots.size() - 1);
                BlockPos chestPos = last.pos;
                BlockEntity be = level.m_7702_(chestPos);
                if (be instanceof ChestBlockEntity cbe) {
                    char axis = r.m_188499_() ? 'X' : 'Z';
                    int val = axis == 'X' ? target.m_123341_() : target.m_123343_();
                    String hint = axisHintString(level, axis, val);
                    ItemStack paper = new ItemStack(Items.f_42516_);
                    // Set display name to the hint string
                    paper.m_41714_(Component.m_237113_(hint));
                    // Put it in a fixed slot if the container has it
                    int slot = 13; // center-ish in 27-slot chest
                    // Slot 13 is written only when the chest has more than 13 slots.
                    if (slot >= 0 && slot < cbe.m_6643_()) cbe.m_6836_(slot, paper);
                    cbe.m_6596_();
                    level.m_7260_(chestPos, level.m_8055_(chestPos), level.m_8055_(chestPos), 3);
                }
                // Merge chest snapshot into existing campaign or register new
                if (campaign != null) {
                    campaign.snapshots.addAll(chest.snapshots);
                    // extend TTL a bit to allow reaching the structure
                    double travelDist = Math.sqrt(near.m_203198_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5));
                    int needed = (int) Math.ceil((travelDist / 4.3) + 40.0);
                    int minTTL = 3 * 60;
                    int maxTTL = 20 * 60;
                    int ttl = Math.max(minTTL, Math.min(maxTTL, needed));
                    campaign.expiresAt = Math.max(campaign.expiresAt, now + ttl * 20L);
                } else {
                    // With no existing lure, the chest's own entry becomes a new, unprepared lure.
                    // trySpawnNear then extends its TTL and records it as the campaign again.
                    chest.lure = new Lure(target);
                    if (owner != null) campaignByPlayer.put(owner.m_20148_(), chest);
                }
            }
        }
        return chest;
    }

    /**
     * Refuses cells that fail the loaded check, occupied cells other than air or the one
     * replaceable type, and cells holding the default state of the first fluid isWater tests. A
     * write the level reports as failed also returns null, with nothing recorded.
     */
    private Entry replaceSingle(ServerLevel level, BlockPos pos, BlockState newState) {
        if (!level.m_46749_(pos)) return null;
        if (!level.m_46859_(pos) && !level.m_8055_(pos).m_60713_(Blocks.f_50125_)) return null; // avoid overwriting
        if (level.m_6425_(pos) == Fluids.f_76193_.m_76145_()) return null;
        BlockState old = level.m_8055_(pos);
        BlockEntity be = level.m_7702_(pos);
        CompoundTag nbt = null;
        // Block-entity data is saved before the write, because setting a new state discards the
        // old block entity.
        if (be != null) nbt = be.m_187482_();
        if (!level.m_7731_(pos, newState, 3)) return null;
        Entry e = new Entry();
        e.snapshots.add(new Snapshot(pos, old, nbt));
        e.dimension = level.m_46472_();
        return e;
    }

    /**
     * Pool text is cut to 30 allowed characters and then styled. An empty result after trimming is
     * returned unchanged.
     */
    private String randomSafeSignText(RandomSource r) {
        String raw = Pools.randomSignText(r);
        String base = sanitizeSignText(raw);
        if (base.isEmpty()) return base;
        return stylizeCipheredLore(base, r);
    }

    /**
     * Keeps at most the first 30 input characters and drops control characters and anything above
     * U+036F, so the result can be shorter than 30. Combining marks count toward the limit, so
     * styled text that passes back through here often loses its tail.
     */
    private String sanitizeSignText(String raw) {
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder();
        int max = Math.min(30, raw.length());
        for (int i = 0; i < max; i++) {
            char c = raw.charAt(i);
            // Keep printable characters up to the combining diacritical marks block
            if (Character.isISOControl(c) || c < 0x20 || c > 0x036F) {
                continue; // skip other glyphs to avoid missing font chars
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Apply light cipher-style obfuscation to lore text. */
    private String stylizeCipheredLore(String base, RandomSource r) {
        // Below 0.40 the text gets a letter shift of 1 to 5; from 0.40 to 0.70, combining marks;
        // from 0.70 to 0.85, grouped breaks; otherwise it stays unchanged. An empty styled result
        // falls back to the plain text.
        double roll = r.m_188500_();
        String variant;
        if (roll < 0.40d) {
            variant = sanitizeSignText(applyCaesarShift(base, 1 + r.m_188503_(5)));
        } else if (roll < 0.70d) {
            variant = sanitizeSignText(applyCombiningMarks(base, r));
        } else if (roll < 0.85d) {
            variant = sanitizeSignText(insertCipherBreaks(base, r));
        } else {
            variant = base;
        }
        return variant.isEmpty() ? base : variant;
    }

    /**
     * Shifts ASCII letters only, keeping case and wrapping around the alphabet. Callers pass
     * shifts of 1 to 5, so the sum is never negative.
     */
    private String applyCaesarShift(String text, int shift) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z') {
                // With shift 3, 'y' is 24 + 3 = 27, and 27 % 26 = 1, giving 'b'.
                int offset = (c - 'a' + shift) % 26;
                out.append((char) ('a' + offset));
            } else if (c >= 'A' && c <= 'Z') {
                int offset = (c - 'A' + shift) % 26;
                out.append((char) ('A' + offset));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String applyCombiningMarks(String text, RandomSource r) {
        StringBuilder out = new StringBuilder();
        char[] marks = new char[] {
                0, '\u0336', '\u0304', '\u0307', '\u0301'
        };
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c);
            if (Character.isLetterOrDigit(c) && r.m_188500_() < 0.65d) {
                // Index 0 is never drawn: the pick is 1 plus a random index below 4, so only the
                // four combining characters are used.
                char mark = marks[1 + r.m_188503_(marks.length - 1)];
                out.append(mark);
            }
        }
        return out.toString();
    }

    /**
     * Drops spaces and upper-cases letters, then adds one of three separators after every third
     * character. Between separators, a space follows a character with 10% chance, and nothing is
     * added after the last one. Without random spaces, "go home" becomes "GOH:OME" when the
     * separator is ':'.
     */
    private String insertCipherBreaks(String text, RandomSource r) {
        StringBuilder normalized = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') continue;
            if (Character.isLetter(c)) {
                normalized.append(Character.toUpperCase(c));
            } else {
                normalized.append(c);
            }
        }
        // Text made only of spaces is returned unchanged.
        if (normalized.length() == 0) return text;
        StringBuilder out = new StringBuilder();
        char[] separators = {':', '/', '.'};
        int group = 0;
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            out.append(c);
            group++;
            boolean last = (i == normalized.length() - 1);
            if (!last && group >= 3) {
                char sep = separators[r.m_188503_(separators.length)];
                out.append(sep);
                group = 0;
            } else if (!last && r.m_188500_() < 0.10d) {
                out.append(' ');
            }
        }
        return out.toString();
    }

    // Personalized creepy lines referencing the player for better immersion
    private String personalCreepyText(ServerPlayer owner, RandomSource r) {
        // The player's profile name appears in two of the fourteen messages. Long names are cut to
        // 30 characters together with the rest of the line.
        String name = owner != null ? owner.m_36316_().getName() : "you";
        String[] msgs = new String[] {
                "WE SEE YOU",
                "THEY'RE BEHIND YOU",
                name + ", RUN NOW",
                "THEY HEAR EVERYTHING",
                "IT'S COMING CLOSER",
                "DON'T SLEEP TONIGHT",
                "THEY'RE WATCHING",
                "WATCH YOUR BACK",
                "TOO LATE TO RUN",
                "THEY KNOW YOU'RE HERE",
                name + ", THEY SEE YOU",
                "CLOSE YOUR EYES",
                "IT'S RIGHT THERE",
                "DON'T TURN AROUND"
        };
        String pick = msgs[r.m_188503_(msgs.length)];
        if (pick.length() > 30) pick = pick.substring(0, 30);
        return pick;
    }

    /**
     * Three passes, each returning the first match. First, straight down up to 8 blocks, for a
     * standable block whose replaceable cell above has a non-air horizontal neighbour. Second, the
     * same column for any standable block. Third, rings of radius 1 to 3, for a standable block
     * with a replaceable cell above. Each column scan stops at the first cell that fails the
     * loaded check.
     */
    private BlockPos findGround(ServerLevel level, BlockPos around) {
        // Prefer a spot whose open cell has at least one non-empty horizontal neighbour
        for (int dy = 0; dy <= 8; dy++) {
            BlockPos p = around.m_6625_(dy);
            if (!level.m_46749_(p)) break;
            BlockPos above = p.m_7494_();
            if (!isReplaceable(level, above) || !canStandOn(level, p)) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // A non-air neighbour next to the open cell is what placeLadder and placeWallSign
                // need to attach to.
                if (!level.m_46859_(above.m_121945_(d))) return p;
            }
        }
        // Fallback to any of the normal checks
        for (int dy = 0; dy <= 8; dy++) {
            BlockPos p = around.m_6625_(dy);
            if (!level.m_46749_(p)) break;
            // This pass does not check the cell above, so it can return ground that the
            // single-block placers later reject.
            if (canStandOn(level, p)) return p;
        }
        for (int radius = 1; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    BlockPos shifted = around.m_7918_(dx, 0, dz);
                    for (int dy = 0; dy <= 8; dy++) {
                        BlockPos p = shifted.m_6625_(dy);
                        if (!level.m_46749_(p)) break;
                        BlockPos above = p.m_7494_();
                        if (!isReplaceable(level, above) || !canStandOn(level, p)) continue;
                        return p;
                    }
                }
            }
        }
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.warn("[TheForgotten] Unable to find ground near {}", around);
        }
        return null;
    }

    // Extract the most relevant position for a structure: prefer last placed snapshot, else fallback
    private BlockPos extractPrimaryPos(Entry entry, BlockPos fallback) {
        // The last snapshot is the newest position written; for a sign entry, that is the sign
        // itself.
        if (entry == null || entry.snapshots.isEmpty()) return fallback;
        // Use last snapshot as primary
        Snapshot last = entry.snapshots.get(entry.snapshots.size() - 1);
        return last != null && last.pos != null ? last.pos : fallback;
    }

    // Position directly above ground, if it is free and the ground can support it
    private BlockPos findOpenAbove(ServerLevel level, BlockPos ground) {
        BlockPos p = ground.m_7494_();
        if (!isReplaceable(level, p)) return null;
        if (!canStandOn(level, ground)) return null;
        return p;
    }

    /**
     * One specific block type is refused outright. Otherwise the level's sturdy-top-face test
     * decides, except for the two ground blocks that always count.
     */
    private static boolean canStandOn(ServerLevel level, BlockPos ground) {
        BlockState s = level.m_8055_(ground);
        if (s.m_60713_(Blocks.f_152499_)) return false;
        // Snow counts as ground; anything else needs a sturdy top face
        if (s.m_60713_(Blocks.f_50125_) || s.m_60713_(Blocks.f_50127_)) return true;
        return Block.m_49863_(level, ground, Direction.UP);
    }

    /**
     * Accepts only air and one block type, so plants, water and every other block make a placer
     * skip that cell.
     */
    private static boolean isReplaceable(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Allow empty cells and snow layers to be replaced
        return level.m_46859_(pos) || s.m_60713_(Blocks.f_50125_);
    }

    /**
     * Counts same-dimension entries with any snapshot within the radius on X and Z. It returns
     * early at ANOMALY_MAX_NEARBY, since the caller only compares against that value. Lure shafts
     * count too.
     */
    private int countActiveNear(ServerLevel level, BlockPos center, int radius) {
        int count = 0; double r2 = radius * (double) radius;
        for (Entry e : active) {
            if (!e.dimension.equals(level.m_46472_())) continue;
            // approximate by scanning snapshots
            boolean near = false;
            for (Snapshot s : e.snapshots) {
                double dx = s.pos.m_123341_() + 0.5 - center.m_123341_();
                double dz = s.pos.m_123343_() + 0.5 - center.m_123343_();
                if (dx*dx + dz*dz <= r2) { near = true; break; }
            }
            if (near && ++count >= ANOMALY_MAX_NEARBY) return count; // early exit
        }
        return count;
    }

    /**
     * Iterates over a copy so rollback does not disturb the list being walked. Variant history and
     * cooldowns are kept.
     */
    public void rollbackAll(MinecraftServer server) {
        for (Entry e : new ArrayList<>(active)) {
            e.rollback(server);
        }
        active.clear();
        try { campaignByPlayer.clear(); } catch (Throwable ignored) {}
    }

    /** Rollback and forget entries when their chunk is unloaded */
    public void onChunkUnload(ServerLevel level, LevelChunk chunk) {
        // Do not clear player campaigns on chunk unload; only apply to per-entry rollbacks when appropriate
        Iterator<Entry> it = active.iterator();
        // A non-lure entry with any snapshot in the unloading chunk is rolled back and dropped as
        // a whole, including its positions in other chunks. Entries carrying a lure stay until
        // expiry.
        while (it.hasNext()) {
            Entry e = it.next();
            // Never auto-rollback the persistent lure entrance entry
            if (e.dimension != level.m_46472_() || e.lure != null) continue;
            boolean inChunk = false;
            for (Snapshot s : e.snapshots) {
                // Shifting a block coordinate right by 4 gives its chunk index: x 37 is chunk 2,
                // and x -1 is chunk -1.
                if (chunk.m_7697_().f_45578_ == (s.pos.m_123341_() >> 4) && chunk.m_7697_().f_45579_ == (s.pos.m_123343_() >> 4)) {
                    inChunk = true; break;
                }
            }
            if (inChunk) {
                e.rollback(level.m_7654_());
                it.remove();
                // If we just removed an entry that was part of any player's campaign, remove those mappings
                try {
                    campaignByPlayer.entrySet().removeIf(en -> en.getValue() == e);
                } catch (Throwable ignored) {}
            }
        }
    }

    // Call on logout to keep maps from growing
    public void onPlayerLogout(UUID playerId) {
        // The entry a player's campaign points to stays active; only the binding is dropped.
        lastVariantByPlayer.remove(playerId);
        variantCooldownsByPlayer.remove(playerId);
        campaignByPlayer.remove(playerId);
        lastGlitchSoundTick.remove(playerId);
    }

    /**
     * Space-separated x y z.
     */
    private static String coordsString(BlockPos p) { return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_(); }
    /**
     * The text is cut to 30 characters before marking, so the result grows past 30 whenever it
     * contains an 'o'.
     */
    private static String creepyFollowText(String coords) {
        String base = "follow " + coords;
        // Keep within 30 chars
        if (base.length() > 30) base = base.substring(0, 30);
        // add slight obfuscation
        return base.replace("o", "o\u0336");
    }
    /**
     * All six messages are under 30 characters, so the cut never changes them.
     */
    private static String randomArgPitText(RandomSource r) {
        String[] msgs = new String[] {
                "keep going",
                "down you go",
                "no way back",
                "do not look",
                "hush hush",
                "closer"
        };
        String pick = msgs[r.m_188503_(msgs.length)];
        if (pick.length() > 30) pick = pick.substring(0, 30);
        return pick;
    }

    // Pick a lure target far from spawn, avoiding oceans, rivers and surface water
    private BlockPos pickLureTargetNear(ServerLevel level, BlockPos origin, RandomSource r) {
        // Require distance from world spawn so lures point into interesting areas
        BlockPos spawn = (level.m_7654_() != null && level.m_7654_().m_129783_() != null)
                ? level.m_7654_().m_129783_().m_220360_()
                : new BlockPos(0, 0, 0);
        // Up to 96 tries at 400 to 1200 blocks from the origin in a random direction. A try is
        // skipped when it lies within 400 blocks of world spawn, or of (0,0,0) when there is no
        // server or overworld, or when its biome is in either excluded tag.
        int minFromSpawn = 400; // ~25 chunks away from spawn at minimum
        double minSpawnD2 = minFromSpawn * (double) minFromSpawn;
        for (int tries = 0; tries < 96; tries++) {
            double angle = r.m_188500_() * Math.PI * 2.0;
            double dist = 400.0 + r.m_188500_() * 800.0; // 400..1200 blocks
            // An angle of 0 and a distance of 600 put the try 600 blocks along +X from the origin.
            int tx = origin.m_123341_() + (int) Math.round(Math.cos(angle) * dist);
            int tz = origin.m_123343_() + (int) Math.round(Math.sin(angle) * dist);
            // spawn distance check
            double dxs = (double) tx - spawn.m_123341_();
            double dzs = (double) tz - spawn.m_123343_();
            // The comparison is squared: a point 300 blocks from spawn gives 90,000, which is
            // below 160,000, so it is skipped.
            if (dxs * dxs + dzs * dzs < minSpawnD2) continue;
            Holder<Biome> bh = level.m_204166_(new BlockPos(tx, level.m_5736_(), tz));
            if (bh.m_203656_(BiomeTags.f_207603_) || bh.m_203656_(BiomeTags.f_207605_)) continue;
            if (isWaterAtSurface(level, tx, tz)) {
                // Nudge to nearest nearby land within 512 blocks if available
                BlockPos land = findNearestLand(level, tx, tz, 512);
                // Surface water sends the search to the nearest land within 512 blocks of that
                // point, and the first such land is returned.
                if (land != null) {
                    int ty = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, land.m_123341_(), land.m_123343_());
                    return new BlockPos(land.m_123341_(), ty, land.m_123343_());
                }
                continue;
            }
            int ty = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
            return new BlockPos(tx, ty, tz);
        }
        return null;
    }

    /**
     * True for the two fluid types this class treats as water; empty fluid states are excluded
     * first.
     */
    private static boolean isWater(ServerLevel level, BlockPos p) {
        FluidState fs = level.m_6425_(p);
        return !fs.m_76178_() && (fs.m_76152_() == Fluids.f_76193_ || fs.m_76152_() == Fluids.f_76192_);
    }
    /**
     * Checks the surface heightmap position of the column and its eight neighbours. A hit in any
     * of them marks the column as water, so a column beside water is rejected too.
     */
    private boolean isWaterAtSurface(ServerLevel level, int x, int z) {
        int wsY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        BlockPos p = new BlockPos(x, wsY, z);
        if (isWater(level, p)) return true;
        // quick neighbor check
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx==0 && dz==0) continue;
                int wsY2 = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x + dx, z + dz);
                BlockPos p2 = new BlockPos(x + dx, wsY2, z + dz);
                if (isWater(level, p2)) return true;
            }
        }
        return false;
    }

    /**
     * Carves an unprepared lure once a player in its dimension comes near the target. After that,
     * players whose X and Z fall inside the 2x2 interior get falling effects and are teleported
     * once deep enough.
     */
    private void processLure(MinecraftServer server, Entry e) {
        if (e.lure == null) return;
        ServerLevel level = server.m_129880_(e.dimension);
        if (level == null) return;
        Lure l = e.lure;
        if (!l.prepared) {
            // Only prepare when at least one player of this dimension is near the target
            for (ServerPlayer sp : server.m_6846_().m_11314_()) {
                if (!sp.m_9236_().m_46472_().equals(level.m_46472_())) continue;
                double dx = sp.m_20185_() - l.target.m_123341_();
                double dz = sp.m_20189_() - l.target.m_123343_();
                double d2 = dx*dx + dz*dz;
                // Prepare once a player is within ~196 blocks horizontally
                if (d2 <= 196 * 196) {
                    prepareLureSite(level, e, l);
                    // If lure is configured to be permanent, keep it active indefinitely
                    if (Config.LURE_ENTRANCE_PERMANENT.get()) {
                        e.expiresAt = Long.MAX_VALUE / 4L;
                    } else {
                        // Nudge TTL so the entrance isn't prematurely removed while players approach
                        int minSec = Math.max(60, Config.LURE_ENTRANCE_TTL_MIN.get());
                        e.expiresAt = Math.max(e.expiresAt, server.m_129921_() + minSec * 20L);
                    }
                    break;
                }
                // Near-range preparation
                if (d2 <= 64 * 64) { // 64 blocks
                    prepareLureSite(level, e, l);
                    if (Config.LURE_ENTRANCE_PERMANENT.get()) {
                        e.expiresAt = Long.MAX_VALUE / 4L;
                    } else {
                        int minSec = Math.max(60, Config.LURE_ENTRANCE_TTL_MIN.get());
                        e.expiresAt = Math.max(e.expiresAt, server.m_129921_() + minSec * 20L);
                    }
                    break;
                }
            }
        }
        // Until the shaft exists, no player gets effects or a teleport from this lure.
        if (!l.prepared) return;

    // Interior square bounds
    int minX = Math.min(l.target.m_123341_(), l.target.m_123341_() + 1);
    // Math.min with x + 1 always yields x, so the interior is the target column and the next one
    // on each axis. A target at (100, 64, 200) covers X 100 to 101 and Z 200 to 201, matching the
    // east and south cells carved by prepareLureSite.
    int maxX = minX + 1;
    int minZ = Math.min(l.target.m_123343_(), l.target.m_123343_() + 1);
    int maxZ = minZ + 1;
    // Corridor is 2 blocks wide, starting at the target column.
    double totalDepth = Math.max(1.0, l.topY - l.bottomY);
    // A shaft from Y 70 down to -64 has a depth of 134, so the trigger is 40.2 blocks of fall
    // below topY. A 40-block shaft gives 12, which is raised to 16.
    double depthTrigger = Math.max(16.0, totalDepth * 0.30); // require ~30% depth before auto-teleport

        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (!sp.m_9236_().m_46472_().equals(level.m_46472_())) continue;
            // Escaped players are never processed
            if (PlayerFlags.isEscaped(sp)) continue;
            // If player previously marked via item, allow re-processing after completion
            boolean marked = PlayerFlags.hasLureMark(sp, level.m_46467_());
            // A player in done is skipped unless marked, and a marked player is never added to
            // done, so they are processed again on every pass.
            if (l.done.contains(sp.m_20148_()) && !marked) continue;
            double x = sp.m_20185_();
            double z = sp.m_20189_();
            // Only X and Z are tested, so players anywhere in the column match, whether at the rim
            // or at the bottom.
            if (x >= minX && x < maxX + 1 && z >= minZ && z < maxZ + 1) {
                // Only apply descending-phase effects if player velocity indicates a downward fall
                double vY = sp.m_20184_().f_82480_;
                // Effects run only while moving down faster than 0.05 blocks per tick. The
                // teleport check below runs regardless of velocity.
                if (vY < -0.05) {
                    // Progressive overlay while descending
                    double depth = Mth.m_14008_(l.topY - sp.m_20186_(), 0.0, totalDepth);
                    // progress is the fraction of the shaft already fallen: 0 at topY and 1 at
                    // bottomY.
                    double progress = depth / totalDepth;

                    // Distance to bottom (for extra intensity when close)
                    double distToBottom = Math.max(0.0, sp.m_20186_() - l.bottomY);
                    // Between topY and bottomY this equals progress, because distToBottom /
                    // totalDepth is 1 - progress; halfway down, both are 0.5.
                    double proximityFactor = 1.0 - Mth.m_14008_(distToBottom / totalDepth, 0.0, 1.0);
                    float baseIntensity = (float) Mth.m_14008_(0.25 + 0.75 * progress, 0.25, 1.0);
                    // Halfway down, the base is 0.25 + 0.375 = 0.625 and the intensity is 0.625 +
                    // 0.15 = 0.775.
                    float intensity = (float) Mth.m_14008_(baseIntensity + proximityFactor * 0.3, 0.25, 1.0);

                    // Calculate sound cooldown (shared logic for all layers)
                    long now = server.m_129921_();
                    Long lastSound = lastGlitchSoundTick.get(sp.m_20148_());
                    // canPlaySound only decides whether the stored timestamp is refreshed in the
                    // branches below.
                    boolean canPlaySound = lastSound == null || (now - lastSound >= 15); // 0.75 second min

                    // Because proximityFactor tracks progress, shard counts come out as 3 in this
                    // layer, 6 in the middle layer and 11 to 14 in the deep layer. These layers
                    // fire every 8th, 6th and 4th value of the player's counter field.
                    if (progress < 0.35) {
                        // Layer 1: Early descent (0-35%) - Subtle glitchy particles
                        if (sp.f_19797_ % 8 == 0) {
                            int shards = (int)(3 + proximityFactor * 2);
                            GlitchHelper.sendTeleportWarp(sp, sp.m_217043_(), shards, 6, 0.3f + (float)proximityFactor * 0.2f, intensity * 0.6f);
                            // Record the glitch sound time
                            if (canPlaySound) {
                                lastGlitchSoundTick.put(sp.m_20148_(), now);
                            }
                        }
                    } else if (progress < 0.65) {
                        // Medium descent (35-65%) - more shards + falling dust
                        if (sp.f_19797_ % 6 == 0) {
                            int shards = (int)(5 + proximityFactor * 3);
                            GlitchHelper.sendTeleportWarp(sp, sp.m_217043_(), shards, 8, 0.5f + (float)proximityFactor * 0.25f, intensity * 0.8f);
                            spawnCorridorFallingDust(level, sp);
                            // Record the glitch sound time
                            if (canPlaySound) {
                                lastGlitchSoundTick.put(sp.m_20148_(), now);
                            }
                        }
                    } else {
                        // Deep descent (65%+) - heaviest effects plus sounds
                        if (sp.f_19797_ % 4 == 0) {
                            int shards = (int)(8 + proximityFactor * 6);
                            GlitchHelper.sendTeleportWarp(sp, sp.m_217043_(), shards, 12, 0.8f + (float)proximityFactor * 0.2f, intensity);
                            spawnCorridorFallingDust(level, sp);
                            // Record the glitch sound time
                            if (canPlaySound) {
                                lastGlitchSoundTick.put(sp.m_20148_(), now);
                            }
                        }
                        // Sound interval shortens as the player nears the bottom
                        int soundInterval = (int) Math.max(8, 18 - proximityFactor * 10);
                        // The sound interval is max(8, 18 - proximityFactor * 10): 10 ticks at
                        // progress 0.8 and 8 at the bottom. Sound only starts past 0.75 progress
                        // and is sent as a non-positional packet to this player alone.
                        if (progress > 0.75 && sp.f_19797_ % soundInterval == 0) {
                            ResourceLocation soundId = ForgeRegistries.SOUND_EVENTS.getKey(SoundEvents.f_276532_);
                            if (soundId != null) {
                                // Low pitch and raised volume for an unsettling effect
                                float volume = (float) Mth.m_14008_(0.8 + proximityFactor * 0.4, 0.8, 1.2);
                                // At progress 0.8, the volume is 0.8 + 0.32 = 1.12 and the base
                                // pitch 0.5 - 0.16 = 0.34, plus up to 0.3 at random.
                                float pitch = (float) Mth.m_14008_(0.5 - proximityFactor * 0.2, 0.3, 0.8) + (sp.m_217043_().m_188501_() * 0.3f);
                                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CNonPositionalSoundPacket(soundId, volume, pitch, SoundSource.AMBIENT));
                            }
                        }
                    }
                }
                // Auto-teleport once ~30% of the depth has been fallen
                double fallen = l.topY - sp.m_20186_();
                // A player without a mark is added to done after the first teleport, so this lure
                // ignores them from then on.
                if (fallen >= depthTrigger) {
                    teleportToLureDimension(server, sp);
                    if (!marked) l.done.add(sp.m_20148_());
                }
            }
        }
    }

    // Spawn falling block dust particles near the player to simulate the shaft artifacts
    private void spawnCorridorFallingDust(ServerLevel level, ServerPlayer sp) {
        // Six particles within ±0.45 blocks horizontally and up to 1.2 blocks above the player's
        // position, each with a slight downward motion.
        BlockState wall = Blocks.f_50652_.m_49966_();
        BlockParticleOption particle = new BlockParticleOption(ParticleTypes.f_123814_, wall);
        // Tight area around player within the 2-block-wide shaft
        double spread = 0.9; // keep within the 2x2 footprint
        for (int i = 0; i < 6; i++) {
            double ox = (sp.m_217043_().m_188500_() - 0.5) * spread;
            double oz = (sp.m_217043_().m_188500_() - 0.5) * spread;
            double oy = sp.m_217043_().m_188500_() * 1.2; // above player
            level.m_8767_(particle, sp.m_20185_() + ox, sp.m_20186_() + oy, sp.m_20189_() + oz, 1,
                    0.0, -0.25, 0.0, 0.02);
        }
    }

    /**
     * Carves a 2x2 shaft of air from the surface at the target down to the minimum build height,
     * both ends included. It then lines every layer with a ring of a fixed block and adds a
     * standing sign beside the top. Every change goes into the given entry, so it is undone with
     * that entry.
     */
    private void prepareLureSite(ServerLevel level, Entry into, Lure l) {
        int gx = l.target.m_123341_();
        int gz = l.target.m_123343_();
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
        // The base never sits below minimum height + 1.
        BlockPos base = new BlockPos(gx, Math.max(surfaceY, level.m_141937_() + 1), gz);
        int topY = base.m_123342_();
        int bottomY = level.m_141937_();
        // Load chunks around the lure before carving
        try {
            // Looks up the 5x5 grid of chunks centred on the base, 16 blocks apart, before any
            // cell is changed.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    level.m_46745_(new BlockPos(base.m_123341_() + dx * 16, base.m_123342_(), base.m_123343_() + dz * 16));
                }
            }
        } catch (Throwable ignored) {}

        // Carve a 2x2 vertical corridor from surface to bottom
        for (int y = topY; y >= bottomY; y--) {
            // There are topY - bottomY + 1 layers with four cells each: a shaft from 70 to -64
            // records 135 * 4 = 540 snapshots before the walls.
            BlockPos p00 = new BlockPos(base.m_123341_(), y, base.m_123343_());
            BlockPos p10 = p00.m_122029_();
            BlockPos p01 = p00.m_122019_();
            BlockPos p11 = p10.m_122019_();
            replaceAndSnap(level, into, p00, Blocks.f_50016_.m_49966_());
            replaceAndSnap(level, into, p10, Blocks.f_50016_.m_49966_());
            replaceAndSnap(level, into, p01, Blocks.f_50016_.m_49966_());
            replaceAndSnap(level, into, p11, Blocks.f_50016_.m_49966_());
        }
    // Wall the shaft with a ring just outside the 2x2 corridor
        for (int y = topY; y >= bottomY; y--) {
            for (int dx = -1; dx <= 2; dx++) {
                for (int dz = -1; dz <= 2; dz++) {
                    // Skip the 2x2 interior of the shaft
                    if (dx >= 0 && dx <= 1 && dz >= 0 && dz <= 1) continue;
                    // On the 4x4 square from -1 to 2, skipping the interior leaves only the
                    // border, so this test always passes. That gives 12 wall cells per layer, or
                    // 1620 for the 135-layer example.
                    if (dx == -1 || dx == 2 || dz == -1 || dz == 2) {
                        BlockPos wallPos = new BlockPos(base.m_123341_() + dx, y, base.m_123343_() + dz);
                        replaceAndSnap(level, into, wallPos, Blocks.f_50652_.m_49966_());
                    }
                }
            }
        }
    // Place a creepy sign just outside the shaft at ground level
        RandomSource r = level.m_213780_();
        String t = randomArgPitText(r);
        // Place sign on ground adjacent to the corridor (just outside the shaft)
        boolean placed = false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (placed) break;
            // rimGround is at base height. For north and west it is now part of the wall ring and
            // can hold the sign; for east and south it is shaft interior, which cannot.
            BlockPos rimGround = base.m_121945_(d);
            Entry se = placeStandingSign(level, rimGround, t, r);
            if (se != null) { into.snapshots.addAll(se.snapshots); placed = true; }
        }
    // prepared is set last. An exception during carving therefore leaves the lure unprepared, and
    // processLure tries again, recording new snapshots on top of the partial ones.
    l.prepared = true;
    l.topY = topY;
    l.bottomY = bottomY;
    // target becomes base, which differs from the picked target only in Y when the surface lies at
    // or below the minimum height.
    l.target = base;
        // Refresh the linked lure sign with the follow lines
        if (l.signPos != null && level.m_46749_(l.signPos)) {
            BlockState s = level.m_8055_(l.signPos);
            // With the current follow lines, this writes four blank lines to the linked sign.
            writeSignLines(level, l.signPos, s, creepyFollowLines(base));
        }
    }

    /**
     * Unlike replaceSingle, this overwrites any state, terrain and block entities included, and
     * records the snapshot even if the write did not take. Only positions failing the loaded check
     * are skipped.
     */
    private void replaceAndSnap(ServerLevel level, Entry into, BlockPos pos, BlockState newState) {
        if (!level.m_46749_(pos)) return;
        BlockState old = level.m_8055_(pos);
        BlockEntity be = level.m_7702_(pos);
        CompoundTag nbt = null;
        if (be != null) nbt = be.m_187482_();
        level.m_7731_(pos, newState, 3);
        into.snapshots.add(new Snapshot(pos, old, nbt));
    }

    // Check if a block position belongs to any active micro-structure
    public boolean isStructureBlock(ServerLevel level, BlockPos pos) {
        // A linear scan over every snapshot of every entry in the dimension. A single lure shaft
        // can hold thousands of positions, and cells cleared by a vanish still match.
        for (Entry e : active) {
            if (!e.dimension.equals(level.m_46472_())) continue;
            for (Snapshot s : e.snapshots) {
                if (s.pos != null && s.pos.equals(pos)) return true;
            }
        }
        return false;
    }

    /**
     * Builds one cross-section of a horizontal tunnel: three floor cells across forward, five air
     * cells above each, and wall columns up to height 5 on both sides. A ceiling at height 5
     * overwrites the top air cell of the three middle columns, leaving four cells of headroom.
     * bounds grows to cover the floor, the first air layer, the ceiling and one cell above it.
     */
    private void carveCorridorSlice(ServerLevel level, Entry entry, BlockPos center, Direction forward,
            BlockState centerFloor, BlockState sideFloor, BlockState wall, int[] bounds) {
        Direction left = forward.m_122428_();
        Direction right = forward.m_122427_();
        BlockPos centerFloorPos = center;
        BlockPos leftFloorPos = center.m_121945_(left);
        BlockPos rightFloorPos = center.m_121945_(right);

        replaceAndSnap(level, entry, centerFloorPos, centerFloor);
        replaceAndSnap(level, entry, leftFloorPos, sideFloor);
        replaceAndSnap(level, entry, rightFloorPos, sideFloor);

        for (int h = 1; h <= 5; h++) {
            replaceAndSnap(level, entry, centerFloorPos.m_6630_(h), Blocks.f_50016_.m_49966_());
            replaceAndSnap(level, entry, leftFloorPos.m_6630_(h), Blocks.f_50016_.m_49966_());
            replaceAndSnap(level, entry, rightFloorPos.m_6630_(h), Blocks.f_50016_.m_49966_());
        }

        BlockPos leftWall = leftFloorPos.m_121945_(left);
        BlockPos rightWall = rightFloorPos.m_121945_(right);
        for (int h = 0; h <= 5; h++) {
            replaceAndSnap(level, entry, leftWall.m_6630_(h), wall);
            replaceAndSnap(level, entry, rightWall.m_6630_(h), wall);
        }
        BlockPos ceiling = centerFloorPos.m_6630_(5);
        replaceAndSnap(level, entry, ceiling, wall);
        replaceAndSnap(level, entry, ceiling.m_121945_(left), wall);
        replaceAndSnap(level, entry, ceiling.m_121945_(right), wall);

        includeBounds(bounds, centerFloorPos);
        includeBounds(bounds, leftFloorPos);
        includeBounds(bounds, rightFloorPos);
        includeBounds(bounds, centerFloorPos.m_7494_());
        includeBounds(bounds, leftFloorPos.m_7494_());
        includeBounds(bounds, rightFloorPos.m_7494_());
        includeBounds(bounds, ceiling);
        includeBounds(bounds, ceiling.m_121945_(left));
        includeBounds(bounds, ceiling.m_121945_(right));
        includeBounds(bounds, ceiling.m_7494_());
    }

    /**
     * Minimums start at Integer.MAX_VALUE and maximums at MIN_VALUE, so the first includeBounds
     * call sets all six. boundsToAabb reads an untouched array as empty.
     */
    private static int[] newBoundsArray() {
        return new int[] {
                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE
        };
    }

    /**
     * The layout is minX, minY, minZ, maxX, maxY, maxZ, all inclusive block coordinates; null
     * arguments are ignored.
     */
    private static void includeBounds(int[] bounds, BlockPos pos) {
        if (bounds == null || pos == null) {
            return;
        }
        if (bounds[0] > pos.m_123341_()) bounds[0] = pos.m_123341_();
        if (bounds[1] > pos.m_123342_()) bounds[1] = pos.m_123342_();
        if (bounds[2] > pos.m_123343_()) bounds[2] = pos.m_123343_();
        if (bounds[3] < pos.m_123341_()) bounds[3] = pos.m_123341_();
        if (bounds[4] < pos.m_123342_()) bounds[4] = pos.m_123342_();
        if (bounds[5] < pos.m_123343_()) bounds[5] = pos.m_123343_();
    }

    /**
     * Adds 1 to each maximum so the box covers the whole last block: bounds of 0 to 2 on X become
     * 0 to 3.
     */
    private static AABB boundsToAabb(int[] bounds) {
        if (bounds == null || bounds[0] == Integer.MAX_VALUE) {
            return null;
        }
        return new AABB(bounds[0], bounds[1], bounds[2],
                bounds[3] + 1, bounds[4] + 1, bounds[5] + 1);
    }

    // Route everyone to the dedicated Lure dimension via the shared system
    private void teleportToLureDimension(MinecraftServer server, ServerPlayer sp) {
        // Prevent falling damage by resetting movement before moving dimensions
        try {
            // Motion and fall distance are cleared both before and after the move, so the drop
            // down the shaft does not carry over.
            sp.m_20334_(0,0,0);
            sp.m_183634_();
        } catch (Throwable ignored) {}

    // The lure dimension manager, when present, picks the destination. Otherwise the player keeps
    // X and Z in the first level that resolves: the lure dimension, then a fixed fallback key,
    // then the overworld.
    if (Managers.LUREDIM != null) {
        // Delegate to the lure dimension manager's spawn room
        Managers.LUREDIM.teleportToSpawnRoom(server, sp);
        } else {
            ServerLevel target = server.m_129880_(LureDimensionManager.LURE_DIM);
            if (target == null) {
                // Fallback dimension, keeping the player's current X/Z
                target = server.m_129880_(Level.f_46430_);
            }
            // Final fallback: the overworld
            if (target == null) target = server.m_129783_();
            // Compute a safe floating spawn location (~300) without scanning blocks
            double tx = sp.m_20185_();
            double tz = sp.m_20189_();
            // Y is 300 or ten below the target's top height, whichever is lower; for a level
            // topping out at 256, that gives 246.
            int y = Math.min(target.m_151558_() - 10, 300);
            // Yaw and pitch are kept, so the player faces the same way after arriving.
            sp.m_8999_(target, tx, y + 0.1, tz, sp.m_146908_(), sp.m_146909_());
        }

        // After teleport, ensure no lingering fall distance causes damage on landing
        try {
            // After the move, a 40-tick effect, two seconds at the lowest level, is applied with
            // both flags off.
            sp.m_20334_(0,0,0);
            sp.f_19864_ = true; // force sync
            sp.m_183634_();
            // Apply a short effect while landing
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20*2, 0, false, false));
        } catch (Throwable ignored) {}
    }
}
