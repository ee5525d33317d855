/* Stand-in of the SoundManager for running the mod outside the game: keeps the playing sounds, prints each one it starts, ticks the tickable ones. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import standin.Console;

public class SoundManager {
    private final Options options;
    private final List<SoundInstance> playing = new ArrayList<>();
    /** One-shot sounds have no length here: they end at the sound tick after they started. */
    private final List<SoundInstance> endNextTick = new ArrayList<>();

    public SoundManager(Options options) {
        this.options = options;
    }

    public void m_120367_(SoundInstance sound) {
        if (playing.contains(sound)) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.m_7801_()) return;
        float volume = sound.m_7769_() * options.m_92147_(sound.m_8070_());
        if (volume <= 0.0F && !sound.m_7767_()) return;
        playing.add(sound);
        if (!sound.m_7775_() && !(sound instanceof TickableSoundInstance)) endNextTick.add(sound);
        String where = sound.m_7796_()
                ? "ui"
                : String.format(Locale.ROOT, "%.2f %.2f %.2f", sound.m_7772_(), sound.m_7780_(), sound.m_7778_());
        Console.print(String.format(Locale.ROOT, "[sound] %s %s %.2f %.2f",
                sound.m_7904_(), where, sound.m_7769_(), sound.m_7783_()));
    }

    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
        endNextTick.remove(sound);
    }

    /** Stops every playing sound with this id (any if null) in this category (any if null). */
    public void m_120386_(@Nullable ResourceLocation id, @Nullable SoundSource source) {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if ((id == null || id.equals(sound.m_7904_())) && (source == null || source == sound.m_8070_())) {
                m_120399_(sound);
            }
        }
    }

    public boolean m_120403_(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void m_120389_(boolean paused) {
        if (paused) return;
        playing.removeAll(endNextTick);
        endNextTick.clear();
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (!(sound instanceof TickableSoundInstance tickable)) continue;
            if (!tickable.m_7801_()) tickable.m_7788_();
            if (tickable.m_7801_()) playing.remove(sound);
        }
    }
}
