package brinotro.exosuit;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import brinotro.material.PoeMaterial;

/**
 * Parte do exotraje que não é peça (jetpack, bateria...). Guarda o material e
 * o tipo, e explica no tooltip para qual peça serve e qual módulo acende.
 */
public class ExosuitComponentItem extends Item {

    /**
     * piece and module become translation key suffixes, so renaming them requires matching lang
     * entries.
     */
    public enum Kind {
        JETPACK("chestplate", "flight"),
        OXYGEN_TANK("helmet", "water_breathing"),
        NIGHT_VISION_LENS("helmet", "night_vision"),
        ENERGY_CELL("chestplate", "energy_capacity"),
        DORSAL_SUPPORT("chestplate", "resistance");

        /** Peça do exotraje a que esta parte pertence. */
        public final String piece;
        /** Módulo que esta parte acende (path do id {@code brinotro}). */
        public final String module;

        Kind(String piece, String module) {
            this.piece = piece;
            this.module = module;
        }

        public String id() {
            // Locale.ROOT keeps the id the same on any system locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final PoeMaterial material;
    private final Kind kind;

    public ExosuitComponentItem(PoeMaterial material, Kind kind, Properties properties) {
        super(properties);
        this.material = material;
        this.kind = kind;
    }

    public PoeMaterial getMaterial() {
        return material;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.brinotro.exosuit_component",
                Component.translatable("tooltip.brinotro.piece." + kind.piece))
                .withStyle(ChatFormatting.GRAY));
        // A célula de energia é a única que acende dois módulos de uma vez.
        Component lit = kind == Kind.ENERGY_CELL
                ? Component.translatable("tooltip.brinotro.exosuit_component.lit_two",
                Component.translatable("module.brinotro.energy_capacity"),
                Component.translatable("module.brinotro.charger"))
                : Component.translatable("tooltip.brinotro.exosuit_component.lit",
                Component.translatable("module.brinotro." + kind.module));
        // lit is typed as Component, so copy() yields a mutable component that withStyle can be
        // applied to.
        tooltip.add(lit.copy().withStyle(ChatFormatting.DARK_AQUA));
    }
}
