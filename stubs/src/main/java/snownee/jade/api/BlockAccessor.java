// Substituto simples da API do Jade (stand-in): só os membros que o mod usa.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAccessor extends Accessor<net.minecraft.world.phys.BlockHitResult> {
    BlockPos getPosition();

    BlockState getBlockState();
}
