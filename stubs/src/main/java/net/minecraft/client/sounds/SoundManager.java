// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonParser;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Sem áudio: guarda os sons que continuam ativos (os que repetem ou têm tick). Como o jogo, só toca os eventos que um
// sounds.json carregado define; um evento desconhecido dá um aviso (uma vez) e não toca.
public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);
    private final List<SoundInstance> active = new ArrayList<>();
    private final Set<ResourceLocation> events = new HashSet<>();
    private final Set<ResourceLocation> warned = new HashSet<>();

    // Host: como ao carregar os recursos, os eventos de cada assets/<ns>/sounds.json (chaves do objeto).
    public void reload(ResourceManager resources) {
        events.clear();
        for (String namespace : resources.getNamespaces()) {
            for (Resource resource : resources.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "sounds.json"))) {
                try (Reader in = resource.openAsReader()) {
                    JsonParser.parseReader(in).getAsJsonObject().keySet().forEach(key -> events.add(ResourceLocation.fromNamespaceAndPath(namespace, key)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (!events.contains(sound.getLocation())) {
            if (warned.add(sound.getLocation())) LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
            return;
        }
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
