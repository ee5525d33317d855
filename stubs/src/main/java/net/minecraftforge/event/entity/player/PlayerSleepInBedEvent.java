/* Stand-in of Forge's PlayerSleepInBedEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Posted when a player tries to sleep; a result status set here (a problem) stops the sleep. */
public class PlayerSleepInBedEvent extends PlayerEvent {
    private Player.BedSleepingProblem result = null;

    public PlayerSleepInBedEvent(Player player, Optional<BlockPos> pos) {
        super(player);
    }

    public Player.BedSleepingProblem getResultStatus() {
        return result;
    }

    public void setResult(Player.BedSleepingProblem result) {
        this.result = result;
    }
}
