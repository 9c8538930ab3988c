// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** Barramento do jogo (eventos de servidor, nível, entidades...). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
