/*
 * Item for an instant-hit energy weapon whose numbers come from the PlasmaGunStats chosen by its
 * material. Holding use only starts a long item use, which isAiming reports. A shot comes from the
 * static handleFire: it checks the cooldown and the stack's ENERGY component, calls fire, then
 * deducts shotCost unless the player is in creative. fire traces a ray to the first block, sweeps
 * entities along it up to a pierce count, optionally chains to nearby living entities, and spawns
 * PlasmaBeamEntity instances, particles and sound at the end point. strike applies damage plus
 * Flame and Punch, and the bar and tooltip show energy against capacity.
 */
package brinotro.plasma;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModEntities;
import brinotro.registry.ModSounds;
import brinotro.tool.ToolAbilities;

/**
 * 即時着弾のビーム兵器。右クリック長押しで照準する。
 *
 * 射撃は引き金（{@link #handleFire}）だけが起こす。傷害は
 * {@link ModEntities#PLASMA_DAMAGE} で与える。
 */
public class PlasmaGunItem extends Item {

    private final PoeMaterial material;
    private final Tier tier;
    /**
     * Fixed per material at construction; all damage, cost, cooldown, range and capacity figures
     * come from here.
     */
    private final PlasmaGunStats stats;

    public PlasmaGunItem(PoeMaterial material, Tier tier, Properties props) {
        super(props.stacksTo(1));
        this.material = material;
        this.tier = tier;
        this.stats = PlasmaGunStats.of(material);
    }

    public PoeMaterial getMaterial() {
        return this.material;
    }

    public PlasmaGunStats getStats() {
        return this.stats;
    }

    public static int getEnergy(ItemStack stack) {
        // A missing component reads as 0, so a fresh stack is empty.
        return stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // 照準は主手のみ。副手側は拒否する。
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(player.getItemInHand(hand));
        // Starting a use keeps the item in use for the 72000-tick duration while the button is
        // held, which is what isAiming detects; this path never fires a shot.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    public static boolean isAiming(Player player) {
        // True for any gun in use, not only this instance.
        return player.isUsingItem()
                && player.getUseItem().getItem() instanceof PlasmaGunItem;
    }

    /** ブロック破壊は常に拒否。 */
    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return false;
    }

    /**
     * 1発撃つ。クールダウン中・観戦者では何もしない。
     * エネルギー不足ならクールダウンを掛けて空撃ち音だけ鳴らす。
     */
    public static void handleFire(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        // Reads only the main hand, matching use, which refuses the off hand.
        if (!(stack.getItem() instanceof PlasmaGunItem gun)) return;
        if (player.getCooldowns().isOnCooldown(gun) || player.isSpectator()) return;

        ServerLevel level = player.serverLevel();
        int cost = gun.shotCost(level, stack);
        // The cooldown is set before the energy check, so an empty trigger pull is throttled too.
        player.getCooldowns().addCooldown(gun, gun.stats.cooldown());
        // Creative players skip both this check and the deduction below.
        if (!player.getAbilities().instabuild && getEnergy(stack) < cost) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.WEAPON_EMPTY.get(), SoundSource.PLAYERS, 0.6F, 1.0F);
            return;
        }

        gun.fire(level, player, stack);
        if (!player.getAbilities().instabuild) {
            // Example: 1,000 energy and a cost of 400 leave 600; the check above keeps the result
            // from going negative.
            stack.set(ModDataComponents.ENERGY.get(), getEnergy(stack) - cost);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.PLASMA_SHOOT.get(), SoundSource.PLAYERS, 0.8F,
                0.95F + level.getRandom().nextFloat() * 0.1F);
        player.awardStat(Stats.ITEM_USED.get(gun));
    }

    private void fire(ServerLevel level, Player player, ItemStack stack) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        // The ray runs range blocks along the look vector; the block clip ignores fluids, so beams
        // pass through water.
        Vec3 wallEnd = eye.add(look.scale(this.stats.range()));
        BlockHitResult wall = level.clip(new ClipContext(eye, wallEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss ends the beam at full range, otherwise at the block surface; every entity search
        // below is bounded by this point.
        Vec3 beamEnd = wall.getType() == HitResult.Type.MISS ? wallEnd : wall.getLocation();

        int power = enchant(level, stack, Enchantments.POWER);
        // Power adds 25% per level plus one extra step: level 1 gives 1.5x and level 5 gives 2.5x,
        // so 21 damage at level 1 becomes 31.5.
        float damage = this.stats.damage() * (power > 0 ? 1.0F + 0.25F * (power + 1) : 1.0F);
        boolean special = ToolAbilities.specialOn(stack);
        // Without the special ability a shot hits at most one entity.
        int pierce = special ? PoeConfig.PLASMA_PIERCE.get() : 1;

        // マルチヒット掃引。ブロックで止まった手前までのエンティティに当たる。
        Set<Entity> hits = new HashSet<>();
        Vec3 lastEnd = beamEnd;
        for (int i = 0; i < pierce; i++) {
            // Each pass finds the nearest pickable entity not yet hit on the segment from eye to
            // beamEnd, with target boxes grown by 0.3. The hits filter skips earlier victims, so
            // each pass reaches deeper.
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, player, eye, beamEnd,
                    player.getBoundingBox().expandTowards(look.scale(this.stats.range())).inflate(1.0),
                    e -> !e.isSpectator() && e.isPickable() && e != player && !hits.contains(e), 0.3F);
            // Fewer targets than the pierce count end the loop early.
            if (hit == null) break;
            hits.add(hit.getEntity());
            // Only a hit on the last allowed pass shortens the drawn beam; if the loop stops
            // early, the beam still runs to the wall or to full range.
            if (i == pierce - 1) lastEnd = hit.getLocation();
            strike(level, player, stack, hit.getEntity(), damage, look);
        }

        // ティア4以上の特殊能力: 命中した相手から近くの生物へ連鎖する。
        if (special && this.material.tier() >= 4 && PoeConfig.PLASMA_CHAIN.get() > 0) {
            // Tier 5 doubles the configured jump count; a setting of 2 allows 4 jumps from each
            // source.
            int chains = PoeConfig.PLASMA_CHAIN.get() * (this.material.tier() >= 5 ? 2 : 1);
            float chainDamage = (float) (damage * PoeConfig.PLASMA_CHAIN_DAMAGE.get());
            double range = PoeConfig.PLASMA_CHAIN_RANGE.get();
            // Iterates a snapshot, so targets added by chaining never become chain sources; the
            // shared hits set still stops two sources from striking the same entity.
            for (Entity from : List.copyOf(hits)) {
                List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                        from.getBoundingBox().inflate(range),
                        e -> e != player && e.isAlive() && !hits.contains(e)
                                && (!(e instanceof Player p) || !p.isSpectator()));
                // Nearest first, so the first chains entries struck are the closest.
                near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));
                for (LivingEntity next : near.subList(0, Math.min(chains, near.size()))) {
                    hits.add(next);
                    strike(level, player, stack, next, chainDamage, look);
                    // Each jump gets its own beam, from the source's centre to the target's
                    // centre.
                    level.addFreshEntity(new PlasmaBeamEntity(level, from.getBoundingBox().getCenter(),
                            next.getBoundingBox().getCenter(), this.material.color()));
                }
            }
        }

        // Crossing the look vector with straight up gives a horizontal vector to the player's
        // right.
        Vec3 r = look.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        boolean aim = isAiming(player);
        // When aiming, the beam starts centred and 0.1 low; otherwise it is shifted 0.28 right and
        // 0.18 down.
        level.addFreshEntity(new PlasmaBeamEntity(level,
                eye.add(look.scale(0.9)).add(r.scale(aim ? 0.0 : 0.28)).add(0.0, aim ? -0.1 : -0.18, 0.0),
                lastEnd, material.color()));
        int c = material.color();
        // Unpacks 0xRRGGBB into 0..1 channels; 0xFFFFFF gives (1,1,1).
        Vector3f col = new Vector3f((c >> 16 & 255) / 255F, (c >> 8 & 255) / 255F, (c & 255) / 255F);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, lastEnd.x, lastEnd.y, lastEnd.z,
                14, 0.15, 0.15, 0.15, 0.25);
        level.sendParticles(new DustParticleOptions(col, 1.4F), lastEnd.x, lastEnd.y, lastEnd.z,
                10, 0.2, 0.2, 0.2, 0.05);
        level.playSound(null, lastEnd.x, lastEnd.y, lastEnd.z,
                ModSounds.PLASMA_HIT.get(), SoundSource.PLAYERS, 0.6F,
                0.95F + level.getRandom().nextFloat() * 0.1F);
    }

    private static void strike(ServerLevel level, Player player, ItemStack stack,
            Entity target, float damage, Vec3 look) {
        // Flame and Punch apply only when hurt reports that damage was taken.
        if (target.hurt(level.damageSources()
                .source(ModEntities.PLASMA_DAMAGE, player), damage)) {
            if (enchant(level, stack, Enchantments.FLAME) > 0) target.igniteForSeconds(5.0F);
            int punch = enchant(level, stack, Enchantments.PUNCH);
            if (punch > 0 && target instanceof LivingEntity living) {
                // Strength is 0.6 per level; the negated look components push the target along the
                // beam.
                living.knockback(punch * 0.6, -look.x, -look.z);
            }
        }
    }

    /** Infinity 付きなら1発のコストは半分。 */
    public int shotCost(Level level, ItemStack stack) {
        // Integer division: a cost of 400 becomes 200.
        return enchant(level, stack, Enchantments.INFINITY) > 0
                ? this.stats.costPerShot() / 2 : this.stats.costPerShot();
    }

    private static int enchant(Level level, ItemStack stack, ResourceKey<Enchantment> key) {
        Holder<Enchantment> holder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
        return stack.getEnchantmentLevel(holder);
    }

    private static String format(int value) {
        return String.format("%,d", value);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps energy onto the 13-pixel bar: 50,000 of 100,000 gives 6.5, which rounds to 7.
        return Math.round(13.0F * getEnergy(stack) / this.stats.capacity());
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return this.material.color();
    }

    /** 同じアイテムのまま中身が変わっても持ち替えアニメーションを再生しない。 */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        // Enchantability follows the tier, not the material.
        return this.tier.getEnchantmentValue();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        int energy = getEnergy(stack);
        tooltip.add(Component.translatable("gui.brinotro.energy",
                format(energy), format(this.stats.capacity()))
                .withStyle(ChatFormatting.RED));
        // Shots per minute from the cooldown in ticks: a cooldown of 12 gives 20/12*60 = 100.
        tooltip.add(Component.translatable("tooltip.brinotro.plasma_gun.stats",
                String.format("%.1f", this.stats.damage()), format(this.stats.costPerShot()),
                Mth.floor(20.0F / this.stats.cooldown() * 60.0F), this.stats.range())
                .withStyle(ChatFormatting.GRAY));
        // Remaining shots at full cost, without the Infinity discount; the max guards against a
        // zero cost.
        tooltip.add(Component.translatable("tooltip.brinotro.plasma_gun.shots",
                energy / Math.max(1, this.stats.costPerShot()))
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable("tooltip.brinotro.plasma_gun.controls")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.plasma_gun.charge")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
