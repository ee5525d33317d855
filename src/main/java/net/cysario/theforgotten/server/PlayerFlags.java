/*
 * Stores per-player progress in the player's persistent data compound: two top-level booleans
 * (escaped, reawakened) plus three nested compounds for trial progress, lure state and consent.
 * Each writer to a nested compound fetches it from the root, changes it, and then puts it back
 * under the same key. Trial button and page ids are kept as long arrays that act as append-only
 * sets, and membership is checked through a hash set built from them. Trial completion compares
 * the pressed-button count with a config threshold.
 */
package net.cysario.theforgotten.server;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.cysario.theforgotten.Config;

public final class PlayerFlags {
    private static final String ESCAPED_TAG = "theforgotten_escaped";
    private static final String REAWAKENED_TAG = "theforgotten_reawakened";

    private static final String TRIAL_ROOT = "theforgotten_trial";
    private static final String TRIAL_PRESSED = "pressed";
    private static final String TRIAL_PAGES = "pages";
    /**
     * Key for the world game time that decrementTrialProgress writes whenever it actually removes
     * entries.
     */
    private static final String TRIAL_LAST_DEC = "last_dec_ts";
    private static final String TRIAL_STAGE = "stage"; // int index of current stage

    private static final String CONSENT_ROOT = "theforgotten_consent";
    private static final String CONSENT_ACCEPTED = "accepted";
    private static final String CONSENT_DENIED = "denied";
    /**
     * Coordinates of the consent room, stored as three int keys; getConsentRoom checks only the x
     * key to decide whether a room is saved.
     */
    private static final String CONSENT_X = "x", CONSENT_Y = "y", CONSENT_Z = "z";

    // Lure flags (own root compound)
    private static final String LURE_FLAGS = "theforgotten_lure";
    private static final String LURE_MARK_UNTIL = "mark_until"; // long tick
    private static final String LURE_TRAP_RESPAWN = "trap_respawn"; // boolean

    private PlayerFlags() {}

    public static boolean isEscaped(ServerPlayer sp) {
        return sp.getPersistentData().m_128471_(ESCAPED_TAG);
    }

    public static void setEscaped(ServerPlayer sp, boolean v) {
        sp.getPersistentData().m_128379_(ESCAPED_TAG, v);
    }

    public static boolean isReawakened(ServerPlayer sp) {
        return sp.getPersistentData().m_128471_(REAWAKENED_TAG);
    }

    public static void setReawakened(ServerPlayer sp, boolean v) {
        sp.getPersistentData().m_128379_(REAWAKENED_TAG, v);
    }

    // ---------- Trial ----------
    public static int getTrialPressedCount(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        long[] arr = trial.m_128467_(TRIAL_PRESSED);
        return arr.length;
    }

    public static int getTrialPageCount(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        long[] arr = trial.m_128467_(TRIAL_PAGES);
        return arr.length;
    }

    public static boolean hasPressedTrial(ServerPlayer sp, long id) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        // Every stored id is copied into a new hash set on each call, so the cost of a lookup
        // grows with the number of pressed buttons.
        LongOpenHashSet set = new LongOpenHashSet(trial.m_128467_(TRIAL_PRESSED));
        return set.contains(id);
    }

    public static boolean hasCollectedPage(ServerPlayer sp, long id) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        LongOpenHashSet set = new LongOpenHashSet(trial.m_128467_(TRIAL_PAGES));
        return set.contains(id);
    }

    /**
     * Appends id only when it is not already present, keeping insertion order, and returns false
     * for a duplicate so callers can tell a first press from a repeat. For example, with [4, 9]
     * stored, marking 7 gives [4, 9, 7] and returns true, while marking 9 leaves the array
     * unchanged and returns false.
     */
    public static boolean markTrialButton(ServerPlayer sp, long id) {
        if (hasPressedTrial(sp, id)) return false;
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        long[] arr = trial.m_128467_(TRIAL_PRESSED);
        int n = arr == null ? 0 : arr.length;
        long[] out = new long[n + 1];
        if (n > 0) System.arraycopy(arr, 0, out, 0, n);
        out[n] = id;
        trial.m_128388_(TRIAL_PRESSED, out);
        // Puts the sub-compound back under TRIAL_ROOT so the new array is kept even if the fetched
        // compound is not the one held by root.
        root.m_128365_(TRIAL_ROOT, trial);
        return true;
    }

    /**
     * Same append-if-absent logic as markTrialButton, but on a separate array, so collected pages
     * never count toward isTrialComplete.
     */
    public static boolean markTrialPage(ServerPlayer sp, long id) {
        if (hasCollectedPage(sp, id)) return false;
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        long[] arr = trial.m_128467_(TRIAL_PAGES);
        int n = arr == null ? 0 : arr.length;
        long[] out = new long[n + 1];
        if (n > 0) System.arraycopy(arr, 0, out, 0, n);
        out[n] = id;
        trial.m_128388_(TRIAL_PAGES, out);
        root.m_128365_(TRIAL_ROOT, trial);
        return true;
    }

    /**
     * Returns -1 when no stage key is stored, so callers can tell "no stage yet" apart from stage
     * 0.
     */
    public static int getTrialStageIndex(ServerPlayer sp) {
        CompoundTag trial = sp.getPersistentData().m_128469_(TRIAL_ROOT);
        if (!trial.m_128441_(TRIAL_STAGE)) return -1;
        return trial.m_128451_(TRIAL_STAGE);
    }

    public static void setTrialStageIndex(ServerPlayer sp, int index) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        trial.m_128405_(TRIAL_STAGE, index);
        root.m_128365_(TRIAL_ROOT, trial);
    }

    /**
     * Removes only the stage index and leaves pressed buttons and pages in place;
     * clearTrialProgress does the reverse and keeps the stage.
     */
    public static void clearTrialStage(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        trial.m_128473_(TRIAL_STAGE);
        root.m_128365_(TRIAL_ROOT, trial);
    }

    public static void clearTrialProgress(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);
        trial.m_128473_(TRIAL_PRESSED);
        trial.m_128473_(TRIAL_PAGES);
        root.m_128365_(TRIAL_ROOT, trial);
    }

    /**
     * Only pressed buttons count here, not pages; a configured requirement of zero or less makes
     * every player count as complete.
     */
    public static boolean isTrialComplete(ServerPlayer sp) {
        int req = Config.TRIAL_REQUIRED_BUTTONS.get();
        return getTrialPressedCount(sp) >= req;
    }

    /**
     * Drops the count most recently appended ids from the end of the pressed array, never going
     * below zero, and returns how many were actually removed. With 5 stored, count 2 keeps the
     * first 3 and returns 2; count 8 gives n = 0 and returns 5. A count of zero or less, or an
     * empty array, returns 0 and writes neither the array nor the timestamp.
     */
    public static int decrementTrialProgress(ServerPlayer sp, int count) {
        if (count <= 0) return 0;
        CompoundTag root = sp.getPersistentData();
        CompoundTag trial = root.m_128469_(TRIAL_ROOT);

        long[] arr = trial.m_128467_(TRIAL_PRESSED);
        if (arr == null || arr.length == 0) return 0;

        int n = Math.max(0, arr.length - count);
        long[] out = new long[n];
        if (n > 0) System.arraycopy(arr, 0, out, 0, n);

        trial.m_128388_(TRIAL_PRESSED, out);
        trial.m_128356_(TRIAL_LAST_DEC, sp.m_9236_().m_46467_());

        root.m_128365_(TRIAL_ROOT, trial);
        return arr.length - n; // number actually removed
    }

    // ---------- Lure ----------
    public static void setLureMark(ServerPlayer sp, long untilTick) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag l = root.m_128469_(LURE_FLAGS);
        l.m_128356_(LURE_MARK_UNTIL, untilTick);
        root.m_128365_(LURE_FLAGS, l);
    }

    /**
     * The mark is active only while now is strictly less than untilTick, and a stored value of
     * zero or less means no mark. For example, with until 1200, now 1199 returns true and now 1200
     * returns false.
     */
    public static boolean hasLureMark(ServerPlayer sp, long now) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag l = root.m_128469_(LURE_FLAGS);
        long until = l.m_128454_(LURE_MARK_UNTIL);
        return until > 0 && now < until;
    }

    public static void setTrapRespawn(ServerPlayer sp, boolean v) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag l = root.m_128469_(LURE_FLAGS);
        l.m_128379_(LURE_TRAP_RESPAWN, v);
        root.m_128365_(LURE_FLAGS, l);
    }

    public static boolean shouldTrapRespawn(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag l = root.m_128469_(LURE_FLAGS);
        return l.m_128471_(LURE_TRAP_RESPAWN);
    }

    // ---------- Consent / awaiting-choice ----------
    public static boolean isConsentAccepted(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag c = root.m_128469_(CONSENT_ROOT);
        return c.m_128471_(CONSENT_ACCEPTED);
    }

    public static boolean isConsentDenied(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag c = root.m_128469_(CONSENT_ROOT);
        return c.m_128471_(CONSENT_DENIED);
    }

    /**
     * Setting accepted to true also clears denied, and setConsentDenied mirrors this, so these
     * setters never leave both flags true. Passing false clears only this flag, so both flags can
     * end up false.
     */
    public static void setConsentAccepted(ServerPlayer sp, boolean v) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag c = root.m_128469_(CONSENT_ROOT);
        c.m_128379_(CONSENT_ACCEPTED, v);
        if (v) c.m_128379_(CONSENT_DENIED, false);
        root.m_128365_(CONSENT_ROOT, c);
    }

    public static void setConsentDenied(ServerPlayer sp, boolean v) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag c = root.m_128469_(CONSENT_ROOT);
        c.m_128379_(CONSENT_DENIED, v);
        if (v) c.m_128379_(CONSENT_ACCEPTED, false);
        root.m_128365_(CONSENT_ROOT, c);
    }

    /**
     * The position is split into separate int keys; p must be non-null.
     */
    public static void setConsentRoom(ServerPlayer sp, BlockPos p) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag c = root.m_128469_(CONSENT_ROOT);
        c.m_128405_(CONSENT_X, p.m_123341_());
        c.m_128405_(CONSENT_Y, p.m_123342_());
        c.m_128405_(CONSENT_Z, p.m_123343_());
        root.m_128365_(CONSENT_ROOT, c);
    }

    /**
     * Returns null when no x key is stored; y and z are read without being checked.
     */
    public static BlockPos getConsentRoom(ServerPlayer sp) {
        CompoundTag root = sp.getPersistentData();
        CompoundTag c = root.m_128469_(CONSENT_ROOT);
        if (!c.m_128441_(CONSENT_X)) return null;
        return new BlockPos(c.m_128451_(CONSENT_X), c.m_128451_(CONSENT_Y), c.m_128451_(CONSENT_Z));
    }
}
