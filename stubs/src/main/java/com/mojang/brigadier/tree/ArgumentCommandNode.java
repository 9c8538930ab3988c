// Substituto simples da biblioteca Brigadier da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
        // Only the parsed value is stored; Brigadier's ParsedArgument also keeps the start and end
        // cursor of the argument.
        arguments.put(name, new ParsedArgument<>(type.parse(reader)));
    }

    @Override public String toString() { return "<argument " + name + ":" + type + ">"; }
}
