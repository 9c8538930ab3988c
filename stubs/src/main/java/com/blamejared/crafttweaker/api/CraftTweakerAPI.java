// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openzen.zencode.java.ZenCodeType;

import com.blamejared.crafttweaker.api.action.base.IAction;
import com.blamejared.crafttweaker.api.action.base.IUndoableAction;

public final class CraftTweakerAPI {
    // Ações aplicadas, na ordem; undoAll as desfaz da última para a primeira.
    private static final List<IAction> ACTIONS = new ArrayList<>();

    // Classes @ZenRegister expostas aos scripts, pelo nome ZenScript (@ZenCodeType.Name); registradas ao carregar.
    public static final Map<String, Class<?>> ZEN_CLASSES = new LinkedHashMap<>();

    private CraftTweakerAPI() {}

    public static void register(Class<?> zenClass) {
        ZenCodeType.Name zenName = zenClass.getAnnotation(ZenCodeType.Name.class);
        String name = zenName != null ? zenName.value() : zenClass.getName();
        ZEN_CLASSES.put(name, zenClass);
        System.out.println("[CraftTweaker] Classe registrada: " + name + " (" + zenClass.getName() + ")");
    }

    public static void apply(IAction action) {
        action.apply();
        ACTIONS.add(action);
        System.out.println("[" + action.systemName() + "] " + action.describe());
    }

    public static void undoAll() {
        for (int i = ACTIONS.size() - 1; i >= 0; i--) {
            if (ACTIONS.get(i) instanceof IUndoableAction u) {
                u.undo();
                System.out.println("[" + u.systemName() + "] " + u.describeUndo());
            }
        }
        ACTIONS.clear();
    }
}
