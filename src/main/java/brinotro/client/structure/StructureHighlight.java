/*
 * Keeps client-side projection switches per controller in a static map keyed by position, each
 * expiring a fixed number of game ticks after it was turned on. isOn checks for expiry and drops
 * expired entries as it finds them, so toggle and render both see expiry without any tick handler.
 * render rebuilds a structure check every frame and draws holograms only for cells that are
 * missing or hold the wrong block.
 */
package brinotro.client.structure;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import brinotro.client.CellFactoryRenderer;
import brinotro.client.PoeRenderTypes;

/**
 * 컨트롤러 주변 구조물 투영 토글(클라 전용). 1회가 아니라 {@link #DURATION_TICKS}틱 동안 유지된다.
 * 재클릭 / 2분 경과 / {@link #off} 호출하면 꺼진다. 렌더는 {@link CellFactoryRenderer#hologram}로 한다.
 */
public final class StructureHighlight {

    /**
     * 토글 유지 시간(틱). 2분.
     */
    public static final int DURATION_TICKS = 20 * 60 * 2;

    /**
     * 컨트롤러 절대좌표 → 만료 게임시간(틱).
     */
    private static final Map<BlockPos, Long> UNTIL = new HashMap<>();

    private StructureHighlight() {
    }

    /**
     * On while game time has not passed the stored expiry: turned on at tick T, it is still on at
     * T+2400 and removed at T+2401.
     */
    public static boolean isOn(Level level, BlockPos controller) {
        Long until = UNTIL.get(controller);
        if (until == null) {
            return false;
        }
        if (level.getGameTime() > until) {
            UNTIL.remove(controller);
            return false;
        }
        return true;
    }

    public static void toggle(Level level, BlockPos controller) {
        if (isOn(level, controller)) {
            UNTIL.remove(controller);
        } else {
            // immutable() keeps a mutable position passed in from changing the stored key later.
            UNTIL.put(controller.immutable(), level.getGameTime() + DURATION_TICKS);
        }
    }

    /**
     * 즉시 해제.
     */
    public static void off(BlockPos controller) {
        UNTIL.remove(controller);
    }

    /**
     * 켜진 컨트롤러 주변 구조 위반만 투영한다 — 조건을 채운 부품은 그리지 않는다.
     */
    public static void render(Level level, BlockPos controller, Direction facing, float partialTick,
                              PoseStack pose, MultiBufferSource buffers) {
        if (!isOn(level, controller)) {
            return;
        }
        GeneratorStructureCheck check = new GeneratorStructureCheck(level, controller, facing);
        // Brightness pulses between 0.65 and 1.0, one cycle roughly every 31 ticks.
        float pulse = 0.65f + 0.35f * Mth.sin((level.getGameTime() + partialTick) * 0.2f);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        for (int y = 0; y < 3; y++) {
            for (int z = 0; z < 3; z++) {
                for (int x = 0; x < 3; x++) {
                    StructureView.Cell cell = check.at(x, y, z);
                    if (cell == null || cell == StructureView.Cell.OK) {
                        continue;
                    }
                    // Offsets are relative to the controller, so the pose must already sit at the
                    // controller's origin.
                    BlockPos d = check.worldPos(x, y, z).subtract(controller);
                    if (cell == StructureView.Cell.MISSING) {
                        CellFactoryRenderer.hologram(glow, pose.last().pose(),
                                d.getX(), d.getY(), d.getZ(), StructureView.MISSING_RGB, pulse);
                    } else {
                        // 엉뚱한 블록 — 빨강 틴트
                        CellFactoryRenderer.hologramAround(glow, pose.last().pose(),
                                d.getX(), d.getY(), d.getZ(), StructureView.WRONG_RGB, pulse);
                    }
                }
            }
        }
    }
}
