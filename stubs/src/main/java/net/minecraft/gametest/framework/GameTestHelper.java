// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) { this.testInfo = testInfo; }

    public ServerLevel getLevel() { return testInfo.getLevel(); }
    public long getTick() { return testInfo.getTick(); }

    // posições relativas à origem do teste
    public BlockPos absolutePos(BlockPos rel) { return testInfo.getStructureBlockPos().offset(rel); }
    public Vec3 absoluteVec(Vec3 rel) {
        BlockPos o = testInfo.getStructureBlockPos();
        return new Vec3(rel.x + o.getX(), rel.y + o.getY(), rel.z + o.getZ());
    }
    /**
     * The entity search box here is the origin block grown by 32 in every direction, not the test
     * structure's bounds that Minecraft uses.
     */
    private AABB bounds() { return new AABB(absolutePos(BlockPos.ZERO)).inflate(32); }

    public BlockState getBlockState(BlockPos pos) { return getLevel().getBlockState(absolutePos(pos)); }
    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }
    public void setBlock(BlockPos pos, BlockState state) { getLevel().setBlock(absolutePos(pos), state, 3); }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity be = getLevel().getBlockEntity(absolutePos(pos));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + pos);
        return (T) be;
    }

    public void setDayTime(int time) { getLevel().setDayTime(time); }

    // jogadores de teste
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerLevel level = getLevel();
        // o jogador de teste conta sempre como criativo (e nunca espectador), qualquer que seja o modo de jogo
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override public boolean isCreative() { return true; }
            @Override public boolean isSpectator() { return false; }
        };
        player.setGameMode(GameType.CREATIVE);
        Vec3 at = absoluteVec(new Vec3(0.5, 1, 0.5));
        player.moveTo(at.x, at.y, at.z);
        // This stub's placeNewPlayer takes only the player, while Minecraft's also needs a network
        // connection and a login cookie, which its helper builds from an embedded channel.
        level.getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    // entidades
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) { return spawn(type, Vec3.atBottomCenterOf(pos)); }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        E e = type.create(getLevel());
        if (e == null) throw new NullPointerException("Failed to create entity " + EntityType.getKey(type));
        if (e instanceof Mob mob) mob.setPersistenceRequired();
        Vec3 abs = absoluteVec(pos);
        e.moveTo(abs.x, abs.y, abs.z, e.getYRot(), e.getXRot());
        getLevel().addFreshEntity(e);
        return e;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) {
        E e = spawn(type, pos);
        e.setNoAi(true);
        return e;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 pos) {
        E e = spawn(type, pos);
        e.setNoAi(true);
        return e;
    }

    public <E extends Entity> List<E> getEntities(EntityType<E> type) {
        return getLevel().getEntities(type, bounds(), Entity::isAlive);
    }

    // asserções
    public void assertTrue(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    public void assertFalse(boolean condition, String message) { if (condition) throw new GameTestAssertException(message); }

    public <N> void assertValueEqual(N actual, N expected, String name) {
        if (!Objects.equals(actual, expected))
            throw new GameTestAssertException("Expected " + name + " to be " + expected + ", but was " + actual);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + state.getBlock());
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw new GameTestAssertException("Did not expect " + block + " at " + pos);
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double radius) {
        Vec3 c = Vec3.atBottomCenterOf(absolutePos(pos));
        for (ItemEntity e : getLevel().getEntities(EntityType.ITEM, new AABB(absolutePos(pos)).inflate(radius), Entity::isAlive))
            if (e.getItem().is(item) && e.position().closerThan(c, radius)) return;
        throw new GameTestAssertException("Expected " + item + " item at " + pos);
    }


    // controle do teste
    public void succeed() { testInfo.succeed(); }

    // repete a verificação a cada tick; passa quando não lança
    public void succeedWhen(Runnable check) {
        testInfo.onEveryTick(() -> {
            try {
                check.run();
                testInfo.succeed();
            } catch (GameTestAssertException e) {
                testInfo.lastAssertion = e; // ainda não
            }
        });
    }


    public void runAfterDelay(long ticks, Runnable task) { testInfo.runAfter(ticks, task); }

    public GameTestSequence startSequence() {
        GameTestSequence s = new GameTestSequence(testInfo);
        testInfo.sequences.add(s);
        return s;
    }
}
