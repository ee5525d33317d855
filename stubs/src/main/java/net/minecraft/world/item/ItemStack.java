/* Stand-in of Minecraft's ItemStack for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Locale;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** An item, how many of it, and its tag (the custom name lives in the tag's "display" as in the game). */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0); // EMPTY

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() { // isEmpty
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() { // getItem
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() { // getCount
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) { // setCount
        if (this != f_41583_) this.count = count;
    }

    public void m_41774_(int amount) { // shrink
        m_41764_(count - amount);
    }

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public boolean m_41782_() { // hasTag
        return !m_41619_() && tag != null && !tag.m_128431_().isEmpty();
    }

    @Nullable
    public CompoundTag m_41783_() { // getTag
        return tag;
    }

    public CompoundTag m_41784_() { // getOrCreateTag
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) { // setTag
        this.tag = tag;
    }

    /** setHoverName: the custom name, kept as JSON text in the tag's display.Name; null removes it. */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            if (tag != null && tag.m_128441_("display")) tag.m_128469_("display").m_128473_("Name");
            return this;
        }
        JsonObject json = new JsonObject();
        json.addProperty("text", name.getString());
        CompoundTag display = m_41784_().m_128469_("display");
        display.m_128359_("Name", json.toString());
        tag.m_128365_("display", display);
        return this;
    }

    /** getHoverName: the custom name, else the item's own name. */
    public Component m_41611_() {
        if (tag != null && tag.m_128441_("display")) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128441_("Name")) {
                String raw = display.m_128461_("Name");
                try {
                    return Component.m_237113_(JsonParser.parseString(raw).getAsJsonObject().get("text").getAsString());
                } catch (RuntimeException notJson) {
                    return Component.m_237113_(raw);
                }
            }
        }
        StringBuilder name = new StringBuilder();
        for (String word : m_41720_().toString().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    /** save: id, Count and tag into the given compound. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = m_41720_().standinId();
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of: the stack saved in the compound (empty when its item is unknown). */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : Item.standinById(id);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    @Override public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
