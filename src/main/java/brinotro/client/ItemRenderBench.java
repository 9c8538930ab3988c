/*
 * Benchmarks item icons by drawing every item whose registry namespace is brinotro: first one
 * untimed warm-up pass, then 100 timed draws per item, flushing and waiting for the GPU so the
 * measured span covers the actual drawing. For each item it records microseconds per icon, the
 * model's quad count and whether the model uses a custom renderer. It then sorts the results
 * slowest first, writes a table with the total to a text file in the game directory, and logs the
 * total.
 */
package brinotro.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.opengl.GL11;

import brinotro.BrinoTro;

/**
 * Desenha todos os ícones do mod, medindo o tempo de cada um — como um quadro do JEI
 * com tudo, só que sem depender do JEI estar instalado.
 * Grava {@code poe_bench_itens.txt} no diretório do jogo.
 */
public final class ItemRenderBench {

    /**
     * Indices 0–99 map to columns 0–19 and rows 0–4, so x goes up to 342 and y up to 72.
     */
    private static final int REPEAT = 100; // desenhos por item, em grade de 20 colunas de 18px

    private ItemRenderBench() {}

    private record Result(String id, double microsPerIcon, int quads, boolean custom) {}

    public static Path run() {
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        GuiGraphics g = new GuiGraphics(mc, buffers);
        // A fixed seed keeps the quad lists identical from run to run.
        RandomSource random = RandomSource.create(42L);
        List<Result> results = new ArrayList<>();

        // Uma passada de descarte, para aquecer antes de medir
        for (Item item : items()) {
            g.renderItem(new ItemStack(item), 0, 0);
        }
        g.flush();
        GL11.glFinish();

        for (Item item : items()) {
            ItemStack stack = new ItemStack(item);
            BakedModel model = mc.getItemRenderer().getModel(stack, mc.level, mc.player, 0);
            // Counts the direction-less quads plus those of all six faces.
            int quads = model.getQuads(null, null, random).size();
            for (Direction d : Direction.values()) {
                quads += model.getQuads(null, d, random).size();
            }

            long start = System.nanoTime();
            for (int i = 0; i < REPEAT; i++) {
                g.renderItem(stack, (i % 20) * 18, (i / 20) * 18);
            }
            g.flush();
            GL11.glFinish(); // espera a GPU: senão medimos só a pressa da CPU
            // Example: 100 draws taking 2,500,000 ns give 25 µs per icon.
            double micros = (System.nanoTime() - start) / 1000.0 / REPEAT;
            results.add(new Result(BuiltInRegistries.ITEM.getKey(item).getPath(), micros, quads, model.isCustomRenderer()));
        }
        RenderSystem.assertOnRenderThread();

        // Slowest first.
        results.sort((a, b) -> Double.compare(b.microsPerIcon(), a.microsPerIcon()));
        // The sum of the per-icon times is the cost of drawing each icon once; it is divided by
        // 1000 to get milliseconds.
        double total = results.stream().mapToDouble(Result::microsPerIcon).sum();

        StringBuilder out = new StringBuilder();
        out.append(String.format(Locale.ROOT, "Ícones do Power of Energy: %d itens, %.2f ms para desenhar todos uma vez (1 quadro do JEI com tudo)%n%n",
                results.size(), total / 1000.0));
        out.append(String.format(Locale.ROOT, "%-44s %10s %8s %s%n", "item", "µs/ícone", "quads", "código próprio"));
        for (Result r : results) {
            out.append(String.format(Locale.ROOT, "%-44s %10.1f %8d %s%n", r.id(), r.microsPerIcon(), r.quads(), r.custom() ? "sim" : ""));
        }

        Path file = mc.gameDirectory.toPath().resolve("poe_bench_itens.txt");
        try {
            Files.writeString(file, out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            BrinoTro.LOGGER.error("Não deu para gravar {}", file, e);
        }
        BrinoTro.LOGGER.info("Teste dos ícones: {} itens, {} ms no total; lista em {}",
                results.size(), String.format(Locale.ROOT, "%.2f", total / 1000.0), file);
        return file;
    }

    private static List<Item> items() {
        List<Item> list = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id.getNamespace().equals("brinotro")) {
                list.add(item);
            }
        }
        return list;
    }
}
