// Substituto simples da biblioteca Brigadier da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** Árvore de comandos: lê uma linha nó a nó e executa o comando do último nó lido. */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ParseResults.ImmutableReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            StringReader at = new StringReader(reader.getString());
            at.setCursor(reader.getCursor());
            throw (parse.getContext().getInput().isEmpty() || reader.getCursor() == 0 ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(at);
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            StringReader at = new StringReader(reader.getString());
            at.setCursor(reader.getCursor());
            throw UNKNOWN_COMMAND.createWithContext(at);
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, source, new LinkedHashMap<>(), null);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, S source,
                                       Map<String, ParsedArgument<S, ?>> arguments, Command<S> command) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, ParsedArgument<S, ?>> args = new LinkedHashMap<>(arguments);
            // Only CommandSyntaxException is caught; Brigadier also turns a RuntimeException
            // thrown by a node's parse into a syntax error recorded for that child, whereas here
            // it escapes parse.
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"))
                            .createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            ParseResults<S> result;
            // Descends only into this child's own children; Brigadier also follows a node's
            // redirect at this step, which this stub never does.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, source, args, child.getCommand());
            } else {
                result = new ParseResults<>(new CommandContext<>(source, original.getString(), args, child.getCommand()), reader, Map.of());
            }
            if (best == null || better(result, best)) best = result;
        }
        if (best != null) return best;
        return new ParseResults<>(new CommandContext<>(source, original.getString(), arguments, command), original, errors);
    }

    /**
     * Ranks results as Brigadier does, a fully read line first and then one without errors, but
     * adds a tiebreak Brigadier lacks: the result whose cursor went further wins.
     */
    private boolean better(ParseResults<S> a, ParseResults<S> b) {
        if (!a.getReader().canRead() != !b.getReader().canRead()) return !a.getReader().canRead();
        if (a.getExceptions().isEmpty() != b.getExceptions().isEmpty()) return a.getExceptions().isEmpty();
        return a.getReader().getCursor() > b.getReader().getCursor();
    }
}
