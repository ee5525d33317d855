/* Stand-in of Minecraft's InteractionResult for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world;

/** What came of a right click: SUCCESS/CONSUME it was used, PASS nothing happened, FAIL refused. */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

    public static InteractionResult m_19078_(boolean clientSide) { // sidedSuccess
        return clientSide ? SUCCESS : CONSUME;
    }
}
