// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Alvo de um comando: @s, @p, @a, @r ou o nome de um jogador (só jogadores). */
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        return switch (text) {
            case "@s" -> source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
            // In this stub @e returns only online players, while the game's @e selects every
            // entity.
            case "@a", "@e" -> all;
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).map(List::of).orElse(List.of());
            case "@r" -> all.isEmpty() ? List.of() : List.of(all.get(source.getLevel().getRandom().nextInt(all.size())));
            default -> {
                // Only a player name is matched here, while the game also accepts a UUID.
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                yield p == null ? List.of() : List.of(p);
            }
        };
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) throw NO_PLAYERS_FOUND.create();
        return players.get(0);
    }
}
