// Substituto simples da biblioteca Brigadier da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/** Resultado da leitura de uma linha: o contexto lido, onde parou e os erros de cada nó tentado. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContext<S> context, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public CommandContext<S> getContext() { return context; }
    /**
     * Brigadier returns the reader itself; this view exposes only three reads.
     */
    public ImmutableReader getReader() { return new ImmutableReader(reader); }
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }

    /** Vista só de leitura do ponto onde a leitura parou. */
    public record ImmutableReader(StringReader reader) {
        public String getString() { return reader.getString(); }
        public int getCursor() { return reader.getCursor(); }
        public boolean canRead() { return reader.canRead(); }
    }
}
