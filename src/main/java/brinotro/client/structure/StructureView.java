package brinotro.client.structure;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import brinotro.client.CellFactoryRenderer;
import brinotro.client.GeneratorDioramas;
import brinotro.client.PoeRenderTypes;
import brinotro.client.gui.PoeGui;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.MachineType;

/**
 * Rotatable isometric view of a {@link Blueprint}, with a per-cell status overlay.
 *
 * <p>Drag rotates (starts with an idle auto-spin, stopping once dragged), scroll
 * zooms.
 */
public class StructureView {
	/** Per-cell state shown while rendering, reported by the owner's status hook. */
	public enum Cell {
		/** Right block — nothing overlaid. */
		OK,
		/** Empty space — drawn as a cyan hologram cube. */
		MISSING,
		/** Wrong block — real model plus a red hologram outline. */
		WRONG
	}

	/** State of block cell {@code (x, y, z)}, or null to leave it. */
	@FunctionalInterface
	public interface Status {
		@Nullable
		Cell at(int x, int y, int z);
	}

	/** A hand-built finished render (e.g. a full GUI diorama) replacing the model style. */
	@FunctionalInterface
	public interface FinalLook {
		void render(PoseStack pose, MultiBufferSource buffers, float partialTick);
	}

	public static final int MISSING_RGB = 0x3FD8FF;
	public static final int WRONG_RGB = 0xFF3B3B;

	private final Blueprint blueprint;
	@Nullable
	private Status status;
	@Nullable
	private FinalLook finalLook;

	/** Build step in progress: 0 = everything, n = only the bottom n layers. */
	private int layer;
	/** Shows the completed machine (finalLook) instead of the blocks. */
	private boolean finished;

	private float pitch = 28f;
	private float dragYaw;
	private float zoom = 1f;
	private boolean autoRotate = true;
	private boolean dragging;
	private double lastX;
	private double lastY;

	public StructureView(Blueprint blueprint) {
		this.blueprint = blueprint;
		this.finalLook = defaultFinalLook(blueprint);
	}

	public Blueprint blueprint() {
		return blueprint;
	}

	public StructureView status(@Nullable Status status) {
		this.status = status;
		return this;
	}

	public StructureView finalLook(@Nullable FinalLook finalLook) {
		this.finalLook = finalLook;
		return this;
	}

	/** Build step in progress: 0 = everything, n = only the bottom n layers. */
	public int layer() {
		return layer;
	}

	public void setLayer(int layer) {
		// Values above the height clamp to it. Any positive request leaves the finished look so
		// the blocks are shown.
		this.layer = net.minecraft.util.Mth.clamp(layer, 0, blueprint.height());
		if (layer > 0) {
			this.finished = false;
		}
	}

	/** True once the completed machine (finalLook) is shown. */
	public boolean finished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
		if (finished) {
			// Clearing layer means that unsetting finished later shows the whole structure.
			this.layer = 0;
		}
	}

	/** Inherit the build progress and the exact camera pose from {@code other}. */
	public StructureView copyViewOf(StructureView other) {
		this.layer = other.layer;
		this.finished = other.finished;
		this.dragYaw = other.dragYaw;
		this.pitch = other.pitch;
		this.zoom = other.zoom;
		this.autoRotate = other.autoRotate;
		return this;
	}

	private float yaw() {
		// Base angle 205 degrees plus the dragged offset; while idle the auto spin adds 0.6
		// degrees per unit of PoeGui.time().
		return 205f + dragYaw + (autoRotate ? PoeGui.time() * 0.6f : 0f);
	}

	public void render(GuiGraphics g, int x, int y, int w, int h, float partialTick, boolean clip) {
		int lx = blueprint.width(), ly = blueprint.height(), lz = blueprint.depth();
		// The space diagonal bounds the box at any rotation, so the whole blueprint fits the view
		// however it is turned.
		float diag = (float) Math.sqrt(lx * lx + ly * ly + lz * lz);
		// Example: a 3x3x3 blueprint has diag ≈ 5.196, so in a 100x80 view at zoom 1 a block is 80
		// * 0.92 / 5.196 ≈ 14.2 px.
		float scale = Math.min(w, h) * 0.92f / diag * zoom;
		// Pulse swings between 0.30 and 1.00 and drives the hologram brightness.
		float pulse = 0.65f + 0.35f * Mth.sin(PoeGui.time() * 0.15f);

		if (clip) {
			// Inset by one pixel so the view never paints over the frame border.
			g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
		}

		// Flush pending GUI geometry before the lighting and pose change, so it is drawn with its
		// own state.
		g.flush();
		PoseStack pose = g.pose();
		pose.pushPose();
		pose.translate(x + w / 2f, y + h / 2f, 220f);
		// Negative y because GUI y grows downward while block y grows upward.
		pose.scale(scale, -scale, scale);
		pose.mulPose(Axis.XP.rotationDegrees(pitch));
		pose.mulPose(Axis.YP.rotationDegrees(yaw()));
		// Centre the blueprint on the origin so both rotations pivot around its middle.
		pose.translate(-lx / 2f, -ly / 2f, -lz / 2f);

		Lighting.setupForEntityInInventory();
		MultiBufferSource.BufferSource buffers = g.bufferSource();
		Minecraft mc = Minecraft.getInstance();
		try {
			if (finished && finalLook != null) {
				finalLook.render(pose, buffers, partialTick);
			}
			else {
				for (int by = 0; by < ly; by++) {
					// Layer 0 draws every row; a positive layer stops after that many bottom rows.
					if (layer > 0 && by >= layer) {
						break;
					}
					for (int bz = 0; bz < lz; bz++) {
						for (int bx = 0; bx < lx; bx++) {
							drawCell(mc, pose, buffers, bx, by, bz, pulse);
						}
					}
				}
			}
		}
		finally {
			// The batched geometry is drawn here, so this flush must come before the lighting is
			// reset and the pose popped.
			g.flush();
			Lighting.setupFor3DItems();
			pose.popPose();
			if (clip) {
				g.disableScissor();
			}
		}
	}

	private void drawCell(Minecraft mc, PoseStack pose, MultiBufferSource.BufferSource buffers,
						  int bx, int by, int bz, float pulse) {
		char sym = blueprint.at(bx, by, bz);
		Cell cell = status != null ? status.at(bx, by, bz) : null;
		// Blank cells draw nothing unless something sits where air belongs, which gets a red
		// outline.
		if (sym == ' ') {
			if (cell == Cell.WRONG) {
				CellFactoryRenderer.hologramAround(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last().pose(),
						bx, by, bz, WRONG_RGB, pulse);
			}
			return;
		}
		Blueprint.Part part = blueprint.part(sym);
		// A symbol with no part is skipped.
		if (part == null) {
			return;
		}
		if (cell == Cell.MISSING) {
			CellFactoryRenderer.hologram(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last().pose(),
					bx, by, bz, MISSING_RGB, pulse);
			return;
		}
		// Push and pop around the offset so it does not build up across cells.
		pose.pushPose();
		pose.translate(bx, by, bz);
		mc.getBlockRenderer().renderSingleBlock(part.state(), pose, buffers,
				LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
		pose.popPose();
		// Drawn after the pop, so the outline uses the structure pose with the cell coordinates
		// passed directly.
		if (cell == Cell.WRONG) {
			CellFactoryRenderer.hologramAround(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last().pose(),
					bx, by, bz, WRONG_RGB, pulse);
		}
	}

	/**
	 * Renders the generator block at three times its size, facing north and unformed,
	 * together with its GUI diorama.
	 */
	public static FinalLook giantGenerator(BlockState generator, MachineType type, boolean ocean,
										   boolean active, int tier) {
		return (pose, buffers, partialTick) -> {
			BlockState state = generator;
			// Each property is set only if the block has it, so blocks without these properties
			// still render.
			if (state.hasProperty(AbstractMachineBlock.FACING)) {
				state = state.setValue(AbstractMachineBlock.FACING, Direction.NORTH);
			}
			if (state.hasProperty(AbstractGeneratorBlock.FORMED)) {
				state = state.setValue(AbstractGeneratorBlock.FORMED, false);
			}
			if (state.hasProperty(AbstractMachineBlock.ACTIVE)) {
				state = state.setValue(AbstractMachineBlock.ACTIVE, active);
			}
			if (state.hasProperty(AbstractGeneratorBlock.TIER)) {
				state = state.setValue(AbstractGeneratorBlock.TIER, Mth.clamp(tier, 0, 5));
			}
			pose.pushPose();
			// Scale by 3, then turn 180 degrees about the block centre. The 0.5 offsets are in
			// unscaled block units, so the model stays inside its 3x3 footprint.
			pose.scale(3f, 3f, 3f);
			pose.translate(0.5f, 0f, 0.5f);
			pose.mulPose(Axis.YP.rotationDegrees(180f));
			pose.translate(-0.5f, 0f, -0.5f);
			Minecraft mc = Minecraft.getInstance();
			mc.getBlockRenderer().renderSingleBlock(state, pose, buffers,
					LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
			GeneratorDioramas.renderGui(StructureView.class, type, ocean, active,
					Math.max(1, tier), mc.level, partialTick, pose, buffers, PoeGui.animations());
			pose.popPose();
		};
	}

	/** Only the "generator" blueprint gets a default finished look, built from its controller part. */
	@Nullable
	private static FinalLook defaultFinalLook(Blueprint blueprint) {
		if (!"generator".equals(blueprint.id())) {
			return null;
		}
		Blueprint.Part generator = blueprint.part(blueprint.controller());
		return generator == null ? null
				: giantGenerator(generator.state(), MachineType.MINERAL, false, true, 3);
	}

	public boolean hasFinalLook() {
		return finalLook != null;
	}

	/** Returns true when a left click inside the view starts a drag. */
	public boolean mouseClicked(double mx, double my, int button, int x, int y, int w, int h) {
		if (button == 0 && mx >= x && mx < x + w && my >= y && my < y + h) {
			dragging = true;
			lastX = mx;
			lastY = my;
			return true;
		}
		return false;
	}

	public boolean mouseDragged(double mx, double my) {
		if (!dragging) {
			return false;
		}
		if (autoRotate) {
			// Fold the current auto-spin angle into dragYaw so the view does not jump when
			// auto-rotation stops.
			dragYaw += PoeGui.time() * 0.6f;
			autoRotate = false;
		}
		// 1.8 degrees of yaw per pixel dragged sideways, 1.2 degrees of pitch per pixel
		// vertically, with pitch kept within -10..85.
		dragYaw += (float) (mx - lastX) * 1.8f;
		pitch = Mth.clamp(pitch + (float) (my - lastY) * 1.2f, -10f, 85f);
		lastX = mx;
		lastY = my;
		return true;
	}

	public void mouseReleased() {
		dragging = false;
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) {
		if (mx >= x && mx < x + w && my >= y && my < y + h) {
			// Zoom changes by a factor of 1.12 per scroll step, so one step up then one down
			// returns to the same zoom unless the 0.5..3.0 clamp cut in.
			zoom = Mth.clamp(zoom * (delta > 0 ? 1.12f : 1f / 1.12f), 0.5f, 3.0f);
			return true;
		}
		return false;
	}
}
