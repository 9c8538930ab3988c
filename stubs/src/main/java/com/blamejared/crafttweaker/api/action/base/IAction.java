// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.action.base;

public interface IAction {
    void apply();

    String describe();

    default String systemName() {
        return "CraftTweaker";
    }
}
