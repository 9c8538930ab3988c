/*
 * Turns a mob into saved data on an item stack, and puts that saved mob back into the world.
 * `fill` builds a one-item full stack from a mob's tag plus its type, health and required tier,
 * and `data` reads a copy of that back. `clear` strips the three components that `fill` adds. An
 * empty sphere is thrown as a projectile when used in the air. A full one releases its mob at the
 * clicked block and restores the stack if spawning fails. While full, the stack cannot be damaged,
 * never despawns as a dropped item, and gets its own name and a tooltip showing the mob.
 */
package brinotro.capture;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;

public class ContainmentSphereItem extends Item {
    /**
     * Indexed by tier minus one, so tiers 1 to 3 map to the three entries; for example tier 2
     * gives 0xFF4A3A, and any other tier makes `color()` throw.
     */
    public static final int[] COLORS = {0x3FA9FF, 0xFF4A3A, 0x3DFF8A};

    private final int tier;

    public ContainmentSphereItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    public int color() {
        return COLORS[tier - 1];
    }

    /**
     * Fullness depends only on whether the component is present, not on what it holds.
     */
    public static boolean isFull(ItemStack stack) {
        return stack.has(ModDataComponents.CAPTURED_ENTITY.get());
    }

    @Nullable
    public static CompoundTag data(ItemStack stack) {
        // `copyTag` hands back a copy, so callers such as `useOn` can strip keys from it without
        // changing what the stack stores.
        CustomData data = stack.get(ModDataComponents.CAPTURED_ENTITY.get());
        return data == null ? null : data.copyTag();
    }

    /**
     * Leaves the passed-in stack unchanged and returns a new single item, so the caller must
     * shrink the original; Type, Health, MaxHealth and Required are stored only for the tooltip.
     */
    public static ItemStack fill(ItemStack empty, CompoundTag entity, Mob mob, int requiredTier) {
        CompoundTag data = new CompoundTag();
        data.put("Entity", entity);
        data.putString("Type", BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
        data.putFloat("Health", mob.getHealth());
        data.putFloat("MaxHealth", mob.getMaxHealth());
        data.putInt("Required", requiredTier);

        ItemStack full = empty.copyWithCount(1);
        full.set(ModDataComponents.CAPTURED_ENTITY.get(), CustomData.of(data));
        full.set(DataComponents.MAX_STACK_SIZE, 1);
        full.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        return full;
    }

    public static void clear(ItemStack stack) {
        stack.remove(ModDataComponents.CAPTURED_ENTITY.get());
        stack.remove(DataComponents.MAX_STACK_SIZE);
        stack.remove(DataComponents.FIRE_RESISTANT);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Full spheres are not thrown; passing lets `useOn` handle block clicks.
        if (isFull(stack)) {
            return InteractionResultHolder.pass(stack);
        }

        // Pitch rises with tier: 0.95 at tier 1, 1.05 at tier 3.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.SPHERE_THROW.get(), SoundSource.PLAYERS, 0.6F, 0.9F + this.tier * 0.05F);
        if (!level.isClientSide) {
            // The projectile carries its own one-item copy, so consuming the held item below does
            // not affect it.
            ContainmentSphereEntity sphere = new ContainmentSphereEntity(level, player, stack.copyWithCount(1));
            sphere.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(sphere);
        }

        player.awardStat(Stats.ITEM_USED.get(this));
        player.getCooldowns().addCooldown(this, 10);
        // `consume` takes one item away unless the player has infinite materials, as in creative
        // mode.
        stack.consume(1, player);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        CompoundTag data = data(stack);
        if (data == null) {
            return InteractionResult.PASS;
        }

        Level level = context.getLevel();
        Player player = context.getPlayer();
        // The client only reports success so the hand swings; all placement work happens on the
        // server.
        if (level.isClientSide || !(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockState state = level.getBlockState(clicked);
        // A block with no collision shape, such as grass, is replaced by the mob; a solid block
        // sends the mob to the neighbour on the clicked face.
        BlockPos pos = state.getCollisionShape(level, clicked).isEmpty() ? clicked : clicked.relative(face);
        // With no player in the context, the protection checks are skipped.
        if (player != null && (!player.mayUseItemAt(pos, face, stack) || !level.mayInteract(player, pos))) {
            player.displayClientMessage(Component.translatable("message.brinotro.sphere.protected").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // `getCompound` gives the nested tag itself, so these removals also change `data`.
        // Dropping UUID gives the spawned mob a fresh id, and dropping riders and leash spawns the
        // mob alone.
        CompoundTag entityTag = data.getCompound("Entity");
        entityTag.remove("UUID");
        entityTag.remove("Passengers");
        entityTag.remove("leash");
        Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Places the loaded entity at the bottom centre of the block with a random yaw; the result
        // is null if the tag cannot be turned into an entity.
        Entity entity = EntityType.loadEntityRecursive(entityTag, level, loaded -> {
            loaded.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0F, 0.0F);
            return loaded;
        });
        if (entity == null) {
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.brinotro.sphere.release_failed").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        entity.setDeltaMovement(Vec3.ZERO);
        // Fails if the mob's box at the destination overlaps blocks or entities, before the stack
        // is touched.
        if (!level.noCollision(entity, entity.getBoundingBox())) {
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.brinotro.sphere.no_room").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        if (entity instanceof Mob mob) {
            // Keeps the released mob from despawning.
            mob.setPersistenceRequired();
        }

        ItemStack empty;
        // Above one item, a single copy is split off and emptied to give back later; otherwise the
        // held stack is emptied in place. `empty` records which path was taken for the rollback
        // below.
        if (stack.getCount() > 1) {
            empty = stack.copyWithCount(1);
            clear(empty);
            stack.shrink(1);
        } else {
            empty = null;
            clear(stack);
        }
        // Rollback puts the stack back as it was: the stored components come back from `data`,
        // which already lacks UUID, Passengers and leash, or the split-off item is returned to the
        // count.
        if (!level.addFreshEntity(entity)) {
            if (empty == null) {
                stack.set(ModDataComponents.CAPTURED_ENTITY.get(), CustomData.of(data));
                stack.set(DataComponents.MAX_STACK_SIZE, 1);
                stack.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
            } else {
                stack.grow(1);
            }
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.brinotro.sphere.release_failed").withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The emptied split-off sphere goes into the inventory, or is dropped at the player when
        // it does not fit.
        if (empty != null && (player == null || !player.getInventory().add(empty))) {
            if (player != null) {
                player.drop(empty, false);
            }
        }
        releaseEffects(server, entity, color());
        return InteractionResult.CONSUME;
    }

    /**
     * Unpacks 0xRRGGBB into 0–1 channels; 0x3FA9FF gives about 0.247, 0.663 and 1.0.
     */
    static DustParticleOptions dust(int rgb, float scale) {
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F), scale);
    }

    /**
     * Draws two 36-point dust rings, one at the feet and a smaller one at mid-height, plus 20
     * end-rod sparks spread over the mob's box.
     */
    static void releaseEffects(ServerLevel level, Entity entity, int rgb) {
        DustParticleOptions dust = dust(rgb, 1.4F);
        // The ring radius is at least 0.8; for a width of 0.6, 0.54 rounds up to 0.8, and the
        // inner ring uses 0.48.
        double radius = Math.max(0.8, entity.getBbWidth() * 0.9);
        for (int i = 0; i < 36; i++) {
            // 36 steps of 10 degrees each make one full circle; the inner ring uses the negated
            // angle.
            double angle = i * Math.PI * 2.0 / 36.0;
            level.sendParticles(dust, entity.getX() + Math.cos(angle) * radius, entity.getY() + 0.1, entity.getZ() + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
            level.sendParticles(dust, entity.getX() + Math.cos(-angle) * radius * 0.6, entity.getY() + entity.getBbHeight() * 0.5, entity.getZ() + Math.sin(-angle) * radius * 0.6, 1, 0, 0, 0, 0);
        }
        level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(), 20, entity.getBbWidth() * 0.4, entity.getBbHeight() * 0.4, entity.getBbWidth() * 0.4, 0.05);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModSounds.SPHERE_RELEASE.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    @Override
    public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        // A full sphere dropped in fire, lava or on a cactus survives, so its mob is not lost.
        return !isFull(stack) && super.canBeHurtBy(stack, source);
    }

    @Override
    public int getEntityLifespan(ItemStack stack, Level level) {
        // Dropped full spheres never despawn.
        return isFull(stack) ? Integer.MAX_VALUE : super.getEntityLifespan(stack, level);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag data = data(stack);
        if (data == null) {
            tooltip.add(Component.translatable("tooltip.brinotro.sphere.empty").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.brinotro.sphere.tier" + this.tier).withStyle(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.translatable("tooltip.brinotro.sphere.throw").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // `tryParse` returns null for a malformed id, and the raw string is shown for unknown
        // types.
        ResourceLocation typeId = ResourceLocation.tryParse(data.getString("Type"));
        Component name = typeId != null && BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)
                ? BuiltInRegistries.ENTITY_TYPE.get(typeId).getDescription()
                : Component.literal(data.getString("Type"));
        CompoundTag entity = data.getCompound("Entity");
        // The mob's custom name is stored as JSON text and needs registries to parse; it is shown
        // as "Custom (Type)".
        if (entity.contains("CustomName", Tag.TAG_STRING) && context.registries() != null) {
            Component custom = Component.Serializer.fromJson(entity.getString("CustomName"), context.registries());
            if (custom != null) {
                name = Component.empty().append(custom).append(Component.literal(" (").append(name).append(")").withStyle(ChatFormatting.GRAY));
            }
        }
        tooltip.add(Component.translatable("tooltip.brinotro.sphere.mob", name).withStyle(style -> style.withColor(color())));
        // Shows one decimal place, for example 7.5 and 20.0; `String.format` uses the default
        // locale, so the decimal separator can vary.
        tooltip.add(Component.translatable("tooltip.brinotro.sphere.health", String.format("%.1f", data.getFloat("Health")), String.format("%.1f", data.getFloat("MaxHealth"))).withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("tooltip.brinotro.sphere.required", data.getInt("Required"), this.tier).withStyle(ChatFormatting.DARK_AQUA));
        // Only advanced tooltips show the raw entity type id.
        if (flag.isAdvanced() && typeId != null) {
            tooltip.add(Component.literal(typeId.toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.translatable("tooltip.brinotro.sphere.release").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public Component getName(ItemStack stack) {
        // Full spheres use the description id with ".full" appended as their translation key.
        return isFull(stack) ? Component.translatable(getDescriptionId() + ".full") : super.getName(stack);
    }
}
