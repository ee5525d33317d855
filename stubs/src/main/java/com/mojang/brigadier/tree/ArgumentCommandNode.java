/* Stand-in of Brigadier's ArgumentCommandNode for running the mod outside the game: plain work, not the real thing. */
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        // Brigadier's node notes the cursor before and after parsing, stores a ParsedArgument with
        // that range and calls withNode(this, range), while this stub stores only the value and
        // leaves the node list unchanged.
        T result = type.parse(reader);
        contextBuilder.withArgument(name, result);
    }
}
