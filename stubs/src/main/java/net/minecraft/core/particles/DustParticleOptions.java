// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Kept as given here; Minecraft clamps scale to 0.01–4.0.
        this.scale = scale;
    }

    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
