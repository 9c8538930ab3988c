// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import org.joml.Vector3f;

public class ParticleTypes {
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType ENCHANT = register("enchant", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType EXPLOSION = register("explosion", false);
    /**
     * The game registers explosion_emitter with the limiter override on; here it is false.
     */
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", false);
    public static final SimpleParticleType FALLING_WATER = register("falling_water", false);
    public static final SimpleParticleType FLASH = register("flash", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    public static final SimpleParticleType PORTAL = register("portal", false);
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust", new ParticleType<DustParticleOptions>(false) {
        // Any float passes as scale here; the game's dust codec rejects scales outside 0.01 to 4.
        private final MapCodec<DustParticleOptions> codec = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.FLOAT.listOf(3, 3).xmap(l -> new Vector3f(l.get(0), l.get(1), l.get(2)), v -> java.util.List.of(v.x, v.y, v.z))
                        .fieldOf("color").forGetter(DustParticleOptions::getColor),
                Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::getScale)
        ).apply(i, DustParticleOptions::new));
        private final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> streamCodec = StreamCodec.composite(
                ByteBufCodecs.FLOAT, o -> o.getColor().x, ByteBufCodecs.FLOAT, o -> o.getColor().y, ByteBufCodecs.FLOAT, o -> o.getColor().z,
                ByteBufCodecs.FLOAT, DustParticleOptions::getScale, (r, g, b, s) -> new DustParticleOptions(new Vector3f(r, g, b), s));

        public MapCodec<DustParticleOptions> codec() { return codec; }
        public StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() { return streamCodec; }
    });

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        // The flag goes to a constructor that keeps nothing, so it has no effect in this stub.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(overrideLimiter));
    }
}
