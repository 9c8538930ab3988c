// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;
    private final Set<String> done = new LinkedHashSet<>();

    public void update(AdvancementRequirements requirements) { this.requirements = requirements; }
    public boolean isDone() { return requirements.test(done::contains); }
    public boolean grantProgress(String criterion) { return requirements.names().contains(criterion) && done.add(criterion); }
}
