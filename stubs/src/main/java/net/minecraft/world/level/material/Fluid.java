// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;
    private Holder.Reference<Fluid> holder;
    private FluidType fluidType;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> b = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(b);
        stateDefinition = b.create(FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}
    protected final void registerDefaultState(FluidState state) { defaultFluidState = state; }
    public final FluidState defaultFluidState() { return defaultFluidState; }
    public StateDefinition<Fluid, FluidState> getStateDefinition() { return stateDefinition; }

    public abstract Item getBucket();
    public abstract boolean isSource(FluidState state);
    public abstract int getAmount(FluidState state);
    protected abstract BlockState createLegacyState(FluidState state);

    protected boolean isEmpty() { return false; }
    public boolean isSame(Fluid other) { return other == this; }
    @Deprecated public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder().is(tag); }

    /**
     * Builds a FluidType carrying only a description id, once per fluid; NeoForge's vanilla water
     * and lava return their shared registered types.
     */
    public FluidType getFluidType() {
        if (fluidType == null) {
            ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
            fluidType = new FluidType(FluidType.Properties.create().descriptionId("block." + id.getNamespace() + "." + id.getPath()));
        }
        return fluidType;
    }
    public Holder.Reference<Fluid> builtInRegistryHolder() {
        // Looked up lazily here and throws for an unregistered fluid; Minecraft creates the holder
        // in the constructor.
        if (holder == null) holder = BuiltInRegistries.FLUID.getResourceKey(this).flatMap(BuiltInRegistries.FLUID::getHolder).orElseThrow(() -> new IllegalStateException("Fluido não registrado: " + this));
        return holder;
    }
    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
