// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabited, float moonBrightness) {
        this.base = base;
        this.effective = base == Difficulty.PEACEFUL ? 0 : base.getId() * 0.75f + moonBrightness * 0.25f;
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effective; }
    public boolean isHarderThan(float v) { return effective > v; }
}
