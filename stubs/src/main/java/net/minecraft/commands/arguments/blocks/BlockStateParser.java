// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Optional;

/** Lê "ns:bloco[prop=valor,...]" num BlockState. */
public class BlockStateParser {
    private static CommandSyntaxException error(String message, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != '[' && reader.peek() != '{' && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.tryParse(name);
        if (id == null) throw error("Invalid block id: " + name, reader);
        Optional<? extends net.minecraft.core.Holder<Block>> holder = lookup.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) throw error("Unknown block type '" + id + "'", reader);
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                // A property given twice is not rejected in this stub: the later value overwrites
                // the earlier one, where the game throws a duplicate-property error.
                String key = reader.readString();
                Property<?> property = block.getStateDefinition().getProperty(key);
                if (property == null) throw error("Block " + id + " does not have property '" + key + "'", reader);
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                String value = reader.readString();
                state = setValue(state, property, value, reader);
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                }
            }
            reader.expect(']');
        }
        // allowNbt is ignored, so a '{' always throws in this stub, while the game parses block
        // NBT when allowNbt is true.
        if (reader.canRead() && reader.peek() == '{') throw error("Block NBT is not allowed here", reader);
        return new BlockResult(state);
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String value,
                                                                 StringReader reader) throws CommandSyntaxException {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty()) throw error("Block property '" + property.getName() + "' does not accept '" + value + "'", reader);
        return state.setValue(property, parsed.get());
    }

    public record BlockResult(BlockState blockState) {}
}
