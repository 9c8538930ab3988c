package brinotro.machine.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Implemented by every block entity whose machine takes upgrade cards; it hands over the
 * machine's installed {@link MachineUpgrades}.
 */
public interface Upgradeable {

    MachineUpgrades getUpgrades();

    /**
     * Descriptive tooltip lines for the effects of what is installed. Empty by default.
     */
    default List<Component> upgradeEffects() {
        // Machines without effect text return this empty, unmodifiable list.
        return List.of();
    }
}
