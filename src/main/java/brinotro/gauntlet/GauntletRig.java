/*
 * Fixed placement constants for the gauntlet's jointed model, plus the name strings for its model
 * parts. The values are plain numbers that other code reads. The name helpers join a fixed prefix
 * with the given tier, finger or segment number and do no range checks.
 */
package brinotro.gauntlet;

/**
 * The gauntlet's articulated model, in Blockbench pixel coordinates.
 */
public final class GauntletRig {

    // ── Arm fit ───────────────────────────────────────────────────────────────

    public static final float ARM_SCALE = 0.72F;

    public static final float ARM_END = 10F;

    public static final float ARM_CENTER = 1F;

    /** Fit scale over a bare arm. */
    public static final float FIT_BARE = 0.80F;

    /** Fit scale over the exosuit. */
    public static final float FIT_EXOSUIT = 1.00F;

    /** Fit scale over other armour. */
    public static final float FIT_ARMOR = 0.95F;

    public static final float HAND_RATIO = 0.85F;

    // ── Wrist and bracer ──────────────────────────────────────────────────────
    public static final float WRIST_X = 8F;
    /**
     * The wrist's X and Z are both 8, and 8 is also the X of the emitter and the core.
     */
    public static final float WRIST_Y = 6.2F;
    public static final float WRIST_Z = 8F;
    public static final float BRACER_APOTHEM = 3.65F;
    public static final float BRACER_BOTTOM = 0F;
    public static final float BRACER_TOP = 6.35F;

    // ── Palm and fingers ──────────────────────────────────────────────────────

    /** X position of each finger's root. */
    public static final float[] FINGER_X = { 11F, 9F, 7F, 5F };

    /** Joint positions of each finger's segments. */
    public static final float[][] FINGER_JOINTS = {
            { 10.95F, 13.35F, 15.30F },
            { 10.95F, 13.58F, 15.715F },
            { 10.95F, 13.35F, 15.30F },
            { 10.95F, 13.005F, 14.6775F },
    };

    /**
     * One Z shared by all four fingers, unlike their separate X and joint values.
     */
    public static final float FINGER_Z = 6.5F;

    // ── Thumb ─────────────────────────────────────────────────────────────────

    public static final float THUMB_ROOT_X = 12.1F;

    public static final float THUMB_ROOT_Y = 6.9F;
    /**
     * The thumb's root and middle joint share Z, so the segment between them lies in one plane of
     * constant Z.
     */
    public static final float THUMB_ROOT_Z = 8.1F;

    public static final float THUMB_MID_X = 12.9F;
    public static final float THUMB_MID_Y = 9.45F;
    public static final float THUMB_MID_Z = 8.1F;

    /** Resting thumb angle, in degrees. */
    public static final float THUMB_REST_DEG = -22.5F;

    // ── Emitter and core ──────────────────────────────────────────────────────
    public static final float EMITTER_X = 8F;
    public static final float EMITTER_Y = 8.4F;
    public static final float EMITTER_Z = 11.5F;

    /**
     * The core has the same X and Y as the emitter and differs only in Z (4 against 11.5).
     */
    public static final float CORE_X = 8F;
    public static final float CORE_Y = 8.4F;
    public static final float CORE_Z = 4F;

    public static final float EXO_HIDE_Y = 7.6F;

    // ── Model names ───────────────────────────────────────────────────────────

    public static String bracer(int tier) {
        // Example: tier 3 gives "plasma_gauntlet_bracer_t3".
        return "plasma_gauntlet_bracer_t" + tier;
    }

    public static String hand(int tier) {
        return "plasma_gauntlet_hand_t" + tier;
    }

    public static String finger(int finger, int segment) {
        // Example: finger 2, segment 1 gives "plasma_gauntlet_f2_1"; finger and thumb names carry
        // no tier, unlike the bracer, hand and whole-model names.
        return "plasma_gauntlet_f" + finger + "_" + segment;
    }

    public static String thumb(int segment) {
        return "plasma_gauntlet_th_" + segment;
    }

    public static String whole(int tier) {
        // Names the complete model for a tier, apart from the separate bracer and hand parts.
        return "plasma_gauntlet_t" + tier;
    }

    /**
     * Private, because the class holds only constants and static helpers.
     */
    private GauntletRig() {}
}
