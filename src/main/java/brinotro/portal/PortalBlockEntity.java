/*
 * Runs one end of a paired portal. Each server tick it recomputes a status code and marks the
 * machine active only when that code is ready; on every other tick it sends each sneaking,
 * non-spectator player standing over the block into travel. Status checks run in a fixed order: no
 * link, partner not pointing back, out of reach, then not enough stored energy. travel repeats
 * those checks with the partner's chunk force-loaded, then spends energy, sets a per-player
 * cooldown and plays effects at both ends. The link is saved under "Link" and is the only data in
 * the client update tag.
 */
package brinotro.portal;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.CoreMachineMenu;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.machine.ProductionMeter;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModMenus;
import brinotro.registry.ModSounds;

/**
 * Paired teleport: the partner link stores the other portal's global position; travel
 * is energy-costed, cross-dimension portals need an upgraded tier, far-range is capped by the block's
 * own tier ({@link PortalMath}), and both ends get a particle/sound burst.
 */
public class PortalBlockEntity extends CoreMachineBlockEntity {

    /**
     * Status codes, reported by computeStatus in the order it checks them, exposed to the menu
     * through data and mapped to text by report and travel.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_NO_LINK = 1;
    public static final int STATUS_LINK_LOST = 2;
    public static final int STATUS_NO_ENERGY = 3;
    public static final int STATUS_OFF = 4;
    public static final int STATUS_TOO_FAR = 5;

    /** persistent-data key holding the game time until which the player can't use a portal again. */
    public static final String COOLDOWN_KEY = "brinotro:portal_cooldown";

    /**
     * Null means unlinked; otherwise the partner's dimension and block position, which may point
     * at a portal that doesn't point back.
     */
    @Nullable private GlobalPos link;
    private int status = STATUS_NO_LINK;
    /**
     * Gets one entry per successful trip; report turns it into a trips-per-minute figure.
     */
    private final ProductionMeter trips = new ProductionMeter();

    /**
     * Menu values are clamped to 65535, and the cost is sent in thousands: a 2,500,000 cost shows
     * as 2500. Cross-dimension links report a distance of 0.
     */
    private final ContainerData data = CoreMachineMenu.data(this,
            () -> status,
            () -> (int) Math.min(65535, distanceToLink()),
            () -> (int) Math.min(65535L, tripCost() / 1000));

    public PortalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DIMENSIONAL_PORTAL.get(), pos, state, PoeConfig.PORTAL_ENERGY_CAPACITY::get);
    }

    @Override
    public void serverTick(ServerLevel serverLevel) {
        refreshCapacity();
        // forceLoad is false, so routine ticks never load the partner's chunk; while that chunk is
        // unloaded the link isn't judged lost.
        status = computeStatus(serverLevel, false);
        setActive(serverLevel, status == STATUS_READY);
        // Players are scanned only on even game ticks.
        if (serverLevel.getGameTime() % 2 != 0) {
            return;
        }
        // A one-block column from just above the block's base to two blocks up, which covers a
        // player standing on the 0.125-high plinth.
        AABB zone = new AABB(worldPosition.getX(), worldPosition.getY() + 0.1, worldPosition.getZ(),
                worldPosition.getX() + 1, worldPosition.getY() + 2, worldPosition.getZ() + 1);
        for (ServerPlayer player : serverLevel.getEntitiesOfClass(ServerPlayer.class, zone,
                p -> p.isShiftKeyDown() && !p.isSpectator())) {
            // Each travel call checks cooldown and status itself, so this loop doesn't gate on
            // status.
            travel(serverLevel, player);
        }
    }

    /** why travel isn't possible right now (first failing reason wins). */
    private int computeStatus(ServerLevel level, boolean forceLoad) {
        if (link == null) {
            return STATUS_NO_LINK;
        }
        // A null partner only counts as lost when its chunk was checked; an unloaded chunk without
        // forceLoad falls through to the later checks. targetLoaded returns true for an
        // unresolvable dimension, so that case is reported as lost.
        if (partner(level, forceLoad) == null && (forceLoad || targetLoaded(level))) {
            return STATUS_LINK_LOST;
        }
        // Cross-dimension links skip the range check inside PortalMath.canReach and need only the
        // configured tier.
        boolean samedim = link.dimension().equals(level.dimension());
        if (!PortalMath.canReach(getTier(), samedim, distanceToLink(), range(),
                PoeConfig.PORTAL_DIMENSION_TIER.get())) {
            return STATUS_TOO_FAR;
        }
        // Equal stored energy and cost is enough: 500 stored against a cost of 500 gives ready.
        return energy.getEnergyStored() >= tripCost() ? STATUS_READY : STATUS_NO_ENERGY;
    }

    /** whether the partner's chunk is loaded right now, without forcing a load; true when the
     *  target level can't be resolved. */
    private boolean targetLoaded(ServerLevel level) {
        ServerLevel target = link == null || level.getServer() == null ? null
                : level.getServer().getLevel(link.dimension());
        // Only reached with a non-null link when target resolves, so link.pos() is safe here.
        return target == null || target.isLoaded(link.pos());
    }

    /** The linked portal on the other side, only if the link is both set and reciprocal. */
    @Nullable
    public PortalBlockEntity partner(ServerLevel level, boolean forceLoad) {
        if (link == null || level.getServer() == null) {
            return null;
        }
        ServerLevel target = level.getServer().getLevel(link.dimension());
        if (target == null) {
            return null;
        }
        // getChunk loads the chunk synchronously so the partner block entity can be read.
        if (forceLoad) {
            target.getChunk(link.pos());
        } else if (!target.isLoaded(link.pos())) {
            return null;
        }
        if (target.getBlockEntity(link.pos()) instanceof PortalBlockEntity other) {
            // Reciprocity check: the other portal must point at this dimension and this exact
            // position; a one-way link yields null.
            if (other.link != null && other.link.dimension().equals(level.dimension())
                    && other.link.pos().equals(worldPosition)) {
                return other;
            }
        }
        return null;
    }

    /** Teleport the player to the partner portal. Server-side; returns success. */
    public boolean travel(ServerLevel level, ServerPlayer player) {
        // Uses the overworld's clock so stored deadlines are compared on one clock whichever
        // dimension the portal is in.
        long now = level.getServer().overworld().getGameTime();
        // A player with no stored key reads 0 and is never blocked.
        if (player.getPersistentData().getLong(COOLDOWN_KEY) > now) {
            return false;
        }
        // Forces the partner's chunk to load so a distant or unloaded partner is actually verified
        // before travel.
        status = computeStatus(level, true);
        Component problem = switch (status) {
            case STATUS_NO_LINK -> Component.translatable("message.brinotro.portal.no_link");
            case STATUS_LINK_LOST -> Component.translatable("message.brinotro.portal.link_lost");
            case STATUS_NO_ENERGY -> Component.translatable("message.brinotro.portal.no_energy",
                    MachineReport.formatNumber(tripCost()));
            // Too far has two causes: a cross-dimension link below the required tier, or a
            // same-dimension distance beyond range.
            case STATUS_TOO_FAR -> link != null && !link.dimension().equals(level.dimension())
                    ? Component.translatable("message.brinotro.portal.dimension_tier",
                        PoeConfig.PORTAL_DIMENSION_TIER.get())
                    : Component.translatable("message.brinotro.portal.too_far",
                        MachineReport.formatNumber(range()));
            default -> null;
        };
        if (problem != null) {
            player.displayClientMessage(problem.copy().withStyle(ChatFormatting.RED), true);
            // A 20-tick wait after a failure keeps the every-other-tick scan from repeating the
            // message while the player stays crouched.
            player.getPersistentData().putLong(COOLDOWN_KEY, now + 20);
            return false;
        }

        // Status was ready from the same forced lookup, so target isn't null here.
        PortalBlockEntity target = partner(level, true);
        ServerLevel targetLevel = (ServerLevel) target.getLevel();
        // consumeInternal takes an int, so very large costs are clamped to Integer.MAX_VALUE.
        energy.consumeInternal((int) Math.min(Integer.MAX_VALUE, tripCost()));
        player.getPersistentData().putLong(COOLDOWN_KEY,
                now + upgrades.ticks(PoeConfig.PORTAL_COOLDOWN.get()));

        // Effects play at the source before the move and at the destination after it.
        effects(level, worldPosition);
        BlockPos dest = target.getBlockPos();
        // An empty relative set makes the coordinates absolute: the player lands centred on top of
        // the plinth, keeping yaw and pitch.
        player.teleportTo(targetLevel, dest.getX() + 0.5, dest.getY() + PortalBlock.HEIGHT, dest.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot());
        effects(targetLevel, dest);
        trips.add(now, 1);
        return true;
    }

    private static void effects(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.PORTAL, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                60, 0.4, 0.8, 0.4, 0.4);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, 20, 0.4, 0.2, 0.4, 0.2);
        // The sound plays only when MachineSounds allows it for the block entity at that position;
        // particles always show.
        if (MachineSounds.allowed(level.getBlockEntity(pos))) {
            level.playSound(null, pos, ModSounds.PORTAL_TELEPORT.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
        }
    }

    public int range() {
        return PoeConfig.byTier(PoeConfig.PORTAL_RANGE, getTier());
    }

    public boolean sameDimension() {
        return link != null && level != null && link.dimension().equals(level.dimension());
    }

    public double distanceToLink() {
        // Straight-line distance between block positions: an offset of 3 and 4 gives distSqr 25
        // and a distance of 5.
        return sameDimension() ? Math.sqrt(link.pos().distSqr(worldPosition)) : 0;
    }

    public long tripCost() {
        if (link == null) {
            return 0;
        }
        // Same dimension costs distance times FE per block, rounded up: 5 blocks at 100 FE each
        // gives 500. The upgrade energy factor then scales that and rounds up again.
        long base = PortalMath.cost(sameDimension(), distanceToLink(),
                PoeConfig.PORTAL_FE_PER_BLOCK.get(), PoeConfig.PORTAL_DIMENSION_COST.get());
        return (long) Math.ceil(base * upgrades.energyFactor());
    }

    @Nullable
    public GlobalPos getLink() {
        return link;
    }

    public void setLink(@Nullable GlobalPos link) {
        this.link = link;
        // Marks the entity for saving; the server-side block update then sends the new link to
        // clients through getUpdatePacket.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onHalted() {
        status = STATUS_OFF;
    }

    @Override
    public MachineReport report() {
        long now = level != null ? level.getGameTime() : 0;
        // Any status not named here, in practice no energy, falls to the default.
        String key = switch (status) {
            case STATUS_READY -> "gui.brinotro.portal.status.ready";
            case STATUS_NO_LINK -> "gui.brinotro.portal.status.no_link";
            case STATUS_LINK_LOST -> "gui.brinotro.portal.status.link_lost";
            case STATUS_TOO_FAR -> "gui.brinotro.portal.status.too_far";
            case STATUS_OFF -> "gui.brinotro.machine.status.off";
            default -> "gui.brinotro.machine.status.no_energy";
        };
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable(key),
                MachineReport.severity(status == STATUS_READY, status != STATUS_READY && status != STATUS_OFF),
                MachineReport.perMinute(trips.perMinute(now), "tablet.brinotro.unit.trips"));
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CoreMachineMenu(ModMenus.DIMENSIONAL_PORTAL.get(), containerId, inventory, this, data);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writeLink(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing or unparsable tag leaves the portal unlinked.
        this.link = tag.contains("Link")
                ? GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Link")).result().orElse(null) : null;
    }

    private void writeLink(CompoundTag tag) {
        if (link != null) {
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, link).result().ifPresent(t -> tag.put("Link", t));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        writeLink(tag); // only the link is synced to the client
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's content, so only the link reaches the client.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
