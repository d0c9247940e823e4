/*
 * Shows text in a box placed from GameCanvas.halfHeight downward. The box slides up, reveals
 * word-wrapped text all at once or one or three characters per frame, and slides away when
 * dismissed. state drives the box: 0 hidden, 2 waiting, 3 sliding in, 5 shown, 6 sliding out. A
 * caller runs prepare for geometry and font, setText for the content, then startScroll or
 * startWait. paintText must run every frame, because it advances the animation through
 * stepAnimation. requestNextPage is the advance action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextScroller extends EffectRenderer
{
    /**
     * These constants are fixed at class initialization from the GameCanvas sizes at that moment.
     * textTop and textBottom add boxHeight, which equals boxY, so they are screen y values 45
     * pixels below the box top and 15 pixels above its bottom.
     */
    public static final int boxWidth = GameCanvas.screenWidth;
    public static final int boxHeight = GameCanvas.halfHeight;
    public static final int boxY = GameCanvas.halfHeight;
    public static final int textTop = boxHeight + 45;
    public static final int textRight = boxWidth - 15;
    public static final int textBottom = boxHeight + boxY - 15;
    public static TileView font;
    /**
     * Index in text where the current page starts; turning a page moves it forward.
     */
    private static int lineStart;
    public static boolean active;
    public static int viewWidth;
    public static int viewHeight;
    public static int viewY;
    public static int marginLeft;
    public static int marginRight;
    public static int textStartY;
    public static int textEndY;
    /**
     * Top of the box while it slides; it equals viewY once the box has arrived.
     */
    private static int scrollY;
    public static char[] text;
    public static int mode;
    public static int revealMode;
    /**
     * Exclusive end of the characters paintText may lay out. The reveal modes raise it each frame,
     * and a page break lowers it.
     */
    private static int charLimit;
    private static int pauseCounter;
    public static int state;
    /**
     * advanceRequested asks paintText to turn a full page on its next frame, and paintText clears
     * it when it does so.
     */
    public static boolean advanceRequested;
    /**
     * Set when the layout runs past the box bottom or meets a lone '*'; it stops further reveal.
     */
    public static boolean pageFull;
    private static int waitTicks;
    private static int waitLimit;
    
    static {
        TextScroller.font = null;
        TextScroller.lineStart = 0;
        TextScroller.active = false;
        TextScroller.viewWidth = 0;
        TextScroller.viewHeight = 0;
        TextScroller.viewY = 0;
        TextScroller.scrollY = 0;
        TextScroller.marginLeft = 0;
        TextScroller.marginRight = 0;
        TextScroller.textStartY = 0;
        TextScroller.textEndY = 0;
        TextScroller.text = null;
        TextScroller.mode = 0;
        TextScroller.revealMode = 0;
        TextScroller.charLimit = 0;
        TextScroller.pauseCounter = 0;
        TextScroller.state = 0;
        TextScroller.advanceRequested = false;
        TextScroller.pageFull = false;
        TextScroller.waitTicks = 0;
        TextScroller.waitLimit = 0;
    }
    
    public static void pause() {
        Thread.yield();
    }
    
    public static final void reset() {
        TextScroller.lineStart = 0;
        TextScroller.text = null;
    }
    
    /**
     * Hides the box at once, without the slide-out that state 6 plays.
     */
    public static final void stop() {
        reset();
        TextScroller.state = 0;
    }
    
    /**
     * Advances the box animation by one frame. Mode 1 moves the box viewY / 10 pixels per frame,
     * so with viewY 160 and screenHeight 320 it climbs to 160 in 10 frames. Mode 0 jumps straight
     * to the end state, and any other mode stays in state 3 or 6.
     */
    private static void stepAnimation(final Graphics graphics) {
        switch (TextScroller.state) {
            case 3: {
                // box slides in
                switch (TextScroller.mode) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        // The frame is drawn at the old position before moving, and any overshoot
                        // is clamped to viewY.
                        MenuScreen.drawFrame(graphics, 0, TextScroller.scrollY, TextScroller.viewWidth, TextScroller.viewHeight, false);
                        TextScroller.scrollY -= TextScroller.viewY / 10;
                        if (TextScroller.scrollY <= TextScroller.viewY) {
                            TextScroller.scrollY = TextScroller.viewY;
                            break;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
                TextScroller.state = 5;
                break;
            }
            case 5: {
                MenuScreen.drawFrame(graphics, 0, TextScroller.scrollY, TextScroller.viewWidth, TextScroller.viewHeight, false);
                break;
            }
            case 6: {
                // box slides out
                switch (TextScroller.mode) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        MenuScreen.drawFrame(graphics, 0, TextScroller.scrollY, TextScroller.viewWidth, TextScroller.viewHeight, false);
                        TextScroller.scrollY += TextScroller.viewY / 10;
                        if (TextScroller.scrollY >= GameCanvas.screenHeight) {
                            break;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
                TextScroller.state = 0;
                break;
            }
            case 2: {
                // Counts frames. Once waitTicks reaches waitLimit, startScroll replaces state 2,
                // so a limit of 0 starts the box on the next paint.
                if (TextScroller.waitTicks >= TextScroller.waitLimit) {
                    startScroll();
                    break;
                }
                ++TextScroller.waitTicks;
                break;
            }
        }
    }
    
    public static final void startWait(final int ticks) {
        TextScroller.state = 2;
        TextScroller.waitTicks = 0;
        TextScroller.waitLimit = ticks;
    }
    
    /**
     * A reveal value of 1 reveals one character at a time, 2 reveals three at a time, and 0 shows
     * everything at once. A null text throws when charLimit is set.
     */
    public static final void setText(final char[] text, final int reveal) {
        // lineStart is not reset here; reset and prepare set it to 0.
        TextScroller.text = text;
        TextScroller.revealMode = reveal;
        TextScroller.pageFull = false;
        int layout = 0;
        switch (layout) {
            case 0: {
                TextScroller.textStartY = TextScroller.textTop;
                TextScroller.marginLeft = 15;
                TextScroller.marginRight = TextScroller.textRight;
                TextScroller.textEndY = TextScroller.textBottom;
                break;
            }
            case 1: {
                final int length = ((Object[])null).length;
                break;
            }
        }
        // Only reveal 1 starts partly revealed here. startScroll resets the limit to 0 for reveal 2.
        TextScroller.charLimit = ((reveal == 1) ? 1 : text.length);
    }
    
    /**
     * Sets the box geometry, font and sliding mode, and marks the scroller active so that
     * startScroll will show it.
     */
    public static void prepare() {
        TextScroller.viewWidth = boxWidth;
        TextScroller.viewHeight = boxHeight;
        TextScroller.viewY = boxY;
        // On an odd screen height the box moves one pixel down.
        if (GameCanvas.screenHeight % 2 != 0) {
            ++TextScroller.viewY;
        }
        TextScroller.textStartY = textTop;
        TextScroller.marginLeft = 15;
        TextScroller.marginRight = textRight;
        TextScroller.textEndY = textBottom;
        TextScroller.font = new TileView(72, false);
        TextScroller.mode = 1;
        TextScroller.lineStart = 0;
        TextScroller.active = true;
    }
    
    public static final void requestNextPage() {
        // The first branch finishes a page that is still typing by switching to reveal 0 for the
        // rest of this text. Once the first branch has failed, the second can fire only with
        // pageFull set and text remaining. Otherwise the box slides out.
        if (TextScroller.text != null && !TextScroller.pageFull && TextScroller.charLimit < TextScroller.text.length && TextScroller.revealMode != 0) {
            // still typing: show the rest at once
            TextScroller.revealMode = 0;
            TextScroller.charLimit = TextScroller.text.length;
        }
        else if (TextScroller.text != null && TextScroller.charLimit < TextScroller.text.length && (TextScroller.pageFull || TextScroller.revealMode != 0)) {
            TextScroller.advanceRequested = true;
        }
        else {
            TextScroller.state = 6;
        }
    }
    
    /**
     * text must be non-null when active is set, because reveal 0 reads its length.
     */
    public static final void startScroll() {
        // Restarting the slide from screenHeight and resetting charLimit makes the text start
        // hidden, and in reveal 1 or 2 it types from the start again.
        if (TextScroller.active) {
            TextScroller.state = 3;
            if (TextScroller.mode == 1) {
                TextScroller.scrollY = GameCanvas.screenHeight;
            }
            switch (TextScroller.revealMode) {
                case 0: {
                    TextScroller.charLimit = TextScroller.text.length;
                    break;
                }
                case 1:
                case 2: {
                    TextScroller.charLimit = 0;
                    break;
                }
            }
        }
        else {
            TextScroller.state = 0;
        }
    }
    
    /**
     * Draws only in state 5. Layout works word by word: at each space, or at the last character,
     * it measures the segment from segmentStart through i, which after the first word begins with
     * the previous space. It then wraps the line, breaks the page or draws the word.
     */
    public static final void paintText(final Graphics graphics) {
        stepAnimation(graphics);
        if (TextScroller.text != null && TextScroller.state == 5) {
            final int length = TextScroller.text.length;
            boolean wrapped = false;
            int nextPageStart = -1;
            int y = TextScroller.textStartY;
            int x = TextScroller.marginLeft;
            int segmentStart = TextScroller.lineStart;
            // Clips drawing to the box, so text past its edges is cut off.
            graphics.setClip(0, TextScroller.viewY, TextScroller.viewWidth, TextScroller.viewHeight);
            // Clamps the overshoot left by the three-per-frame reveal.
            if (TextScroller.charLimit > length) {
                TextScroller.charLimit = length;
            }
            for (int i = TextScroller.lineStart; i < TextScroller.charLimit; ++i) {
                if (TextScroller.text[i] == ' ' || i == length - 1) {
                    final int wordWidth = TextScroller.font.charsWidth(TextScroller.text, segmentStart, i - segmentStart + 1);
                    // a lone '*' word forces a page break
                    final boolean forcedBreak = i - 2 > 0 && TextScroller.text[i - 2] == ' ' && TextScroller.text[i - 1] == '*';
                    if (x + wordWidth > TextScroller.marginRight || forcedBreak) {
                        if (!forcedBreak) {
                            y += TextScroller.font.getFontHeight() + 2;
                            x = TextScroller.marginLeft;
                            wrapped = true;
                            // Skips the leading space so the wrapped word starts at the margin.
                            // The first wrap's start becomes nextPageStart, so an ordinary page
                            // turn moves the text up by one line.
                            ++segmentStart;
                            if (nextPageStart == -1) {
                                nextPageStart = segmentStart;
                            }
                        }
                        if (y + TextScroller.font.getFontHeight() > TextScroller.textEndY || forcedBreak) {
                            // charLimit drops to i - 1, which ends this frame's loop and stops the
                            // reveal until the page turns.
                            TextScroller.charLimit = i - 1;
                            TextScroller.pageFull = true;
                            break;
                        }
                    }
                    switch (TextScroller.revealMode) {
                        case 0:
                        case 2: {
                            // Anchor 20 is Graphics.TOP | Graphics.LEFT. Modes 0 and 2 draw whole
                            // words, so in mode 2 a word appears only once charLimit passes the
                            // space after it.
                            TextScroller.font.drawText(graphics, TextScroller.text, segmentStart, i + 1 - segmentStart, x, y, 20);
                            x += wordWidth;
                            segmentStart = i;
                            break;
                        }
                        default: {
                            segmentStart = i;
                            break;
                        }
                    }
                }
                if (TextScroller.revealMode != 1) {
                    continue;
                }
                // Reveal 1 draws each character as the loop reaches it and advances by its width
                // plus 1. Just after a wrap, the space at the break is drawn at the margin without
                // advancing x.
                TextScroller.font.drawText(graphics, TextScroller.text, i, 1, x, y, 20);
                if (wrapped) {
                    wrapped = false;
                }
                else {
                    x += TextScroller.font.charsWidth(TextScroller.text, i, 1) + 1;
                }
            }
            // typewriter modes reveal more characters each frame
            if (!TextScroller.pageFull && TextScroller.charLimit < length && (TextScroller.pauseCounter >= 0 || 0 == 0)) {
                // Reveal 1 adds one character per frame and reveal 2 adds three, so 30 characters
                // take 30 or 10 frames. Reveal 0 already has the whole length.
                switch (TextScroller.revealMode) {
                    case 1: {
                        ++TextScroller.charLimit;
                        break;
                    }
                    case 2: {
                        TextScroller.charLimit += 3;
                        break;
                    }
                }
                TextScroller.pauseCounter = 0;
            }
            // blinking "more" arrow
            if (GameCanvas.frameCounter % 8 < 4) {
                graphics.setClip((GameCanvas.screenWidth >> 1) - 3 + 1, GameCanvas.screenHeight - 14 + 1, 12, 15);
                graphics.setColor(16777215);
                fillTriangle(graphics, (GameCanvas.screenWidth >> 1) - 3, GameCanvas.screenHeight - 14, (GameCanvas.screenWidth >> 1) + 3, GameCanvas.screenHeight - 14, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 10);
            }
            if (TextScroller.pageFull && TextScroller.advanceRequested) {
                TextScroller.advanceRequested = false;
                TextScroller.pageFull = false;
                // After a '*' break, segmentStart is the space before the '*', so the next page
                // starts just after " * ". Otherwise it starts at the first wrapped line.
                if (segmentStart + 2 < length && TextScroller.text[segmentStart + 1] == '*' && TextScroller.text[segmentStart + 2] == ' ') {
                    nextPageStart = segmentStart + 3;
                }
                TextScroller.lineStart = nextPageStart;
                if (TextScroller.revealMode == 0) {
                    TextScroller.charLimit = length;
                }
                // state is still 5, so this draws the box frame a second time this frame, after
                // the text.
                stepAnimation(graphics);
            }
            ++TextScroller.pauseCounter;
        }
        if (0 != 0 && TextScroller.state == 5) {
            final int length2 = ((Object[])null).length;
        }
    }
}
