package brinotro.tablet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import brinotro.config.PoeConfig;
import brinotro.linker.WirelessLinks;
import brinotro.machine.ControllableMachine;
import brinotro.registry.ModDataComponents;

/**
 * Server-side logic behind the holographic tablet. Targets are stored as {@code GlobalPos} lists on the item stack;
 * actions are checked against that list before they touch a machine.
 */
public final class TabletService {

    /**
     * Action codes sent by the client. ACTION_MUTE is the only one handled without a linked
     * target.
     */
    public static final int ACTION_TOGGLE = 0;
    public static final int ACTION_REDSTONE = 1;
    public static final int ACTION_UNLINK = 2;
    public static final int ACTION_MUTE = 3;

    private TabletService() {}

    public static List<GlobalPos> links(ItemStack tablet) {
        return tablet.getOrDefault(ModDataComponents.TABLET_LINKS.get(), List.of());
    }

    /**
     * An empty list removes the component instead of storing it, so links() then falls back to
     * List.of().
     */
    public static void setLinks(ItemStack tablet, List<GlobalPos> links) {
        if (links.isEmpty()) {
            tablet.remove(ModDataComponents.TABLET_LINKS.get());
        } else {
            tablet.set(ModDataComponents.TABLET_LINKS.get(), List.copyOf(links));
        }
    }

    public static boolean isMuted(ItemStack tablet) {
        return tablet.getOrDefault(ModDataComponents.TABLET_MUTED.get(), false);
    }

    public static int tier(ItemStack tablet) {
        return tablet.getItem() instanceof HoloTabletItem item ? item.getTier() : 0;
    }

    /**
     * Resolves the machine behind a block: the block entity itself, else the source it is wirelessly linked to.
     * {@code null} when neither is a controllable machine.
     */
    @Nullable
    public static BlockEntity findMachine(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ControllableMachine) return be;
        BlockEntity source = WirelessLinks.findSource(level, pos);
        return source instanceof ControllableMachine ? source : null;
    }

    /**
     * Adds or removes a target. Returns the resulting link state ({@code true} = now linked, {@code false} =
     * unlinked), or empty when the tablet is already full and the link was a new one.
     */
    public static Optional<Boolean> toggleLink(ItemStack tablet, GlobalPos pos) {
        // Copy first: the stored list is made by List.copyOf and the default is List.of(), so
        // neither can be edited in place.
        List<GlobalPos> links = new ArrayList<>(links(tablet));
        // Removal is tried before the cap check, so unlinking still works on a full tablet.
        if (links.remove(pos)) {
            setLinks(tablet, links);
            return Optional.of(false);
        }
        // The cap only blocks additions. A list already over a lowered max keeps its extra
        // entries.
        if (links.size() >= PoeConfig.TABLET_MAX_LINKS.get()) return Optional.empty();
        links.add(pos);
        setLinks(tablet, links);
        return Optional.of(true);
    }

    /**
     * Links every controllable machine in already loaded chunks within {@link PoeConfig#TABLET_SCAN_RADIUS} of
     * {@code center}, up to the tablet's max-link budget.
     *
     * @return how many new links were added (0 when the budget is already full)
     */
    public static int linkAround(ItemStack tablet, ServerLevel level, BlockPos center) {
        int radius = PoeConfig.TABLET_SCAN_RADIUS.get();
        // LinkedHashSet keeps the existing order and ignores machines that are already linked, so
        // they do not count as new.
        Set<GlobalPos> links = new LinkedHashSet<>(links(tablet));
        int before = links.size();
        int max = PoeConfig.TABLET_MAX_LINKS.get();
        // Walk the chunks covering the radius and check their block entities instead of probing every block
        // position.
        for (int cx = (center.getX() - radius) >> 4; cx <= (center.getX() + radius) >> 4; cx++) {
            for (int cz = (center.getZ() - radius) >> 4; cz <= (center.getZ() + radius) >> 4; cz++) {
                // getChunkNow is null for unloaded chunks — nothing loaded to scan there.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    // This break only leaves the current chunk. Later chunks also stop at their
                    // first block entity once the budget is full.
                    if (links.size() >= max) break;
                    if (be instanceof ControllableMachine
                            && be.getBlockPos().distSqr(center) <= (double) radius * radius) {
                        links.add(GlobalPos.of(level.dimension(), be.getBlockPos()));
                    }
                }
            }
        }
        setLinks(tablet, new ArrayList<>(links));
        return links.size() - before;
    }

    /**
     * Link state used in {@link TabletEntry#state()}: 0 = reachable and loaded, 1 = not loaded, 2 = out of the
     * tier's range, 3 = in another dimension.
     */
    public static int stateOf(ServerPlayer player, int tier, GlobalPos pos) {
        // Dimension is checked first, so a target in another dimension reports 3 even if it would
        // also be out of range.
        if (!pos.dimension().equals(player.level().dimension())) return 3;
        int range = PoeConfig.tabletRange(tier);
        // A range of 0 or less means the tier has no distance limit.
        if (range > 0 && player.blockPosition().distSqr(pos.pos()) > (double) range * range) return 2;
        return player.serverLevel().isLoaded(pos.pos()) ? 0 : 1;
    }

    @Nullable
    public static ControllableMachine machineAt(ServerPlayer player, int tier, GlobalPos pos) {
        // Only reachable, loaded targets yield a machine. This looks up the block entity directly
        // and does not follow wireless links.
        if (stateOf(player, tier, pos) != 0) return null;
        return player.serverLevel().getBlockEntity(pos.pos()) instanceof ControllableMachine machine ? machine : null;
    }

    /** Live summaries of every tracked target; pruned positions are dropped from the stack. */
    public static List<TabletEntry> build(ServerPlayer player, ItemStack tablet) {
        int tier = tier(tablet);
        List<TabletEntry> entries = new ArrayList<>();
        List<GlobalPos> keep = new ArrayList<>();
        for (GlobalPos pos : links(tablet)) {
            int state = stateOf(player, tier, pos);
            // Unreachable targets are kept and shown as a placeholder with enabled true and
            // redstone mode 0.
            if (state != 0) {
                keep.add(pos);
                entries.add(new TabletEntry(pos, ItemStack.EMPTY, Component.translatable("tablet.brinotro.unknown_machine"),
                        state, true, 0, Optional.empty()));
                continue;
            }
            BlockEntity be = player.serverLevel().getBlockEntity(pos.pos());
            if (be instanceof ControllableMachine machine) {
                keep.add(pos);
                entries.add(new TabletEntry(pos, new ItemStack(be.getBlockState().getBlock().asItem()),
                        be.getBlockState().getBlock().getName(), state, machine.isMachineEnabled(),
                        machine.getRedstoneMode().ordinal(), Optional.of(machine.report())));
            }
            // else: no controllable machine here any more; dropped from the links below.
        }
        // keep is a subset of links, so equal sizes mean nothing was dropped and the stack is left
        // untouched.
        if (keep.size() != links(tablet).size()) {
            setLinks(tablet, keep);
        }
        return entries;
    }

    /**
     * Executes a client-triggered action; re-validates the position against the tablet's own list first. Returns
     * whether anything happened.
     */
    public static boolean act(ServerPlayer player, ItemStack tablet, GlobalPos pos, int action) {
        // Mute ignores pos and flips a flag on the tablet itself.
        if (action == ACTION_MUTE) {
            tablet.set(ModDataComponents.TABLET_MUTED.get(), !isMuted(tablet));
            return true;
        }
        // Only positions on the tablet's own list can be acted on, whatever the client sent.
        if (!links(tablet).contains(pos)) return false;
        if (action == ACTION_UNLINK) {
            // pos is known to be linked here, so toggleLink always removes it and never adds.
            toggleLink(tablet, pos);
            return true;
        }
        // Range and loaded state are checked again at action time, not taken from the last build.
        ControllableMachine machine = machineAt(player, tier(tablet), pos);
        if (machine == null) return false;
        switch (action) {
            case ACTION_TOGGLE -> machine.setMachineEnabled(!machine.isMachineEnabled());
            case ACTION_REDSTONE -> machine.setRedstoneMode(machine.getRedstoneMode().next());
            // Unknown action codes change nothing and report false.
            default -> { return false; }
        }
        return true;
    }
}
