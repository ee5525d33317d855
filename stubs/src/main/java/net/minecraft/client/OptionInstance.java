/* Stand-in of OptionInstance for running the mod outside the game: one option value. */
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String caption;
    private final T value;

    public OptionInstance(String caption, T initial) {
        this.caption = caption;
        this.value = initial;
    }

    public T m_231551_() {
        return value;
    }

    @Override
    public String toString() {
        return caption + ": " + value;
    }
}
