package brinotro.drone;

import java.util.Locale;

/**
 * Os módulos do drone. A ordem é a dos bits da máscara sincronizada
 * ({@code 1 << ordinal()}); não reordenar.
 */
public enum DroneModule {
    /** Puxa itens do chão num raio em volta do dono. */
    MAGNET,
    /** Libera a segunda metade do inventário. */
    COLLECTOR,
    /** Conserta a armadura do dono. */
    REPAIR,
    /** Acende um bloco de luz onde o drone está. */
    LIGHT,
    /** Dobra o dano e a cadência dos disparos. */
    COMBAT;

    /** id em minúsculas: itens {@code drone_module_<id>}. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
