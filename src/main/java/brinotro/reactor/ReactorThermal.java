/*
 * Tracks reactor heat and removes it with coolant each tick. tick adds heat while generating and
 * calls cool, which tops up a heat-unit buffer from stored coolant items first and then from the
 * tank before subtracting from heat; when idle, passive cooling applies, and emergency mode adds a
 * larger coolant draw. Heat is capped by maxHeat, which comes from the remembered reactor size and
 * the configured meltdown time. Changes are reported through the changed callback, and save and
 * load keep every field under one "Thermal" compound.
 */
package brinotro.reactor;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import brinotro.config.PoeConfig;

/**
 * The reactor's thermal model: the heat bar, its coolant buffer (items + tank),
 * and the fluid input.
 */
public class ReactorThermal {

    /**
     * Run by the setters, by add, by tank content changes and by tick when heat moves.
     */
    private final Runnable changed;

    private long heat;
    /**
     * Coolant already converted to heat units; it carries over between ticks, so surplus from an
     * item or a drained amount is spent before more is consumed.
     */
    private long buffer;
    private Item coolantItem = Items.AIR;
    /**
     * Only one item type is held at a time; coolantItem goes back to AIR when this reaches zero.
     */
    private int coolantCount;
    /**
     * Starts at 3, the smallest valid size, until tick receives a positive size.
     */
    private int lastSize = 3;
    private boolean emergency;
    private boolean locked;

    /** Filtered to coolants, so a wrong fluid is rejected by the tank itself. */
    private final FluidTank tank;
    private final IFluidHandler input;

    public ReactorThermal(Runnable changed) {
        this.changed = changed;
        // The predicate admits only fluids with a positive heat value, and capacity is read from
        // config here and re-synced every tick.
        this.tank = new FluidTank(PoeConfig.REACTOR_COOLANT_TANK.get(),
                stack -> ReactorCoolants.fluidHeat(stack) > 0) {
            @Override
            protected void onContentsChanged() {
                changed.run();
            }
        };
        // The handler exposed to pipes: it fills the tank but every drain returns EMPTY.
        this.input = new IFluidHandler() {
            @Override public int getTanks() {
                return 1;
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                return ReactorThermal.this.tank.getFluid();
            }

            @Override
            public int getTankCapacity(int tank) {
                return ReactorThermal.this.tank.getCapacity();
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return ReactorThermal.this.tank.isFluidValid(stack);
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return ReactorThermal.this.tank.fill(resource, action);
            }

            /** The input only fills; nothing is drained back out of it. */
            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                return FluidStack.EMPTY;
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                return FluidStack.EMPTY;
            }
        };
    }

    public int heatPerTick() {
        // Clamped to at least 1, so a zero or negative config value still gives a positive rate
        // for maxHeat.
        return Math.max(1, PoeConfig.reactorHeatPerTick(lastSize));
    }

    public long maxHeat() {
        return ReactorHeat.maxHeat(heatPerTick(), PoeConfig.REACTOR_MELTDOWN_SECONDS.get());
    }

    /**
     * Advances the model by one tick. A positive size updates the remembered
     * reactor size, which sets the heat produced per tick.
     */
    public void tick(int size, boolean generating) {
        if (size > 0 && size != lastSize) {
            lastSize = size;
        }
        // Config can change while running; the tank capacity follows it.
        if (tank.getCapacity() != PoeConfig.REACTOR_COOLANT_TANK.get()) {
            tank.setCapacity(PoeConfig.REACTOR_COOLANT_TANK.get());
        }
        // With heat disabled, only heat is zeroed; coolant, emergency and lock state are left as
        // they are.
        if (!PoeConfig.REACTOR_HEAT_ENABLED.get()) {
            if (heat != 0) {
                heat = 0;
                changed.run();
            }
            return;
        }
        int perTick = heatPerTick();
        long before = heat;

        if (generating) {
            heat += perTick;
            // Cooling may remove up to twice the heat just added: with perTick 5, heat rises by 5
            // and up to 10 is drawn, capped at the current heat.
            cool(perTick * 2L);
        } else {
            // With perTick 5 and passive cooling 2, heat falls by 10 but never below zero.
            heat = Math.max(0, heat - (long) perTick * PoeConfig.REACTOR_PASSIVE_COOLING.get());
            // Emergency cooling draws coolant at twice the generating rate.
            if (emergency) {
                cool(perTick * 4L);
            }
        }
        // Emergency mode ends once all heat is gone.
        if (emergency && heat == 0) {
            emergency = false;
        }
        // The lock releases once heat falls below half of the maximum.
        if (locked && fraction() < 0.5) {
            locked = false;
        }
        // Applied after cooling, so the cap limits what remains.
        heat = Math.min(heat, maxHeat());
        if (heat != before) {
            changed.run();
        }
    }

    /** Draws coolant from the buffer, refilling it from stored items before touching the tank. */
    private void cool(long amount) {
        // Capped at current heat so coolant is not spent past zero heat; zero heat returns early.
        long need = Math.min(heat, amount);
        if (need <= 0) {
            return;
        }
        refill(need);
        // If the buffer still falls short after refilling, the rest of the heat stays.
        long removed = Math.min(need, buffer);
        heat -= removed;
        buffer -= removed;
    }

    private void refill(long need) {
        // Whole items are consumed one at a time until the buffer covers the need; an item worth
        // nothing is still used up.
        while (buffer < need && coolantCount > 0) {
            Item item = coolantItem;
            int value = ReactorCoolants.itemHeat(new ItemStack(item));
            coolantCount--;
            if (coolantCount == 0) {
                coolantItem = Items.AIR;
            }
            buffer += Math.max(0, value);
        }
        if (buffer < need && !tank.isEmpty()) {
            int perBucket = ReactorCoolants.fluidHeat(tank.getFluid());
            if (perBucket <= 0) {
                return;
            }
            // At least 1 mB and never more than the tank holds.
            int mb = Math.min(tank.getFluidAmount(),
                    Math.max(1, ReactorHeat.mbFor(need - buffer, perBucket)));
            tank.drain(mb, IFluidHandler.FluidAction.EXECUTE);
            // Integer division drops fractions: 1 mB of a fluid worth 500 per bucket adds 0.
            buffer += (long) mb * perBucket / 1000;
        }
    }

    /** How many of a stack can be fed into the loop right now. */
    public int spaceFor(ItemStack stack) {
        if (stack.isEmpty() || ReactorCoolants.itemHeat(stack) <= 0) {
            return 0;
        }
        // A different item is refused while any coolant is held.
        if (coolantCount > 0 && !stack.is(coolantItem)) {
            return 0;
        }
        // The outer max keeps the result at zero if the configured limit drops below the count
        // already held.
        return Math.max(0, Math.min(stack.getCount(),
                PoeConfig.REACTOR_COOLANT_ITEMS.get() - coolantCount));
    }

    /**
     * Sets the item and adds the count without checks; spaceFor computes how many fit.
     */
    public void add(Item item, int count) {
        this.coolantItem = item;
        this.coolantCount += count;
        changed.run();
    }

    public long getHeat() {
        return heat;
    }

    public void setHeat(long heat) {
        // Negative values become zero; the maxHeat cap is applied only in tick.
        this.heat = Math.max(0, heat);
        changed.run();
    }

    public double fraction() {
        return ReactorHeat.fraction(heat, maxHeat());
    }

    public int temperature() {
        return ReactorHeat.temperature(heat, maxHeat());
    }

    public Item getCoolantItem() {
        return coolantItem;
    }

    public int getCoolantCount() {
        return coolantCount;
    }

    public FluidTank getTank() {
        return tank;
    }

    public IFluidHandler getInput() {
        return input;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
        changed.run();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        changed.run();
    }

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag thermal = new CompoundTag();
        thermal.putLong("Heat", heat);
        thermal.putLong("Buffer", buffer);
        thermal.putString("Item", BuiltInRegistries.ITEM.getKey(coolantItem).toString());
        thermal.putInt("Count", coolantCount);
        thermal.putInt("LastSize", lastSize);
        thermal.putBoolean("Emergency", emergency);
        thermal.putBoolean("Locked", locked);
        thermal.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.put("Thermal", thermal);
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        if (!tag.contains("Thermal")) {
            return;
        }
        CompoundTag thermal = tag.getCompound("Thermal");
        // Negative stored values are clamped to zero.
        heat = Math.max(0, thermal.getLong("Heat"));
        buffer = Math.max(0, thermal.getLong("Buffer"));
        ResourceLocation id = ResourceLocation.tryParse(thermal.getString("Item"));
        // An id that fails to parse falls back to AIR.
        coolantItem = id != null ? BuiltInRegistries.ITEM.get(id) : Items.AIR;
        // The count is dropped whenever the item resolves to AIR.
        coolantCount = coolantItem == Items.AIR ? 0 : thermal.getInt("Count");
        // Tags without LastSize fall back to the same default of 3.
        lastSize = thermal.contains("LastSize") ? thermal.getInt("LastSize") : 3;
        emergency = thermal.getBoolean("Emergency");
        locked = thermal.getBoolean("Locked");
        tank.readFromNBT(registries, thermal.getCompound("Tank"));
    }
}
