package brinotro.exosuit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.module.ModuleType;
import brinotro.registry.ModDataComponents;

/**
 * Peça de exotraje. O slot da peça (cabeça, peito, pernas, pés) define qual
 * linha da tabela de slots ela usa.
 *
 * <p>Atributos de armadura e textura ficam aqui. A textura casa por {@code id()}
 * {@code + "_exosuit"} do material.</p>
 */
public class ExosuitArmorItem extends ArmorItem implements ModularItem {

    /**
     * Kept separate from the vanilla armor material; it selects the balance table row, the texture
     * name and the bar color.
     */
    private final PoeMaterial material;

    public ExosuitArmorItem(
            PoeMaterial material,
            Holder<ArmorMaterial> armorMaterial,
            Type type,
            Properties properties) {
        super(armorMaterial, type, properties);
        this.material = material;
    }

    public PoeMaterial getPoeMaterial() {
        return material;
    }

    /** Índice em {@link ExosuitTableLayout#TYPED} e no array {@code protection()}. */
    public int pieceIndex() {
        return switch (getType()) {
            case HELMET -> 0;
            // BODY shares index 1 with CHESTPLATE so the switch covers every Type. TYPED and
            // protection() must therefore hold at least four entries.
            case CHESTPLATE, BODY -> 1;
            case LEGGINGS -> 2;
            case BOOTS -> 3;
        };
    }

    /** Números desta peça na tabela de balanceamento. */
    public PoeConfig.ExosuitSettings settings() {
        return PoeConfig.EXOSUIT.get(material);
    }

    /** Energia armazenada, lida do componente de dados da peça. */
    public static int getEnergy(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
    }

    public int capacity() {
        return settings().energy().get();
    }

    public int capacity(ItemStack piece) {
        int level = ModularItem.level(piece, ModuleType.ENERGY_CAPACITY);
        double mult = 1 + level * PoeConfig.MOD_CAPACITY_PER_LEVEL.get();
        // The product is a double and is clamped before the int cast, so high levels saturate at
        // Integer.MAX_VALUE instead of wrapping. Example: 100000 base, 0.25 per level, level 2
        // gives 150000.
        return (int) Math.min(Integer.MAX_VALUE, capacity() * mult);
    }

    /** Carga por tick embutida: enche a peça inteira em {@code charge_rate} ticks. */
    public int maxReceive(ItemStack piece) {
        // At least 1 per tick, so a small capacity still charges. Example: capacity 120000 and
        // charge_rate 200 give 600 per tick.
        return Math.max(1, capacity(piece) / PoeConfig.EXOSUIT_CHARGE_RATE.get());
    }

    @Override
    public int moduleSlots(ItemStack piece) {
        // Fixed slots for this piece plus those derived from the current effect list. Reloading
        // ExosuitEffects can change this count.
        return ExosuitTableLayout.TYPED[pieceIndex()].length
                + ExosuitTableLayout.effects(ExosuitEffects.ids(), piece).size();
    }

    @Override
    public int maxModuleLevel(ItemStack piece) {
        return settings().maxModuleLevel().get();
    }

    /**
     * Define defesa e dureza pelos números da tabela. A resistência a repulsão
     * só é adicionada quando configurada acima de zero.
     */
    public static void onAttributes(ItemAttributeModifierEvent event) {
        // The event fires for every stack, so other items are left untouched.
        if (!(event.getItemStack().getItem() instanceof ExosuitArmorItem piece)) return;
        PoeConfig.ExosuitSettings s = piece.settings();
        EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(piece.getEquipmentSlot());
        // One id serves armor, toughness and knockback. replaceModifier swaps any modifier with
        // this id and attribute, so the table values take the place of the defaults rather than
        // adding to them.
        ResourceLocation id =
                ResourceLocation.withDefaultNamespace("armor." + piece.getType().getName());

        event.replaceModifier(Attributes.ARMOR, new AttributeModifier(
                id, s.protection()[piece.pieceIndex()].get(), AttributeModifier.Operation.ADD_VALUE), slot);
        event.replaceModifier(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
                id, s.toughness().get(), AttributeModifier.Operation.ADD_VALUE), slot);

        // Removed first so that a knockback of zero also drops any existing value, not just skips
        // adding one.
        event.removeModifier(Attributes.KNOCKBACK_RESISTANCE, id);
        if (s.knockback().get() > 0) {
            event.addModifier(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(
                    id, s.knockback().get(), AttributeModifier.Operation.ADD_VALUE), slot);
        }
    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack piece, Entity entity, EquipmentSlot slot,
                                            ArmorMaterial.Layer layer, boolean leggings) {
        // Every slot and layer uses the same base texture; variant "" selects the plain file.
        return texture(material, "");
    }

    /** Textura da peça neste material. */
    public static ResourceLocation texture(PoeMaterial material, String variant) {
        return ResourceLocation.fromNamespaceAndPath(
                "brinotro",
                "textures/models/armor/" + material.id() + "_exosuit" + variant + ".png");
    }

    /** A barra aparece quando a peça está danificada ou tem capacidade de energia. */
    @Override
    public boolean isBarVisible(ItemStack piece) {
        // Shows even at zero energy whenever the piece has any capacity.
        return piece.isDamaged() || capacity(piece) > 0;
    }

    @Override
    public int getBarWidth(ItemStack piece) {
        // Durability takes precedence over energy while the piece is damaged.
        if (piece.isDamaged()) return super.getBarWidth(piece);
        // 13 is the full bar width. Example: 50000 of 200000 gives 3.25, rounded to 3. Math.max
        // guards against zero capacity.
        return Math.round(13.0F * getEnergy(piece) / Math.max(1, capacity(piece)));
    }

    @Override
    public int getBarColor(ItemStack piece) {
        return piece.isDamaged() ? super.getBarColor(piece) : material.color();
    }

    /** Mudança nos dados da peça não faz a peça piscar na mão. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Energy and module changes alone never trigger the animation.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("gui.brinotro.energy",
                format(getEnergy(stack)), format(capacity(stack))).withStyle(ChatFormatting.RED));

        List<InstalledModule> modules = ModularItem.modules(stack);
        // Installed modules, total slots and the maximum level as a numeral.
        tooltip.add(Component.translatable("tooltip.brinotro.exosuit.slots",
                modules.size(), moduleSlots(stack), roman(maxModuleLevel(stack))).withStyle(ChatFormatting.GRAY));
        for (InstalledModule m : modules) {
            tooltip.add(Component.literal(" • ").append(m.displayName())
                    .withStyle(m.enabled() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
        }
        if (modules.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.brinotro.exosuit.no_modules")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static String format(int value) {
        // Thousands separators follow the default locale.
        return String.format("%,d", value);
    }

    /** Os níveis usam numeral romano até X; acima disso, o número comum. */
    public static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(level);
        };
    }
}
