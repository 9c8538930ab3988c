package brinotro.planter;

import java.lang.reflect.Method;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import brinotro.BrinoTro;

/**
 * Optional Mystical Agriculture compat.
 * <p>
 * Everything here is reflective, so an absent mod or a changed API costs a log
 * line instead of a crash.
 */
public final class MysticalCompat {
    private MysticalCompat() {}

    /**
     * The lookup runs at most once. A failed lookup is remembered as a null provider and never
     * retried.
     */
    private static boolean tried;
    @Nullable private static Class<?> provider;
    @Nullable private static Method getCrop;
    @Nullable private static Method getTier;
    @Nullable private static Method tierValue;
    @Nullable private static Method getCrux;
    @Nullable private static Method secondaryChance;
    @Nullable private static Method getEssence;

    private static boolean ready() {
        if (!tried) {
            // This is set before the mod check so that an absent mod also skips every later
            // attempt.
            tried = true;
            if (!ModList.get().isLoaded("mysticalagriculture")) {
                return false;
            }
            try {
                provider = Class.forName("com.blakebr0.mysticalagriculture.api.crop.ICropProvider");
                Class<?> crop = Class.forName("com.blakebr0.mysticalagriculture.api.crop.Crop");
                Class<?> tier = Class.forName("com.blakebr0.mysticalagriculture.api.crop.CropTier");
                getCrop = provider.getMethod("getCrop");
                getTier = crop.getMethod("getTier");
                tierValue = tier.getMethod("getValue");
                getCrux = crop.getMethod("getCruxBlock");
                secondaryChance = crop.getMethod("getSecondaryChance", Block.class);
                getEssence = crop.getMethod("getEssenceItem");
            } catch (ReflectiveOperationException | LinkageError e) {
                BrinoTro.LOGGER.warn("[Power of Energy] Plantador: n\u00e3o consegui ler a API do Mystical Agriculture ({})", e.toString());
                // The provider alone is the readiness flag. Method fields found before the failure
                // stay set but are never used, because ready() then returns false.
                provider = null;
            }
        }
        return provider != null;
    }

    @Nullable
    private static Object crop(Block block) {
        // The isInstance check keeps getCrop from being invoked on a block of another class.
        if (!ready() || !provider.isInstance(block)) {
            return null;
        }
        try {
            return getCrop.invoke(block);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** True for a crop block from Mystical Agriculture, safe to call on any block. */
    public static boolean isCrop(Block block) {
        return crop(block) != null;
    }

    /** The crop's tier, or 0 when it isn't one / the API was unavailable. */
    public static int tier(Block block) {
        Object crop = crop(block);
        if (crop == null) {
            return 0;
        }
        try {
            // The (int) cast unboxes the result. A non-Integer result throws ClassCastException,
            // which is caught and gives 0.
            return (int) tierValue.invoke(getTier.invoke(crop));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    /** The crop's crux block, or null when it has none. */
    @Nullable
    public static Block crux(Block block) {
        Object crop = crop(block);
        if (crop == null) {
            return null;
        }
        try {
            Object crux = getCrux.invoke(crop);
            // A null or non-Block result is reported as "no crux".
            return crux instanceof Block b ? b : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The chance of a secondary drop when the crop grows on the given soil. */
    public static double secondaryChance(Block block, Block soil) {
        Object crop = crop(block);
        if (crop == null) {
            return 0.0D;
        }
        try {
            // Casting to Number accepts any numeric return type from the API.
            return ((Number) secondaryChance.invoke(crop, soil)).doubleValue();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0.0D;
        }
    }

    /** The essence item of the crop. */
    @Nullable
    public static Item essence(Block block) {
        Object crop = crop(block);
        if (crop == null) {
            return null;
        }
        try {
            Object item = getEssence.invoke(crop);
            return item instanceof Item i ? i : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
