/* Stand-in of Minecraft's Commands for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/** The server's command tree. Building it posts RegisterCommandsEvent, where mods add their commands. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    public enum CommandSelection {
        INTEGRATED
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * performPrefixedCommand: runs a line (a leading '/' is dropped) as the source. A line that does not parse
     * gets the error and the place in the line as failure feedback; a command that throws gets the generic
     * failure line. Returns the command's result, 0 on failure.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                StringBuilder context = new StringBuilder();
                if (at > CommandSyntaxException.CONTEXT_AMOUNT) {
                    context.append("...");
                }
                context.append(e.getInput(), Math.max(0, at - CommandSyntaxException.CONTEXT_AMOUNT), at);
                context.append(e.getInput().substring(at));
                context.append("<--[HERE]");
                source.m_81352_(Component.m_237113_(context.toString()));
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
