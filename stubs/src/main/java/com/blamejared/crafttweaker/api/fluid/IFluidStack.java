// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.fluid;

import net.minecraft.world.level.material.Fluid;

public interface IFluidStack {
    Fluid getFluid();

    long getAmount();
}
