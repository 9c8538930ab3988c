package brinotro.exosuit;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import brinotro.config.PoeConfig;
import brinotro.module.EffectModuleItem;
import brinotro.module.ExoModuleItem;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.module.ModuleItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModDataComponents;

/**
 * Column layout of the exosuit table: the typed {@link ModuleType} columns,
 * grouped by piece, followed by the {@link EffectModuleItem} effect columns.
 */
public final class ExosuitTableLayout {
    /** The typed module columns of each exosuit piece, in display order. */
    public static final ModuleType[][] TYPED = {
            {ModuleType.NIGHT_VISION, ModuleType.WATER_BREATHING, ModuleType.AUTO_FEED, ModuleType.LUCK, ModuleType.ENERGY_CAPACITY},
            {ModuleType.FLIGHT, ModuleType.EXTRA_HEALTH, ModuleType.RESISTANCE, ModuleType.FIRE_RESISTANCE, ModuleType.CHARGER, ModuleType.ENERGY_CAPACITY},
            {ModuleType.SPEED, ModuleType.HASTE, ModuleType.STRENGTH, ModuleType.ENERGY_CAPACITY},
            {ModuleType.JUMP_BOOST, ModuleType.FALL_PROTECTION, ModuleType.STEP_ASSIST, ModuleType.ENERGY_CAPACITY},
    };

    /** Effect columns shown per table page. */
    public static final int EFFECTS_PER_PAGE = 8;

    private ExosuitTableLayout() {}

    /** Total typed (non-effect) columns across all pieces. */
    public static int typedCount() {
        // Sums 5 + 6 + 4 + 4 = 19 with the current table; ENERGY_CAPACITY counts once per piece.
        int n = 0;
        for (ModuleType[] piece : TYPED) {
            n += piece.length;
        }
        return n;
    }

    /** The piece index a typed column index belongs to, or {@code -1}. */
    public static int pieceOf(int index) {
        int rem = index;
        // Walks the pieces, subtracting each length; e.g. index 5 skips piece 0's five columns and
        // lands in piece 1.
        for (int p = 0; p < TYPED.length; p++) {
            if (rem < TYPED[p].length) {
                return p;
            }
            rem -= TYPED[p].length;
        }
        return -1;
    }

    /** The module type for a typed column index, or {@code null} if {@code index} is past the typed columns. */
    public static ModuleType typeOf(int index) {
        // Same walk as pieceOf; e.g. index 11 is 11 − 5 − 6 = 0 in piece 2, which is SPEED.
        int rem = index;
        for (ModuleType[] piece : TYPED) {
            if (rem < piece.length) {
                return piece[rem];
            }
            rem -= piece.length;
        }
        return null;
    }

    /**
     * A table column's identity: either a typed column ({@code type}) or an
     * effect column ({@code effect}).
     */
    public record Key(@Nullable ModuleType type, @Nullable ResourceLocation effect) {
        public static Key of(ModuleType type) {
            return new Key(type, null);
        }

        public static Key of(ResourceLocation effect) {
            return new Key(null, effect);
        }

        /** Whether {@code installed} occupies this column. */
        public boolean matches(InstalledModule installed) {
            if (type != null) {
                return installed.type() == type;
            }
            // An effect column is filled only by an EffectModuleItem, so another item kind
            // carrying the same effect id never occupies it.
            return installed.effect().isPresent()
                    && installed.effect().get().equals(effect)
                    && installed.asItem() instanceof EffectModuleItem;
        }

        /** Whether {@code stack} is a module item that belongs in this column. */
        public boolean matches(ItemStack stack) {
            if (type != null) {
                return stack.getItem() instanceof ExoModuleItem exo && exo.type() == type;
            }
            return stack.getItem() instanceof EffectModuleItem && effect.equals(EffectModuleItem.effect(stack));
        }
    }

    /**
     * {@code base} followed by the effects of modules installed in {@code piece}
     * that it doesn't already contain, in install order.
     */
    public static List<ResourceLocation> effects(List<ResourceLocation> base, ItemStack piece) {
        List<ResourceLocation> out = new ArrayList<>(base);
        for (InstalledModule installed : ModularItem.modules(piece)) {
            // Duplicates are skipped, so the order of base is kept and each new effect appears
            // once, at its first install position.
            if (installed.effect().isPresent() && !out.contains(installed.effect().get())) {
                out.add(installed.effect().get());
            }
        }
        return out;
    }

    /** The module installed in column {@code key} of {@code piece}, or {@code null}. */
    @Nullable
    public static InstalledModule installed(ItemStack piece, Key key) {
        // Returns the first match in install order.
        for (InstalledModule m : ModularItem.modules(piece)) {
            if (key.matches(m)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Why {@code module} cannot be installed into column {@code key} of
     * {@code piece}, or {@code null} when it can.
     */
    @Nullable
    public static Component check(ItemStack piece, Key key, ItemStack module) {
        if (!(piece.getItem() instanceof ExosuitArmorItem armor)) {
            return Component.translatable("gui.brinotro.exosuit_table.no_piece");
        }
        // The column test comes before the level test, so a module for another column reports
        // wrong_piece even when its level is too high.
        if (!(module.getItem() instanceof ModuleItem item) || !key.matches(module)) {
            return Component.translatable("gui.brinotro.tech_table.wrong_piece");
        }
        if (item.moduleLevel(module) > armor.maxModuleLevel(piece)) {
            return Component.translatable("gui.brinotro.tech_table.level_too_high",
                    ExosuitArmorItem.roman(armor.maxModuleLevel(piece)));
        }
        // Only reached once the level fits; the min-tier reason is reported only when canInstallIn
        // refuses and the piece tier is actually too low, otherwise the generic wrong-piece
        // message is used.
        if (!item.canInstallIn(module, piece)) {
            // A typed module that needs a higher piece tier reports the min-tier reason.
            if (key.type() != null && key.type().minPieceTier() > armor.getPoeMaterial().tier()) {
                return Component.translatable("tooltip.brinotro.module.min_tier",
                        key.type().minPieceTier());
            }
            return Component.translatable("gui.brinotro.tech_table.wrong_piece");
        }
        return null;
    }

    /**
     * Whether a column is locked: {@code piece} is not exosuit armor, or the
     * column's typed module needs a higher material tier than the piece has.
     */
    public static boolean locked(ItemStack piece, Key key) {
        // Uses the same tier test as check(), so a locked column never accepts a typed module that
        // needs a higher tier.
        return !(piece.getItem() instanceof ExosuitArmorItem armor)
                || (key.type() != null && key.type().minPieceTier() > armor.getPoeMaterial().tier());
    }

    /**
     * Replace the entry for column {@code key} of {@code piece} with {@code module};
     * an empty stack just removes it.
     */
    public static void put(ItemStack piece, Key key, ItemStack module) {
        List<InstalledModule> list = new ArrayList<>(ModularItem.modules(piece));
        // Removes every entry matching the column, so after the call the column holds at most one
        // module.
        list.removeIf(key::matches);
        if (!module.isEmpty()) {
            // The replacement is appended, so it moves to the end of the install order that
            // effects() follows.
            list.add(InstalledModule.of(module));
        }
        // Stores a fresh unmodifiable list rather than editing the one read from the piece.
        piece.set(ModDataComponents.MODULES.get(), List.copyOf(list));
    }

    /**
     * The FE/tick an installed module draws: its configured {@code *_FE} rate,
     * multiplied by the level for the levelled modules. An effect module reads
     * {@code fePerTickPerLevel * level}; an unknown effect costs 0.
     */
    public static int feCost(InstalledModule installed) {
        // Levels below 1 are treated as 1, so a level-0 module still pays the base rate; e.g. LUCK
        // at level 3 with MOD_LUCK_FE of 10 costs 30.
        int lv = Math.max(1, installed.level());
        // The effect branch runs first, so an effect-carrying module is priced from its effect
        // entry regardless of its type.
        if (installed.effect().isPresent()) {
            ExosuitEffects.Entry entry = ExosuitEffects.get(installed.effect().get());
            return entry == null ? 0 : entry.fePerTickPerLevel() * lv;
        }
        ModuleType type = installed.type();
        if (type == null) {
            return 0;
        }
        return switch (type) {
            case NIGHT_VISION -> PoeConfig.MOD_NIGHT_VISION_FE.get();
            case WATER_BREATHING -> PoeConfig.MOD_WATER_BREATHING_FE.get();
            case AUTO_FEED -> 0;
            case LUCK -> PoeConfig.MOD_LUCK_FE.get() * lv;
            case FLIGHT -> PoeConfig.MOD_FLIGHT_FE.get();
            case EXTRA_HEALTH -> PoeConfig.MOD_HEALTH_FE.get() * lv;
            case RESISTANCE -> PoeConfig.MOD_RESISTANCE_FE.get() * lv;
            case FIRE_RESISTANCE -> PoeConfig.MOD_FIRE_FE.get();
            case SPEED -> PoeConfig.MOD_SPEED_FE.get() * lv;
            case HASTE -> PoeConfig.MOD_HASTE_FE.get() * lv;
            case STRENGTH -> PoeConfig.MOD_STRENGTH_FE.get() * lv;
            case STEP_ASSIST -> PoeConfig.MOD_STEP_FE.get();
            default -> 0; // no per-tick effect cost
        };
    }
}
