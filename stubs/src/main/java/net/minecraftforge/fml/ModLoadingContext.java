/* Stand-in of Forge's ModLoadingContext for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoadingContext");
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeModId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensions.put(point, extension);
    }

    /**
     * Plumbing for the launcher: a fresh start for the mod with this id, before its class is constructed.
     * Both buses lose their listeners; registered configs and extension points are forgotten.
     */
    public void standinBegin(String modId) {
        activeModId = modId;
        configs.clear();
        extensions.clear();
        ((EventBus) MinecraftForge.EVENT_BUS).standinReset();
        ((EventBus) FMLJavaModLoadingContext.get().getModEventBus()).standinReset();
    }

    /**
     * Plumbing for the launcher: loads each registered config from configDir/<file name> (written with
     * defaults and comments when missing; a file that does not parse is kept as .bak and written anew),
     * corrects it, then posts ModConfigEvent.Loading on the mod bus.
     */
    public void standinLoadConfigs(Path configDir) {
        for (ModConfig config : configs) {
            Path file = configDir.resolve(config.getFileName());
            CommentedFileConfig data;
            try {
                Files.createDirectories(configDir);
                data = open(file);
                try {
                    data.load();
                } catch (ParsingException e) {
                    LOGGER.warn("Config file {} could not be read ({}); kept as .bak and written with defaults", file, e.getMessage());
                    Files.move(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                    data = open(file);
                    data.load();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (!config.getSpec().isCorrect(data)) {
                config.getSpec().correct(data);
                data.save();
            }
            config.standinSetConfigData(data);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file).sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
    }

    /** Plumbing for the launcher: the extension the mod registered for this point (e.g. its config screen factory). */
    @SuppressWarnings("unchecked")
    public <T extends Record> Optional<T> standinExtension(Class<? extends IExtensionPoint<T>> point) {
        Supplier<?> supplier = extensions.get(point);
        return supplier == null ? Optional.empty() : Optional.of((T) supplier.get());
    }
}
