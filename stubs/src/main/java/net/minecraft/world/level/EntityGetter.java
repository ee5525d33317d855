/* Stand-in of Minecraft's EntityGetter for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Something entities can be looked up in. */
public interface EntityGetter {
    List<? extends Player> m_6907_(); // players

    /** getEntitiesOfClass: the live entities of that class whose box touches the area and that pass the test. */
    <T extends Entity> List<T> m_6443_(Class<T> cls, AABB area, Predicate<? super T> test);

    default <T extends Entity> List<T> m_45976_(Class<T> cls, AABB area) { // getEntitiesOfClass
        return m_6443_(cls, area, e -> true);
    }

    @Nullable
    default Player m_46003_(UUID id) { // getPlayerByUUID
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }
}
