// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Comandos do servidor: a árvore é montada pelos ouvintes do RegisterCommandsEvent. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        registerVanilla();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Executa uma linha de comando (com ou sem '/'); erros vão para a origem. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
        }
    }

    private static final SimpleCommandExceptionType INCORRECT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType NOT_SET = new SimpleCommandExceptionType(new LiteralMessage("Could not set the block"));
    private static final SimpleCommandExceptionType NOT_FILLED = new SimpleCommandExceptionType(new LiteralMessage("No blocks were filled"));

    private interface Vanilla { int run(CommandSourceStack source, String[] args) throws CommandSyntaxException; }

    // Um comando do jogo (nível 2): as palavras depois do nome são lidas pelo próprio comando.
    private void vanilla(String name, Vanilla command) {
        ArgumentType<String> rest = reader -> {
            String text = reader.getString().substring(reader.getCursor());
            reader.setCursor(reader.getTotalLength());
            return text;
        };
        // Each of these commands takes its words through one greedy argument split on single
        // spaces, so bad input of any kind ends in the one "Incorrect argument" error, where
        // Minecraft's typed arguments give their own messages and suggestions.
        dispatcher.register(literal(name).requires(s -> s.hasPermission(2)).then(argument("args", rest).executes(c -> {
            try {
                return command.run(c.getSource(), StringArgumentType.getString(c, "args").split(" "));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                throw INCORRECT.create();
            }
        })));
    }

    // Os comandos do jogo que a própria mod manda (ScreenshotTour, FpsBenchmark), só nas formas que ela usa, o /reload e o
    // execute in, que leva às outras dimensões.
    private void registerVanilla() {
        dispatcher.register(literal("reload").requires(s -> s.hasPermission(2)).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            ReloadableServerResources.loadResources(c.getSource().getServer());
            return 1;
        }));
        vanilla("time", (source, a) -> {                     // time set <tiques>
            // Only a whole number of ticks is accepted; Minecraft also takes day, noon, night and
            // midnight and values with unit suffixes.
            if (!a[0].equals("set")) throw INCORRECT.create();
            int time = Integer.parseInt(a[1]);
            for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(time);
            return feedback(source, "Set the time to " + time);
        });
        vanilla("weather", (source, a) -> {                  // weather clear
            if (!a[0].equals("clear")) throw INCORRECT.create();
            for (ServerLevel level : source.getServer().getAllLevels()) {
                // Only the rain and thunder levels of each level are zeroed; Minecraft sets the
                // clear-weather timers on the overworld instead.
                level.setRainLevel(0);
                level.setThunderLevel(0);
            }
            return feedback(source, "Set the weather to clear");
        });
        vanilla("gamerule", (source, a) -> {                 // gamerule <regra> true|false
            // Only boolean rules can be set and there is no query form; Minecraft also sets
            // integer rules and reports a rule's value when none is given.
            if (!(source.getServer().getGameRules().getRule(a[0]) instanceof GameRules.BooleanValue rule)
                    || !a[1].matches("true|false")) throw INCORRECT.create();
            rule.set(Boolean.parseBoolean(a[1]));
            return feedback(source, "Gamerule " + a[0] + " is now set to: " + a[1]);
        });
        vanilla("gamemode", (source, a) -> {                 // gamemode <modo>
            GameType mode = GameType.valueOf(a[0].toUpperCase(Locale.ROOT));
            // Always the source's own player; Minecraft also accepts a target selector here.
            source.getPlayerOrException().setGameMode(mode);
            return feedback(source, "Set own game mode to " + a[0]);
        });
        vanilla("give", (source, a) -> {                     // give <alvos> <item>[componentes] [quantidade]
            int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
            List<ServerPlayer> players = players(source, a[0]);
            for (ServerPlayer player : players) player.getInventory().placeItemBackInInventory(item(a[1], count));
            return feedback(source, "Gave " + count + " [" + a[1] + "] to " + players.size() + " player(s)");
        });
        vanilla("clear", (source, a) -> {                    // clear <alvos>
            List<ServerPlayer> players = players(source, a[0]);
            for (ServerPlayer player : players) player.getInventory().clearContent();
            return feedback(source, "Removed items from " + players.size() + " player(s)");
        });
        vanilla("item", (source, a) -> {                     // item replace entity <alvos> <slot> with <item>[componentes]
            if (!a[0].equals("replace") || !a[1].equals("entity") || !a[4].equals("with")) throw INCORRECT.create();
            List<ServerPlayer> players = players(source, a[2]);
            String[] slot = a[3].split("\\.");
            for (ServerPlayer player : players) {
                ItemStack stack = item(a[5], 1);
                switch (slot[0]) {
                    case "hotbar" -> player.getInventory().setItem(Integer.parseInt(slot[1]), stack);
                    case "inventory" -> player.getInventory().setItem(9 + Integer.parseInt(slot[1]), stack);
                    // A bare "weapon" slot has no second part and fails here as a bad argument,
                    // while Minecraft reads it as the main hand.
                    case "armor", "weapon" -> player.setItemSlot(EquipmentSlot.byName(slot[1]), stack);
                    default -> throw INCORRECT.create();
                }
            }
            return feedback(source, "Replaced a slot on " + players.size() + " entities with " + a[5]);
        });
        vanilla("tp", (source, a) -> {                       // tp <alvos> <x> <y> <z> [giro inclinação], com ~ relativo
            Vec3 at = source.getPosition();
            double x = coordinate(a[1], at.x), y = coordinate(a[2], at.y), z = coordinate(a[3], at.z);
            List<ServerPlayer> players = players(source, a[0]);
            for (ServerPlayer player : players) {
                player.teleportTo(source.getLevel(), x, y, z, a.length > 5 ? Float.parseFloat(a[4]) : player.getYRot(),
                        a.length > 5 ? Float.parseFloat(a[5]) : player.getXRot());
            }
            return feedback(source, String.format(Locale.ROOT, "Teleported %d player(s) to %.2f, %.2f, %.2f", players.size(), x, y, z));
        });
        vanilla("execute", (source, a) -> {                  // execute in <dimensão> run <comando>
            if (!a[0].equals("in") || !a[2].equals("run")) throw INCORRECT.create();
            ServerLevel level = source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(a[1])));
            if (level == null) throw INCORRECT.create();
            return dispatcher.execute(String.join(" ", Arrays.copyOfRange(a, 3, a.length)), source.withLevel(level));
        });
        vanilla("kill", (source, a) -> {                     // kill @s | @e[type=...,tag=...]
            List<Entity> targets = new ArrayList<>();
            // Only @s and @e with type and tag filters are understood; Minecraft takes any
            // selector, and a bare kill kills the source.
            if (a[0].equals("@s") && source.getEntity() != null) targets.add(source.getEntity());
            else if (a[0].startsWith("@e")) {
                for (ServerLevel level : source.getServer().getAllLevels())
                    for (Entity entity : level.getAllEntities())
                        if (!entity.isRemoved() && matches(entity, a[0].substring(2))) targets.add(entity);
            } else throw INCORRECT.create();
            if (targets.isEmpty()) throw NO_ENTITY.create();
            targets.forEach(Entity::kill);
            return feedback(source, "Killed " + targets.size() + " entities");
        });
        vanilla("attribute", (source, a) -> {                // attribute <alvos> <atributo> modifier add <id> <valor> <operação>
            if (!a[2].equals("modifier") || !a[3].equals("add")) throw INCORRECT.create();
            var attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(a[1])).orElseThrow(INCORRECT::create);
            AttributeModifier.Operation operation = null;
            for (var op : AttributeModifier.Operation.values()) if (op.getSerializedName().equals(a[6])) operation = op;
            if (operation == null) throw INCORRECT.create();
            for (ServerPlayer player : players(source, a[0])) {
                var instance = player.getAttribute(attribute);
                if (instance == null) throw INCORRECT.create();
                // The modifier is added as transient, so it is not saved with the player;
                // Minecraft adds it as permanent.
                instance.addTransientModifier(new AttributeModifier(ResourceLocation.parse(a[4]), Double.parseDouble(a[5]), operation));
            }
            return feedback(source, "Added modifier " + a[4] + " to attribute " + a[1]);
        });
        vanilla("setblock", (source, a) -> {                 // setblock <x> <y> <z> <bloco>[estado][{dados}]
            BlockPos pos = blockPos(a, 0);
            int data = a[3].indexOf('{');
            if (!source.getLevel().setBlockAndUpdate(pos, block(data < 0 ? a[3] : a[3].substring(0, data)))) throw NOT_SET.create();
            // os dados vão ao block entity (o SNBT lido pelo Gson tolerante, como no summon)
            BlockEntity be = source.getLevel().getBlockEntity(pos);
            if (data >= 0 && be != null)
                be.loadWithComponents((CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, JsonParser.parseString(a[3].substring(data))), source.getLevel().registryAccess());
            return feedback(source, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        });
        vanilla("fill", (source, a) -> {                     // fill <x1> <y1> <z1> <x2> <y2> <z2> <bloco>[estado]
            BlockState state = block(a[6]);
            int count = 0;
            // No limit is put on the volume filled, unlike Minecraft, which rejects areas larger
            // than its block-modification limit.
            for (BlockPos pos : BlockPos.betweenClosed(blockPos(a, 0), blockPos(a, 3)))
                if (source.getLevel().setBlockAndUpdate(pos, state)) count++;
            if (count == 0) throw NOT_FILLED.create();
            return feedback(source, "Successfully filled " + count + " block(s)");
        });
        vanilla("summon", (source, a) -> {                   // summon <tipo> <x> <y> <z> [{Tags:[..],Rotation:[..],HandItems:[..]}]
            Entity entity = EntityType.byString(a[0]).orElseThrow(INCORRECT::create).create(source.getLevel());
            // o SNBT é lido pelo Gson tolerante: chaves sem aspas; "90f" e "1b" vêm como texto
            JsonObject nbt = a.length > 4 ? JsonParser.parseString(a[4]).getAsJsonObject() : new JsonObject();
            JsonArray rotation = nbt.has("Rotation") ? nbt.getAsJsonArray("Rotation") : null;
            // Only Rotation, Tags and HandItems are read from the data, and the position must be
            // given; Minecraft loads all the entity data and defaults the position to the
            // source's.
            entity.moveTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                    rotation == null ? 0 : rotation.get(0).getAsFloat(), rotation == null ? 0 : rotation.get(1).getAsFloat());
            if (nbt.has("Tags")) nbt.getAsJsonArray("Tags").forEach(tag -> entity.getTags().add(tag.getAsString()));
            JsonArray hands = nbt.has("HandItems") ? nbt.getAsJsonArray("HandItems") : new JsonArray();
            for (int i = 0; i < hands.size(); i++) {
                if (hands.get(i).getAsJsonObject().isEmpty() || !(entity instanceof LivingEntity living)) continue;
                living.setItemSlot(i == 0 ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND,
                        ItemStack.CODEC.parse(JsonOps.INSTANCE, hands.get(i)).getOrThrow(IllegalArgumentException::new));
            }
            source.getLevel().addFreshEntity(entity);
            return feedback(source, "Summoned new " + entity.getName().getString());
        });
    }

    private static int feedback(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Component.literal(message), true);
        return 1;
    }

    private static List<ServerPlayer> players(CommandSourceStack source, String selector) throws CommandSyntaxException {
        List<ServerPlayer> players = new EntitySelector(selector).findPlayers(source);
        if (players.isEmpty()) throw EntitySelector.NO_PLAYERS_FOUND.create();
        return players;
    }

    // Filtros do seletor @e: [type=...,tag=...].
    private static boolean matches(Entity entity, String filters) {
        if (filters.isEmpty()) return true;
        if (!filters.startsWith("[") || !filters.endsWith("]")) throw new IllegalArgumentException(filters);
        for (String filter : filters.substring(1, filters.length() - 1).split(",")) {
            String[] kv = filter.split("=", 2);
            boolean ok = switch (kv[0]) {
                case "type" -> BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(ResourceLocation.parse(kv[1]));
                case "tag" -> entity.getTags().contains(kv[1]);
                default -> throw new IllegalArgumentException(kv[0]);
            };
            if (!ok) return false;
        }
        return true;
    }

    private static BlockPos blockPos(String[] a, int i) {
        // Coordinates must be plain integers, so the ~ and ^ forms that Minecraft's setblock and
        // fill accept fail here as bad arguments.
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    // "ns:bloco[prop=valor,...]"
    private static BlockState block(String text) throws CommandSyntaxException {
        return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), text, false).blockState();
    }

    private static double coordinate(String text, double origin) {
        if (!text.startsWith("~")) return Double.parseDouble(text);
        // Only ~ relative coordinates are handled; Minecraft's local ^ coordinates fail to parse
        // here.
        return origin + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0);
    }

    // "ns:item[ns:componente=valor,...]" (valores em SNBT simples: números e textos entre aspas); "air" é o vazio.
    private static ItemStack item(String text, int count) {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        if (ResourceLocation.parse(id).equals(ResourceLocation.withDefaultNamespace("air"))) return ItemStack.EMPTY;
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("count", count);
        if (open >= 0) {
            if (!text.endsWith("]")) throw new IllegalArgumentException(text);
            JsonObject components = new JsonObject();
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                components.add(kv[0], JsonParser.parseString(kv[1]));
            }
            json.add("components", components);
        }
        return ItemStack.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(IllegalArgumentException::new);
    }

    /**
     * Only DEDICATED exists here; Minecraft also has ALL and INTEGRATED.
     */
    public enum CommandSelection { DEDICATED }
}
