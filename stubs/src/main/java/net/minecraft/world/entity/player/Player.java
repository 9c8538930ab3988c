// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private boolean shiftKeyDown;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE).add(NeoForgeMod.CREATIVE_FLIGHT);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public void onUpdateAbilities() {}

    /**
     * Tied to instabuild in this stub, whereas in Minecraft this method is abstract and each
     * subclass answers from its game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !bypassesInvulnerability(source);
    }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean mayFly() { return abilities.mayfly || getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT) > 0; }
    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }
    @Override
    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        foodData.eat(properties);
        return super.eat(level, food, properties);
    }
    public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }
    // velocidade de quebra como no NeoForge: a da ferramenta na mão, passando pelo PlayerEvent.BreakSpeed (cancelado: -1)
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        // Only the held tool's speed reaches the event here, whereas Minecraft first applies the
        // efficiency attribute, haste, mining fatigue and the underwater and off-ground penalties.
        var event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, inventory.getSelected().getDestroySpeed(state), pos));
        return event.isCanceled() ? -1 : event.getNewSpeed();
    }
    // munição de uma arma de projéteis: flechas na mão secundária, na principal, depois no inventário; no criativo, uma flecha
    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem)) return ItemStack.EMPTY;
        // Only the arrows tag is checked, so other ammunition a weapon accepts, such as fireworks
        // for a crossbow, is never found here, whereas Minecraft asks the weapon which items it
        // takes.
        for (ItemStack s : List.of(getOffhandItem(), getMainHandItem())) if (s.is(ItemTags.ARROWS)) return s;
        for (int i = 0; i < inventory.getContainerSize(); i++) if (inventory.getItem(i).is(ItemTags.ARROWS)) return inventory.getItem(i);
        return abilities.instabuild ? new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("arrow"))) : ItemStack.EMPTY;
    }
    /**
     * Always false here, whereas in Minecraft this is abstract and each subclass answers from its
     * game mode.
     */
    @Override public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }

    // mensagens vão para a saída padrão
    public void displayClientMessage(Component message, boolean actionBar) {
        // Minecraft's Player does nothing here and leaves showing the message to its client and
        // server subclasses.
        System.out.println((actionBar ? "[barra] " : "") + message.getString());
    }
    @Override public void sendSystemMessage(Component message) { System.out.println(message.getString()); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> { if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack); else inventory.offhand.set(0, stack); }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    @Override public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }

    // experiência
    public void setExperienceLevels(int level) { experienceLevel = Math.max(0, level); }
    public void setExperiencePoints(int points) {
        float needed = getXpNeededForNextLevel();
        experienceProgress = Math.max(0, Math.min(points, needed - 1)) / needed;
    }
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void awardStat(Stat<?> stat) {}
    public void awardStat(ResourceLocation stat) {}

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        // The throwRandomly and retainOwnership arguments are ignored and the item gets no motion
        // here, whereas in Minecraft they choose its throw velocity and whether the player is kept
        // as thrower.
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        if (!level().isClientSide) level().addFreshEntity(e);
        return e;
    }

    // só o jogador do servidor abre menus
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }
    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) { return openMenu(provider, buf -> buf.writeBlockPos(pos)); }
    public void closeContainer() { containerMenu = inventoryMenu; }

    /**
     * Returns mayBuild alone, whereas Minecraft, when mayBuild is false, still allows the use if
     * the stack's adventure-mode placement rules accept the block.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType mode) { return !abilities.mayBuild; }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    // uso numa entidade: a interação da entidade
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return entity.interact(this, hand);
    }

    // golpe na forma mais simples: o dano do atributo de ataque com a fonte de ataque do jogador
    public void attack(Entity target) {
        target.hurt(level().damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /**
     * Every part shows in this stub, whereas Minecraft reads the player's skin customisation flags
     * from synced data.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }

    @Override
    public void tick() {
        EventHooks.firePlayerTickPre(this);
        super.tick();
        inventory.tick();
        cooldowns.tick();
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        EventHooks.firePlayerTickPost(this);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        abilities.addSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        abilities.loadSaveData(tag);
    }
}
