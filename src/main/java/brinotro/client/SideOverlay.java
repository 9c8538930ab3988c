package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

import brinotro.linker.PlasmaLinkerItem;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfigurable;
import brinotro.machine.side.SideMode;
import brinotro.network.SideInfoPayload;
import brinotro.network.SideQueryPayload;
import brinotro.tablet.HoloTabletItem;

/**
 * 3D survey overlay for side-configurable machines while the player holds a Holo-Tablet or
 * Plasma Linker. The server stores the truth and queries are throttled, so a glance costs one small
 * packet at most twice a second.
 */
public final class SideOverlay {

	public static final ResourceLocation LAYER =
		ResourceLocation.fromNamespaceAndPath("brinotro", "side_overlay");

	/** Server query interval in ticks. */
	private static final int QUERY_TICKS = 10;
	/** How long each resource type is shown before cycling (2s). */
	private static final int CYCLE_TICKS = 40;

	/** The machine currently being asked for, re-requested whenever the aimed block changes. */
	private static BlockPos target;
	/** The last machine whose state actually arrived; the overlay is drawn only for it. */
	private static BlockPos known;
	private static long lastQuery = Long.MIN_VALUE; // force a query on first glance

	private SideOverlay() {
	}

	private static boolean holdingTool(LocalPlayer player) {
		return isTool(player.getMainHandItem().getItem()) || isTool(player.getOffhandItem().getItem());
	}

	private static boolean isTool(Item item) {
		return item instanceof HoloTabletItem || item instanceof PlasmaLinkerItem;
	}

	/** The side-configurable machine the player is looking at, iff a tool is in hand. */
	private static SideConfigurable aimed(Minecraft mc) {
		if (mc.player == null || mc.level == null || !holdingTool(mc.player)) {
			return null;
		}
		if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
			return null;
		}
		BlockEntity be = mc.level.getBlockEntity(hit.getBlockPos());
		return be instanceof SideConfigurable machine ? machine : null;
	}

	/** Queries the aimed machine's live configuration, throttled. */
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		SideConfigurable machine = aimed(mc);
		if (machine == null) {
			// Forget the target so that looking back at the same machine queries it at once
			// instead of waiting out the throttle.
			target = null;
			return;
		}
		BlockPos pos = ((BlockEntity) machine).getBlockPos();
		long now = mc.level.getGameTime();
		// Re-query when the aim moves to another block, every QUERY_TICKS ticks (at most twice a
		// second at 20 tps), or when game time runs backwards and the elapsed check would stall.
		if (pos.equals(target) && now - lastQuery < QUERY_TICKS && now >= lastQuery) {
			return;
		}
		// The position is kept in a static field across ticks, so store an immutable copy.
		target = pos.immutable();
		// The timestamp advances even when nothing is sent, so a server without the channel is not
		// re-checked every tick.
		lastQuery = now;
		// Never query a server that cannot answer.
		if (mc.getConnection() != null && mc.getConnection().hasChannel(SideQueryPayload.TYPE)) {
			PacketDistributor.sendToServer(new SideQueryPayload(target));
		}
	}

	/** Applies a server state push to the (still loaded) machine it names. */
	public static void accept(SideInfoPayload payload) {
		Minecraft mc = Minecraft.getInstance();
		// A reply may arrive after the block was unloaded or replaced; then it is dropped and
		// known stays unchanged.
		if (mc.level != null && mc.level.getBlockEntity(payload.pos()) instanceof SideConfigurable machine) {
			machine.getSideConfig().unpackAll(payload.packed());
			// Set only after the state is applied, so drawing never shows a client copy the server
			// has not confirmed.
			known = payload.pos().immutable();
		}
	}

	private static ResourceType shownType(Minecraft mc, SideConfigurable machine) {
		List<ResourceType> types = machine.getSideConfig().types();
		if (types.isEmpty()) {
			return null;
		}
		long time = mc.level == null ? 0 : mc.level.getGameTime();
		// Each type is shown for CYCLE_TICKS ticks in turn, e.g. three types at game time 100
		// gives 100 / 40 = 2, then 2 % 3 = 2, so index 2.
		return types.get((int) (time / CYCLE_TICKS % types.size()));
	}

	/** Draws the cycling resource colors on the machine's six faces, oriented by front facing. */
	public static void onRenderLevel(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		SideConfigurable machine = aimed(mc);
		if (machine == null) {
			return;
		}
		BlockPos pos = ((BlockEntity) machine).getBlockPos();
		ResourceType type = shownType(mc, machine);
		// A machine that is aimed at but has no answer yet draws nothing, so it never shows stale
		// local sides.
		if (type == null || !pos.equals(known)) {
			return;
		}
		Direction front = machine.getFrontFacing();
		Vec3 cam = event.getCamera().getPosition();
		PoseStack pose = event.getPoseStack();
		pose.pushPose();
		// Vertices are built relative to the camera, so the block corner is moved by the camera
		// offset.
		pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		VertexConsumer buffer = buffers.getBuffer(RenderType.debugQuads());
		Matrix4f matrix = pose.last().pose();

		// The pulse runs between 0.5 and 1.0 with a period of about 31 ticks, so OFF alpha swings
		// 25 to 50 and other modes 55 to 110.
		float pulse = 0.75F + 0.25F * (float) Math.sin(
			(mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false)) * 0.2);
		for (Direction dir : Direction.values()) {
			SideMode mode = machine.getSideConfig().get(type, dir, front);
			int rgb = mode.rgb();
			int alpha = (int) ((mode == SideMode.OFF ? 50 : 110) * pulse);
			// Pushed 0.006 out from the block face to avoid z-fighting; the front inset sits a
			// little further out at 0.008 so it stays on top.
			face(buffer, matrix, dir, 0.006F, rgb, alpha);
			if (dir == front) { // a faint white inset marks the front face
				// An inset of 0.38 leaves a centered square from 0.38 to 0.62 on the face.
				face(buffer, matrix, dir, 0.008F, 0xFFFFFF, (int) (30 * pulse), 0.38F);
			}
		}
		pose.popPose();
		// Flush now so the quads are drawn during this stage rather than with a later batch.
		buffers.endBatch(RenderType.debugQuads());
	}

	private static void face(VertexConsumer buffer, Matrix4f m, Direction dir, float out, int rgb, int alpha) {
		face(buffer, m, dir, out, rgb, alpha, 0.0F);
	}

	private static void face(VertexConsumer buffer, Matrix4f m, Direction dir, float out, int rgb, int alpha,
						 float inset) {
		float lo = inset;
		float hi = 1.0F - inset;
		float[][] q = switch (dir) {
			case DOWN -> new float[][]{{lo, -out, lo}, {hi, -out, lo}, {hi, -out, hi}, {lo, -out, hi}};
			case UP -> new float[][]{{lo, 1 + out, lo}, {lo, 1 + out, hi}, {hi, 1 + out, hi}, {hi, 1 + out, lo}};
			case NORTH -> new float[][]{{lo, lo, -out}, {lo, hi, -out}, {hi, hi, -out}, {hi, lo, -out}};
			case SOUTH -> new float[][]{{lo, lo, 1 + out}, {hi, lo, 1 + out}, {hi, hi, 1 + out}, {lo, hi, 1 + out}};
			case WEST -> new float[][]{{-out, lo, lo}, {-out, lo, hi}, {-out, hi, hi}, {-out, hi, lo}};
			case EAST -> new float[][]{{1 + out, lo, lo}, {1 + out, hi, lo}, {1 + out, hi, hi}, {1 + out, lo, hi}};
		};
		int red = (rgb >> 16) & 0xFF;
		int green = (rgb >> 8) & 0xFF;
		int blue = rgb & 0xFF;
		for (int i = 0; i < 4; i++) {
			buffer.addVertex(m, q[i][0], q[i][1], q[i][2]).setColor(red, green, blue, alpha);
		}
		// The same corners in reverse winding face the other way, so back-face culling keeps one
		// of the two.
		for (int i = 3; i >= 0; i--) { // back face too, so the quad shows from either side
			buffer.addVertex(m, q[i][0], q[i][1], q[i][2]).setColor(red, green, blue, alpha);
		}
	}

	/** HUD caption: which resource is being shown and the mode legend. */
	public static void renderHud(GuiGraphics g, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		SideConfigurable machine = aimed(mc);
		if (machine == null || mc.options.hideGui || !((BlockEntity) machine).getBlockPos().equals(known)) {
			return;
		}
		ResourceType type = shownType(mc, machine);
		if (type == null) {
			return;
		}
		int cx = g.guiWidth() / 2;
		// 12 pixels below screen center, under the crosshair.
		int y = g.guiHeight() / 2 + 12;

		Component title = Component.translatable("hud.brinotro.sides", type.getName());
		g.drawString(mc.font, title, cx - mc.font.width(title) / 2, y, 0xFFE0E6EE, true);

		int x = cx - legendWidth(mc) / 2;
		for (SideMode mode : SideMode.values()) {
			// mode.rgb() carries no alpha, so full opacity is ORed in for the 6x6 swatch.
			g.fill(x, y + 13, x + 6, y + 19, 0xFF000000 | mode.rgb());
			g.drawString(mc.font, mode.getName(), x + 8, y + 12, 0xFFB8C2CC, true);
			// Each entry is a swatch plus gap (8), its name, then 8 spacing; legendWidth must use
			// the same steps.
			x += 8 + mc.font.width(mode.getName()) + 8;
		}
	}

	private static int legendWidth(Minecraft mc) {
		int w = 0;
		for (SideMode mode : SideMode.values()) {
			w += 8 + mc.font.width(mode.getName()) + 8;
		}
		// Drop the trailing spacing of the last entry so the legend centers exactly.
		return w - 8;
	}
}
