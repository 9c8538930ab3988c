/*
 * Runs a solar panel or wind turbine. Every 20 ticks, offset by block position, recalculate turns
 * sun, moon, weather, height, gusts and rotor obstruction into an output factor and a rate. Each
 * tick that rate is added to an output-only buffer, which is then pushed to neighbours by side
 * configuration and sent to wireless links. Buffer size and extract limit follow maxRate, so
 * upgrade and config changes take effect at the next recalculation. Two ContainerData views feed
 * RenewableMenu: data packs energy, rate and breakdown figures into 16-bit slots, and uiData
 * carries side and control settings. Rotor speed reaches clients only through the update tag,
 * while lens, side config, control and upgrades travel with the item as data components.
 */
package brinotro.renewable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.energy.IEnergyStorage;

import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.linker.LinkSource;
import brinotro.linker.WirelessLinks;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineControl;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.MachineReport;
import brinotro.machine.ServerTickable;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.machine.upgrade.Upgradeable;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

public class RenewableBlockEntity extends BlockEntity implements Upgradeable, MenuProvider, ServerTickable, ControllableMachine, LinkSource, SideConfigurable {
    private final MachineControl control = new MachineControl(this::setChanged);

    private final MachineUpgrades upgrades = MachineUpgrades.speedOnly(this::setChanged);

    @Override
    public MachineUpgrades getUpgrades() {
        return upgrades;
    }

    /**
     * The only resource configured is energy, with OUTPUT as the sole mode listed; any change goes
     * through SideConfigurable.onSidesChanged.
     */
    private final SideConfig sideConfig = new SideConfig(() -> SideConfigurable.onSidesChanged(this))
            .add(ResourceType.ENERGY, EnumSet.of(SideMode.OUTPUT), SideMode.OUTPUT, SideMode.OUTPUT)
            .autoByDefault(ResourceType.ENERGY, true, false);
    private final ContainerData uiData = MachineUiData.server(sideConfig, control);

    /** Motivos de inatividade. */
    public static final int STATUS_OK = 0;
    public static final int STATUS_NIGHT = 1;
    public static final int STATUS_NO_SKY = 2;
    public static final int STATUS_BLOCKED = 3;
    public static final int STATUS_NO_WIND = 4;
    /** Solar gerando pela Lente Lunar. */
    public static final int STATUS_MOON = 5;

    /**
     * Built in the constructor from the block's base output; serverTick rewrites its capacity and
     * extract limit at every recalculation.
     */
    private final MachineEnergyStorage energy;

    @Override
    public SideConfig getSideConfig() {
        return sideConfig;
    }

    @Override

    public int getTransferTier() {
        return tier();
    }

    public ContainerData getUiData() {
        return uiData;
    }

    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        return sidedEnergy(energy, side);
    }

    @Override
    public MachineControl getControl() {
        return control;
    }

    @Override
    public MachineReport report() {
        // Work is judged only by rate, so a solar panel cut off from the sky gets the same no_sun
        // key as one at night.
        boolean working = rate > 0;
        String key = working ? "generating" : (isSolar() ? "no_sun" : "no_wind");
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(), Component.translatable("tablet.brinotro.status." + key), MachineReport.severity(working, false), MachineReport.fePerTick(rate));
    }

    private final List<GlobalPos> links = new ArrayList<>();

    /**
     * FE added per tick. Only recalculate sets it, so it holds for the 20 ticks between runs, and
     * it can exceed maxRate when the wind factor rises above 1.
     */
    private int rate;
    private int status;
    /** Métricas para o breakdown visual (cliente). */
    private int factorPercent;
    /**
     * Written only in the wind branch of recalculate.
     */
    private int heightPercent;
    /**
     * Set by installLunarLens or from the item component and saved as Lunar; only the solar branch
     * of recalculate reads it.
     */
    private boolean lunar;
    private int windTenths;


    /**
     * Last speed fraction sent to clients. Starting at -1 means the first tick always sends,
     * because any real fraction differs from it by more than 0.04.
     */
    private float syncedSpeed = -1f;
    /**
     * Client copy of the rotor speed fraction, read from the Speed key of the update tag.
     */
    private float clientSpeed;

    /**
     * Menu sync view computed live from entity state; set ignores writes because clients only read
     * these values.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                // Each synced slot carries 16 bits, so 32-bit values are split in two. For
                // example, 70,000 FE sends 4,464 low and 1 high, which RenewableMenu.getEnergy
                // joins again.
                case RenewableMenu.DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case RenewableMenu.DATA_ENERGY_HIGH -> (energy.getEnergyStored() >>> 16) & 0xFFFF;
                case RenewableMenu.DATA_CAPACITY_LOW -> energy.getMaxEnergyStored() & 0xFFFF;
                case RenewableMenu.DATA_CAPACITY_HIGH -> (energy.getMaxEnergyStored() >>> 16) & 0xFFFF;
                case RenewableMenu.DATA_RATE -> rate;
                case RenewableMenu.DATA_MAX -> maxRate();
                case RenewableMenu.DATA_STATUS -> status;
                case RenewableMenu.DATA_FACTOR -> factorPercent;
                // altura Y do rotor (6 blocos acima da base)
                case RenewableMenu.DATA_HEIGHT -> worldPosition.getY() + WindTurbineBlock.TOWER;
                case RenewableMenu.DATA_HEIGHT_FACTOR -> heightPercent;
                case RenewableMenu.DATA_WIND_SPEED -> windTenths;
                case RenewableMenu.DATA_LUNAR -> lunar ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {
        }

        @Override
        public int getCount() {
            return RenewableMenu.DATA_COUNT;
        }
    };

    public RenewableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RENEWABLE.get(), pos, state);
        // FE per tick comes from config for the block's kind and tier; 100 is used only when the
        // state's block is not a RenewableBlock.
        int max = state.getBlock() instanceof RenewableBlock rb ? PoeConfig.renewableFe(rb.isSolar(), rb.getTier()) : 100;
        // The buffer holds the FE per tick times the configured buffer ticks, multiplied in long
        // and clamped to 1..Integer.MAX_VALUE. For example, 100 FE/t with a 200-tick setting gives
        // 20,000.
        int capacity = (int) Math.min(Integer.MAX_VALUE, Math.max(1L, (long) max * PoeConfig.RENEWABLE_BUFFER_TICKS.get()));
        // A receive limit of 0 keeps outside sources from inserting; extraction allows four times
        // the base rate, at least 1.
        this.energy = new MachineEnergyStorage(capacity, 0, Math.max(1, max * 4), this::setChanged);
    }


    public boolean isSolar() {
        // Any block that is not a RenewableBlock counts as wind, and tier falls back to 1 the same
        // way.
        return getBlockState().getBlock() instanceof RenewableBlock rb && rb.isSolar();
    }

    public int tier() {
        return getBlockState().getBlock() instanceof RenewableBlock rb ? rb.getTier() : 1;
    }

    public int maxRate() {
        // Base config output scaled by speed upgrades; this scaled value drives rate, buffer size
        // and extract limit.
        return upgrades.scale(PoeConfig.renewableFe(isSolar(), tier()));
    }

    public MachineEnergyStorage getEnergyStorage() {
        return energy;
    }

    public float getClientSpeed() {
        return clientSpeed;
    }

    @Override
    public void serverTick(ServerLevel level) {


        // Adding the packed position spreads recalculation across the 20-tick cycle, so generators
        // built together don't all recompute in the same tick; each one still recalculates once
        // every 20 ticks.
        if ((level.getGameTime() + worldPosition.asLong()) % 20 == 0) {
            recalculate(level);
            int max = maxRate();
            // Resizing here is how upgrade or config changes reach the buffer; unlike the
            // constructor, it uses the scaled maxRate.
            energy.setCapacity((int) Math.min(Integer.MAX_VALUE, Math.max(1L, (long) max * PoeConfig.RENEWABLE_BUFFER_TICKS.get())));
            energy.setMaxExtract((int) Math.min(Integer.MAX_VALUE, Math.max(1, max * 4L)));
        }
        // Rate is added every tick even though it is recalculated only every 20.
        energy.generateInternal(rate);


        // Moves stored energy to neighbours according to sideConfig; only the energy lookup is
        // supplied.
        SideTransfer.tick(level, worldPosition, this, null, this::getEnergyForSide, null);

        if (WirelessLinks.send(level, links, energy, getLinkLimit())[1] != 0) setChanged();

        boolean active = rate > 0;
        BlockState state = getBlockState();

        // Showcase forcing can only turn ACTIVE on and never changes rate. The block is rewritten
        // only when the value differs, and flag 3 notifies neighbours and clients.
        active |= ShowcaseActive.forced(level, worldPosition);
        if (state.getValue(AbstractMachineBlock.ACTIVE) != active)
            level.setBlock(worldPosition, state.setValue(AbstractMachineBlock.ACTIVE, active), 3);

        // Rate over maxRate, so gusts or a height bonus can push it above 1. Only turbines sync
        // it, and only after it moves more than 0.04 from the last sent value, which keeps block
        // update packets rare; flag 2 sends it to clients through getUpdateTag.
        float speed = maxRate() > 0 ? (float) rate / maxRate() : 0f;
        if (!isSolar() && Math.abs(speed - syncedSpeed) > 0.04f) {
            syncedSpeed = speed;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    public int getRate() {
        return rate;
    }

    public int getStatus() {
        return status;
    }


    public void recalculate(ServerLevel level) {
        double factor;
        if (isSolar()) {
            // With no skylight in the dimension, or the sky hidden above the panel, output is zero
            // and status is NO_SKY whatever the time.
            if (!level.dimensionType().hasSkyLight() || !level.canSeeSky(worldPosition.above())) {
                factor = 0;
                status = STATUS_NO_SKY;
            } else {
                // The cosine is 1 at noon and negative at night. Scaling by 1.3 and clamping gives
                // full output in a band around noon, turns 0.5 into 0.65, and gives 0 wherever the
                // cosine is negative.
                double sun = Math.cos(level.getSunAngle(1));
                factor = Mth.clamp(sun * 1.3, 0, 1);

                boolean moon = false;
                // The lens mirrors the sun curve over the night, scaled by the configured night
                // share and by moon brightness: brightness 0 leaves only the SOLAR_NEW_MOON share,
                // brightness 1 the full value. It replaces the sun value only when larger, so at
                // dusk the higher of the two wins.
                if (lunar) {

                    double night = Mth.clamp(-sun * 1.3, 0, 1);
                    double phase = PoeConfig.SOLAR_NEW_MOON.get() + (1 - PoeConfig.SOLAR_NEW_MOON.get()) * level.getMoonBrightness();
                    double moonFactor = night * PoeConfig.SOLAR_NIGHT.get() * phase;
                    if (moonFactor > factor) {
                        factor = moonFactor;
                        moon = true;
                    }
                }
                // Rain applies the configured multiplier and thunder halves it again; this also
                // cuts lunar output.
                if (level.isRainingAt(worldPosition.above()))
                    factor *= level.isThundering() ? PoeConfig.SOLAR_RAIN.get() / 2.0 : PoeConfig.SOLAR_RAIN.get();
                // NIGHT covers any zero factor with sky access; MOON marks that the lens value
                // won.
                status = factor <= 0 ? STATUS_NIGHT : (moon ? STATUS_MOON : STATUS_OK);
            }
        } else {
            if (!level.dimensionType().hasSkyLight()) {
                factor = 0;
                status = STATUS_NO_WIND;
            } else {


                // h maps the rotor Y onto 0..1 across the configured range, and span is at least 1
                // to avoid dividing by zero. Up to max Y the height factor rises linearly from
                // WIND_MIN_FACTOR to 1, with h clamped at 0 below min Y. Above max Y it gains 0.6
                // per span, capped at WIND_MAX_BONUS. With min Y 64, max Y 256 and min factor 0.3,
                // a rotor at 160 gives h 0.5 and a factor of 0.65.
                int top = worldPosition.getY() + WindTurbineBlock.TOWER;
                double span = Math.max(1, PoeConfig.WIND_MAX_Y.get() - PoeConfig.WIND_MIN_Y.get());
                double h = (top - PoeConfig.WIND_MIN_Y.get()) / span;
                double min = PoeConfig.WIND_MIN_FACTOR.get();
                double height = h <= 1 ? min + (1 - min) * Math.max(0, h) : Math.min(PoeConfig.WIND_MAX_BONUS.get(), 1 + (h - 1) * 0.6);
                heightPercent = (int) Math.round(height * 100);




                // Two sine waves over game seconds, with periods near 565 and 145 seconds; their
                // weights sum to 1, so gust stays within 1 ± WIND_GUST. The X/Z phase keeps nearby
                // turbines from pulsing in step.
                double t = level.getGameTime() / 20.0;
                double phase = worldPosition.getX() * 0.013 + worldPosition.getZ() * 0.017;
                double gust = 1 + PoeConfig.WIND_GUST.get() * (0.65 * Math.sin(t / 90 + phase) + 0.35 * Math.sin(t / 23 + phase * 3));
                factor = height * gust;
                // Thunder uses its own multiplier instead of the rain one, not on top of it.
                if (level.isThundering()) factor *= PoeConfig.WIND_THUNDER.get();
                else if (level.isRaining()) factor *= PoeConfig.WIND_RAIN.get();
                // Displayed wind is taken before obstruction, so a blocked turbine still shows the
                // weather's wind; a factor of 1.0 reads as 120.
                windTenths = (int) Math.round(factor * 120);

                // Five or more obstructed positions out of 25 stop the turbine; fewer cost 15%
                // each, so 3 leave 1 - 0.45 = 0.55 of output.
                int blocked = blockedAroundRotor(level);
                if (blocked > 4) {
                    factor = 0;
                    status = STATUS_BLOCKED;
                } else {
                    factor *= 1 - blocked * 0.15;
                    status = STATUS_OK;
                }
            }
        }
        // Wind factors above 1 let rate exceed maxRate: a factor of 1.3 on 100 FE/t gives 130.
        factorPercent = (int) Math.round(factor * 100);
        rate = (int) Math.round(maxRate() * factor);
    }


    /**
     * Counts positions with a non-empty collision shape in a 5x5 square centred on the hub, which
     * sits TOWER blocks above the base and one step toward the facing direction. The square spans
     * the clockwise side and the vertical, so it lies across the facing direction and includes the
     * hub itself.
     */
    private int blockedAroundRotor(ServerLevel level) {
        Direction facing = getBlockState().getValue(AbstractMachineBlock.FACING);
        BlockPos hub = worldPosition.above(WindTurbineBlock.TOWER).relative(facing);
        Direction side = facing.getClockWise();
        int blocked = 0;
        for (int a = -2; a <= 2; a++)
            for (int b = -2; b <= 2; b++) {
                BlockPos check = hub.relative(side, a).above(b);
                if (!level.getBlockState(check).getCollisionShape(level, check).isEmpty()) blocked++;
            }
        return blocked;
    }


    @Override
    public List<GlobalPos> getLinks() {
        return links;
    }

    @Override
    public int getLinkTier() {
        return tier();
    }

    @Override
    public void onLinksChanged() {
        setChanged();
    }

    public boolean hasLunarLens() {
        return lunar;
    }

    public boolean installLunarLens() {
        // Only solar panels take the lens, and only once; false means nothing was installed.
        if (!isSolar() || lunar) return false;
        lunar = true;
        setChanged();
        return true;
    }

    public int linkCount() {
        return links.size();
    }

    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The server passes its live views here; the client constructor uses empty
        // SimpleContainerData that slot sync fills in.
        return new RenewableMenu(id, inventory, this, data, uiData);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries only the speed fraction, the same value serverTick compares
        // against syncedSpeed.
        CompoundTag tag = new CompoundTag();
        tag.putFloat("Speed", maxRate() > 0 ? (float) rate / maxRate() : 0f);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public AABB getRenderBox() {
        // Widened 4 blocks horizontally and raised 10 blocks so the tower and rotor stay in the
        // render bounds.
        return new AABB(worldPosition).inflate(4, 0, 4).expandTowards(0, 10, 0);
    }


    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The component is written only when a lens is present; items without one read back false
        // in applyImplicitComponents.
        if (lunar) components.set(ModDataComponents.LUNAR_LENS.get(), true);
        sideConfig.collect(components);
        control.collect(components);
        upgrades.collect(components);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        lunar = input.getOrDefault(ModDataComponents.LUNAR_LENS.get(), false);
        sideConfig.apply(input.get(ModDataComponents.SIDE_CONFIG.get()));
        control.applyItem(input.get(ModDataComponents.MACHINE_MUTED.get()));
        upgrades.apply(input.get(ModDataComponents.MACHINE_UPGRADES.get()));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // Lunar travels as a component on items, so the matching NBT key is dropped from the
        // item's saved block entity data.
        tag.remove("Lunar");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        control.save(tag);
        upgrades.save(tag, registries);
        sideConfig.save(tag);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putBoolean("Lunar", lunar);
        WirelessLinks.save(tag, links);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        control.load(tag);
        upgrades.load(tag, registries);
        sideConfig.load(tag);
        // Speed exists only in update tags and Energy only in saved data, so both are read only if
        // present; an update tag never resets stored energy.
        if (tag.contains("Speed")) clientSpeed = tag.getFloat("Speed");
        if (tag.contains("Energy")) energy.setEnergy(tag.getInt("Energy"));
        lunar = tag.getBoolean("Lunar");
        WirelessLinks.load(tag, links);
    }
}
