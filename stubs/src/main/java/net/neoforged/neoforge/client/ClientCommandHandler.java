// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec2;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

// Comandos do cliente: montados pelo RegisterClientCommandsEvent quando o jogador entra no mundo; o que ele digita
// passa primeiro por eles e o resto vai para o servidor.
public final class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    // Host: ao entrar no mundo, a árvore do cliente é refeita pelos ouvintes.
    public static void init() {
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    // Roda o comando se a primeira palavra é de um comando do cliente; false deixa-o seguir para o servidor.
    public static boolean runCommand(String command) {
        String name = new StringReader(command).readUnquotedString();
        if (dispatcher.getRoot().getChild(name) == null) return false;
        LocalPlayer player = Minecraft.getInstance().player;
        CommandSource out = new CommandSource() {
            public void sendSystemMessage(Component component) { player.displayClientMessage(component, false); }
            public boolean acceptsSuccess() { return true; }
            public boolean acceptsFailure() { return true; }
            public boolean shouldInformAdmins() { return false; }
        };
        CommandSourceStack source = new CommandSourceStack(out, player.position(), Vec2.ZERO, null, 0,
                player.getName().getString(), player.getDisplayName(), null, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return true;
    }
}
