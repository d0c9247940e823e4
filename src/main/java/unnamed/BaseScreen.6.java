package unnamed;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable {
    private volatile int threadState;
    public volatile boolean running;
    public static final TileView[] screens;
    public static final Tables[] units;
    public static final int[] actionSlots;
    public static final int textRecordSize;
    private Object lock;
    private static int counter;
    private static int itemCount;
    public static Tables player;
    public static String fieldSeparator;
    public static boolean[] actionFlags;
    public static TileView activeEntity;
    public static Vector effects;
    public static String statusText;
    public static Tables currentScene;
    public static TileView focusedItem;
    public static int[] pathBuffer;
    public static boolean frozen;
    public static boolean autoFire;
    public static boolean gameOver;
    public static boolean eventPending;
    public static boolean attacking;
    public static boolean confirmed;
    public static boolean hasSave;
    public static boolean alternatePath;
    public static boolean initDone;
    public static boolean exitRequested;
    public static boolean moving;
    public static boolean wasHidden = false;
    public static int countdown;
    public static int cameraX;
    public static int screenState;
    public static int prevState;
    public static int[] counters;
    public static Tables activeUnit;
    public static TileView backgroundSprite;
    public static TileView activeMenu;
    public static int[] levelData;
    public static TileView backgroundNode;
    public static TileView background;
    public static TileView activeScreen;
    public static TileView cursorSprite;
    public static TileView bannerSprite;
    public static TileView barSprite;
    public static boolean dirty;
    public static TileView bootEntity;
    public static boolean isFading;
    public static boolean canRetry;
    public static boolean gameOver2;
    public static boolean hasFocus;
    public static boolean isTouchMode;
    public static boolean isShaking;
    public static boolean flashing;
    public static boolean isCharging;
    public static boolean isDragging;
    public static boolean chatOpen;
    public static boolean isAnimating;
    public static int countdown2;
    public static int ammo;
    public static int lastTouchY;
    public static int baseX;
    public static int baseY;
    public static int baseZ;
    public static int dragStartX;
    public static int dragStartY;
    public static int activeSkill;
    public static int animFrame;
    public static int animDelay;
    public static int nextState;
    public static int delayTimer;
    public static int currentIndex;
    public static int baseOffset;
    public static int comboCount;
    public static int maxHealth;
    public static int ammo2;
    public static int energy;
    public static int activeCount;
    public static int flags;
    public static int menuIndex;
    public static int alertFlag;
    public static int playerY;
    public static int cursorX;
    public static int cursorY;
    public static int angleBase;
    public static int cursorX2;
    // 8 shorts per frame: [0] current, [1] step, [3] size, [4] count, [5] previous
    private short[] frameData;
    private int dialogParam;
    private Thread gameThread;
    private char[][] dummyArray;
    private long lastFrameTime;
    private boolean animating;
    private Vector commandQueue;
    private long startTime;
    private Object cacheLock;
    private Vector eventQueue;
    private String currentMessage;
    private String textFiles;
    private int tapIndex;
    private int frameIndex;
    private int[] frameOffsets;
    private int lastTapKey;
    private int[] textOffsets;
    private int[] slotTimes;
    private int selectionIndex;
    private int scrollPosition;
    private int selectionOffset;
    private TileView overlayView;
    public int[] entryGroups;
    public String[] labels;
    public byte[][] soundData;
    public Player musicPlayer;
    public ScreenListener listener;
    public DialogHost dialogHost;
    public char[][] entryTexts;
    public boolean demoModeFlag;
    public boolean pendingReset;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public int currentPage;
    public char[][] labelTable;
    public char[] titleText;
    public Image backImage;
    public String operatorCode;
    public char[][] keyChars;
    public char[] digitChars;
    public char[] caption;
    public char[] descriptionLabel;
    public boolean initialized;
    public TileView logoSprite;
    public TileView activeMenu2;
    public Object cachedAnim;
    public Object cachedFrame;
    public Object dataLock;
    public int textIndex;
    public int pendingDialogId;
    public int currentState;
    public int keyCount;
    public int hudOffset;
    public int playingSound;
    public int loadedSoundCount;

    /**
     * Any operator code other than "IPC" rules this out. A null code falls through to the item
     * count.
     */
    public final boolean hasMultiplePlayers() {
        if (this.operatorCode != null && !this.operatorCode.equals("IPC")) {
            return false;
        }
        return hasMultipleItems();
    }

    public final boolean isAnimationFinished() {
        // Finished means no frame is selected (-1), or current has reached count - step. With
        // count 10 and step 3, that is true from 7 on, which matches the point where advanceFrame
        // stops moving.
        return frameIndex == -1 || frameData[frameIndex * 8 + 0] >= frameData[frameIndex * 8 + 4] - frameData[frameIndex * 8 + 1];
    }

    public final boolean isFrameIdle() {
        return frameIndex == -1 || frameData[frameIndex * 8 + 0] == 0;
    }

    public final boolean canAcceptText() {
        // False only when not animating and the caption is shorter than hudOffset, which is 15
        // after initKeypad.
        if (!animating && caption.length < hudOffset) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean hasMultipleItems() {
        if (itemCount <= 1) {
            return false;
        }
        return true;
    }

    /**
     * index must be below the count given to initSounds.
     */
    public final boolean hasDataChunk(int index) {
        if (soundData[index] == null) {
            return false;
        }
        return true;
    }

    /**
     * Besides dropping the last char, this resets the key-tap state so the next press starts a
     * fresh character. An empty caption returns false and changes nothing.
     */
    public final boolean backspace() {
        if (caption.length != 0) {
            char[] shorter = new char[caption.length - 1];
            System.arraycopy(caption, 0, shorter, 0, caption.length - 1);
            caption = shorter;
            reloadState();
            tapIndex = 0;
            lastTapKey = -1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike backspace, this leaves the key-tap state untouched.
     */
    public final boolean backspaceSecondary() {
        if (descriptionLabel.length != 0) {
            char[] shorter = new char[descriptionLabel.length - 1];
            System.arraycopy(descriptionLabel, 0, shorter, 0, descriptionLabel.length - 1);
            descriptionLabel = shorter;
            reloadState();
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasServer() {
        return this.operatorCode != null && !this.demoModeFlag;
    }

    private static boolean isNonNegative(int value) {
        if (value >= 0) {
            return true;
        }
        return false;
    }

    public static final void centerOnPlayer() {
        if (player != null) {
            centerCamera(0, TileView.worldWidth, 0, TileView.worldHeight, player.x, player.y);
        }
    }

    /**
     * While wasHidden is set by hideNotify, showing the screen again does not wake the thread from
     * here.
     */
    public final void showNotify() {
        if (!wasHidden) wakeThread();
    }

    public final void bindListener() {
        if (hasServer() && listener instanceof TileView) {
            ((TileView) listener).bindScreen(this);
        }
    }

    public abstract Image getBackgroundImage();

    public abstract char[] getHeaderChars();

    public abstract char[] getFooterChars();

    public abstract void readHeader(DataInputStream in);

    public abstract void readData(DataInputStream in);

    public abstract void paintScreen(Graphics g);

    public abstract TileView getEntity(int state);

    public abstract void paintEntity(Graphics g, TileView view);

    public abstract void setBackgroundImage(Image image);

    public abstract char[][] wrapText(char[] text, char[][] lines, int start, int width, boolean trim);

    public abstract void handleCommand(String command);

    public abstract void writeData(DataOutputStream out);

    public abstract void releaseResources();

    public abstract void openMenu(int menu);

    public abstract void processEvent(int event);

    public abstract void processInput(int input);

    /**
     * Unless frozen, this indexes actionFlags with currentIndex, so currentIndex must be 0 or
     * more. initPools and resetGame leave it at -1. ammo is reloaded from lastTouchY, and counters
     * 6/8 and 7/9 are both seeded from the base position.
     */
    public static final void resetLevelState() {
        gameOver2 = false;
        animDelay = 0;
        dragStartX = -1;
        dragStartY = -1;
        animFrame = 0;
        ammo = lastTouchY;
        nextState = 0;
        prevState = 0;
        screenState = 0;
        isFading = false;
        canRetry = false;
        countdown = 0;
        cameraX = 0;
        attacking = false;
        comboCount = 0;
        maxHealth = 0;
        autoFire = true;
        eventPending = false;
        attacking = false;
        confirmed = false;
        countdown2 = 0;
        if (!frozen) {
            actionFlags[currentIndex] = false;
            counters[13] = -1;
            counters[14] = -1;
            counters[2] = currentIndex <= 0 ? 0 : ammo;
            counters[3] = currentIndex > 0 ? ammo : 0;
            counters[3] = currentIndex > 0 ? ammo : 0;
            counters[4] = -1;
            counters[5] = -1;
            counters[6] = baseX;
            counters[8] = baseX;
            counters[7] = baseY;
            counters[9] = baseY;
            counters[10] = baseZ;
            counters[21] = 0;
            counters[20] = -1;
            // Counter slots 23–28 pair one-to-one with the six action slots.
            for (int slot = 0; slot < 6; slot++) {
                counters[23 + slot] = -1;
                actionSlots[slot] = -1;
            }
        }
        Effects.clear();
        for (int k = 0; k < 9; k++) {
            levelData[k] = 0;
        }
        Particles.clear();
    }

    /**
     * The first loop ends only if removeUnit lowers energy each time. Views are reset and kept in
     * the pool from the top down, not discarded, so spawnView can reuse them.
     */
    public static final void resetGame() {
        gameOver2 = false;
        currentScene = null;
        activeUnit = null;
        animDelay = 0;
        dragStartX = -1;
        dragStartY = -1;
        activeSkill = -1;
        animFrame = 0;
        ammo = 0;
        nextState = 0;
        prevState = 0;
        screenState = 0;
        delayTimer = 0;
        currentIndex = -1;
        player = null;
        isFading = false;
        activeEntity = null;
        barSprite = null;
        canRetry = false;
        countdown = 0;
        focusedItem = null;
        bannerSprite = null;
        pathBuffer = null;
        cameraX = 0;
        attacking = false;
        comboCount = 0;
        maxHealth = 0;
        autoFire = true;
        eventPending = false;
        attacking = false;
        confirmed = false;
        countdown2 = 0;
        Effects.clear();
        while (energy > 0) {
            removeUnit(energy - 1);
        }
        while (activeCount > 0) {
            int last = activeCount - 1;
            TileView view = screens[last];
            view.reset();
            screens[--activeCount] = view;
        }
        for (int k = 0; k < 9; k++) {
            levelData[k] = 0;
        }
        Particles.clear();
    }

    /**
     * Silently does nothing once all 150 pooled views are active.
     */
    public static final void spawnView(int x, int y, int type) {
        if (activeCount < 150) {
            screens[activeCount++].place(x, y, type);
        }
    }

    /**
     * Fails when all 246 pooled units are in use, or when the position lies outside the visible
     * rectangle. Id 8 is exempt from the bounds check. Only entities with flags 0 and a nonzero id
     * are counted in levelData[1].
     */
    public static final boolean spawn(int flags, int id, int state, int x, int y, int vx, int vy, int speed, int angle, int group, int status, int facing, int masterId, int extra) {
        if (energy < 246) {
            if (id == 8 || x >= TileView.visibleLeft && x <= TileView.visibleRight && y >= TileView.visibleTop && y <= TileView.visibleBottom) {
                units[energy++].setState(flags, id, state, x, y, vx, vy, speed, angle, group, status, facing, masterId, extra);
                if (flags == 0 && id != 0) {
                    levelData[1]++;
                }
                return true;
            }
            new StringBuffer().append("Refusing to spawn Entity of class: ").append(flags).append(", type: ").append(id).toString();
        }
        return false;
    }

    /**
     * player must be set. The reticle starts at the player's position plus the type's offset,
     * raised by groundOffset. playerY holds the reach that moveReticle clamps to.
     */
    public static final void startAiming(int type) {
        new StringBuffer().append("reticle pause with type: ").append(type).toString();
        player.stop();
        player.setActive(false);
        BaseScreen.flags = type;
        nextState = 3;
        flashing = true;
        int[] reticle = Tables.reticleTypes[BaseScreen.flags];
        TileView.setDelay(120);
        menuIndex = reticle[7];
        alertFlag = reticle[7];
        playerY = Tables.typeData[8][reticle[0]][3];
        cursorX = player.x + player.getOffset(0, reticle[8]);
        cursorY = player.y + player.getOffset(1, reticle[8]) - player.groundOffset;
    }

    /**
     * Clamps first to a square of half-side playerY around the player, then to the world. The
     * world limits win. With player.x 100 and playerY 40, x stays within 60..140 and also within
     * 0..worldWidth.
     */
    public static final void moveReticle(int dx, int dy) {
        cursorX += dx;
        cursorY += dy;
        cursorX = Util.clamp(cursorX, player.x - playerY, player.x + playerY);
        cursorY = Util.clamp(cursorY, player.y - playerY, player.y + playerY);
        cursorX = Util.clamp(cursorX, 0, TileView.worldWidth);
        cursorY = Util.clamp(cursorY, 0, TileView.worldHeight);
    }

    public final void selectTextFile(int textIndex) {
        this.textIndex = textIndex;
        if (textIndex != -1) {
            if (textFiles == null || textFiles.length() <= 0) {
                TileView.loadText(GameMidlet.getInstance());
                return;
            }
            // textFiles holds fixed-width records of textRecordSize chars. The two chars after the
            // "/text_" prefix of the chosen record name the file. With a record size of 14 and
            // index 2, that is substring(34, 36). An empty list loads the default text, and -1
            // stores the index but loads nothing.
            String name = textFiles.substring(textIndex * textRecordSize + "/text_".length(), textIndex * textRecordSize + "/text_".length() + 2);
            TileView.loadText(GameMidlet.getInstance(), name);
        }
    }

    /**
     * vibrate(0) stops any vibration already running.
     */
    public final void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        if (!enabled) {
            Display.getDisplay(GameMidlet.getInstance()).vibrate(0);
        }
    }

    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            stopMusic();
        }
    }

    /**
     * Rebuilds and clears the selection only when the text differs from the current title.
     */
    public final void setTitleText(String text) {
        if (text == null || !new String(getInputText(false)).equals(text)) {
            titleText = text.toCharArray();
            updateSelection(-1);
        }
    }

    /**
     * A null title becomes empty. Titles longer than 12 chars come back as their first 9 chars
     * plus "...", 12 in all. Otherwise the stored array itself is returned, not a copy.
     */
    public final char[] getInputText(boolean trim) {
        if (titleText == null) {
            titleText = "".toCharArray();
        }
        char[] mText = titleText;
        if (trim && titleText.length > 12) {
            mText = new char[12];
            System.arraycopy(titleText, 0, mText, 0, 12);
            System.arraycopy("...".toCharArray(), 0, mText, 9, 3);
        }
        return mText;
    }

    /**
     * textOffsets holds a pair per group, and the first value of the pair is the index of that
     * group's first line. With textOffsets[2] = 70, index 74 in group 1 reads lines[4].
     * Out-of-range or empty lines count as missing.
     */
    public final char[] getTextLine(int index, char[][] lines, int group) {
        char[] line = null;
        if (group * 2 < textOffsets.length) {
            int local = index - textOffsets[group * 2];
            if (local >= 0 && local < lines.length) {
                line = lines[local];
                if (line != null && line.length == 0) {
                    line = null;
                }
            }
        }
        // missing text marker
        if (line == null) {
            return "!MTF!".toCharArray();
        }
        return line;
    }

    /**
     * Options are comma-separated and counted from 0, so option 1 of "A,B,C" is "B". Returns null
     * when max is past the last option.
     */
    public final char[] getOption(int max) {
        int pos = 0;
        int start = 0;
        int optionNumber = 0;
        while (pos < currentMessage.length()) {
            if (currentMessage.charAt(pos) == ',' || pos == currentMessage.length() - 1) {
                if (optionNumber == max) {
                    return currentMessage.substring(start, pos).toCharArray();
                }
                start = pos + 1;
                optionNumber++;
            }
            pos++;
        }
        return null;
    }

    /**
     * Moves the selected frame on by its step, capped at count - 1, and stores the old value in
     * slot 5 first. With count 10 and step 3 the values run 0, 3, 6, 9 and then stay at 9, because
     * 9 is not below 7. frameIndex must not be -1 here, or the base offset goes negative and the
     * array access throws.
     */
    public final void advanceFrame() {
        int base = frameIndex * 8;
        short frame = frameData[base + 0];
        short count = frameData[base + 4];
        short step = frameData[base + 1];
        short next;
        if (frame < count - step) {
            next = (short) Math.min(frame + step, count - 1);
        } else {
            next = frame;
        }
        frameData[base + 5] = frame;
        frameData[base + 0] = next;
    }

    /**
     * Pool sizes match the caps in spawn (246) and spawnView (150). Both reuse these objects, so
     * this must run before either is called.
     */
    public static final void initPools() {
        for (int k = 0; k < 246; k++) {
            units[k] = new Tables();
        }
        for (int k = 0; k < 150; k++) {
            screens[k] = new TileView(false);
        }
        for (int k = 0; k < 6; k++) {
            actionSlots[k] = -1;
        }
        Effects.init();
        bootEntity = new TileView(72, false);
        currentIndex = -1;
    }

    /**
     * Index 12 keeps its value, and slots 0–28 otherwise become -1.
     */
    public static final void clearCounters() {
        for (int k = 0; k < 29; k++) {
            if (k != 12) {
                counters[k] = -1;
            }
        }
        for (int k = 0; k < 12; k++) {
            actionFlags[k] = false;
        }
        ammo = 0;
    }

    /**
     * Transitions: 1 becomes 3 without a notify, and 3 is left unchanged. Every other state
     * becomes 0 and waiting threads are released. notifyAll needs this object's monitor, which the
     * synchronized modifier supplies.
     */
    public final synchronized void wakeThread() {
        if (threadState == 1) {
            threadState = 3;
        } else if (threadState != 3) {
            threadState = 0;
            notifyAll();
        }
    }

    /**
     * The thread is created at most once and only while running is set. Later calls just wake it.
     */
    public final synchronized void startThread() {
        if (gameThread == null && running) {
            threadState = 0;
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }
        wakeThread();
    }

    /**
     * Any exception from stopping the player is swallowed, including a null player, so the state
     * change below still happens. State 2 and a stopped screen are left alone.
     */
    public final synchronized void suspendThread() {
        try {
            musicPlayer.stop();
        } catch (Exception e) {}
        if (running && threadState != 2) {
            threadState = 1;
        }
    }

    /**
     * dataLock is null until initSounds runs, and then this does nothing.
     */
    public final void stopMusic() {
        if (dataLock != null) {
            synchronized (dataLock) {
                if (playingSound != -1) {
                    stopSound(playingSound);
                }
            }
        }
    }

    /**
     * Touch mode goes back to the state that openPause saved. Otherwise it returns to state 2.
     */
    public final void returnToGame() {
        screenState = isTouchMode ? prevState : 2;
        switch (screenState) {
            case 2:
                cachedAnim = currentIndex > 3 ? getMenuAnim() : null;
                break;
            default:
                cachedAnim = currentIndex > 3 ? getMenuAnim() : null;
                break;
        }
        cachedFrame = getMenuFrame();
        isTouchMode = false;
        exitRequested = true;
    }

    /**
     * -1 means no dialog is pending.
     */
    private void openPendingDialog() {
        if (pendingDialogId != -1) {
            dialogHost.open(pendingDialogId, "", listener);
        }
    }

    /**
     * Moves in steps of 5 and turns only after passing ±60. From 0 it swings down to -65, then up
     * to 65, and back.
     */
    public static final void swingAngle() {
        if (!isShaking) {
            angleBase -= 5;
            if (angleBase < -60) {
                isShaking = !isShaking;
            }
        } else {
            angleBase += 5;
            if (angleBase > 60) {
                isShaking = !isShaking;
            }
        }
    }

    /**
     * Axis directions 0 and 2 put the signed speed in x only and return with y at 0. Other axis
     * directions put it in y only. For a diagonal with speed 10, each axis gets (10 << 8) / 362 =
     * 7 after integer division.
     */
    public static final int[] splitSpeed(int speed, int dx, int dy) {
        int[] result = new int[2];
        int direction = getDirection(dx, dy, false);
        if (direction > 3) {
            // diagonal: scale by 256/362, roughly 1/sqrt(2)
            result[0] = (dx >= 0 ? 1 : -1) * (speed << 8) / 362;
            speed = (dy >= 0 ? 1 : -1) * (speed << 8) / 362;
        } else {
            if (direction == 2 || direction == 0) {
                if (dx < 0) {
                    speed = -speed;
                }
                result[0] = speed;
                return result;
            }
            if (dy < 0) {
                speed = -speed;
            }
        }
        result[1] = speed;
        return result;
    }

    /**
     * Menu item ids start at 1, while entryTexts and entryGroups are read from 0.
     */
    public final TileView buildMenu(int menuId, Object anim, int left, Object frame, int top) {
        createMenu(menuId, -8, getTextLine(74, labelTable, 1), left, top, anim, frame);
        int count = getEntryCount();
        for (int entry = 0; entry < count; entry++) {
            addMenuItem(menuId, entry + 1, formatEntry(entry + 1, entryTexts[entry], entryGroups[entry]), (char[][]) null, -1);
        }
        return finishMenu();
    }

    public final TileView buildTextMenu(int menuId, int textId, int selection) {
        createMenu(menuId, -11, null, -2, selection, getTextMenuIcon(), getTextMenuFrame());
        addMenuItem(menuId, 0, getTextLine(textId, getTextTable(), 2), (char[][]) null, -1);
        return finishMenu();
    }

    public final TileView buildListMenu(int menuId, int type, char[][] lines, int group, int lineIndex, char[][] subLines, int selection) {
        createMenu(menuId, type, null, -2, selection, null, getListIcon());
        addMenuItem(menuId, 0, getTextLine(lineIndex, lines, group), subLines, -1);
        return finishMenu();
    }

    /**
     * getMenuFrame must return a char[] here, or the cast throws.
     */
    public final TileView buildInputMenu(int menuId, int lineIndex, int selection) {
        char[][] lines = new char[2][];
        lines[0] = (char[]) getMenuFrame();
        return buildListMenu(menuId, -10, getTextTable(), 2, lineIndex, lines, selection);
    }

    public final void initKeypad() {
        digitChars = "0123456789".toCharArray();
        // Indexed by digit key. Each entry lists the characters that key offers.
        keyChars = new char[][]{"0_".toCharArray(), "1".toCharArray(), "ABCabc2".toCharArray(), "DEFdef3".toCharArray(),
                "GHIghi4".toCharArray(), "JKLjkl5".toCharArray(), "MNOmno6".toCharArray(), "PQRSpqrs7".toCharArray(),
                "TUVtuv8".toCharArray(), "WXYZwxyz9".toCharArray()};
        caption = new char[0];
        descriptionLabel = new char[0];
        keyCount = 10;
        hudOffset = 15;
    }

    public static final void loadHudSprites() {
        Particles.clear();
        Overlay.sprite = TileView.create(8);
        backgroundSprite = TileView.create(8);
        activeMenu = TileView.create(10);
        background = TileView.create(5);
        backgroundNode = TileView.create(1);
        activeScreen = TileView.create(9);
        cursorSprite = TileView.create(3);
        cursorSprite = TileView.create(3);
        // Each sprite created above gets its state entry reset before the refresh.
        Util.spriteStates[TileView.spriteIds[8]] = 0;
        Util.spriteStates[TileView.spriteIds[10]] = 0;
        Util.spriteStates[TileView.spriteIds[5]] = 0;
        Util.spriteStates[TileView.spriteIds[1]] = 0;
        Util.spriteStates[TileView.spriteIds[9]] = 0;
        Util.spriteStates[TileView.spriteIds[3]] = 0;
        Util.refresh();
    }

    public final void clearMenu() {
        commandQueue = null;
        currentState = 0;
        activeMenu2.setSelection(-1);
        activeMenu2.setLines((char[][]) null);
        activeMenu2.setImage((Object) null, -3);
        activeMenu2.setAltImage(null, -3);
        activeMenu2.setFocus(-1);
        activeMenu2.setHighlight(-1);
        activeMenu2.invalidate();
    }

    public final void stepBackFrame() {
        // Never goes below 0, so a call with no frame selected (-1) also selects frame 0.
        frameIndex = Math.max(frameIndex - 1, 0);
    }

    public final int getFrameSprite() {
        return frameData[frameIndex * 8 + 1];
    }

    public final int getFrameStart() {
        return frameData[frameIndex * 8 + 0];
    }

    public final int getFrameArea() {
        // Current value times the size slot. For example, 3 × 16 gives 48.
        return frameData[frameIndex * 8 + 0] * frameData[frameIndex * 8 + 3];
    }

    public final void renderFrame(Graphics g) {
        paintEntity(g, activeMenu2);
    }

    /**
     * Clears both timers and caches slots 4 and 5 of the new entity. returnToGame and menu
     * building read those cached values.
     */
    public final synchronized void setState(int state) {
        currentState = state;
        lastFrameTime = 0L;
        startTime = 0L;
        activeMenu2 = getEntity(state);
        cachedAnim = activeMenu2.getSlot(4);
        cachedFrame = activeMenu2.getSlot(5);
    }

    /**
     * playingSound -1 means nothing is playing. dataLock must exist before stopMusic can act.
     */
    public final void initSounds(int count) {
        soundData = new byte[count][];
        labels = new String[count];
        playingSound = -1;
        loadedSoundCount = 0;
        dataLock = new Object();
    }

    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
            boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
        this.selectionIndex = -1;
        this.selectionOffset = 0;
        this.eventQueue = new Vector();
        this.lock = new Object();
        this.dummyArray = new char[3][];
        this.initSlots();
        this.registerLabel("#2005");
        this.registerLabel("#2006");
        // Set last. startThread will only create the thread once running is true.
        this.running = true;
    }

    public final void initSlots() {
        slotTimes = new int[23];
        frameOffsets = new int[23];
        cacheLock = new Object();
    }

    public final void resetDialogHost() {
        dialogHost.close();
        dialogHost = new DialogHost();
    }

    public BaseScreen() {
        this(false, false);
        initialized = true;
    }

    public static void vibrate(int duration) {
        Display.getDisplay(GameMidlet.getInstance()).vibrate(duration);
    }

    /**
     * Re-fetches the entity for the current state so edits to caption or label show up.
     */
    public final void reloadState() {
        setState(currentState);
    }

    public final void hideNotify() {
        wasHidden = true;
        suspendThread();
    }

    public final void closeMenu() {
        clearMenu();
    }

    public final void clearBackground() {
        labelTable = (char[][]) null;
        backImage = null;
        setBackgroundImage((Image) null);
        clearMenu();
    }

    /**
     * running is cleared before the wake, so a thread released by notifyAll already sees false.
     */
    public final void shutdown() {
        running = false;
        wakeThread();
        onExit();
    }

    public final void showSprite(int id, TileView view, String text, int value) {
        logoSprite = view;
        setState(currentPage);
    }

    public final void showConfirm(int id, int value) {
        setState(31);
    }

    public final void showHelp(int id) {
        setState(32);
    }

    public final void showAbout(int id) {
        setState(60);
    }

    public final void showSettings(int id) {
        setState(33);
    }

    public final void showScores(int id) {
        setState(38);
    }

    public final void showMessage(int page, int dialogParam) {
        currentPage = page;
        this.dialogParam = dialogParam;
        setState(22);
    }

    /**
     * screenState is saved before the menu opens, so returnToGame can restore it.
     */
    public final void openPause() {
        prevState = screenState;
        isTouchMode = true;
        openMenu(7);
    }

    public final void initFrames() {
        activeMenu2 = new TileView(false, false, false, false);
        frameIndex = -1;
        // 40 shorts hold five frames of 8 slots each. frameIndex -1 means none is selected.
        frameData = new short[40];
    }

    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false, false, false, false);
        listener = new TileView(false, false, false);
    }

    public BaseScreen(boolean flag1, boolean flag2, boolean flag3) {
        this(false, false, false, false, false, false);
        currentMessage = "";
        textFiles = "";
    }

    public BaseScreen(boolean flag1) {
        this(false, false, false);
    }

    public static final Tables getUnit(int index, Tables unit) {
        return getUnit(index, -1, unit, null);
    }

    public static final Tables getUnit(int index, int type) {
        return getUnit(index, type, null, null);
    }

    public static final Tables getUnit(int index) {
        return getUnit(index, -1, null, null);
    }

    public static final int[] getUnitVelocity(Tables unit) {
        return splitSpeed(unit.speed, unit.attributes[4], unit.attributes[5]);
    }
}
