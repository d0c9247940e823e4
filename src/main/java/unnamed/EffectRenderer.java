/*
 * Static drawing helpers for small animated effects on a MIDP Graphics: thick lines, dots, filled
 * triangles, arrowheads, sparks, rays and fan shapes. Angles go through GameUtil's fixed-point
 * sine and cosine, so many coordinates are scaled by 256 and shifted back by 8 before drawing. The
 * animated effects mix particleSlot and offset into angles and modulo jitter; nothing in this
 * class changes them after initialization. buildPalette fills the shared palette that drawSpikes,
 * drawBranches and drawFanLines then index by layer. fillTriangle keeps its corners in the shared
 * vertices array and overwrites it on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class EffectRenderer extends ParticlePool
{
    /**
     * Scratch storage for the three corners of fillTriangle, as {x, y} rows; each call overwrites
     * all six values.
     */
    public static final int[][] vertices;
    /**
     * Gradient colors written by buildPalette, which clamps its writes to indices 0 to 7, so eight
     * slots are enough.
     */
    public static final int[] palette;
    /**
     * Seed that the animated effects below mix with offset into angles and jitter.
     */
    public static int particleSlot;
    public static int offset;

    // Linear blend of each RGB channel from color towards target, step out of steps.
    public static final int blendColor(final int color, final int target, final int step, final int steps) {
        // Returning early avoids dividing by zero when steps is 0.
        if (color == target || steps <= 0) {
            return color;
        }
        // Each channel divides the difference by steps before multiplying, so the end point can
        // fall short: from 0x000000 to 0x0000FF in 7 steps, step 7 gives 255 / 7 * 7 = 252, or
        // 0x0000FC. Each term stays between the two channel values, so no channel carries into its
        // neighbour.
        return ((color >> 16 & 0xFF) + ((target >> 16 & 0xFF) - (color >> 16 & 0xFF)) / steps * step << 16) + ((color >> 8 & 0xFF) + ((target >> 8 & 0xFF) - (color >> 8 & 0xFF)) / steps * step << 8) + ((color >> 0 & 0xFF) + ((target >> 0 & 0xFF) - (color >> 0 & 0xFF)) / steps * step << 0);
    }
    
    /**
     * Fills palette[0..steps] with a gradient from color at index 0 toward target. Steps above 7
     * are clamped to keep the writes inside the eight slots; steps 0 writes only palette[0] =
     * color, and a negative steps writes nothing.
     */
    public static final void buildPalette(final int color, final int target, int steps) {
        if (steps >= 8) {
            steps = 7;
        }
        for (int i = 0; i <= steps; ++i) {
            EffectRenderer.palette[i] = blendColor(color, target, i, steps);
        }
    }
    
    /**
     * Draws a line from (x, y) back by (dx, dy). When width is above 1, four more copies start one
     * pixel up (in highlight), right, left and down, and the far end is extended by (dx - tipDx,
     * dy - tipDy) to form a tip.
     */
    public static void drawTaperedLine(final Graphics graphics, final int x, final int y, final int dx, final int dy, final int tipDx, final int tipDy, final int width, final int color, final int highlight) {
        graphics.setColor(color);
        graphics.drawLine(x, y, x - dx, y - dy);
        if (width > 1) {
            graphics.setColor(highlight);
            graphics.drawLine(x, y - 1, x - dx, y - dy);
            graphics.setColor(color);
            graphics.drawLine(x + 1, y, x - dx, y - dy);
            graphics.drawLine(x - 1, y, x - dx, y - dy);
            graphics.drawLine(x, y + 1, x - dx, y - dy);
            graphics.drawLine(x - dx, y - dy, x - dx - (dx - tipDx), y - dy - (dy - tipDy));
        }
    }
    
    // Scanline fill: the vertices are sorted into top, middle and bottom by their y.
    public static void fillTriangle(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        int top = -1;
        int bottom = -1;
        EffectRenderer.vertices[0][0] = x1;
        EffectRenderer.vertices[0][1] = y1;
        EffectRenderer.vertices[1][0] = x2;
        EffectRenderer.vertices[1][1] = y2;
        EffectRenderer.vertices[2][0] = x3;
        EffectRenderer.vertices[2][1] = y3;
        int middle = -1;
        // Ties go by index: a vertex level with the top but found later fails the first test,
        // because top is already set, and falls to middle or bottom. Each index ends up assigned,
        // even when all three y values match.
        for (int i = 0; i < 3; ++i) {
            final int next = (i + 1) % 3;
            final int last = (i + 2) % 3;
            if (EffectRenderer.vertices[i][1] <= EffectRenderer.vertices[next][1] && EffectRenderer.vertices[i][1] <= EffectRenderer.vertices[last][1] && top == -1) {
                top = i;
            }
            else if (EffectRenderer.vertices[i][1] >= EffectRenderer.vertices[next][1] && EffectRenderer.vertices[i][1] >= EffectRenderer.vertices[last][1] && bottom == -1) {
                bottom = i;
            }
            else {
                middle = i;
            }
        }
        // Slopes are the x change per scanline in 8.8 fixed point, and a zero height gives slope 0
        // instead of a division by zero. Example: top (0,0), middle (10,10) and bottom (0,20) give
        // slopeTopMiddle = (-10 << 8) / -10 = 256, slopeTopBottom 0 and slopeMiddleBottom = (10 <<
        // 8) / -10 = -256.
        final int topToMiddle = EffectRenderer.vertices[top][1] - EffectRenderer.vertices[middle][1];
        int slopeTopMiddle;
        if (topToMiddle != 0) {
            slopeTopMiddle = (EffectRenderer.vertices[top][0] - EffectRenderer.vertices[middle][0] << 8) / topToMiddle;
        }
        else {
            slopeTopMiddle = 0;
        }
        final int topToBottom = EffectRenderer.vertices[top][1] - EffectRenderer.vertices[bottom][1];
        int slopeTopBottom;
        if (topToBottom != 0) {
            slopeTopBottom = (EffectRenderer.vertices[top][0] - EffectRenderer.vertices[bottom][0] << 8) / topToBottom;
        }
        else {
            slopeTopBottom = 0;
        }
        final int middleToBottom = EffectRenderer.vertices[middle][1] - EffectRenderer.vertices[bottom][1];
        int slopeMiddleBottom;
        if (middleToBottom != 0) {
            slopeMiddleBottom = (EffectRenderer.vertices[middle][0] - EffectRenderer.vertices[bottom][0] << 8) / middleToBottom;
        }
        else {
            slopeMiddleBottom = 0;
        }
        // Adding 128 puts each edge at the pixel center, so >> 8 rounds. With a flat top the
        // top-middle slope is 0, and the second edge must start at the middle vertex's x. A
        // vertical top-middle edge also has slope 0, but then both x values are equal, so the same
        // start works.
        int edgeA = (EffectRenderer.vertices[top][0] << 8) + 128;
        int edgeB;
        if (slopeTopMiddle == 0) {
            edgeB = (EffectRenderer.vertices[middle][0] << 8) + 128;
        }
        else {
            edgeB = edgeA;
        }
        // One span per row, from top y to bottom y inclusive. edgeB follows the top-middle edge
        // and switches to the middle-bottom slope once the row reaches the middle y. In the
        // example above, edgeB reaches x 10 at row 10 and steps back to 0 by row 20.
        for (int j = EffectRenderer.vertices[top][1]; j <= EffectRenderer.vertices[bottom][1]; ++j) {
            graphics.drawLine(edgeA >> 8, j, edgeB >> 8, j);
            edgeA += slopeTopBottom;
            int step;
            if (j >= EffectRenderer.vertices[middle][1]) {
                step = slopeMiddleBottom;
            }
            else {
                step = slopeTopMiddle;
            }
            edgeB += step;
        }
    }
    
    /**
     * Draws a line from (x, y) toward (x - dx, y - dy), cut to 1 / (scale + 1) of that offset:
     * scale 0 gives the full length, scale 1 half of it.
     */
    public static void drawMarker(final Graphics graphics, final int x, final int y, final int dx, final int dy, final int scale, final int color) {
        graphics.setColor(color);
        graphics.drawLine(x, y, x - dx / (scale + 1), y - dy / (scale + 1));
    }
    
    /**
     * Draws three filled circles in order, each later one on top. The first is at (x, y) with
     * radius. The second has radius - 2 and sits 2 * spacing left and 2 lower. The third has
     * radius - 3 and sits 4 * spacing left and 3 lower. Radius 5 gives radii 5, 3 and 2.
     */
    public static void drawTripleDot(final Graphics graphics, final int x, final int y, final int spacing, final int radius, final int color, final int color2, final int color3) {
        final int dotY = y + 2;
        final int midRadius = radius - 2;
        final int smallRadius = midRadius - 1;
        graphics.setColor(color);
        graphics.fillArc(x - radius, y - radius, radius * 2, radius * 2, 0, 360);
        graphics.setColor(color2);
        graphics.fillArc(x - spacing * 2 - midRadius, dotY - midRadius, midRadius * 2, midRadius * 2, 0, 360);
        graphics.setColor(color3);
        graphics.fillArc(x - spacing * 2 - spacing * 2 - smallRadius, dotY + 1 - smallRadius, smallRadius * 2, smallRadius * 2, 0, 360);
    }
    
    /**
     * Draws three circles of equal radius, each spacing further left and one pixel lower than the
     * last. The front one is drawn first, so the trailing ones cover it where they overlap.
     */
    public static void drawShadowDot(final Graphics graphics, final int x, final int y, final int spacing, final int radius, final int color, final int color2, final int color3) {
        final int diameter = radius * 2;
        graphics.setColor(color);
        graphics.fillArc(x - radius, y - radius, diameter, diameter, 0, 360);
        graphics.setColor(color2);
        graphics.fillArc(x - spacing - radius, y + 1 - radius, diameter, diameter, 0, 360);
        graphics.setColor(color3);
        graphics.fillArc(x - spacing - spacing - radius, y + 2 - radius, diameter, diameter, 0, 360);
    }
    
    /**
     * sinOf and negatedCosOf return 256 times the value, hence the >> 8. The triangle is
     * offset from (x, y) by half of width and height along angle + 180. Its tip lies length
     * further along that same direction, and its base corners lie half of baseWidth to either
     * side.
     */
    public static void drawArrowhead(final Graphics graphics, final int x, final int y, final int width, final int height, final int baseWidth, final int length, final int angle, final int color) {
        final int leftAngle = 90 + angle + 180;
        final int backAngle = angle + 180;
        final int baseX = GameUtil.negatedCosOf(backAngle) * (width / 2) >> 8;
        final int baseY = GameUtil.sinOf(backAngle) * (height / 2) >> 8;
        final int rightAngle = 90 - angle + 180;
        final int tipX = GameUtil.negatedCosOf(backAngle) * length >> 8;
        final int tipY = GameUtil.sinOf(backAngle) * length >> 8;
        // -rightAngle is angle - 270, one full turn from angle + 90. This corner and the one at
        // leftAngle = angle + 270 therefore sit 90 degrees to either side of backAngle.
        final int rightX = GameUtil.negatedCosOf(-rightAngle) * (baseWidth / 2) >> 8;
        final int rightY = GameUtil.sinOf(-rightAngle) * (baseWidth / 2) >> 8;
        final int leftX = GameUtil.negatedCosOf(leftAngle) * (baseWidth / 2) >> 8;
        final int leftY = GameUtil.sinOf(leftAngle) * (baseWidth / 2) >> 8;
        graphics.setColor(color);
        fillTriangle(graphics, x + baseX + tipX, y + baseY + tipY, x + baseX + rightX, y + baseY + rightY, x + baseX + leftX, y + baseY + leftY);
    }
    
    /**
     * Draws count rows, each one pixel narrower and higher than the last. Each row is shifted
     * sideways by a 4-pixel sine wave driven by particleSlot and offset. The first row is a half disc, and
     * after it the climb is width / 4.
     */
    public static void drawWaveRow(final Graphics graphics, final int x, int y, final int count, final int color) {
        // The phase grows with offset and with the square of particleSlot, and each row adds 20
        // degrees, so the rows sway against each other. MIDP arcs start at 3 o'clock and run
        // counterclockwise, so the arc from 180 sweeping 180 is the lower half of the circle. With
        // count 8 the rows are 8, 7, ..., 1 pixels wide, and the first climb is 7 / 4 = 1.
        final int phase = 10 * EffectRenderer.offset + 10 * EffectRenderer.particleSlot * EffectRenderer.particleSlot;
        graphics.setColor(color);
        int width = count;
        for (int i = 0; i < count; ++i) {
            final int centerX = x + (4 * GameUtil.sinOf(phase + i * 20) >> 8);
            if (i == 0) {
                graphics.fillArc(centerX - width / 2, y - width / 2, width, width, 180, 180);
            }
            else if (width > 0) {
                graphics.drawLine(centerX - width / 2, y, centerX + width / 2, y);
            }
            width -= 1;
            int rise;
            if (i == 0) {
                rise = width / 4;
            }
            else {
                rise = 1;
            }
            y -= rise;
        }
    }
    
    /**
     * Draws a stroke of about 4 pixels centred on (x, y) whose angle turns with (particleSlot +
     * offset) * speed, then a single pixel in color2 at one end. The stroke flashes white
     * (0xFFFFFF) whenever particleSlot * offset leaves remainder 1 modulo 12.
     */
    public static void drawJitterDot(final Graphics graphics, final int x, final int y, final int speed, final int color, final int color2) {
        final int angle = EffectRenderer.particleSlot * speed + EffectRenderer.offset * speed;
        final int dx = GameUtil.sinOf(angle) * 2 >> 8;
        final int dy = GameUtil.negatedCosOf(angle) * 2 >> 8;
        graphics.setColor(color);
        if (EffectRenderer.particleSlot * EffectRenderer.offset % 12 == 1) {
            graphics.setColor(16777215);
        }
        graphics.drawLine(x - dx, y - dy, x + dx, y + dy);
        graphics.setColor(color2);
        graphics.drawLine(x - dx, y - dy, x - dx, y - dy);
    }
    
    /**
     * Draws a small closed outline of three segments around (x, y), with corners chosen by modulo
     * mixing of the position and the two counters. It draws a single pixel when size is below 1.
     * For non-negative inputs each corner offset lies in -size .. size - 1.
     */
    public static void drawZigzag(final Graphics graphics, final int x, final int y, final int size, final int color) {
        graphics.setColor(color);
        if (size < 1) {
            graphics.drawLine(x, y, x, y);
        }
        else {
            // A negative particleSlot or offset can make % return negative values, giving points outside
            // the -size..size range.
            final int startX = (y + x * EffectRenderer.particleSlot + EffectRenderer.offset) % (size * 2) - size;
            final int startY = (x + y * EffectRenderer.particleSlot + EffectRenderer.offset) % (size * 2) - size;
            int pointX = EffectRenderer.offset + 1;
            int pointY = EffectRenderer.offset + 2;
            int previousX = startX;
            int previousY = startY;
            for (int i = 0; i < 3; ++i) {
                if (i == 2) {
                    // the last segment closes the shape
                    pointX = startX;
                    pointY = startY;
                }
                else {
                    // pointY is computed from the pointX just updated on the line above.
                    pointX = (pointY + pointX * EffectRenderer.particleSlot + EffectRenderer.offset) % (size * 2) - size;
                    pointY = (pointX + pointY * EffectRenderer.particleSlot + EffectRenderer.offset) % (size * 2) - size;
                }
                graphics.drawLine(x + previousX, y + previousY, x + pointX, y + pointY);
                previousX = pointX;
                previousY = pointY;
            }
        }
    }
    
    /**
     * Draws ten short rotated chords on an ellipse around (x, y). The ellipse grows as step goes
     * from 0 to steps, while the chords shrink.
     */
    public static void drawBrushLine(final Graphics graphics, final int x, final int y, final int step, final int steps, final int radiusX, final int radiusY, final int angle, final int color) {
        graphics.setColor(color);
        // The radius eases out as radius * (1 - ((steps - step) / steps)^2). For radiusX 20 and
        // steps 4, step 2 gives (320 - 80) / 16 = 15; step 0 gives 0, and step steps gives the
        // full 20.
        final int scaledRadiusX = (radiusX * steps * steps - radiusX * (steps - step) * (steps - step)) / (steps * steps);
        int phase = EffectRenderer.particleSlot * (x + y) % 360;
        // Each chord spans spread degrees, from 36 at step 0 down to 0 at the last step.
        final int spread = 36 * (steps - step) / steps;
        final int rotationX = GameUtil.negatedCosOf(angle);
        final int rotationY = GameUtil.sinOf(angle);
        final int scaledRadiusY = (radiusY * steps * steps - radiusY * (steps - step) * (steps - step)) / (steps * steps);
        for (int i = 0; i < 10; ++i) {
            // These products carry 8 fractional bits, and multiplying by rotationX or rotationY
            // adds 8 more. The >> 8 below drops one set and the >> 8 inside drawLine drops the
            // other.
            final int startX = scaledRadiusX * GameUtil.sinOf(phase - spread / 2);
            final int startY = scaledRadiusY * GameUtil.negatedCosOf(phase - spread / 2);
            final int endX = scaledRadiusX * GameUtil.sinOf(phase + spread / 2);
            final int endY = scaledRadiusY * GameUtil.negatedCosOf(phase + spread / 2);
            final int rotatedStartX = startX * rotationX - startY * rotationY >> 8;
            final int rotatedStartY = startX * rotationY + startY * rotationX >> 8;
            final int rotatedEndX = endX * rotationX - endY * rotationY >> 8;
            final int rotatedEndY = endX * rotationY + endY * rotationX >> 8;
            graphics.drawLine(x + (rotatedStartX >> 8), y + (rotatedStartY >> 8), x + (rotatedEndX >> 8), y + (rotatedEndY >> 8));
            // For non-negative values each chord starts 72 to 87 degrees after the last, so the
            // ten chords cover a little over two turns.
            phase += 72 + (EffectRenderer.particleSlot + phase + EffectRenderer.offset) % 16;
        }
    }
    
    /**
     * Draws mirrored vertical bars at x - i and x + i for each i below length. Their tops follow
     * the parabola i * i / length below y - length and sway by a sine offset. As step nears steps
     * the sway grows and the bars shrink to 0. Example: length 10, steps 4, step 1 and i 5 give
     * curve 2, amplitude 2 and height 2 * 8 * 3 / 4 = 12.
     */
    public static void drawStreaks(final Graphics graphics, final int x, final int y, final int step, final int steps, final int length, final int color) {
        int wave = 1;
        graphics.setColor(color);
        final int amplitude = length * step / steps;
        final int top = y - length;
        for (int i = 0; i < length; ++i) {
            final int curve = i * i / length;
            int left = amplitude * GameUtil.sinOf(wave * EffectRenderer.particleSlot + i * 20 + EffectRenderer.particleSlot * 30) >> 8;
            final int height = 2 * (length - curve) * (steps - step) / steps;
            if (i % 3 == 1) {
                left /= 4;
            }
            graphics.drawLine(x - i, top + curve - left, x - i, top + curve - left + height);
            // The right bar's phase uses this column's left offset. The right offset then becomes
            // wave and feeds the next column's left phase, which chains the columns. On each side,
            // every third column has its offset quartered.
            wave = -amplitude * GameUtil.negatedCosOf(left * EffectRenderer.particleSlot + i * 30 + EffectRenderer.particleSlot * 20) >> 8;
            if (i % 3 == 2) {
                wave /= 4;
            }
            graphics.drawLine(x + i, top + curve - wave, x + i, top + curve - wave + height);
        }
    }
    
    /**
     * Draws count / 2 pairs of rays, mirrored about (x, y) and oriented by atan2Degrees(dy, dx) +
     * 90. Each pair has up to three layers colored from color toward color2. A count of 1 draws
     * nothing, because count / 2 is 0.
     */
    public static void drawSpikes(final Graphics graphics, final int x, final int y, final int dx, final int dy, final int count, final int color, final int color2) {
        if (count > 0) {
            int layers;
            if (count <= 3) {
                layers = count;
            }
            else {
                layers = 3;
            }
            buildPalette(color, color2, layers - 1);
            // With the shift, length is twice the approxDistance result.
            int length = GameUtil.approxDistance(dx, dy) << 1;
            final int lengthStep = length / (count / 2 + 1);
            final int angle = GameUtil.atan2Degrees(dy, dx) + 90;
            final int rotationX = GameUtil.negatedCosOf(angle);
            final int rotationY = GameUtil.sinOf(angle);
            final int fixedY = y << 8;
            final int fixedX = x << 8;
            // With three rays or fewer the doubling is undone, so length is the approxDistance
            // result itself.
            if (count <= 3) {
                length /= 2;
            }
            // Pair i starts i pixels to either side of (x, y), since shiftX and shiftY are i times
            // the 8.8 rotation values, and its inner end starts at 3 * i * i / count. Each later
            // pair is lengthStep shorter.
            for (int i = 0; i < count / 2; ++i) {
                int outer = length;
                int shiftY = i * rotationY;
                int shiftX = i * rotationX;
                int inner = 3 * i * i / count;
                int j = 0;
                while (j < layers) {
                    ++inner;
                    // Each layer trims a quarter of outer plus a jitter from 0 to outer / 8, while
                    // inner grows by one, so the layers move inward until they meet. The + 1 keeps
                    // the modulus above 0. Example: outer 40, i 0, j 0 and both counters 0 give 40
                    // - (10 + 40 % 6) = 26.
                    outer -= outer / 4 + (outer + i + j + EffectRenderer.particleSlot + EffectRenderer.offset) % (outer / 8 + 1);
                    if (inner >= outer) {
                        break;
                    }
                    // Layer j uses palette[j], which buildPalette filled for every j below layers.
                    graphics.setColor(EffectRenderer.palette[j]);
                    graphics.drawLine(fixedX + shiftX - outer * rotationY >> 8, fixedY - shiftY - outer * rotationX >> 8, fixedX + shiftX - inner * rotationY >> 8, fixedY - shiftY - inner * rotationX >> 8);
                    graphics.drawLine(fixedX - shiftX - outer * rotationY >> 8, fixedY + shiftY - outer * rotationX >> 8, fixedX - shiftX - inner * rotationY >> 8, fixedY + shiftY - inner * rotationX >> 8);
                    // The sideways offset shrinks by an eighth per layer, which pulls the inner
                    // layers toward the center line.
                    shiftY -= shiftY / 8;
                    ++j;
                    shiftX -= shiftX / 8;
                }
                length -= lengthStep;
            }
        }
    }
    
    /**
     * Draws the same ray pattern as drawSpikes, but the ray length is passed in rather than
     * derived from (dx, dy).
     */
    public static void drawBranches(final Graphics graphics, final int x, final int y, final int dx, final int dy, final int count, int length, final int color, final int color2) {
        if (count > 0) {
            int layers;
            if (count <= 3) {
                layers = count;
            }
            else {
                layers = 3;
            }
            buildPalette(color, color2, layers - 1);
            final int lengthStep = length / (count / 2 + 1);
            final int angle = GameUtil.atan2Degrees(dy, dx) + 90;
            final int rotationX = GameUtil.negatedCosOf(angle);
            final int rotationY = GameUtil.sinOf(angle);
            final int fixedX = x << 8;
            final int fixedY = y << 8;
            if (count <= 3) {
                length /= 2;
            }
            for (int i = 0; i < count / 2; ++i) {
                int shiftY = i * rotationY;
                int inner = 3 * i * i / count;
                int outer = length;
                int shiftX = i * rotationX;
                int j = 0;
                while (j < layers) {
                    outer -= outer / 4 + (outer + i + j + EffectRenderer.particleSlot + EffectRenderer.offset) % (outer / 8 + 1);
                    if (++inner >= outer) {
                        break;
                    }
                    graphics.setColor(EffectRenderer.palette[j]);
                    ++j;
                    graphics.drawLine(fixedX + shiftX - outer * rotationY >> 8, fixedY - shiftY - outer * rotationX >> 8, fixedX + shiftX - inner * rotationY >> 8, fixedY - shiftY - inner * rotationX >> 8);
                    graphics.drawLine(fixedX - shiftX - outer * rotationY >> 8, fixedY + shiftY - outer * rotationX >> 8, fixedX - shiftX - inner * rotationY >> 8, fixedY + shiftY - inner * rotationX >> 8);
                    shiftX -= shiftX / 8;
                    shiftY -= shiftY / 8;
                }
                length -= lengthStep;
            }
        }
    }
    
    /**
     * Draws size / 2 mirrored columns at x - i and x + i. Each column has up to three stacked
     * strokes colored from color2 toward color, running from about height (plus jitter) down to
     * the parabola 3 * i * i / size, measured from y + size / 2. A negative height flips the
     * strokes to the other side through sign.
     */
    public static void drawFanLines(final Graphics graphics, final int x, final int y, final int size, int height, final int color, final int color2) {
        final int sign = (height < 0) ? -1 : 1;
        int right = 1;
        buildPalette(color2, color, 2);
        final int baseY = y + size / 2;
        for (int i = 0; i < size / 2; ++i) {
            int curve = 3 * i * i / size;
            int reach = sign * height;
            for (int j = 0; j < 3; ++j) {
                // The outermost column draws only its first layer, one pixel further from baseY.
                if (i == size / 2 - 1) {
                    ++curve;
                }
                graphics.setColor(EffectRenderer.palette[j]);
                // left and right each add a jitter of about reach / 8 either way. Each jitter
                // depends on the other side's previous value, so the two sides wobble differently.
                final int left = reach + (EffectRenderer.particleSlot + EffectRenderer.offset + right) % (1 + reach / 4) - reach / 8;
                if (left > curve) {
                    graphics.drawLine(x - i, baseY - left * sign, x - i, baseY - curve * sign - j * sign);
                }
                right = reach + (EffectRenderer.particleSlot + EffectRenderer.offset + left) % (1 + reach / 4) - reach / 8;
                if (right > curve) {
                    graphics.drawLine(x + i, baseY - right * sign, x + i, baseY - curve * sign - j * sign);
                }
                if (i == size / 2 - 1) {
                    break;
                }
                // Each layer's reach drops by |height| / 5 + 1, and its near end moves one pixel
                // further out through j * sign.
                reach -= height / 5 * sign + 1;
            }
            // height decays by height * (i + 1) / size per column: size 10 and height 20 give 18,
            // then 15.
            height -= height * (i + 1) / size;
        }
    }
    
    static {
        vertices = new int[3][2];
        palette = new int[8];
        EffectRenderer.particleSlot = 0;
        EffectRenderer.offset = 0;
    }
}
