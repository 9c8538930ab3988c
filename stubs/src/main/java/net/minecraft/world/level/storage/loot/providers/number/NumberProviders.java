// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

public class NumberProviders {
    private static final Codec<ConstantValue> TYPED = Codec.FLOAT.fieldOf("value").xmap(ConstantValue::exactly, ConstantValue::value).codec();
    public static final Codec<NumberProvider> CODEC = Codec.either(Codec.FLOAT, TYPED).xmap(e -> e.map(ConstantValue::exactly, n -> n),
            n -> Either.left(((ConstantValue) n).value()));
}
