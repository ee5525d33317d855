/* Stand-in of Minecraft's CompoundTag for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Nullable
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); } // put

    public void m_128379_(String key, boolean v) { tags.put(key, new ByteTag((byte) (v ? 1 : 0))); } // putBoolean
    public void m_128405_(String key, int v) { tags.put(key, new IntTag(v)); }                        // putInt
    public void m_128356_(String key, long v) { tags.put(key, new LongTag(v)); }                      // putLong
    public void m_128350_(String key, float v) { tags.put(key, new FloatTag(v)); }                    // putFloat
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }            // putString
    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }               // putLongArray

    /** putUUID: four ints, most significant first, as the game stores it. */
    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    @Nullable
    public Tag m_128423_(String key) { return tags.get(key); } // get

    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains

    public boolean m_128403_(String key) { // hasUUID
        return tags.get(key) instanceof IntArrayTag t && t.data.length == 4;
    }

    public void m_128473_(String key) { tags.remove(key); } // remove

    /**
     * Nonzero test on the whole long here; the game tests only the low byte, so an int tag of 256
     * reads true here but false in the game.
     */
    public boolean m_128471_(String key) { return numeric(key) != 0; } // getBoolean
    public int m_128451_(String key) { return (int) numeric(key); }    // getInt
    public long m_128454_(String key) { return numeric(key); }         // getLong

    public float m_128457_(String key) { // getFloat
        return tags.get(key) instanceof NumericTag n ? n.m_7057_() : 0.0F;
    }

    public String m_128461_(String key) { // getString
        return tags.get(key) instanceof StringTag t ? t.m_7916_() : "";
    }

    public Set<String> m_128431_() { return tags.keySet(); } // getAllKeys

    public long[] m_128467_(String key) { // getLongArray
        return tags.get(key) instanceof LongArrayTag t ? t.data : new long[0];
    }

    public UUID m_128342_(String key) { // getUUID
        // A missing tag, a tag of another type or a short array throws NullPointerException,
        // ClassCastException or ArrayIndexOutOfBoundsException here, where the game throws
        // IllegalArgumentException for the last two.
        int[] a = ((IntArrayTag) tags.get(key)).data;
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** getCompound: the stored compound, or a new empty one that is not stored (as in the game). */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    private long numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n.m_7046_() : 0L;
    }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override public String m_7916_() { return toString(); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
