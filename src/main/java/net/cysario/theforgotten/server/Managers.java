package net.cysario.theforgotten.server;

import net.cysario.theforgotten.util.PlayerStateHelper;

/** Registry for server-side manager instances. */
public final class Managers {
    /**
     * Plain public statics assigned elsewhere. They can be null, which is why
     * LibraryDimensionManager tests TRIAL_STAGE before calling it.
     */
    public static TensionManager TENSION;
    public static AmbientSoundManager AMBIENT;
    public static ApparitionManager APPARITIONS;
    public static StalkerManager STALKER;
    public static net.cysario.theforgotten.server.MicroStructureManager MICRO;
    public static net.cysario.theforgotten.server.LureDimensionManager LUREDIM;
    public static net.cysario.theforgotten.server.ParanoiaManager PARANOIA;
    public static net.cysario.theforgotten.server.TormentorManager TORMENTOR;
    public static net.cysario.theforgotten.server.EntityDialogueManager DIALOGUE;
    public static net.cysario.theforgotten.server.WorldSilenceData WORLD_SILENCE;
    public static net.cysario.theforgotten.server.GlobalEventCooldown GLOBAL_EVENT_CD;
    public static PlayerStateHelper PLAYER_STATE;
    public static net.cysario.theforgotten.server.TrialStageManager TRIAL_STAGE;
    public static net.cysario.theforgotten.server.LibraryDimensionManager LIBRARY;
    public static net.cysario.theforgotten.server.MineshaftDimensionManager MINESHAFT;
    private Managers() {}
}
