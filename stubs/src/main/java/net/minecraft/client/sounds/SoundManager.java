// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

// Sem áudio: guarda os sons que continuam ativos (os que repetem ou têm tick).
public class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance || sound.isLooping()) active.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return active.contains(sound); }

    public void stop(SoundInstance sound) { active.remove(sound); }

    // Um tique do cliente: cada som com tick anda; os que pararam saem.
    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(active)) {
            if (!(sound instanceof TickableSoundInstance tickable)) continue;
            tickable.tick();
            if (tickable.isStopped()) active.remove(sound);
        }
    }
}
