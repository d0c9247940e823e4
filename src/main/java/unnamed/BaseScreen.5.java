package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class BaseScreen extends GameCanvas implements Listener, Runnable {
    private volatile int frameTick;
    public static final Screen[] screens;
    public static final int[] actionSlots;
    private static int counter;
    public static Screen focusedItem;
    public static Vector effects;
    public static String statusText;
    public static Screen activeEntity;
    public static int[] pathBuffer;
    public static boolean frozen;
    public static boolean initDone;
    public static boolean continuePrompt = false;
    public static int countdown;
    public static int[] counters;
    public static Tables activeUnit;
    public static Screen barSprite;
    public static Screen directionSprite;
    public static int[] levelData;
    public static Screen backgroundNode;
    public static Screen background;
    public static Screen backgroundSprite;
    public static Screen activeScreen;
    public static Screen bannerSprite;
    public static boolean isFading;
    public static boolean canRetry;
    public static boolean gameOver;
    public static boolean flashing;
    public static boolean isAnimating;
    public static int bonusValue;
    public static int nextState;
    public static int extraCount;
    public static int alertFlag;
    public static int activeCount;
    public static int progressValue;
    public static int progressMax;
    public static int angleBase;

    private short[] frameData;
    private Thread gameThread;
    private StringBuffer messageBuilder;
    private long lastFrameTime;
    private boolean started;
    private boolean dataLoaded;
    private Vector eventQueue;
    private Vector commandQueue;
    private int frameIndex;
    private int selectedItem;
    private int[] keyStates;
    private int currentSound;
    private int backStateId;
    private Screen builder;
    public int[] cacheTimes;
    public String[] labels;
    public DialogHost dialogHost;
    public char[][] cacheNames;
    public boolean demoMode;
    public boolean redraw;
    public int selectedIndex;
    public int connectTimeout;
    public char[][] labelTable;
    public char[] titleText;
    public char[] confirmLabel;
    public String operatorCode;
    public char[] caption;
    public Screen activeMenu;
    public int errorCode;
    public int currentState;

    /**
     * Draws two ellipses and four rays, the second pair turned by angleBase + 90. ">> 8" removes a
     * factor of 256 from each product. When open, the inner ellipse is one pixel inside the outer
     * and rays run from 12 to 10. When closed, it is one pixel outside and rays run from 8 to 10,
     * with 6 on the other axis.
     */
    public static final void drawSpeakerIcon(Graphics g, int cx, int cy, boolean isOpen) {
        int openOffset = isOpen ? -2 : 2;
        int offOffset = isOpen ? -1 : 1;
        int deflection1 = (10 - openOffset) * GameUtil.getPageStart(angleBase) >> 8;
        int distance1 = 10 * GameUtil.getPageStart(angleBase) >> 8;
        int deflection2 = (6 - offOffset) * GameUtil.toTileY(angleBase) >> 8;
        int distance2 = 6 * GameUtil.toTileY(angleBase) >> 8;
        int deflection3 = (10 - (isOpen ? -2 : 2)) * GameUtil.getPageStart(angleBase + 90) >> 8;
        int distance3 = 10 * GameUtil.getPageStart(angleBase + 90) >> 8;
        int deflection4 = (6 - (isOpen ? -1 : 1)) * GameUtil.toTileY(angleBase + 90) >> 8;
        int distance4 = 6 * GameUtil.toTileY(angleBase + 90) >> 8;
        g.drawArc(cx - 10, cy - 6, 20, 12, 0, 360);
        g.drawArc((cx - 10) + (isOpen ? 1 : -1), (cy - 6) + (isOpen ? 1 : -1), 20 + (isOpen ? -2 : 2), 12 + (isOpen ? -2 : 2), 0, 360);
        g.drawLine(cx - deflection1, cy - deflection2, cx - distance1, cy - distance2);
        g.drawLine(cx + deflection1, cy + deflection2, cx + distance1, cy + distance2);
        g.drawLine(cx - deflection3, cy - deflection4, cx - distance3, cy - distance4);
        g.drawLine(cx + deflection3, cy + deflection4, cx + distance3, cy + distance4);
    }

    // Each segment occupies eight shorts in frameData; at most five segments are kept.
    public final void storeSegment(int offset, int base, int duration, int direction, boolean stop) {
        // frameIndex is raised before writing and capped at 4. Once slot 4 is reached, every
        // further call overwrites it. frameData needs at least 40 entries.
        this.frameIndex = Math.min(this.frameIndex + 1, 4);
        int base2 = this.frameIndex * 8;
        // A zero duration would divide by zero, so both step fields are zeroed instead. Example:
        // offset 100, duration 4 and base 10 give 25 and -15. Values are cut to short.
        if (duration != 0) {
            this.frameData[base2 + 1] = (short) (offset / duration);
            this.frameData[base2 + 2] = (short) (base - this.frameData[base2 + 1]);
        } else {
            this.frameData[base2 + 1] = 0;
            this.frameData[base2 + 2] = 0;
        }
        this.frameData[base2 + 3] = (short) duration;
        this.frameData[base2 + 4] = (short) base;
        this.frameData[base2 + 0] = 0;
        this.frameData[base2 + 5] = 0;
        this.frameData[base2 + 7] = (short) (stop ? 1 : 0);
        this.frameData[base2 + 6] = (short) direction;
    }

    public static final void drawProgressBar(Graphics g, int x, int y, int width, int height) {
        Settings.setClipToScreen(g);
        // The percent is computed in 8-bit fixed point. Value 30 of 40 gives 7680 / 40 = 192,
        // times 100 is 19200, shifted back is 75. That is not above 75, so it takes the second
        // colour. progressMax must not be zero.
        int color = (progressValue << 8) / progressMax * 100 >> 8 > 75 ? 65280 : ((progressValue << 8) / progressMax * 100 >> 8 > 50 ? 16755200 : ((progressValue << 8) / progressMax * 100 >> 8 > 25 ? 16776960 : 16711680));
        g.setColor(color);
        if (progressValue > 0) {
            int filledWidth = width;
            int filledHeight = GameUtil.findPathRec(progressValue * height / progressMax, 2, height);
            // The fill spans the full width and is centred vertically in the frame.
            int offsetY = y + (height - filledHeight >> 1);
            g.fillRect(x, offsetY, filledWidth, filledHeight);
        }
        // The frame is drawn last so it sits over the fill.
        g.setColor(0);
        g.drawRect(x, y, width, height);
    }

    // Orders the active screens by viewId: two heap passes followed by an insertion sort.
    public static final void sortNodesByHeight() {
        // The final insertion sort alone yields ascending viewId order. The heap passes only move
        // elements nearer their place, so it shifts less. Equal viewIds may not keep their input
        // order, and only the first activeCount entries are touched. This pass sifts into a
        // min-heap by taking the smaller child, so screens[0] ends with the lowest viewId.
        for (int i = activeCount - 1; i >= 0; i--) {
            int root = i;
            int size = activeCount;
            Screen key = screens[root];
            int child = root;
            boolean leaf = false;
            child = (child + 1) * 2 - 1;
            while (child < size && !leaf) {
                if (child < size - 1 && screens[child].viewId >= screens[child + 1].viewId) child++;
                if (key.viewId < screens[child].viewId) {
                    leaf = true;
                } else {
                    screens[root] = screens[child];
                    root = child;
                    child = (child + 1) * 2 - 1;
                }
            }
            screens[root] = key;
        }

        // The same heap is built from the far end with indices mirrored as max - i, preferring the
        // larger child. The highest viewId moves to the last active slot.
        for (int i = activeCount - 1; i >= 0; i--) {
            int root = i;
            int size = activeCount;
            int max = size - 1;
            Screen key = screens[max - i];
            int child = root;
            boolean leaf = false;
            child = (child + 1) * 2 - 1;
            while (child < size && !leaf) {
                if (child < max && screens[max - child].viewId <= screens[max - (child + 1)].viewId) child++;
                if (key.viewId > screens[max - child].viewId) {
                    leaf = true;
                } else {
                    screens[max - root] = screens[max - child];
                    root = child;
                    child = (child + 1) * 2 - 1;
                }
            }
            screens[max - root] = key;
        }

        for (int i = 1; i < activeCount; i++) {
            Screen temp = screens[i];
            int j;
            for (j = i - 1; j >= 0 && screens[j].viewId > temp.viewId; j--) {
                screens[j + 1] = screens[j];
            }
            screens[j + 1] = temp;
        }
    }

    /**
     * Keeps a ranking of names by cost. The table must already be sorted from highest to lowest
     * cost, with entries packed at the front. Returns the 1-based rank the name ends at, or -1
     * when the cost beats no entry or the name already holds a better rank. Example: costs {50,
     * 30, 10} and a new name with cost 40 give {50, 40, 30} and return 2.
     */
    public final int findOrInsertCacheSlot(char[] name, int cost) {
        int result = -1;
        boolean shouldRetry = false;
        int existingIndex = -1;

        // Names compare by content, and only the first match counts.
        for (int i = 0; i < this.cacheNames.length; i++) {
            existingIndex = this.cacheNames[i] != null &&
                    String.valueOf(this.cacheNames[i]).equals(String.valueOf(name)) &&
                    existingIndex == -1 ? i : existingIndex;
        }

        for (int i = 0; i < this.cacheTimes.length; i++) {
            // A cost equal to an entry's does not beat it, so a new entry lands below equal ones.
            if (cost > this.cacheTimes[i]) {
                if (existingIndex == i) {
                    this.cacheTimes[i] = cost;
                    result = i + 1;
                    break;
                }
                if (existingIndex == -1) {
                    // Shifting down one place drops the last entry.
                    System.arraycopy(this.cacheNames, i, this.cacheNames, i + 1, this.cacheNames.length - i - 1);
                    System.arraycopy(this.cacheTimes, i, this.cacheTimes, i + 1, this.cacheTimes.length - i - 1);
                    this.cacheNames[i] = name;
                    this.cacheTimes[i] = cost;
                    result = i + 1;
                    break;
                }
                // The name sits lower in the table. Every copy of it is removed, so the retry
                // finds no match and inserts it at the right place. The recursion is therefore one
                // level deep.
                if (existingIndex > i) {
                    for (int j = 0; j < this.cacheNames.length; j++) {
                        if (this.cacheNames[j] != null && String.valueOf(name).equals(String.valueOf(this.cacheNames[j]))) {
                            System.arraycopy(this.cacheNames, j + 1, this.cacheNames, j, this.cacheNames.length - j - 1);
                            System.arraycopy(this.cacheTimes, j + 1, this.cacheTimes, j, this.cacheTimes.length - j - 1);
                            this.cacheNames[this.cacheNames.length - 1] = null;
                            // Stay on this index, since the next entry has shifted into it.
                            j--;
                        }
                    }
                    shouldRetry = true;
                    break;
                }
            }
        }

        if (shouldRetry) {
            result = findOrInsertCacheSlot(name, cost);
        }

        return result;
    }

    // Replaces "$0".."$9" with the given parts, then splits the text into rows no wider than maxWidth.
    public static char[][] wrapText(Screen screen, char[] source, int maxWidth, char[][] parts) {
        char[] text = source;

        if (parts != null && parts.length > 0) {
            int length = text.length;
            StringBuffer buffer = new StringBuffer();
            int segmentStart = 0;
            boolean pendingDollar = false;

            for (int i = 0; i < length; i++) {
                char c = text[i];
                if (c == 36) {
                    pendingDollar = true;
                } else if (pendingDollar && c >= 48 && c <= 57) {
                    int digit = c - 48;
                    // A '$' followed by a digit with no matching part stays in the text.
                    if (digit < parts.length) {
                        // This is a length for append, not an end index, and it stops before the
                        // '$'. Example: "Hi $0!" with part "Bob" appends "Hi ", then "Bob", then
                        // the tail "!".
                        int segmentEnd = (i - 1) - segmentStart;
                        if (text.length != 0) {
                            buffer.append(text, segmentStart, segmentEnd);
                        }

                        char[] part = parts[digit];
                        if (part.length != 0) {
                            buffer.append(part, 0, part.length);
                        }

                        segmentStart = i + 1;
                        pendingDollar = false;
                    }
                }
            }

            int tailLength = length - segmentStart;
            if (text.length != 0) {
                buffer.append(text, segmentStart, tailLength);
            }

            text = new char[buffer.length()];
            if (buffer.length() != 0) {
                buffer.getChars(0, buffer.length(), text, 0);
            }
        }

        int idx = 0;
        int tIdx = text.length;
        Vector rows = new Vector(10);

        if (text.length != 0) {
            int spaceLength = 0;
            StringBuffer sb = new StringBuffer();
            int lastSpace = 0;
            int lineStart = 0;

            while (idx < tIdx) {
                char c = text[idx];
                boolean flag = false;
                // 130 and 173 (soft hyphen) are break hints and are not copied into the row
                if (c != 10 && c != 130 && c != 130 && c != 173) {
                    sb.append(c);
                }

                // A row closes at a space, a newline or the last char, and is measured without its
                // trailing space.
                if (c == 32 || idx == tIdx - 1 || c == 10) {
                    int len = sb.length();
                    if (c == 32) {
                        len = sb.length() - 1;
                    }

                    char[] substr = new char[len];
                    if (len != 0) {
                        sb.getChars(0, len, substr, 0);
                    }

                    int w = screen.measureChars(substr, 0, len);
                    if (maxWidth < w) {
                        // There is no space in this row yet. Look back for a soft hyphen, keeping
                        // room for the added '-', or for a 130 hint, and break there.
                        if (lastSpace == 0) {
                            int kept = 0;
                            boolean found = false;

                            for (int i2 = 0; i2 < (idx - lineStart) - lastSpace; i2++) {
                                if (text[idx - i2] != 130 && text[idx - i2] != 130 && text[idx - i2] != 173) {
                                    kept++;
                                } else if (text[idx - i2] == 173) {
                                    char[] dash = new char[]{'-'};
                                    int dashW = screen.measureChars(dash, 0, dash.length);
                                    int subSpanW = screen.measureChars(substr, 0, sb.length() - kept);
                                    if (maxWidth - dashW >= subSpanW) {
                                        found = true;
                                        sb.delete(sb.length() - kept, sb.length());
                                        sb.append('-');
                                        idx -= i2;
                                        break;
                                    }
                                } else if (screen.measureChars(substr, 0, sb.length() - kept) <= maxWidth) {
                                    found = true;
                                    sb.delete(sb.length() - kept, sb.length());
                                    idx -= i2;
                                    break;
                                }
                            }

                            // With no hint, cut the row at the first width that overflows.
                            if (!found) {
                                for (int i3 = lastSpace; i3 < sb.length() - spaceLength - 1; i3++) {
                                    if (screen.measureChars(substr, 0, i3) > maxWidth) {
                                        sb.delete(i3 - 1, idx - lineStart + 1);
                                        idx = (lineStart + i3 - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            // Rewind to the last space so the overflowing word starts the next
                            // row. The idx++ below skips the space itself.
                            idx = lastSpace;
                            sb.delete(spaceLength, sb.length());
                        }

                        flag = true;
                    } else if (idx != tIdx - 1 && c != 10) {
                        // Remember the row length before this space; the row is cut there if a
                        // later word overflows.
                        spaceLength = sb.length() - 1;
                        lastSpace = idx;
                    } else {
                        flag = true;
                    }
                }

                if (flag) {
                    int len = sb.length();
                    char[] row = new char[len];
                    if (len != 0) {
                        sb.getChars(0, len, row, 0);
                    }

                    lineStart = idx + 1;
                    sb = new StringBuffer();
                    rows.addElement(row);
                    spaceLength = 0;
                    lastSpace = 0;
                }

                idx++;
            }
        } else {
            // Empty text still yields one empty row.
            rows.addElement(text);
        }

        char[][] result = new char[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            result[i] = (char[]) rows.elementAt(i);
        }

        return result;
    }

    private char[] buildStatusLine(int health, char[] name, int ammo) {
        StringBuffer sb = new StringBuffer();
        sb.append(health);
        sb.append(getTextLine(81, labelTable, 1));
        sb.append(" ");
        StringBuffer temp = new StringBuffer();
        // Names longer than six chars are cut to six and followed by text line 11. An empty name
        // adds nothing, but the spaces around it stay.
        if (name.length > 6) {
            temp.append(name, 0, 6);
            temp.append(getTextLine(11, getHelpRows(), 0));
        } else if (name.length > 0) {
            temp.append(name, 0, name.length);
        }
        sb.append(temp.toString().toCharArray());
        sb.append(" ");
        sb.append(getTextLine(80, labelTable, 1));
        sb.append(" ");
        sb.append(ammo);
        return sb.toString().toCharArray();
    }

    public final void keyPressed(int key) {
        // While the continue prompt is shown, keys are neither collected nor recorded.
        if (!continuePrompt) {
            // '#' starts a key code; a completed code selects its index in commandQueue
            if (key == 35) {
                messageBuilder = new StringBuffer();
            }

            if (messageBuilder != null) {
                // Digits are taken only while the code is shorter than backStateId. '*' and '#'
                // are always taken, and any other key drops the code.
                if (!(messageBuilder.length() < backStateId && key >= 48 && key <= 57) && key != 42 && key != 35) {
                    messageBuilder = null;
                } else {
                    messageBuilder.append((char) key);
                    // The code includes its leading '#'. A match stops collecting and stores the
                    // matched index in currentSound.
                    int index = commandQueue.indexOf(messageBuilder.toString());
                    if (index != -1) {
                        messageBuilder = null;
                        currentSound = index;
                    }
                }
            }

            System.currentTimeMillis();
            recordKey(key, 1);
        }
    }

    public static final void refreshSettings() {
        // initDone turns false only when alertFlag changed since the last call and either frozen
        // is set or counters[1] equals it. Storing alertFlag next makes a repeat call with the
        // same value give true.
        initDone = alertFlag != extraCount && (frozen || counters[1] == alertFlag) ? false : true;
        extraCount = alertFlag;
        for (int i = 0; i < 6; i++) {
            // Slots take counters[23] to counters[28] or -1, so counters needs at least 29
            // entries.
            actionSlots[i] = !initDone ? counters[23 + i] : -1;
        }
        bonusValue = !initDone && !frozen ? counters[19] : 0;
    }

    public static final void initNodes() {
        // Each view is created once; later calls keep it.
        if (backgroundSprite == null) {
            backgroundSprite = Screen.createView(9);
        }
        if (backgroundNode == null) {
            backgroundNode = Screen.createView(1);
        }
        if (barSprite == null) {
            barSprite = Screen.createView(8);
        }
        if (background == null) {
            background = Screen.createView(5);
        }

        if (directionSprite == null) {
            directionSprite = Screen.createView(10);
            // View ids 0-7 fill the first offset set and 8-15 the second, each point read after
            // selecting its view. This runs only when the sprite is first created.
            for (int i = 0; i < 8; i++) {
                directionSprite.setViewId(0 + i);
                Tables.dirOffsets[0][0 + i][0] = directionSprite.getPointX();
                Tables.dirOffsets[0][0 + i][1] = directionSprite.getPointY();
                directionSprite.setViewId(8 + i);
                Tables.dirOffsets[1][0 + i][0] = directionSprite.getPointX();
                Tables.dirOffsets[1][0 + i][1] = directionSprite.getPointY();
            }
        }
    }

    public static final void updateMode() {
        Settings.resetInputState();
        // 10 when fading, else 11 when a retry is possible, else 2.
        nextState = !isFading ? !canRetry ? 2 : 11 : 10;
        if (canRetry) {
            // Both viewIds are passed less one.
            pathBuffer = Screen.findPath(activeEntity.viewId - 1, activeScreen.viewId - 1);
            countdown = 30;
            if (nextState == 11) {
                createEntityById(16777216);
            }
        }
    }

    public final void showList(int type, Vector items) {
        int state;
        // An empty list leaves effects holding the previous list.
        if (items.isEmpty()) {
            state = 36;
        } else {
            state = 37;
            // The Vector itself is kept, so later changes by the caller show here.
            effects = items;
        }
        setState(state);
    }

    public final void showValue(int type, String value, int code) {
        errorCode = code;
        if (value == null) {
            value = "";
        }
        confirmLabel = value.toCharArray();
        setState(27);
    }

    public final void onScrollStart(int id, int event) {
        // Event -40 leads to state 24; every other event leads to state 28.
        if (event != -40) {
            setState(28);
            redraw = true;
        } else {
            setState(24);
        }
    }

    public static byte[] loadRecord(String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            try {
                // RMS record IDs start at 1, so this is the first record added. Any failure,
                // including a missing store, returns null.
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveRecord(byte[] payload, String storeName) {
        boolean saved = false;
        try {
            try {
                // Deleting first gives a fresh store, so addRecord assigns record ID 1, the ID
                // loadRecord reads. A failed delete, as for a missing store, is ignored. Once the
                // old store is deleted, a failed write leaves no saved record.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception _ignored) {
            }

            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // Records are present here only when the delete failed.
                if (store.getNumRecords() != 0) {
                    store.setRecord(1, payload, 0, payload.length);
                } else {
                    store.addRecord(payload, 0, payload.length);
                }
                saved = true;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return false;
        }

        return saved;
    }

    public final boolean saveState(int updateSlot) {
        // Negative slots pass, which is how showText and showPair call it. Nothing is written
        // before data has loaded.
        if (updateSlot > 4 || !dataLoaded) {
            return false;
        }

        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(arrayStream);
        boolean saved = false;
        try {
            writeState(dataStream);
            dataStream.flush();
            saved = saveRecord(arrayStream.toByteArray(), "b");
        } catch (Exception e) {
            return false;
        } finally {
            try {
                dataStream.close();
            } catch (Exception e) {
            }
        }

        return saved;
    }

    public final boolean saveConfig(int updateSlot) {
        if (updateSlot > 4 || !dataLoaded) {
            return false;
        }

        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(arrayStream);
        boolean saved = false;
        try {
            writeData(dataStream);
            dataStream.flush();
            saved = saveRecord(arrayStream.toByteArray(), "a");
        } catch (Exception e) {
            return false;
        } finally {
            try {
                dataStream.close();
            } catch (Exception e) {
            }
        }

        return saved;
    }

    public final void showText(int type, String text) {
        titleText = text.toCharArray();
        // State is saved before the screen changes.
        saveState(-1);
        isItemEnabled(-1);
        setState(23);
    }

    public final void showPair(int type, String id, String value) {
        // The caption array is shared, not copied, and the id argument is unused.
        titleText = caption;
        saveState(-1);
        isItemEnabled(-1);
        confirmLabel = value.toCharArray();
        setState(29);
        // Set after setState so it is false when this returns.
        redraw = false;
    }

    public abstract void applyValue(Screen target, int stepSize, Object before);

    public final Screen finishBuild() {
        if (eventQueue != null) {
            // eventQueue holds pairs: a page's rows, then an int[] of a page value and a table
            // entry.
            builder.initPages(eventQueue.size() / 2);
            for (int i = 0; i < eventQueue.size(); i += 2) {
                int[] data = (int[]) eventQueue.elementAt(i + 1);
                builder.setPage(i / 2, (char[][]) eventQueue.elementAt(i + 0), data[0]);
                builder.setTableEntry(i / 2, data[1]);
            }
            eventQueue = null;
        }

        // The builder is consumed; without a new one, a second call returns null.
        activeMenu = builder;
        builder = null;
        return activeMenu;
    }

    private void advanceState() {
        // Slot 3 holds one target state per menu index. -1 runs the action for the current state,
        // and -4 does nothing.
        int target = ((int[]) activeMenu.getSlot(3))[activeMenu.getCurrentIndex()];
        if (target == -1) {
            dispatchAction(activeMenu, currentState);
        } else if (target != -4) {
            setState(target);
        }
    }

    private final void handleOperatorKey() {
        // Applies only for these operator codes, and only in states 25 and 26, which it swaps.
        if ("CNG".equals(operatorCode) || "SPR".equals(operatorCode) || "NXT".equals(operatorCode)) {
            switch (currentState) {
                case 25:
                    setState(26);
                    return;
                case 26:
                    setState(25);
                    return;
            }
        }
    }

    public final void loadAppProperties() {
        this.operatorCode = ((MIDlet) MidletHost.getInstance()).getAppProperty("OPERATORCOMMUNITY");
        // The dialog host is created once, and only when hasServer() is true.
        if (hasServer() && dialogHost == null) {
            dialogHost = new DialogHost();
        }

        redraw = true;
        // Demo mode depends only on whether the property is present.
        demoMode = ((MIDlet) MidletHost.getInstance()).getAppProperty("UNITYDEMOMODE") != null;
    }

    public final void clearCache() {
        for (int i = 0; i < cacheNames.length; i++) {
            cacheNames[i] = null;
            cacheTimes[i] = 0;
        }
        selectedIndex = 0;
        connectTimeout = 0;
    }

    public final int countCacheEntries() {
        int count = 0;
        // Entries are packed at the front, so the first null ends the count. At most 10 are
        // counted.
        while (count < 10 && cacheNames[count] != null) {
            count++;
        }
        return count;
    }

}
