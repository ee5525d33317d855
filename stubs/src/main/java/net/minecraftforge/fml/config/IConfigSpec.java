/* Stand-in of Forge's IConfigSpec for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Takes the loaded (already corrected) file config as the store behind every value. */
    void acceptConfig(CommentedConfig data);

    boolean isCorrect(CommentedConfig config);

    /** Fixes missing, mistyped or out-of-range entries and drops unknown ones; returns how many were changed. */
    int correct(CommentedConfig config);
}
