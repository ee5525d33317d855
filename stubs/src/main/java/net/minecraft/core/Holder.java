/* Stand-in of Minecraft's Holder for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_(); // value

    boolean m_203656_(TagKey<T> tag); // is(tag)

    /** A registered value with its key and the tags it belongs to. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags;

        protected Reference(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
            this.key = key;
            this.value = value;
            this.tags = Set.copyOf(tags);
        }

        /** Stand-in plumbing: how the stand-in makes a registered holder. */
        public static <T> Reference<T> standinCreate(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
            return new Reference<>(key, value, tags);
        }

        @Override public T m_203334_() { return value; }

        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
