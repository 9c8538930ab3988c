package brinotro.machine;

import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Relatório de uma máquina: energia armazenada, capacidade, status, gravidade
 * (ok/ocioso/erro) e a produção já formatada.
 */
public record MachineReport(long energy, long capacity, Component status, int severity,
                            Component production) {

    /**
     * Severity values, ordered from best to worst.
     */
    public static final int OK = 0;
    public static final int IDLE = 1;
    public static final int ERROR = 2;

    /**
     * Field order here is the wire order, and both sides must use this same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MachineReport> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, MachineReport::energy,
            ByteBufCodecs.VAR_LONG, MachineReport::capacity,
            ComponentSerialization.STREAM_CODEC, MachineReport::status,
            ByteBufCodecs.VAR_INT, MachineReport::severity,
            ComponentSerialization.STREAM_CODEC, MachineReport::production,
            MachineReport::new);

    public static Component none() {
        return Component.literal("-");
    }

    /** Produção formatada por minuto, com o nome da unidade traduzido. */
    public static Component perMinute(long amount, String unitKey) {
        return Component.translatable("tablet.brinotro.per_minute",
                formatNumber(amount), Component.translatable(unitKey));
    }

    /** Consumo de energia formatado por tick. */
    public static Component fePerTick(long amount) {
        return Component.translatable("tablet.brinotro.fe_per_tick", formatNumber(amount));
    }

    /** Formata um número com pontos como separador de milhar, independente do idioma. */
    public static String formatNumber(long value) {
        // Locale.ROOT gives comma grouping, which is then swapped for dots. For example, 1234567
        // becomes "1.234.567", and negative values keep their minus sign.
        return String.format(Locale.ROOT, "%,d", value).replace(',', '.');
    }

    /** Gravidade padrão: erro, funcionando ou ocioso. */
    public static int severity(boolean working, boolean error) {
        // Error wins over working, so severity(true, true) is ERROR.
        return error ? ERROR : working ? OK : IDLE;
    }
}
