/*
 * Generator block entity with a two-way mode flag, ocean, which the GUI's toggle button flips. The
 * flag chooses the pool key, the GUI mode number and the OCEAN property of the visual state. It
 * persists in NBT under "Ocean" and travels with the item through the OCEAN_MODE data component.
 */
package brinotro.machine.nutritive;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.GeneratorMenu;
import brinotro.machine.MachineType;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

public class NutritiveGeneratorBlockEntity extends AbstractGeneratorBlockEntity {
    /**
     * Starts false, so a new generator begins in the base mode until NBT or an item component sets
     * it.
     */
    private boolean ocean;

    public NutritiveGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NUTRITIVE_GENERATOR.get(), pos, state, MachineType.NUTRITIVE);
    }

    public boolean isOcean() {
        return ocean;
    }

    // ---- Mode branch ----

    @Override
    protected String getPoolKey() {
        // In ocean mode a fixed key replaces the base class's pool key.
        return ocean ? "nutritivo_oceano" : super.getPoolKey();
    }

    @Override
    protected int getGuiMode() {
        // 1 means ocean mode and 0 the base mode.
        return ocean ? 1 : 0;
    }

    @Override
    public boolean handleMenuButton(int buttonId) {
        // Any other button id is left unhandled and reports false.
        if (buttonId != GeneratorMenu.BUTTON_TOGGLE_MODE) return false;
        ocean = !ocean;
        // Runs after the flip, so the hook sees the new mode.
        onModeChanged();
        return true;
    }

    @Override
    protected BlockState decorateVisualState(BlockState state) {
        // States without the OCEAN property come back unchanged, since setValue would throw on
        // them.
        return state.hasProperty(NutritiveGeneratorBlock.OCEAN)
                ? state.setValue(NutritiveGeneratorBlock.OCEAN, ocean) : state;
    }

    // ---- NBT/component ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Ocean", ocean);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getBoolean yields false for an absent key, so data without "Ocean" loads in base mode.
        ocean = tag.getBoolean("Ocean");
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        components.set(ModDataComponents.OCEAN_MODE.get(), ocean);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // An item without the component places a generator in base mode.
        ocean = input.getOrDefault(ModDataComponents.OCEAN_MODE, false);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // The key is stripped because the OCEAN_MODE component already carries the mode.
        tag.remove("Ocean");
    }
}
