/* Stand-in of Brigadier's CommandDispatcher for running the mod outside the game: plain work, not the real thing. */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Holds the command tree; execute parses a line against it (words separated by single spaces) and runs the command. */
public class CommandDispatcher<S> {
    private static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        String line = input.getString();
        Parse<S> parse = parseNodes(root, new StringReader(input), new CommandContextBuilder<>(source));
        if (parse.reader.canRead()) {
            if (parse.exceptions.size() == 1) {
                throw parse.exceptions.values().iterator().next();
            }
            if (parse.context.getNodes().isEmpty()) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.reader);
            }
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.reader);
        }
        if (parse.context.getCommand() == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.reader);
        }
        // Runs the one matched command and returns its value unchanged; Brigadier's dispatcher
        // also follows redirects and forks and reports results to its result consumer, none of
        // which happens here.
        return parse.context.getCommand().run(parse.context.build(line));
    }

    private record Parse<S>(CommandContextBuilder<S> context, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException ex) {
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }
            // Redirects are not followed: for a node with a redirect, Brigadier continues parsing
            // at the redirect target and needs one more character instead of two, but here every
            // child is parsed into its own children.
            context.withCommand(child.getCommand());
            context.withNode(child);
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new Parse<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort((a, b) -> {
                if (!a.reader.canRead() && b.reader.canRead()) {
                    return -1;
                }
                if (a.reader.canRead() && !b.reader.canRead()) {
                    return 1;
                }
                if (a.exceptions.isEmpty() && !b.exceptions.isEmpty()) {
                    return -1;
                }
                if (!a.exceptions.isEmpty() && b.exceptions.isEmpty()) {
                    return 1;
                }
                return 0;
            });
            return potentials.get(0);
        }
        return new Parse<>(contextSoFar, originalReader, errors);
    }
}
