/* Stand-in of Minecraft's player Inventory for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The 36 main slots of a player (armour and off-hand are not kept). */
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    private int timesChanged;

    public Inventory(Player player) {
    }

    /** Puts the stack into the first empty main slot; false when every slot is taken. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                m_6596_();
                return true;
            }
        }
        return false;
    }

    public void m_6596_() { timesChanged++; }
}
