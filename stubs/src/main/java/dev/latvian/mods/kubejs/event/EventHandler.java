// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import dev.latvian.mods.kubejs.script.ScriptType;

public class EventHandler {
    public record Listener(ScriptType type, Consumer<KubeEvent> handler) {}

    private final List<Listener> listeners = new ArrayList<>();

    // O que um script faria com Grupo.nome(event => ...).
    public void listen(ScriptType type, Consumer<KubeEvent> handler) {
        listeners.add(new Listener(type, handler));
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void post(ScriptType type, KubeEvent event) {
        for (Listener l : List.copyOf(listeners))
            if (l.type() == type) l.handler().accept(event);
    }
}
