package brinotro.perf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Medição de desempenho do servidor usada pelo teste automático ({@link BenchRun}):
 * <ul>
 * <li><b>Custo por máquina:</b> chamadas e nanossegundos somados por chave de bloco.</li>
 * <li><b>MSPT do servidor:</b> duração de cada tick, entre o {@code ServerTickEvent.Pre} e o
 * {@code ServerTickEvent.Post}.</li>
 * </ul>
 *
 * <p>Os dados são protegidos por um lock.
 */
public final class PerfMonitor {

	/**
	 * Read by the tick handlers without the lock.
	 */
	private static volatile boolean active;

	private static final Object LOCK = new Object();
	/** bloco -> {chamadas, nanos totais} */
	private static final Map<String, long[]> MACHINES = new LinkedHashMap<>();
	private static final List<Long> TICKS = new ArrayList<>();
	private static long tickStart;

	private PerfMonitor() {}

	public static boolean isActive() {
		return active;
	}

	public static void start() {
		synchronized (LOCK) {
			MACHINES.clear();
			TICKS.clear();
			tickStart = 0;
		}
		// Set only after clearing, so no tick from before start lands in the new data.
		active = true;
	}

	public static Snapshot stop() {
		// Turned off before copying, so the tick handlers add nothing more to TICKS.
		active = false;
		return snapshot();
	}

	/** Cópia do estado atual (pode ser chamada com a medição ainda rodando). */
	public static Snapshot snapshot() {
		synchronized (LOCK) {
			Map<String, long[]> copy = new LinkedHashMap<>();
			// Arrays are cloned so the snapshot stays fixed while recording goes on.
			MACHINES.forEach((k, v) -> copy.put(k, v.clone()));
			return new Snapshot(new ArrayList<>(TICKS), copy);
		}
	}

	// --- chamados pela máquina -----------------------------------------------------------

	public static void record(Block block, long nanos) {
		// Keyed by the registry path only, without the namespace.
		record(BuiltInRegistries.BLOCK.getKey(block).getPath(), nanos);
	}

	/** Registra o tempo de uma chamada sob uma chave qualquer. */
	public static void record(String key, long nanos) {
		synchronized (LOCK) {
			long[] acc = MACHINES.computeIfAbsent(key, k -> new long[2]);
			acc[0]++;
			acc[1] += nanos;
		}
	}

	// --- handlers de tick do servidor -------------------------------------------------------

	public static void onServerTickPre(ServerTickEvent.Pre event) {
		if (active) tickStart = System.nanoTime();
	}

	public static void onServerTickPost(ServerTickEvent.Post event) {
		// tickStart 0 means no Pre was seen since start. A tick that began before start is skipped
		// rather than counted in part.
		if (!active || tickStart == 0) return;
		long dt = System.nanoTime() - tickStart;
		synchronized (LOCK) {
			TICKS.add(dt);
		}
	}

	/** Resultado de uma medição, com as estatísticas derivadas dele. */
	public record Snapshot(List<Long> ticks, Map<String, long[]> machines) {

		public int tickCount() {
			return ticks.size();
		}

		public double msptAvg() {
			return ticks.isEmpty() ? 0 : ticks.stream().mapToLong(Long::longValue).average()
					.orElse(0) / 1_000_000.0;
		}

		public double msptPercentile(double p) {
			if (ticks.isEmpty()) return 0;
			List<Long> sorted = new ArrayList<>(ticks);
			java.util.Collections.sort(sorted);
			// Floor index: p 0.95 over 21 ticks picks index 19 of the sorted list.
			int i = Math.min(sorted.size() - 1, (int) Math.floor(p * (sorted.size() - 1)));
			return sorted.get(i) / 1_000_000.0;
		}

		/** Pior tick da medição, em ms. */
		public double msptMax() {
			return ticks.stream().mapToLong(Long::longValue).max().orElse(0) / 1_000_000.0;
		}

		/** TPS do servidor durante a medição: 20, exceto quando a MSPT ultrapassa 50 ms. */
		public double tps() {
			double mspt = msptAvg();
			// Capped at 20 because the server does not run ahead; e.g. 62.5 ms gives 16 TPS.
			return mspt <= 50.0 ? 20.0 : 1000.0 / mspt;
		}

		public double microsPerCall(String key) {
			long[] s = machines.get(key);
			return s == null || s[0] == 0 ? 0 : s[1] / 1000.0 / s[0];
		}

		/** Milissegundos que esta máquina gasta a cada tick — a fração do servidor que ela come. */
		public double msPerTick(String key) {
			long[] s = machines.get(key);
			return s == null || ticks.isEmpty() ? 0 : s[1] / 1_000_000.0 / ticks.size();
		}

		public double modMsPerTick() {
			// Sums every key, so it covers all machine kinds that recorded during the window.
			return ticks.isEmpty() ? 0
					: machines.values().stream().mapToLong(s -> s[1]).sum() / 1_000_000.0 / ticks.size();
		}
	}
}
