/* Stand-in of Minecraft's ChestBlockEntity for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A chest's 27 item slots. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.f_58918_, pos, state);
    }

    public int m_6643_() { return items.length; }

    public ItemStack m_8020_(int slot) {
        // An out-of-range slot gives the empty stack here, where Minecraft throws.
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        // Minecraft throws on a bad slot, caps the count and marks the chest changed, but this
        // stub silently skips a bad slot and does neither.
        if (slot < 0 || slot >= items.length) return;
        items[slot] = stack == null ? ItemStack.f_41583_ : stack;
    }

    /** load: the slots as saved (an "Items" list of stacks with their "Slot"); slots not listed are emptied. */
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        Arrays.fill(items, ItemStack.f_41583_);
        if (!(tag.m_128423_("Items") instanceof ListTag list)) return;
        for (Tag t : list) {
            if (!(t instanceof CompoundTag entry)) continue;
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < items.length) items[slot] = ItemStack.m_41712_(entry);
        }
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Slot", i);
            items[i].m_41739_(entry);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
    }
}
