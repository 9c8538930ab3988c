package brinotro.perf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import brinotro.BrinoTro;

/**
 * Consolida as medições do teste de desempenho em um relatório legível (texto e CSV).
 *
 * <p>Dois eixos:
 * <ul>
 *   <li><b>TPS</b> — o servidor: a MSPT e o tempo por máquina em µs por tick.
 *   <li><b>FPS</b> — o cliente: a média e os 1 % piores quadros com o campo inteiro na tela, e
 *       o que CADA máquina acrescenta ao quadro em relação à linha de base (sem máquinas).
 * </ul>
 */
public final class BenchReport {

	/** Limite de tick por máquina para "leve", em µs. */
	public static final double TICK_LIGHT_US = 25.0;
	public static final double TICK_MEDIUM_US = 100.0;
	/** Limite de quadro por máquina para "leve", em ms. */
	public static final double FRAME_LIGHT_MS = 0.03;
	public static final double FRAME_MEDIUM_MS = 0.15;
	/** Orçamento declarado para "quantas cabem na tela" (~10 % de um quadro a 60 FPS). */
	public static final double FRAME_BUDGET_MS = 1.6666666666666667;

	/** Uma medição: nome amigável, quantidade (0 na linha de base) e o que foi medido. */
	public record Row(String id, String label, int count, PerfMonitor.Snapshot tps,
					  @Nullable FpsStats fps) {

		/**
		 * Total time of every recorded key per tick, split evenly over count. For example, 0.5 ms
		 * per tick with 100 machines gives 5 µs. It is 0 for the baseline (count 0) or when no
		 * tick was timed.
		 */
		public double microsPerMachine() {
			return count > 0 && tps.tickCount() != 0 ? tps.modMsPerTick() * 1000.0 / count : 0;
		}
	}

	/** FPS médio e dos piores 1 % quadros; {@code frameMs} é o tempo médio de um quadro. */
	public record FpsStats(double avg, double low1, double frameMs, int frames) {
		/**
		 * Takes per-frame durations in nanoseconds. Empty input yields all zeros instead of
		 * dividing by zero.
		 */
		public static FpsStats of(List<Long> frameNanos) {
			if (frameNanos.isEmpty()) return new FpsStats(0, 0, 0, 0);
			long total = frameNanos.stream().mapToLong(Long::longValue).sum();
			List<Long> sorted = new ArrayList<>(frameNanos);
			sorted.sort(java.util.Comparator.reverseOrder());
			// Takes the worst 1 %, but always at least one frame: 250 frames give the 2 slowest,
			// and 50 frames give only the slowest.
			int worst = Math.max(1, sorted.size() / 100);
			double worstAvg = sorted.subList(0, worst).stream()
					.mapToLong(Long::longValue).average().orElse(1);
			// avg is frames over total seconds, e.g. 120 frames in 2 s = 60 FPS. low1 is the FPS
			// at the mean of the slowest frames. frameMs is the mean frame time in ms.
			return new FpsStats(frameNanos.size() / (total / 1_000_000_000.0),
					1_000_000_000.0 / worstAvg, total / 1_000_000.0 / frameNanos.size(),
					frameNanos.size());
		}
	}

	private final List<Row> rows = new ArrayList<>();
	private final List<String> header = new ArrayList<>();
	@Nullable
	private Row baseline;
	private final int seconds;

	public BenchReport(int seconds) {
		this.seconds = seconds;
	}

	public void info(String line) {
		header.add(line);
	}

	public void baseline(Row row) {
		this.baseline = row;
	}

	public void add(Row row) {
		rows.add(row);
	}

	public List<Row> rows() {
		return rows;
	}

	/** Classifica o custo de tick de uma máquina. */
	public static String tickVerdict(double micros) {
		return micros <= TICK_LIGHT_US ? "leve" : micros <= TICK_MEDIUM_US ? "médio" : "PESADO";
	}

	/** Queda de FPS da máquina contra a linha de base, em %. */
	public double fpsDrop(Row row) {
		if (row.fps() == null || baseline == null || baseline.fps() == null
				|| baseline.fps().avg() <= 0) return 0;
		// Clamped at 0, so a run faster than the baseline reads as no drop. For example, a 120 FPS
		// baseline and a 90 FPS run give 25 %.
		return Math.max(0, (1 - row.fps().avg() / baseline.fps().avg()) * 100);
	}

	/** O quanto UMA máquina na tela acrescenta ao quadro: (ms do quadro agora − base) ÷ qtd. */
	public double frameMsPerMachine(Row row) {
		if (row.fps() == null || baseline == null || baseline.fps() == null || row.count() <= 0)
			return 0;
		// For example, a baseline of 8.0 ms and a field at 10.0 ms with 100 machines give 0.02 ms
		// each. Noise below the baseline is clamped to 0.
		return Math.max(0, (row.fps().frameMs() - baseline.fps().frameMs()) / row.count());
	}

	/** Classifica o custo de quadro de uma máquina. */
	public static String frameVerdict(double ms) {
		return ms <= FRAME_LIGHT_MS ? "leve" : ms <= FRAME_MEDIUM_MS ? "médio" : "PESADO";
	}

	public List<Row> sortedByTick() {
		List<Row> list = new ArrayList<>(rows);
		list.sort(Comparator.comparingDouble(Row::microsPerMachine).reversed());
		return list;
	}

	public List<Row> sortedByFrame() {
		List<Row> list = new ArrayList<>(rows);
		// Sorted descending; rows without FPS data score 0 and end up last.
		list.sort(Comparator.comparingDouble(this::frameMsPerMachine).reversed());
		return list;
	}

	public String text() {
		// FPS columns and notes appear only when the baseline has FPS data, since every per-frame
		// figure is measured against it.
		boolean client = baseline != null && baseline.fps() != null;
		StringBuilder sb = new StringBuilder();
		sb.append("Power of Energy - teste de desempenho (")
				.append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")))
				.append(")\n");
		for (String line : header) sb.append(line).append('\n');
		sb.append(String.format(Locale.ROOT,
				"Janela de medição: %d s por máquina.%n", seconds));
		sb.append("TPS: µs/máq = tempo de UMA máquina por tick (50 ms = 50.000 µs por tick); "
				+ "'cabem em 5 ms' = quantas iguais gastam 10% do tick.\n");
		if (client) {
			sb.append("FPS: média e 1% piores quadros com o campo inteiro na tela. "
					+ "ms/quadro = quanto UMA máquina na tela acrescenta ao quadro (contra a "
					+ "linha de base: mesma câmera, sem máquinas); 'cabem/1,7ms' = quantas iguais "
					+ "na tela gastam 10% de um quadro a 60 FPS.\n");
		}
		sb.append('\n');

		if (baseline != null) {
			sb.append(String.format(Locale.ROOT,
					"Linha de base (sem máquinas): MSPT %.2f ms (p95 %.2f, máx %.2f) = %.1f TPS",
					baseline.tps().msptAvg(), baseline.tps().msptPercentile(0.95),
					baseline.tps().msptMax(), baseline.tps().tps()));
			if (client) {
				sb.append(String.format(Locale.ROOT,
						" | FPS %.0f (1%% piores %.0f)", baseline.fps().avg(),
						baseline.fps().low1()));
			}
			sb.append("\n\n");
		}

		String head = String.format(Locale.ROOT,
				"%-30s %4s %9s %9s %9s %10s %8s",
				"Máquina", "qtd", "MSPT", "µs/máq", "cabem/5ms", "TPS", "tick");
		if (client) {
			head += String.format(Locale.ROOT, " %7s %8s %9s %10s %8s",
					"FPS", "1% pior", "ms/quadro", "cabem/1,7ms", "quadro");
		}
		sb.append(head).append('\n').append("-".repeat(head.length())).append('\n');

		// Client runs are ordered by frame cost, and server-only runs by tick cost.
		for (Row r : client ? sortedByFrame() : sortedByTick()) {
			double us = r.microsPerMachine();
			sb.append(String.format(Locale.ROOT,
					"%-30s %4d %8.2fms %9.1f %9s %10.1f %8s",
					r.label(), r.count(), r.tps().msptAvg(), us,
					us <= 0 ? "-" : String.valueOf((int) Math.min(999_999, 5000.0 / us)),
					r.tps().tps(), tickVerdict(us)));
			if (client && r.fps() != null) {
				double ms = frameMsPerMachine(r);
				sb.append(String.format(Locale.ROOT,
						" %7.0f %8.0f %9.3f %10s %8s",
						r.fps().avg(), r.fps().low1(), ms,
						ms <= 0 ? "-" : String.valueOf((int) Math.min(99_999, FRAME_BUDGET_MS / ms)),
						frameVerdict(ms)));
			}
			sb.append('\n');
		}

		sb.append('\n').append(String.format(Locale.ROOT,
				"Critérios por máquina: tick leve <= %.0f µs, médio <= %.0f µs; "
						+ "quadro leve <= %.2f ms, médio <= %.2f ms.%n",
				TICK_LIGHT_US, TICK_MEDIUM_US, FRAME_LIGHT_MS, FRAME_MEDIUM_MS));
		return sb.toString();
	}

	public String csv() {
		StringBuilder sb = new StringBuilder(
				"id;maquina;quantidade;mspt_ms;mspt_p95_ms;us_por_maquina;tps;fps;fps_1pct;"
						+ "queda_fps_pct;ms_quadro_por_maquina\n");
		List<Row> all = new ArrayList<>();
		if (baseline != null) all.add(baseline);
		all.addAll(rows);
		for (Row r : all) {
			sb.append(String.format(Locale.ROOT, "%s;%s;%d;%.3f;%.3f;%.2f;%.2f;%s;%s;%s;%s%n",
					r.id(), r.label(), r.count(), r.tps().msptAvg(), r.tps().msptPercentile(0.95),
					r.microsPerMachine(), r.tps().tps(),
					r.fps() == null ? "" : String.format(Locale.ROOT, "%.1f", r.fps().avg()),
					r.fps() == null ? "" : String.format(Locale.ROOT, "%.1f", r.fps().low1()),
					r.fps() == null || r == baseline ? ""
							: String.format(Locale.ROOT, "%.1f", fpsDrop(r)),
					r.fps() == null || r == baseline ? ""
							: String.format(Locale.ROOT, "%.4f", frameMsPerMachine(r))));
		}
		return sb.toString();
	}

	/** Grava .txt e .csv no gameDir. Devolve o caminho do .txt. */
	@Nullable
	public Path write(Path gameDir) {
		// Both files share one stamp, so the .txt and .csv of a run pair up by name.
		String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
		Path dir = gameDir.resolve("poe_desempenho");
		try {
			Files.createDirectories(dir);
			Path txt = dir.resolve("desempenho_" + stamp + ".txt");
			Files.writeString(txt, text(), StandardCharsets.UTF_8);
			Files.writeString(dir.resolve("desempenho_" + stamp + ".csv"), csv(),
					StandardCharsets.UTF_8);
			return txt;
		} catch (IOException e) {
			BrinoTro.LOGGER.error("[Power of Energy] Não consegui gravar o relatório de desempenho em {}",
					dir, e);
			// This is also null when the .txt was written but the .csv failed.
			return null;
		}
	}

	/** Informações do sistema para o cabeçalho. O nome da CPU só vem legível no Windows. */
	public static List<String> systemInfo() {
		Runtime rt = Runtime.getRuntime();
		String cpu = System.getenv("PROCESSOR_IDENTIFIER");
		List<String> lines = new ArrayList<>();
		lines.add(String.format(Locale.ROOT,
				"Sistema: %s %s | CPU: %s (%d threads) | Memória do Java: %d MB | Java %s",
				System.getProperty("os.name"), System.getProperty("os.version"),
				cpu != null ? cpu : System.getProperty("os.arch"), rt.availableProcessors(),
				rt.maxMemory() / 1048576L, System.getProperty("java.version")));
		return lines;
	}
}
