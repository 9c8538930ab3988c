package brinotro.forcefield;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Mantém as áreas protegidas dos Geradores de Campo de Força ativos: uma esfera (centro do bloco, raio do
 * gerador) por gerador, por dimensão. Dentro delas, spawns de mobs bloqueados falham e explosões não
 * destroem blocos.
 */
public final class ForceFieldManager {

	/** Tipos de spawn bloqueados dentro de um campo; os demais (comando, ovo etc.) passam. */
	private static final Set<MobSpawnType> BLOCKED_SPAWNS = Set.of(
			MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION, MobSpawnType.SPAWNER,
			MobSpawnType.TRIAL_SPAWNER, MobSpawnType.PATROL, MobSpawnType.REINFORCEMENT,
			MobSpawnType.EVENT, MobSpawnType.JOCKEY, MobSpawnType.STRUCTURE);

	// Dimensão → (posição do gerador → raio ativo). Só em memória, não persiste.
	private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> FIELDS = new HashMap<>();

	private ForceFieldManager() {
	}

	/** Ativa/atualiza a proteção de um gerador (pos → raio). */
	public static synchronized void set(Level level, BlockPos pos, int radius) {
		// Stored as immutable so a mutable BlockPos key cannot change after insertion.
		FIELDS.computeIfAbsent(level.dimension(), k -> new HashMap<>()).put(pos.immutable(), radius);
	}

	/** Desativa a proteção de um gerador. */
	public static synchronized void remove(Level level, BlockPos pos) {
		Map<BlockPos, Integer> m = FIELDS.get(level.dimension());
		// Removing a generator that was never registered does nothing.
		if (m != null) m.remove(pos);
	}

	/** Algum campo ativo da dimensão contém {@code pos}? */
	public static synchronized boolean isProtected(Level level, Vec3 pos) {
		Map<BlockPos, Integer> m = FIELDS.get(level.dimension());
		if (m == null || m.isEmpty()) return false;
		for (Map.Entry<BlockPos, Integer> en : m.entrySet()) {
			// The sphere includes its boundary. Example: with radius 16, a point exactly 16 blocks
			// from the centre is protected.
			double r = en.getValue();
			if (en.getKey().getCenter().distanceToSqr(pos) <= r * r) return true;
		}
		return false;
	}

	/** Mesmo teste, usando o centro do bloco. */
	public static boolean isProtected(Level level, BlockPos pos) {
		// Not synchronized itself; the lock is taken by the Vec3 overload.
		return isProtected(level, pos.getCenter());
	}

	/** Nega o spawn de mobs bloqueados (nos tipos de {@link #BLOCKED_SPAWNS}) dentro de um campo ativo. */
	public static void onSpawnCheck(MobSpawnEvent.PositionCheck event) {
		// Spawn types outside the list are never checked against fields.
		if (!BLOCKED_SPAWNS.contains(event.getSpawnType())) return;
		Level level = event.getLevel().getLevel();
		if (ForceFieldRules.isBlocked(event.getEntity())
				&& isProtected(level, new Vec3(event.getX(), event.getY(), event.getZ())))
			event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
	}

	/** Explosões não destroem blocos dentro de um campo ativo; os de fora são afetados normalmente. */
	public static void onExplosion(ExplosionEvent.Detonate event) {
		Level level = event.getLevel();
		// Only the block list is filtered. Entities hit by the explosion are left untouched.
		event.getAffectedBlocks().removeIf(pos -> isProtected(level, pos));
	}

	/** Limpa todas as áreas registradas. */
	public static synchronized void clear() {
		FIELDS.clear();
	}
}
