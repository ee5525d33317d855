/* Stand-in of the game Options for running the mod outside the game: the defaults of the values the mod reads. */
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private final Map<SoundSource, OptionInstance<Double>> soundSourceVolumes = new EnumMap<>(SoundSource.class);

    public Options() {
        for (SoundSource source : SoundSource.values()) {
            soundSourceVolumes.put(source, new OptionInstance<>("soundCategory." + source.name().toLowerCase(), 1.0));
        }
    }

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    public float m_92147_(SoundSource source) {
        return soundSourceVolumes.get(source).m_231551_().floatValue();
    }
}
