/*
 * Each check walks every online player's inventory slot by slot, asks the machines linked to
 * unmuted tablets for their reports, and sends an alert payload for each one that is now in error
 * but was not at the player's previous check. ERRORS carries each player's set of errored
 * positions from one check to the next and is replaced after every pass.
 */
package brinotro.tablet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineReport;
import brinotro.network.PoeNetwork;
import brinotro.network.TabletAlertPayload;

/**
 * Holo-Tablet alerts: once a second, the machines linked to the (unmuted)
 * tablets in each player's inventory are checked; one that has just gone into
 * error becomes an alert in the corner of the player's screen.
 */
public final class TabletAlerts {

    /**
     * Ticks between checks: the check runs only when the server tick count divides by 20, so on
     * ticks 20, 40, 60 and so on.
     */
    private static final int PERIOD = 20;

    /** Per player: the machines that were already in error at the last check. */
    private static final Map<UUID, Set<GlobalPos>> ERRORS = new HashMap<>();

    private TabletAlerts() {}

    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % PERIOD != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // No entry means nothing was in error last time, so every error found in this pass
            // alerts.
            Set<GlobalPos> before = ERRORS.getOrDefault(player.getUUID(), Set.of());
            // Rebuilt on each pass, so a machine that recovers, is unlinked, cannot be reached or
            // is switched off drops out and alerts again on its next error.
            Set<GlobalPos> now = new HashSet<>();
            Inventory inventory = player.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack tablet = inventory.getItem(i);
                if (!(tablet.getItem() instanceof HoloTabletItem) || TabletService.isMuted(tablet)) {
                    continue;
                }
                int tier = TabletService.tier(tablet);
                for (GlobalPos pos : TabletService.links(tablet)) {
                    ControllableMachine machine = TabletService.machineAt(player, tier, pos);
                    if (machine == null || !machine.isMachineEnabled()) {
                        continue;
                    }
                    MachineReport report = machine.report();
                    // now.add is false for a position already met in this pass, so a machine
                    // linked on two tablets alerts once; before.contains suppresses errors already
                    // reported.
                    if (report.severity() != MachineReport.ERROR || !now.add(pos) || before.contains(pos)) {
                        continue;
                    }
                    Block block = player.serverLevel().getBlockState(pos.pos()).getBlock();
                    PoeNetwork.sendTo(player, new TabletAlertPayload(new ItemStack(block.asItem()),
                            block.getName(), pos.pos(), report.status()));
                }
            }
            // Dropping empty sets keeps the map free of entries for players with no machines in
            // error.
            if (now.isEmpty()) {
                ERRORS.remove(player.getUUID());
            } else {
                ERRORS.put(player.getUUID(), now);
            }
        }
    }

    /**
     * With the entry gone, a player who logs back in is alerted again for machines that are still
     * in error.
     */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ERRORS.remove(event.getEntity().getUUID());
    }
}
