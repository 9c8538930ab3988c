// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class EventGroup {
    public final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public Map<String, EventHandler> getHandlers() {
        return handlers;
    }

    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        // The eventType supplier is ignored here, while KubeJS builds the handler from the name,
        // the group and the event class.
        EventHandler handler = new EventHandler();
        handlers.put(name, handler);
        return handler;
    }
}
