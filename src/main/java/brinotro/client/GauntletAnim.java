package brinotro.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side animation state for the gauntlet hand. Per-wearer targets (aim,
 * finger curl, spread, recoil, flare, charge glow) are eased each client tick
 * from what the wearer is doing — charging, firing, cooling down — and every
 * renderer reads the one {@link Pose} that {@link #pose} produces.
 *
 * <p>When {@link #forced} is set, the same Pose is driven from a fixed preset
 * instead of the simulation.</p>
 */
public final class GauntletAnim {

    /** Preset pose to show instead of the simulation (null = the simulation rules). */
    public static Forced forced;

    /** One mutable pose, shared and refilled by {@link #pose} on every call. */
    public static final class Pose {
        /**
         * Every field here is overwritten on each pose() call, so a caller must finish reading
         * before the next call.
         */
        public float aim;        // 0 = relaxed at side .. 1 = braced/on target
        public float roll;       // bank from carry angle toward shooting angle (degrees)
        public float bend;       // elbow bend from carry bend toward braced angle
        public float recoil;     // back-kick + bend snap
        public float flash;      // weapon flare strength
        public float wave;       // emanating wave age in ticks, -1 = none
        public float emitter;    // emitter glow base strength
        public float charge;     // 0..1 how full the charge is
        public float spread;     // 0..1 how far the fingers fan
        public float curl;       // 0..1 how far the fingers lay in
        public float time;       // seconds driving shimmer/pulse
        public final float[][] fingers = new float[4][3];   // per finger: knuckle, PIP, DIP (degrees)
        public final float[] fingerSpread = new float[4];   // per finger fan (degrees)
        public float thumbOut;
        public float thumbFold;
        public float thumbCurl;
        public boolean power;    // has energy (or creative)
        public boolean failing;  // recent press without energy
        public int color;        // material color
        public final int[] channels = new int[9];           // shell, core, 3 mode lights, 4 energy segments
    }

    /**
     * IDLE, MODE and NO_POWER show a lowered hand (aim 0); every other preset shows it braced (aim
     * 1).
     */
    public enum Forced {
        IDLE,
        AIM,
        RAPID,
        CHARGING,
        RELEASE,
        AREA,
        NO_POWER,
                MODE
    }

    /** Per-wearer live animation state — ticked from the client tick, interpolated per frame. */
    private static final class State {
        int seen;                 // last tick this wearer was animated (prune cue)
        float aim, aimO;          // brace 0..1
        float curl, curlO;        // fingers lay in 0..1
        float spread, spreadO;    // fingers fan 0..1
        float recoil, recoilO;    // kick, decays fast
        float flash, flashO;      // light flare, decays quick
        float emitter, emitterO;  // glow base, eases
        float charge, chargeO;    // 0..1 while a charged-mode hold runs
        float wave = -1, waveO = -1; // emanating wave age in ticks (-1 = none)
                /**
                 * -1 means no mode has been seen yet, so the first tick does not count as a mode
                 * change.
                 */
                int mode = -1;
        /**
         * The -1000 stamps keep the recent-tick checks (under 20, 14 or 10 ticks) false until a
         * real event is stamped.
         */
        int modeTick = -1000;
        int shotTick = -1000;
        int shotKind = -1;
        int failTick = -1000;
        float shotCharge;
    }

    /**
     * Keyed by entity id. Entries are dropped after 100 unanimated ticks and cleared whenever
     * there is no level.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    private static final Pose POSE = new Pose();
    /**
     * Counts client ticks while a level is loaded and the game is unpaused. Every tick stamp in
     * State is compared against it.
     */
    private static int now;

    private GauntletAnim() {}

    /**
     * Creates the entry on first use, so a bolt or failed press makes state even for a player not
     * yet ticked.
     */
    private static State state(Entity holder) {
        return STATES.computeIfAbsent(holder.getId(), id -> new State());
    }

    /** The gauntlet a living holder carries — mid-use stack first, else either hand. */
    public static net.minecraft.world.item.ItemStack gauntlet(LivingEntity holder) {
        // The stack being used wins over whatever the hands hold, so the charging gauntlet is the
        // one read.
        if (holder.isUsingItem() && holder.getUseItem().getItem() instanceof brinotro.gauntlet.PlasmaGauntletItem) {
            return holder.getUseItem();
        }
        for (var hand : net.minecraft.world.InteractionHand.values()) {
            var stack = holder.getItemInHand(hand);
            if (stack.getItem() instanceof brinotro.gauntlet.PlasmaGauntletItem) return stack;
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

        /**
         * The off hand always maps to the side opposite the main arm.
         */
        public static net.minecraft.world.entity.HumanoidArm arm(LivingEntity holder, net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? holder.getMainArm() : holder.getMainArm().getOpposite();
    }

    /** A bolt seen on the client — records the shot on its owner's hand. */
    public static void onBolt(brinotro.gauntlet.PlasmaBoltEntity bolt) {
        // Bolts without a player owner leave no trace on any hand.
        if (!(bolt.getOwner() instanceof Player owner)) return;
        State s = state(owner);
        float r = bolt.getSize();
        // The bolt's size tells which kind of shot it was.
                s.shotTick = now;
        if (r > 0.31F) {                          // area blast
                        s.shotKind = KIND_AREA;
            // Setting both the previous and the current value snaps the kick in this frame instead
            // of easing up from the last tick.
            s.recoilO = s.recoil = 0.9F; s.flash = 1.3F;
            s.waveO = s.wave = 0.0F;              // the wave erupts on the same beat
                        s.curlO = s.curl = 0.0F; s.spreadO = s.spread = 1.0F;   // a hard open vent
        } else if (r > 0.125F) {                  // charged shot
                        s.shotKind = KIND_CHARGED;
                        // Example: a size of 0.22 gives (0.08 / 0.16) = 0.5, so recoil is 0.775
                        // and flash 1.25. Sizes up to 0.14 clamp to 0.
                        s.shotCharge = Mth.clamp((r - 0.14F) / 0.16F, 0, 1);
                        float c = s.shotCharge;
                        s.recoilO = s.recoil = 0.55F + 0.45F * c;
                        s.flash = 1.0F + 0.5F * c;
                        s.curlO = s.curl = 0.0F; s.spreadO = s.spread = 1.0F;    // hard vent
        } else {                                  // rapid shot
                        s.shotKind = KIND_RAPID;
            // max() keeps a stronger kick already running. The previous value is left alone, so
            // the kick eases in over the frame.
            s.recoil = Math.max(s.recoil, 0.32F);
            s.flash = Math.max(s.flash, 0.8F);
        }
    }

        public static void onFail(Player player) {
        state(player).failTick = now;
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops every wearer's state.
        if (mc.level == null) {
            STATES.clear();
            return;
        }
        // While paused, `now` stands still, so shot, mode and fail ages freeze.
        if (mc.isPaused()) return;
        now++;
        for (Player player : mc.level.players()) {
            var stack = gauntlet(player);
            // Players without a gauntlet are not ticked, so their `seen` goes stale and the prune
            // below removes them.
            if (!stack.isEmpty()) tick(player, stack, state(player));
        }
        // Forget wearers who haven't been animated for a while (out of range /
        // unloaded) so the map doesn't grow with unloaded entities.
        var it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            // 100 ticks is five seconds at 20 ticks per second.
            if (now - it.next().getValue().seen > 100) it.remove();
        }
    }

    /**
     * shotKind stays -1 until the first bolt is seen.
     */
    private static final int KIND_RAPID = 0, KIND_CHARGED = 1, KIND_AREA = 2;

    private static void tick(LivingEntity wielder, net.minecraft.world.item.ItemStack stack, State s) {
        s.seen = now;
        // ease/decay last tick's state
        s.aimO = s.aim; s.curlO = s.curl; s.spreadO = s.spread;
        s.recoilO = s.recoil; s.flashO = s.flash; s.emitterO = s.emitter; s.chargeO = s.charge;
                s.waveO = s.wave;
        var item = (brinotro.gauntlet.PlasmaGauntletItem) stack.getItem();
        int mode = brinotro.gauntlet.PlasmaGauntletItem.getMode(stack);
        // The mode-change stamp drives the 10-tick cycling of the mode lights in pose().
        if (s.mode != -1 && mode != s.mode) s.modeTick = now;
        s.mode = mode;

        // Any use of a gauntlet braces the hand. Only charged mode also fills the charge.
        boolean gathering = wielder.isUsingItem()
                && wielder.getUseItem().getItem() instanceof brinotro.gauntlet.PlasmaGauntletItem;
        // The glowing charge: how far this hold has run through the item's
        // charge ramp. Only holds in charged mode (1) charge.
        s.charge = gathering && mode == brinotro.gauntlet.PlasmaGauntletItem.MODE_CHARGED
                ? (float) brinotro.gauntlet.GauntletStats.charge(wielder.getTicksUsingItem(), item.chargeTicks(stack))
                : 0.0F;
        // The local player reads its own item cooldown. Other players have no
        // cooldown here, so an area blast holds their hand for 20 ticks instead.
        float cooldown = 0.0F;
        if (wielder instanceof net.minecraft.client.player.LocalPlayer lp) {
            cooldown = lp.getCooldowns().getCooldownPercent(item, 0.0F);
        } else if (s.shotKind == KIND_AREA && now - s.shotTick < 20) {
            // Example: 5 ticks after the blast this gives 1 - 5/20 = 0.75.
            cooldown = 1.0F - (now - s.shotTick) / 20.0F;
        }
        // The hand stays braced for 20 ticks after any shot, even with no cooldown.
        boolean braced = gathering || now - s.shotTick < 20 || cooldown > 0;

        // Targets for this tick.
        float tCurl, tSpread, tEmit;
        if (gathering && mode == brinotro.gauntlet.PlasmaGauntletItem.MODE_CHARGED) { // charging: fingers lay in as the charge gathers
            tCurl = 0.1F + 0.9F * s.charge;     // laying in as the charge gathers
            tSpread = 1.0F - s.charge;        // fan closing as it fills
            tEmit = 0.35F + 0.65F * s.charge;    // palm flaring brighter with charge
        } else if (cooldown > 0 && s.shotKind == KIND_AREA && now - s.shotTick >= 4) {
                 // area recovery once the shot has read: closed fist, glow
                        // rising back as the cooldown runs down
                        tCurl = 1.0F; tSpread = 0.0F;
                        // Runs from 0.25 at full cooldown to 1.0 as the cooldown ends.
                        tEmit = 0.25F + 0.75F * (1 - cooldown);
         } else if (braced) {                       // aiming/firing — open hand, fingers spread
                        tCurl = 0.05F; tSpread = 1.0F; tEmit = 0.6F;
        } else {                            // rest (relaxed carry)
                        tCurl = 0.3F; tSpread = 0.0F; tEmit = 0.25F;
        }
        final float draw = 0.3F;
        // Eases 30% of the way each tick. From rest it reaches 0.3, then 0.51, then 0.66.
        s.aim += ((braced ? 1.0F : 0.0F) - s.aim) * draw;
        // Fingers close slower (0.22) than they open (0.5).
        s.curl += (tCurl - s.curl) * (tCurl > s.curl ? 0.22F : 0.5F);
        s.spread += (tSpread - s.spread) * 0.3F;
        s.emitter += (tEmit - s.emitter) * 0.35F;
        // An area kick of 0.9 drops to about 0.56, then 0.35 over the next ticks.
        s.recoil *= 0.62F; s.flash *= 0.6F;
                        // A wave lives for ticks 0..14 and is then switched off.
                        if (s.wave >= 0) { s.wave += 1.0F; if (s.wave > 14.0F) s.wave = -1.0F; }
    }

    // ---- pose composition -----------------------------------------------------

    /**
     * The hand's pose for this frame: live state when it has any (else the rest
     * of the carried item), replaced by the forced preset when one is set. The
     * returned Pose is shared and refilled on every call.
     */
        public static Pose pose(LivingEntity holder, net.minecraft.world.item.ItemStack stack, float pt, boolean firstPerson) {
        // get() rather than state(): an unseen holder falls back to the rest values below instead
        // of getting an entry.
        State s = STATES.get(holder.getId());
        // These defaults match the rest targets in tick() (curl 0.3, emitter 0.25).
        float aim = 0, curl = 0.3F, spread = 0, recoil = 0, flash = 0, emitter = 0.25F, charge = 0, wave = -1;
        // Ages of 1000 keep the mode-cycle and fail-flicker effects off.
        int modeAge = 1000, failAge = 1000;
        if (s != null) {
            aim = Mth.lerp(pt, s.aimO, s.aim);
            curl = Mth.lerp(pt, s.curlO, s.curl);
            spread = Mth.lerp(pt, s.spreadO, s.spread);
            recoil = Mth.lerp(pt, s.recoilO, s.recoil);
            flash = Mth.lerp(pt, s.flashO, s.flash);
            emitter = Mth.lerp(pt, s.emitterO, s.emitter);
                        charge = Mth.lerp(pt, s.chargeO, s.charge);
                        // a fresh wave (no previous age) shows its current age
                        // instead of lerping up from -1
                        wave = s.wave < 0 ? -1 : (s.waveO < 0 ? s.wave : Mth.lerp(pt, s.waveO, s.wave));
                        modeAge = now - s.modeTick;
                        failAge = now - s.failTick;
        }
        var item = (brinotro.gauntlet.PlasmaGauntletItem) stack.getItem();
        // Creative holders count as powered whatever the stored energy.
        boolean creative = holder instanceof Player p && p.getAbilities().instabuild;
        int energy = brinotro.gauntlet.PlasmaGauntletItem.getEnergy(stack);
        boolean live = creative || energy > 0;
        // Seconds at 20 ticks each, smoothed by the partial tick.
        float time = (holder.tickCount + pt) / 20.0F;

        if (forced != null) { // forced preset — same Pose, not a layer on top
            float breathe = 0.5F + 0.5F * Mth.sin(time * 3.0F);
                        aim = forced == Forced.IDLE || forced == Forced.MODE || forced == Forced.NO_POWER ? 0.0F : 1.0F;
            curl = switch (forced) {
                                case AIM, RAPID -> 0.05F;
                                case CHARGING -> 0.75F;
                case RELEASE -> 0.05F;
                                case AREA -> 0.0F;
            default -> 0.3F;
            };
            spread = aim > 0 && forced != Forced.CHARGING ? 1.0F : 0.25F;
            recoil = forced == Forced.RELEASE ? 0.8F : forced == Forced.RAPID ? 0.3F : forced == Forced.AREA ? 0.7F : 0.0F;
            flash = forced == Forced.RELEASE ? 1.3F : forced == Forced.RAPID ? 0.8F : forced == Forced.AREA ? 1.0F : 0.0F;
                        emitter = forced == Forced.CHARGING ? 0.85F : aim > 0 ? 0.6F : 0.25F;
                        charge = forced == Forced.CHARGING ? 0.7F : 0.0F;
                        wave = forced == Forced.AREA ? 5.0F + 2.0F * breathe : -1.0F;   // pose the wave as a sweeping ring
                        // Held inside 0..9, so the mode lights cycle without end.
                        modeAge = forced == Forced.MODE ? (int) (time * 20.0F) % 10 : 1000;
                        if (forced == Forced.NO_POWER) {
                                live = false;
                                // Held inside 0..13, so the fail flicker loops.
                                failAge = (int) (time * 20.0F) % 14;
                        }
        }

                POSE.aim = aim; POSE.curl = curl; POSE.spread = spread; POSE.recoil = recoil;
                // An unpowered hand shows no flare and no wave.
                POSE.flash = live ? flash : 0.0F; POSE.wave = live ? wave : -1.0F;
                POSE.emitter = emitter; POSE.charge = charge;
                POSE.time = time;
                POSE.power = live;
                // Must be set before the core color below, which reads POSE.failing.
                POSE.failing = !live && failAge < 14;
        // roll: from the carry bank (20° first person, 90° third person) to 0 on target
        POSE.roll = firstPerson
                ? Mth.lerp(aim, 20.0F, 0.0F)
                : Mth.lerp(aim, 90.0F, 0.0F);
        // bend: carry bend toward the braced elbow angle, plus the recoil snap
        float base = firstPerson ? Mth.lerp(aim, 10.0F, 48.0F) : Mth.lerp(aim, 8.0F, 78.0F);
                // An area kick of 0.9 adds about 14.4 degrees of bend.
                POSE.bend = base + recoil * 16.0F;
        // fingers: the outer fingers curl a little further at rest; the offsets fade out as the hand aims
        float[] offsets = {0.0F, 0.04F, 0.1F, 0.18F}; // index, middle, ring, pinky
        for (int d = 0; d < 4; d++) {
            // Example at rest: curl 0.3 plus the pinky's 0.18 gives 0.48, a knuckle of about 40.8
            // degrees. At aim 1 all fingers match.
            float fc = Mth.clamp(curl + offsets[d] * (1.0F - aim), 0.0F, 1.0F);
            POSE.fingers[d][0] = fc * 85.0F;   // knuckle
            POSE.fingers[d][1] = fc * 100.0F;      // PIP
            POSE.fingers[d][2] = fc * 75.0F;   // DIP
        }
        // fan: index..pinky, negative toward the thumb
        POSE.fingerSpread[0] = -11.0F * spread; POSE.fingerSpread[1] = -3.5F * spread;
        POSE.fingerSpread[2] = 4.0F * spread;   POSE.fingerSpread[3] = 11.0F * spread;
        // thumb: swings out with the spread, folds in with the curl
                POSE.thumbOut = 14.0F * spread - 26.0F * curl;   // opposition out / in
                POSE.thumbFold = 55.0F * curl;               // knuckle bend
                POSE.thumbCurl = 45.0F * curl;               // tip into the fist

        // colors — material shell and core, mode lights, energy segments
        // (the last segment blinks when energy runs low)
        int mat = ((brinotro.gauntlet.PlasmaGauntletItem) stack.getItem()).getMaterial().color();
                POSE.color = mat;
        // Swings between 0.64 and 1.0, and runs faster as the charge fills: 2.2 rad/s empty, 9.2
        // rad/s full.
        float pulse = 0.82F + 0.18F * Mth.sin(time * (2.2F + 7.0F * charge));
        // Shell brightness is capped at 1.2, and scale() clamps each channel at 255.
        POSE.channels[0] = live ? scale(mat, Math.min(1.2F, pulse + 0.3F * flash)) : scale(mat, 0.16F);  // shell (material color), brightened by the flare
        if (live) {
            float coreGlow = Mth.clamp(0.45F + 0.55F * emitter + 0.5F * flash, 0.0F, 1.3F); // brighter with emitter glow and flare
            int shade = mix(mat, 0xFFFFFF, Mth.clamp(0.3F + 0.4F * emitter + 0.6F * flash, 0.0F, 1.0F)); // whiter with emitter glow and flare
                        POSE.channels[1] = scale(shade, coreGlow);
        } else {
            // While failing, the core flickers between 0.45 and 0.08 and fades linearly to nothing
            // over 14 ticks.
            float flick = failAge < 14 ? (brinotro.client.GauntletAnim.POSE.failing ? (Mth.sin(time * 90.0F) > 0.3F ? 0.45F : 0.08F) * (1.0F - failAge / 14.0F) : 0.0F) : 0.0F;                       // the core's fading flicker after a press without energy
                        POSE.channels[1] = scale(mix(mat, 0xFFFFFF, 0.3F), 0.07F + flick);
        }
         int activeMode = brinotro.gauntlet.PlasmaGauntletItem.getMode(stack);
        for (int m = 0; m < brinotro.gauntlet.PlasmaGauntletItem.MODES; m++) {
            // Right after a mode change, each light is lit for 2 ticks in turn. After that only
            // the active mode is lit.
            boolean active = modeAge < 10 ? (modeAge / 2) % brinotro.gauntlet.PlasmaGauntletItem.MODES == m : m == activeMode;
            POSE.channels[2 + m] = live && active ? MODE_COLORS[m] : scale(MODE_COLORS[m], live ? 0.14F : 0.06F);
        }
        // max(1, ...) avoids dividing by zero when the capacity is zero.
        float frac = creative ? 1 : (float) energy / Math.max(1, item.getStats().capacity());
        // Any energy at all lights at least one segment. Example: 0.3 gives 1, 0.6 gives 2, 0.875
        // rounds to 4.
        int full = frac <= 0 ? 0 : Math.max(1, Math.round(frac * 4.0F));
        // Below 20%, the single segment blinks off for the half of each sin(12t) cycle where the
        // sine is negative.
        boolean warning = full == 1 && frac < 0.2F && Mth.sin(time * 12.0F) < 0;
        for (int i = 0; i < 4; i++) {
            boolean seg = i < full && !(warning && full == 1);
            POSE.channels[5 + i] = seg ? scale(mat, pulse) : scale(mat, 0.10F);
        }
        return POSE;
    }

    /**
     * The index is the mode number, and the light for mode m sits at channel 2 + m.
     */
    public static final int[] MODE_COLORS = {0x3FD9FF, 0xFFB03B, 0xFF3A6A}; // rapid · charged · area

    /**
     * ARGB tint for an item-model layer: 0 shell, 1 core, 2..4 mode lights,
     * 5 and up energy segments; -1 for items that aren't a gauntlet.
     */
    public static int itemTint(net.minecraft.world.item.ItemStack stack, int channel) {
        // -1 is 0xFFFFFFFF, opaque white.
        if (!(stack.getItem() instanceof brinotro.gauntlet.PlasmaGauntletItem item)) return -1;
        int mat = item.getMaterial().color();
        int charge = brinotro.gauntlet.PlasmaGauntletItem.getEnergy(stack);
        // Item tints read only the stack, so creative holders and animation state do not affect
        // them.
        boolean live = charge > 0;
        float frac = (float) charge / Math.max(1, item.getStats().capacity());
        int c = switch (channel) {
            case 0 -> live ? mat : scale(mat, 0.35F);   // shell
            case 1 -> live ? mix(mat, 0xFFFFFF, 0.55F) : scale(mat, 0.25F);    // core
            case 2, 3, 4 -> channel - 2 == brinotro.gauntlet.PlasmaGauntletItem.getMode(stack) && live
                    ? MODE_COLORS[channel - 2] : scale(MODE_COLORS[channel - 2], 0.18F);
            default -> {
                int full = frac <= 0 ? 0 : Math.max(1, Math.round(frac * 4.0F));
                yield channel - 5 < full ? mat : scale(mat, 0.15F);
            }
        };
        // The color helpers return RGB only, so full alpha is added here.
        return 0xFF000000 | c;
    }

        public static void poseArm(net.minecraft.client.model.HumanoidModel<?> model, LivingEntity holder, net.minecraft.world.entity.HumanoidArm arm) {
        net.minecraft.client.model.geom.ModelPart part = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // The arm follows the aim envelope: carried low at rest, raised along
        // the head's look when aiming.
        float pt = net.minecraft.client.Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // get() rather than state(): arms of untracked holders stay at rest without creating an
        // entry.
        State tracked = STATES.get(holder.getId());
        float aim = tracked == null ? 0 : Mth.lerp(pt, tracked.aimO, tracked.aim);
        float recoil = tracked == null ? 0 : Mth.lerp(pt, tracked.recoilO, tracked.recoil);
        if (forced != null) {
                        // These aim presets must match the ones in pose() so the arm and the hand
                        // agree.
                        aim = forced == Forced.IDLE || forced == Forced.MODE || forced == Forced.NO_POWER ? 0 : 1;
                        recoil = forced == Forced.RELEASE ? 0.8F : forced == Forced.AREA ? 0.7F : 0.0F;
        }
        float side = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? 1 : -1;
        // Relaxed carry: half the model's own swing, tipped slightly forward (PI/10).
        float restPitch = part.xRot * 0.5F - 0.31415927F;
        // Aimed: straight out along the head's pitch, kicked up by the recoil.
        float shoulderPitch = -(float) Math.PI / 2.0F + model.head.xRot - recoil * 0.4F;
        // At aim 0 the arm keeps its relaxed carry. At aim 1 it points along the head's pitch.
        part.xRot = Mth.lerp(aim, restPitch, shoulderPitch);
        // The two sides are offset by 0.1 rad in opposite directions from the head's yaw.
        part.yRot = Mth.lerp(aim, 0, model.head.yRot - side * 0.1F);
        // shortened arm
        part.yScale = brinotro.gauntlet.GauntletRig.ARM_SCALE;
    }

    /**
     * Each channel is clamped at 255 so factors above 1 brighten without spilling into the next
     * channel. Alpha is dropped.
     */
    static int scale(int rgb, float f) {
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * A per-channel linear blend. t = 0 gives a and t = 1 gives b. Alpha is dropped.
     */
    static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
