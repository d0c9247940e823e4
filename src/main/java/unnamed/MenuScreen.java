/*
 * Abstract screen that lays out and paints menu and text pages described by a TileView item,
 * choosing the layout from the item kind (getMinValue) and from currentState. layoutItem computes
 * menuTop for an item, and paintMenu later reads menuTop to place the page text, list rows,
 * selection boxes, icons, scroll marks and soft keys. drawFrame and paintBackground supply either
 * a tiled frame or a black fill behind them. The static fields frameTiles, arrowIcon, flashTimer,
 * loading and showing are shared by every instance. Subclasses supply the background image and
 * splash drawing, and frameTiles must be set before any framed background is painted, since
 * drawFrame uses it without a null check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends BaseScreen {

    /**
     * Computed once, when the instance is built, from canvasWidth at that moment; a 240 px canvas
     * gives 90. It is the list x in states 49 and 45 and narrows the wrap width there.
     */
    public final int itemWidth = canvasWidth * 3 / 8;
    /**
     * While above zero, each paint of a narrow selection box takes one off it and flashes the side
     * bars. For example, counting down from 7, the values 2, 1 and 0 left after the decrement hit
     * the remainder-below-3 test, so 3 of every 7 paints use the second colour.
     */
    public static int flashTimer = 0;
    public static TileView frameTiles = null;
    /**
     * Checked for null before each use in paintMenu, so lists still paint without icons.
     */
    public static TileView arrowIcon = null;
    /**
     * loading and showing both force the framed background and the 80 px list top, whatever
     * currentState is (except the plain fill of state 5).
     */
    public static boolean loading = false;
    public static boolean showing = false;
    /**
     * Written by layoutItem and read by paintMenu as the bottom of the text or list area; kinds
     * without a case in layoutItem keep the previous value.
     */
    public int menuTop;

    public abstract Image getBackgroundImage();

    public abstract int paintSplash(Graphics g, int y);

    /**
     * Builds a tiled frame from frameTiles views: 2 and 0 are the top corners, 1 the top edge, 4
     * and 6 the bottom corners, 5 the bottom edge, 3 and 7 the side edges, 8 the fill. Every size
     * is read from the current view, so each setAnimation must come before the offset it feeds.
     */
    public static final void drawFrame(Graphics g, int x, int y, int width, int height, boolean centered) {
        int i;
        int tileColumn;
        int offsetX;
        int rightCornerWidth;
        // The full-screen clip is set both first and last, so the frame is never cut by a clip
        // left by earlier drawing.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (centered) {
            g.setColor(0);
            // Centered mode pulls the frame 15 px in on every side after clearing the whole screen
            // to black. A 240x320 screen gives a 210x290 frame at (15, 15).
            height -= 30;
            width -= 30;
            y += 15;
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            frameTiles.setAnimation(2);
            x += 15;
        }
        // without the screen margin one column less is tiled
        int inset = 0;
        if (!centered) {
            inset = 1;
        }
        frameTiles.setAnimation(2);
        // Interior rows start below the height of the top-left corner piece.
        int offsetY = frameTiles.getShapeHeight();
        frameTiles.setAnimation(8);
        // Rows fill (height - top corner height) / fill height. With a 290 px frame, a 10 px
        // corner and 16 px tiles, that is 280 / 16 = 17 rows, and the remainder is left for the
        // bottom edge to cover.
        for (i = 0; i < (height - offsetY) / frameTiles.getShapeHeight(); i++) {
            tileColumn = 0;
            while (tileColumn < (width / frameTiles.getShapeWidth()) - inset) {
                // The first and last columns get no fill, because the side edges take them.
                if (!(tileColumn == 0 || tileColumn == (width / frameTiles.getShapeWidth()) - inset - 1)) {
                    frameTiles.setAnimation(8);
                    frameTiles.drawAt(x + (frameTiles.getShapeWidth() * tileColumn), (frameTiles.getShapeHeight() * i) + (y + offsetY), g);
                }
                tileColumn++;
                // The side pieces are redrawn at the same fixed x on each column pass; only the
                // fill moves with tileColumn. Setting animation 8 again at the end restores the
                // fill size that the loop bound reads.
                frameTiles.setAnimation(3);
                frameTiles.drawAt(x, (frameTiles.getShapeHeight() * i) + (y + offsetY), g);
                frameTiles.setAnimation(7);
                frameTiles.drawAt((x + width) - frameTiles.getShapeWidth(), (frameTiles.getShapeHeight() * i) + (y + offsetY), g);
                frameTiles.setAnimation(8);
            }
        }
        frameTiles.setAnimation(2);
        frameTiles.drawAt(x, y, g);
        // The top-left corner width is where the top edge starts, and the top-right corner width
        // is where it must stop.
        offsetX = frameTiles.getShapeWidth();
        frameTiles.setAnimation(0);
        rightCornerWidth = frameTiles.getShapeWidth();
        frameTiles.setAnimation(1);
        // The "+ 1" tiles one piece past the gap between the corners. The overshoot sits under the
        // right corner, which is drawn after the edge, so a remainder never leaves a hole.
        for (i = 0; i < ((width - offsetX) - rightCornerWidth) / frameTiles.getShapeWidth() + 1; i++) {
            frameTiles.drawAt(x + offsetX + (frameTiles.getShapeWidth() * i), y, g);
        }
        frameTiles.setAnimation(0);
        frameTiles.drawAt((x + width) - frameTiles.getShapeWidth(), y, g);
        frameTiles.setAnimation(4);
        frameTiles.drawAt(x, (y + height) - frameTiles.getShapeHeight(), g);
        // The bottom edge repeats the top edge logic with pieces 4, 5 and 6, using the bottom
        // corners' own widths.
        offsetX = frameTiles.getShapeWidth();
        frameTiles.setAnimation(6);
        rightCornerWidth = frameTiles.getShapeWidth();
        frameTiles.setAnimation(5);
        for (i = 0; i < ((width - offsetX) - rightCornerWidth) / frameTiles.getShapeWidth() + 1; i++) {
            frameTiles.drawAt(x + offsetX + (frameTiles.getShapeWidth() * i), (y + height) - frameTiles.getShapeHeight(), g);
        }
        frameTiles.setAnimation(6);
        frameTiles.drawAt((x + width) - frameTiles.getShapeWidth(), (y + height) - frameTiles.getShapeHeight(), g);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public final void paintBackground(Graphics g) {
        // The framed background is used while loading or showing, or in any currentState other than 0 and
        // 1. State 5 always gets the plain black fill, even while loading.
        if ((loading || showing || !(currentState == 1 || currentState == 0)) && currentState != 5) {
            // The frame call passes the full screen size and centered mode, so it also paints the
            // black margin.
            drawFrame(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
        } else {
            // The plain branch fills only the canvas area, not the full screen.
            g.setColor(0);
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
        }
        // Only currentState 5 draws the background image, centered horizontally at the top with anchor 20
        // (TOP|LEFT).
        if (currentState == 5 && getBackgroundImage() != null) {
            g.drawImage(getBackgroundImage(), (canvasWidth >> 1) - (getBackgroundImage().getWidth() >> 1), 0, 20);
            g.setClip(0, 0, canvasWidth, canvasHeight);
        }
    }

    /**
     * Sets menuTop for the item's kind and then registers the list rows through storeSegment;
     * kinds not listed in the switch leave menuTop as it was, but they still reach the two calls
     * after it.
     */
    public final void layoutItem(TileView item, int previousKind) {
        int i;
        int i2;
        switch (item.getMinValue()) {
            case -11:
            case -10:
            case -3: {
                int headerHeight;
                if (item.getTexts() != null) {
                    // Each title line counts font height plus 3 px, so 2 lines of 12 px font give
                    // 30 px.
                    headerHeight = (getSmallFont().getFontHeight() * item.getTexts().length) + (item.getTexts().length * 3);
                } else {
                    headerHeight = 0;
                }
                int i4 = getSmallFont().getFontHeight();
                // Text pages keep one small-font line, the title block and 60 px below menuTop.
                // With canvasHeight 320, a 12 px font and 2 title lines: 320 - 12 - 30 - 60 = 218.
                i2 = canvasHeight - i4 - headerHeight;
                i = 60;
                menuTop = i2 - i;
                break;
            }
            case -9:
            case -8: {
                i = 3;
                int i3 = getSmallFont().getFontHeight() << 1;
                // List kinds -9 and -8 reserve 80 px, two small-font lines and 3 px: 320 - 80 - 24
                // - 3 = 213.
                i2 = canvasHeight - 80 - i3;
                menuTop = i2 - i;
                break;
            }
            case -5:
            case -4:
            case -2: {
                if ((item.getMinValue() == -2 || item.getMinValue() == -4 || item.getMinValue() == -5) && getBackgroundImage() != null) {
                    getBackgroundImage().getHeight();
                }
                int headerHeight;
                if (item.getTexts() != null) {
                    headerHeight = (getSmallFont().getFontHeight() * item.getTexts().length) + (item.getTexts().length * 3);
                } else {
                    headerHeight = 0;
                }
                int i4 = getSmallFont().getFontHeight();
                // Outside currentState 5 the header space is at least 80 px. State 5 always reserves 120
                // px.
                if (currentState != 5) {
                    if (headerHeight <= 80) {
                        headerHeight = 80;
                    }
                } else {
                    headerHeight = 120;
                }
                i = i4 << 1;
                // With canvasHeight 320, a 12 px font and the 80 px minimum: 320 - 80 - 24 = 216.
                i2 = canvasHeight - headerHeight;
                menuTop = i2 - i;
                break;
            }
            default:
                break;
        }
        // A previousKind of -1, -2, -4 or -5 skips updateLayout.
        if (!(previousKind == -1 || previousKind == -2 || previousKind == -4 || previousKind == -5)) {
            updateLayout();
        }
        // Kinds -1, -2, -4 and -5 never store a segment. The others store one starting two
        // small-font lines above menuTop, with one row per item entry, spaced by font height plus
        // 3.
        if (item.getMinValue() != -1 && item.getMinValue() != -2 && item.getMinValue() != -4 && item.getMinValue() != -5) {
            int i3 = 2 * getSmallFont().getFontHeight();
            storeSegment(menuTop - i3, item.getTotalCount(), getSmallFont().getFontHeight() + 3, 0, false);
        }
    }

    /**
     * Draws at most count lines of lines, starting at index start, and returns the y just below
     * the last line drawn. The y parameter is reused as the line index once its value is copied
     * into dy.
     */
    public static int drawTextLines(Graphics g, TileView font, char[][] lines, int x, int y, int areaWidth, int start, int count, boolean centered) {
        int k = 0;
        int total = lines.length;
        int dy = y;
        y = start;
        while (y < total && k < count) {
            int lineX;
            if (centered) {
                // Centering halves the spare width of the area, so a line wider than areaWidth
                // gets a negative offset and starts left of x.
                lineX = x + ((areaWidth - font.charsWidth(lines[y], 0, lines[y].length)) >> 1);
            } else {
                lineX = x;
            }
            k++;
            // Anchor 20 is TOP|LEFT, so dy is each line's top edge.
            font.drawText(g, lines[y], 0, lines[y].length, lineX, dy, 20);
            y++;
            dy += font.getFontHeight() + 3;
        }
        return dy;
    }

    /**
     * Picks the wrap width from the layout in use. Title text checks first, then states 7 and 52
     * (screenId or the current currentState), then 49 and 45, and only then the item kind. The order
     * matters because one currentState can match more than one branch.
     */
    public final char[][] wrapText(char[] text, char[][] arrayBuffer, int itemKind, int screenId, boolean titleItem) {
        char[][] chars;
        if (titleItem) {
            // The title text is copied to a new array before wrapping in the large font, across
            // the screen width minus the 15 px margins.
            chars = wrapText(getLargeFont(), String.valueOf(text).toCharArray(), (GameCanvas.screenWidth - 30) - getLargeFont().charsWidth("".toCharArray(), 0, "".length()), arrayBuffer);
        } else if (screenId == 7 || currentState == 52) {
            // State 52 and screen 7 wrap beside a column a quarter of halfWidth wide, with 20 px
            // taken off.
            chars = wrapText(getSmallFont(), text, ((canvasWidth - (GameCanvas.halfWidth >> 1)) - 15) - 5, arrayBuffer);
        } else if (currentState == 49 || currentState == 45) {
            // With a 240 px canvas, itemWidth is 90, so the width is 240 - 90 - 20 = 130 px.
            chars = wrapText(getSmallFont(), text, ((canvasWidth - this.itemWidth) - 15) - 5, arrayBuffer);
        } else {
            switch (itemKind) {
                case -11:
                case -10:
                case -8:
                case -3:
                    // Text and list kinds keep 30 px on each side: 240 becomes 180.
                    chars = wrapText(getSmallFont(), text, (canvasWidth - 30) - 30, arrayBuffer);
                    break;
                case -7:
                case -6:
                    // Splash and picture prompts (-7, -6) wrap across the whole canvas.
                    chars = wrapText(getSmallFont(), text, canvasWidth, arrayBuffer);
                    break;
                default:
                    chars = wrapText(getSmallFont(), text, (canvasWidth - 30) - 30, arrayBuffer);
                    break;
            }
        }
        return chars;
    }

    /**
     * Paints the item by kind. It relies on menuTop from an earlier layoutItem call for the same
     * item, and it ends by passing the chosen left and right labels to drawSoftKeys; unlisted
     * kinds return without drawing soft keys.
     */
    public final void paintMenu(Graphics g, TileView item) {
        char[] leftLabel;
        char[] rightLabel;
        g.setClip(0, 0, canvasWidth, canvasHeight);
        switch (item.getMinValue()) {
            case -11:
            case -10:
            case -3: {
                paintBackground(g);
                // Kinds -11 and -10 draw their page text left-aligned; only -3 centers it.
                boolean centered = item.getMinValue() != -11 && item.getMinValue() != -10;
                int headerHeight = 0;
                if (item.getTexts() != null) {
                    int indent = getLargeFont().charsWidth("".toCharArray(), 0, "".length());
                    // headerHeight counts small-font lines plus 3 px, although the titles above
                    // are drawn in the large font.
                    headerHeight = item.getTexts().length * (getSmallFont().getFontHeight() + 3) + 3;
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < item.getTexts().length; i++) {
                        getLargeFont().drawText(g, item.getTexts()[i], 0, item.getTexts()[i].length, 15 + indent, 15 + getLargeFont().getFontHeight() * i, 20);
                    }
                }
                // Only the first page is drawn, and it is capped at getVisibleLineCount() lines.
                int lineCount = item.getPages()[0].length <= getVisibleLineCount() ? item.getPages()[0].length : getVisibleLineCount();
                // The 80 px subtraction moves the text block down. With 5 lines of 12 px font,
                // textHeight is 75 - 80 = -5; with menuTop 218, the text starts at (218 + 5) / 2 =
                // 111.
                int textHeight = lineCount * (getSmallFont().getFontHeight() + 3) - 80;
                int textY = (menuTop - textHeight) >> 1;
                drawTextLines(g, getSmallFont(), item.getPages()[0], 20, textY, canvasWidth - 40, getFrameStart(), getVisibleLineCount(), centered);
                // Both scroll marks are placed at the x that right-aligns the up mark on the
                // canvas.
                int titleX = canvasWidth - getSmallFont().charsWidth(getScrollUpChars(), 0, getScrollUpChars().length);
                // The up mark sits 80 px below the title block and the down mark one font line
                // above menuTop, shifted down by the same block.
                int hintY = menuTop - getSmallFont().getFontHeight() + headerHeight;
                int titleY = headerHeight + 80;
                if (!isFrameIdle()) {
                    getSmallFont().drawText(g, getScrollUpChars(), 0, getScrollUpChars().length, titleX, titleY, 20);
                }
                if (!isAnimationFinished()) {
                    getSmallFont().drawText(g, getScrollDownChars(), 0, getScrollDownChars().length, titleX, hintY, 20);
                }
                leftLabel = (char[]) leftSoftKey;
                rightLabel = (char[]) rightSoftKey;
                break;
            }
            case -9:
            case -8:
            case -5:
            case -4:
            case -2: {
                paintBackground(g);
                int listTop;
                // Without titles, the list starts at 120 only on the plain start screens (states
                // 0, 1 and 5, when neither flag is set); a title block replaces this with its own
                // height, at least 80.
                if (!loading && !showing && (currentState == 1 || currentState == 0 || currentState == 5)) {
                    listTop = 120;
                } else {
                    listTop = 80;
                }
                if (item.getTexts() != null) {
                    int indent = getLargeFont().charsWidth("".toCharArray(), 0, "".length());
                    g.setColor(0xFFFFFF);
                    listTop = 0;
                    for (int i = 0; i < item.getTexts().length; i++) {
                        String string = String.valueOf(item.getTexts()[i]);
                        getLargeFont().drawText(g, string.toCharArray(), 0, string.length(), 15 + indent, 15 + getLargeFont().getFontHeight() * i, 20);
                        listTop += getLargeFont().getFontHeight() + 3;
                    }
                    if (listTop <= 80) {
                        listTop = 80;
                    }
                }
                if (item.getPages() != null) {
                    if (currentState != 0) {
                    }
                    int areaTop = menuTop;
                    int screenWidth = canvasWidth;
                    int index = currentState;
                    // The list band is menuTop minus two small-font lines; menuTop itself also
                    // moves the down mark.
                    int menuHeight = areaTop - (getSmallFont().getFontHeight() << 1);
                    int listY = listTop;
                    if (index == 5 || index == 11) {
                        
                    }
                    int visibleHeight = menuHeight;
                    int itemOffX = 0;
                    boolean showBottom = false;
                    int arrowWidth = 0;
                    boolean showTop = false;
                    // The first row starts one small-font line below the list top.
                    int rowY = listY + getSmallFont().getFontHeight();
                    if (arrowIcon != null) {
                        if (currentState == 49 || currentState == 45) {
                            arrowIcon.setAnimation(2);
                            // In states 49 and 45, text shifts right by the icon width plus 4 px,
                            // leaving room for the per-entry icon.
                            itemOffX = arrowIcon.getShapeWidth() + 4;
                        }
                        arrowIcon.setAnimation(2);
                        arrowWidth = arrowIcon.getShapeWidth() + 4;
                    }
                    int rowStep;
                    if (currentState != 52 && currentState != 7 && currentState != 49 && currentState != 45) {
                        rowStep = getSmallFont().getFontHeight() + 3;
                    } else {
                        // Wide layouts (52, 7, 49, 45) give each row double spacing.
                        rowStep = (getSmallFont().getFontHeight() + 3) << 1;
                    }
                    int centerX;
                    if (currentState == 52 || currentState == 7) {
                        centerX = GameCanvas.halfWidth >> 1;
                    } else if (currentState == 49 || currentState == 45) {
                        centerX = this.itemWidth;
                    } else if (currentState == 5) {
                        // State 5 centers the list at a fixed x of 105 instead of the canvas
                        // middle.
                        centerX = 105;
                    } else {
                        centerX = canvasWidth >> 1;
                    }
                    // Only whole rows fit the band. A 194 px band with a 15 px step holds 12 rows,
                    // and the clip is 180 px tall, padded by 2 px at the top and at the bottom.
                    int totalRows = visibleHeight / rowStep;
                    int clipHeight = totalRows * rowStep;
                    int total = item.getTotalCount();
                    g.clipRect(0, rowY - 2, screenWidth, clipHeight + 4);
                    if (item.getMinValue() != -8 && item.getMinValue() != -9) {
                        if (total > totalRows) {
                            showTop = true;
                            showBottom = true;
                            // scroll so that the current entry stays in view
                            if (rowStep * item.getNextIndex() > visibleHeight >> 1) {
                                int pageLengthPx = 0;
                                if (currentState == 52 || currentState == 7 || currentState == 49 || currentState == 45) {
                                    pageLengthPx = getSmallFont().getFontHeight() + 3;
                                }
                                int offSet = 0;
                                for (int p = 0; p < item.getCurrentIndex(); p++) {
                                    // offSet sums the heights of every page before the current
                                    // one, in the same way the row loop below advances rowY.
                                    offSet += (item.getPages()[p].length - 1) * (getSmallFont().getFontHeight() + 3) + rowStep;
                                }
                                // The scroll is the smaller of the overflow and the current
                                // entry's offset minus a quarter band. Example: 20 one-line
                                // entries, 12 fitting rows, 15 px step, current index 10 and a 194
                                // px band: min(8 * 15, 150 - 48) = 102.
                                int scrollAmount = (total - totalRows) * (getSmallFont().getFontHeight() + 3 + pageLengthPx);
                                int limit = offSet - (visibleHeight >> 1 >> 1);
                                if (limit < scrollAmount) {
                                    scrollAmount = limit;
                                }
                                rowY -= scrollAmount;
                            }
                        }
                    } else {
                        // Kinds -8 and -9 scroll by the arrow offset instead. Their scroll marks
                        // show unless hidden.
                        rowY -= getFrameArea();
                        if (!isFrameIdle()) {
                            showTop = true;
                        }
                        if (!isAnimationFinished()) {
                            showBottom = true;
                        }
                    }
                    for (int i = 0; i < item.getPages().length; i++) {
                        // By default only kind -2 marks the current page as selected.
                        boolean sel = item.getCurrentIndex() == i && item.getMinValue() == -2;
                        if ((item.getMinValue() == -8 || item.getMinValue() == -9) && currentState != 54) {
                            // For kinds -8 and -9, outside currentState 54 the selection follows
                            // selectedIndex, which is one-based, rather than the current index.
                            sel = i == selectedIndex - 1;
                        }
                        int maxLineWidth = 0;
                        for (int line = 0; line < item.getPages()[i].length; line++) {
                            maxLineWidth = Math.max(maxLineWidth, getSmallFont().charsWidth(item.getPages()[i][line], 0, item.getPages()[i][line].length));
                        }
                        if (sel) {
                            // The box height counts the small-font height once per line, without
                            // the 3 px spacing.
                            int boxH = getSmallFont().getFontHeight() * item.getPages()[i].length;
                            int boxW = maxLineWidth + 30;
                            if (currentState != 52 && currentState != 7 && currentState != 49 && currentState != 45) {
                                int boxY = rowY - 2;
                                int outlineHeight = boxH + 4;
                                int color = 6235396;
                                if (flashTimer > 0) {
                                    flashTimer--;
                                    if (flashTimer % 7 < 3) {
                                        color = 13277227;
                                    }
                                }
                                // The box is boxW wide, 30 px more than the widest line, centered
                                // on centerX and clamped at the left screen edge.
                                int boxX = centerX - (boxW >> 1);
                                if (boxX < 0) {
                                    boxX = 0;
                                }
                                g.setColor(color);
                                // Two 5 px bars on each side are filled in the box colour, then
                                // the outline is drawn over them. In state 5 the outline keeps the
                                // bar colour, including during the flash.
                                g.fillRect(boxX, boxY, 5, outlineHeight);
                                g.fillRect((boxX + boxW) - 5, boxY, 5, outlineHeight);
                                if (currentState != 5) {
                                    g.setColor(13277227);
                                }
                                g.drawRect(boxX, boxY, boxW, outlineHeight);
                            } else {
                                // Wide layouts frame the selected row across the screen with 15 px
                                // margins instead of fitting the text width.
                                int frameW = GameCanvas.screenWidth - 30;
                                g.setColor(6235396);
                                int frameY = rowY - 2;
                                g.fillRect(15, frameY, 5, boxH + 4);
                                g.fillRect((15 + frameW) - 5, frameY, 5, boxH + 4);
                                g.setColor(13277227);
                                g.drawRect(15, frameY, frameW, boxH + 4);
                                if (currentState == 49 || currentState == 45) {
                                    int required = 0;
                                    // Page starts 6, 7 and 8 map to weaponTable rows 14, 12 and
                                    // 13. For any other start, required stays 0 and row 0 is
                                    // checked.
                                    switch (item.getPageStart(i)) {
                                        case 6:
                                            required = 14;
                                            break;
                                        case 7:
                                            required = 12;
                                            break;
                                        case 8:
                                            required = 13;
                                            break;
                                        default:
                                            break;
                                    }
                                    // cross out entries that are not unlocked yet
                                    if (required >= 0 && BaseScreen.money < Tables.weaponTable[required][11]) {
                                        g.setColor(13277227);
                                        int lineBottom = frameY + boxH + 4;
                                        // The two diagonals form an X across the selection frame.
                                        g.drawLine(15, frameY, 15 + frameW, lineBottom);
                                        g.drawLine(15, lineBottom, 15 + frameW, frameY);
                                    }
                                }
                            }
                        }
                        // Icons are drawn only for rows strictly inside the visible band. The clip
                        // is then reset, because drawAt may change it.
                        if ((currentState == 52 || currentState == 7 || currentState == 49 || currentState == 45) && rowY > listY && rowY < listY + clipHeight && arrowIcon != null) {
                            arrowIcon.setAnimation(13);
                            int iconX = 0;
                            if (!sel) {
                                // Unselected rows push the marker 5 px further left, away from the
                                // text.
                                iconX = 5;
                            }
                            arrowIcon.drawAt(centerX - itemOffX - arrowWidth - iconX, rowY + (getSmallFont().getFontHeight() >> 1), g);
                            g.setClip(0, listY + getSmallFont().getFontHeight() - 2, screenWidth, clipHeight + 4);
                        }
                        if ((currentState == 49 || currentState == 45) && rowY > listY && rowY < listY + clipHeight && arrowIcon != null) {
                            // States 49 and 45 also pass the first icon test, so for other page
                            // starts the icon keeps animation 13 from the block above.
                            switch (item.getPageStart(i)) {
                                case 6:
                                    arrowIcon.setAnimation(6);
                                    break;
                                case 7:
                                    arrowIcon.setAnimation(9);
                                    break;
                                case 8:
                                    arrowIcon.setAnimation(10);
                                    break;
                                default:
                                    break;
                            }
                            int fgColor;
                            if (sel) {
                                g.setColor(6235396);
                                // The selected icon gets a coloured backing and an outline in the
                                // second colour; the others get a grey backing and a black
                                // outline.
                                g.fillRect(centerX - itemOffX, rowY, arrowIcon.getShapeWidth(), arrowIcon.getShapeHeight());
                                fgColor = 13277227;
                            } else {
                                g.setColor(8421504);
                                g.fillRect(centerX - itemOffX, rowY, arrowIcon.getShapeWidth(), arrowIcon.getShapeHeight());
                                fgColor = 0;
                            }
                            g.setColor(fgColor);
                            g.drawRect(centerX - itemOffX, rowY, arrowIcon.getShapeWidth(), arrowIcon.getShapeHeight());
                            arrowIcon.drawAt(centerX - itemOffX, rowY, g);
                            g.setClip(0, listY + getSmallFont().getFontHeight() - 2, screenWidth, clipHeight + 4);
                        }
                        int lineY = rowY;
                        // Selected rows draw their text in black, the others in white.
                        g.setColor(sel ? 0 : 0xFFFFFF);
                        for (int line = 0; line < item.getPages()[i].length; line++) {
                            int anchor;
                            if (currentState != 52 && currentState != 7 && currentState != 49 && currentState != 45) {
                                if (currentState == 5) {
                                }
                                // Anchor 17 (TOP|HCENTER) centers each line on centerX; wide
                                // layouts use 20 (TOP|LEFT) and start the text at centerX.
                                anchor = 17;
                            } else {
                                anchor = 20;
                            }
                            getSmallFont().drawText(g, item.getPages()[i][line], 0, item.getPages()[i][line].length, centerX, lineY, anchor);
                            lineY += getSmallFont().getFontHeight();
                        }
                        if (currentState != 52 && currentState != 7 && currentState != 49 && currentState != 45) {
                            // In narrow layouts each line of a page takes a full rowStep.
                            rowY += item.getPages()[i].length * rowStep;
                        } else {
                            // Wide layouts add one double rowStep per page, plus font height plus
                            // 3 for each extra line: a 2-line page with a 12 px font takes 15 + 30
                            // = 45 px.
                            rowY += (item.getPages()[i].length - 1) * (getSmallFont().getFontHeight() + 3) + rowStep;
                        }
                    }
                    // The clip is reset before the scroll marks so they can be drawn outside the
                    // list band.
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    g.setColor(0);
                    if (showTop) {
                        // Both marks are right-aligned to the canvas width, the up mark at the
                        // list top and the down mark one line above listY + menuTop.
                        int textX = screenWidth - getSmallFont().charsWidth(getScrollUpChars(), 0, getScrollUpChars().length);
                        getSmallFont().drawText(g, getScrollUpChars(), 0, getScrollUpChars().length, textX, listY, 20);
                    }
                    if (showBottom) {
                        int textX = screenWidth - getSmallFont().charsWidth(getScrollDownChars(), 0, getScrollDownChars().length);
                        int textY = listY + areaTop - getSmallFont().getFontHeight();
                        getSmallFont().drawText(g, getScrollDownChars(), 0, getScrollDownChars().length, textX, textY, 20);
                    }
                }
                if (item.getMinValue() == -9) {
                    g.setColor(0xFFFFFF);
                    // The kind -9 footer starts two small-font lines and 3 px above the screen
                    // bottom and runs downward, centered on the canvas.
                    int footerY = GameCanvas.screenHeight - (getSmallFont().getFontHeight() << 1) - 3;
                    for (int i = 0; i < menuLines.length; i++) {
                        getSmallFont().drawText(g, menuLines[i], 0, menuLines[i].length, canvasWidth >> 1, footerY, 273);
                        footerY += getSmallFont().getFontHeight() + 3;
                    }
                }
                char[] ktop = (char[]) leftSoftKey;
                char[] kbottom = (char[]) rightSoftKey;
                if (currentState == 49 || currentState == 45) {
                    int required = 0;
                    switch (item.getPageStart(item.getCurrentIndex())) {
                        case 6:
                            required = 14;
                            break;
                        case 7:
                            required = 12;
                            break;
                        case 8:
                            required = 13;
                            break;
                        default:
                            break;
                    }
                    // a locked entry cannot be confirmed
                    if (required >= 0 && BaseScreen.money < Tables.weaponTable[required][11]) {
                        // With a null left label, the locked entry gets no confirm soft key.
                        ktop = null;
                    }
                }
                leftLabel = ktop;
                rightLabel = kbottom;
                break;
            }
            case -7:
                g.setColor(0);
                // The picture prompt clears the canvas and centers the background image both ways.
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.drawImage(getBackgroundImage(), (canvasWidth >> 1) - (getBackgroundImage().getWidth() >> 1), (canvasHeight - getBackgroundImage().getHeight()) >> 1, 20);
                if (promptVisible) {
                    // The prompt text rises from the canvas bottom by one font height per line of
                    // page 0, while drawTextLines spaces lines by font height plus 3.
                    int textY = canvasHeight - getSmallFont().getFontHeight() * item.getPages()[0].length;
                    drawTextLines(g, getSmallFont(), item.getPages()[0], 0, textY, canvasWidth, getFrameStart(), getVisibleLineCount(), true);
                }
                leftLabel = (char[]) leftSoftKey;
                rightLabel = (char[]) rightSoftKey;
                break;
            case -6:
                // The y returned by paintSplash is not used here.
                paintSplash(g, 0);
                if (promptVisible) {
                    int textY = canvasHeight - getSmallFont().getFontHeight() * item.getPages()[0].length;
                    drawTextLines(g, getSmallFont(), item.getPages()[0], 0, textY, canvasWidth, getFrameStart(), getVisibleLineCount(), true);
                }
                leftLabel = (char[]) leftSoftKey;
                rightLabel = (char[]) rightSoftKey;
                break;
            default:
                return;
        }
        drawSoftKeys(g, leftLabel, rightLabel);
    }
}
