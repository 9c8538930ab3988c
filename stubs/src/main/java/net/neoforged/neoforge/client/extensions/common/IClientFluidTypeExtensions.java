// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    static IClientFluidTypeExtensions of(Fluid fluid) { return of(fluid.getFluidType()); }

    static IClientFluidTypeExtensions of(FluidType type) { return ClientExtensionsManager.FLUIDS.getOrDefault(type, DEFAULT); }

    default int getTintColor() { return 0xFFFFFFFF; }

    default ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/water_still"); }

    default ResourceLocation getFlowingTexture() { return ResourceLocation.withDefaultNamespace("block/water_flow"); }

    default int getTintColor(FluidStack stack) { return getTintColor(); }

    default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }
}
