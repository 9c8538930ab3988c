// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common;

// Uma ação que um item sabe fazer (a tesoura cortando teia: "shears_dig"), pelo nome.
public record ItemAbility(String name) {
    public static ItemAbility get(String name) { return new ItemAbility(name); }
}
