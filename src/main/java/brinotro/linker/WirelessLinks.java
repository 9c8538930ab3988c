package brinotro.linker;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.factory.CellFactoryStructure;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.multiblock.GhostBlocks;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.refinery.OreRefineryStructure;
import brinotro.renewable.RenewableBlockEntity;
import brinotro.renewable.WindTurbinePartBlock;
import brinotro.research.ResearchLabBlock;

/**
 * Shared mechanics for the Plasma Linker's wireless transfer network:
 * which machines can be sources or receivers, link creation, energy
 * transfer and persistence of the link book.
 */
public final class WirelessLinks {
    /** Outcome of {@link #addLink}. */
    public enum LinkResult { LINKED, ALREADY, FULL }

    /**
     * Max links per source at the given tier: the per-tier value, clamped
     * to at most {@code PoeConfig.LINK_LIMIT_CAP} and at least 1.
     */
    public static int limitFor(int tier) {
        // The cap applies before the floor. With a per-tier value of 8 and a cap of 6 the result
        // is 6; with a per-tier value of 0, or a cap of 0, it is 1, so a source can always hold
        // one link.
        return Math.max(1, Math.min(PoeConfig.LINK_LIMIT_CAP.get(),
                PoeConfig.byTier(PoeConfig.LINK_LIMIT, tier)));
    }

    /** Full-book feedback naming the source's own current/max count. */
    public static Component fullMessage(@Nullable BlockEntity source) {
        // Anything that is not a LinkSource reports 0 of 0.
        int count = source instanceof LinkSource ls ? ls.getLinks().size() : 0;
        int limit = source instanceof LinkSource ls ? ls.getLinkLimit() : 0;
        return Component.translatable("message.brinotro.linker.full", count, limit)
                .withStyle(ChatFormatting.RED);
    }

    private WirelessLinks() { }

    // ---- source / receiver resolution --------------------------------

    /**
     * The wireless source at `pos`, or null. Reactor parts and wind
     * turbine parts resolve to their controller/base so any piece of
     * a structure can be selected; the Plasma Battery is a source too.
     */
    @Nullable
    public static BlockEntity findSource(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        // Block entities that are sources themselves are checked before any structure lookup.
        if (be instanceof ReactorControllerBlockEntity || be instanceof RenewableBlockEntity
                || be instanceof PlasmaBatteryBlockEntity) {
            return be;
        }
        ReactorControllerBlockEntity reactor = GhostBlocks.findReactorAt(level, pos);
        if (reactor != null) {
            return reactor;
        }
        // findBase runs only for turbine parts, and the base must hold a RenewableBlockEntity to
        // count.
        BlockPos base = level.getBlockState(pos).getBlock() instanceof WindTurbinePartBlock
                ? WindTurbinePartBlock.findBase(level, pos) : null;
        return base != null && level.getBlockEntity(base) instanceof RenewableBlockEntity turbine
                ? turbine : null;
    }

    /**
     * Which block a click actually targets for linking purposes:
     * exosuit-table, research-lab and 2x2 machine parts resolve to their
     * master, cell factory/ore refinery ghosts to their controllers;
     * every other block is itself.
     */
    public static BlockPos receiverPos(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ExosuitTableBlock) {
            return ExosuitTableBlock.masterPos(pos, state);
        }
        if (state.getBlock() instanceof ResearchLabBlock) {
            return ResearchLabBlock.masterPos(pos, state);
        }
        if (state.getBlock() instanceof TwoByTwoMachineBlock) {
            return TwoByTwoMachineBlock.masterPos(pos, state);
        }
        // hasProperty comes first because getValue throws for a property the state lacks.
        if (state.hasProperty(GhostBlocks.GHOST) && state.getValue(GhostBlocks.GHOST)) {
            // The factory is tried before the refinery; a ghost belonging to neither falls through
            // to its own position.
            var factory = CellFactoryStructure.findController(level, pos);
            if (factory != null) {
                return factory.getBlockPos();
            }
            var refinery = OreRefineryStructure.findController(level, pos);
            if (refinery != null) {
                return refinery.getBlockPos();
            }
        }
        return pos;
    }

    /**
     * The position of a source for `GlobalPos` recording; always the
     * block entity's own position. The level parameter is unused.
     */
    public static BlockPos sourcePos(BlockGetter level, BlockEntity source) {
        return source.getBlockPos();
    }

    public static boolean isReceiver(@Nullable BlockEntity be) {
        return be instanceof WirelessReceiver;
    }

    // ---- link creation -----------------------------------------------

    /**
     * Add a `GlobalPos` link from `source` to `receiver`, enforcing the
     * per-tier link limit. Self-links report ALREADY; sources without a
     * link book report FULL. Range and dimension checks are done by the
     * linker item, not here.
     */
    public static LinkResult addLink(BlockEntity source, GlobalPos receiver) {
        // A source without a level borrows the receiver's dimension, so the self-link test then
        // compares positions only.
        if (GlobalPos.of(source.getLevel() != null ? source.getLevel().dimension()
                : receiver.dimension(), source.getBlockPos()).equals(receiver)) {
            return LinkResult.ALREADY;
        }
        // A source without a link book cannot take links and reports FULL.
        return source instanceof LinkSource links ? links.addLink(receiver) : LinkResult.FULL;
    }

    // ---- transfer ----------------------------------------------------

    /**
     * Offer `amount` FE to `receiver`. Returns the amount accepted, or -1
     * when the target is not a wireless receiver.
     */
    public static int offer(@Nullable BlockEntity receiver, int amount) {
        // -1 marks a non-receiver, distinct from 0 for a full receiver. send() drops links only on
        // -1.
        return receiver instanceof WirelessReceiver wr ? wr.receiveWireless(amount) : -1;
    }

    /**
     * Push FE from `energy` to the source's active linked receivers,
     * validating each receiver in its own level and dropping dead links.
     *
     * @param activeLinks how many of `links`' leading entries are active
     *                    (below the tier limit); the rest stay dormant
     * @return accepted FE and whether any dead link was removed (dirty)
     */
    public static int[] send(ServerLevel level, List<GlobalPos> links, MachineEnergyStorage energy,
                             int activeLinks) {
        // Method references let send() re-read the stored amount after each consume.
        return send(level, links, energy::getEnergyStored, energy::consumeInternal, activeLinks);
    }

    /**
     * Splits the stored energy across the active linked receivers, capped
     * per link by `LINK_MAX_TRANSFER`, and drops dead links. Accepted
     * energy is taken from the sender through `consume`.
     */
    public static int[] send(ServerLevel level, List<GlobalPos> links,
                             IntSupplier stored, IntConsumer consume, int activeLinks) {
        int sentTotal = 0;
        boolean removed = false;
        // No server means no level lookup, so nothing is sent and nothing is removed.
        if (!links.isEmpty() && stored.getAsInt() > 0 && level.getServer() != null) {
            int perLink = PoeConfig.LINK_MAX_TRANSFER.get();
            // The bound is re-evaluated each pass because removals shrink the list. The loop stops
            // early once the store is empty.
            for (int i = 0; i < Math.min(activeLinks, links.size()) && stored.getAsInt() > 0; i++) {
                GlobalPos link = links.get(i);
                ServerLevel target = level.getServer().getLevel(link.dimension());
                if (target == null || !target.isLoaded(link.pos())) {
                    continue; // keep the link; the chunk may load later
                }
                // Remaining energy is split over the remaining active slots, capped per link and
                // at least 1. 100 FE over 3 links gives 33, then 67/2 = 33, then 34/1 = 34. Energy
                // left by skipped or refusing links goes to later ones.
                int share = Math.max(1, Math.min(perLink, stored.getAsInt()
                        / Math.max(1, Math.min(activeLinks, links.size()) - i)));
                int accepted = offer(target.getBlockEntity(link.pos()), share);
                if (accepted < 0) {
                    // Stepping i back visits the entry shifted into this index. When the book is
                    // over its limit, a dormant link moves into the active range this tick.
                    links.remove(i--);
                    removed = true;
                    continue;
                }
                if (accepted > 0) {
                    // Only the accepted amount leaves the sender; unaccepted share stays stored.
                    consume.accept(accepted);
                    sentTotal += accepted;
                }
            }
        }
        // Index 0 is the FE sent; index 1 is 1 when a link was removed and the book needs saving.
        return new int[] { sentTotal, removed ? 1 : 0 };
    }

    // ---- persistence -------------------------------------------------

    public static void save(CompoundTag tag, List<GlobalPos> links) {
        ListTag list = new ListTag();
        for (GlobalPos link : links) {
            // Entries that fail to encode are left out of the saved list.
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, link).result().ifPresent(list::add);
        }
        tag.put("Links", list);
    }

    public static void load(CompoundTag tag, List<GlobalPos> links) {
        // A missing key leaves the list untouched rather than cleared.
        if (!tag.contains("Links")) {
            return;
        }
        links.clear();
        for (Tag element : tag.getList("Links", Tag.TAG_COMPOUND)) {
            // Entries that fail to parse are dropped, so the loaded book may be shorter than the
            // saved one.
            GlobalPos.CODEC.parse(NbtOps.INSTANCE, element).result().ifPresent(links::add);
        }
    }
}
