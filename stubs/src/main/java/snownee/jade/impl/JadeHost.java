// Substituto simples da API do Jade (stand-in): só os membros que o mod usa.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

// Lado do Jade no substituto: guarda os provedores e monta o tooltip de um bloco.
public class JadeHost implements IWailaClientRegistration, IPluginConfig {

    public record Entry(IBlockComponentProvider provider, Class<? extends Block> blockClass) {}

    public record BlockView(Level getLevel, Player getPlayer, BlockPos getPosition, BlockState getBlockState)
            implements BlockAccessor {}

    public record Tooltip(List<Component> lines) implements ITooltip {
        @Override public void add(Component component) { lines.add(component); }
    }

    public final List<Entry> blockProviders = new ArrayList<>();

    // Jade acha os plugins nos dois lados; a parte de cliente só é registrada no cliente.
    public void load(IWailaPlugin... plugins) {
        for (IWailaPlugin p : plugins) {
            System.out.println("[Jade] Plugin carregado: " + p.getClass().getName());
            if (FMLEnvironment.dist == Dist.CLIENT) p.registerClient(this);
        }
    }

    @Override public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockProviders.add(new Entry(provider, blockClass));
    }

    // Linhas que o Jade mostraria olhando para o bloco em pos.
    public List<Component> tooltip(Level level, Player player, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockView accessor = new BlockView(level, player, pos, state);
        Tooltip tooltip = new Tooltip(new ArrayList<>());
        for (Entry e : blockProviders) {
            if (e.blockClass().isInstance(state.getBlock())) e.provider().appendTooltip(tooltip, accessor, this);
        }
        return tooltip.lines();
    }
}
