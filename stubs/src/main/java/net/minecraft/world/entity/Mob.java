// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private boolean persistenceRequired, noAi, leashed;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }

    @Override
    public void tick() {
        super.tick();
        // No goal or target selectors run here, unlike Minecraft's server AI step, which also
        // ticks them and a jump control, and runs navigation before customServerAiStep.
        if (!level().isClientSide && !noAi && isAlive()) {
            customServerAiStep();
            navigation.tick();
            moveControl.tick();
            lookControl.tick();
        }
    }

    protected void customServerAiStep() {}

    public final InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    private final Set<EquipmentSlot> guaranteedDrops = EnumSet.noneOf(EquipmentSlot.class);
    public void setGuaranteedDrop(EquipmentSlot slot) { guaranteedDrops.add(slot); }

    // equipamento com drop garantido cai junto
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Only guaranteed slots drop here, whereas Minecraft also rolls the other slots against
        // their drop chances.
        for (EquipmentSlot slot : guaranteedDrops) {
            ItemStack s = getItemBySlot(slot);
            if (!s.isEmpty()) {
                spawnAtLocation(s.copy(), 0);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }
    public void setPersistenceRequired() { persistenceRequired = true; }
    /**
     * Always false here, whereas Minecraft returns true while the mob rides another entity.
     */
    public boolean requiresCustomPersistence() { return false; }
    public boolean removeWhenFarAway(double distance) { return true; }
    public void setNoAi(boolean v) { noAi = v; }
    public boolean canBeLeashed() { return true; }
    public boolean isLeashed() { return leashed; }
    /**
     * Both arguments are ignored and no lead item is dropped, unlike Minecraft.
     */
    public void dropLeash(boolean broadcast, boolean dropItem) { leashed = false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("NoAI", noAi);
        var provider = registryAccess();
        ListTag hands = new ListTag(), armor = new ListTag();
        // Guaranteed drops are saved under a key of this stub's own, while Minecraft saves
        // per-slot drop-chance floats instead.
        ListTag dropped = new ListTag();
        for (EquipmentSlot s : EquipmentSlot.values()) {
            if (s == EquipmentSlot.BODY) continue;
            (s.getType() == EquipmentSlot.Type.HAND ? hands : armor).add(getItemBySlot(s).saveOptional(provider));
            if (guaranteedDrops.contains(s)) dropped.add(StringTag.valueOf(s.getName()));
        }
        tag.put("HandItems", hands);
        tag.put("ArmorItems", armor);
        tag.put("GuaranteedDrops", dropped);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
        var provider = registryAccess();
        ListTag hands = tag.getList("HandItems", 10), armor = tag.getList("ArmorItems", 10);
        int h = 0, a = 0;
        for (EquipmentSlot s : EquipmentSlot.values()) {
            if (s == EquipmentSlot.BODY) continue;
            if (s.getType() == EquipmentSlot.Type.HAND) { if (h < hands.size()) setItemSlot(s, ItemStack.parseOptional(provider, hands.getCompound(h++))); }
            else if (a < armor.size()) setItemSlot(s, ItemStack.parseOptional(provider, armor.getCompound(a++)));
        }
        ListTag dropped = tag.getList("GuaranteedDrops", 8);
        for (int i = 0; i < dropped.size(); i++) guaranteedDrops.add(EquipmentSlot.byName(dropped.getString(i)));
    }
}
