// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.action.base;

public interface IUndoableAction extends IAction {
    void undo();

    String describeUndo();
}
