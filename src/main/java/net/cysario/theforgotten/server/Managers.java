/*
 * Holds one mutable public static field for each server-side manager, giving other code a shared
 * access point such as Managers.LIBRARY. The fields are null until assigned, which is why
 * LibraryDimensionManager.tick checks TRIAL_STAGE before calling it. The private constructor
 * prevents instances.
 */
package net.cysario.theforgotten.server;

import net.cysario.theforgotten.util.PlayerStateHelper;

/** Registry for server-side manager instances. */
public final class Managers {
    public static TensionManager TENSION;
    public static AmbientSoundManager AMBIENT;
    public static ApparitionManager APPARITIONS;
    public static StalkerManager STALKER;
    public static MicroStructureManager MICRO;
    public static LureDimensionManager LUREDIM;
    public static ParanoiaManager PARANOIA;
    public static TormentorManager TORMENTOR;
    public static EntityDialogueManager DIALOGUE;
    public static WorldSilenceData WORLD_SILENCE;
    public static GlobalEventCooldown GLOBAL_EVENT_CD;
    public static PlayerStateHelper PLAYER_STATE;
    public static TrialStageManager TRIAL_STAGE;
    public static LibraryDimensionManager LIBRARY;
    public static MineshaftDimensionManager MINESHAFT;
    private Managers() {}
}
