/*
 * Holds the shared state and routines of a tile-scrolled 2D game. Animation tables from /a.bin
 * drive pooled sprite views through createView, setAnimation, advanceOpcode and drawFrame, while
 * theme tables from /t.bin and a level entry from /l.bin build a tile sheet, a column-major map
 * and the level's units. A ring-buffer image of 16-pixel tiles follows a camera that eases toward
 * a clamped target: updateTiles repaints only the cells that scroll in, and drawBackground blits
 * the buffer. Instances also serve as bitmap fonts, paged text lists, path-graph nodes and queues
 * of listener callbacks, and static helpers post commands over HTTP. initWorld must come before
 * loadLevelPart, whose parts 26 to 29 must run in order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class TileView implements ScreenListener {
    /**
     * Filled once in the static initializer by decoding the second packed table, so any char above
     * 32767 there comes out negative.
     */
    public static final int[] missionTable;
    /**
     * Level stream opened by part 26 of loadLevelPart, read further by parts 27 and 28, and closed
     * at the end of part 29. The parts share one read position, so they must run in that order.
     */
    private static DataInputStream dataStream;
    /**
     * Font records added by loadFont. Each is an Object[] of {int[]{line height, baseline,
     * spacing, space width}, charmap String, cumulative glyph x positions, font id list, glyph
     * image, per-strip padding}. The list stays null until the first loadFont call.
     */
    private static Vector fonts;
    /**
     * Off-screen ring buffer of visibleCols by visibleRows tile cells. The map tile at (tileCol,
     * tileRow) sits in cell (subCol, subRow), and the tiles after it follow with wrap-around.
     */
    private static Image worldImage;
    /**
     * Step passed to GameUtil.moveTowards for the vertical scroll speed, kept in 1/256 pixel units
     * by setScrollVelocity.
     */
    private static int scrollDecel;
    /**
     * Equals 256 - dragX: the weight, out of 256, that updateCamera gives the current camera x
     * when easing toward targetX. keepY does the same for y.
     */
    private static int keepX;
    /**
     * Vertical speed added to camY while bit 2 of scrollFlags is set. updateCamera stores it
     * negated after each step, so the push alternates direction from one update to the next.
     */
    private static int scrollVelocity;
    private static int keepY;
    /**
     * Weight out of 256 given to targetY on each update. With the default of 80, about 31% of the
     * remaining distance is covered each time.
     */
    private static int dragY;
    /**
     * Read from the level header in part 26 and passed as the type of the player unit spawned in
     * part 27.
     */
    public static int playerType;
    /**
     * Palette for drawFrame, looked up through colorIndex; it is created with no entries.
     */
    public static int[] colors;
    public static String language = "";
    /**
     * One flag per ring-buffer column. Each updateTiles call clears all flags first, then sets the
     * flag of any column that scrolls into view, so only those columns are repainted.
     */
    public static boolean[] columnDirty;
    /**
     * Fixed pool of 400 views created by loadAnimations. The first viewCount are live, and
     * createView and destroyView keep them packed at the front.
     */
    public static TileView[] views;
    public static Graphics offGraphics;
    public static MIDlet midlet;
    /**
     * For each of the 46 animation sets, its first sequence index into lineStarts. Entry 46 is a
     * sentinel, so spanStart[set + 1] bounds the last set.
     */
    public static short[] spanStart;
    public static int viewCount;
    /**
     * Per animation set, the GameUtil image id that createView loads into ownImage; 0 means the
     * set uses no image. Part 26 of loadLevelPart rewrites sets 7, 14, 23, 41 and 43 for the
     * level.
     */
    public static byte[] imageIds;
    public static boolean ready;
    /**
     * Works like columnDirty, but for ring-buffer rows.
     */
    public static boolean[] rowDirty;
    /**
     * Bounding box of all parts used by each animation set, measured by loadAnimations before the
     * per-set shift is applied.
     */
    public static short[] minX;
    /**
     * Built for each level in part 26 as tilesPerRow columns by sheetRows rows of 16-pixel tiles,
     * numbered row by row. Tile ids below 256 index into it.
     */
    public static Image tileSheet;
    /**
     * One entry per animation step. A value of 0 or more is the step's hold count, and the step
     * shows a frame; -1 jumps within the sequence and -2 ends it.
     */
    public static byte[] opcodes;
    /**
     * Per theme, the first index into themeImages. An extra entry one past the last theme's start
     * bounds that theme.
     */
    public static int[] themeImageStarts;
    public static int[] themeImages;
    /**
     * Image id 40 from GameUtil. Tile ids of 256 and above draw column (id - 256) of its top
     * 16-pixel row.
     */
    public static Image shadowImage;
    /**
     * Per part, the signed x offset from the view's origin, already adjusted by its set's shift
     * byte in loadAnimations.
     */
    public static byte[] pointX;
    public static short[] minY;
    /**
     * Six ints per wall: x1, y1, x2, y2 in 1/256 pixel units, a barrier type, and a state of 1 or
     * -1 that updateTiles recomputes against the camera.
     */
    public static int[] walls;
    public static byte[] pointY;
    public static short[] maxX;
    /**
     * Same six-int layout as walls, read right after the pairs in part 27.
     */
    public static int[] platforms;
    /**
     * Per shape, its drawing kind in drawFrame: 0 outline rectangle, 1 filled rectangle, 2 and 3
     * round rectangles, 4 and 5 arcs, 6 line, 7 a region of the view's ownImage.
     */
    public static byte[] shapeTypes;
    public static short[] maxY;
    /**
     * Per shape, an index into colors; image shapes of type 7 do not use it.
     */
    public static byte[] colorIndex;
    /**
     * Two ints per pair, x then y, as read from the level in part 27; hasPair scans them in order.
     */
    public static int[] pairs;
    /**
     * Per animation set, maxX - minX of its bounding box; charHeights holds maxY - minY.
     */
    public static short[] charWidths;
    public static int[] themeWidths;
    public static short[] charHeights;
    /**
     * Per sequence, its first step index into opcodes and stepFrames. Entry 1204 is a sentinel
     * equal to the step count.
     */
    public static short[] lineStarts;
    public static int viewWidth;
    /**
     * Per step, the frame index into framePointStarts. For a -1 step it holds instead the jump
     * target, counted from the sequence's first step.
     */
    public static short[] stepFrames;
    /**
     * Map column of the leftmost tile held in the ring buffer; tileRow is the map row of the top
     * one.
     */
    public static int tileCol;
    /**
     * Per frame, its first part index. The sentinel at 3174 lets framePointStarts[frame + 1] end
     * every frame.
     */
    public static short[] framePointStarts;
    /**
     * Map size in tiles. Cells are stored column-major, so the tile at (x, y) lives at y + x *
     * mapRows.
     */
    public static int mapCols;
    /**
     * Per part, the index of the shape it draws.
     */
    public static short[] pointRefs;
    /**
     * Ring-buffer columns: ceil(viewWidth / 16) + 1, so the view is fully covered at any sub-tile
     * scroll offset.
     */
    public static int visibleCols;
    /**
     * Per shape, this value and radiusY hold the corner arc sizes of round rectangles, the start
     * and arc angles of arcs, or the x and y offsets into ownImage for image shapes.
     */
    public static short[] radiusX;
    public static int viewHeight;
    public static short[] radiusY;
    /**
     * Ring-buffer row that holds map row tileRow; subCol is the column that holds tileCol.
     */
    public static int subRow;
    public static short[] shapeWidths;
    /**
     * World bounds stored by setBounds after widening to at least one screen.
     */
    public static int boundLeft;
    public static short[] shapeHeights;
    public static int boundRight;
    /**
     * Base tile id per map cell, column-major, read as unsigned bytes in part 27.
     */
    public static short[] tileIds;
    public static int visibleRows;
    public static short[] themeFlagStarts;
    public static int subCol;
    /**
     * Per map cell, a tile id drawn instead of the one in tileIds, or -1 for none. Part 27 resets
     * every cell to -1.
     */
    public static short[] tileOverrides;
    /**
     * Counts units whose flags carried bit 0x40 in applyFlags, for kinds other than 6; reset in
     * part 27.
     */
    public static int flaggedCount;
    /**
     * Per tile id, flag bits copied from themeFlags in part 26. A negative value whose low five
     * bits are not 31 marks a special tile, and bits 5 and 6 hold its variant.
     */
    public static short[] flagTable;
    /**
     * Counts units spawned for level object types 53 and 54 in part 28; pickupCount counts type
     * 55.
     */
    public static int targetCount;
    public static short[] themeFlags;
    public static int pickupCount;
    /**
     * Pixel size of worldImage: visibleCols * 16 by visibleRows * 16.
     */
    public static int bufferWidth;
    /**
     * Tile sheet columns, -1 until part 26 builds a sheet.
     */
    public static int tilesPerRow;
    public static int wallCount;
    public static int platformCount;
    public static int pairCount;
    public static int boundTop;
    /**
     * Map height in 1/256 pixel units, at 4096 per 16-pixel tile.
     */
    public static int worldPixelHeight;
    public static int mapRows;
    public static int bufferHeight;
    public static int boundBottom;
    public static int worldPixelWidth;
    public static int tileRow;
    public static int sheetRows;
    /**
     * Highest camera centre x that keeps the view inside the bounds. The min and max scroll values
     * clamp both camX and targetX.
     */
    public static int maxScrollX;
    /**
     * Bit 2 marks an active vertical scroll velocity; updateCamera clears it when the velocity
     * reaches zero.
     */
    public static int scrollFlags;
    public static int minScrollY;
    /**
     * Position the camera eases toward in updateCamera, in 1/256 pixel units.
     */
    public static int targetX;
    public static int dragX;
    public static int maxScrollY;
    /**
     * Camera centre in 1/256 pixel units; screenX and screenY map world positions to pixels
     * relative to it.
     */
    public static int camX;
    public static int targetY;
    public static int minScrollX;
    public static int camY;
    /**
     * Queued listener calls, each an Object[] whose first element is the Integer command code.
     * Only the three-boolean constructor creates the queue.
     */
    private Vector pendingCalls;
    /**
     * Entry names from readScoreTable, with entryIds, entryFlags and entryTexts running parallel.
     * These arrays are only reallocated when they need to grow.
     */
    public String[] names;
    /**
     * Image drawn by type-7 shapes, loaded by createView and released by destroyView.
     */
    public Image ownImage;
    /**
     * Numbered slots whose meaning depends on the constructor: a font record at 0 for font views,
     * or the paged-list layout described at setSlot.
     */
    public Object[] data;
    /**
     * Up to five neighbouring path nodes. When a view is a path node, flagsState counts the filled
     * entries.
     */
    public TileView[] children;
    /**
     * Animation set index used by drawing and stepping; readScoreTable also stores a header value
     * here.
     */
    public int spanIndex;
    public String[] entryTexts;
    /**
     * Current sequence index for animations (spanStart[set] + animation id), the x position for
     * path nodes, or the entry count after readScoreTable.
     */
    public int entryCount;
    /**
     * Current step index into opcodes and stepFrames.
     */
    public int opcodePos;
    /**
     * Ticks left on the current step; advanceOpcode moves on when it drops below zero.
     */
    public int delayLeft;
    /**
     * Animation bits: 1 hides the view, 2 draws it only on odd frames, 4 pauses stepping, and 8 is
     * set when a -2 step is reached. For path nodes it is the child count instead.
     */
    public int flagsState;
    /**
     * Steps advanced per advanceOpcode call, or the y position for path nodes.
     */
    public int speed;
    /**
     * Current animation id, -1 when none is set, or the level id of a path node.
     */
    public int viewId;
    public int[] entryIds;
    public int[] entryFlags;

    static {
        // Two tables packed as chars, each a count then its values: 15 unused values, then the
        // mission table of 53: [12..14] the mission from which air support types 12, 13 and 14 are
        // sold, [29..39] the furthest mission done from which missions 1..11 are listed,
        // [40..51] an optional extra text line per mission (-1: none), [52] the level music slot.
        decodeTable(0, "\17\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\65\0\0\0\0\0\0\0\0\0\0\0\0\5\6\4\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\1\2\3\4\5\6\7\10\11\12\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\1");
        missionTable = decodeTable(16, "\17\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\65\0\0\0\0\0\0\0\0\0\0\0\0\5\6\4\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\1\2\3\4\5\6\7\10\11\12\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\u8000\1");
        // Default camera easing: 80/256 of the remaining distance is covered per update and
        // 176/256 kept.
        dragX = 80;
        dragY = 80;
        keepX = 256 - dragX;
        keepY = 256 - dragY;
        ready = true;
        // The map arrays hold at most 10000 cells, so mapCols * mapRows from a level must not
        // exceed that.
        tileIds = new short[10000];
        tileOverrides = new short[10000];
        flagTable = new short[287];
        sheetRows = -1;
        tilesPerRow = -1;
        views = new TileView[400];
        // Several of these sizes are one above the count loadAnimations reads, leaving room for
        // the sentinels it writes.
        spanStart = new short[47];
        imageIds = new byte[47];
        minX = new short[47];
        minY = new short[47];
        maxX = new short[47];
        maxY = new short[47];
        charWidths = new short[47];
        charHeights = new short[47];
        lineStarts = new short[1205];
        opcodes = new byte[4859];
        stepFrames = new short[4859];
        framePointStarts = new short[3175];
        pointRefs = new short[5646];
        pointX = new byte[5646];
        pointY = new byte[5646];
        shapeTypes = new byte[1397];
        colorIndex = new byte[1397];
        radiusX = new short[1397];
        radiusY = new short[1397];
        shapeWidths = new short[1397];
        shapeHeights = new short[1397];
        colors = new int[0];
    }

    /**
     * Sets the easing weight out of 256 for both axes. setDrag(20) moves about 8% of the remaining
     * distance per update, and setDrag(256) makes the camera land on the target in one update.
     */
    public static void setDrag(int drag) {
        dragX = drag;
        dragY = drag;
        keepX = 256 - drag;
        keepY = 256 - drag;
    }

    /**
     * Reads a score list from in: a UTF header, three ints of which the second goes to spanIndex,
     * a count, then per entry an id, a name, a flags int and a text. Returns the count, or -1 on a
     * read error, and closes in either way. A shorter list reuses the existing arrays, leaving old
     * entries beyond entryCount in place.
     */
    public int readScoreTable(DataInputStream in) {
        int cnt;
        try {
            in.readUTF();
            in.readInt();
            spanIndex = in.readInt();
            in.readInt();
            cnt = in.readInt();

            if (cnt > entryCount) {
                entryIds = new int[cnt];
                names = new String[cnt];
                entryFlags = new int[cnt];
                entryTexts = new String[cnt];
            }
            entryCount = cnt;

            for (int i = 0; i < entryCount; i++) {
                entryIds[i] = in.readInt();
                names[i] = in.readUTF();
                entryFlags[i] = in.readInt();
                // Cleared first, so a read that fails midway leaves this slot null rather than
                // holding the previous list's text.
                entryTexts[i] = null;
                entryTexts[i] = in.readUTF();
            }

        } catch (IOException _ex) {
            cnt = -1;
        } finally {
            try {
                in.close();
            } catch (IOException _ex) {
            }
        }
        return cnt;
    }

    /**
     * Creates the view pool, then reads /a.bin in a fixed order whose counts must match the
     * arrays. After the tables, it reads two shift bytes per animation set, measures each set's
     * bounding box from the unshifted part offsets, and then adds the shift to those parts. Any
     * read error ends loading silently with the arrays partly filled.
     */
    public static void loadAnimations() {
        for (int i = 0; i < 400; i++) {
            views[i] = new TileView();
        }
        try {
            DataInputStream in = openStream("/a.bin");
            // Type 4 reads unsigned shorts; see readShorts.
            readShorts(spanStart, 0, 46, 4, in);
            in.readFully(imageIds, 0, 46);
            readShorts(lineStarts, 0, 1204, 4, in);
            readShorts(stepFrames, 0, 4859, 4, in);
            in.readFully(opcodes, 0, 4859);
            readShorts(framePointStarts, 0, 3174, 4, in);
            readShorts(pointRefs, 0, 5646, 4, in);
            in.readFully(pointX, 0, 5646);
            in.readFully(pointY, 0, 5646);
            in.readFully(shapeTypes, 0, 1397);
            in.readFully(colorIndex, 0, 1397);
            readShorts(radiusX, 0, 1397, 4, in);
            readShorts(radiusY, 0, 1397, 4, in);
            readShorts(shapeWidths, 0, 1397, 4, in);
            readShorts(shapeHeights, 0, 1397, 4, in);

            // the color table has no entries, so nothing is read here
            int[] colorTable = colors;
            try {
                for (int i = 0; i < 0; i++) {
                    colorTable[i] = in.readInt();
                }
            } catch (Exception e) {
            }

            // Sentinels for the last set, sequence and frame, so each [i + 1] lookup below has an
            // end value.
            spanStart[46] = 46;
            lineStarts[1204] = 4859;
            framePointStarts[3174] = 5646;

            for (int anim = 0; anim < 46; anim++) {
                byte shiftX = in.readByte();
                byte shiftY = in.readByte();
                minX[anim] = 1024;
                minY[anim] = 1024;
                maxX[anim] = -1024;
                short lastPart = -1;
                maxY[anim] = -1024;
                // firstPart starts past every part index and lastPart at -1, so the first frame
                // found replaces both.
                int seq = spanStart[anim];
                short seqEnd = spanStart[anim + 1];
                int firstPart = 5646;

                // Gathers the lowest start and highest end part over every frame step of every
                // sequence in the set. Steps with negative opcodes are jumps or ends and carry no
                // frame.
                for (; seq < seqEnd; seq++) {
                    int pos = lineStarts[seq];
                    short posEnd = lineStarts[seq + 1];
                    for (; pos < posEnd; pos++) {
                        if (opcodes[pos] >= 0) {
                            short frame = stepFrames[pos];
                            short start = framePointStarts[frame];
                            if (start < firstPart) {
                                firstPart = start;
                            }
                            short end = framePointStarts[frame + 1];
                            if (end > lastPart) {
                                lastPart = end;
                            }
                        }
                    }
                }

                // A set with no frame steps keeps the ±1024 placeholders, and its sizes stay 0.
                // Otherwise every part from firstPart up to lastPart is measured, so the span is
                // treated as one contiguous run.
                if (lastPart != -1) {
                    for (; firstPart < lastPart; firstPart++) {
                        byte px = pointX[firstPart];
                        byte py = pointY[firstPart];
                        short shape = pointRefs[firstPart];
                        // Right and bottom edges add the shape's size: a part at (-4, 2) with a 10
                        // by 6 shape reaches (6, 8).
                        int right = px + shapeWidths[shape];
                        int bottom = py + shapeHeights[shape];
                        if (px < minX[anim]) {
                            minX[anim] = px;
                        }
                        if (py < minY[anim]) {
                            minY[anim] = py;
                        }
                        if (right > maxX[anim]) {
                            maxX[anim] = (short) right;
                        }
                        if (bottom > maxY[anim]) {
                            maxY[anim] = (short) bottom;
                        }
                        charWidths[anim] = (short) (maxX[anim] - minX[anim]);
                        charHeights[anim] = (short) (maxY[anim] - minY[anim]);
                        // The shift is applied after measuring, so minX to maxY describe the
                        // offsets as stored in the file.
                        pointX[firstPart] += shiftX;
                        pointY[firstPart] += shiftY;
                    }
                }
            }
            in.close();
        } catch (Exception e) {
        }
        GameCanvas.collectGarbage();
    }

    /**
     * Brings the ring buffer in line with the camera, then refreshes the wall and platform states.
     * Columns are shifted and repainted first and rows after, each only where a dirty flag was set
     * in this call. subCol and subRow move with tileCol and tileRow, so drawBackground can blit
     * the buffer in pieces.
     */
    public static void updateTiles() {
        for (int i = 0; i < columnDirty.length; i++) {
            columnDirty[i] = false;
        }
        for (int i = 0; i < rowDirty.length; i++) {
            rowDirty[i] = false;
        }

        // Distance in 1/256 pixels from the left edge of tile tileCol to the camera's left edge; a
        // tile is 16 * 256 = 4096 units wide.
        int worldLeft = camX - GameCanvas.halfFixedWidth;
        int worldTop = camY - GameCanvas.halfFixedHeight;
        int dx = worldLeft - (tileCol * 16 << 8);
        int dy = worldTop - (tileRow * 16 << 8);

        // Left scroll: for each whole tile, tileCol and the ring offset step back one, and the
        // slot now at the left is marked for repainting.
        while (dx <= 0) {
            tileCol--;
            subCol--;
            if (subCol < 0) {
                subCol = visibleCols - 1;
            }
            dx += 4096;
            columnDirty[subCol] = true;
        }
        // Right scroll: the old leftmost slot is reused for the new rightmost column, which is
        // slot subCol - 1 after the step. With 16 columns and subCol 15, for example, subCol wraps
        // to 0 and slot 15 is marked.
        while (dx >= 4096) {
            tileCol++;
            subCol++;
            int dirty;
            if (subCol >= visibleCols) {
                subCol = 0;
                dirty = visibleCols;
            } else {
                dirty = subCol;
            }
            dx -= 4096;
            columnDirty[dirty - 1] = true;
        }

        // Walks the slots from subCol with wrap-around, so offset k holds map column tileCol + k,
        // and repaints only the marked ones.
        int offset = 0;
        int col = subCol;
        while (offset < visibleCols) {
            if (col >= visibleCols) {
                col -= visibleCols;
            }
            if (columnDirty[col]) {
                drawTileColumn(tileCol + offset, tileRow, col, subRow);
            }
            offset++;
            col++;
        }

        // Rows test dy < 0 rather than dy <= 0, so a camera edge exactly on a tile boundary leaves
        // tileRow as it is.
        while (dy < 0) {
            tileRow--;
            subRow--;
            if (subRow < 0) {
                subRow = visibleRows - 1;
            }
            dy += 4096;
            rowDirty[subRow] = true;
        }
        while (dy >= 4096) {
            tileRow++;
            subRow++;
            int dirty;
            if (subRow >= visibleRows) {
                subRow = 0;
                dirty = visibleRows;
            } else {
                dirty = subRow;
            }
            dy -= 4096;
            rowDirty[dirty - 1] = true;
        }

        // Repaints each marked row across all columns, starting with map column tileCol in slot
        // subCol. The inner loop stops at the first cell outside the map, leaving the rest of that
        // row as it was.
        int row = subRow;
        for (int i = 0; i < visibleRows; i++) {
            if (row >= visibleRows) {
                row -= visibleRows;
            }
            if (rowDirty[row]) {
                int mapX = tileCol;
                int mapY = tileRow + i;
                int drawCol = subCol;
                for (int k = visibleCols - 1; k >= 0 && mapX >= 0 && mapX < mapCols && mapY >= 0 && mapY < mapRows; k--) {
                    int tile = tileIds[mapY + mapX * mapRows];
                    short override = tileOverrides[mapY + mapX * mapRows];
                    // An override of -1 means none; any other value replaces the base tile.
                    if (override != -1) {
                        tile = override;
                    }
                    offGraphics.setClip(drawCol * 16, row * 16, 16, 16);
                    int drawX;
                    Image image;
                    int drawRow;
                    // Ids below 256 come from tileSheet. Repeated subtraction splits the id into
                    // sheet row and column, and the sheet is drawn offset so that cell lands in
                    // the clip. With 20 tiles per row, tile 45 is sheet cell (5, 2); for slot (3,
                    // 4) the sheet is drawn at (-32, 32), putting its pixel (80, 32) at (48, 64).
                    if (tile < 256) {
                        int sheetRow = 0;
                        while (tile >= tilesPerRow) {
                            tile -= tilesPerRow;
                            sheetRow++;
                        }
                        drawX = (drawCol - tile) * 16;
                        image = tileSheet;
                        drawRow = row - sheetRow;
                    } else {
                        // Ids from 256 up pick a column of shadowImage's top tile row.
                        image = shadowImage;
                        drawRow = row;
                        drawX = (drawCol - (tile - 256)) * 16;
                    }
                    offGraphics.drawImage(image, drawX, drawRow * 16, 0);
                    mapX++;
                    drawCol++;
                    if (drawCol >= visibleCols) {
                        drawCol = 0;
                    }
                }
            }
            row++;
        }

        // Recomputes each wall's state against the camera and stores it in slot 5. A vertical wall
        // (x1 == x2) gets 1 when the camera x is within fixedHeight of it, and a horizontal wall
        // likewise on y; otherwise it gets -1. A diagonal wall gets 1 when either endpoint is at
        // least fixedHeight away by GameUtil.approxDistance; when both are closer, the corner
        // tests below decide.
        for (int i = wallCount - 1; i >= 0; i--) {
            int base = i * 6;
            int x1 = walls[base + 0];
            int y1 = walls[base + 1];
            int x2 = walls[base + 2];
            int y2 = walls[base + 3];
            int state;
            if (x2 - x1 != 0) {
                if (y2 - y1 != 0) {
                    if (GameUtil.approxDistance(camX - x1, camY - y1) >= GameCanvas.fixedHeight
                            || GameUtil.approxDistance(camX - x2, camY - y2) >= GameCanvas.fixedHeight) {
                        state = 1;
                    } else {
                        // Takes the offsets from the wall's first point to the corners (ax, ay),
                        // (bx, ay), (bx, by) and (ax, by) of a square around the camera whose side
                        // is 2 * halfFixedHeight. side records whether x or y dominates at the
                        // first corner. The state is 1 as soon as another corner has that same
                        // dominant axis, and -1 only when all three have the other one.
                        int ax = camX + GameCanvas.fixedHeight - x1;
                        int ay = camY + GameCanvas.fixedHeight - y1;
                        int side;
                        if (GameUtil.abs(ax) > GameUtil.abs(ay)) {
                            side = 0;
                        } else {
                            side = 2;
                        }
                        int bx = ax - (GameCanvas.halfFixedHeight << 1);
                        if (side < 1 && GameUtil.abs(bx) > GameUtil.abs(ay) || side > 1 && GameUtil.abs(bx) < GameUtil.abs(ay)) {
                            state = 1;
                        } else {
                            int by = ay - (GameCanvas.halfFixedHeight << 1);
                            if (side < 1 && GameUtil.abs(bx) > GameUtil.abs(by) || side > 1 && GameUtil.abs(bx) < GameUtil.abs(by)) {
                                state = 1;
                            } else {
                                int cx = bx + (GameCanvas.halfFixedHeight << 1);
                                if (side < 1 && GameUtil.abs(cx) > GameUtil.abs(by) || side > 1 && GameUtil.abs(cx) < GameUtil.abs(by)) {
                                    state = 1;
                                } else {
                                    state = -1;
                                }
                            }
                        }
                    }
                } else if (GameUtil.abs(camY - y1) < GameCanvas.fixedHeight) {
                    state = 1;
                } else {
                    state = -1;
                }
            } else if (GameUtil.abs(camX - x1) < GameCanvas.fixedHeight) {
                state = 1;
            } else {
                state = -1;
            }
            walls[base + 5] = state;
        }

        // Platforms go through the same test as walls, with the result stored in their slot 5.
        for (int i = platformCount - 1; i >= 0; i--) {
            int base = i * 6;
            int x1 = platforms[base + 0];
            int y1 = platforms[base + 1];
            int x2 = platforms[base + 2];
            int y2 = platforms[base + 3];
            int state;
            if (x2 - x1 != 0) {
                if (y2 - y1 != 0) {
                    if (GameUtil.approxDistance(camX - x1, camY - y1) >= GameCanvas.fixedHeight
                            || GameUtil.approxDistance(camX - x2, camY - y2) >= GameCanvas.fixedHeight) {
                        state = 1;
                    } else {
                        int ax = camX + GameCanvas.fixedHeight - x1;
                        int ay = camY + GameCanvas.fixedHeight - y1;
                        int side;
                        if (GameUtil.abs(ax) > GameUtil.abs(ay)) {
                            side = 0;
                        } else {
                            side = 2;
                        }
                        int bx = ax - (GameCanvas.halfFixedHeight << 1);
                        if (side < 1 && GameUtil.abs(bx) > GameUtil.abs(ay) || side > 1 && GameUtil.abs(bx) < GameUtil.abs(ay)) {
                            state = 1;
                        } else {
                            int by = ay - (GameCanvas.halfFixedHeight << 1);
                            if (side < 1 && GameUtil.abs(bx) > GameUtil.abs(by) || side > 1 && GameUtil.abs(bx) < GameUtil.abs(by)) {
                                state = 1;
                            } else {
                                int cx = bx + (GameCanvas.halfFixedHeight << 1);
                                if (side < 1 && GameUtil.abs(cx) > GameUtil.abs(by) || side > 1 && GameUtil.abs(cx) < GameUtil.abs(by)) {
                                    state = 1;
                                } else {
                                    state = -1;
                                }
                            }
                        }
                    }
                } else if (GameUtil.abs(camY - y1) < GameCanvas.fixedHeight) {
                    state = 1;
                } else {
                    state = -1;
                }
            } else if (GameUtil.abs(camX - x1) < GameCanvas.fixedHeight) {
                state = 1;
            } else {
                state = -1;
            }
            platforms[base + 5] = state;
        }
    }

    /**
     * Paints up to visibleRows tiles of map column mapX, from map row mapY downward, into
     * ring-buffer column col. It starts at slot row row, wraps to slot 0, and stops at the first
     * cell outside the map. Tile ids are decoded the same way as in the row repaint of
     * updateTiles.
     */
    private static void drawTileColumn(int mapX, int mapY, int col, int row) {
        for (int k = visibleRows - 1; k >= 0 && mapX >= 0 && mapX < mapCols && mapY >= 0 && mapY < mapRows; k--) {
            short baseTile = tileIds[mapY + mapX * mapRows];
            int tile = tileOverrides[mapY + mapX * mapRows];
            if (tile == -1) {
                tile = baseTile;
            }
            offGraphics.setClip(col * 16, row * 16, 16, 16);
            int drawX;
            Image image;
            int drawRow;
            if (tile < 256) {
                int sheetRow = 0;
                for (; tile >= tilesPerRow; tile -= tilesPerRow) {
                    sheetRow++;
                }
                drawX = (col - tile) * 16;
                image = tileSheet;
                drawRow = row - sheetRow;
            } else {
                drawRow = row;
                drawX = (col - (tile - 256)) * 16;
                image = shadowImage;
            }
            // The counters advance before drawing, but the clip and draw position were already
            // taken from the old row.
            mapY++;
            row++;
            offGraphics.drawImage(image, drawX, drawRow * 16, 0);
            if (row >= visibleRows) {
                row = 0;
            }
        }
    }

    /**
     * Draws the current frame's parts at (x, y), last part first, so earlier parts end up on top.
     * A width or height of -1 keeps each shape's own size, while any other value is used for every
     * part. Parts wholly off screen are skipped, and each drawing is clipped to its own box and to
     * the screen below a 20-pixel top band unless fullScreen is set.
     */
    private void drawFrame(int x, int y, int width, int height, Graphics g, boolean fullScreen) {
        // Nothing is drawn when bit 1 hides the view, when no animation is set, or when bit 2 is
        // set and the frame count is even.
        if ((flagsState & 1) == 0 && viewId != -1 && ((flagsState & 2) == 0 || (GameCanvas.frameCounter & 1) != 0)) {
            short frame = stepFrames[opcodePos];
            short firstPart = framePointStarts[frame];
            for (int part = framePointStarts[frame + 1] - 1; part >= firstPart; part--) {
                short shape = pointRefs[part];
                int px = pointX[part] + x;
                int py = pointY[part] + y;
                int w;
                if (width == -1) {
                    w = shapeWidths[shape];
                } else {
                    w = width;
                }
                int h;
                if (height == -1) {
                    h = shapeHeights[shape];
                } else {
                    h = height;
                }
                if (px < GameCanvas.screenWidth && py < GameCanvas.screenHeight && px + w > 0 && py + h > 0) {
                    g.setClip(px, py, w, h);
                    int top;
                    if (fullScreen) {
                        top = 0;
                    } else {
                        top = 20;
                    }
                    // clipRect only narrows the clip set just above, so the top band stays
                    // excluded.
                    g.clipRect(0, top, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1);
                    if (shapeTypes[shape] != 7) {
                        g.setColor(colors[colorIndex[shape]]);
                    }
                    switch (shapeTypes[shape]) {
                        case 0:
                            g.drawRect(px, py, w - 1, h - 1);
                            break;
                        case 1:
                            g.fillRect(px, py, w, h);
                            break;
                        case 2:
                            g.drawRoundRect(px, py, w - 1, h - 1, radiusX[shape], radiusY[shape]);
                            break;
                        case 3:
                            g.fillRoundRect(px, py, w, h, radiusX[shape], radiusY[shape]);
                            break;
                        case 4:
                            g.drawArc(px, py, w, h, radiusX[shape], radiusY[shape]);
                            break;
                        case 5:
                            g.fillArc(px, py, w, h, radiusX[shape], radiusY[shape]);
                            break;
                        case 6:
                            g.drawLine(px, py, px + w, py + h);
                            break;
                        case 7:
                            // Image shapes draw the whole ownImage offset by (radiusX, radiusY),
                            // so the part's clip box shows the region at that offset. Offsets at
                            // or beyond the width from GameUtil.imageWidths are reduced by it and
                            // drawn with transform 2, which is MIDP's TRANS_MIRROR.
                            if (this.ownImage != null) {
                                Image image = this.ownImage;
                                int shiftX = radiusX[shape];
                                int index = GameUtil.indexOfImage(this.ownImage);
                                short split = GameUtil.imageWidths[index];
                                if (radiusX[shape] >= split) {
                                    shiftX -= split;
                                    if (image == null) {
                                        break;
                                    }
                                }
                                // offsets past the split select the mirrored half
                                int transform;
                                if (radiusX[shape] >= split) {
                                    transform = 2;
                                } else {
                                    transform = 0;
                                }
                                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, px - shiftX,
                                        py - radiusY[shape], 0);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws chars[offset] up to offset + length in the bitmap font stored in data[0], or only
     * measures them when g is null, and returns the total advance in pixels. Anchor bit 0x80 adds
     * an underline and bit 0x100 a 1-pixel shadow under it. The remaining bits are a standard
     * Graphics anchor, which must name one vertical and one horizontal position when drawing.
     */
    public int drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
        boolean underline = (anchor & 0x80) != 0;
        boolean shadowed = (anchor & 0x100) != 0;
        Object[] font = (Object[]) data[0];
        int[] metrics = (int[]) font[0];
        int spacing = metrics[2];
        int advance = 0;
        int clipHeight = 0;
        int clipX = 0;
        int align = anchor & ~0x180;
        int clipY = 0;
        int spaceWidth = metrics[3];
        String charmap = (String) font[1];
        short[] coords = (short[]) font[2];
        Image image = (Image) font[4];
        int clipWidth = 0;
        int imageWidth = image.getWidth();
        int lineHeight = 0;
        if (g != null) {
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
            lineHeight = metrics[0];
            // Vertical anchors move y to the glyph top: BOTTOM lifts it by the line height and
            // BASELINE by the font's baseline value. An anchor without TOP, BOTTOM or BASELINE
            // throws.
            switch (align & 0x70) {
                case Graphics.TOP:
                    break;
                case Graphics.BOTTOM:
                    y -= lineHeight;
                    break;
                case Graphics.BASELINE:
                    y -= ((int[]) ((Object[]) data[0])[0])[1];
                    break;
                default:
                    throw new IllegalArgumentException("Illegal Alignment value");
            }
            // Horizontal anchors measure the text first with a null-graphics call. HCENTER
            // subtracts 1 * width / 2 and RIGHT subtracts 2 * width / 2, so a 41-pixel string
            // moves left by 20 or by 41.
            int factor = 2;
            switch (align & 0xd) {
                case Graphics.HCENTER:
                    factor = 1;
                    x -= factor * drawChars(null, chars, offset, length, x, y, align) / 2;
                    break;
                case Graphics.LEFT:
                    break;
                case Graphics.RIGHT:
                    x -= factor * drawChars(null, chars, offset, length, x, y, align) / 2;
                    break;
                default:
                    throw new IllegalArgumentException("Illegal Alignment value");
            }
        }
        int end = offset + length;
        while (offset < end) {
            // coords holds cumulative x positions in a virtual strip that wraps onto the image in
            // rows one line high. A glyph's width is the gap to the next position.
            int index = charmap.indexOf(chars[offset], 0);
            int charWidth;
            if (index >= 0) {
                int next = coords[index + 1];
                // A next position exactly on a strip edge means loadFont pushed the following
                // glyph onto the next strip, so the padding stored for this strip is subtracted. A
                // glyph spanning 80 to 90, whose successor was moved from 90 to 100, reads next as
                // 100 - 10 = 90 and gets width 10.
                if (next % imageWidth == 0) {
                    next -= ((short[]) font[5])[(next - 1) / imageWidth];
                }
                // The difference is masked to 16 bits, so the width is never negative.
                charWidth = next - coords[index] & 0xffff;
            } else {
                charWidth = spaceWidth;
            }
            int step;
            // Characters missing from the charmap, and glyphs of zero width, advance by spaceWidth
            // and draw nothing.
            if (charWidth != 0) {
                if (g != null && index >= 0) {
                    step = charWidth;
                    // The caller's clip is restored before each glyph and then narrowed to the
                    // glyph cell. The image is offset by the glyph's x within its strip and by the
                    // strip row times the line height.
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    int charX = x + advance;
                    g.clipRect(charX, y, charWidth, lineHeight);
                    g.drawImage(image, charX - coords[index] % imageWidth, y - coords[index] / imageWidth * lineHeight, 20);
                } else {
                    step = charWidth;
                }
            } else {
                step = spaceWidth;
            }
            offset++;
            // Spacing follows every character; the last one is removed after the loop, so the
            // width ends at the final glyph.
            advance += step + spacing;
        }
        if (length > 0) {
            advance -= spacing;
        }
        if (g != null) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // The underline sits directly below the line. The shadow, in the inverted color, is
            // drawn first, one pixel right and one down.
            if (underline) {
                int color = g.getColor();
                if (shadowed) {
                    g.setColor(color ^ 0xffffff);
                    g.fillRect(x + 1, y + lineHeight + 1, advance, 1);
                    g.setColor(color);
                }
                g.fillRect(x, y + lineHeight, advance, 1);
            }
        }
        return advance;
    }

    public void drawText(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
        drawChars(g, chars, offset, length, x, y, anchor);
    }

    /**
     * Measures with anchor 0, which skips alignment because g is null.
     */
    public int charsWidth(char[] chars, int offset, int length) {
        return drawChars(null, chars, offset, length, 0, 0, 0);
    }

    public void draw(int x, int y, Graphics g, boolean fullScreen) {
        drawFrame(x, y, -1, -1, g, fullScreen);
    }

    /**
     * Same as draw, with the top band excluded.
     */
    public void drawAt(int x, int y, Graphics g) {
        drawFrame(x, y, -1, -1, g, false);
    }

    public static void yieldSlice() {
        Thread.yield();
    }

    public static void yieldTurn() {
        Thread.yield();
    }

    public static void yieldBreak() {
        Thread.yield();
    }

    public static void yieldNow() {
        Thread.yield();
    }

    /**
     * Used for the pool entries that loadAnimations creates.
     */
    public TileView() {
    }

    public TileView(boolean visible, boolean handler) {
    }

    /**
     * Paged-list view: eight slots with an int[10] state in slot 0 (layout described at setSlot).
     */
    public TileView(boolean visible, boolean handler, boolean focusable, boolean keyEnabled) {
        this(8);
        setSlot(0, new int[10]);
    }

    /**
     * Listener view: only this constructor creates the queue that the callback methods below fill.
     */
    public TileView(boolean focusable, boolean pointerEnabled, boolean keyEnabled) {
        pendingCalls = new Vector();
    }

    /**
     * Sets a path node's id and its x, y position, which are held in viewId, entryCount and speed.
     */
    public void setState(int id, int x, int y) {
        viewId = id;
        entryCount = x;
        speed = y;
    }

    /**
     * Path-node view with no id or position yet and room for five children.
     */
    public TileView(boolean box) {
        viewId = -1;
        entryCount = -1;
        speed = -1;
        spanIndex = -1;
        children = new TileView[5];
    }

    /**
     * Creates the slot array only; other fields keep their defaults.
     */
    public TileView(int slots) {
        data = new Object[slots];
    }

    /**
     * Each callback below only queues its arguments behind a command code. dispatch later replays
     * them on its caller's thread, so the codes must match its cases. A view built without the
     * queue throws on these calls.
     */
    public void onKeyReleased(int i) {
        addPending(new Object[]{new Integer(4), new Integer(i)});
    }

    public void onPointerPressed(int i) {
        addPending(new Object[]{new Integer(2), new Integer(i)});
    }

    public void onKeyPressed(int i) {
        addPending(new Object[]{new Integer(10), new Integer(i)});
    }

    public void onPointerMoved(int i) {
        addPending(new Object[]{new Integer(8), new Integer(i)});
    }

    public void onScoresRead(int viewId, TileView sprite, String s, int flags) {
        addPending(new Object[]{new Integer(3), new Integer(viewId), sprite, s, new Integer(flags)});
    }

    public void onGameRated(int dx, int dy) {
        addPending(new Object[]{new Integer(7), new Integer(dx), new Integer(dy)});
    }

    public void onLookupFailed(int dx, int dy) {
        addPending(new Object[]{new Integer(6), new Integer(dx), new Integer(dy)});
    }

    public void onScoreSubmitted(int id, int slot, String text) {
        addPending(new Object[]{new Integer(0), new Integer(id), new Integer(slot), text});
    }

    public void showTitle(int id, int slot, String text) {
        addPending(new Object[]{new Integer(1), new Integer(id), new Integer(slot), text});
    }

    public void onRequestFailed(int id, String text, int value) {
        addPending(new Object[]{new Integer(12), new Integer(id), text, new Integer(value)});
    }

    public void onUserRegistered(int id, String label, String value) {
        addPending(new Object[]{new Integer(11), new Integer(id), label, value});
    }

    public void onUserNameFound(int id, String text) {
        addPending(new Object[]{new Integer(5), new Integer(id), text});
    }

    public void showMessage(String text) {
        addPending(new Object[]{new Integer(13), text});
    }

    public void onBuddiesRead(int id, Vector items) {
        addPending(new Object[]{new Integer(9), new Integer(id), items});
    }

    /**
     * Slot layout for paged-list views. Slot 0 is an int[10] state: [1] is the mode (-3 for
     * item-by-item), [2] the current page or item, [3] and [4] the primary and secondary item
     * indexes, [5] set by setNext, [6] set by setLimit, [7] the cursor. Slot 1 holds the pages as
     * char[][][], 2 each page's start line, 3 an int table, 4 and 5 the primary and secondary
     * items, 6 texts, 7 a further item.
     */
    public void setSlot(int slot, Object value) {
        data[slot] = value;
    }

    public Object getSlot(int slot) {
        return data[slot];
    }

    /**
     * Multiplies two values with 12 fractional bits through a long: 8192 (2.0) times 2048 (0.5)
     * gives 4096 (1.0).
     */
    public static int mulFixed(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    /**
     * Divides with 12 fractional bits by shifting a up 24 and the quotient down 12, so 4096 / 8192
     * gives 2048 (0.5). A b of 0 throws ArithmeticException.
     */
    public static int divFixed(int a, int b) {
        return (int) (((long) a << 24) / b >> 12);
    }

    /**
     * Removes a live view by swapping it with the last live one, so the pool stays packed and the
     * object is kept for reuse by createView. Any index of the moved view held elsewhere changes.
     * The view's image is released first. An index outside 0 to viewCount - 1 leaves the pool
     * untouched, and the result is null in every case.
     */
    public static TileView destroyView(int index) {
        if (index >= 0 && index < viewCount) {
            if (views[index].ownImage != null) {
                views[index].ownImage = GameUtil.releaseImage(views[index].ownImage);
            }

            viewCount--;

            TileView view = views[index];
            views[index] = views[viewCount];
            views[viewCount] = view;
            return null;
        } else {
            (new StringBuffer()).append("[destroyView()] Given index out of range '").append(index).append("'.").toString();
            return null;
        }
    }

    /**
     * Linear scan of the pairs read in part 27; true when one matches both coordinates.
     */
    public static boolean hasPair(int tileX, int tileY) {
        for (int i = 0; i < pairCount; i++) {
            if (pairs[i << 1] == tileX && pairs[(i << 1) + 1] == tileY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the line counts of the first count pages. With pages of 3, 5 and 2 lines,
     * cumulativeLength(2) is 8, the first line of the third page.
     */
    private int cumulativeLength(int count) {
        int total = 0;
        char[][][] pages = getPages();

        for (int i = 0; i < count; i++) {
            total += pages[i].length;
        }

        return total;
    }

    /**
     * Converts a world x in 1/256 pixels to a screen pixel, with camX at half the fixed width; for
     * example, worldX == camX gives halfFixedWidth >> 8.
     */
    public static int screenX(int worldX) {
        return (worldX - camX + GameCanvas.halfFixedWidth) * 16 / 16 >> 8;
    }

    public static int screenY(int worldY) {
        return (worldY - camY + GameCanvas.halfFixedHeight) * 16 / 16 >> 8;
    }

    /**
     * Line count across all pages.
     */
    public int getTotalCount() {
        return cumulativeLength(getPages().length);
    }

    /**
     * Line height of the font in slot 0.
     */
    public int getFontHeight() {
        return ((int[]) ((Object[]) data[0])[0])[0];
    }

    /**
     * Height of this view's animation bounding box from loadAnimations.
     */
    public int getCharHeight() {
        return charHeights[spanIndex];
    }

    public int getCharWidth() {
        return charWidths[spanIndex];
    }

    public char[][] getTexts() {
        return (char[][]) getSlot(6);
    }

    public char[][][] getPages() {
        return (char[][][]) getSlot(1);
    }

    /**
     * Stores a page's lines and its start line at the same index of slots 1 and 2, which initPages
     * must have created.
     */
    public void setPage(int pageIndex, char[][] pageData, int startLine) {
        ((char[][][]) getSlot(1))[pageIndex] = pageData;
        ((int[]) getSlot(2))[pageIndex] = startLine;
    }

    public int getPageStart(int index) {
        return ((int[]) getSlot(2))[index];
    }

    /**
     * Start line of the page selected by state[2].
     */
    public int getCurrentPageStart() {
        return ((int[]) getSlot(2))[getCurrentIndex()];
    }

    public int getMinValue() {
        return ((int[]) getSlot(0))[1];
    }

    public int getCurrentIndex() {
        return ((int[]) getSlot(0))[2];
    }

    public int getNextIndex() {
        return ((int[]) getSlot(0))[7];
    }

    /**
     * Returns to the first page and the first line.
     */
    public void resetCursor() {
        ((int[]) getSlot(0))[2] = 0;
        ((int[]) getSlot(0))[7] = 0;
    }

    public void setLimit(int i) {
        ((int[]) getSlot(0))[6] = i;
    }

    public void setMinValue(int i) {
        ((int[]) getSlot(0))[1] = i;
    }

    public void setNext(int i) {
        ((int[]) getSlot(0))[5] = i;
    }

    public void setTableEntry(int i, int j) {
        ((int[]) getSlot(3))[i] = j;
    }

    /**
     * Records the item in slot 4 and its index in state[3], which indexOfItem returns for that
     * item.
     */
    public void setPrimaryItem(Object item, int index) {
        ((int[]) getSlot(0))[3] = index;
        setSlot(4, item);
    }

    public void setSecondaryItem(Object item, int index) {
        ((int[]) getSlot(0))[4] = index;
        setSlot(5, item);
    }

    public void setItem7(Object item) {
        setSlot(7, item);
    }

    public void setTexts(char[][] texts) {
        setSlot(6, texts);
    }

    /**
     * Keeps the MIDlet for app properties and HTTP requests, and the language that is sent in
     * every request header.
     */
    public static void init(MIDlet midlet, String language) {
        TileView.midlet = midlet;
        TileView.language = language;
    }

    /**
     * Reads the language from the MIDlet's app properties instead, trimmed, or empty when the
     * property is absent.
     */
    public static void initLanguage(MIDlet midlet) {
        TileView.midlet = midlet;
        language = TileView.midlet.getAppProperty("UNITYLANGUAGE");

        if (language != null) {
            language = language.trim();
        } else {
            language = "";
        }
    }

    /**
     * Returns the view ids along a path through BaseScreen.pathNodes from index from to index to,
     * both ends included. Returns null when either index is -1 or no path is found. The search is
     * depth-first and returns the first path it finds, which need not be the shortest.
     */
    public static int[] findPath(int from, int to) {
        if (from != -1 && to != -1) {
            return BaseScreen.pathNodes[from].findPathRec(BaseScreen.pathNodes[to].viewId, 1, -1);
        }
        return null;
    }

    /**
     * True until updateCamera has brought the camera exactly onto its target.
     */
    public static boolean isMoving() {
        if (targetX == camX && targetY == camY) {
            return false;
        }
        return true;
    }

    /**
     * A negative flag entry whose low five bits are not 31 names shadow-image tile 256 + bits. A
     * flag byte read as -125, for example, has low bits 3 and gives 259, which updateTiles draws
     * from shadowImage. Anything else returns -1.
     */
    public static int getSpecialTile(int index) {
        short flags = flagTable[index];
        if (flags < 0 && (flags & 0x1f) != 31) {
            return 256 + (flags & 0x1f);
        }
        return -1;
    }

    /**
     * Bits 5 and 6 give a fixed variant from 0 to 3. An ordinary tile with variant 0 gets a random
     * one instead: if GameUtil.randomBelow(10) returns 0 or 1, the result is 1 or 2, otherwise 0.
     */
    public static int getTileVariant(int index) {
        int variant = (flagTable[index] & 0x60) >> 5;
        int special = getSpecialTile(index);
        if (variant == 0 && special == -1) {
            int roll = GameUtil.randomBelow(10);
            if (roll >= 2) {
                return 0;
            }
            return roll + 1;
        }
        return variant;
    }

    /**
     * Gives path nodes with certain level ids a role in BaseScreen; nodeNumber is 1-based, hence
     * the - 1. Id 100 becomes the start node, 501 the focused item, and 500 the camera node. When
     * the level locks the camera, the camera snaps to that node's position with slow easing.
     */
    private static void handleNodeId(int id, int nodeNumber) {
        switch (id) {
            case 100:
                BaseScreen.startNode = BaseScreen.pathNodes[nodeNumber - 1];
                return;
            case 110:
                // the end of a walk-in path that starts at node 100: the mission opens with the
                // walk (screen state 11)
                BaseScreen.endNode = BaseScreen.pathNodes[nodeNumber - 1];
                BaseScreen.hasWalkIn = true;
                break;
            case 500:
                BaseScreen.cameraNode = BaseScreen.pathNodes[nodeNumber - 1];
                if (BaseScreen.cameraLock) {
                    setDrag(20);
                    snapCamera(BaseScreen.cameraNode.entryCount, BaseScreen.cameraNode.speed);
                    return;
                }
                break;
            case 501:
                BaseScreen.focusedItem = BaseScreen.pathNodes[nodeNumber - 1];
                return;
            default:
                break;
        }
    }

    /**
     * Repaints every ring-buffer column regardless of the dirty flags; part 29 uses it after
     * clearing the buffer.
     */
    public static void redrawTiles() {
        int offset = 0;
        int col = subCol;
        while (offset < visibleCols) {
            if (col >= visibleCols) {
                col -= visibleCols;
            }
            drawTileColumn(tileCol + offset, tileRow, col, subRow);
            offset++;
            col++;
        }
    }

    /**
     * Stores world bounds, widened symmetrically to at least one screen per axis, and derives
     * camera-centre limits half a screen inside them. With a fixed width of 61440 (240 pixels of
     * 256 units), a 40960-wide region grows by 10240 on each side. A region exactly one screen
     * wide gives minScrollX == maxScrollX and pins the camera on that axis.
     */
    public static void setBounds(int left, int top, int right, int bottom) {
        int cur = right - left;

        if (cur < GameCanvas.fixedWidth) {
            int diff = (GameCanvas.fixedWidth - cur) / 2;

            left -= diff;
            right += diff;
        }

        cur = bottom - top;

        if (cur < GameCanvas.fixedHeight) {
            int diff = (GameCanvas.fixedHeight - cur) / 2;

            top -= diff;
            bottom += diff;
        }

        boundLeft = left;
        boundRight = right;
        boundTop = top;
        boundBottom = bottom;

        minScrollX = left + GameCanvas.halfFixedWidth;
        minScrollY = top + GameCanvas.halfFixedHeight;
        maxScrollX = right - GameCanvas.halfFixedWidth;
        maxScrollY = bottom - GameCanvas.halfFixedHeight;
    }

    /**
     * Blits the ring buffer into the view area below the 20-pixel band. sx and sy are the camera's
     * pixel offset inside the first buffered tile. The buffer is drawn four times, shifted by the
     * ring offsets and by one buffer size, so the wrapped part of each axis appears after the
     * rest. The two translate calls cancel out, leaving g as it was apart from the clip.
     */
    public static void drawBackground(Graphics g) {
        int worldLeft = camX - GameCanvas.halfFixedWidth;
        int worldTop = camY - GameCanvas.halfFixedHeight;
        int sx = (worldLeft - tileCol * 16 * 256) * 16 / 16 >> 8;
        int sy = (worldTop - tileRow * 16 * 256) * 16 / 16 >> 8;
        int fx = subCol * 16;
        int fy = subRow * 16;
        g.setClip(0, 20, TileView.viewWidth, viewHeight);
        g.translate(-sx, (-sy) + 20);
        g.drawImage(worldImage, 0 - fx, 0 - fy, 0);
        g.drawImage(worldImage, 0 - fx, bufferHeight - fy, 0);
        g.drawImage(worldImage, bufferWidth - fx, 0 - fy, 0);
        g.drawImage(worldImage, bufferWidth - fx, bufferHeight - fy, 0);
        g.translate(sx, sy - 20);
    }

    /**
     * Applies the vertical scroll velocity, clamped to the scroll range, then eases the camera
     * toward its target by the drag weights. From 0 toward 25600 with drag 80, camX becomes (0 *
     * 176 + 25600 * 80) >> 8 = 8000. Within 256 units (one pixel) it snaps onto the target,
     * because the shift alone can stall: 25599 toward 25600 stays 25599.
     */
    public static void updateCamera() {
        if ((scrollFlags & 2) != 0) {
            camY += scrollVelocity;

            if (camY < minScrollY) {
                camY = minScrollY;
            } else if (camY > maxScrollY) {
                camY = maxScrollY;
            }

            scrollVelocity = -GameUtil.moveTowards(scrollVelocity, 0, scrollDecel);

            if (scrollVelocity == 0) {
                // -3 clears only bit 2.
                scrollFlags &= -3;
            }
        }

        if (isMoving()) {
            camX = (camX * keepX + targetX * dragX) >> 8;
            camY = (camY * keepY + targetY * dragY) >> 8;

            if (GameUtil.approxDistance(targetX - camX, targetY - camY) < 256) {
                camX = targetX;
                camY = targetY;
            }
        }
    }

    /**
     * Moves the camera and the target together, so updateCamera has nothing to ease. Both are
     * clamped to the scroll range, so setBounds must come first.
     */
    public static void snapCamera(int x, int y) {
        camX = targetX = GameUtil.clampToRange(x, minScrollX, maxScrollX);
        camY = targetY = GameUtil.clampToRange(y, minScrollY, maxScrollY);
    }

    /**
     * Only a changed request is clamped and stored.
     */
    public static void setTarget(int x, int y) {
        if (x != targetX || y != targetY) {
            targetX = GameUtil.clampToRange(x, minScrollX, maxScrollX);
            targetY = GameUtil.clampToRange(y, minScrollY, maxScrollY);
        }
    }

    /**
     * Locks on the queue itself, the same lock dispatch uses when taking entries off.
     */
    private void addPending(Object params) {
        synchronized (pendingCalls) {
            pendingCalls.addElement(params);
        }
    }

    /**
     * Returns null instead of throwing when the image is missing or unreadable.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds entry entryId in a packed resource laid out as a count byte, then per entry an id byte
     * and an unsigned-short size. On a match, the stream skips the sum of the sizes read so far,
     * including the matched one, and is returned positioned there; the remaining directory entries
     * are not read. Returns null when no id matches or on an error.
     */
    public static final DataInputStream openEntry(String resourceId, int entryId) {
        try {
            DataInputStream stream = openStream(resourceId);

            int count = stream.readUnsignedByte() - 1;
            int total = 0;

            for (int i = count; i >= 0; i--) {
                int id = stream.readUnsignedByte();
                total += stream.readUnsignedShort();

                if (entryId == id) {
                    stream.skip(total);
                    return stream;
                }
            }

            stream.close();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Reads count values into dst from offset on, in the format valueType picks: 0 signed byte, 1
     * short, 2 int, 3 unsigned byte, 4 or any other unsigned short. Each value is cast to short,
     * so an unsigned 40000 is stored as -25536 and ints keep only their low 16 bits. A read error
     * stops silently, leaving the later slots as they were.
     */
    public static final void readShorts(short[] dst, int offset, int count, int valueType, DataInputStream in) {
        try {
            count += offset;

            for (int i = offset; i < count; i++) {
                int v;
                switch (valueType) {
                    case 0:
                        v = in.readByte();
                        break;
                    case 1:
                        v = in.readShort();
                        break;
                    case 2:
                        v = in.readInt();
                        break;
                    case 3:
                        v = in.readUnsignedByte();
                        break;
                    case 4:
                    default:
                        v = in.readUnsignedShort();
                        break;
                }
                dst[i] = (short) (v + 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a table from s at offset: a char giving the count, then that many chars. Chars above
     * 32767 map to 32767 - d, so 32770 becomes -3; smaller ones are kept as they are.
     */
    public static int[] decodeTable(int offset, String s) {
        char count = s.charAt(offset++);
        int[] v = new int[count];

        int d = 0;
        for (int i = 0; i < count; i++) {
            d = s.charAt(offset++);

            if (d > 32767) {
                d = 32767 - d;
            }

            v[i] = d;
        }

        return v;
    }

    /**
     * Compares the item by identity with the items in slots 4 and 5 and returns the index stored
     * for the match, or -1 if neither matches.
     */
    public int indexOfItem(Object item) {
        int[] state = (int[]) getSlot(0);
        Object primaryItem = getSlot(4);
        Object secondaryItem = getSlot(5);

        int index;
        if (primaryItem == item) {
            index = 3;
        } else {
            if (secondaryItem != item) {
                return -1;
            }

            index = 4;
        }

        return state[index];
    }

    /**
     * In page mode (state[1] not -3), the cursor state[7] moves to the first line of the chosen
     * page; in item mode only state[2] changes.
     */
    public void setCurrentIndex(int index) {
        int[] state = (int[]) getSlot(0);
        state[2] = index;

        if (state[1] != -3) {
            state[7] = cumulativeLength(state[2]);
        }
    }

    /**
     * In page mode, steps back one page, wrapping from the first to the last, and puts the cursor
     * on that page's first line. With three pages of 3, 5 and 2 lines, page 0 goes to page 2 and
     * the cursor to 8. In item mode, state[2] is left as it is and the cursor becomes state[2] -
     * 1, not below 0.
     */
    public void moveToPrev() {
        char[][][] pages = getPages();
        int state[] = (int[]) getSlot(0);

        int index = state[2];

        int nextIndex;
        if (state[1] != -3) {
            if (index - 1 < 0) {
                index = pages.length;
            }

            state[2] = index - 1;
            nextIndex = cumulativeLength(state[2]);
        } else {
            nextIndex = Math.max(0, index - 1);
        }

        state[7] = nextIndex;
    }

    /**
     * Page mode wraps from the last page to page 0. In item mode, the cursor becomes state[2] + 1,
     * capped at the last line across all pages, and state[2] is not changed.
     */
    public void moveToNext() {
        char[][][] pages = getPages();
        int state[] = (int[]) getSlot(0);

        int index = state[2];

        int nextIndex;
        int currentIndex;

        if (state[1] != -3) {
            if (index + 1 >= pages.length) {
                currentIndex = 0;
            } else {
                currentIndex = index + 1;
            }

            state[2] = currentIndex;
            nextIndex = cumulativeLength(state[2]);
        } else {
            nextIndex = Math.min(getTotalCount() - 1, index + 1);
        }

        state[7] = nextIndex;
    }

    /**
     * Creates empty pages, zero start lines and a table filled with -1 for pageCount pages; the
     * state array in slot 0 is untouched.
     */
    public void initPages(int pageCount) {
        setSlot(1, new char[pageCount][0][0]);
        setSlot(2, new int[pageCount]);
        int[] flags = new int[pageCount];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = -1;
        }
        setSlot(3, flags);
    }

    /**
     * Depth-first search over children that skips only the node it came from. The result array is
     * created at the goal with length depth and filled backwards as the recursion returns. For A
     * -> B -> C, the goal C at depth 3 sets slot 2, then B sets slot 1 and A slot 0.
     */
    private int[] findPathRec(int targetId, int depth, int excludeId) {
        int[] path;
        if (viewId == targetId) {
            path = new int[depth];
            path[depth - 1] = viewId;
            return path;
        }

        for (int i = 0; i < flagsState; i++) {
            if (children[i].viewId != excludeId) {
                path = children[i].findPathRec(targetId, depth + 1, viewId);

                if (path != null) {
                    path[depth - 1] = viewId;
                    return path;
                }
            }
        }

        return null;
    }

    /**
     * Font view: slot 0 gets the first loaded font whose id list contains fontId. loadFont must
     * have run first, since fonts is null before that. An unknown id throws
     * IllegalArgumentException.
     */
    public TileView(int fontId, boolean overload) {
        this(1);

        int size = fonts.size();

        for (int i = 0; i < size; i++) {
            Object[] font = (Object[]) fonts.elementAt(i);
            int[] fontIds = (int[]) font[3];

            for (int j = 0; j < fontIds.length; j++) {
                if (fontIds[j] == fontId) {
                    setSlot(0, font);
                    return;
                }
            }
        }

        throw new IllegalArgumentException("No overloaded graphical font found with id = " + fontId);
    }

    /**
     * Links a path node, ignoring one whose viewId is already present; once five are stored,
     * further calls do nothing. With linkBack, the reverse link is added first, without linkBack,
     * so the two calls do not recurse. That reverse link is skipped when this node is full, and
     * the other node may itself be full, leaving a one-way link.
     */
    public void addChild(TileView view, boolean linkBack) {
        if (flagsState < 5) {
            if (linkBack) {
                view.addChild(this, false);
            }

            boolean exists = false;
            for (int i = 0; i < flagsState; i++) {
                if (children[i].viewId == view.viewId) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                children[flagsState++] = view;
            }
        }
    }

    /**
     * Turns a level object's flag bits into status bits on the newest unit, with kind selecting
     * the mapping. Bit 1 sets 16 (131072 for kind 2, 262144 for kind 3), bit 2 sets 32 (33554432
     * for kind 3), bit 4 sets 64 (67108864 for kind 3), and bit 8 sets 128. For bit 0x10, kind 9
     * sets 16384 and lowers BaseScreen.levelData[1], kind 6 is active only while the bit is clear,
     * and other kinds except 1 set 524288 when it is clear. For bit 0x20, kind 6 sets 32768, and
     * other kinds except 3 and 5 are active only while it is clear. Bit 0x40 sets 16384 for kind
     * 6, otherwise 65536, counted in flaggedCount. Bit 0x80 sets 8388608.
     */
    private static void applyFlags(int flags, int kind) {
        Tables entity = BaseScreen.units[BaseScreen.unitCount - 1];
        if (kind != 2) {
            if (kind != 3) {
                if ((flags & 1) != 0) {
                    entity.setStatus(16);
                }
            } else if ((flags & 1) != 0) {
                entity.setStatus(262144);
            }
        } else if ((flags & 1) != 0) {
            entity.setStatus(131072);
        }
        if (kind == 3) {
            if ((flags & 2) != 0) {
                entity.setStatus(33554432);
            }
        } else if ((flags & 2) != 0) {
            entity.setStatus(32);
        }
        if (kind != 3) {
            if ((flags & 4) != 0) {
                entity.setStatus(64);
            }
        } else if ((flags & 4) != 0) {
            entity.setStatus(67108864);
        }
        if ((flags & 8) != 0) {
            entity.setStatus(128);
        }
        if (kind != 9) {
            if (kind == 6) {
                entity.active = (flags & 0x10) == 0;
            } else if (kind != 1 && (flags & 0x10) == 0) {
                entity.setStatus(524288);
            }
        } else if ((flags & 0x10) != 0) {
            entity.setStatus(16384);
            BaseScreen.levelData[1]--;
        }
        if (kind != 6) {
            if (kind != 3 && kind != 5) {
                entity.active = (flags & 0x20) == 0;
            }
        } else if ((flags & 0x20) != 0) {
            entity.setStatus(32768);
        }
        if (kind != 6) {
            if ((flags & 0x40) != 0) {
                entity.setStatus(65536);
                flaggedCount++;
            }
        } else if ((flags & 0x40) != 0) {
            entity.setStatus(16384);
        }
        if ((flags & 0x80) != 0) {
            entity.setStatus(8388608);
        }
    }

    /**
     * Takes the next free pool entry, resets its animation state to set animIndex at speed 1,
     * loads the set's image if it has one, and starts animation 0. viewId is set to -1 first so
     * that setAnimation sees a change and does start it. The pool holds 400 views, so viewCount
     * must be below that.
     */
    public static TileView createView(int animIndex) {
        TileView view = views[viewCount];
        view.spanIndex = animIndex;
        view.flagsState = 0;
        view.speed = 1;
        view.entryCount = 0;
        view.opcodePos = 0;
        view.delayLeft = 0;
        view.viewId = -1;
        if (imageIds[view.spanIndex] != 0) {
            view.ownImage = GameUtil.getImage(imageIds[view.spanIndex]);
        }
        view.setAnimation(0);
        viewCount++;
        return view;
    }

    /**
     * Starts sequence spanStart[set] + animId at its first step with that step's hold count and
     * clears the ended bit. Asking for the current id again keeps the animation running where it
     * is.
     */
    public void setAnimation(int animId) {
        if (animId != this.viewId) {
            this.viewId = animId;
            entryCount = spanStart[spanIndex] + animId;
            opcodePos = lineStarts[entryCount];
            delayLeft = opcodes[opcodePos];
            flagsState &= ~8;
        }
    }

    /**
     * Counts speed ticks per call unless bit 4 pauses it; a step with hold n lasts n + 1 ticks. On
     * -2, the position steps back and bit 8 is set, so the last frame is held again. On -1, it
     * jumps to the sequence start plus stepFrames. Steps [2, 1, -1] with a jump target of 0 show
     * frame 0 for three ticks and frame 1 for two, then repeat.
     */
    public void advanceOpcode() {
        if ((flagsState & 4) == 0) {
            for (int i = 0; i < speed; i++) {
                delayLeft--;
                if (delayLeft < 0) {
                    opcodePos++;
                    switch (opcodes[opcodePos]) {
                        case -2:
                            flagsState |= 8;
                            opcodePos--;
                            break;
                        case -1:
                            opcodePos = (lineStarts[entryCount] + stepFrames[opcodePos]);
                            break;
                    }
                    delayLeft = (opcodes[opcodePos]);
                }
            }
        }
    }

    /**
     * Resets a path node: drops its children, clears its id and position, and sets the child count
     * back to 0.
     */
    public void clearChildren() {
        for (int i = 0; i < flagsState; i++) {
            children[i] = null;
        }

        viewId = -1;
        spanIndex = 0;
        entryCount = -1;
        speed = -1;
        flagsState = 0;
    }

    /**
     * Looks the view up by identity among the live views; the result is null in all cases.
     */
    public static TileView findAndDestroy(TileView view) {
        for (int i = 0; i < viewCount; i++) {
            if (view == views[i]) {
                return destroyView(i);
            }
        }

        return null;
    }

    /**
     * On HTTP 200, skips the reply header (a long, an int, a UTF string and an int) and returns
     * the stream positioned at the payload. Otherwise, or when the status cannot be read, it
     * returns null, which makes the callers' next read throw into their catch blocks. Other
     * IOExceptions leave unchecked through rethrow.
     */
    public static DataInputStream readResponse(HttpConnection connection) {
        try {
            int rc;

            try {
                rc = connection.getResponseCode();
            } catch (IOException e) {
                rc = 0;
            }

            if (rc == HttpConnection.HTTP_OK) {
                DataInputStream dataInputStream = connection.openDataInputStream();

                dataInputStream.readLong();
                dataInputStream.readInt();
                dataInputStream.readUTF();
                dataInputStream.readInt();
                return dataInputStream;
            }
            return null;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Closes whichever of the three is not null, output first, ignoring close failures.
     */
    public static void closeAll(DataInputStream dataInputStream, DataOutputStream dataOutputStream, HttpConnection con) {
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException e) {
            }
        }

        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (IOException e) {
            }
        }

        if (con != null) {
            try {
                con.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Posts the RATEGAME command with the game id and, when given, a comment, then returns the
     * server's int, or 0 if anything fails. The streams and connection are closed in the finally
     * block.
     */
    public static int rateGame(int gameId, String comment) {
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        HttpConnection con = null;
        int returnedValue = 0;

        try {
            con = openConnection();
            dataOutputStream = openPostStream(con, 1);
            dataOutputStream.writeUTF("RATEGAME");
            dataOutputStream.writeInt(gameId);
            if (comment != null) {
                dataOutputStream.writeUTF(comment);
            }

            dataInputStream = readResponse(con);
            returnedValue = dataInputStream.readInt();
        } catch (Exception e) {
        } finally {
            closeAll(dataInputStream, dataOutputStream, con);
        }

        return returnedValue;
    }

    /**
     * Requests one user property. The server's text is appended to userPropValue, and its int is
     * returned, or 0 on failure.
     */
    public static int lookupUserProp(String propName, StringBuffer userPropValue) {
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        HttpConnection con = null;
        int returnedValue = 0;

        try {
            con = openConnection();
            dataOutputStream = openPostStream(con, 1);
            dataOutputStream.writeUTF("LookupUserProp");
            dataOutputStream.writeUTF(propName);

            dataInputStream = readResponse(con);
            returnedValue = dataInputStream.readInt();
            userPropValue.append(dataInputStream.readUTF());
        } catch (Exception e) {
        } finally {
            closeAll(dataInputStream, dataOutputStream, con);
        }

        return returnedValue;
    }

    /**
     * Registers userName, sending the password only when it is not null, and appends the reply
     * text to resultMsg. Returns the server's int, or 0 on failure.
     */
    public static int registerUser(String userName, String password, StringBuffer resultMsg) {
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        HttpConnection con = null;
        int registerValue = 0;

        try {
            con = openConnection();
            dataOutputStream = openPostStream(con, 1);
            dataOutputStream.writeUTF("REGISTERUSER");
            dataOutputStream.writeUTF(userName);

            if (password != null) {
                dataOutputStream.writeUTF(password);
            }

            dataInputStream = readResponse(con);
            registerValue = dataInputStream.readInt();
            resultMsg.append(dataInputStream.readUTF());
        } catch (Exception e) {
        } finally {
            closeAll(dataInputStream, dataOutputStream, con);
        }

        return registerValue;
    }

    /**
     * Submits a score with the id and token strings, sending null ones as empty. Returns the
     * server's int, or -1 on failure, and appends the reply text to resultMsg.
     */
    public static int addHighScore(int score, String uuid, String token, StringBuffer resultMsg) {
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        HttpConnection con = null;
        int returnedValue = -1;

        try {
            con = openConnection();
            dataOutputStream = openPostStream(con, 1);
            dataOutputStream.writeUTF("addHighScore");
            dataOutputStream.writeInt(score);

            if (uuid == null) {
                uuid = "";
            }

            dataOutputStream.writeUTF(uuid);

            if (token == null) {
                token = "";
            }

            dataOutputStream.writeUTF(token);

            dataInputStream = readResponse(con);
            returnedValue = dataInputStream.readInt();
            resultMsg.append(dataInputStream.readUTF());
        } catch (Exception e) {
        } finally {
            closeAll(dataInputStream, dataOutputStream, con);
        }

        return returnedValue;
    }

    /**
     * Requests a score list and returns the reply stream positioned after its status int. A
     * negative status or any exception gives null. The caller receives the open stream and must
     * close it.
     */
    public static DataInputStream getHighScore(int gameId, int uuid, String token) {
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        HttpConnection con = null;

        try {
            con = openConnection();
            dataOutputStream = openPostStream(con, 1);
            dataOutputStream.writeUTF("getHighScore");
            dataOutputStream.writeInt(gameId);
            dataOutputStream.writeInt(uuid);

            if (token == null) {
                token = "";
            }

            dataOutputStream.writeUTF(token);

            dataInputStream = readResponse(con);
            if (dataInputStream.readInt() < 0) {
                dataInputStream.close();
                dataInputStream = null;
            }
        } catch (Exception e) {
            // Any Exception closes everything and yields null; other Throwables close the output
            // stream and the connection and propagate.
            closeAll(dataInputStream, dataOutputStream, con);
            return null;
        } catch (Throwable e) {
            closeAll(null, dataOutputStream, con);
            throw e;
        }

        // the input stream stays open for the caller, and so does the connection: closing it
        // here ends the stream on hosts that do not wait for open streams
        closeAll(null, dataOutputStream, null);
        return dataInputStream;
    }

    public static DataOutputStream openPostStream(HttpConnection httpConnection, int csoFunctionId) {
        try {
            httpConnection.setRequestMethod("POST");
            String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
            if (contentType != null) {
                contentType = contentType.trim();
                if ("NONE".equals(contentType)) {
                    contentType = null;
                }
            } else {
                contentType = "*/*";
            }

            if (contentType != null) {
                httpConnection.setRequestProperty("content-type", contentType);
            }

            httpConnection.setRequestProperty("accept", "*/*");
            DataOutputStream ds = new DataOutputStream(httpConnection.openOutputStream());

            String userIdTag;
            if (midlet.getAppProperty("UNITYUSERTAG") != null) {
                userIdTag = midlet.getAppProperty("UNITYUSERTAG").trim();
            } else {
                userIdTag = "UNITYUSERID";
            }

            int UNITYCSOVER = 90001;

            ds.writeInt(UNITYCSOVER);
            ds.writeUTF(midlet.getAppProperty(userIdTag).trim());
            ds.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));

            int UNITYGAMEID = -1;
            try {
                String gameIdStr = midlet.getAppProperty("UNITYGAMEID");
                if (gameIdStr != null) {
                    UNITYGAMEID = Integer.parseInt(gameIdStr.trim());
                }
            } catch (Exception e) {
                UNITYGAMEID = -1;
            }

            ds.writeInt(UNITYGAMEID);
            ds.writeUTF(language);
            ds.writeInt(0);
            ds.writeInt(csoFunctionId);
            return ds;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Replays queued callbacks on listener in order until the queue is empty. The first pass runs
     * no command; each later pass runs the entry taken at the end of the previous pass. The lock
     * is held only while taking an entry, so a listener can queue more calls, and they run within
     * this same dispatch.
     */
    public void dispatch(ScreenListener listener) {
        int cmd = -1;
        Object[] params = null;

        do {
            switch (cmd) {
                case 12:
                    listener.onRequestFailed(((Integer) params[1]).intValue(), (String) params[2], ((Integer) params[3]).intValue());
                    break;
                case 13:
                    listener.showMessage((String) params[1]);
                    break;
                case 11:
                    listener.onUserRegistered(((Integer) params[1]).intValue(), (String) params[2], (String) params[3]);
                    break;
                case 1:
                    listener.showTitle(((Integer) params[1]).intValue(), ((Integer) params[2]).intValue(), (String) params[3]);
                    break;
                case 0:
                    listener.onScoreSubmitted(((Integer) params[1]).intValue(), ((Integer) params[2]).intValue(), (String) params[3]);
                    break;
                case 5:
                    listener.onUserNameFound(((Integer) params[1]).intValue(), (String) params[2]);
                    break;
                case 3:
                    listener.onScoresRead(((Integer) params[1]).intValue(), (TileView) params[2], (String) params[3], ((Integer) params[4]).intValue());
                    break;
                case 4:
                    listener.onKeyReleased((Integer) params[1]);
                    break;
                case 10:
                    listener.onKeyPressed((Integer) params[1]);
                    break;
                case 2:
                    listener.onPointerPressed((Integer) params[1]);
                    break;
                case 8:
                    listener.onPointerMoved((Integer) params[1]);
                    break;
                case 9:
                    listener.onBuddiesRead(((Integer) params[1]).intValue(), (Vector) params[2]);
                    break;
                case 6:
                    listener.onLookupFailed((Integer) params[1], (Integer) params[2]);
                    break;
                case 7:
                    listener.onGameRated((Integer) params[1], (Integer) params[2]);
                    break;
            }

            synchronized (pendingCalls) {
                if (pendingCalls.size() > 0) {
                    params = (Object[]) pendingCalls.elementAt(0);
                    pendingCalls.removeElementAt(0);
                    cmd = ((Integer) params[0]).intValue();
                } else {
                    cmd = -1;
                }
            }
        } while (cmd != -1);
    }

    /**
     * Sizes the tile ring buffer to the screen minus the 20-pixel top band and loads the theme
     * tables from /t.bin. A 240 by 320 screen gives a 240 by 300 view, 16 by 20 cells and a 256 by
     * 320 buffer. Each table gets a final entry one above its last value so theme + 1 lookups
     * work, which needs at least one theme. Must run before loadLevelPart.
     */
    public static void initWorld() {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight - 20;
        TileView.viewWidth = width;
        TileView.viewHeight = height;
        visibleCols = (width + 15) / 16 + 1;
        visibleRows = (height + 15) / 16 + 1;
        bufferWidth = visibleCols * 16;
        bufferHeight = visibleRows * 16;
        columnDirty = new boolean[visibleCols];
        rowDirty = new boolean[visibleRows];
        worldImage = Image.createImage(bufferWidth, bufferHeight);
        offGraphics = worldImage.getGraphics();
        shadowImage = GameUtil.getImage(40);

        try {
            DataInputStream in = openStream("/t.bin");
            try {
                int themeCount = in.readUnsignedShort();
                int imageCount = in.readUnsignedShort();
                int flagStartCount = in.readUnsignedShort();
                int flagCount = in.readUnsignedShort();

                themeImageStarts = new int[themeCount + 1];
                themeWidths = new int[themeCount + 1];
                themeImages = new int[imageCount];
                themeFlagStarts = new short[flagStartCount + 1];
                themeFlags = new short[flagCount];

                for (int i = 0; i < themeCount; i++) {
                    themeImageStarts[i] = in.readUnsignedShort();
                }

                themeImageStarts[themeCount] = themeImageStarts[themeCount - 1] + 1;

                for (int i = 0; i < themeCount; i++) {
                    themeWidths[i] = in.readUnsignedShort();
                }

                themeWidths[themeCount] = themeWidths[themeCount - 1] + 1;

                for (int i = 0; i < imageCount; i++) {
                    themeImages[i] = in.readUnsignedShort();
                }

                for (int i = 0; i < flagStartCount; i++) {
                    themeFlagStarts[i] = in.readShort();
                }

                themeFlagStarts[flagStartCount] = (short) (themeFlagStarts[flagStartCount - 1] + 1);

                for (int i = 0; i < flagCount; i++) {
                    // Flags are signed bytes, so a byte of 0x80 or more becomes a negative flag,
                    // the special-tile marker that getSpecialTile tests.
                    themeFlags[i] = (short) in.readByte();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameCanvas.collectGarbage();
    }

    /**
     * Builds a font record from baseName + ".png" and baseName + ".font" and appends it to fonts
     * under the ids in fontIds. The .font data holds a byte that is skipped, then line height,
     * baseline, space width, signed spacing, the charmap, and one width byte per glyph. The widths
     * are summed into coords, with coords[0] at 0.
     */
    public static void loadFont(int[] fontIds, String baseName) {
        if (fonts == null) {
            fonts = new Vector();
        }

        String binFileName = (new StringBuffer()).append(baseName).append(".font").toString();
        Object[] font = null;
        DataInputStream input;

        Image fontImage = loadImage((new StringBuffer()).append(baseName).append(".png").toString());

        try {
            input = openResource(binFileName);

            int charHeight;
            int baseline;
            int spaceWidth;
            int spacing;
            String charmap;
            short[] coords;
            short[] charsMod;

            try {
                input.readUnsignedByte();
                charHeight = input.readUnsignedByte();
                baseline = input.readUnsignedByte();
                spaceWidth = input.readUnsignedByte();
                spacing = input.readByte();

                charmap = input.readUTF();

                coords = new short[charmap.length() + 1];
                // One padding value per image strip; the image holds height / line height strips,
                // each a row of glyphs.
                charsMod = new short[fontImage.getHeight() / charHeight];

                int width = fontImage.getWidth();

                for (int i = 1; i < coords.length; i++) {
                    coords[i] = (short) (coords[i - 1] + (short) input.readUnsignedByte());

                    // a glyph crossing the image edge wraps to the next strip
                    if (coords[i] > width) {
                        // The gap left on this strip is recorded, and both edges of the crossing
                        // glyph move by it, so the glyph starts at the left edge of the next
                        // strip. With a 100-pixel image, a 15-wide glyph at 90 gets padding 10 and
                        // becomes 100 to 115, which is x 0 of the second strip.
                        short text_width = (short) (width - coords[i - 1]);

                        charsMod[(width - 1) / fontImage.getWidth()] = text_width;

                        width += fontImage.getWidth();

                        coords[i] += text_width;
                        coords[i - 1] += text_width;
                    }
                }
            } finally {
                input.close();
            }

            font = (new Object[]{new int[]{charHeight, baseline, spacing,
                    spaceWidth}, charmap, coords, null, fontImage, charsMod});
        } catch (Exception e) {
            System.out.println("Failed loading Font");
            e.printStackTrace();
        }

        font[3] = fontIds;

        fonts.addElement(font);
    }

    /**
     * Reads a whole resource in 1024-byte chunks and joins them: 2500 bytes end as two stored
     * chunks plus 452 bytes in the current one. Returns null on failure.
     */
    public static byte[] readAllBytes(String path) {
        InputStream is;
        byte[] data = null;

        try {
            is = openResource(path);
        } catch (Exception e) {
            return null;
        }

        try {
            try {
                int maxChunkSize = 1024;

                Vector chunks = new Vector();

                byte[] chunk = new byte[maxChunkSize];
                int offset = 0;
                int read = 0;

                do {
                    offset += read;

                    // A full chunk is stored and a new one started before the next read.
                    if (offset == maxChunkSize) {
                        chunks.addElement(chunk);
                        chunk = new byte[maxChunkSize];
                        offset = 0;
                    }

                    read = is.read(chunk, offset, maxChunkSize - offset);
                } while (read > 0);

                int size = chunks.size();

                byte[] all = new byte[size * maxChunkSize + offset];

                for (int i = 0; i < size; i++) {
                    System.arraycopy((byte[]) chunks.elementAt(i), 0, all, i * maxChunkSize, maxChunkSize);
                }

                if (offset > 0) {
                    System.arraycopy(chunk, 0, all, size * maxChunkSize, offset);
                }

                data = all;
            } finally {
                is.close();
            }
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Reads count line records into itemSize ints each. type sets the field widths: an even type
     * reads x as a byte and an odd one as a short, while 0 or 1 read y as a byte and higher values
     * as a short. Each record is x, y, orientation, a barrier byte when itemSize is at least 6,
     * and a length in tiles. The endpoints go to slots 0 to 3 in 1/256 pixels, at 4096 per tile,
     * with y moved down 1024. Returns null after printing a read error.
     */
    private static int[] readEntries(DataInputStream dis, int type, int count, int itemSize) {
        try {
            int[] entries = new int[count * itemSize];
            for (int i = 0; i < count; i++) {
                int ox;
                if (type % 2 == 0) {
                    ox = dis.readUnsignedByte();
                } else {
                    ox = dis.readUnsignedShort();
                }

                int oy;
                if (type <= 1) {
                    oy = dis.readUnsignedByte();
                } else {
                    oy = dis.readUnsignedShort();
                }

                int orientation = dis.readUnsignedByte();

                int barrierType = 0;
                if (itemSize >= 6) {
                    barrierType = dis.readUnsignedByte();
                }

                int length = dis.readUnsignedByte();

                int j = i * itemSize;

                // Orientation picks the direction: 3, 4, 12 and 13 go down, 5 and 6 down-right, 7
                // and 8 up-right, and 1, 2, 10 and 11 right; other values leave the endpoints at
                // 0. For example, x 2, y 3, orientation 5 and length 4 span (8192, 13312) to
                // (24576, 29696).
                switch (orientation) {
                    case 3:
                    case 4:
                    case 12:
                    case 13:
                        entries[j + 0] = ox * 4096;
                        entries[j + 2] = ox * 4096;
                        entries[j + 1] = oy * 4096 + 1024;
                        entries[j + 3] = (oy + length) * 4096 + 1024;
                        break;
                    case 5:
                    case 6:
                        entries[j + 0] = ox * 4096;
                        entries[j + 2] = (ox + length) * 4096;
                        entries[j + 1] = oy * 4096 + 1024;
                        entries[j + 3] = (oy + length) * 4096 + 1024;
                        break;
                    case 7:
                    case 8:
                        entries[j + 0] = ox * 4096;
                        entries[j + 2] = (ox + length) * 4096;
                        entries[j + 1] = oy * 4096 + 1024;
                        entries[j + 3] = (oy - length) * 4096 + 1024;
                        break;
                    case 1:
                    case 2:
                    case 10:
                    case 11:
                        entries[j + 0] = ox * 4096;
                        entries[j + 2] = (ox + length) * 4096;
                        entries[j + 1] = oy * 4096 + 1024;
                        entries[j + 3] = oy * 4096 + 1024;
                        break;
                    default:
                        break;
                }
                if (itemSize >= 6) {
                    entries[j + 4] = barrierType;
                }
            }
            return entries;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads one stage of level levelId: part 26 the header and tile sheet, 27 the map, player,
     * walls, pairs, platforms and moving groups, 28 the objects, and 29 the blocks and the first
     * buffer paint. The parts share dataStream, so they must run in that order. Any exception ends
     * the part silently, keeping what was done so far. reload makes part 28 spawn objects even
     * when their ids are in BaseScreen.actionSlots.
     */
    public static void loadLevelPart(int part, int levelId, boolean reload) {
        try {
            switch (part) {
                case 26: {
                    targetCount = 0;
                    pickupCount = 0;
                    dataStream = openEntry("/l.bin", levelId);
                    // The first header byte is skipped; the second is the theme index into the
                    // tables read by initWorld.
                    dataStream.read();
                    int theme = dataStream.read();
                    playerType = dataStream.readUnsignedByte();
                    dataStream.readUnsignedByte();
                    int levelFlags = dataStream.readUnsignedByte();
                    // A level byte chooses the images of animation sets 7, 41, 43, 14 and 23.
                    // createView reads imageIds, so the choice applies to views created
                    // afterwards.
                    switch (dataStream.readUnsignedByte()) {
                        case 1:
                            imageIds[7] = 10;
                            imageIds[41] = 12;
                            imageIds[43] = 11;
                            imageIds[14] = 13;
                            imageIds[23] = 26;
                            break;
                        case 2:
                            imageIds[7] = 14;
                            imageIds[41] = 16;
                            imageIds[43] = 15;
                            imageIds[14] = 17;
                            imageIds[23] = 27;
                            break;
                        case 3:
                            imageIds[7] = 6;
                            imageIds[41] = 8;
                            imageIds[43] = 7;
                            imageIds[14] = 9;
                            imageIds[23] = 28;
                            break;
                        default:
                            imageIds[7] = 18;
                            imageIds[41] = 20;
                            imageIds[43] = 19;
                            imageIds[14] = 21;
                            imageIds[23] = 28;
                            break;
                    }
                    // Bit 1 locks the camera onto the node with id 500 (see handleNodeId); bit 2
                    // sets alt mode, which gives the player and type-30 objects status 4096.
                    BaseScreen.cameraLock = (levelFlags & 1) != 0;
                    BaseScreen.altMode = (levelFlags & 2) != 0;
                    int imagePos = themeImageStarts[theme];
                    int imageEnd = themeImageStarts[theme + 1];
                    int best = -1;
                    sheetRows = 1;
                    tilesPerRow = themeWidths[theme];
                    int remainder = -1;
                    // fold a long tile strip into a sheet no wider than 64 tiles
                    while (tilesPerRow > 64) {
                        // Each pass picks the entry of GameUtil.primes that leaves the smallest
                        // remainder, with later entries winning ties. It multiplies the rows by
                        // that entry and divides the width by it, rounding up when the division is
                        // not exact. If 3 is chosen for 150 tiles, the sheet becomes 3 rows of 50.
                        for (int d = 0; d < GameUtil.primes.length; d++) {
                            int rest = tilesPerRow % GameUtil.primes[d];
                            if (remainder == -1 || rest <= remainder) {
                                remainder = rest;
                                best = d;
                            }
                        }
                        sheetRows *= GameUtil.primes[best];
                        tilesPerRow /= GameUtil.primes[best];
                        if (remainder != 0) {
                            tilesPerRow++;
                        }
                    }
                    int destX = 0;
                    tileSheet = Image.createImage(tilesPerRow * 16, sheetRows * 16);
                    Graphics graphics = tileSheet.getGraphics();
                    int colsLeft = tilesPerRow;
                    int flag = 0;
                    int destY = 0;
                    int flagPos = themeFlagStarts[theme];
                    // Copies the theme's flag slice into flagTable from index 0, so flag indexes
                    // line up with tile ids.
                    while (flagPos < themeFlagStarts[theme + 1]) {
                        flagTable[flag] = themeFlags[flagPos];
                        flagPos++;
                        flag++;
                    }
                    // Each theme image, widened with its flipped copy on the right when one
                    // exists, is cut into 16-pixel tiles row by row. The tiles are laid into the
                    // sheet left to right, wrapping to the next sheet row, so tile ids count
                    // across the images in this order.
                    for (; imagePos < imageEnd; imagePos++) {
                        int imageId = themeImages[imagePos];
                        Image image = GameUtil.getImage(imageId);
                        Image mirror = GameUtil.getFlippedImage(imageId);
                        int width = image.getWidth();
                        boolean hasMirror = mirror != null;
                        if (hasMirror) {
                            width <<= 1;
                        }
                        Image combined = Image.createImage(width, image.getHeight());
                        combined.getGraphics().setClip(0, 0, width, combined.getHeight());
                        combined.getGraphics().drawImage(image, 0, 0, 0);
                        if (hasMirror) {
                            combined.getGraphics().drawImage(mirror, width >> 1, 0, 0);
                        }
                        int srcY = 0;
                        int srcX = 0;
                        int run = width / 16;
                        int tilesLeft = combined.getHeight() / 16 * run;
                        while (tilesLeft > 0) {
                            int rest;
                            // When the sheet row has fewer free columns than the image row has
                            // tiles left, only those are copied, and rest carries the remainder
                            // onto the next sheet row.
                            if (colsLeft < run) {
                                rest = run - colsLeft;
                                run = colsLeft;
                                colsLeft = 0;
                            } else {
                                colsLeft -= run;
                                rest = 0;
                            }
                            tilesLeft -= run;
                            graphics.setClip(destX, destY, run * 16, 16);
                            graphics.drawImage(combined, destX - srcX, destY - srcY, 20);
                            if (colsLeft == 0) {
                                colsLeft = tilesPerRow;
                                destX = 0;
                                destY += 16;
                            } else {
                                destX += run * 16;
                            }
                            srcX += run * 16;
                            if (srcX >= width) {
                                srcX = 0;
                                srcY += 16;
                                run = width / 16;
                                continue;
                            }
                            run = rest;
                        }
                        GameUtil.releaseImage(combined);
                        GameUtil.releaseUnusedImages();
                        GameUtil.releaseImage(image);
                        GameUtil.releaseUnusedImages();
                    }
                    break;
                }
                case 27: {
                    // The start position comes in pixels and becomes 1/256 pixels, with y lowered
                    // by 5120 (20 pixels).
                    int startX = dataStream.readShort() << 8;
                    int startY = (dataStream.readShort() << 8) + 5120;
                    mapCols = dataStream.readShort();
                    mapRows = dataStream.readShort();
                    worldPixelWidth = mapCols * 4096;
                    worldPixelHeight = mapRows * 4096;
                    flaggedCount = 0;
                    int size = mapCols * mapRows;
                    byte[] bytes = new byte[size];
                    dataStream.readFully(bytes);
                    for (int i = 0; i < size; i++) {
                        // Masked so bytes 128 to 255 stay positive tile ids.
                        tileIds[i] = (short) (bytes[i] & 0xff);
                        tileOverrides[i] = -1;
                    }
                    setDrag(80);
                    // The camera limits span the whole map before the player is spawned and the
                    // camera is snapped to it.
                    setBounds(0, 0, worldPixelWidth, worldPixelHeight);
                    BaseScreen.spawn(0, 0, 0, startX, startY, 0, 0, 0, 0, 0, 0, 6, playerType, 2);
                    BaseScreen.player = BaseScreen.units[BaseScreen.unitCount - 1];
                    BaseScreen.player.active = true;
                    if (BaseScreen.altMode) {
                        BaseScreen.player.setStatus(4096);
                    }
                    // snapCamera clamps with the bounds just set, so the camera starts inside the
                    // map.
                    snapCamera(BaseScreen.player.posX + BaseScreen.cameraOffset(0), BaseScreen.player.posY + BaseScreen.cameraOffset(1));
                    wallCount = dataStream.readShort();
                    int format = dataStream.readUnsignedByte();
                    walls = null;
                    GameCanvas.collectGarbage();
                    // walls is set to null and garbage collected first, so the old array can be
                    // freed before the new one is allocated.
                    walls = readEntries(dataStream, format, wallCount, 6);
                    pairCount = dataStream.readShort();
                    // Pair coordinates use the same field widths as the wall records, chosen by
                    // format.
                    pairs = new int[pairCount << 1];
                    for (int i = 0; i < pairCount; i++) {
                        int px;
                        if (format % 2 == 0) {
                            px = dataStream.readUnsignedByte();
                        } else {
                            px = dataStream.readUnsignedShort();
                        }
                        int py;
                        if (format <= 1) {
                            py = dataStream.readUnsignedByte();
                        } else {
                            py = dataStream.readUnsignedShort();
                        }
                        pairs[i << 1] = px;
                        pairs[(i << 1) + 1] = py;
                    }
                    platformCount = dataStream.readShort();
                    platforms = readEntries(dataStream, format, platformCount, 6);
                    int groupCount = dataStream.readUnsignedByte();
                    int group = groupCount - 1;
                    // Each group is a moving unit made of a signed origin, whose signs set the
                    // flip flags, a line list and a point list. Its bounds reach from the origin
                    // to the farthest point, at least 16 units, plus one tile.
                    while (group >= 0) {
                        boolean flipX = true;
                        boolean flipY = false;
                        short rawX;
                        if (format % 2 == 0) {
                            rawX = (short) dataStream.readByte();
                        } else {
                            rawX = dataStream.readShort();
                        }
                        // Tile units are shifted into 1/256 pixels. A positive x keeps flipX set,
                        // a negative y sets flipY, and both values are made positive.
                        int ox = rawX << 12;
                        if (ox < 0) {
                            ox *= -1;
                            flipX = false;
                        }
                        short rawY;
                        if (format <= 1) {
                            rawY = (short) dataStream.readByte();
                        } else {
                            rawY = dataStream.readShort();
                        }
                        int oy = rawY << 12;
                        if (oy < 0) {
                            flipY = true;
                            oy *= -1;
                        }
                        int segmentCount = dataStream.readUnsignedByte();
                        int pointCount = dataStream.readUnsignedShort();
                        int[] segments = readEntries(dataStream, format, segmentCount, 4);
                        int[] points = new int[pointCount * 3];
                        int maxDy = 16;
                        int maxDx = 16;
                        // Each point is x and y in tiles plus one extra byte, stored as three
                        // ints. maxDx and maxDy track the farthest offset from the origin in 1/256
                        // pixels.
                        for (int p = 0; p < pointCount; p++) {
                            int px;
                            if (format % 2 != 0) {
                                px = dataStream.readUnsignedShort();
                            } else {
                                px = dataStream.readUnsignedByte();
                            }
                            points[p * 3 + 0] = px;
                            if ((px << 12) - ox > maxDx) {
                                maxDx = (px << 12) - ox;
                            }
                            int py;
                            if (format <= 1) {
                                py = dataStream.readUnsignedByte();
                            } else {
                                py = dataStream.readUnsignedShort();
                            }
                            if ((py << 12) - oy > maxDy) {
                                maxDy = (py << 12) - oy;
                            }
                            points[p * 3 + 1] = py;
                            points[p * 3 + 2] = dataStream.readUnsignedByte();
                        }
                        BaseScreen.spawnAt(4, 0, 0, ox, oy + 5120);
                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] = 0;
                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] = 0;
                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = maxDx + 4096;
                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = maxDy + 4096;
                        // The unit's stats keep only their first four values, followed by the
                        // group's line endpoints.
                        int[] merged = new int[BaseScreen.units[BaseScreen.unitCount - 1].stats.length + segments.length];
                        System.arraycopy(BaseScreen.units[BaseScreen.unitCount - 1].stats, 0, merged, 0, 4);
                        System.arraycopy(segments, 0, merged, 4, segments.length);
                        BaseScreen.units[BaseScreen.unitCount - 1].stats = merged;
                        BaseScreen.units[BaseScreen.unitCount - 1].keys = points;
                        if (flipX) {
                            BaseScreen.units[BaseScreen.unitCount - 1].setStatus(8192);
                        }
                        if (flipY) {
                            BaseScreen.units[BaseScreen.unitCount - 1].setStatus(16777216);
                        }
                        group--;
                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                    }
                    // Records the number of groups in BaseScreen.levelData[3].
                    BaseScreen.levelData[3] = groupCount;
                    return;
                }
                case 28: {
                    int objectCount = dataStream.readUnsignedShort();
                    // Maps node number - 1 to the level id of each path node created so far, with
                    // room for 150.
                    int[] nodeIds = new int[150];
                    int nextNode = 1;
                    // Object records hold a type byte, x and y in pixels (y lowered by 4 pixels),
                    // and an id that is signed only for type 1. The remaining fields depend on
                    // type. Path nodes (24) have seven link ids. Types 3 and 5 have three links,
                    // then param4, width, height and flags, with links[0] set to the id. All other
                    // types have seven params.
                    for (int o = 0; o < objectCount; o++) {
                        int type = dataStream.readUnsignedByte();
                        int x = dataStream.readUnsignedShort() << 8;
                        int y = (dataStream.readUnsignedShort() << 8) + 1024;
                        int id;
                        if (type != 1) {
                            id = dataStream.readUnsignedShort();
                        } else {
                            id = dataStream.readShort();
                        }
                        int width = 0;
                        int param1 = 0;
                        int param2 = 0;
                        int height = 0;
                        int param3 = 0;
                        int[] links = new int[7];
                        int param4 = 0;
                        int flags = 0;
                        if (type != 24 && type != 3 && type != 5) {
                            param1 = dataStream.readUnsignedShort();
                            param2 = dataStream.readUnsignedShort();
                            param3 = dataStream.readUnsignedShort();
                            param4 = dataStream.readUnsignedShort();
                            width = dataStream.readUnsignedShort();
                            height = dataStream.readUnsignedShort();
                            flags = dataStream.readUnsignedShort();
                        } else if (type != 3 && type != 5) {
                            for (int k = 0; k < 7; k++) {
                                links[k] = dataStream.readUnsignedShort();
                            }
                        } else {
                            links[0] = id;
                            for (int k = 0; k < 3; k++) {
                                links[k + 1] = dataStream.readUnsignedShort();
                            }
                            param4 = dataStream.readUnsignedShort();
                            width = dataStream.readUnsignedShort();
                            height = dataStream.readUnsignedShort();
                            flags = dataStream.readUnsignedShort();
                        }
                        boolean collected = false;
                        // Unless reloading, an object whose id is among the first six action slots
                        // (or fewer, per BaseScreen.extraCount) is not spawned again.
                        for (int k = 0; k < BaseScreen.extraCount && k < 6 && !reload; k++) {
                            if (BaseScreen.actionSlots[k] != -1 && BaseScreen.actionSlots[k] == id) {
                                collected = true;
                                break;
                            }
                        }
                        if (!collected) {
                            // Cases that end with break fall through to the common step that makes
                            // the new unit active. Cases ending in continue skip that step,
                            // leaving activation to applyFlags or to their own code.
                            switch (type) {
                                case 1:
                                    if (BaseScreen.spawnAt(6, 3, id, x, y)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[5] = param1;
                                        // width and height move the unit by that many pixels and
                                        // also set the size of its bounding box.
                                        BaseScreen.units[BaseScreen.unitCount - 1].posX += width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posY += height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = height << 8;
                                        applyFlags(flags, 1);
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                    }
                                    continue;
                                case 2:
                                    if (BaseScreen.spawnAt(6, 7, 0, x, y)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].posX += width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posY += height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[6] = param3;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[0] = param4 * 15;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[1] = param2 * 15;
                                        BaseScreen.units[BaseScreen.unitCount - 1].altExtents[0] = id << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].altExtents[1] = param1 << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].altExtents[2] = 4096;
                                        BaseScreen.units[BaseScreen.unitCount - 1].altExtents[3] = 4096;
                                        applyFlags(flags, 2);
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                    }
                                    continue;
                                case 3:
                                    if (BaseScreen.spawnAt(6, 8, param4, x, y)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].posX += width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posY += height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].keys = links;
                                        applyFlags(flags, 3);
                                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                    }
                                    continue;
                                case 4:
                                    if (BaseScreen.spawnAt(6, 9, id, x, y)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[5] = param1;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posX += width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posY += height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = height << 8;
                                    }
                                    continue;
                                case 5:
                                    if (BaseScreen.spawnAt(6, 10, 0, x, y)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].posX += width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posY += height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].keys = links;
                                        applyFlags(flags, 5);
                                    }
                                    continue;
                                case 6:
                                    // Spawns here are lowered by 8 pixels (2048), and by 16 pixels
                                    // (4096) for types 9 to 21.
                                    if (BaseScreen.spawn(6, 6, id, x, y + 2048, 1, param2, 2 + param3, param1, 1, 0, -1,
                                            3, 2)) {
                                        applyFlags(flags, 6);
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[0] = 3 + param4;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[1] = width;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[3] = height;
                                    }
                                    continue;
                                case 7:
                                    if (BaseScreen.spawn(6, 6, id, x, y + 2048, 1, 1, 0, param1, 0, 0, -1, 3, 2)) {
                                        applyFlags(flags, 6);
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[0] = 9 + param4;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[1] = width;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[3] = height;
                                    }
                                    continue;
                                case 8:
                                    if (BaseScreen.spawn(6, 6, id, x, y + 2048, 1, 0, 1, param1, 1, 0, -1, 3, 2)) {
                                        applyFlags(flags, 6);
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[0] = 15;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[1] = width;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[3] = height;
                                    }
                                    continue;
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                    // Types 9 to 14 map to spawn variants 3 to 8, and types 15,
                                    // 16, 17 and 20 to variants 9, 10, 11 and 14.
                                    if (BaseScreen.spawn(0, 3 + type - 9, id, x, y + 4096, 0, param2, 2 + param3,
                                            param1, 1, 0, 6, 3, 2)) {
                                        applyFlags(flags, 9);
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[32] = param4;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[33] = width;
                                    }
                                    continue;
                                case 15:
                                case 16:
                                case 17:
                                case 20:
                                    if (BaseScreen.spawn(0, 9 + type - 15, id, x, y + 4096, 1, 1, 0, param1, 0, 0, 6,
                                            3, 2)) {
                                        applyFlags(flags, 9);
                                    }
                                    continue;
                                case 21:
                                    if (BaseScreen.spawn(0, 15, id, x, y + 4096, 1, 0, 1, param1, 1, 0, 6, 3, 2)) {
                                        applyFlags(flags, 9);
                                    }
                                    continue;
                                case 22:
                                    if (BaseScreen.spawn(0, 1, id, x, y, 0, 0, 0, 3, 0, 0, 6, 3, 2)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                                        applyFlags(flags, 9);
                                    }
                                    continue;
                                case 23:
                                    if (BaseScreen.spawn(0, 2, id, x, y, 0, 0, 0, 3, 0, 0, 6, 3, 2)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                                        applyFlags(flags, 9);
                                        if (param4 != 0 && width != 0) {
                                            BaseScreen.units[BaseScreen.unitCount - 1].stats[32] = param4;
                                            BaseScreen.units[BaseScreen.unitCount - 1].stats[33] = width;
                                            BaseScreen.units[BaseScreen.unitCount - 1].stats[13] = 2;
                                            BaseScreen.units[BaseScreen.unitCount - 1].stats[12] = 1;
                                        }
                                    }
                                    continue;
                                case 24: {
                                    // Looks the id up among known nodes; node is its 1-based
                                    // number, or nextNode when the id is new.
                                    int k = 0;
                                    int node;
                                    while (true) {
                                        if (k >= nextNode - 1) {
                                            node = nextNode;
                                            break;
                                        }
                                        if (nodeIds[k] == id) {
                                            node = k + 1;
                                            break;
                                        }
                                        k++;
                                    }
                                    // A node created earlier as another node's link only gets its
                                    // position now. A new id gets a fresh node view and its
                                    // special role, if it has one.
                                    if (node != nextNode) {
                                        BaseScreen.pathNodes[node - 1].entryCount = x;
                                        BaseScreen.pathNodes[node - 1].speed = y;
                                    } else {
                                        nodeIds[nextNode - 1] = id;
                                        nextNode++;
                                        BaseScreen.spawnView(x, y, node);
                                        handleNodeId(id, node);
                                    }
                                    // link ids are stored negated until resolved to node numbers
                                    for (int l = 0; l < links.length; l++) {
                                        // A link matching a known id is replaced by that node's
                                        // number and joined both ways. An unknown non-zero id gets
                                        // a placeholder node at (0, 0), whose position is set when
                                        // its own record is read. A zero id becomes -1.
                                        int m = 0;
                                        links[l] *= -1;
                                        for (; m < nextNode - 1; m++) {
                                            if (nodeIds[m] == -links[l]) {
                                                links[l] = m + 1;
                                                BaseScreen.pathNodes[node - 1].addChild(BaseScreen.pathNodes[m], true);
                                                break;
                                            }
                                        }
                                        if (links[l] < 0) {
                                            nodeIds[nextNode - 1] = -links[l];
                                            links[l] = nextNode;
                                            BaseScreen.spawnView(0, 0, nextNode);
                                            handleNodeId(nodeIds[nextNode - 1], nextNode);
                                            BaseScreen.pathNodes[node - 1].addChild(BaseScreen.pathNodes[nextNode - 1], true);
                                            nextNode++;
                                        } else if (links[l] == 0) {
                                            links[l] = -1;
                                        }
                                    }
                                    continue;
                                }
                                case 25:
                                    if (BaseScreen.spawnAt(7, 0, id, x, y)) {
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                        break;
                                    }
                                    continue;
                                case 26:
                                    if (BaseScreen.spawnAt(7, 8, id, x, y)) {
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                        break;
                                    }
                                    continue;
                                case 27:
                                    if (BaseScreen.spawnAt(7, 4, id, x, y)) {
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                        break;
                                    }
                                    continue;
                                case 28:
                                    if (BaseScreen.spawnAt(7, 10, id, x, y)) {
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                        break;
                                    }
                                    continue;
                                case 29:
                                    if (BaseScreen.spawnAt(7, 6, id, x, y)) {
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                        break;
                                    }
                                    continue;
                                case 30:
                                    if (BaseScreen.spawnAt(7, 12, id, x, y)) {
                                        if ((flags & 0x20) != 0) {
                                            BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                        }
                                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                                        if (BaseScreen.altMode) {
                                            BaseScreen.units[BaseScreen.unitCount - 1].setStatus(4096);
                                        }
                                        if (param1 != 0) {
                                            BaseScreen.units[BaseScreen.unitCount - 1].stats[3] = param1;
                                        }
                                    }
                                    continue;
                                case 31:
                                    if (BaseScreen.spawnAt(7, 2, id, x, y)) {
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                        break;
                                    }
                                    continue;
                                case 32:
                                    if (BaseScreen.spawnAt(7, 13, id, x, y)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                                        if (param1 != 0) {
                                            BaseScreen.units[BaseScreen.unitCount - 1].stats[3] = param1;
                                        }
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                    }
                                    continue;
                                case 33: {
                                    // param1 values 4 and 6 choose kinds 2 and 3; other values use
                                    // 0.
                                    int kind = 0;
                                    switch (param1) {
                                        case 4:
                                            kind = 2;
                                            break;
                                        case 6:
                                            kind = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (BaseScreen.spawnAt(2, kind, -1, x, y)) {
                                        break;
                                    }
                                    continue;
                                }
                                case 34:
                                case 35:
                                case 36:
                                case 37:
                                case 38:
                                case 39:
                                case 40:
                                case 41:
                                case 42:
                                case 43:
                                case 44:
                                case 45:
                                case 46:
                                    // Types 34 to 46 map to variants 13 to 25, each passed the
                                    // index of the unit spawned just before it as its id.
                                    if (BaseScreen.spawnAt(6, 13 + type - 34, BaseScreen.unitCount - 1, x, y)) {
                                        break;
                                    }
                                    continue;
                                case 47:
                                    if (BaseScreen.spawnAt(6, 26, id, x, y)) {
                                        applyFlags(flags, 47);
                                        break;
                                    }
                                    continue;
                                case 48:
                                    if (BaseScreen.spawnAt(6, 28, id, x, y)) {
                                        applyFlags(flags, 47);
                                        break;
                                    }
                                    continue;
                                case 49:
                                    if (BaseScreen.spawnAt(6, 29, id, x, y)) {
                                        applyFlags(flags, 47);
                                        break;
                                    }
                                    continue;
                                case 50:
                                    if (BaseScreen.spawnAt(6, 30, id, x, y)) {
                                        applyFlags(flags, 47);
                                        break;
                                    }
                                    continue;
                                case 51:
                                    if (BaseScreen.spawnAt(6, 11, id, x, y)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[5] = param1;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posX += width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].posY += height << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] = 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = width << 8;
                                        BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = height << 8;
                                        // Flag bits 1, 2, 8 and 0x80 give the signs stored in
                                        // altExtents[0], [2], [1] and [3]: 1 when set, -1 when
                                        // clear.
                                        int[] motion = BaseScreen.units[BaseScreen.unitCount - 1].altExtents;
                                        int dirX;
                                        if ((flags & 1) != 0) {
                                            dirX = 1;
                                        } else {
                                            dirX = -1;
                                        }
                                        motion[0] = dirX;
                                        int[] motion1 = BaseScreen.units[BaseScreen.unitCount - 1].altExtents;
                                        int dirX2;
                                        if ((flags & 2) != 0) {
                                            dirX2 = 1;
                                        } else {
                                            dirX2 = -1;
                                        }
                                        motion1[2] = dirX2;
                                        int[] motion2 = BaseScreen.units[BaseScreen.unitCount - 1].altExtents;
                                        int dirY;
                                        if ((flags & 8) == 0) {
                                            dirY = -1;
                                        } else {
                                            dirY = 1;
                                        }
                                        motion2[1] = dirY;
                                        int[] motion3 = BaseScreen.units[BaseScreen.unitCount - 1].altExtents;
                                        int dirY2;
                                        if ((flags & 0x80) == 0) {
                                            dirY2 = -1;
                                        } else {
                                            dirY2 = 1;
                                        }
                                        motion3[3] = dirY2;
                                        break;
                                    }
                                    continue;
                                case 52:
                                    if (BaseScreen.spawnAt(6, 27, id, x, y)) {
                                        applyFlags(flags, 47);
                                        BaseScreen.units[BaseScreen.unitCount - 1].active = (flags & 0x20) == 0;
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[15] = param1;
                                    }
                                    continue;
                                case 53:
                                    if (BaseScreen.spawnAt(6, 32, id, x, y)) {
                                        targetCount++;
                                        break;
                                    }
                                    continue;
                                case 54:
                                    if (BaseScreen.spawnAt(6, 31, id, x, y)) {
                                        targetCount++;
                                        break;
                                    }
                                    continue;
                                case 55:
                                    if (BaseScreen.spawnAt(7, 14, id, x, y)) {
                                        pickupCount++;
                                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                                    }
                                    continue;
                                case 56:
                                    if (BaseScreen.spawnAt(6, 33, id, x, y)) {
                                        break;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                            BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                        }
                    }
                    break;
                }
                case 29: {
                    // Block records hold x and y in tiles, with y taken one tile lower plus 4
                    // pixels, and a type byte. Types 0, 1, 4 and 5 each get their own box size and
                    // offset.
                    int count = dataStream.readUnsignedByte() - 1;
                    while (count >= 0) {
                        int bx = dataStream.readUnsignedByte() << 12;
                        int by = (dataStream.readUnsignedByte() + 1 << 12) + 1024;
                        switch (dataStream.readUnsignedByte()) {
                            case 0:
                                if (BaseScreen.spawnAt(6, 0, 0, bx, by)) {
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = 4096;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = 2048;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] += 2048;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] += 4096;
                                }
                                break;
                            case 1:
                                if (BaseScreen.spawnAt(6, 1, 0, bx, by)) {
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = 4096;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = 2304;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] += 2048;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] += 4096;
                                }
                                break;
                            case 4:
                                if (BaseScreen.spawnAt(6, 4, 0, bx, by)) {
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = 2048;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = 4096;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] += 2048;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] += 4096;
                                }
                                break;
                            case 5:
                                if (BaseScreen.spawnAt(6, 5, 0, bx, by)) {
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[2] = 2304;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[3] = 4096;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[0] += 2048;
                                    BaseScreen.units[BaseScreen.unitCount - 1].bounds[1] += 4096;
                                }
                                break;
                            default:
                                break;
                        }
                        count--;
                        BaseScreen.units[BaseScreen.unitCount - 1].active = true;
                        BaseScreen.sendEvent(2097152, BaseScreen.units[BaseScreen.unitCount - 1]);
                    }
                    // Puts the tile under the camera's top-left corner at ring offset 0, clears
                    // the buffer to black and paints every column, so updateTiles can continue
                    // from this state.
                    subCol = 0;
                    subRow = 0;
                    tileCol = (camX - GameCanvas.halfFixedWidth >> 8) / 16;
                    tileRow = (camY - GameCanvas.halfFixedHeight >> 8) / 16;
                    BaseScreen.sendEvent(4);
                    BaseScreen.sendEvent(4194304);
                    offGraphics.setColor(0);
                    offGraphics.setClip(0, 0, bufferWidth, bufferHeight);
                    offGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
                    redrawTiles();
                    GameCanvas.collectGarbage();
                    dataStream.close();
                    break;
                }
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Looks the path up through String's class, so a path without a leading '/' resolves against
     * that class's package.
     */
    public static DataInputStream openResource(String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    public static final DataInputStream openStream(String resourceId) {
        return new DataInputStream(openRawStream(resourceId));
    }

    /**
     * Looks the resource up through the MIDlet class. A missing resource yields null, which
     * openStream wraps anyway, so the first read then fails.
     */
    public static final InputStream openRawStream(String path) {
        return GameMidlet.getInstance().getClass().getResourceAsStream(path);
    }

    /**
     * Size of the shape of the current frame's first part; the point getters give that part's
     * offsets.
     */
    public int getShapeWidth() {
        return shapeWidths[pointRefs[framePointStarts[stepFrames[opcodePos]]]];
    }

    public int getShapeHeight() {
        return shapeHeights[pointRefs[framePointStarts[stepFrames[opcodePos]]]];
    }

    public int getPointX() {
        return pointX[framePointStarts[stepFrames[opcodePos]]];
    }

    public int getPointY() {
        return pointY[framePointStarts[stepFrames[opcodePos]]];
    }

    /**
     * Opens the entry-point URL from the app properties; an IOException leaves unchecked through
     * rethrow.
     */
    public static HttpConnection openConnection() {
        try {
            String strUrl = midlet.getAppProperty("UNITYENTRYPOINT");
            strUrl = strUrl.trim();

            return (HttpConnection) Connector.open(strUrl);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Spawns one particle effect at (x, y). Without priority, kind 0 uses id 100 and kinds 1 to 4
     * and 256 use id 71. With priority, kinds 1 to 3 use 63, 70 or 75. Other kinds spawn nothing.
     */
    public static void playCue(int kind, int x, int y, boolean priority) {
        if (!priority) {
            switch (kind) {
                case 0:
                    ParticlePool.spawnSimple(100, 1, x, y);
                    return;
                case 1:
                    ParticlePool.spawnSimple(71, 1, x, y);
                    return;
                case 2:
                    ParticlePool.spawnSimple(71, 1, x, y);
                    return;
                case 3:
                    ParticlePool.spawnSimple(71, 1, x, y);
                    return;
                case 4:
                    ParticlePool.spawnSimple(71, 1, x, y);
                    return;
                case 256:
                    ParticlePool.spawnSimple(71, 1, x, y);
                    break;
                default:
                    break;
            }
        } else {
            switch (kind) {
                case 1:
                    ParticlePool.spawnSimple(63, 1, x, y);
                    return;
                case 2:
                    ParticlePool.spawnSimple(70, 1, x, y);
                    return;
                case 3:
                    ParticlePool.spawnSimple(75, 1, x, y);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Takes pixel values, stores them in 1/256 pixels and turns on the vertical velocity in
     * updateCamera.
     */
    public static void setScrollVelocity(int velocity, int decel) {
        scrollVelocity = velocity << 8;
        scrollDecel = decel << 8;
        scrollFlags |= 2;
    }

    // lets checked exceptions pass through methods that do not declare them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept throwing any Throwable. The
        // RuntimeException return type lets callers write throw rethrow(e), so the compiler sees
        // their path end there.
        throw (T) thrown;
    }
}
