package brinotro.display;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import brinotro.capture.ContainmentSphereItem;
import brinotro.config.PoeConfig;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;

/**
 * A record of a boss, dropped once when a listed boss dies. It carries a
 * full-health snapshot of the mob in the same form the sphere stores.
 */
public class SpecimenRecordItem extends Item {

    public static final ResourceLocation ENDER_DRAGON = ResourceLocation.withDefaultNamespace("ender_dragon");
    private static final String DROPPED = "brinotro_record_dropped";

    public SpecimenRecordItem(Properties properties) {
        // One per stack, never burns, and always glints through isFoil.
        super(properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    /**
     * A stack of {@code item} carrying a snapshot of {@code mob} at full
     * health, stripped of identity and transient state.
     */
    public static ItemStack of(LivingEntity mob, Item item) {
        CompoundTag entity = new CompoundTag();
        // saveWithoutId leaves out the type id, so it is written back explicitly. Loading an
        // entity from this tag needs it.
        mob.saveWithoutId(entity);
        entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
        // Two entities with the same UUID cannot coexist in a level, so a copy spawned from the
        // record must get a new one.
        entity.remove("UUID");
        entity.remove("Passengers");
        entity.remove("leash");
        entity.remove("DeathTime");
        entity.remove("HurtTime");
        entity.remove("Fire");
        entity.remove("Motion");
        entity.remove("DragonPhase");
        entity.remove("DragonDeathTime");
        // Records always hold full health, however the boss died.
        entity.putFloat("Health", mob.getMaxHealth());

        CompoundTag data = new CompoundTag();
        data.put("Entity", entity);
        // Type is kept outside Entity as well, because mobName reads the type from there.
        data.putString("Type",
                BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
        data.putFloat("Health", mob.getMaxHealth());
        data.putFloat("MaxHealth", mob.getMaxHealth());

        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.CAPTURED_ENTITY.get(), CustomData.of(data));
        stack.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        return stack;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public Component getName(ItemStack stack) {
        CompoundTag data = ContainmentSphereItem.data(stack);
        Component mob = mobName(data);
        return mob == null
                ? super.getName(stack)
                : Component.translatable("item.brinotro.specimen_record.of", mob);
    }

    /** The captured mob's display name, or null without a usable record. */
    @Nullable
    static Component mobName(@Nullable CompoundTag data) {
        if (data == null) {
            return null;
        }
        ResourceLocation id = ResourceLocation.tryParse(data.getString("Type"));
        // An unknown id must be rejected here, because get would fall back to the registry's
        // default entry instead of returning null.
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            return null;
        }
        return BuiltInRegistries.ENTITY_TYPE.get(id).getDescription();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.brinotro.specimen_record.1")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.specimen_record.2")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /** True for the Ender Dragon and any boss listed in the config. */
    public static boolean dropsRecord(LivingEntity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // The Ender Dragon always qualifies. Others must be listed by full id string, for example
        // "minecraft:wither".
        return ENDER_DRAGON.equals(id)
                || PoeConfig.SPECIMEN_RECORD_BOSSES.get().contains(id.toString());
    }

    /**
     * Drops the record when a listed boss leaves the level as killed and
     * has not dropped one yet.
     */
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        // Only a removal as killed counts, not unloading or despawning.
        if (entity.getRemovalReason() != Entity.RemovalReason.KILLED || !dropsRecord(entity)
                || entity.getPersistentData().getBoolean(DROPPED)) {
            return;
        }
        drop(entity, entity.position());
    }

    private static void drop(LivingEntity entity, Vec3 at) {
        // One record per boss.
        entity.getPersistentData().putBoolean(DROPPED, true);
        ItemStack record = of(entity, ModItems.SPECIMEN_RECORD.get());
        // Unlimited lifetime so the record never despawns.
        ItemEntity drop = new ItemEntity(entity.level(), at.x, at.y + 0.5, at.z, record);
        // The persistent flag set in drop makes whichever of onDeath and onLeave runs first the
        // only one that drops a record.
        drop.setUnlimitedLifetime();
        drop.setDefaultPickUpDelay();
        entity.level().addFreshEntity(drop);
    }

    /** Drops the record at the killing player, or at the boss otherwise. */
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide() || !dropsRecord(entity)
                || entity.getPersistentData().getBoolean(DROPPED)) {
            return;
        }
        // The source's entity is the one that caused the damage, so a player who kills with a
        // projectile gets the record at their own feet.
        Vec3 at = event.getSource().getEntity() instanceof Player killer ? killer.position() : entity.position();
        drop(entity, at);
    }
}
