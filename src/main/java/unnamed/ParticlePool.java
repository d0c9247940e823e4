/*
 * Keeps a fixed pool of 48 short-lived visual effects in parallel arrays indexed by slot. A
 * particle is nothing more than an index into the kind, group, life, age, position, velocity,
 * acceleration and two color arrays. spawnEffect turns a preset number into one or more allocate
 * calls, and allocate finds a free slot or recycles one. updateAll advances every live slot once
 * per frame and counts tick, and draw renders one layer at a time through EffectRenderer. All
 * state is static, so draw reads exactly what the spawners and updateAll wrote. Positions,
 * velocities and accelerations are fixed point with 8 fractional bits, as the <<8 and >>8
 * conversions in updateAll and draw show.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ParticlePool {

    // Pool size
    public static final int N = 48;

    /**
     * Read once when the class initialises. Spawns use only the whole part (>> 8) as a multiplier
     * on the trig values.
     */
    public static final int bulletSpeed = Tables.unitTable[8][0][4];
    public static final int pelletSpeed = Tables.unitTable[8][2][4];

    // Marks a free slot
    public static final byte EMPTY = -1;

    // Parallel SoA arrays
    public static  byte[]  kind  = new byte[N];
    /**
     * group is the layer passed to draw. Layer 0 is also exempt from off-screen culling in
     * updateAll and from recycling in allocate. A slot is free when kind holds EMPTY.
     */
    public static  byte[]  group = new byte[N];
    /**
     * life and age count update ticks. A particle is removed once age reaches life, and a negative
     * age keeps it frozen and undrawn until it counts up to 0.
     */
    public static  short[] life  = new short[N];
    public static  short[] age   = new short[N];
    /**
     * Fixed point with 8 fractional bits: an offset of 2560 is 10 whole units. Screen coordinates
     * come from TileView.
     */
    public static  int[]   posX  = new int[N];
    public static  int[]   posY  = new int[N];
    /**
     * Each tick the acceleration is added to velocity, then velocity to position. A steady accY of
     * 256 therefore adds one whole unit per tick to the speed toward the bounce floor.
     */
    public static  int[]   velX  = new int[N];
    public static  int[]   velY  = new int[N];
    public static  int[]   accX  = new int[N];
    public static  int[]   accY  = new int[N];
    /**
     * Usually start and end colors blended over the lifetime. Kinds 35 and 37 instead keep a floor
     * height in whole units in colorB, kind 35 keeps randomBelow(90) - 45 in colorA, and kind 18
     * gets randomBelow(360) in colorB.
     */
    public static  int[]   colorA = new int[N];
    public static  int[]   colorB = new int[N];

    // Global tick counter
    public static int tick = 0;

    /**
     * Only yields the calling thread and touches no pool state.
     */
    public static void pause() {
        Thread.yield();
    }

    // Allocate / remove helpers

    // First free slot; when full, the oldest particle outside layer 0 (or the last slot) is reused
    public static final int allocate(int type, int layer,
            int lifetime,
            int x, int y,
            int vx, int vy,
            int ax, int ay,
            int colorFrom,
            int colorTo) {
        // Scans for the first slot whose kind is negative. On the way it remembers the oldest
        // occupied slot that is not on layer 0, which matters only when the scan runs off the end.
        int slot = 0;
        int oldest = -1;
        for (; slot < N && kind[slot] >= 0; slot++) {
            if (group[slot] == 0) continue;
            if (oldest == -1 || age[slot] > age[oldest]) oldest = slot;
        }
        // Pool full: the oldest non-layer-0 particle is reused, or slot 47 when every slot is on
        // layer 0, so the call always returns a slot.
        if (slot >= N) {
            if (oldest == -1) oldest = N - 1;
            slot = oldest;
            remove(slot);
        }
        // Every field is rewritten, so nothing from a recycled particle carries over. The casts
        // narrow type and layer to byte and lifetime to short.
        kind[slot]  = (byte)type;
        group[slot] = (byte)layer;
        life[slot]  = (short)lifetime;
        age[slot]   = 0;
        posX[slot]  = x;
        posY[slot]  = y;
        velX[slot]  = vx;
        velY[slot]  = vy;
        accX[slot]  = ax;
        accY[slot]  = ay;
        colorA[slot] = colorFrom;
        colorB[slot] = colorTo;
        return slot;
    }

    // Per-frame update

    public static final void updateAll() {
        // Each live slot is expired, culled or moved in place. Nothing is allocated during the
        // pass, so slot indices stay stable.
        for (int i = 0; i < N; i++) {
            if (kind[i] == EMPTY) continue;

            // Negative age delays the particle; it only counts up
            if (age[i] >= 0) {
                // Expiry is checked before movement. A particle with life 10 moves at ages 0 to 9
                // and is removed on the tick it has reached age 10.
                if (age[i] >= life[i]) {
                    remove(i);
                    continue;
                }

                // Cull if off-screen (layer 0 persists off-screen)
                {
                    int sx = TileView.screenX(posX[i]);
                    int sy = TileView.screenY(posY[i]);
                    // Uses the same rectangle as draw, with a full screenHeight below the screen
                    // but half a screen on the other sides. Layer 0 skips this removal, but draw
                    // still skips it while it is out of view.
                    if ((sx < -GameCanvas.halfWidth || sx > GameCanvas.screenWidth  + GameCanvas.halfWidth ||
                            sy < -GameCanvas.halfHeight  || sy > GameCanvas.screenHeight + GameCanvas.screenHeight)
                            && group[i] != 0) {
                        remove(i);
                        continue;
                    }
                }

                // Per-type velocity decay or floor bounce
                switch (kind[i]) {
                    case 16:
                    case 34:
                        // Drag for kinds 16 and 34: each tick loses an eighth, so 1024 becomes
                        // 896. The arithmetic shift rounds down, so a positive value of 1 to 7
                        // never decays while -1 drops to 0.
                        velX[i] -= velX[i] >> 3;
                        velY[i] -= velY[i] >> 3;
                        accX[i] -= accX[i] >> 3;
                        accY[i] -= accY[i] >> 3;
                        break;

                    case 35:
                        // Kind 35 bounces on the floor stored in colorB. Once its vertical speed
                        // is under one whole unit per tick and it is at or past the floor, it is
                        // removed instead of bouncing again.
                        if (velY[i] < 256 && velY[i] > -256 && posY[i] >= (colorB[i] << 8)) {
                            remove(i);
                            break;
                        }
                        // Bounce: clamp to the floor and reverse and halve the vertical speed, so
                        // 1200 becomes -600. It then picks a new sideways speed with jitter(512)
                        // and a new colorA value for drawJitterDot.
                        if (posY[i] > (colorB[i] << 8)) {
                            posY[i] = colorB[i] << 8;
                            velY[i] *= -1;
                            velY[i] >>= 1;
                            velX[i] = jitter(512);
                            colorA[i] = GameUtil.randomBelow(90) - 45;
                        }
                        break;

                    case 37:
                        // Kind 37 bounces the same way but is never removed here, so it ends only
                        // when age reaches life. Both speeds are halved with /2, which rounds
                        // toward zero.
                        if (posY[i] > (colorB[i] << 8)) {
                            posY[i] = colorB[i] << 8;
                            velY[i] *= -1;
                            velY[i] /= 2;
                            velX[i] = velX[i] / 2;
                        }
                        break;

                    default:
                        break;
                }

                // Velocity is updated first, so the position moves by the new velocity.
                velX[i] += accX[i];
                velY[i] += accY[i];
                posX[i] += velX[i];
                posY[i] += velY[i];
            }

            // Runs for delayed particles too, so an age of -2 waits two ticks before the particle
            // starts moving.
            age[i]++;
        }
        // tick advances once per updateAll call, and the every-2nd and every-4th-tick presets in
        // spawnEffect count these calls.
        tick++;
    }

    /**
     * Only marks the slot free. The other arrays keep their old values until allocate overwrites
     * them.
     */
    public static final void remove(int i) {
        kind[i] = EMPTY;
    }

    /** Frees every slot. */
    public static final void clear() {
        // The tick counter is left unchanged.
        for (int i = 0; i < N; i++) {
            remove(i);
        }
    }

    // Spawners

    // Random offset around zero
    public static final int jitter(int limit) {
        // randomBelow's result is shifted down by limit, so the offset falls on both sides of
        // zero.
        return GameUtil.randomBelow(2 * limit) - limit;
    }

    /**
     * Preset spawn with direction 0.
     */
    public static final int spawnSimple(int type, int group,
            int x, int y) {
        return spawnEffect(type, group, x, y, 0);
    }

    // plain (all-zero defaults)
    public static final int spawnPlain(int type, int group,
            int life,
            int x,  int y,
            int vx, int vy,
            int ax, int ay) {
        // Both colors are 0. Case 77 uses this for its kind-25 dot, whose draw divides colorA by
        // age + 1 and so gets 0.
        return allocate(type, group, life, x, y, vx, vy, ax, ay, 0, 0);
    }

    // Preset effect spawner

    public static final int spawnEffect(int type, int group,
            int x, int y, int dir) {
        // Maps a preset number to one or more allocations and returns a slot index, usually of the
        // last particle made. Presets that spawn nothing on this tick, and case 79, fall through
        // to return 0. dir is read only by presets 76 to 81.
        int result = 0;
        switch (type) {

            case 52:
                for (int i = 0; i < 3; i++) {
                    // The same random value is used both as the displacement from (x, y) and as
                    // the velocity, so each group flies outward from where it starts.
                    int vx = jitter(2560);
                    int vy = jitter(2560);
                    int lt = GameUtil.randomBetween(4, 8);
                    allocate(34,
                            group, lt + 2,
                            x + vx, y + vy,
                            vx, vy,
                            0, 0,
                            0x66_66_66, 0x88_88_88);
                    // The second streak moves at four fifths the speed (2000 becomes 1600) and
                    // lives one tick less, trailing the first.
                    allocate(34,
                            group, lt + 1,
                            x + vx, y + vy,
                            vx * 4 / 5, vy * 4 / 5,
                            0, 0,
                            0x66_66_66, 0x88_88_88);
                    // The spark's acceleration is minus a sixteenth of its velocity, so it slows
                    // over its lifetime.
                    allocate(31, group, lt,
                            x + vx, y + vy,
                            vx, vy,
                            -vx / 16, -vy / 16,
                            0xE3_64_32, 0xFA_EF_C3);
                }
                for (int i = 0; i < 7; i++) {
                    int bx = x + (jitter(5120) >> 1);
                    int by = y + (jitter(2560) >> 1);
                    int vx = jitter(1280) >> 1;
                    // Two shifts make the vertical drift a quarter of the jitter. The lifetime is
                    // scaled by 1.5, so a draw of 6 lasts 9 ticks.
                    int vy = jitter(1280) >> 1 >> 1;
                    int lt = GameUtil.randomBetween(4, 10) * 3 >> 1;
                    // allocate sets age to 0 and the next line lowers it by i >> 1, delaying the
                    // seven puffs by 0, 0, 1, 1, 2, 2 and 3 ticks.
                    int s  = allocate(33,
                            group, lt,
                            bx, by,
                            vx / 4, vy,
                            0, -16,
                            0x88_88_88, 0x66_66_66);
                    // stagger the start
                    age[s] -= i >> 1;
                }
                // The caller gets the slot of the central kind-18 particle, not the last puff.
                return allocate(18, group, 7,
                        x, y, 0, 0, 0, 0,
                        0x88_88_88, GameUtil.randomBelow(360));

            case 53: {
                for (int i = 0; i < 7; i++) {
                    int vx = GameUtil.randomBetween(1536, 2560);
                    if (i % 2 == 0) vx = -vx;
                    allocate(34, 1,
                            GameUtil.randomBetween(8, 16),
                            x, y, vx, 0, 0, -16,
                                        0xBB_BB_BB, 0x44_44_44);
                }
                // Placed 1280 past the center, which is five whole units.
                result = allocate(18, group, 7,
                        x, y + (2560 >> 1),
                        0, 0, 0, 0,
                                   0x88_88_88, 0);
                // Together with the 7 streaks and 1 center, this loop asks for 50 slots, more than
                // the 48 the pool holds. Some of these calls therefore recycle slots through
                // allocate.
                for (int i = 0; i < 14; i++) {
                    // drop shifts only the spark's start, not the two streaks. ry is drawn in
                    // whole units and shifted into fixed point.
                    int drop = GameUtil.randomBetween(-2560, 0);
                    int rx = jitter(2560);
                    int ry = GameUtil.randomBetween(-5, 0) << 8;
                    int lt = GameUtil.randomBetween(4, 8);
                    allocate(34,
                            group, lt + 2,
                            x + rx, y + ry,
                            rx, ry,
                            0, 0,
                            0x66_66_66, 0x88_88_88);
                    allocate(34,
                            group, lt + 1,
                            x + rx, y + ry,
                            rx * 4 / 5, ry * 4 / 5,
                            0, 0,
                            0x66_66_66, 0x88_88_88);
                    // Sparks here live twice as long as the base lifetime, lt << 1.
                    result = allocate(31, group, lt << 1,
                            x + rx, y + ry + drop,
                            rx, ry,
                            -rx / 16, -ry / 16,
                                     0xE3_64_32, 0xFA_EF_C3);
                }
                return result;
            }

            case 63:
                return allocate(28, 1,
                        GameUtil.randomBetween(12, 18),
                        x, y,
                        jitter(256), 0,
                        0, -128,
                        0xFF_FF88, 0xBB_0000);

            // Only every 4th tick
            case 64:
                // Skips three of every four ticks. A skipped call breaks out of the switch and
                // returns 0.
                if (tick % 4 != 0) break;
                return allocate(29, 1,
                        GameUtil.randomBetween(16, 24),
                        x, y,
                        jitter(128), 0,
                        0, -64,
                        0xFF_FF88, 0xBB_0000);

            // Only every 2nd tick
            case 70:
                // Skips odd ticks, returning 0 through the break.
                if (tick % 2 != 0) break;
                return allocate(33, 1,
                        GameUtil.randomBetween(10, 16),
                        x, y,
                        jitter(128), 0,
                        0, -64,
                        0xBB_BB_BB, 0x44_44_44);

            // Alternating left/right drift
            case 71:
                for (int i = 0; i < 6; i++) {
                    int dx = GameUtil.randomBetween(768, 1280);
                    // Even i drifts negative and odd i positive, three of each.
                    if (i % 2 == 0) dx = -dx;
                    result = allocate(34, 1,
                            GameUtil.randomBetween(6, 10),
                            x, y, dx, 0, 0, -16,
                            0xBB_BB_BB, 0x44_44_44);
                }
                return result;

            case 73: {
                int vx = jitter(512);
                int vy = -GameUtil.randomBetween(768, 1536);
                // (y >> 8) turns the fixed-point start into whole units so the floor can sit in
                // colorB, which updateAll shifts back by 8.
                int bounceFloorY = (y >> 8) + GameUtil.randomBetween(12, 24);  // bounce floor
                // accY of 256 pulls the particle toward the floor, while the negative starting vy
                // first carries it the other way.
                return allocate(35, 1,
                        GameUtil.randomBetween(20, 30),
                        x, y, vx, vy,
                        0, 256,
                        GameUtil.randomBelow(90) - 45, bounceFloorY);
            }

            case 75:
                for (int i = 0; i < 8; i++) {
                    int dx = GameUtil.randomBetween(256, 1280);
                    int floorY = (y >> 8) + GameUtil.randomBetween(12, 24);
                    // Eight pieces, each started 768 (3 whole units) further from the floor than
                    // the last, each with its own floor.
                    result = allocate(37, 1,
                            GameUtil.randomBetween(16, 24),
                            x, y - i * 3 * 256, dx, 0, 0, 256,
                            0xDD_DD_DD, floorY);
                }
                return result;

            case 76: {
                // Opposite of the given direction
                int angle = dir + 0xB4;
                // 0xB4 is 180, the offset cases 78 and 81 write as 180. The trig values are
                // doubled and used directly as a fixed-point velocity.
                int dx    = GameUtil.negatedCosOf(angle) << 1;
                int dy    = GameUtil.sinOf(angle)        << 1;
                int s     = allocate(34, 1,
                        GameUtil.randomBetween(6, 10),
                        x + 2 * dx, y + 2 * dy,
                        dx, dy, 0, -8,
                        0xBB_BB_BB, 0x44_44_44);
                // The smoke starts two velocity steps ahead and one tick old.
                age[s]++;
                result = allocate(38, 1, 3,
                        x, y, dx, dy, 0, 0,
                        0xD8_88_30, 0xF8_F8_F8);
                for (int i = 0; i < 5; i++) {
                    // Five one-tick sparks at four times the step, spread by jitter(1024).
                    result = allocate(12, 1, 1,
                            x, y,
                            dx * 4 + jitter(1024), dy * 4 + jitter(1024),
                            0, 0,
                            0xD8_88_30, 0xF8_F8_F8);
                }
                return result;
            }

            case 77: {
                int angle = dir + 0xB4;
                int dx = GameUtil.negatedCosOf(angle) << 1;
                int dy = GameUtil.sinOf(angle) << 1;
                // 12303291 and 4473924 are 0xBBBBBB and 0x444444, the same smoke colors as case
                // 76.
                int s = allocate(34, 1, GameUtil.randomBetween(6, 10), x + ((dx << 1)), y + ((dy << 1)), dx, dy, 0, -8, 12303291, 4473924);
                ++age[s];
                result = allocate(39, 1, 3, x, y, dx, dy, 0, 0, 16496640, 16056119);
                // This dot's slot is not returned; result holds the kind-39 slot.
                spawnPlain(25, 1, 3, (x + dx), (y + dy), dx, dy, 0, 0);
                return result;
            }

            case 78: {
                int angle = dir + 180;
                // Velocity is the whole part of bulletSpeed times the trig values of the reversed
                // direction.
                return allocate(40, group, 10,
                        x, y,
                        (bulletSpeed >> 8) * GameUtil.negatedCosOf(angle),
                        (bulletSpeed >> 8) * GameUtil.sinOf(angle),
                        0, 0,
                        0xFF_8C_00, 0xFF_FF_FF);
            }

            case 79:
                // The loop bound is drawn again on every pass, so the spark count depends on
                // several draws rather than one. The case then returns 0.
                for (int i = 0; i < GameUtil.randomBetween(4, 7); i++) {
                    allocate(16, group, 6, x, y,
                            5 * GameUtil.negatedCosOf(dir) + GameUtil.randomBetween(-768, 768),
                            5 * GameUtil.sinOf(dir) + GameUtil.randomBetween(-768, 768),
                            0, 0,
                            0xF5_F8_A2, 0xFC_FD_E0);
                }
                break;

            case 80:
                // Negating both trig components reverses the direction without adding 180, and the
                // speed comes from pelletSpeed.
                return allocate(41, group, 10,
                        x, y,
                        -(pelletSpeed >> 8) * GameUtil.negatedCosOf(dir),
                        -(pelletSpeed >> 8) * GameUtil.sinOf(dir),
                        0, 0,
                        0xFF_8C_00, 0xFF_FF_FF);

            case 81: {
                int angle = dir + 180;
                int vx = (bulletSpeed >> 8) * GameUtil.negatedCosOf(angle);
                int vy = (bulletSpeed >> 8) * GameUtil.sinOf(angle);
                return allocate(42, group, 10,
                        x, y, vx, vy, 0, 0,
                        0xF8_46_00, 0xFF_AC_28);
            }

            // Default
            default:
                // Unknown presets become a still particle of that kind with zero colors for 10
                // ticks. draw ignores kinds it has no case for.
                return spawnPlain(type, group, 10, x, y, 0, 0, 0, 0);
        }
        return 0;
    }

    // Renderer

    // Clip to the play area, then draw the visible particles of one layer.
    public static final void draw(Graphics g, int layer) {
        // The clip starts 20 pixels down and is screenHeight tall.
        g.setClip(0, 20, GameCanvas.screenWidth, GameCanvas.screenHeight);

        for (int i = 0; i < N; i++) {
            if (kind[i] == EMPTY) continue;
            if (group[i] != layer)  continue;
            // Delayed particles are not drawn, matching updateAll, which does not move them.
            if (age[i] < 0)           continue;

            int sx = TileView.screenX(posX[i]);
            int sy = TileView.screenY(posY[i]);
            // Velocity and acceleration are converted to whole units for use as drawing offsets.
            int vx = velX[i] >> 8;
            int vy = velY[i] >> 8;
            int ax = accX[i] >> 8;
            int ay = accY[i] >> 8;

            // Same rectangle as updateAll, so layer-0 particles kept while off-screen are simply
            // skipped here.
            if (sx < -GameCanvas.halfWidth || sx > GameCanvas.screenWidth  + GameCanvas.halfWidth ||
                    sy < -GameCanvas.halfHeight  || sy > GameCanvas.screenHeight + GameCanvas.screenHeight) continue;
            // Set before each draw call so EffectRenderer can read the current slot and tick.
            EffectRenderer.particleSlot = i;
            EffectRenderer.offset   = tick;
            switch (kind[i]) {
                case 12: {
                    int col = EffectRenderer.blendColor(colorA[i], colorB[i],
                            age[i], life[i]);
                    EffectRenderer.drawMarker(g, sx, sy, vx, vy, age[i], col);
                    break;
                }

                case 16: {
                    // Size 3 until the last frame, then 1
                    int sz = (age[i] < life[i] - 1) ? 3 : 1;
                    EffectRenderer.drawTaperedLine(g, sx, sy,
                            vx, vy,
                            ax, ay, sz,
                            colorA[i], colorB[i]);
                    break;
                }

                case 18: {
                    EffectRenderer.drawBrushLine(g, sx, sy, age[i], life[i],
                            32, 4, colorB[i], colorA[i]);
                    break;
                }

                case 24: {
                    // The width peaks at age 5. With life 10 it is -7 at age 0 and 18 at age 5.
                    int width = life[i] - (age[i] - 5) * (age[i] - 5) + 8;
                    EffectRenderer.drawTripleDot(g, sx, sy,
                            colorA[i] / (age[i] + 1), width,
                            0xE3_64_32, 0xED_A5_4C, 0xFA_EF_C3);
                    break;
                }

                case 25: {
                    // Minus binds tighter than <<, so this is (life - age) * 2, which is 6 at age
                    // 0 for life 3.
                    int width = life[i] - age[i] << 1;
                    EffectRenderer.drawShadowDot(g, sx, sy,
                            colorA[i] / (age[i] + 1), width,
                            0xF4_FF_37, 0xF8_FF_80, 0xFF_FF_FF);
                    break;
                }

                case 28: {
                    // The size falls from 16 toward 0, so life 12 at age 6 gives 8. life must be
                    // nonzero; the kind-28 preset uses randomBetween(12, 18).
                    EffectRenderer.drawWaveRow(g, sx, sy,
                            16 * (life[i] - age[i]) / life[i],
                            EffectRenderer.blendColor(colorA[i], colorB[i],
                                    age[i], life[i]));
                    break;
                }

                case 29: {
                    int rem = life[i] - age[i];
                    int sw = rem << 1;
                    // The width is twice the remaining life plus a quarter of that scaled by
                    // sinOf(tick << 5) >> 8, so it pulses with the global tick.
                    EffectRenderer.drawFanLines(g, sx, sy,
                            rem,
                            sw + (sw / 4 * GameUtil.sinOf(tick << 5) >> 8),
                            colorA[i], colorB[i]);
                    break;
                }

                case 31: {
                    // Drawn one whole-unit velocity step ahead of the stored position.
                    sx += vx;
                    sy += vy;
                    EffectRenderer.drawSpikes(g, sx, sy,
                            3 * vx, 3 * vy,
                            life[i] - age[i],
                            colorA[i], colorB[i]);
                    break;
                }

                case 33: {
                    // Kind 33 uses a fixed streak length of half its life, while kind 34 below
                    // uses one that grows by 2 per tick of age.
                    int vl = life[i] >> 1;
                    int col = EffectRenderer.blendColor(colorA[i], colorB[i], age[i], life[i]);
                    EffectRenderer.drawStreaks(g, sx, sy,
                            age[i], life[i], vl, col);
                    break;
                }

                case 34: {
                    int vl = age[i] << 1;
                    int col = EffectRenderer.blendColor(colorA[i], colorB[i], age[i], life[i]);
                    EffectRenderer.drawStreaks(g, sx, sy,
                            age[i], life[i], vl, col);
                    break;
                }

                case 35: {
                    EffectRenderer.drawJitterDot(g, sx, sy, colorA[i], 0xDD_CC_00, 0x44_44_44);
                    break;
                }

                case 37: {
                    // (life - age) >> 1, capped at 3.
                    int rem = life[i] - age[i] >> 1;
                    if (rem > 3) rem = 3;
                    EffectRenderer.drawZigzag(g, sx, sy, rem, colorA[i]);
                    break;
                }

                case 38: {
                    // The trail is drawn back along the velocity, 6 steps here and 4 for kind 39.
                    // Its span shrinks as life runs out.
                    int offX = -6 * vx, offY = -6 * vy;
                    int span = 4 * (life[i] - age[i]);
                    EffectRenderer.drawSpikes(g, sx, sy,
                            offX, offY, span,
                            colorA[i], colorB[i]);
                    break;
                }

                case 39: {
                    int offX = -4 * vx, offY = -4 * vy;
                    int span = 14 * (life[i] - age[i]);
                    EffectRenderer.drawSpikes(g, sx, sy,
                            offX, offY, span,
                            colorA[i], colorB[i]);
                    break;
                }

                case 40: {
                    int size;
                    // Integer division makes this a step, not a ramp: with life 10 the size is 50
                    // for ages 0 to 5 and 25 for ages 6 to 9. life >> 1 must be nonzero; this
                    // kind's preset uses 10.
                    if (age[i] >= (life[i] >> 1))
                        size = 25 + 25 * ((life[i] - age[i])
                                / (life[i] >> 1));
                    else
                        size = 50;
                    EffectRenderer.drawBranches(g, sx, sy,
                            vx, vy, 4, size,
                            colorA[i], colorB[i]);
                    break;
                }

                case 41: {
                    EffectRenderer.drawBranches(g, sx, sy, vx, vy, 4, 6,
                            colorA[i], colorB[i]);
                    break;
                }

                case 42: {
                    int size;
                    // Same step for kind 42: life 10 gives 35 up to age 4, 34 at age 5 and 17
                    // after that.
                    if (age[i] >= (life[i] >> 1))
                        size = 17 + 17 * ((life[i] - age[i])
                                / (life[i] >> 1));
                    else
                        size = 35;
                    EffectRenderer.drawBranches(g, sx, sy, vx, vy, 5, size,
                            colorA[i], colorB[i]);
                    break;
                }

                default:
                    break;
            }
        }
    }
}
