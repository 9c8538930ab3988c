// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.event.EventHooks;

public abstract class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    public boolean noPhysics;
    public boolean hurtMarked;
    public int invulnerableTime;
    @Nullable private Collection<ItemEntity> captureDrops;
    private boolean onGround, noGravity, invisible, invulnerable;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public SynchedEntityData getEntityData() { return entityData; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = type.getWidth() / 2f;
        bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot); setXRot(xRot);
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }

    // outro nível: uma cópia (gravada e lida) entra lá e esta sai
    public boolean teleportTo(ServerLevel target, double x, double y, double z,
                              Set<RelativeMovement> relative, float yRot, float xRot) {
        if (relative.contains(RelativeMovement.X)) x += getX();
        if (relative.contains(RelativeMovement.Y)) y += getY();
        if (relative.contains(RelativeMovement.Z)) z += getZ();
        if (relative.contains(RelativeMovement.Y_ROT)) yRot += getYRot();
        if (relative.contains(RelativeMovement.X_ROT)) xRot += getXRot();
        if (target == level) { moveTo(x, y, z, yRot, xRot); return true; }
        Entity copy = type.create(target);
        if (copy == null) return false;
        copy.load(saveWithoutId(new CompoundTag()));
        copy.moveTo(x, y, z, yRot, xRot);
        target.addFreshEntity(copy);
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        return true;
    }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Eye height is always 85% of the type height here; vanilla uses that only as the default, and
     * types such as the player set their own.
     */
    public float getEyeHeight() { return type.getHeight() * 0.85f; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    /**
     * The partial tick is ignored here, as in the view and up vectors below; vanilla interpolates
     * between the old and current position or rotation.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float v) { yRot = v; }
    public float getXRot() { return xRot; }
    public void setXRot(float v) { xRot = v; }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(xRot, yRot); }
    public Vec3 getUpVector(float partialTick) { return calculateViewVector(xRot - 90, yRot); }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), y = Math.toRadians(-yRot);
        double c = Math.cos(p);
        return new Vec3(Math.sin(y) * c, -Math.sin(p), Math.cos(y) * c);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position); }

    /**
     * Only records the old position and rotation and counts ticks; vanilla's base tick also counts
     * fire down and checks water, lava and the void, so fire ticks never fall here.
     */
    public void tick() {
        xo = position.x; yo = position.y; zo = position.z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
    }

    public boolean hurt(DamageSource source, float amount) { return false; }
    // uso do jogador nesta entidade (Player.interactOn); a que não reage deixa passar
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !bypassesInvulnerability(source);
    }
    /**
     * Only these two damage types get through here; vanilla checks the bypasses_invulnerability
     * tag and also lets creative players through.
     */
    protected static boolean bypassesInvulnerability(DamageSource source) {
        return source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null && !level.isClientSide) EventHooks.onEntityLeaveLevel(this, level);
    }
    public void unsetRemoved() { removalReason = null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    public boolean isSpectator() { return false; }
    public boolean isInLava() { return level.getFluidState(blockPosition()).is(FluidTags.LAVA); }
    public boolean isUnderWater() {
        return level.getFluidState(BlockPos.containing(position.x, getEyeY(), position.z)).is(FluidTags.WATER);
    }
    // sem montaria no stand-in: nada a desmontar
    public void stopRiding() {}
    public void ejectPassengers() {}
    // NeoForge: drops capturados em vez de soltos no mundo
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
        var old = captureDrops;
        captureDrops = value;
        return old;
    }
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        var e = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        e.setDefaultPickUpDelay();
        if (captureDrops != null) captureDrops.add(e); else level.addFreshEntity(e);
        return e;
    }
    // a entidade que é CommandSource (o jogador) recebe as respostas; a permissão é a dela
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this instanceof CommandSource source ? source : CommandSource.NULL, position,
                new Vec2(xRot, yRot), level instanceof ServerLevel s ? s : null,
                getPermissionLevel(), getName().getString(), getDisplayName(), getServer(), this);
    }
    public int getPermissionLevel() { return 0; }
    // etiquetas da entidade (seletor tag=)
    private final Set<String> tags = new java.util.HashSet<>();
    public Set<String> getTags() { return tags; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public float getPickRadius() { return 0; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean v) { onGround = v; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public boolean shouldBeSaved() { return type.canSerialize() && !isRemoved(); }
    /**
     * Always true here; vanilla compares the distance with a limit scaled from the bounding-box
     * size.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    public String getScoreboardName() { return getStringUUID(); }
    @Nullable public PlayerTeam getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public void sendSystemMessage(Component message) {}
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * Plain name here; vanilla also applies team formatting and a hover event.
     */
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { customName = name; }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position and rotation go under separate X, Y, Z, YRot and XRot keys, and motion and tags
        // are not saved, unlike vanilla's Pos, Motion and Rotation lists, so these tags don't
        // match real save data.
        tag.putDouble("X", position.x);
        tag.putDouble("Y", position.y);
        tag.putDouble("Z", position.z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        if (customName != null)
            tag.putString("CustomName", ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, customName).getOrThrow().toString());
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (invulnerable) tag.putBoolean("Invulnerable", true);
        if (remainingFireTicks > 0) tag.putShort("Fire", (short) remainingFireTicks);
        addAdditionalSaveData(tag);
        return tag;
    }
    // grava com id (para recriar com EntityType.create); false se removida
    public boolean saveAsPassenger(CompoundTag tag) {
        if (removalReason != null) return false;
        return save(tag);
    }
    /**
     * Always writes and returns true; vanilla returns false for a passenger, a removed entity or a
     * type that can't be saved.
     */
    public boolean save(CompoundTag tag) {
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        if (tag.contains("CustomName"))
            customName = ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(tag.getString("CustomName"))).result().orElse(null);
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        remainingFireTicks = tag.getShort("Fire");
        readAdditionalSaveData(tag);
    }

    /**
     * Lacks vanilla's UNLOADED_TO_CHUNK value and the per-reason save and destroy flags.
     */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
