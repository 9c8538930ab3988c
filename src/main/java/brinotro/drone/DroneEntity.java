package brinotro.drone;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import brinotro.config.PoeConfig;
import brinotro.gauntlet.PlasmaBoltEntity;
import brinotro.material.PoeMaterial;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModEntities;
import brinotro.registry.ModItems;
import brinotro.registry.ModSounds;

/**
 * The entity form of a drone. It holds the drone's mutable state (energy, modules, inventory)
 * and runs its following, item pickup, combat, light and repair each server tick.
 *
 * Identity is the drone's UUID, shared with the drone item that deployed it; a drone whose
 * UUID is already alive somewhere can't be deployed a second time.
 */
public class DroneEntity extends PathfinderMob {

    // tuning
    public static final int MODE_FOLLOW = 0;
    public static final int MODE_STAY   = 1;
    /** Target modes for combat: what the drone is allowed to shoot at. */
    public static final int TARGET_HOSTILE = 0;
    public static final int TARGET_PASSIVE = 1;
    public static final int TARGET_BOTH    = 2;
    public static final int TARGET_OFF     = 3;
    public static final int TARGETS = 4;

    /** Ticks between salvos of two plasma bolts; the combat module halves it. */
    public static final int SHOT_INTERVAL = 10;
    /** Muzzle speed of the drone's plasma bolts. */
    public static final double SHOT_SPEED = 3.5;

    /** Inventory slots before the collector module is installed. */
    public static final int BASE_SLOTS = 27;
    /** Inventory slots with the collector module installed. */
    public static final int INVENTORY_SIZE = 54;

    private static final EntityDataAccessor<Integer> TIER = SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);
    /** Bitmask of installed module kinds, copied onto the client. */
    private static final EntityDataAccessor<Integer> MODULE_MASK = SynchedEntityData.defineId(DroneEntity.class, EntityDataSerializers.INT);

    private static final double TELEPORT_DISTANCE = 24.0;
    private static final double FOLLOW_DISTANCE = 3.5;
    private static final double COMBAT_RANGE = 16.0;
    private static final double PICKUP_RADIUS = 2.0;

    // state
    @Nullable
    private UUID ownerId;
    private int energy;
    private List<InstalledModule> modules = List.of();
    /**
     * The container always has 54 slots; usableSlots decides how many store() may fill.
     */
    private final SimpleContainer inventory = new SimpleContainer(INVENTORY_SIZE);
    /** The module card slots, bound to the open {@link DroneMenu}. Changes rebuild {@link #modules}. */
    public static final int MODULE_SLOTS = 5;
    private final SimpleContainer moduleSlots = new SimpleContainer(MODULE_SLOTS) {
        // Each menu edit rebuilds the module list and the synced mask. While loadModules fills the
        // slots, the rebuild is skipped so it never reads a half-filled row.
        @Override public void setChanged() { super.setChanged(); if (!loadingModules) modulesFromSlots(); }
        // One card per slot. A stack of cards would still count as a single installed module.
        @Override public int getMaxStackSize() { return 1; }
    };
    /** Suppresses the rebuild in {@link #moduleSlots} while {@link #loadModules} fills the slots. */
    private boolean loadingModules;
    @Nullable
    private BlockPos lightPos;
    private int attackCooldown;
    private int timer;
    private boolean returning;

    /** Read-only view of drone state for the GUI. */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int i) {
            return switch (i) {
                // Container data values are carried to the client as shorts, so energy is split
                // into two 16-bit halves that the menu joins again. For example, 70000 is sent as
                // 4464 here and 1 in index 1.
                case 0 -> energy & 0xFFFF;
                case 1 -> energy >>> 16;
                // The capacity is split the same way as energy so that values above 65535 survive
                // the sync.
                case 2 -> stats().capacity() & 0xFFFF;
                case 3 -> stats().capacity() >>> 16;
                case 4 -> getMode();
                // Health is sent in tenths, so one decimal place survives as an int. For example,
                // 17.25 becomes 173.
                case 5 -> Math.round(getHealth() * 10);
                case 6 -> Math.round(getMaxHealth() * 10);
                case 7 -> has(DroneModule.COLLECTOR) ? 1 : 0;
                case 8 -> getTargetMode();
                case 9 -> stats().slots();
                default -> 0;
            };
        }
        // Writes from the menu are ignored; this view is read-only.
        @Override public void set(int i, int v) {}
        @Override public int getCount() { return DroneMenu.DATA_COUNT; }
    };

    public DroneEntity(EntityType<? extends DroneEntity> type, Level level) {
        super(type, level);
        // The drone turns at most 20 degrees per tick and hovers in place when it has no move
        // target.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
        this.setPersistenceRequired();
    }

    // setup

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        // The flying drone passes through open doorways but never opens doors itself.
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TIER, 0);
        builder.define(MODE, MODE_FOLLOW);
        builder.define(TARGET, TARGET_HOSTILE);
        builder.define(MODULE_MASK, 0);
    }

    // deploy / fetch

    /**
     * Spawns the drone for a shell the player is holding. The entity takes the shell's UUID (its
     * identity), gets the shell's tier/energy/modules/inventory, and the shell is then flagged as
     * deployed and emptied in place.
     */
    @Nullable
    public static DroneEntity deploy(ServerLevel level, ServerPlayer owner, ItemStack stack) {
        if (!(stack.getItem() instanceof DroneItem item)) return null;
        UUID id = DroneItem.droneId(stack);
        // if this drone is already alive somewhere, refuse a second copy
        if (find(level.getServer(), id) != null) return null;

        DroneEntity drone = new DroneEntity(ModEntities.DRONE.get(), level);
        drone.setUUID(id);
        drone.ownerId = owner.getUUID();
        drone.entityData.set(TIER, item.getMaterial().ordinal());
        drone.energy = DroneItem.getEnergy(stack);
        drone.loadModules(ModularItem.modules(stack));
        CompoundTag data = DroneItem.data(stack);
        if (data.contains("Inventory")) {
            drone.inventory.fromTag(data.getList("Inventory", 10), level.registryAccess());
        }
        // A freshly deployed drone always follows, whatever mode it had before.
        drone.entityData.set(MODE, MODE_FOLLOW);
        drone.setTargetMode(data.getInt("Target"));
        // Max health must be raised first, because setHealth clamps to the current maximum.
        drone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(item.stats().health());
        drone.setHealth(item.stats().health());

        Vec3 at = owner.getViewVector(1.0f);
        drone.moveTo(owner.getX() + at.x, owner.getY() + 1.6, owner.getZ() + at.z, owner.getYRot(), 0);
        // The shell is changed only after the spawn succeeds. If the spawn fails, the shell keeps
        // its energy, modules and inventory.
        if (!level.addFreshEntity(drone)) return null;

        // the shell is now empty: flag it deployed and forget the payload (it lives in the entity now)
        data.putBoolean("Deployed", true);
        data.remove("Inventory");
        DroneItem.setData(stack, data);
        stack.set(ModDataComponents.ENERGY.get(), 0);
        stack.remove(ModDataComponents.MODULES.get());
        DroneRegistry.get(level.getServer()).update(id, level.dimension().location(), drone.blockPosition());
        level.playSound(null, drone.blockPosition(), ModSounds.DRONE_DEPLOY.get(), SoundSource.NEUTRAL, 0.7f, 1.0f);
        return drone;
    }

    /** Finds an already-spawned drone entity by UUID, searching every loaded level. */
    @Nullable
    public static DroneEntity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof DroneEntity drone && drone.isAlive()) return drone;
        }
        return null;
    }

    // ---- return ----

    /**
     * Packs the drone back into its shell: the owner's deployed shell carrying this drone's UUID
     * receives its energy, modules, target mode and inventory. If no such shell is found (or the
     * owner is offline), a fresh shell is dropped at the drone's position instead. The entity is
     * then discarded.
     */
    public void returnToItem() {
        // This is reached from energy drain, lethal damage, die, the shift-click and the GUI
        // button. The flag and the removal check make sure only one shell is ever filled or
        // dropped per drone.
        if (!(level() instanceof ServerLevel level) || isRemoved() || returning) return;
        returning = true;
        ServerPlayer owner = owner();
        ItemStack shell = owner != null ? findShell(owner) : ItemStack.EMPTY;
        // A new shell is dropped when the owner is offline or carries no deployed shell with this
        // UUID.
        boolean dropped = shell.isEmpty();
        ItemStack recalled = dropped ? new ItemStack(ModItems.DRONES.get(material()).get()) : shell;
        recalled.set(ModDataComponents.ENERGY.get(), Math.max(0, energy));
        if (modules.isEmpty()) {
            recalled.remove(ModDataComponents.MODULES.get());
        } else {
            recalled.set(ModDataComponents.MODULES.get(), List.copyOf(modules));
        }
        // the drone's own inventory, carried back inside the shell
        CompoundTag data = DroneItem.data(recalled);
        // The UUID is written again so that a freshly dropped shell keeps the drone's identity.
        data.putUUID("Id", getUUID());
        data.putBoolean("Deployed", false);
        data.putInt("Target", getTargetMode());
        data.put("Inventory", inventory.createTag(level.registryAccess()));
        DroneItem.setData(recalled, data);

        // The light block is removed before discard, otherwise it would stay in the world with
        // nothing left to clear it.
        clearLight();
        DroneRegistry registry = DroneRegistry.get(level.getServer());
        if (dropped) {
            // no shell to fill: drop a new one where the drone was
            level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), recalled));
            registry.markDropped(getUUID(), level.dimension().location(), blockPosition());
        } else {
            // the owner's shell was filled in place
            registry.forget(getUUID());
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.2, getZ(), 15, 0.2, 0.2, 0.2, 0.2);
        level.playSound(null, blockPosition(), ModSounds.DRONE_RECALL.get(), SoundSource.NEUTRAL, 0.7f, 1.0f);
        discard();
    }

    /** The deployed shell in the player's inventory carrying this drone's UUID, or an empty stack. */
    private ItemStack findShell(Player owner) {
        for (int i = 0; i < owner.getInventory().getContainerSize(); i++) {
            ItemStack s = owner.getInventory().getItem(i);
            if (s.getItem() instanceof DroneItem) {
                CompoundTag data = DroneItem.data(s);
                if (data.getBoolean("Deployed") && data.hasUUID("Id") && getUUID().equals(data.getUUID("Id"))) {
                    return s;
                }
            }
        }
        return ItemStack.EMPTY;
    }

    // ---- behavior ----

    /** Toggles between follow and stay, and tells the player which one is now active. */
    public void toggleMode(net.minecraft.world.entity.player.Player player) {
        setMode(getMode() == MODE_FOLLOW ? MODE_STAY : MODE_FOLLOW);
        player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                getMode() == MODE_FOLLOW ? "message.brinotro.drone.follow" : "message.brinotro.drone.stay")
                .withStyle(net.minecraft.ChatFormatting.AQUA), true);
    }

    /** The combat target mode (hostile / passive / both / off). */
    public int getTargetMode() { return Math.floorMod(entityData.get(TARGET), TARGETS); }
    public void setTargetMode(int mode) { entityData.set(TARGET, Math.floorMod(mode, TARGETS)); }

    public void setMode(int mode) {
        // Any value other than MODE_STAY is treated as follow.
        entityData.set(MODE, mode == MODE_STAY ? MODE_STAY : MODE_FOLLOW);
        getNavigation().stop();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level)) return;
        timer++;
        ServerPlayer owner = owner();
        DroneStats stats = stats();

        // energy
        int cost = stats.drain() + (has(DroneModule.LIGHT) ? PoeConfig.DRONE_LIGHT_COST.get() : 0);
        // The drain is charged every server tick, plus the light cost while that module is
        // installed.
        energy -= cost;
        // The return here matters: returnToItem has discarded the entity, so nothing below may
        // run.
        if (energy <= 0) { energy = 0; returnToItem(); return; }

        // owner went to another dimension
        if (owner != null && owner.level() != level) { returnToItem(); return; }

        // movement
        if (owner != null && getMode() == MODE_FOLLOW) {
            follow(owner);
        } else {
            getNavigation().stop();
            // With no gravity, the drone would otherwise drift. Scaling by 0.7 each tick brings it
            // to rest.
            setDeltaMovement(getDeltaMovement().scale(0.7));
        }

        // pickup
        if (timer % 4 == 0) pickup(level);
        if (has(DroneModule.MAGNET) && timer % 2 == 0) magnet(level, owner);

        // combat
        combat(level, owner);

        // light
        if (has(DroneModule.LIGHT)) light(level); else if (lightPos != null) clearLight();

        // repair
        if (has(DroneModule.REPAIR) && timer % 10 == 0 && owner != null) repair(owner);

        // refresh registry position occasionally
        if (timer % 100 == 0) {
            DroneRegistry.get(level.getServer()).update(getUUID(), level.dimension().location(), blockPosition());
        }
    }

    private void follow(ServerPlayer owner) {
        double dist = distanceToSqr(owner);
        // Distances are compared squared, so 24 blocks becomes 576 and 3.5 blocks becomes 12.25.
        if (dist > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            // The drone lands within one block of the owner horizontally and 1.8 blocks up.
            moveTo(owner.getX() + (random.nextDouble() - 0.5) * 2, owner.getY() + 1.8, owner.getZ() + (random.nextDouble() - 0.5) * 2, getYRot(), getXRot());
            getNavigation().stop();
        } else if (dist > FOLLOW_DISTANCE * FOLLOW_DISTANCE) {
            getNavigation().moveTo(owner.getX(), owner.getY() + 1.8, owner.getZ(), 1.4);
        } else {
            getNavigation().stop();
            getLookControl().setLookAt(owner, 30, 30);
        }
    }

    private void pickup(ServerLevel level) {
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(PICKUP_RADIUS),
                e -> e.isAlive() && !e.hasPickUpDelay());
        for (ItemEntity item : items) collect(item);
    }

    private void magnet(ServerLevel level, @Nullable ServerPlayer owner) {
        Vec3 center = owner != null ? owner.position() : position();
        double radius = stats().magnetRadius();
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(center, center).inflate(radius),
                e -> e.isAlive() && !e.hasPickUpDelay() && e.position().distanceTo(center) <= radius);
        for (ItemEntity item : items) {
            // Only the part that did not fit is moved to the owner; the stored part is already
            // gone from the item.
            if (!collect(item) && owner != null) {
                // couldn't store — move it to the owner so it stays reachable
                item.setPos(owner.getX(), owner.getY() + 0.3, owner.getZ());
            }
        }
    }

    /** Stores the item into the drone's inventory. Returns true if fully collected. */
    private boolean collect(ItemEntity item) {
        // The drone works on a copy so the item entity is changed only once the result is known:
        // it is discarded when empty, or else given the remainder.
        ItemStack copy = item.getItem().copy();
        ItemStack remainder = store(copy);
        if (remainder.isEmpty()) {
            item.discard();
            return true;
        }
        item.setItem(remainder);
        return false;
    }

    /** Slots the installed modules unlock for storage. */
    public int usableSlots() {
        return has(DroneModule.COLLECTOR) ? INVENTORY_SIZE : BASE_SLOTS;
    }

    /**
     * Stores as much of the stack as fits across the usable slots. Fills existing stacks of the
     * same item first, then empty slots. Returns what did not fit.
     */
    public ItemStack store(ItemStack stack) {
        int slots = usableSlots();
        // Round 0 merges into matching stacks across all usable slots before round 1 uses an empty
        // slot. This prevents splitting a stack that could have been merged.
        for (int round = 0; round < 2 && !stack.isEmpty(); round++) {
            // Slots past usableSlots are never filled. Items already there stay put after the
            // collector is removed.
            for (int i = 0; i < slots && !stack.isEmpty(); i++) {
                ItemStack existing = inventory.getItem(i);
                // round 0 tops up stacks; round 1 takes the first empty slot
                if (round == 0 && !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                    // The limit is the smaller of the item's own limit and the container's limit.
                    int limit = Math.min(existing.getMaxStackSize(), inventory.getMaxStackSize());
                    int move = Math.min(stack.getCount(), limit - existing.getCount());
                    if (move > 0) {
                        existing.grow(move);
                        stack.shrink(move);
                    }
                } else if (round == 1 && existing.isEmpty()) {
                    inventory.setItem(i, stack.copy());
                    stack.setCount(0);
                }
            }
        }
        // This is called even when nothing moved.
        inventory.setChanged();
        return stack;
    }

    private void combat(ServerLevel level, @Nullable ServerPlayer owner) {
        // The cooldown only counts down while it is set. It is set only after a shot, so with no
        // target the search repeats every tick.
        if (attackCooldown > 0) { attackCooldown--; return; }
        if (owner == null) return;

        LivingEntity target = findTarget(level, owner);
        int cost = PoeConfig.DRONE_COMBAT_COST.get();
        // Energy is checked before it is spent, so a shot never pushes energy below zero.
        if (target == null || energy < cost) return;

        energy -= cost;
        boolean combat = has(DroneModule.COMBAT);
        // A cooldown of 10 ticks drops to 5 with the combat module, doubling the rate of fire.
        attackCooldown = combat ? SHOT_INTERVAL / 2 : SHOT_INTERVAL;

        getLookControl().setLookAt(target, 60, 60);
        // two plasma bolts, one per muzzle, offset sideways from the line to the target
        Vec3 muzzle = position().add(0, getBbHeight() * 0.3, 0);
        Vec3 aim = target.getBoundingBox().getCenter();
        Vec3 toTarget = aim.subtract(muzzle);
        // The side vector is the horizontal perpendicular (-z, x), scaled to 0.4, which puts the
        // two bolts 0.8 apart. When the target is almost straight above or below, that vector has
        // no length to normalize, so a fixed x offset is used.
        Vec3 side = toTarget.horizontalDistanceSqr() < 1.0E-4
                ? new Vec3(0.4, 0, 0)
                : new Vec3(-toTarget.z, 0, toTarget.x).normalize().scale(0.4);
        for (int s : new int[] { -1, 1 }) {
            Vec3 from = muzzle.add(side.scale(s));
            PlasmaBoltEntity.shootAt(level, this, from, aim, shotDamage(), material().color(),
                    combat ? 0.16f : 0.13f, SHOT_SPEED);
        }
        level.playSound(null, blockPosition(), ModSounds.DRONE_SHOOT.get(), SoundSource.NEUTRAL, 0.6f, 1.0f);
    }

    /** Damage per bolt: the tier's base, doubled by the combat module. */
    public float shotDamage() {
        return stats().damage() * (has(DroneModule.COMBAT) ? 2 : 1);
    }

    /**
     * Picks what to shoot: the mob that last hurt the owner if it is close by, otherwise the
     * nearest mob matching the drone's target mode that it can actually see.
     */
    @Nullable
    public LivingEntity findTarget(ServerLevel level, Player owner) {
        int mode = getTargetMode();
        if (mode == TARGET_OFF) return null;
        LivingEntity attacker = owner.getLastHurtByMob();
        // The owner's attacker is returned whatever the target mode, short of off, and without a
        // line-of-sight test. This includes players and passive mobs.
        if (attacker != null && attacker.isAlive() && attacker != this && !(attacker instanceof DroneEntity)
                && attacker.distanceToSqr(this) <= 256.0) {
            return attacker;
        }
        Mob best = null;
        double bestDist = Double.MAX_VALUE;
        // Among mobs at the same distance, the first one found wins.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(COMBAT_RANGE),
                m -> m.isAlive() && isValidTarget(m, mode) && hasLineOfSight(m))) {
            double d = mob.distanceToSqr(this);
            if (d < bestDist) { bestDist = d; best = mob; }
        }
        return best;
    }

    /**
     * Whether a mob may be shot under the given target mode. Hostile mobs are those implementing
     * {@link Enemy}; other drones are never valid.
     */
    public static boolean isValidTarget(Mob mob, int mode) {
        if (mob instanceof DroneEntity) return false;
        boolean hostile = mob instanceof Enemy;
        if (hostile) return mode == TARGET_HOSTILE || mode == TARGET_BOTH;
        // Only hostile mode excludes every non-Enemy. Passive and both modes continue to the
        // filter below.
        if (mode == TARGET_HOSTILE) return false;
        // passive: no NPCs, golems, tamed pets or horses, babies, named or leashed mobs
        boolean tameOrDomestic = mob instanceof Npc || mob instanceof AbstractGolem
                || (mob instanceof TamableAnimal tam && tam.isTame())
                || (mob instanceof AbstractHorse horse && horse.isTamed())
                || mob.isBaby() || mob.hasCustomName() || mob.isLeashed();
        return !tameOrDomestic;
    }

    private void light(ServerLevel level) {
        BlockPos pos = blockPosition();
        // The light is moved only when the drone changes block. Here lightPos may be null, which
        // never equals a position.
        if (pos.equals(lightPos)) return;
        clearLight();
        // The light goes only into air, so no block is ever replaced. If the spot is not air,
        // lightPos stays null until the drone moves.
        if (level.getBlockState(pos).isAir()) {
            // Flag 3 triggers neighbour updates and sends the change to clients.
            level.setBlock(pos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 14), 3);
            lightPos = pos;
        }
    }

    private void clearLight() {
        // Air is set only if a light block is still there, so a block placed at that spot since is
        // left alone.
        if (lightPos != null && level().getBlockState(lightPos).is(Blocks.LIGHT)) {
            level().setBlock(lightPos, Blocks.AIR.defaultBlockState(), 3);
        }
        lightPos = null;
    }

    private void repair(ServerPlayer owner) {
        int cost = PoeConfig.DRONE_REPAIR_COST.get();
        // 256 is 16 blocks squared.
        if (energy < cost || owner.distanceToSqr(this) > 256) return;
        // Each call repairs one durability point on the first damaged piece, in EquipmentSlot
        // order. Energy is charged only when something is repaired.
        for (var slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            ItemStack gear = owner.getItemBySlot(slot);
            if (gear.isDamageableItem() && gear.isDamaged()) {
                gear.setDamageValue(gear.getDamageValue() - 1);
                energy -= cost;
                return;
            }
        }
    }

    // ---- identity & ownership ----

    @Nullable
    public ServerPlayer owner() {
        // This is null when the owner is offline or the level has no server.
        return ownerId == null || level().getServer() == null ? null : level().getServer().getPlayerList().getPlayer(ownerId);
    }

    @Nullable
    public UUID getOwnerId() { return ownerId; }

    public boolean isOwner(Player player) { return player.getUUID().equals(ownerId); }

    // ---- damage: the owner can't hurt it outside creative, lethal damage returns it ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        // A creative-mode owner passes through and can hurt the drone normally.
        if (attacker instanceof Player player && isOwner(player) && !player.getAbilities().instabuild) {
            return false; // the owner can't knock down their own drone
        }
        // anything else that would kill it returns it instead of destroying it
        if (!level().isClientSide() && amount >= getHealth() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            returnToItem();
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // safety net: if health somehow reaches zero, return the item rather than playing a death
        if (!level().isClientSide() && !isRemoved()) { returnToItem(); return; }
        super.die(source);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Together with the persistence flags, this keeps the drone from despawning when far from
     * players.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() { return true; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean canBeLeashed() { return false; }

    // ---- interaction ----

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client reports success right away; all the real handling happens on the server.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (!isOwner(player)) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.brinotro.drone.not_owner").withStyle(net.minecraft.ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // right-clicking with a module card installs it — no menu needed
        ItemStack held = player.getItemInHand(hand);
        if (held.getItem() instanceof DroneModuleItem) {
            net.minecraft.network.chat.Component err = installFromHand(held);
            player.displayClientMessage(err != null
                    ? err.copy().withStyle(net.minecraft.ChatFormatting.RED)
                    : net.minecraft.network.chat.Component.translatable(
                            "message.brinotro.drone.module_installed", held.getHoverName())
                              .withStyle(net.minecraft.ChatFormatting.AQUA), true);
            if (err == null) {
                // Creative players keep the card.
                if (!player.getAbilities().instabuild) held.shrink(1);
                level().playSound(null, blockPosition(), ModSounds.DRONE_CHIRP.get(), SoundSource.NEUTRAL, 0.7f, 1.0f);
            }
            return InteractionResult.CONSUME;
        }
        if (player.isShiftKeyDown()) {
            returnToItem();
        } else if (player instanceof ServerPlayer sp) {
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> createMenu(id, inv),
                    getDisplayName()), buf -> buf.writeVarInt(getId()));
        }
        return InteractionResult.CONSUME;
    }

    /** Whether a module card may rest in {@code slot} — only inside the unlocked {@code slots},
     * and only once per module. */
    public static boolean canPlaceModule(net.minecraft.world.Container inv, int slots, int slot, ItemStack stack) {
        // Slots at or past the unlocked count are refused. The duplicate check below still scans
        // every slot, including locked ones.
        if (slot >= slots || !(stack.getItem() instanceof DroneModuleItem m)) return false;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (i != slot && inv.getItem(i).getItem() instanceof DroneModuleItem dm && dm.module() == m.module()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries to install the held module. Returns null when it went in, or a status-bar message
     * (mirroring the tech table's errors) when it didn't.
     */
    @Nullable
    public net.minecraft.network.chat.Component installFromHand(ItemStack held) {
        int slots = stats().slots();
        // full stays true only when every unlocked slot is taken. An empty slot that still refused
        // the card means a duplicate.
        boolean full = true;
        for (int i = 0; i < slots; i++) {
            if (moduleSlots.getItem(i).isEmpty()) {
                full = false;
                if (canPlaceModule(moduleSlots, slots, i, held)) {
                    // Only one card goes in; the caller shrinks the player's stack.
                    moduleSlots.setItem(i, held.copyWithCount(1));
                    return null;
                }
            }
        }
        return full
                ? net.minecraft.network.chat.Component.translatable("gui.brinotro.tech_table.no_slots")
                : net.minecraft.network.chat.Component.translatable("gui.brinotro.tech_table.already_installed");
    }

    /** Handles a GUI button click. Returns whether the id was recognized. */
    public boolean handleButton(int id) {
        // Button ids: 0 follow, 1 stay, 2 return, 3 cycle the target mode.
        switch (id) {
            case 0 -> setMode(MODE_FOLLOW);
            case 1 -> setMode(MODE_STAY);
            case 2 -> returnToItem();
            case 3 -> setTargetMode(getTargetMode() + 1);
            default -> { return false; }
        }
        return true;
    }

    // ---- stats ----

    public PoeMaterial material() {
        PoeMaterial[] all = PoeMaterial.values();
        // An out-of-range saved tier is clamped to the first or last material.
        return all[Math.max(0, Math.min(all.length - 1, entityData.get(TIER)))];
    }

    public DroneStats stats() { return DroneStats.of(material()); }

    public int getMode() { return entityData.get(MODE); }
    public int getEnergy() { return energy; }
    /**
     * The value is clamped to 0..capacity. Direct writes to the energy field elsewhere skip this
     * clamp.
     */
    public void setEnergy(int energy) { this.energy = Math.max(0, Math.min(stats().capacity(), energy)); }
    public List<InstalledModule> getModules() { return modules; }
    public boolean has(DroneModule module) { return DroneItem.hasModule(modules, module); }

    /** Writes the modules into the card slots without triggering a rebuild, then applies the list. */
    private void loadModules(List<InstalledModule> list) {
        // Without this flag, each setItem below would rebuild the module list from the slots
        // filled so far.
        loadingModules = true;
        for (int i = 0; i < MODULE_SLOTS; i++) {
            moduleSlots.setItem(i, i < list.size() ? list.get(i).toStack() : ItemStack.EMPTY);
        }
        loadingModules = false;
        setModules(list);
    }

    /** Rebuilds {@link #modules} from the card slots after the menu changed them. */
    private void modulesFromSlots() {
        List<InstalledModule> list = new java.util.ArrayList<>();
        for (int i = 0; i < MODULE_SLOTS; i++) {
            if (!moduleSlots.getItem(i).isEmpty()) list.add(InstalledModule.of(moduleSlots.getItem(i)));
        }
        setModules(list);
    }

    public DroneMenu createMenu(int id, Inventory inv) {
        return new DroneMenu(id, inv, this, inventory, moduleSlots, data);
    }

    public SimpleContainer getModuleSlots() { return moduleSlots; }

    private void setModules(List<InstalledModule> list) {
        this.modules = List.copyOf(list);
        int mask = 0;
        // There is one bit per module ordinal, so the int holds at most 32 kinds.
        for (DroneModule m : DroneModule.values()) if (DroneItem.hasModule(modules, m)) mask |= 1 << m.ordinal();
        entityData.set(MODULE_MASK, mask);
    }

    /** Whether the entity has this module, read from the synced mask so it works on the client. */
    public boolean hasClient(DroneModule module) {
        return (entityData.get(MODULE_MASK) & (1 << module.ordinal())) != 0;
    }

    public SimpleContainer getInventory() { return inventory; }

    // ---- persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("Tier", entityData.get(TIER));
        tag.putInt("Mode", getMode());
        tag.putInt("Target", getTargetMode());
        tag.putInt("Energy", energy);
        InstalledModule.LIST_CODEC.encodeStart(NbtOps.INSTANCE, modules)
                .result().ifPresent(t -> tag.put("Modules", t));
        tag.put("Inventory", inventory.createTag(registryAccess()));
        // The light position is saved so the light block can still be cleared after a reload.
        if (lightPos != null) tag.putLong("LightPos", lightPos.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        entityData.set(TIER, tag.getInt("Tier"));
        entityData.set(MODE, tag.getInt("Mode"));
        setTargetMode(tag.getInt("Target"));
        energy = tag.getInt("Energy");
        loadModules(tag.contains("Modules")
                ? InstalledModule.LIST_CODEC.parse(NbtOps.INSTANCE, tag.get("Modules")).result().orElse(List.of())
                : List.of());
        // Type 10 is the NBT compound tag; each slot entry is stored as one.
        if (tag.contains("Inventory")) inventory.fromTag(tag.getList("Inventory", 10), registryAccess());
        lightPos = tag.contains("LightPos") ? BlockPos.of(tag.getLong("LightPos")) : null;
    }

    /** A flat list of the non-empty carried stacks. */
    public List<ItemStack> items() {
        List<ItemStack> list = new java.util.ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            // These are the container's own stacks, so changing them changes the inventory.
            if (!inventory.getItem(i).isEmpty()) list.add(inventory.getItem(i));
        }
        return list;
    }
}
