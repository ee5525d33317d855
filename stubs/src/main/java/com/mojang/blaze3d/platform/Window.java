/* Stand-in of the game Window for running the mod outside the game: a size and a GUI scale, no real window. */
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int width, int height, double guiScale) {
        this.guiScaledWidth = scaled(width, guiScale);
        this.guiScaledHeight = scaled(height, guiScale);
    }

    private static int scaled(int size, double scale) {
        int i = (int) (size / scale);
        return size / scale > i ? i + 1 : i;
    }

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }
}
