/*
 * Fixed-point math helpers and a reference-counted image cache. Sine and cosine read a
 * quarter-turn table scaled by 256, and the atan and distance helpers use integer approximations
 * in 8.8 fixed point. loadImageTable reads the per-image tables once, and getImage then loads each
 * slot on first use. When an entry asks for a mirrored copy or a swapped palette, getImage reads
 * the PNG into a shared buffer, edits the raw bytes in place and repairs the zlib Adler-32 and
 * chunk CRCs before decoding. The lower half of images holds normal copies and the upper half
 * holds mirrored ones, and releaseUnusedImages frees both once a count reaches zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * All members are static, and the TileView stream and image loaders are reached only through
 * static calls.
 */
public final class GameUtil extends TileView {
    /**
     * Number of image slots described by image.bin; indices 0..56 address the per-image byte
     * tables.
     */
    public static final int IMAGE_COUNT_HALF = 57;
    public static final int IMAGE_COUNT_FULL = 114; // 2x

    // upper half holds the flipped versions
    public static final Image[] images;

    /**
     * The file opened for an image is "/" plus the decimal value of this byte plus ".png".
     */
    public static final byte[] imageNames;
    // palette entry to apply, -1 for none
    public static final byte[] imagePalettes;
    /**
     * Nonzero means getImage also builds a mirrored copy stored at index + IMAGE_COUNT_HALF.
     */
    public static final byte[] imageFlipped;
    /**
     * Widths for both halves; loadImageTable fills the lower half, and each load overwrites its
     * own slot with the decoded width.
     */
    public static final short[] imageWidths;

    /**
     * Raised by every getImage call and lowered by releaseImage; releaseUnusedImages drops slots
     * whose count is zero or less.
     */
    public static final byte[] imageRefCounts;

    // sine table, one entry per degree of a quarter turn
    public static final short[] sineTable;

    public static final int[] primes = {2, 3, 5, 7, 11, 13};

    /**
     * Scratch state that is live only inside getImage: the 64 KB file copy and the CRC table,
     * which getImage sets back to null afterwards.
     */
    public static byte[] pngBuffer;
    public static int[] crcTable;
    /**
     * These offsets point at a chunk's 4-byte length field, not at its data, and stay -1 until
     * that chunk is seen.
     */
    public static int idatOffset;
    public static int plteOffset;
    /**
     * Pixel size from IHDR; the mirroring code treats the width as bytes per row, one byte per
     * pixel.
     */
    public static int imageWidthPx;
    public static int imageHeightPx;
    /**
     * Number of bytes actually read, passed to Image.createImage as the PNG length.
     */
    public static int pngLength;

    // PRNG seeded with current time
    public static final Random random = new Random(System.currentTimeMillis());

    static {
        // first char holds the table length, the rest the values: 256 * sin(angle) for the
        // angles 0..90 in degrees
        int count = "\133\0\4\11\15\22\26\33\37\44\50\54\61\65\72\76\102\107\113\117\123\130\134\140\144\150\154\160\164\170\174\200\204\210\213\217\223\226\232\236\241\245\250\253\257\262\265\270\273\276\301\304\307\312\314\317\322\324\327\331\333\336\340\342\344\346\350\352\354\355\357\361\362\363\365\366\367\370\371\372\373\374\375\376\376\377\377\377\u0100\u0100\u0100\u0100".charAt(0);
        short[] table = new short[count];
        // pos starts at 1 to skip the length char.
        int pos = 1;
        int i = 0;
        while (i < count) {
            table[i] = (short) "\133\0\4\11\15\22\26\33\37\44\50\54\61\65\72\76\102\107\113\117\123\130\134\140\144\150\154\160\164\170\174\200\204\210\213\217\223\226\232\236\241\245\250\253\257\262\265\270\273\276\301\304\307\312\314\317\322\324\327\331\333\336\340\342\344\346\350\352\354\355\357\361\362\363\365\366\367\370\371\372\373\374\375\376\376\377\377\377\u0100\u0100\u0100\u0100".charAt(pos++);
            i++;
        }
        sineTable = table;
        // The image and width arrays hold both normal and mirrored slots; the per-image byte
        // tables need only the lower half.
        images = new Image[IMAGE_COUNT_FULL];
        imageNames = new byte[IMAGE_COUNT_HALF];
        imagePalettes = new byte[IMAGE_COUNT_HALF];
        imageFlipped = new byte[IMAGE_COUNT_HALF];
        imageWidths = new short[IMAGE_COUNT_FULL];
        imageRefCounts = new byte[IMAGE_COUNT_HALF];
        pngBuffer = null;
        crcTable = null;
        idatOffset = -1;
        plteOffset = -1;
        imageWidthPx = 0;
        imageHeightPx = 0;
        pngLength = 0;
    }

    /**
     * Folds each quadrant onto the 0..90 table: a in 90..179 reads entry 180 - a, 180..269 negates
     * entry a - 180, and 270..359 negates entry 360 - a. Negative input is first raised by whole
     * turns, so sinOf(-30) becomes 330 and returns -sineTable[30].
     */
    public static final int sinOf(int angle) {
        while (angle < 0) {
            angle += 360;
        }
        int a = angle % 360;
        if (a >= 0 && a < 90) {
            return sineTable[a];
        } else if (a >= 90 && a < 180) {
            return sineTable[-a + 180];
        } else if (a >= 180 && a < 270) {
            return -sineTable[a - 180];
        }
        return -sineTable[-a + 360];
    }

    /**
     * Approximates atan in whole degrees for a ratio in 8.8 fixed point; atan2Degrees passes only
     * non-negative ratios. Ratios below 256 (under 1.0) take the first branch, and larger ones
     * take the second, which subtracts a fit of the reciprocal from 23040 (90 in 8.8) before the
     * final shift. Example: 128 gives 7334 / 274 = 26; 256 gives (23040 - 11448) >> 8 = 45.
     */
    private static final int atanDegrees(int x) {
        int ax = x >> 8;
        if (ax <= 0) ax = -x;
        else ax = x;

        if (ax <= 1) {
            int t2 = x * x >> 8;
            int div = 256 + (72 * t2 >> 8);
            int num = x * 14668 >> 8;
            return num / div;
        } else {
            int t2 = x * x >> 8;
            int div = t2 + 72;
            int num = x * 14668;
            return (23040 - num / div) >> 8;
        }
    }

    /**
     * Estimates sqrt(x*x + y*y) with shifts only: the terms sum to 246 * larger + 102 * smaller,
     * then divide by 256. Example: (3, 4) gives (984 + 306) >> 8 = 5; (100, 0) gives 96, so
     * axis-aligned results run about 4 percent short.
     */
    public static final int approxDistance(int x, int y) {
        if (x < 0) x = -x;
        if (y < 0) y = -y;
        int lo = x >= y ? y : x;
        int hi = x >= y ? x : y;
        return ((hi << 8) + (hi << 3) - (hi << 4) - (hi << 1)
                + (lo << 7) - (lo << 5) + (lo << 3) - (lo << 1)) >> 8;
    }

    /**
     * Returns degrees from 0 to 360, handling the origin and the axes directly and folding each
     * quadrant onto atanDegrees of |y| / |x| in 8.8. Examples: atan2Degrees(1, 1) is 45, (1, -1)
     * is 135, (-1, -1) is 225 and (-1, 1) is 315.
     */
    public static final int atan2Degrees(int y, int x) {
        if (y == 0 && x == 0) return 0;
        if (y == 0) {
            return (x <= 0) ? 180 : 0;
        }
        if (x == 0) {
            return (y <= 0) ? 270 : 90;
        }

        if (y >= 0 && x >= 0) {
            return atanDegrees((y << 8) / x);
        } else if (y <= 0 && x <= 0) {
            return 180 + atanDegrees(((-y) << 8) / (-x));
        } else if (y >= 0 && x <= 0) {
            return 180 - atanDegrees((y << 8) / (-x));
        } else {
            return 360 - atanDegrees(((-y) << 8) / x);
        }
    }

    /**
     * Uses the same fit as atanDegrees, but with 64 units per quarter turn, so calc lands in 0..63
     * and is about 32 at a ratio of 256. The axis cases map positive x to 0, negative y to 64,
     * negative x to 128 and positive y to 192, and the quadrant branches place calc relative to
     * those marks.
     */
    public static final int angleUnits(int y, int x) {
        if (y == 0 && x == 0) return 0;
        if (y == 0) {
            return (x <= 0) ? 128 : 0;
        }
        if (x == 0) {
            return (y > 0) ? 192 : 64;
        }

        int ratio = (y << 8) / x;
        ratio = abs(ratio);
        int sq = ratio * ratio >> 8;
        int calc;
        if (abs(ratio) > 256) {
            calc = 16383 - ratio * 10433 / (sq + 72);
        } else {
            calc = ratio * 10433 / (256 + (72 * sq >> 8));
        }
        calc = calc >> 8;

        if (y > 0 && x > 0) {
            return 192 + (64 - calc);
        } else if (y > 0 && x < 0) {
            return 128 + calc;
        } else if (y < 0 && x < 0) {
            return 64 + (64 - calc);
        } else {
            return calc;
        }
    }

    /**
     * Uses the parametric form: tNum / denom is the position along the first segment and uNum /
     * denom the position along the second, with products shifted by 8 for 8.8 coordinates and held
     * in long. It returns a new {x, y} only when both parameters lie strictly between 0 and 1, so
     * touching endpoints do not count, and returns null otherwise.
     */
    public static final int[] segmentIntersection(int lx1, int ly1, int lx2, int ly2,
                                                   int sx1, int sy1, int sx2, int sy2) {
        int[] pt = new int[2];
        pt[0] = 0;
        long a1 = lx2 - lx1;
        long a2 = ly2 - ly1;
        long c1 = sx1 - lx1;
        pt[1] = 0;
        long b2 = sy2 - sy1;
        long b1 = sx2 - sx1;
        long c2 = sy1 - ly1;

        // numerators and common denominator (8.8 fixed point)
        long tNum = ((c2 * b1) >> 8) - ((b2 * c1) >> 8);
        long uNum = ((a1 * c2) >> 8) - ((a2 * c1) >> 8);
        long denom = ((b1 * a2) >> 8) - ((a1 * b2) >> 8);

        // A negative denominator is made positive by negating all three values, so one range test
        // below serves both orientations.
        if (denom >= 0L) {
            if (denom == 0L) {
                // lines are parallel
                if (tNum != 0L || uNum != 0L) {
                    return null;
                }
                // collinear
                int minX, maxX;
                // Each segment's x and y ends are sorted into min and max so the two bounding
                // ranges can be compared.
                if (a1 < 0L) {
                    maxX = lx1;
                    minX = lx2;
                } else {
                    maxX = lx2;
                    minX = lx1;
                }

                int minY, maxY;
                if (a2 >= 0L) {
                    minY = ly1;
                    maxY = ly2;
                } else {
                    minY = ly2;
                    maxY = ly1;
                }

                int lo, hi;
                if (b1 < 0L) {
                    lo = sx2;
                    hi = sx1;
                } else {
                    lo = sx1;
                    hi = sx2;
                }

                int loY, hiY;
                if (b2 < 0L) {
                    hiY = sy1;
                    loY = sy2;
                } else {
                    hiY = sy2;
                    loY = sy1;
                }

                // Rejected here only when the ranges are disjoint on both axes.
                if ((maxX < lo || hi < minX) && (maxY < loY || hiY < minY)) {
                    return null;
                }
                lx1 = minX;
                ly1 = minY;
            }
        } else {
            denom = -denom;
            uNum = -uNum;
            tNum = -tNum;
        }

        // Example: first segment (0, 0)-(512, 0) and second (256, -256)-(256, 256) give tNum -512,
        // uNum -512 and denom -1024. Flipped to 512, 512 and 1024, t is 0.5 and the point is (0 +
        // 512 * 512 / 1024, 0) = (256, 0).
        if (tNum > 0L && tNum < denom && uNum > 0L && uNum < denom) {
            pt[0] = lx1 + (int) (a1 * tNum / denom);
            pt[1] = ly1 + (int) (a2 * tNum / denom);
            return pt;
        }
        return null;
    }

    public static final int randomBelow(int limit) {
        if (limit == 0) return 0;
        int rand = random.nextInt();
        // For a non-negative rand, % keeps the dividend's sign, giving 0..|limit|-1; a negative
        // limit then negates it, so randomBelow(-5) yields -4..0.
        rand = abs(rand) % limit;
        if (limit < 0) {
            return -rand;
        }
        return limit == 0 ? 0 : rand;
    }

    public static final int abs(int v) {
        return v < 0 ? -v : v;
    }

    public static final int clampToRange(int v, int lo, int hi) {
        if (v < lo) return lo;
        if (v > hi) return hi;
        return v;
    }

    /**
     * Shifts the angle back a quarter turn and then reads the table like sinOf, since sin(angle -
     * 90) = -cos(angle); negatedCosOf(0) reaches 270 and returns -sineTable[90].
     */
    public static final int negatedCosOf(int angle) {
        angle -= 90;
        while (angle < 0) {
            angle += 360;
        }
        int idx = angle % 360;
        if (idx >= 0 && idx < 90) {
            return sineTable[idx];
        } else if (idx >= 90 && idx < 180) {
            return sineTable[-idx + 180];
        } else if (idx >= 180 && idx < 270) {
            return -sineTable[idx - 180];
        }
        return -sineTable[-idx + 360];
    }

    /**
     * Searches only the lower half, so passing a mirrored image changes no count, and null input
     * is ignored; the result is null in every case.
     */
    public static final Image releaseImage(Image img) {
        if (img != null) {
            for (int i = 0; i < IMAGE_COUNT_HALF; i++) {
                if (images[i] == img) {
                    imageRefCounts[i]--;
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Asks GameCanvas to collect garbage after clearing the slots; the next getImage for a cleared
     * slot loads it again.
     */
    public static final void releaseUnusedImages() {
        for (int i = 0; i < IMAGE_COUNT_HALF; i++) {
            if (imageRefCounts[i] <= 0) {
                images[i] = null;
                images[i + IMAGE_COUNT_HALF] = null;
            }
        }
        GameCanvas.collectGarbage();
    }

    /**
     * Reads the mirrored slot without loading or counting; it stays null until getImage has run
     * for an idx whose flip flag is set.
     */
    public static final Image getFlippedImage(int idx) {
        return images[idx + IMAGE_COUNT_HALF];
    }

    /**
     * Matches either copy and returns the lower-half index, or -1 when the image is not cached.
     */
    public static final int indexOfImage(Image img) {
        for (int i = 0; i < IMAGE_COUNT_HALF; i++) {
            if (images[i] == img || images[i + IMAGE_COUNT_HALF] == img) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping.
     */
    public static final boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax + aw >= bx && ax <= bx + bw && ay + ah >= by && ay <= by + bh;
    }

    /**
     * Snaps to the target once it is closer than step: moveTowards(10, 20, 3) is 13, and
     * moveTowards(10, 13, 5) is 13.
     */
    public static final int moveTowards(int from, int to, int step) {
        return abs(to - from) < step ? to : (from + (to < from ? -step : step));
    }

    /**
     * Expects idx in the lower half. On a cache miss, plain entries load the file directly, while
     * flipped or paletted entries get a CRC-32 table and a 64 KB buffer that are released
     * afterwards. The count rises on every call, cached or not, so each call needs a matching
     * releaseImage.
     */
    public static final Image getImage(int idx) {
        Image img = images[idx];
        if (img == null) {
            boolean hasFlip = imageFlipped[idx] != 0;
            if (hasFlip || imagePalettes[idx] != -1) {
                int i = 0;
                crcTable = new int[256];
                pngBuffer = new byte[65536];
                while (i < 256) {
                    int crc = i;
                    for (int j = 0; j < 8; j++) {
                        if ((crc & 1) != 0) {
                            // Reflected CRC-32 polynomial, as used by PNG chunk checksums.
                            crc = (crc >>> 1) ^ 0xedb88320;
                        } else {
                            crc = crc >>> 1;
                        }
                    }
                    crcTable[i] = crc;
                    i++;
                }
                // With a flip flag, this fills the mirrored slot, applying the palette if one is
                // set; without one, it fills the normal slot with the recoloured image.
                decodeImage(idx, hasFlip, imagePalettes[idx]);
                // The normal slot still needs filling: straight from the file when no palette is
                // set, otherwise by decoding again without mirroring, which rereads the file into
                // the buffer.
                if (hasFlip) {
                    if (imagePalettes[idx] == -1) {
                        loadImageFile(idx);
                    } else {
                        decodeImage(idx, false, imagePalettes[idx]);
                    }
                }
                pngBuffer = null;
                crcTable = null;
            } else {
                loadImageFile(idx);
            }
        }
        imageRefCounts[idx]++;
        img = images[idx];
        GameCanvas.collectGarbage();
        return img;
    }

    /**
     * Exceptions are swallowed and leave the slot null.
     */
    private static void loadImageFile(int idx) {
        try {
            images[idx] = TileView.loadImage("/" + imageNames[idx] + ".png");
            imageWidths[idx] = (short)images[idx].getWidth();
        } catch (Exception ignore) {}
    }

    /**
     * Reads the whole PNG into pngBuffer and records the IHDR size and the first IDAT and PLTE
     * offsets. It can then mirror rows and replace the palette in place before decoding the edited
     * bytes. Mirroring expects the first IDAT chunk to hold the entire zlib stream as stored
     * deflate blocks, one byte per pixel.
     */
    private static void decodeImage(int idx, boolean flip, int palIdx) {
        try {
            DataInputStream ds = TileView.openStream("/" + imageNames[idx] + ".png");
            try {
                byte[] pngSig = new byte[8];
                byte[] chunkType = new byte[4];
                idatOffset = -1;
                plteOffset = -1;
                int total = 0, got;
                // The loop also ends once the buffer is full, so a longer file is decoded only up
                // to 64 KB.
                while ((got = ds.read(pngBuffer, total, pngBuffer.length - total)) > 0) {
                    total += got;
                }
                pngLength = total;
                ds.close();
                System.arraycopy(pngBuffer, 0, pngSig, 0, pngSig.length);
                int pos = pngSig.length;
                // Walks the chunks after the 8-byte signature. Each chunk has a 4-byte length, a
                // 4-byte type, its data and a 4-byte CRC, hence the next chunk starts at dataOff +
                // dataLen + 4. Only two type bytes are tested for IHDR and IEND.
                do {
                    int dataOff = pos + 8;
                    int dataLen = readInt(pngBuffer, pos);
                    System.arraycopy(pngBuffer, pos + 4, chunkType, 0, 4);
                    if (chunkType[0] == 73 && chunkType[1] == 72) { // IHDR
                        imageWidthPx = readInt(pngBuffer, dataOff + 0);
                        imageHeightPx = readInt(pngBuffer, dataOff + 4);
                    } else if (chunkType[0] == 73 && chunkType[1] == 68
                            && chunkType[2] == 65 && chunkType[3] == 84) { // IDAT
                        if (idatOffset == -1) idatOffset = pos;
                    } else if (chunkType[0] == 80 && chunkType[1] == 76
                            && chunkType[2] == 84 && chunkType[3] == 69) { // PLTE
                        if (plteOffset == -1) plteOffset = pos;
                    }
                    pos = dataOff + dataLen + 4;
                } while (chunkType[0] != 73 || chunkType[1] != 69); // IEND

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (flip) {
                // mirror every row inside the stored deflate blocks and keep the Adler-32 sums
                int rowByte = 1;
                int adlerA = 1;
                int blockStart = 0;
                int adlerB = 0;
                int blockLength = 0;

                // first stored block header inside the IDAT data
                int p = idatOffset + 10;
                for (int y = 0; y < imageHeightPx; y++) {
                    // check if we're past the current block
                    if (rowByte >= blockStart + blockLength) {
                        blockStart += blockLength;
                        p += blockLength + 5;
                        blockLength = (pngBuffer[p - 3] & 255) << 8 | pngBuffer[p - 4] & 255;
                    }

                    // Adding A to B once accounts for the row's filter byte without reading it,
                    // which matches Adler-32 only when that byte is zero.
                    int rowSum = adlerB + adlerA;
                    int windowEnd = rowByte + (imageWidthPx - 1);

                    // swap pixels: left[x] <-> right[mirror_x]
                    for (int windowStart = rowByte + 0; windowStart < windowEnd; windowStart++, windowEnd--) {
                        int srcPos = p + (windowStart - blockStart);
                        if (windowStart >= blockLength + blockStart) {
                            srcPos += 5;
                        }

                        int mirrorAddr = p + (windowEnd - blockStart);
                        if (windowEnd >= blockLength + blockStart) {
                            mirrorAddr += 5;
                        }

                        byte tmp = pngBuffer[srcPos];
                        pngBuffer[srcPos] = pngBuffer[mirrorAddr];
                        pngBuffer[mirrorAddr] = tmp;

                        adlerA += pngBuffer[srcPos] & 255;
                        rowSum += adlerA;
                    }

                    // checksum accumulation for the right half
                    for (int k = imageWidthPx / 2; k < imageWidthPx; k++) {
                        int srcPos = p + (rowByte + k - blockStart);
                        if (rowByte + k >= blockLength + blockStart) {
                            srcPos += 5;
                        }
                        adlerA += pngBuffer[srcPos] & 255;
                        rowSum += adlerA;
                    }

                    // Since 65536 is 15 modulo 65521, folding the high half times 15 keeps both
                    // sums small without division: 70000 becomes 4464 + 15 = 4479, which equals
                    // 70000 - 65521.
                    rowByte += imageWidthPx + 1;
                    adlerA = (adlerA & 65535) + (adlerA >>> 16) * 15;
                    adlerB = (rowSum & 65535) + (rowSum >>> 16) * 15;
                }

                // write the new Adler-32 and the IDAT chunk CRC
                int chunkDataStart = idatOffset + 8;
                int chunkLen = readInt(pngBuffer, idatOffset);
                // A single subtraction finishes A, while B is folded once more first. The checksum
                // fills the last 4 bytes of the IDAT data, followed by the CRC over type and data.
                if (adlerA >= 65521) adlerA -= 65521;
                int adlerHigh = (adlerB & 65535) + (adlerB >>> 16) * 15;
                if (adlerHigh >= 65521) adlerHigh -= 65521;
                writeInt(adlerHigh << 16 | adlerA, pngBuffer, chunkDataStart + chunkLen - 4);
                writeInt(crc32(pngBuffer, chunkDataStart - 4, chunkLen + 4), pngBuffer, chunkDataStart + chunkLen);

                idx += IMAGE_COUNT_HALF; // flipped version goes in upper half of images array
            }

            // replace palette if needed
            if (palIdx != -1) {
                DataInputStream palStream = TileView.openEntry("/p.bin", palIdx);
                try {
                    int palOff = plteOffset + 8;
                    int palLen = readInt(pngBuffer, plteOffset);
                    palStream.readFully(pngBuffer, palOff, palLen);
                    palStream.close();
                    writeInt(crc32(pngBuffer, palOff - 4, palLen + 4), pngBuffer, palOff + palLen);
                } catch (Exception ignore) {}
            }

            // create image (some indices are treated as empty/1x1)
            try {
                // All listed indices lie in the mirrored half, and those slots get a blank 1 by 1
                // image instead of the edited PNG.
                if (idx != 58 && idx != 63 && idx != 64 && idx != 65 && idx != 59 && idx != 67 && idx != 68
                        && idx != 69 && idx != 71 && idx != 72 && idx != 73 && idx != 75 && idx != 76
                        && idx != 77 && idx != 60 && idx != 74 && idx != 61 && idx != 66 && idx != 70
                        && idx != 78 && idx != 82 && idx != 83 && idx != 84 && idx != 85 && idx != 80) {
                    images[idx] = Image.createImage(pngBuffer, 0, pngLength);
                } else {
                    images[idx] = Image.createImage(1, 1);
                }
            } catch (Exception e) {
                new StringBuffer().append("Trouble creating flipped/paletted image: ")
                        .append(idx).append(" ").append(imageNames[idx]).append(" -- ").append(e.toString()).toString();
            }
            // Records the width for the slot actually filled; if creation failed, the slot is null
            // and the outer catch ends the call.
            imageWidths[idx] = (short)images[idx].getWidth();
        } catch (Exception ignore) {}
    }

    /**
     * Returns a..b-1 when b > a, and a when b == a.
     */
    public static final int randomBetween(int a, int b) {
        return a + randomBelow(b - a);
    }

    /**
     * Works only while getImage holds crcTable.
     */
    private static int crc32(byte[] buf, int off, int len) {
        int crc = -1;
        for (int i = off; i < off + len; i++) {
            int b = (crc ^ buf[i]) & 255;
            crc = crcTable[b] ^ (crc >>> 8);
        }
        return ~crc;
    }

    /**
     * Big-endian 32-bit read.
     */
    private static int readInt(byte[] buf, int off) {
        return ((buf[off + 0] << 8 | (buf[off + 1] & 255))
                << 8 | (buf[off + 2] & 255))
                << 8 | (buf[off + 3] & 255);
    }

    /**
     * Must run before getImage; a read failure is swallowed and leaves the remaining tables
     * unfilled.
     */
    public static final void loadImageTable() {
        try {
            DataInputStream dis = TileView.openStream("/image.bin");
            dis.readFully(imageNames, 0, IMAGE_COUNT_HALF);
            dis.readFully(imagePalettes, 0, IMAGE_COUNT_HALF);
            dis.readFully(imageFlipped, 0, IMAGE_COUNT_HALF);
            TileView.readShorts(imageWidths, 0, IMAGE_COUNT_HALF, 1, dis);
            dis.close();
        } catch (Exception ignore) {}
        GameCanvas.collectGarbage();
    }

    /**
     * Big-endian 32-bit write, the inverse of readInt.
     */
    private static void writeInt(int val, byte[] buf, int off) {
        buf[off + 0] = (byte)((val >>> 24) & 255);
        buf[off + 1] = (byte)((val >>> 16) & 255);
        buf[off + 2] = (byte)((val >>> 8) & 255);
        buf[off + 3] = (byte)((val >>> 0) & 255);
    }
}
