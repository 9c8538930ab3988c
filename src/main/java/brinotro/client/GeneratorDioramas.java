package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import brinotro.machine.MachineType;
import brinotro.machine.TierColors;
import brinotro.network.ClientPoolData;
import brinotro.network.PoolSyncPayload;

/**
 * The centerpiece inside the orb of the four progression generators: the first item of the
 * generator's pool at its tier, or the tier core (always for the mineral generator, and while no pool
 * has been synced), drawn at the centre and turning while the generator is active. The pose arrives
 * already turned to the machine's front, in block units.
 */
public final class GeneratorDioramas {

    /** Height of the orb's centre, in block units. */
    private static final float CENTER_Y = 8.5F / 16.0F;
    private static final int FULL_BRIGHT = 0xF000F0;

    private GeneratorDioramas() {
    }

    /** Item: tier 1. */
    public static void render(Object key, @Nullable BlockPos pos, Direction facing, MachineType type, boolean ocean,
                              boolean active, @Nullable Level level, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        render(key, pos, facing, type, ocean, active, 1, level, partialTick, pose, buffers, light);
    }

    /** Block (or item): the centerpiece at block scale. */
    public static void render(Object key, @Nullable BlockPos pos, Direction facing, MachineType type, boolean ocean,
                              boolean active, int tier, @Nullable Level level, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        centerpiece(type, ocean, active, tier, time(level, partialTick, true), pose, buffers, light);
    }

    /** Formed structure: the pose arrives already scaled up. */
    public static void renderScaled(Object key, BlockPos pos, Direction facing, MachineType type, boolean ocean,
                                    boolean active, int tier, @Nullable Level level, float partialTick, PoseStack pose,
                                    MultiBufferSource buffers, int light, float scale, Vec3 centerPos) {
        centerpiece(type, ocean, active, tier, time(level, partialTick, true), pose, buffers, light);
    }

    /** Screens (visor, structure preview): full light; without animations the centerpiece stands still. */
    public static void renderGui(Object key, MachineType type, boolean ocean, boolean active, int tier,
                                 @Nullable Level level, float partialTick, PoseStack pose, MultiBufferSource buffers,
                                 boolean animations) {
        centerpiece(type, ocean, active, tier, time(level, partialTick, animations), pose, buffers, FULL_BRIGHT);
    }

    private static float time(@Nullable Level level, float partialTick, boolean animations) {
        return animations && level != null ? (level.getGameTime() % 72000L) + partialTick : 0.0F;
    }

    private static void centerpiece(MachineType type, boolean ocean, boolean active, int tier, float time,
                                    PoseStack pose, MultiBufferSource buffers, int light) {
        ItemStack item = type == MachineType.MINERAL ? ItemStack.EMPTY
                : firstPoolItem(ocean && type == MachineType.NUTRITIVE ? MachineType.NUTRITIVE_OCEAN_POOL
                : type.getPoolKey(), Math.max(1, tier));
        pose.pushPose();
        pose.translate(0.5F, 0.0F, 0.5F);
        if (active) {
            pose.mulPose(Axis.YP.rotationDegrees(time * 4.0F));
        }
        if (item.isEmpty()) {
            pose.translate(-0.5F, 0.0F, -0.5F);
            ModuleModels.render(active ? "mineral_generator_active_core" : "mineral_generator_core", pose, buffers,
                    active ? FULL_BRIGHT : light, PoeRenderTypes.BLOCK_MIPPED, TierColors.forBlock(tier, active));
        } else {
            pose.translate(0.0F, CENTER_Y, 0.0F);
            pose.scale(0.5F, 0.5F, 0.5F);
            Minecraft.getInstance().getItemRenderer().renderStatic(item, ItemDisplayContext.FIXED, light,
                    OverlayTexture.NO_OVERLAY, pose, buffers, null, 0);
        }
        pose.popPose();
    }

    /** The first item of the pool's entries for the tier; empty before the pools are synced. */
    private static ItemStack firstPoolItem(String poolKey, int tier) {
        Map<String, List<List<PoolSyncPayload.Entry>>> pools = ClientPoolData.get();
        List<List<PoolSyncPayload.Entry>> tiers = pools == null ? null : pools.get(poolKey);
        if (tiers == null || tier > tiers.size()) return ItemStack.EMPTY;
        for (PoolSyncPayload.Entry entry : tiers.get(tier - 1)) {
            if (!entry.items().isEmpty()) return new ItemStack(BuiltInRegistries.ITEM.get(entry.items().get(0)));
        }
        return ItemStack.EMPTY;
    }
}
