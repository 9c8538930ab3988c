// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    public static final Codec<Tool> CODEC = RecordCodecBuilder.create(i -> i.group(
            Rule.CODEC.listOf().fieldOf("rules").forGetter(Tool::rules),
            Codec.FLOAT.optionalFieldOf("default_mining_speed", 1.0F).forGetter(Tool::defaultMiningSpeed),
            Codec.INT.optionalFieldOf("damage_per_block", 1).forGetter(Tool::damagePerBlock)
    ).apply(i, Tool::new));

    // a primeira regra com velocidade que vale para o bloco; senão a velocidade padrão
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) if (rule.speed().isPresent() && rule.matches(state)) return rule.speed().get();
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules)
            if (rule.correctForDrops().isPresent() && rule.matches(state)) return rule.correctForDrops().get();
        return false;
    }

    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        /**
         * The blocks field here reads and writes only a list of block ids. The game's
         * homogeneous-list codec also accepts a single id or a "#" tag reference, and it writes
         * named tags back as tags.
         */
        static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.BLOCK.holderByNameCodec().listOf().<HolderSet<Block>>xmap(HolderSet::direct, HolderSet::contents).fieldOf("blocks").forGetter(Rule::blocks),
                Codec.FLOAT.optionalFieldOf("speed").forGetter(Rule::speed),
                Codec.BOOL.optionalFieldOf("correct_for_drops").forGetter(Rule::correctForDrops)
        ).apply(i, Rule::new));

        boolean matches(BlockState state) {
            return blocks.unwrapKey().map(state::is).orElseGet(() -> blocks.contains(state.getBlock().builtInRegistryHolder()));
        }

        public static Rule minesAndDrops(List<Block> blocks, float speed) {
            return new Rule(direct(blocks), Optional.of(speed), Optional.of(true));
        }

        public static Rule minesAndDrops(TagKey<Block> tag, float speed) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(tag), Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(TagKey<Block> tag) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(tag), Optional.empty(), Optional.of(false));
        }

        public static Rule overrideSpeed(TagKey<Block> tag, float speed) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(tag), Optional.of(speed), Optional.empty());
        }

        public static Rule overrideSpeed(List<Block> blocks, float speed) {
            return new Rule(direct(blocks), Optional.of(speed), Optional.empty());
        }

        private static HolderSet<Block> direct(List<Block> blocks) {
            return HolderSet.direct(blocks.stream().map(Block::builtInRegistryHolder).toList());
        }
    }
}
