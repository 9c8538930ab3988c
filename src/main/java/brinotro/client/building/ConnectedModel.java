/*
 * Loads and bakes a connected-texture block model from JSON. LOADER reads texture ids and a layer
 * flag into a Geometry, and its bake resolves them to atlas sprites and builds a Baked model. When
 * the block is rendered, getModelData computes packed per-face connection masks through
 * ConnectedLogic, taking a family option from the client config, and stores them under MASKS.
 * getQuads reads the masks back and, for each face, builds either the end texture or four quarter
 * quads chosen by that face's mask, caching the result by face and mask. quad and point turn
 * face-local rectangles into block coordinates, so one code path serves all six faces; without
 * masks, every face is built as mask 0.
 */
package brinotro.client.building;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;

import org.jetbrains.annotations.Nullable;

import brinotro.building.ConnectedLogic;
import brinotro.config.PoeClientConfig;

/**
 * Connected-texture model for building blocks. Each face is split into four
 * quarters whose pieces are chosen from a per-face connection mask.
 *
 * Textures:
 *   - "sheet"    a strip of five tiles indexed by piece; each face quarter
 *                uses half of a tile.
 *   - "glow"     optional overlay with the sheet's layout, baked emissive
 *                slightly above the face.
 *   - "end"      optional texture for the faces along the block's axis
 *                (and optional "end_glow").
 *   - "particle" optional; falls back to the end sprite, else the sheet.
 * Opacity: "layer": "translucent" renders translucent, otherwise cutout.
 */
public final class ConnectedModel {
    public static final ResourceLocation LOADER_ID =
            ResourceLocation.fromNamespaceAndPath("brinotro", "connected");

    /** Per-face connection masks of a block, packed into one value. */
    public static final ModelProperty<Long> MASKS = new ModelProperty<>();

    /**
     * Distance in block units that glow quads sit in front of their face, so they draw over the
     * base texture instead of z-fighting with it; e.g. a glow on the up face lies at y = 1.004.
     */
    private static final float GLOW_OFFSET = 0.004f;

    private ConnectedModel() {
    }

    /**
     * Only "sheet" is required: texture() reads it without checking, so a model without it fails
     * while parsing. The other textures become null when absent, and any "layer" value other than
     * "translucent" means cutout.
     */
    public static final IGeometryLoader<Geometry> LOADER = (json, context) -> new Geometry(
            texture(json, "sheet"),
            json.has("glow") ? texture(json, "glow") : null,
            json.has("end") ? texture(json, "end") : null,
            json.has("end_glow") ? texture(json, "end_glow") : null,
            json.has("layer") && json.get("layer").getAsString().equals("translucent"));

    private static ResourceLocation texture(JsonObject json, String key) {
        return ResourceLocation.parse(json.get(key).getAsString());
    }

    /**
     * Every sprite is looked up in the block atlas, so each texture named in the JSON has to be
     * stitched into that atlas.
     */
    private static Material material(ResourceLocation id) {
        return new Material(InventoryMenu.BLOCK_ATLAS, id);
    }

    /**
     * Unbaked form holding the texture ids; a null id marks an absent optional texture and stays
     * null as a sprite after baking.
     */
    public record Geometry(ResourceLocation sheet, @Nullable ResourceLocation glow,
            @Nullable ResourceLocation end,
            @Nullable ResourceLocation endGlow, boolean translucent)
            implements IUnbakedGeometry<Geometry> {
        @Override
        public BakedModel bake(IGeometryBakingContext context, ModelBaker baker,
                Function<Material, TextureAtlasSprite> sprites, ModelState state,
                ItemOverrides overrides) {
            // Passes null ids through as null sprites, which Baked checks to skip the glow and end
            // layers.
            Function<ResourceLocation, TextureAtlasSprite> get =
                    id -> id == null ? null : sprites.apply(material(id));
            TextureAtlasSprite particle = context.hasMaterial("particle")
                    ? sprites.apply(context.getMaterial("particle"))
                    : get.apply(end != null ? end : sheet);
            return new Baked(get.apply(sheet), get.apply(glow), get.apply(end),
                    get.apply(endGlow), particle, translucent, context.getTransforms());
        }
    }

    /**
     * Dynamic model whose quads depend on per-position masks from getModelData; the sprites are
     * fixed at bake time, so only the side and mask vary between calls, which lets getQuads cache
     * by those two alone.
     */
    public static final class Baked implements IDynamicBakedModel {
        private final TextureAtlasSprite sheet, glow, end, endGlow, particle;
        private final boolean translucent;
        private final ItemTransforms transforms;
        private final ChunkRenderTypeSet renderTypes;
        /** Quads per (face, mask), built once. */
        private final Map<Integer, List<BakedQuad>> cache = new ConcurrentHashMap<>();

        Baked(TextureAtlasSprite sheet, @Nullable TextureAtlasSprite glow,
                @Nullable TextureAtlasSprite end,
                @Nullable TextureAtlasSprite endGlow,
                TextureAtlasSprite particle, boolean translucent,
                ItemTransforms transforms) {
            this.sheet = sheet;
            this.glow = glow;
            this.end = end;
            this.endGlow = endGlow;
            this.particle = particle;
            this.translucent = translucent;
            this.transforms = transforms;
            // One chunk render type per model: translucent, else cutoutMipped, where sheet pixels
            // below the alpha cutoff are discarded.
            this.renderTypes = ChunkRenderTypeSet.of(translucent
                    ? net.minecraft.client.renderer.RenderType.translucent()
                    : net.minecraft.client.renderer.RenderType.cutoutMipped());
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state,
                ModelData data) {
            // The family option is used only once the client config spec has loaded; before that,
            // connections are computed with families off.
            boolean families = PoeClientConfig.SPEC.isLoaded()
                    && PoeClientConfig.CONNECT_BUILDING_FAMILIES.get();
            // All face masks are packed into one long under MASKS; getQuads unpacks a single
            // face's mask with ConnectedLogic.faceMask.
            return data.derive().with(MASKS, ConnectedLogic.masks(level, pos, state, families)).build();
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                RandomSource rand, ModelData data, @Nullable net.minecraft.client.renderer.RenderType renderType) {
            // Only culled faces are produced; the unculled pass (side null) gets nothing, so every
            // quad is subject to face culling against its neighbours.
            if (side == null) {
                return List.of();
            }
            // Null when the data carries no masks, for example data not built by getModelData; the
            // face is then treated as mask 0.
            Long masks = data.get(MASKS);
            // With an end texture, the faces along the block's axis (or top and
            // bottom when there is no block state) show the end instead of the sheet.
            boolean endFace = end != null && state != null && state.hasProperty(BlockStateProperties.AXIS)
                    ? side.getAxis() == state.getValue(BlockStateProperties.AXIS)
                    : end != null && state == null && side.getAxis() == Direction.Axis.Y;
            int mask = masks == null ? 0 : ConnectedLogic.faceMask(masks, side);
            // The face ordinal goes in bits 16 and up, with the mask or the end flag 0x8000 below
            // it; e.g. an end face on UP (ordinal 1) keys as 0x18000, and a sheet face on NORTH
            // (ordinal 2) with mask 5 keys as 0x20005. End and sheet keys stay apart as long as
            // masks stay below 0x8000.
            int key = endFace ? (side.ordinal() << 16) | 0x8000 : side.ordinal() << 16 | mask;
            // Each list is built once per key and the same list is returned afterwards, so callers
            // share it. renderType is not consulted: the set holds a single type, and every quad
            // of the face is returned for any request.
            return cache.computeIfAbsent(key, k -> endFace
                    ? endQuads(side)
                    : faceQuads(side, ConnectedLogic.pieces(mask)));
        }

        /**
         * A full-face end quad, plus an emissive end_glow quad GLOW_OFFSET in front when present;
         * end is non-null here because getQuads picks end faces only when end is set.
         */
        private List<BakedQuad> endQuads(Direction side) {
            List<BakedQuad> out = new ArrayList<>(2);
            out.add(quad(side, end, 0, 0, 1, 1, 0, 0, 1, 1, 0, false));
            if (endGlow != null) {
                out.add(quad(side, endGlow, 0, 0, 1, 1, 0, 0, 1, 1, GLOW_OFFSET, true));
            }
            return out;
        }

        /**
         * Four quarter quads from the sheet, then, if glow exists, the same four again from glow
         * with identical UVs, emissive and GLOW_OFFSET out, so the overlay lines up with the
         * sheet; pieces needs at least four entries in the quarter order of QUAD_X/QUAD_Y.
         */
        private List<BakedQuad> faceQuads(Direction side, ConnectedLogic.Piece[] pieces) {
            List<BakedQuad> out = new ArrayList<>(8);
            for (int layer = 0; layer < (glow != null ? 2 : 1); layer++) {
                TextureAtlasSprite sprite = layer == 0 ? sheet : glow;
                for (int q = 0; q < 4; q++) {
                    int sx = ConnectedLogic.QUAD_X[q], sy = ConnectedLogic.QUAD_Y[q];
                    // A negative sign picks the left or bottom half of the face; any other value
                    // picks the right or top half.
                    float x0 = sx < 0 ? 0 : 0.5f, x1 = x0 + 0.5f;
                    float y0 = sy < 0 ? 0 : 0.5f, y1 = y0 + 0.5f;
                    // half of the piece's tile in the five-tile strip
                    float tile = pieces[q].ordinal();
                    // Each tile spans 1/5 of the sprite width and a quarter takes the matching
                    // half, 0.1 wide; e.g. piece ordinal 2 on a right quarter gives u0 = 2.5 / 5 =
                    // 0.5 and u1 = 0.6. Ordinals above 4 would give u above 1, outside this
                    // sprite.
                    float u0 = (tile + (sx < 0 ? 0 : 0.5f)) / 5f, u1 = u0 + 0.1f;
                    // v grows downward, so an upper quarter (sy > 0) takes v 0 to 0.5 and any
                    // other quarter takes 0.5 to 1.
                    float v0 = sy > 0 ? 0 : 0.5f, v1 = v0 + 0.5f;
                    out.add(quad(side, sprite, x0, y0, x1, y1, u0, v0, u1, v1,
                            layer == 0 ? 0 : GLOW_OFFSET, layer == 1));
                }
            }
            return out;
        }

        /**
         * Corners given in face-local (x,y) of the unit cube; works for all
         * six faces through right/up vectors. u/v are 0..1 sprite coordinates
         * (v0 = top), mapped the same way on every face.
         */
        private BakedQuad quad(Direction side, TextureAtlasSprite sprite,
                float x0, float y0, float x1, float y1,
                float u0, float v0, float u1, float v1, float offset, boolean emissive) {
            // x runs along right and y along up, so the same face-local rectangles and UVs fit all
            // six faces.
            Direction right = ConnectedLogic.right(side);
            Direction up = ConnectedLogic.up(side);
            QuadBakingVertexConsumer builder = new QuadBakingVertexConsumer();
            builder.setSprite(sprite);
            builder.setDirection(side);
            // Tint index -1 keeps the quad out of block colour tinting; emissive quads also skip
            // shading and ambient occlusion so they keep full brightness.
            builder.setTintIndex(-1);
            builder.setShade(!emissive);
            builder.setHasAmbientOcclusion(!emissive);
            // corner order: (x0,y1) (x0,y0) (x1,y0) (x1,y1)
            float[][] corners = {{x0, y1, u0, v0}, {x0, y0, u0, v1},
                    {x1, y0, u1, v1}, {x1, y1, u1, v0}};
            // Higher y pairs with lower v, so the top of the face shows the top of the sprite
            // region; each vertex is white and uses the face direction as its normal.
            for (float[] c : corners) {
                float[] p = point(side, right, up, c[0], c[1], offset);
                builder.addVertex(p[0], p[1], p[2])
                        .setColor(255, 255, 255, 255)
                        .setUv(sprite.getU(c[2]), sprite.getV(c[3]))
                        .setNormal(side.getStepX(), side.getStepY(), side.getStepZ());
            }
            BakedQuad quad = builder.bakeQuad();
            // Applied after baking, this sets the baked vertices' light to the maximum so the glow
            // ignores world light.
            if (emissive) {
                QuadTransformers.settingMaxEmissivity().processInPlace(quad);
            }
            return quad;
        }

        /**
         * Maps a face-local corner to block coordinates in 0..1: start at the block centre, move
         * 0.5 + offset along the face normal onto the face, then along right and up by the
         * corner's distance from the face centre. E.g. on UP with offset 0 every corner gets y =
         * 1, and corner (0,0) lies half a block against both right and up.
         */
        private static float[] point(Direction side, Direction right, Direction up,
                float cornerX, float cornerY, float offset) {
            float[] p = new float[3];
            float[] n = {side.getStepX(), side.getStepY(), side.getStepZ()};
            float[] r = {right.getStepX(), right.getStepY(), right.getStepZ()};
            float[] u = {up.getStepX(), up.getStepY(), up.getStepZ()};
            for (int i = 0; i < 3; i++) {
                p[i] = 0.5f + n[i] * (0.5f + offset)
                        + r[i] * (cornerX - 0.5f)
                        + u[i] * (cornerY - 0.5f);
            }
            return p;
        }

        @Override
        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
            return renderTypes;
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            // Items use the translucent item sheet or the cutout block sheet, matching the chunk
            // render type.
            return List.of(translucent ? Sheets.translucentItemSheet() : Sheets.cutoutBlockSheet());
        }

        @Override
        public boolean useAmbientOcclusion() {
            // Translucent models turn ambient occlusion off for the whole model; cutout keeps it,
            // though emissive quads opt out one by one.
            return !translucent;
        }

        @Override
        public boolean isGui3d() {
            return true;
        }

        @Override
        public boolean usesBlockLight() {
            return true;
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            // Particles ignore connections, so both variants return the sprite chosen at bake
            // time.
            return particle;
        }

        @Override
        public TextureAtlasSprite getParticleIcon(ModelData data) {
            return particle;
        }

        @Override
        public ItemTransforms getTransforms() {
            return transforms;
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }
    }
}
