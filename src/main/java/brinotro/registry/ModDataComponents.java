/*
 * Declares the item data components that machines, tools and modules store on their item stacks,
 * each under the brinotro namespace with a disk codec and a network codec. Every holder is created
 * through the single DATA_COMPONENTS register, so each one resolves only once that register has
 * run. Callers read and write them through the holder's get(), as the refinery item does with
 * REFINERY_LEVEL.
 */
package brinotro.registry;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.module.InstalledModule;
import brinotro.tool.ToolModes;

/**
 * Data components of the mod's items. All are persistent (codec) and synced to the
 * client (stream codec), since nearly all of them go from the block to the item and back.
 */
public final class ModDataComponents {
    /**
     * The single register all components below go through; each registerComponentType call adds
     * one holder to it.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("brinotro");

    // --- Machines: what the item keeps when the block is broken ---

    /** Energy stored in the machine's buffer. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY =
            DATA_COMPONENTS.registerComponentType("energy",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /** Charge of the plasma battery (exceeds the int range). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> BATTERY_ENERGY =
            DATA_COMPONENTS.registerComponentType("battery_energy",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));
    /** Side configuration, packed by {@code SideConfig.packAll()}. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> SIDE_CONFIG =
            DATA_COMPONENTS.registerComponentType("side_config",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));
    /**
     * Boolean state for a machine's muted flag, written to disk as a boolean and sent as a single
     * byte.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> MACHINE_MUTED =
            DATA_COMPONENTS.registerComponentType("machine_muted",
                    builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    /** Installed upgrade cards. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> MACHINE_UPGRADES =
            DATA_COMPONENTS.registerComponentType("machine_upgrades",
                    builder -> builder.persistent(ItemContainerContents.CODEC)
                            .networkSynchronized(ItemContainerContents.STREAM_CODEC));
    /**
     * Contents of a machine's first tank, saved with the SimpleFluidContent codecs, which cover
     * both the fluid and its amount.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> TANK_FLUID =
            DATA_COMPONENTS.registerComponentType("tank_fluid",
                    builder -> builder.persistent(SimpleFluidContent.CODEC)
                            .networkSynchronized(SimpleFluidContent.STREAM_CODEC));
    /** Second tank of the machines that have two. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>> SECOND_TANK_FLUID =
            DATA_COMPONENTS.registerComponentType("second_tank_fluid",
                    builder -> builder.persistent(SimpleFluidContent.CODEC)
                            .networkSynchronized(SimpleFluidContent.STREAM_CODEC));
    /**
     * Free-form CustomData, so the stored structure is whatever the writer puts in it; nothing
     * here checks its contents.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> INFUSER_CONTENTS =
            DATA_COMPONENTS.registerComponentType("infuser_contents",
                    builder -> builder.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    /**
     * Boolean state of the lunar lens, on disk and in sync.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> LUNAR_LENS =
            DATA_COMPONENTS.registerComponentType("lunar_lens",
                    builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    /**
     * Boolean ocean-mode flag, stored the same way as the other boolean components.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> OCEAN_MODE =
            DATA_COMPONENTS.registerComponentType("ocean_mode",
                    builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    /** Reactor size chosen on the controller item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> REACTOR_SIZE =
            DATA_COMPONENTS.registerComponentType("reactor_size",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Read by OreRefineryItem with a default of 1 when absent; as a VAR_INT it takes one byte on
     * the network for values below 128.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> REFINERY_LEVEL =
            DATA_COMPONENTS.registerComponentType("refinery_level",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    // --- Tools and equipment ---

    /** Position chosen by the linker. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> LINKER_TARGET =
            DATA_COMPONENTS.registerComponentType("linker_target",
                    builder -> builder.persistent(GlobalPos.CODEC).networkSynchronized(GlobalPos.STREAM_CODEC));
    /** Game time of the last link, for the item's glint. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LINKER_FLASH =
            DATA_COMPONENTS.registerComponentType("linker_flash",
                    builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));
    /**
     * The list stream codec is built by applying ByteBufCodecs.list() to the single-position
     * codec, so the entries keep their order on both sides.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<GlobalPos>>> TABLET_LINKS =
            DATA_COMPONENTS.registerComponentType("tablet_links",
                    builder -> builder.persistent(GlobalPos.CODEC.listOf())
                            .networkSynchronized(GlobalPos.STREAM_CODEC.apply(ByteBufCodecs.list())));
    /**
     * Boolean muted flag kept on the tablet item, separate from MACHINE_MUTED.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TABLET_MUTED =
            DATA_COMPONENTS.registerComponentType("tablet_muted",
                    builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    /**
     * Mode number as an int; a negative value would take the maximum five bytes as a VAR_INT.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GAUNTLET_MODE =
            DATA_COMPONENTS.registerComponentType("gauntlet_mode",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Boolean mining flag of the gauntlet, stored alongside GAUNTLET_MODE.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> GAUNTLET_MINING =
            DATA_COMPONENTS.registerComponentType("gauntlet_mining",
                    builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    /**
     * Uses the codecs that ToolModes itself provides for disk and network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ToolModes>> TOOL_MODES =
            DATA_COMPONENTS.registerComponentType("tool_modes",
                    builder -> builder.persistent(ToolModes.CODEC).networkSynchronized(ToolModes.STREAM_CODEC));
    /** Entity stored in the containment sphere. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> CAPTURED_ENTITY =
            DATA_COMPONENTS.registerComponentType("captured_entity",
                    builder -> builder.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    /** Item recorded on the pattern chip. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> MATTER_PATTERN =
            DATA_COMPONENTS.registerComponentType("matter_pattern",
                    builder -> builder.persistent(ResourceLocation.CODEC)
                            .networkSynchronized(ResourceLocation.STREAM_CODEC));

    // --- Modules ---

    /** Modules installed on an exosuit piece or a drone. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<InstalledModule>>> MODULES =
            DATA_COMPONENTS.registerComponentType("modules",
                    builder -> builder.persistent(InstalledModule.LIST_CODEC)
                            .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(InstalledModule.LIST_CODEC)));
    /**
     * Int level of a module, stored and synced the same way as REFINERY_LEVEL.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MODULE_LEVEL =
            DATA_COMPONENTS.registerComponentType("module_level",
                    builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /** Effect of the effect module. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> MODULE_EFFECT =
            DATA_COMPONENTS.registerComponentType("module_effect",
                    builder -> builder.persistent(ResourceLocation.CODEC)
                            .networkSynchronized(ResourceLocation.STREAM_CODEC));

    /**
     * Holds only static fields, so the class is never instantiated.
     */
    private ModDataComponents() {}
}
