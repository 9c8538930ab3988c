// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    protected float lastHurt;
    public int deathTime;
    public int hurtTime;
    public float yHeadRot, yBodyRot, yHeadRotO, yBodyRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    @Nullable private DamageSource lastDamageSource;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    @Nullable private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.attributes.setOnDirty(i -> {
            if (i.getAttribute().is(Attributes.MAX_HEALTH) && health > getMaxHealth()) setHealth(getMaxHealth());
        });
    }

    /**
     * Builds a shorter list than vanilla, which also adds attributes such as gravity, scale and
     * safe fall distance, so those attributes are absent from mobs built on it here.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT).add(Attributes.JUMP_STRENGTH);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Only health is saved and read; vanilla also writes effects, attributes, absorption and the
     * hurt and death timers.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) health = tag.getFloat("Health"); }
    @Override public void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0, Math.min(value, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || dead || health <= 0 || level().isClientSide) return false;
        var container = new DamageContainer(source, amount);
        if (!CommonHooks.onEntityIncomingDamage(this, container)) return false;
        amount = container.getNewDamage();
        // escudo erguido: o golpe de frente é bloqueado
        if (amount > 0 && isDamageSourceBlocked(source)) return false;
        // quadros de invulnerabilidade: dentro deles só o que passa do último golpe conta
        boolean frames = invulnerableTime > 10;
        if (frames && amount <= lastHurt) return false;
        float raw = frames ? amount - lastHurt : amount;
        lastHurt = amount;
        if (!frames) invulnerableTime = 20;
        // Only armor reduces damage here; vanilla also applies Resistance, protection enchantments
        // and absorption, and pushes the target back from the attacker.
        container.setNewDamage(applyArmor(raw));
        float dealt = CommonHooks.onLivingDamagePre(this, container);
        if (dealt <= 0) return false;
        float before = health;
        setHealth(health - dealt);
        hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        lastDamageSource = source;
        CommonHooks.onLivingDamagePost(this, container);
        if (health <= 0) die(source);
        return before != health || dealt > 0;
    }

    // Bloqueando: há 5 tiques ou mais usando um item de bloquear (o escudo).
    public boolean isBlocking() {
        return isUsingItem() && useItem.getItem().getUseAnimation(useItem) == UseAnim.BLOCK && useItem.getUseDuration(this) - useItemRemaining >= 5;
    }

    // O golpe vem de uma fonte diante de quem bloqueia (no plano horizontal, para onde ele olha).
    public boolean isDamageSourceBlocked(DamageSource source) {
        // No bypasses_shield tag or piercing-arrow check is made here, so anything with a source
        // position in front is blocked.
        Vec3 from = source.getSourcePosition();
        if (from == null || !isBlocking()) return false;
        Vec3 to = position().subtract(from);
        return new Vec3(to.x, 0.0, to.z).normalize().dot(calculateViewVector(0.0F, getYRot())) < 0.0;
    }

    // redução de armadura da fórmula pública (armadura e resistência da armadura)
    protected float applyArmor(float damage) {
        double armor = getAttributeValue(Attributes.ARMOR);
        if (armor <= 0) return damage;
        double tough = getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        double eff = Math.min(20, Math.max(armor / 5, armor - damage / (2 + tough / 4)));
        return (float) (damage * (1 - eff / 25));
    }

    // loot da tabela do tipo, drops próprios e experiência
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean byPlayer = source.getEntity() instanceof Player;
        var params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
                .withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER,
                        byPlayer ? (Player) source.getEntity() : null)
                .create(LootContextParamSets.ENTITY);
        level.getServer().reloadableRegistries().getLootTable(getLootTable()).getRandomItems(params).forEach(s -> spawnAtLocation(s, 0));
        dropCustomDeathLoot(level, source, byPlayer);
        // Experience drops on every death here; vanilla drops it only after a recent player hit
        // and with the doMobLoot rule on, which also gates the loot table.
        ExperienceOrb.award(level, position(), getExperienceReward(level, source.getEntity()));
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (CommonHooks.onLivingDeath(this, source)) return;
        dead = true;
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        // Removed at once here; vanilla keeps the dead mob for a 20-tick death animation first.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    @Override public void kill() { hurt(level().damageSources().genericKill(), Float.MAX_VALUE); }

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }

    // linha de visão: nenhum bloco sólido entre os olhos
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        var from = new Vec3(getX(), getEyeY(), getZ());
        var to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        hurtMarked = true;
        Vec3 d = new Vec3(x, 0, z).normalize().scale(strength);
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x / 2 - d.x, onGround() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - d.z);
    }

    // tabela de loot do tipo (entities/<id>)
    public ResourceKey<LootTable> getLootTable() {
        var id = EntityType.getKey(getType());
        return ResourceKey.create(Registries.LOOT_TABLE,
                id.withPrefix("entities/"));
    }
    public int getExperienceReward(ServerLevel level, @Nullable Entity killer) { return getBaseExperienceReward(); }
    protected int getBaseExperienceReward() { return 0; }

    public ItemStack getProjectile(ItemStack weapon) { return ItemStack.EMPTY; }
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {}

    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        // Only uses up one item; vanilla also plays the eating sound and applies the food's
        // effects.
        food.consume(1, this);
        return food;
    }

    @Override
    public void tick() {
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        super.tick();
        updatingUsingItem();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (!level().isClientSide) {
            detectEquipmentUpdates();
            tickEffects();
            // o servidor não move o jogador (quem move é o cliente dele)
            if (!(this instanceof Player)) travel();
        }
    }

    // uso em andamento: o item da mão recebe onUseTick a cada tique e o tempo restante conta para baixo
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(usedHand), useItem)) { stopUsingItem(); return; }
        useItem = getItemInHand(usedHand);
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (isUsingItem() && --useItemRemaining <= 0) stopUsingItem();
    }

    // passo simples, sem motor de colisão: anda o deltaMovement e pousa no bloco sólido logo abaixo;
    // gravidade 0.08, atrito 0.98 na vertical e 0.91 na horizontal (0.6 × 0.91 no chão)
    protected void travel() {
        Vec3 m = getDeltaMovement();
        BlockPos below = BlockPos.containing(getX() + m.x, getY() + m.y - 1.0E-3, getZ() + m.z);
        boolean ground = m.y <= 0 && level().getBlockState(below).blocksMotion();
        setPos(getX() + m.x, ground ? below.getY() + 1 : getY() + m.y, getZ() + m.z);
        setOnGround(ground);
        double drag = ground ? 0.6 * 0.91 : 0.91;
        setDeltaMovement(m.x * drag, ground ? 0 : (m.y - (isNoGravity() ? 0 : 0.08)) * 0.98, m.z * drag);
    }

    // troca de equipamento: tira os modificadores do item velho e põe os do novo
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(old, now)) continue;
            applyItemModifiers(old, slot, false);
            applyItemModifiers(now, slot, true);
            lastEquipment.put(slot, now.copy());
        }
    }

    private void applyItemModifiers(ItemStack stack, EquipmentSlot slot, boolean add) {
        if (stack.isEmpty()) return;
        for (var e : stack.getAttributeModifiers().modifiers()) {
            if (!e.slot().test(slot)) continue;
            AttributeInstance inst = getAttribute(e.attribute());
            if (inst == null) continue;
            inst.removeModifier(e.modifier().id());
            if (add) inst.addTransientModifier(e.modifier());
        }
    }

    protected void tickEffects() {
        var it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance e = it.next();
            if (!e.tick(this)) it.remove();
        }
    }

    // efeitos
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /**
     * No canBeAffected check or NeoForge effect event runs here, so any effect is accepted.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) { activeEffects.put(effect.getEffect(), effect); return true; }
        return old.update(effect);
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean removeAllEffects() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }

    // equipamento
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> list = new ArrayList<>();
        for (EquipmentSlot s : EquipmentSlot.values()) if (s.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) list.add(getItemBySlot(s));
        return list;
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    // uso de item
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }

    // pulo: impulso para cima com a força de pulo e o LivingJumpEvent (o servidor aplica o pulo do jogador)
    public void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        // Upward speed is the bare jump-strength attribute; vanilla scales it by the block jump
        // factor, adds Jump Boost and pushes forward when sprinting.
        setDeltaMovement(m.x, getAttributeValue(Attributes.JUMP_STRENGTH), m.z);
        CommonHooks.onLivingJump(this);
    }

    public boolean isBaby() { return false; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }
}
