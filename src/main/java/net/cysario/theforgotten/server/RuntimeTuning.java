/*
 * Holds in-memory overrides for tuning values that otherwise come from config: each getter returns
 * its override when one is set and the config value otherwise. The fields are volatile so that a
 * value set on one thread is seen by getters on other threads. Each getter reads its field once
 * into a local, so the null check and the returned value always agree. Passing null to a setter
 * reverts that value to config. Overrides live only in these static fields.
 */
package net.cysario.theforgotten.server;

import net.cysario.theforgotten.Config;

public final class RuntimeTuning {
    // Ambient audio overrides
    private static volatile Double ambientChanceOverride = null;

    // Apparition overrides
    private static volatile Double apparitionChanceOverride = null;
    private static volatile Double apparitionMimicChanceOverride = null;

    // Player roll interval (seconds) overrides
    private static volatile Integer playerRollIntervalMinOverrideSec = null;
    private static volatile Integer playerRollIntervalMaxOverrideSec = null;

    // Structure cooldown (seconds) overrides
    private static volatile Integer structureCooldownMinOverrideSec = null;
    private static volatile Integer structureCooldownMaxOverrideSec = null;

    // ---------- Getters ----------
    public static double ambientChance() {
        Double v = ambientChanceOverride;
        return v != null ? v : Config.AMBIENT_SOUND_CHANCE.get();
    }

    public static double apparitionChance() {
        Double v = apparitionChanceOverride;
        return v != null ? v : Config.APPARITION_SPAWN_CHANCE.get();
    }

    /** If no override was set, we default to 0.35. */
    public static double apparitionMimicChance() {
        Double v = apparitionMimicChanceOverride;
        return v != null ? v : 0.35;
    }

    public static int playerRollIntervalMinSec() {
        Integer v = playerRollIntervalMinOverrideSec;
        return v != null ? v : Config.EVENT_ROLL_INTERVAL_MIN.get();
    }

    public static int playerRollIntervalMaxSec() {
        Integer v = playerRollIntervalMaxOverrideSec;
        return v != null ? v : Config.EVENT_ROLL_INTERVAL_MAX.get();
    }

    // ---------- Setters (null = revert to config) ----------
    public static void setAmbientChance(Double v) { ambientChanceOverride = v; }
    public static void setApparitionChance(Double v) { apparitionChanceOverride = v; }
    public static void setApparitionMimicChance(Double v) { apparitionMimicChanceOverride = v; }

    /**
     * Either argument may be null to revert just that bound to config; no ordering between min and
     * max is enforced here, so callers must keep min no greater than max.
     */
    public static void setPlayerRollInterval(Integer minSec, Integer maxSec) {
        playerRollIntervalMinOverrideSec = minSec;
        playerRollIntervalMaxOverrideSec = maxSec;
    }

    public static void setStructureCooldown(Integer minSec, Integer maxSec) {
        structureCooldownMinOverrideSec = minSec;
        structureCooldownMaxOverrideSec = maxSec;
    }

    /** Structure cooldown overrides (seconds). Fall back to config when null. */
    public static int structureCooldownMinSec() {
        Integer v = structureCooldownMinOverrideSec;
        return v != null ? v : Config.STRUCTURE_COOLDOWN_MIN.get();
    }
    public static int structureCooldownMaxSec() {
        Integer v = structureCooldownMaxOverrideSec;
        return v != null ? v : Config.STRUCTURE_COOLDOWN_MAX.get();
    }

    private RuntimeTuning() {}
}
