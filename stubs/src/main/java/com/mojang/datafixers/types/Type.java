// Substituto simples da biblioteca DataFixerUpper da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.datafixers.types;

/** Tipo de dados do DataFixerUpper (só como parâmetro: o substituto não converte versões). */
public abstract class Type<A> {
}
