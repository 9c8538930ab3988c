package brinotro.infuser;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantment;

import brinotro.config.PoeConfig;

/**
 * Conversões de experiência do jogador e custos em XP/FE para encantar.
 */
public final class XpMath {

    private XpMath() {
    }

    /** Pontos de XP necessários para subir do nível informado para o próximo. */
    public static int neededForNext(int level) {
        // Examples: level 0 needs 7, level 15 needs 37, level 30 needs 112.
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /** XP total necessário para atingir o nível informado (com a barra zerada). */
    public static long pointsForLevel(int level) {
        // Computed in long so that high levels do not overflow. Examples: level 16 is 352, level
        // 31 is 1507 and level 32 is 1628; the pieces agree at the boundaries.
        long l = level;
        if (level <= 16) {
            return l * l + 6 * l;
        }
        if (level <= 31) {
            return (long) (2.5 * l * l - 40.5 * l + 360);
        }
        return (long) (4.5 * l * l - 162.5 * l + 2220);
    }

    /** Maior nível cujo XP total cabe nos pontos informados. */
    public static int levelForPoints(long points) {
        int level = 0;
        // A linear search, capped at 100,000 levels so that huge inputs still finish.
        while (pointsForLevel(level + 1) <= points && level < 100_000) {
            level++;
        }
        return level;
    }

    /** XP total atual de um jogador (pontos do nível + pontos da barra). */
    public static long playerPoints(ServerPlayer player) {
        return pointsForLevel(player.experienceLevel)
                + Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
    }

    /** Define o XP total do jogador exatamente (nível, barra e contador de pontuação). */
    public static void setPlayerPoints(ServerPlayer player, long points) {
        // Negative totals are clamped to zero.
        points = Math.max(0, points);
        int level = levelForPoints(points);
        player.setExperienceLevels(level);
        // What is left past the level's base total becomes points on the bar.
        player.setExperiencePoints((int) (points - pointsForLevel(level)));
        // The score counter is an int, so the total is clamped to Integer.MAX_VALUE.
        player.totalExperience = (int) Math.min(Integer.MAX_VALUE, points);
    }

    /** Retira até {@code maxPoints} do jogador e devolve quanto foi retirado. */
    public static long takeFromPlayer(ServerPlayer player, long maxPoints) {
        long have = playerPoints(player);
        // Never more than the player has; a negative maximum takes nothing.
        long amount = Math.max(0, Math.min(have, maxPoints));
        if (amount > 0) {
            setPlayerPoints(player, have - amount);
        }
        return amount;
    }

    /** Devolve pontos ao jogador. */
    public static void giveToPlayer(ServerPlayer player, long points) {
        if (points > 0) {
            setPlayerPoints(player, playerPoints(player) + points);
        }
    }

    /** Raridade (custo da bigorna, mínimo 1) de um encantamento. */
    public static int rarity(Holder<Enchantment> enchantment) {
        return Math.max(1, enchantment.value().getAnvilCost());
    }

    /** Custo em XP para colocar um encantamento no nível informado. */
    public static int xpCost(Holder<Enchantment> enchantment, int level) {
        return xpCost(
                PoeConfig.INFUSER_XP_PER_LEVEL.get(),
                PoeConfig.INFUSER_LEVEL_EXPONENT.get(),
                rarity(enchantment),
                level);
    }

    public static int xpCost(int xpPerLevel, double exponent, int rarity, int level) {
        // Level and rarity are floored at 1. Example: 10 XP per level, exponent 2, rarity 4, level
        // 3 gives 10 × 9 × 4 = 360.
        double cost = xpPerLevel * Math.pow(Math.max(1, level), exponent) * Math.max(1, rarity);
        // Capped at half of Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE / 2, Math.round(cost));
    }

    /** Energia FE consumida para encantar com o custo em XP informado. */
    public static long feCost(int xpCost) {
        return feCost(xpCost, PoeConfig.INFUSER_FE_PER_XP.get());
    }

    public static long feCost(int xpCost, int fePerXp) {
        // The value is widened to long before multiplying so that a large cost times the rate
        // cannot overflow int.
        return (long) xpCost * fePerXp;
    }
}
