// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = reg("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = reg("flowing_water", new WaterFluid.Flowing());
    public static final FlowingFluid WATER = reg("water", new WaterFluid.Source());
    public static final FlowingFluid FLOWING_LAVA = reg("flowing_lava", new LavaFluid.Flowing());
    public static final FlowingFluid LAVA = reg("lava", new LavaFluid.Source());

    private static <T extends Fluid> T reg(String name, T fluid) { return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid); }
}
