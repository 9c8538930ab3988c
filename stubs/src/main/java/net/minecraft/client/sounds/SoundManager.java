// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

// Sem áudio: guarda os sons tocados (played) e os que continuam ativos (os que repetem ou têm tick).
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        played.add(sound);
        if (sound instanceof TickableSoundInstance || sound.isLooping()) active.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) { play(sound); }

    public boolean isActive(SoundInstance sound) { return active.contains(sound); }

    public void stop(SoundInstance sound) { active.remove(sound); }

    public void stop() { active.clear(); }

    // Tique do host: avança os sons com tick e tira os parados.
    public void tick() {
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) active.remove(sound);
            }
        }
    }

    public List<SoundInstance> played() { return played; }

    public List<SoundInstance> active() { return active; }
}
