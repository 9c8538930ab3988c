// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import dev.latvian.mods.kubejs.script.ScriptType;

public class EventHandler {
    public record Listener(ScriptType type, Consumer<KubeEvent> handler) {}

    public final EventGroup group;
    public final String name;
    public final ScriptType scriptType;
    public final Supplier<Class<? extends KubeEvent>> eventType;
    private final List<Listener> listeners = new ArrayList<>();

    public EventHandler(EventGroup group, String name, ScriptType scriptType, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.scriptType = scriptType;
        this.eventType = eventType;
    }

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
