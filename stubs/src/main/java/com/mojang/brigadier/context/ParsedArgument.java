// Substituto simples da biblioteca Brigadier da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(T result) {}
