package brinotro.perf;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import brinotro.BrinoTro;

/**
 * Orquestra o teste de desempenho como máquina de estados, um passo por tick do servidor:
 * mede a linha de base sem máquinas, depois constrói cada campo à frente do jogador, aguarda o
 * aquecimento, mede com o {@link PerfMonitor} ligado, limpa o campo e passa ao próximo. No fim
 * grava o relatório.
 */
public final class BenchRun {

	/** 3 s de aquecimento antes de medir. */
	private static final int WARMUP_TICKS = 60;
	/** 1 s de pausa entre campos. */
	private static final int COOLDOWN_TICKS = 20;

	/** Observador para a parte da medição que depende do lado do cliente (FPS). */
	public interface Listener {
		/** A medição vai começar. */
		void measureStart();
		/** A medição terminou; devolve o FPS acumulado na janela, se houver. */
		@Nullable
		BenchReport.FpsStats measureEnd();
		/** O teste terminou; {@code file} é o relatório gravado ou {@code null}. */
		void finished(BenchReport report, @Nullable Path file);
	}

	private enum Phase { BUILD, WARMUP, MEASURE, COOLDOWN }

	@Nullable
	private static BenchRun current;

	private final ServerLevel level;
	@Nullable private final ServerPlayer player;
	private final BlockPos origin;
	private final Direction look;
	private final List<BenchField.Kind> kinds;
	private final boolean mixed;
	private final int count;
	private final int seconds;
	private final boolean moveCamera;
	@Nullable private final Listener listener;
	private final BenchReport report;

	/** Índice do campo atual; -1 = linha de base. Só avança depois do cooldown. */
	private int index = -1;
	private int timer;
	private Phase phase = Phase.BUILD;

	private BenchRun(ServerLevel level, @Nullable ServerPlayer player, BlockPos origin,
					 Direction look, List<BenchField.Kind> kinds, boolean mixed, int count, int seconds,
					 boolean moveCamera, @Nullable Listener listener, List<String> info) {
		this.level = level;
		this.player = player;
		this.origin = origin;
		this.look = look;
		this.kinds = kinds;
		this.mixed = mixed;
		this.count = count;
		this.seconds = seconds;
		this.moveCamera = moveCamera;
		this.listener = listener;
		this.report = new BenchReport(seconds);
		BenchReport.systemInfo().forEach(report::info);
		info.forEach(report::info);
		// This 10 is only printed; it must match the offset used in start.
		report.info(String.format(Locale.ROOT,
				"Quantidade: %d de cada máquina (campo montado %d blocos à frente).",
				count, 10));
	}

	public static boolean running() {
		return current != null;
	}

	/** Inicia o teste de uma só máquina ou o teste completo (todas e o "1 de cada"). */
	public static boolean start(ServerLevel level, @Nullable ServerPlayer player, Vec3 at,
								Direction look, @Nullable BenchField.Kind onlyKind, int count, int seconds,
								boolean moveCamera, @Nullable Listener listener, List<String> info) {
		// Only one run at a time; a second start is refused.
		if (current != null) return false;
		// The field starts 10 blocks ahead of the player along look.
		BlockPos origin = BlockPos.containing(at).relative(look, 10);
		List<BenchField.Kind> kinds = onlyKind != null
				? List.of(onlyKind) : new ArrayList<>(BenchField.kinds());
		current = new BenchRun(level, player, origin, look, kinds, onlyKind == null, count, seconds,
				moveCamera, listener, info);
		return true;
	}

	/** Esquece a execução atual sem limpar o campo; só desliga o monitor. */
	public static void forget() {
		PerfMonitor.stop();
		current = null;
	}

	/** Aborta a execução atual e limpa o campo. */
	public static void cancel() {
		if (current != null) {
			PerfMonitor.stop();
			BenchField.clear();
			current = null;
		}
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		BenchRun run = current;
		if (run == null) return;
		try {
			run.tick();
		} catch (RuntimeException e) {
			BrinoTro.LOGGER.error("[Power of Energy] Teste de desempenho interrompido", e);
			cancel();
		}
	}

	/** Passos depois da linha de base: um por máquina e, no teste completo, o "1 de cada". */
	private int steps() {
		// For example, 3 kinds in the full test give 4 steps, and with the baseline the progress
		// reads [1/5] to [5/5].
		return kinds.size() + (mixed ? 1 : 0);
	}

	private void tick() {
		switch (phase) {
			case BUILD -> {
				String label;
				int spacing;
				int placed;
				if (index < 0) {
					label = "linha de base (sem máquinas)";
					// Sem máquinas: espaçamento padrão só para posicionar a câmera.
					spacing = 3;
					// The baseline frames the camera as for a field of count machines, so its FPS
					// comes from the same view the fields will use.
					placed = count;
				} else if (index < kinds.size()) {
					var kind = kinds.get(index);
					label = kind.label();
					spacing = kind.spacing();
					placed = count;
					BenchField.build(level, origin, look, kind, count);
				} else {
					label = "1 de cada";
					// The mixed field holds one machine of each kind and uses the widest spacing
					// among them.
					spacing = kinds.stream().mapToInt(BenchField.Kind::spacing).max().orElse(3);
					placed = kinds.size();
					BenchField.buildMixed(level, origin, look, kinds);
				}
				if (moveCamera && player != null) camera(spacing, placed);
				progress(String.format(Locale.ROOT, "Desempenho [%d/%d]: %s",
						index + 2, steps() + 1, label));
				timer = WARMUP_TICKS;
				phase = Phase.WARMUP;
			}
			case WARMUP -> {
				// Decrementing first makes the phase last exactly WARMUP_TICKS ticks after the
				// build tick.
				if (--timer <= 0) {
					PerfMonitor.start();
					if (listener != null) listener.measureStart();
					// seconds × 20 ticks at the nominal 20 TPS; a slowed server stretches the
					// window in real time.
					timer = seconds * 20;
					phase = Phase.MEASURE;
				}
			}
			case MEASURE -> {
				if (--timer <= 0) {
					PerfMonitor.Snapshot tps = PerfMonitor.stop();
					BenchReport.FpsStats fps = listener != null ? listener.measureEnd() : null;
					if (index < 0) {
						// Baseline count is 0, so it never gets a per-machine cost.
						report.baseline(new BenchReport.Row("base", "Linha de base", 0, tps, fps));
					} else if (index < kinds.size()) {
						var kind = kinds.get(index);
						report.add(new BenchReport.Row(kind.id(), kind.label(), count, tps, fps));
					} else {
						report.add(new BenchReport.Row("todas", "1 de cada (" + kinds.size()
								+ " máquinas)", kinds.size(), tps, fps));
					}
					// The field is cleared right after measuring; the cooldown lets the server
					// settle before the next build.
					BenchField.clear();
					timer = COOLDOWN_TICKS;
					phase = Phase.COOLDOWN;
				}
			}
			case COOLDOWN -> {
				if (--timer <= 0) {
					// index moves only here, so BUILD and MEASURE of one step see the same index.
					index++;
					if (index >= steps()) {
						finish();
					} else {
						phase = Phase.BUILD;
					}
				}
			}
		}
	}

	/** Põe o jogador atrás e acima do campo, na direção de {@code look}, olhando para o centro. */
	private void camera(int spacing, int count) {
		// Tamanho aproximado da quadrícula do campo.
		int cols = (int) Math.ceil(Math.sqrt(count));
		// For example, 50 machines at spacing 3 give 8 columns by 7 rows, 24 × 21 blocks; a side
		// is never under 4 blocks.
		int rows = (int) Math.ceil((double) count / cols);
		double width = Math.max(4, cols * spacing);
		double depth = Math.max(4, rows * spacing);
		Vec3 center = Vec3.atBottomCenterOf(origin)
				.add(look.getStepX() * (depth - spacing) / 2.0, 1.5, look.getStepZ() * (depth - spacing) / 2.0);
		// Recua e sobe proporcionalmente ao maior lado do campo.
		double size = Math.max(width, depth);
		// Backs off half the depth plus 0.55 of the larger side, and rises 0.45 of it plus 2. For
		// the 24 × 21 field that is 23.7 back and 12.8 up.
		Vec3 cam = center.add(-look.getStepX() * (depth / 2.0 + size * 0.55), size * 0.45 + 2.0,
				-look.getStepZ() * (depth / 2.0 + size * 0.55));
		Vec3 d = center.subtract(cam);
		float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
		// Positive pitch looks down, so a camera above the centre gets a positive pitch.
		float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
		// Eye height is subtracted so the eyes, not the feet, end up at cam.
		player.teleportTo(level, cam.x, cam.y - player.getEyeHeight(), cam.z, yaw, pitch);
	}

	/** Barra de ação (e log) dizendo em que máquina o teste está. */
	private void progress(String text) {
		BrinoTro.LOGGER.info("[Power of Energy] {}", text);
		if (player != null) {
			player.displayClientMessage(Component.literal(text)
					.withStyle(net.minecraft.ChatFormatting.AQUA), true);
		}
	}

	private void finish() {
		// Cleared first, so the tick handler stops driving this run even if writing or the
		// listener fails.
		current = null;
		Path file = report.write(level.getServer().getServerDirectory());
		BrinoTro.LOGGER.info("[Power of Energy] Teste de desempenho:\n{}", report.text());
		if (player != null) {
			player.sendSystemMessage(Component.literal("Teste de desempenho concluído. "
					+ "Mais pesadas no servidor (µs por máquina por tick):")
					.withStyle(net.minecraft.ChatFormatting.GOLD));
			var sorted = report.sortedByTick();
			// Top five by tick cost; the colours follow the same thresholds as tickVerdict.
			for (var r : sorted.subList(0, Math.min(5, sorted.size()))) {
				double us = r.microsPerMachine();
				player.sendSystemMessage(Component.literal(String.format(Locale.ROOT,
						" %s: %.1f µs (%s)", r.label(), us, BenchReport.tickVerdict(us)))
						.withStyle(us > BenchReport.TICK_MEDIUM_US
								? net.minecraft.ChatFormatting.RED
								: us > BenchReport.TICK_LIGHT_US
								? net.minecraft.ChatFormatting.YELLOW
								: net.minecraft.ChatFormatting.GREEN));
			}
			if (file != null) {
				player.sendSystemMessage(Component.literal("Relatório: " + file.toAbsolutePath())
						.withStyle(net.minecraft.ChatFormatting.GRAY));
			}
		}
		if (listener != null) listener.finished(report, file);
	}
}
