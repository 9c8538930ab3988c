/*
 * Enumerates the fluid card kinds, each with an id string and a color, and maps each kind to a
 * concrete fluid when asked. Water and lava come from vanilla, cryofluid from ModFluids, and soul
 * lava from a configurable list scanned on every call, so its result can change with config or
 * loaded content.
 */
package brinotro.fluid;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import brinotro.config.PoeConfig;
import brinotro.registry.ModFluids;

public enum FluidCardType {
    WATER("water", 0x3F76E4),
    LAVA("lava", 0xFF6A00),
    SOUL_LAVA("soul_lava", 0x2FD8E0),
    CRYOFLUID("cryofluid", 0x9AF0FF);

    private final String id;
    private final int color;

    FluidCardType(String id, int color) {
        this.id = id;
        this.color = color;
    }

    public String getId() { return id; }
    public int getColor() { return color; }

    @Nullable
    public Fluid resolve() {
        // The switch expression covers every constant and so needs no default; adding a constant
        // without a case fails to compile.
        return switch (this) {
            case WATER -> Fluids.WATER;
            case LAVA -> Fluids.LAVA;
            case SOUL_LAVA -> resolveSoulLava();
            case CRYOFLUID -> ModFluids.CRYOFLUID.get();
        };
    }

    // Config entries are fluid ids, or fluid tags when prefixed with "#"; the first usable source fluid wins.
    @Nullable
    private static Fluid resolveSoulLava() {
        for (String entry : PoeConfig.SOUL_LAVA_FLUIDS.get()) {
            try {
                if (entry.startsWith("#")) {
                    TagKey<Fluid> tag = TagKey.create(Registries.FLUID, ResourceLocation.parse(entry.substring(1)));
                    for (Holder<Fluid> h : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) {
                        Fluid f = source(h.value());
                        if (f != Fluids.EMPTY) return f;
                    }
                } else {
                    ResourceLocation id = ResourceLocation.parse(entry);
                    if (BuiltInRegistries.FLUID.containsKey(id)) {
                        Fluid f = source(BuiltInRegistries.FLUID.get(id));
                        if (f != Fluids.EMPTY) return f;
                    }
                }
            } catch (Exception ignored) { }
        }
        return null;
    }

    private static Fluid source(Fluid fluid) {
        // Flowing lava, for example, becomes still lava.
        return fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
    }

}
