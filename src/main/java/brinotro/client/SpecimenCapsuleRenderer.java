/*
 * Draws a specimen capsule. The capsule's facing gives the centre offset, and when SpecimenDraw
 * has a cache for the capsule, the mob is drawn lit by the brighter of the light inside the glass
 * and the block's own light, its sound is played, and its terminal lines replace the empty
 * message. Study effects and the rotated terminal text are drawn whether or not a specimen is
 * present.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import brinotro.config.PoeClientConfig;
import brinotro.display.SpecimenBlockEntity;
import brinotro.display.SpecimenCapsuleBlock;

/**
 * Renders the specimen capsule: the contained mob with its ambience, the study effects inside the
 * glass and the terminal lines on the front.
 */
public class SpecimenCapsuleRenderer implements BlockEntityRenderer<SpecimenBlockEntity> {

	/** Inner glass bounds inside the block model. */
	private static final float RADIUS = 0.82F;
	/**
	 * Vertical span of the glass, in blocks above the base, passed with RADIUS to the study
	 * effects.
	 */
	private static final float Y0 = 0.34F;
	private static final float Y1 = 2.67F;

	public SpecimenCapsuleRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(SpecimenBlockEntity capsule, float partialTick, PoseStack pose,
					   MultiBufferSource buffers, int light, int overlay) {
		Level level = capsule.getLevel();
		if (level == null) {
			return;
		}
		boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
		// Wrapping game time at 72000 ticks keeps the float small enough that adding partialTick
		// keeps its fraction; tick 150000 becomes 6000 plus partialTick.
		float time = level.getGameTime() % 72_000L + partialTick;
		Direction facing = capsule.getBlockState().getValue(SpecimenCapsuleBlock.FACING);
		Vec3 c = SpecimenCapsuleBlock.center(facing);
		float cx = (float) c.x;
		float cz = (float) c.z;
		List<Component> lines = List.of(Component.translatable("gui.brinotro.specimen.empty"));
		SpecimenDraw.Cache cache = SpecimenDraw.cache(capsule, level);
		if (cache != null) {
			// Light is sampled one block up at the capsule's centre, where the mob actually sits.
			BlockPos inside = BlockPos.containing(
				capsule.getBlockPos().getX() + cx, capsule.getBlockPos().getY() + 1, capsule.getBlockPos().getZ() + cz);
			int inner = LevelRenderer.getLightColor(level, inside);
			Vec3 world = Vec3.atLowerCornerOf(capsule.getBlockPos()).add(cx, 0.39F, cz);
			SpecimenDraw.mob(cache, pose, buffers, Math.max(inner, light), partialTick, time,
				cx, 0.42000002F, cz, 1.558F, 2.13F, world, reduced);
			SpecimenDraw.sound(cache, capsule, level, capsule.getBlockPos().above(), 1.0F);
			lines = cache.lines;
		}
		SpecimenDraw.study(pose, buffers, capsule, time, cx, cz, RADIUS, Y0, Y1, reduced);
		// The rotation to the facing is popped again, so the terminal text cannot tilt later
		// draws.
		pose.pushPose();
		SpecimenDraw.rotateToFacing(pose, facing);
		SpecimenDraw.terminal(pose, buffers, lines, 16.0F, 1.0F);
		pose.popPose();
	}

	@Override
	public AABB getRenderBoundingBox(SpecimenBlockEntity capsule) {
		// The capsule and its contents reach beyond the base block.
		return new AABB(capsule.getBlockPos()).inflate(1.2, 0.0, 1.2).expandTowards(0.0, 3.2, 0.0);
	}
}
