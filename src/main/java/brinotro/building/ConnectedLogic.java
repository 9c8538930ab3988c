package brinotro.building;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Máscara de conectividade de cada face: 8 vizinhos à volta da face, 1 bit cada, e quadrantes
 * <b>CIMA-ESQUERDA, CIMA-DIREITA, BAIXO-ESQUERDA, BAIXO-DIREITA</b>. Cada quadrante devolve uma {@link Piece}.
 */
public final class ConnectedLogic {
    /** Tipo de peça de um quadrante; {@code INNER} é o canto interior (lados ligados, diagonal não). */
    public enum Piece { ISOLATED, CENTER, HORIZONTAL, VERTICAL, INNER }

    private ConnectedLogic() {}

    /** @param side vizinho lateral ligado; @param vertical vizinho vertical ligado; @param diagonal canto ligado. */
    public static Piece piece(boolean side, boolean vertical, boolean diagonal) {
        // With neither the side nor the vertical neighbour connected, the diagonal is ignored; an
        // isolated corner never makes a piece.
        if (!side && !vertical) return Piece.ISOLATED;
        if (side && !vertical) return Piece.HORIZONTAL;
        if (!side) return Piece.VERTICAL;
        // The diagonal only matters when both sides connect: a connected corner fills in to
        // CENTER, and an open one leaves an inner notch.
        return diagonal ? Piece.CENTER : Piece.INNER;
    }

    /** Ordem canónica dos 8 vizinhos em volta da face: 4 lados (esquerda, direita, baixo, cima) e depois os 4 cantos. */
    public static final int[] NEIGHBOR_X = {-1, 1, 0, 0, -1, 1, -1, 1};
    /**
     * Index k here is bit k of the mask, and pieces() hard-codes these indices (0/1 sides, 2/3
     * bottom/top, 4 to 7 corners), so the order cannot change on its own.
     */
    public static final int[] NEIGHBOR_Y = {0, 0, -1, 1, -1, -1, 1, 1};
    /** Sinal horizontal/vertical de cada quadrante (CE, CD, BE, BD), na ordem de {@link #pieces}. */
    public static final int[] QUAD_X = {-1, 1, -1, 1};
    public static final int[] QUAD_Y = {1, 1, -1, -1};

    /** As 4 peças da máscara, na ordem {@code CE, CD, BE, BD}. */
    public static Piece[] pieces(int mask) {
        Piece[] out = new Piece[4];
        for (int q = 0; q < 4; q++) {
            int sx = QUAD_X[q];
            int sy = QUAD_Y[q];
            // Example for q=0 (top-left, sx=-1, sy=1): side is bit 0, vertical bit 3, diagonal bit
            // 6. Mask 0b1001 gives INNER; adding bit 6 gives CENTER.
            boolean side = bit(mask, sx < 0 ? 0 : 1);
            boolean vertical = bit(mask, sy < 0 ? 2 : 3);
            // Corner index follows NEIGHBOR_X/Y: 4=(-1,-1), 5=(1,-1), 6=(-1,1), 7=(1,1).
            boolean diagonal = bit(mask, sy < 0 ? (sx < 0 ? 4 : 5) : (sx < 0 ? 6 : 7));
            out[q] = piece(side, vertical, diagonal);
        }
        return out;
    }

    private static boolean bit(int mask, int k) {
        return ((mask >> k) & 1) != 0;
    }

    /** "Direita" no plano de quem olha para a face: NORTH→O, SOUTH→E, EAST→N, WEST→S; no topo/fundo é leste. */
    public static Direction right(Direction face) {
        return switch (face) {
            case NORTH -> Direction.WEST;
            case SOUTH -> Direction.EAST;
            case EAST -> Direction.NORTH;
            case WEST -> Direction.SOUTH;
            case UP, DOWN -> Direction.EAST;
        };
    }

    /** "Cima" no plano de quem olha para a face: UP olha para norte, DOWN para sul, qualquer lateral para cima. */
    public static Direction up(Direction face) {
        return switch (face) {
            case UP -> Direction.NORTH;
            case DOWN -> Direction.SOUTH;
            default -> Direction.UP;
        };
    }

    /** Máscara de uma face: o bit k fica ligado se o vizinho k se liga a este bloco e o bloco à frente
     *  desse vizinho (na direção da face) <b>não</b> se liga, ou seja, não o tapa. */
    public static int mask(BlockGetter level, BlockPos pos, BlockState self, Direction face, boolean families) {
        Direction right = right(face);
        Direction up = up(face);
        int mask = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos front = new BlockPos.MutableBlockPos();
        for (int k = 0; k < 8; k++) {
            int sx = NEIGHBOR_X[k];
            int sy = NEIGHBOR_Y[k];
                // World position is pos + right*sx + up*sy. On a NORTH face right is WEST, so k=0
                // (sx=-1) is the block one step east.
                at.set(pos.getX() + right.getStepX() * sx + up.getStepX() * sy,
                       pos.getY() + right.getStepY() * sx + up.getStepY() * sy,
                       pos.getZ() + right.getStepZ() * sx + up.getStepZ() * sy);
            // Every neighbour that allowed() rejects leaves its bit at 0.
            if (!allowed(self, face, sx, sy, right, up)) continue;

            BlockState other = level.getBlockState(at);
            if (!connects(self, other, families)) continue;
            // A connecting block in front of the neighbour hides the seam, so the bit stays off
            // and this face draws an edge there.
            front.setWithOffset(at, face);
            BlockState covered = level.getBlockState(front);
            if (!connects(self, covered, families)) mask |= 1 << k;
        }
        return mask;
    }

    /** Limita a conectividade conforme o modo do tipo: AXIS só liga ao longo do eixo do bloco (sem cantos
     *  e nunca nas faces das pontas), HORIZONTAL só a vizinhos no mesmo nível Y, os restantes a todos. */
    private static boolean allowed(BlockState self, Direction face, int sx, int sy, Direction right, Direction up) {
        BuildingType type = BuildingType.of(self.getBlock());
        // Blocks with no BuildingType always get a mask of 0.
        if (type == null) return false;
        switch (type.mode()) {
            case AXIS -> {
                Direction.Axis axis = self.hasProperty(BlockStateProperties.AXIS)
                        ? self.getValue(BlockStateProperties.AXIS)
                        : Direction.Axis.Y; // pilar não orientado usa o eixo Y por defeito
                // End faces of an axis block never connect.
                if (face.getAxis() == axis) return false;
                if (sx != 0 && sy != 0) return false; // sem cantos
                Direction step = sx != 0 ? right : up;
                // Only neighbours stepping along the axis count. For axis Y on a side face, up is
                // UP, so only k=2 and k=3 can be set.
                return step.getAxis() == axis;
            }
            case HORIZONTAL -> {
                // Só vizinhos à mesma altura.
                int dy = right.getStepY() * sx + up.getStepY() * sy;
                // On UP/DOWN faces right and up are horizontal, so all 8 pass. On side faces only
                // k=0 and k=1 pass, because corners have sy≠0.
                return dy == 0;
            }
            default -> {
                return true;
            }
        }
    }

    /** Liga ao mesmo bloco ou, com {@code families}, a outro tipo da mesma família. */
    public static boolean connects(BlockState self, BlockState other, boolean families) {
        if (other.getBlock() == self.getBlock()) {
            // Blocos com eixo só se ligam se o eixo for o mesmo.
            if (self.hasProperty(BlockStateProperties.AXIS) && other.hasProperty(BlockStateProperties.AXIS)) {
                // Same block with a differing axis does not connect, and does not join a family
                // either.
                return self.getValue(BlockStateProperties.AXIS) == other.getValue(BlockStateProperties.AXIS);
            }
            return true;
        }
        if (!families) return false;
        BuildingType a = BuildingType.of(self.getBlock());
        BuildingType b = BuildingType.of(other.getBlock());
        // A null family never links two different blocks.
        return a != null && b != null && a.family() != null && a.family() == b.family();
    }

    /** As 6 máscaras de uma vez num long, 8 bits por face (índice {@link Direction#get3DDataValue}). */
    public static long masks(BlockGetter level, BlockPos pos, BlockState self, boolean families) {
        long all = 0;
        // The cast to long must come before the shift: a face with index 5 shifts by 40, which
        // would overflow an int.
        for (Direction face : Direction.values()) all |= (long) mask(level, pos, self, face, families) << (face.get3DDataValue() * 8);
        return all;
    }

    /** Lê a máscara de uma face a partir do valor de {@link #masks}. */
    public static int faceMask(long masks, Direction face) {
        // The 0xFF keeps only this face's 8 bits and drops the higher faces.
        return (int) (masks >> (face.get3DDataValue() * 8) & 0xFF);
    }

}
