package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends MenuScreen
{
    private static final int EVENT_BUFFER_SIZE = 10;
    private static final int EVENT_BUFFER_INCR = 10;
    private static final int REPEAT_INTERVAL = 3;
    private static final int RESET_TIMEOUT = 2000;

    public static int screenWidth;
    public static int screenHeight;
    public static int minX;
    public static int minY;
    public static int maxX;
    public static int maxY;
    public static int halfWidth;
    public static int halfHeight;
    public static int fixedWidth;
    public static int fixedHeight;
    public static int halfFixedWidth;
    public static int halfFixedHeight;
    public static int longSideDoubleFixed;
    public static int longSideFixed;
    public static int longSideHalfFixed;
    public static int longSideTwoFifthsFixed;
    public static int longSideQuarterFixed;
    public static int shortSideHalfFixed;
    public static int shortSideThirdFixed;
    public static int shortSideQuarterFixed;
    public static int innerBar;
    public static int outerBar;
    public static int barMax;
    public static int barTop;
    public static int barLeft;
    public static int barWidth;
    public static int barHeight;
    public static int fillY;
    public static int fillX;
    public static int fillMaxWidth;
    public static int fillHeight;
    public static int frameCounter = 0;
    public static int currentAction = 0;
    public static int previousAction = 0;
    public static boolean repeatingKey = false;
    public static int holdCounter = 0;
    public static boolean keyHeld = false;
    public static int pendingValue = 0;
    public static boolean pendingVibrate = false;
    public static boolean pendingLoad = false;
    public static int pendingX = 0;
    public static int pendingY = 0;
    public static int pendingKey = 0;
    public static boolean demoMode = false;
    public static boolean eventsPaused = false;
    public static int lastProgress = -1;
    public static boolean pendingReturnToMenu = false;
    private TileView largeFont;
    private char[][] labelTable;
    private int[] eventQueue;
    private int[] stateStack = new int[10];
    private int queueHead;
    private int queueCount;
    private int pendingEvents;
    private int stackTop = 0;
    private int idleTicks;
    private int savedMode;
    public Image playImage;
    public char[][] textTable;
    public TileView smallFont;
    public char[] titleText;
    public Object cursorSprite;
    public Object logoSprite;
    public Image splashImage;
    public char[] hintText;
    public Object borderSprite;
    public Image developerImage;
    public char[] userName;
    public Object backgroundSprite;
    public Object iconSprite;
    public Object buttonSprite;
    public Object scrollSprite;
    public Object bannerSprite;
    public Object overlaySprite;
    public Object titleSprite;
    public Object highlightSprite;
    public Object arrowSprite;
    public Object panelSprite;
    public Object frameSprite;
    public Object flagSprite;

    static
    {
        String[] portraitPrompts = {"Switch to Portait", "Passe en mode portrait", "Passa a display verticale",
                "Ins Hochformat wechseln", "Cambiar a vertical"};
    }

    public GameCanvas()
    {
        screenWidth = this.canvasWidth;
        screenHeight = this.canvasHeight;
        minX = -8;
        minY = -8;
        maxX = screenWidth + 16;
        maxY = screenHeight + 16;
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        // The fixed-point values shift left by 8. For example, 176 becomes 45056, and halving that
        // gives 22528.
        fixedWidth = screenWidth << 8;
        fixedHeight = screenHeight << 8;
        halfFixedWidth = fixedWidth >> 1;
        halfFixedHeight = fixedHeight >> 1;
        int shortSideFixed;

        if (screenHeight < screenWidth)
        {
            // Shifting by 9 gives the long side times two in the same 8-bit fixed point.
            longSideDoubleFixed = screenWidth << 9;
            longSideFixed = fixedWidth;
            longSideHalfFixed = fixedWidth >> 1;
            // The long side is divided by 5 before the shift to avoid overflow. The result is two
            // fifths, truncated to a multiple of 2.
            longSideTwoFifthsFixed = (fixedWidth / 5) << 1;
            longSideQuarterFixed = fixedWidth >> 2;
            shortSideHalfFixed = fixedHeight >> 1;
            shortSideThirdFixed = fixedHeight / 3;
            shortSideFixed = fixedHeight;
        }
        else
        {
            longSideDoubleFixed = screenHeight << 9;
            longSideFixed = fixedHeight;
            longSideHalfFixed = fixedHeight >> 1;
            longSideTwoFifthsFixed = (fixedHeight / 5) << 1;
            longSideQuarterFixed = fixedHeight >> 2;
            shortSideHalfFixed = fixedWidth >> 1;
            shortSideThirdFixed = fixedWidth / 3;
            shortSideFixed = fixedWidth;
        }

        shortSideQuarterFixed = shortSideFixed >> 2;
        // innerBar and barMax are the screen height and width times 10, so the percentages below
        // keep one decimal. For a 176x208 screen, outerBar = 2080*85/1000 = 176 and barTop = 177.
        // barLeft is 1760*15/1000 = 26, barWidth is 123, and barHeight is 2080*4/1000 = 8.
        innerBar = (screenHeight * 1000) / 100;
        outerBar = (innerBar * 85) / 1000;
        barMax = (screenWidth * 1000) / 100;
        barTop = outerBar + 1;
        barLeft = (barMax * 15) / 1000;
        barWidth = (barMax * 70) / 1000;
        barHeight = (innerBar * 4) / 1000;
        fillY = barTop + 2;
        fillX = barLeft + 2;
        fillMaxWidth = barWidth - 3;
        fillHeight = barHeight - 3;
    }

    public final TileView getLargeFont()
    {
        return this.largeFont;
    }

    public final TileView getSmallFont()
    {
        return this.smallFont;
    }

    public final Object getLogoSprite()
    {
        return this.logoSprite;
    }

    public final Object getBorderSprite()
    {
        return this.borderSprite;
    }

    public final Object getTitleSprite()
    {
        return this.titleSprite;
    }

    public final Object getBannerSprite()
    {
        return this.bannerSprite;
    }

    public final Object getCursorSprite()
    {
        return this.cursorSprite;
    }

    public final Object getScrollSprite()
    {
        return this.scrollSprite;
    }

    public final Object getButtonSprite()
    {
        return this.buttonSprite;
    }

    public final Object getFlagSprite()
    {
        return this.flagSprite;
    }

    public final Object getArrowSprite()
    {
        return this.arrowSprite;
    }

    public final Object getPanelSprite()
    {
        return this.panelSprite;
    }

    public final Object getFrameSprite()
    {
        return this.frameSprite;
    }

    public final Object getBackgroundSprite()
    {
        return this.backgroundSprite;
    }

    public final Object getIconSprite()
    {
        return this.iconSprite;
    }

    public final Object getHighlightSprite()
    {
        return this.highlightSprite;
    }

    public final Object getOverlaySprite()
    {
        return this.overlaySprite;
    }

    public final char[] getTitleText()
    {
        return this.titleText;
    }

    public final char[] getHintText()
    {
        return this.hintText;
    }

    public final String getMidletName()
    {
        String base = ((MIDlet) GameMidlet.getInstance()).getAppProperty("MIDlet-Name");

        if (base == null) {
            return "??";
        } else {
            return base;
        }
    }

    public final String getVendorName()
    {
        String base = ((MIDlet) GameMidlet.getInstance()).getAppProperty("MIDlet-Vendor");

        if (base == null) {
            return "??";
        } else {
            return base;
        }
    }

    public final String getVersion()
    {
        String base = ((MIDlet) GameMidlet.getInstance()).getAppProperty("MIDlet-Version");

        if (base == null) {
            return "?.?.?";
        } else {
            return base;
        }
    }

    public final char[][] getLabelTable() {
        return this.labelTable;
    }

    public final char[][] getTextTable() {
        return this.textTable;
    }

    public final void onMenuCommand(String command)
    {
        if (command.equals("#3000"))
        {
            this.connectedUserName = null;
            changeState(-1);
        }

    }

    /**
     * Events are kept in a circular buffer: queueHead is the oldest entry and queueCount entries
     * follow it, wrapping at the array length. When the queue is empty a fresh buffer of
     * EVENT_BUFFER_SIZE is made, and pendingEvents restarts at zero, so it counts the events of
     * one loading batch.
     */
    private void enqueueEvent(int event)
    {
        if (this.queueCount == 0)
        {
            this.eventQueue = new int[EVENT_BUFFER_SIZE];
            this.queueHead = 0;
            this.pendingEvents = 0;
        }

        int capacity = this.eventQueue.length;

        // If the buffer is full, it grows by EVENT_BUFFER_INCR and the wrapped contents are
        // unrolled so the oldest event lands at index 0. For example, with capacity 10 and head 7,
        // the seven entries at 7..9 and 0..6 become 0..9 of a 20-slot array.
        if (this.queueCount == capacity)
        {
            int[] grown = new int[capacity + EVENT_BUFFER_INCR];
            int tailLength = capacity - this.queueHead;

            System.arraycopy(this.eventQueue, this.queueHead, grown, 0, tailLength);
            System.arraycopy(this.eventQueue, 0, grown, tailLength, this.queueHead);
            this.eventQueue = grown;
            this.queueHead = 0;
            capacity += EVENT_BUFFER_INCR;
        }

        // This is the first free slot after the current tail, taken modulo capacity. After a grow
        // it is simply queueCount, because the head is now 0.
        int slot = (this.queueHead + this.queueCount) % capacity;
        this.eventQueue[slot] = event;
        ++this.queueCount;
        // pendingEvents only goes up while the batch is running, so getProgress can divide by it
        // and get a fraction that rises toward one.
        ++this.pendingEvents;
    }

    public final void handleKeyDown(int keyCode)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.onKeyPressed(keyCode);
        }
    }

    public final void handleKeyUp(int keyCode)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.onKeyReleased(keyCode);
        }
    }

    public final void keyRepeated(int keyCode) {}

    public static final void resetInputState()
    {
        keyHeld = false;
        repeatingKey = false;
        previousAction = 0;
        currentAction = 0;
        holdCounter = 0;
        GameScreen.keyBuffer = "#";
    }

    public static final void resetClip(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * The stack is a fixed array of 10 entries with no bounds check. Each push has to be balanced
     * by a pop, and popping at index 0 would go below the array. Index 0 starts as state 0.
     */
    public final void pushState(int state)
    {
        int prev = stateStack[stackTop];
        stateStack[++stackTop] = state;
        // The loading flag is true only while state 8 is the most recent push. It is not reset by
        // a later replaceState.
        MenuScreen.loading = (state == 8);
        onStateEnter(prev, state);
    }

    public final void replaceState(int state)
    {
        int prev = stateStack[stackTop];
        stateStack[stackTop] = state;
        // Clearing lastProgress makes the next loading paint redraw the full background and
        // message before it draws the bar.
        lastProgress = -1;
        onStateEnter(prev, state);
    }

    public final int popState()
    {
        int prev = stateStack[stackTop];
        onStateEnter(prev, stateStack[--stackTop]);
        return stateStack[stackTop];
    }

    private int currentState()
    {
        return stateStack[stackTop];
    }

    public final boolean changeState(int state)
    {
        return this.requestMenu(state);
    }

    public final void routeFrameEvent(TileView panel, int eventCode)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.handleMenuAction(panel, eventCode);
        }
        else if (state == 7 || state == 8)
        {
            this.handleListAction(panel, eventCode);
        }
        else if (state == 13)
        {
            popState();
        }
    }

    public final void routeEvent(TileView panel, int eventCode, Object data)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.handleMenuEvent(panel, eventCode, data);
        }
        else if (state == 7 || state == 8)
        {
            this.handleListEvent(eventCode, data);
        }
    }

    public final char[] getUserName()
    {
        return this.userName;
    }

    public final void tick(int elapsed)
    {
        try
        {
            ++frameCounter;

            // The else branch runs only when the queue is empty. It clears pendingEvents, so
            // getProgress returns -4096 and the waiting states can move on.
            if (0 == 0 && this.queueCount > 0)
            {
                if (! eventsPaused)
                {
                    long startTime = System.currentTimeMillis();

                    // process queued loading events for at most about 100 ms per tick
                    do
                    {
                        boolean doneWith = true;
                        int eventCode = this.eventQueue[this.queueHead];

						switch (eventCode)
						{
                            case 0:
                            {
                                this.textTable = this.loadTextTable(0);
                                this.labelTable = this.loadTextTable(2);
                                this.arrowSprite = this.getText(30, this.textTable, 0);
                                this.panelSprite = this.getText(33, this.textTable, 0);
                            }
                            break;

                            case 1:
                            {
                                new Random(System.currentTimeMillis());
                                this.openStorage();
                                this.userName = new char[0];
                                this.setSoundEnabled(false);
                                this.setVibrationEnabled(true);
                                this.setPendingCommand("#3000");
                                this.submittedScore = -1;
                                this.selectedOption = -1;
                                this.setLanguage(-1);
                                this.loadPreferences();
                                this.nameLength = 8;
                                this.highScoreNames = new char[10][];
                                this.highScores = new int[10];

                                if (this.loadHighScores() == 0)
                                {
                                    initHighScores();
                                }

                            }
                            break;

                            case 2:
                            case 5:
                            {
                                // Only events 2 and 5 can report failure. Any other event leaves
                                // doneWith true.
                                doneWith = this.loadResource(eventCode);
                            }
                            break;

                            case 3:
                            {
                                // The count passed here is the number of path/type pairs, 11 for
                                // the table below. It has to match the table that the loop walks.
                                this.allocateSounds(new String[]{
                                        "/title.mid", "audio/midi", // 0
                                        "/level1.mid", "audio/midi", // 1
                                        "", "audio/midi", // 2
                                        "", "audio/midi", // 3
                                        "/win.mid", "audio/midi", // 4
                                        "/lose.mid", "audio/midi", // 5
                                        "/ScoreSumm.mid", "audio/midi", // 6
                                        "", "audio/midi", // 7
                                        "", "audio/midi", // 8
                                        "", "audio/midi", // 9
                                        "/Beep.mid", "audio/midi", // 10
                                    }.length >> 1);
                                String[] sounds = new String[]{
                                        "/title.mid", "audio/midi", // 0
                                        "/level1.mid", "audio/midi", // 1
                                        "", "audio/midi", // 2
                                        "", "audio/midi", // 3
                                        "/win.mid", "audio/midi", // 4
                                        "/lose.mid", "audio/midi", // 5
                                        "/ScoreSumm.mid", "audio/midi", // 6
                                        "", "audio/midi", // 7
                                        "", "audio/midi", // 8
                                        "", "audio/midi", // 9
                                        "/Beep.mid", "audio/midi", // 10
                                    };

                                // Entries come in pairs of path and MIME type, so i >> 1 is the
                                // sound slot. Slots whose path is empty are skipped, and slots
                                // that are already loaded are not loaded again.
                                for (int i = 0; i < sounds.length; i += 2)
                                {
                                    // This compares string identity with the "" literals in this
                                    // same array. That works because compile-time string literals
                                    // are interned.
                                    if (sounds[i] != "" && ! this.isSoundLoaded(i >> 1))
                                    {
                                        this.loadSound(sounds[i], sounds[i + 1], i >> 1);
                                        collectGarbage();
                                    }
                                }

                                collectGarbage();
                            }
                            break;

                            case 4:
                            {
                                splashImage = TileView.loadImage("/splash.png");
                                collectGarbage();
                                developerImage = TileView.loadImage("/developer.png");
                                collectGarbage();
                            }
                            break;

                            case 6:
                            case 14:
                            case 19:
                            {
                            }
                            break;

                            case 8:
                            {
                                this.prepareLevel();
                            }
                            break;

                            case 9:
                            {
                                this.prepareSprites();
                            }
                            break;

                            case 10:
                            {
                                this.cursorSprite = this.getText(30, this.textTable, 0);
                                this.logoSprite = this.getText(33, this.textTable, 0);
                                this.borderSprite = this.getText(30, this.textTable, 0);
                                this.backgroundSprite = this.getText(30, this.textTable, 0);
                                this.iconSprite = this.getText(31, this.textTable, 0);
                                this.buttonSprite = this.getText(31, this.textTable, 0);
                                this.scrollSprite = this.getText(34, this.textTable, 0);
                                this.bannerSprite = this.getText(32, this.textTable, 0);
                                this.overlaySprite = this.getText(30, this.textTable, 0);
                                this.titleSprite = this.getText(38, this.textTable, 0);
                                this.highlightSprite = this.getText(31, this.textTable, 0);
                                this.arrowSprite = this.getText(30, this.textTable, 0);
                                this.panelSprite = this.getText(33, this.textTable, 0);
                                this.frameSprite = this.getText(30, this.textTable, 0);
                                this.flagSprite = this.getText(31, this.textTable, 0);
                                this.titleText = this.getText(36, this.textTable, 0);
                                this.hintText = this.getText(37, this.textTable, 0);
                            }
                            break;

                            case 11:
                            {
                                this.initFonts();
                                TileView.loadFont(new int[]{ 72 }, "/k800-font");
                                TileView.loadFont(new int[]{ 81 }, "/k800-large");
                                this.menuFont =
                                        new TileView(72, false);
                                this.smallFont =
                                        new TileView(72, false);
                                this.largeFont =
                                        new TileView(81, false);
                            }
                            break;

                            case 13:
                            {
                                TileView.clearCache();
                                TileView.clearCache();
                                TileView.clearCache();
                                TileView.clearImages();
                                TileView.clearPalettes();
                                EffectCache.clear();
                                TileView.clearTables();
                                AnimationCache.reset();
                                ParticleCache.clear();
                                ParticleCache.clear();
                            }
                            break;

                            case 15:
                            {
                                ImageUtil.init();
                            }
                            break;

                            case 16:
                            {
                                TileView.loadTables();
                            }
                            break;

                            case 17:
                            {
                                TileView.loadTiles();
                            }
                            break;

                            case 18:
                            {
                                GameScreen.buildWorld();
                            }
                            break;

                            case 20:
                            {
                                GameScreen.initPlayer();
                            }
                            break;

                            case 21:
                            {
                                GameScreen.initEnemies();
                            }
                            break;

                            case 22:
                            {
                                GameScreen.initProjectiles();
                            }
                            break;

                            case 23:
                            {
                                GameScreen.initItems();
                            }
                            break;

                            case 24:
                            {
                                GameScreen.initEffects();
                            }
                            break;

                            case 25:
                            {
                                GameScreen.initCamera();
                            }
                            break;

                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            {
                                TileView.loadLayer(eventCode, GameScreen.currentLevel, GameScreen.levelVariant);
                            }
                            break;

                            // Event 7 is handled here in the default branch. Any code without a
                            // case of its own and other than 7 does nothing apart from the garbage
                            // collection below.
                            default:

                                if (eventCode == 7)
                                {
                                    this.loadExtras();
                                }
                        }

                        collectGarbage();

						// This throw is caught by the outer catch in tick. The queue head is not
						// advanced, so the same event is retried on the next tick.
						if (!doneWith)
                            throw new IllegalArgumentException("Unable to load event id = " + this.eventQueue[this.queueHead]);

						// The head is advanced modulo the current array length, so it stays in
						// line with the wrap-around in enqueueEvent.
						this.queueHead = ((this.queueHead + 1) % this.eventQueue.length);

                        // When the last event is consumed the buffer is dropped. The next
                        // enqueueEvent then allocates a new buffer and restarts the batch count.
                        if (--this.queueCount <= 0)
                        {
                            this.queueCount = 0;
                            this.eventQueue = null;
                            break;
                        }
                    }
                    while ((System.currentTimeMillis() - startTime) < 100);
                }
            }
            else
            {
                this.pendingEvents = 0;
            }

            this.updateSound();

            switch (currentState())
            {
                case 0:
                {
                    if (this.playImage == null)
                    {
                        this.playImage = TileView.loadImage("/iplay.png");
                    }

                    if (getProgress() == -4096)
                    {
                        replaceState(1);
                    }
                }
                break;

                case 1:
                case 3:
                case 11:
                {
                    if (getProgress() == -4096)
                    {
                        replaceState(5);
                    }
                }
                break;

                case 2:
                {
                    this.idleTicks += elapsed;
                    this.showPressKey = true;

                    // The developer screen moves on once loading has finished, and either more
                    // than RESET_TIMEOUT ms have added up or key 14 was pressed. Demo mode goes
                    // straight to level loading at difficulty 1.
                    if (getProgress() == -4096 && (this.idleTicks > RESET_TIMEOUT || this.wasKeyPressed(14)))
                    {
                        this.developerImage = null;

						if (! demoMode)
                        {
                            replaceState(5);
                        }
                        else
                        {
                            GameScreen.difficulty = 1;
                            replaceState(10);
                        }
                    }
                }
                break;

                case 4:
                {
                    if (getProgress() == -4096)
                    {
                        replaceState(6);
                    }
                }
                break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 13:
                {
                    if (this.menuId == 4 && this.wasKeyPressed(14))
                    {
                        replaceState(2);
                    }
                    else
                    {
                        this.updateMenu(elapsed);
                    }
                }
                break;

                case 9:
                {
                    this.updateGame();
                    GameScreen.updateWorld();

                    if (GameScreen.levelComplete && (GameScreen.gameResult == 2 || GameScreen.gameResult == 11))
                    {
                        GameScreen.levelComplete = false;
                        this.showResult();
                    }

                    if (GameScreen.exitRequested)
                    {
                        GameScreen.exitRequested = false;
                        changeState(-1);
                    }

                    if (pendingVibrate)
                    {
                        pendingVibrate = false;

                        if (this.vibrationEnabled)
                        {
                            GameScreen.vibrate(pendingValue);
                        }
                    }

                    // Level reloads requested through requestLevelLoad are handled here on the
                    // game thread, outside world updates. The old level is released before the new
                    // track starts.
                    if (pendingLoad)
                    {
                        this.releaseLevel();
                        collectGarbage();
                        pendingLoad = false;
                        this.musicParameter = pendingY;
                        this.playTrack(pendingX, 0);
                        collectGarbage();
                    }
                }
                break;

                case 10:
                {
                    this.releaseLevel();

                    if (getProgress() == -4096)
                    {
                        replaceState(9);
                    }
                }
                break;

                case 12:
                {
                    if (getProgress() == -4096)
                    {
                        replaceState(5);
                    }
                }
                break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The key-to-action mapping is checked in priority order, and the first key that is down
        // wins. repeatingKey is set only when the same non-zero action stays held across two
        // ticks.
        previousAction = currentAction;

        if ((currentAction = (this.isKeyDown(4) ? 5 :
                              this.isKeyDown(17) ? 5 :
                              this.isKeyDown(6) ? 3 :
                              this.isKeyDown(18) ? 3 :
                              this.isKeyDown(2) ? 2 :
                              this.isKeyDown(15) ? 2 :
                              this.isKeyDown(8) ? 4 :
                              this.isKeyDown(16) ? 4 :
                              this.isKeyDown(5) ? 1 :
                              this.isKeyDown(14) ? 1 :
                              this.isKeyDown(21) ? -6 :
                              this.isKeyDown(22) ? -7 :
                              this.isKeyDown(0) ? 10 :
                              this.isKeyDown(1) ? 6 :
                              this.isKeyDown(3) ? 7 :
                              this.isKeyDown(7) ? 8 :
                              this.isKeyDown(9) ? 9 :
                              this.isKeyDown(10) ? 11 :
                              this.isKeyDown(11) ? 12 :
                              this.isKeyDown(19) ? -8 :
                              this.isKeyDown(20) ? -9 :
                              0
                             )) != 0 && currentAction == previousAction)
        {
            repeatingKey = true;
        }
        else
        {
            repeatingKey = false;
        }

        // After an action has been held for REPEAT_INTERVAL repeated ticks, keyHeld turns true and
        // stays true until the action changes. Any change or release reloads the counter and
        // clears keyHeld.
        if (repeatingKey && holdCounter > 0)
        {
            holdCounter--;
        }
        else if (repeatingKey && holdCounter == 0)
        {
            keyHeld = true;
        }
        else
        {
            holdCounter = REPEAT_INTERVAL;
            keyHeld = false;
        }
    }

    /**
     * This runs for every push, replace and pop. The previous state lets a state tell how it was
     * entered. Most states queue loading events here, and tick then waits on getProgress before
     * leaving a loading state.
     */
    private void onStateEnter(int previousState, int newState)
    {
        switch (newState)
        {
            case 1:
            {
                // The order of these events is the order they are processed. Event 0 loads
                // textTable, which event 10 then reads, so 0 has to stay ahead of 10. Event 11
                // builds the fonts that paintScreen uses once loading is over.
                enqueueEvent(7);
                enqueueEvent(1);
                enqueueEvent(3);
                enqueueEvent(11);
                enqueueEvent(16);
                enqueueEvent(15);
                enqueueEvent(9);
                enqueueEvent(8);
                enqueueEvent(0);
                enqueueEvent(19);
                enqueueEvent(10);
                enqueueEvent(17);
                enqueueEvent(18);
                enqueueEvent(4);
                enqueueEvent(2);
                enqueueEvent(5);
            }
            return;

            case 2:
            {
                this.pendingAction = null;
                this.pendingData = null;
            }
            return;

            // State 3 falls through into state 4's handling. newState is still 3, so event 5 is
            // queued. When newState is 4 it is not queued.
            case 3:
            {
                this.stopTrack(TileView.palette[52]);
                collectGarbage();
                this.stopTrack(6);
                collectGarbage();
                GameScreen.initPlayer();
                GameScreen.initMap();

                for (int i = 0; i < 400; i++)
                {
                    if (TileView.slots[i].data != null)
                    {
                        TileView.slots[i].data = ImageUtil.convert(TileView.slots[i].data);
                    }
                }

                MenuScreen.menuBackground = TileView.createBackground(8);
                MenuScreen.menuFrame = TileView.createFrame(2);
            }
            // falls through

            case 4:
            {
                if (previousState == 7 || previousState == 9 || previousState == 10 || previousState == 8)
                {
                    if (MenuScreen.loading)
                    {
                        MenuScreen.loading = false;
                    }

                    this.endGame();
                }

                this.pendingAction = null;
                this.pendingData = null;

                if (newState != 4)
                {
                    enqueueEvent(5);
                }
            }
            return;

            case 5:
            {
                if (MenuScreen.gameMenuOpen)
                {
                    MenuScreen.gameMenuOpen = false;
                }

                if (previousState == 2)
                {
                    this.playImage = null;
                    this.musicParameter = -1;
                    this.playTrack(0, 0);
                    collectGarbage();
                    this.openScreen(3);
                }
                else if (previousState == 6)
                {
                    this.openScreen(5);
                }
                else if (previousState == 3)
                {
                    this.playTrack(0, 0);
                    collectGarbage();
                    this.openScreen(5);
                }
                else if (previousState == 1)
                {
                    String demoProp = ((MIDlet) GameMidlet.getInstance()).getAppProperty("UNITYDEMOMODE");

                    if (demoProp != null && demoProp.equals("Y"))
                    {
                        demoMode = true;
                    }

                    // The language is forced to 0 when selection is unsupported, or when it is
                    // unset and nothing is saved. Only a still-unset language then opens screen 0
                    // instead of screen 1.
                    if ((GameScreen.supportsLanguageSelection() && this.language == -1 &&
                            !this.hasSavedLanguage())
                            || !GameScreen.supportsLanguageSelection())
                    {
                        this.setLanguage(0);
                    }

                    int nextScreen = ((GameScreen.supportsLanguageSelection() && this.language ==
                                       -1) ? 0 :
                                      1);
                    this.openScreen(nextScreen);
                }
                else if (previousState == 11)
                {
                    this.openScreen(6);
                }
                else if (previousState == 12)
                {
                    this.openScreen(1);
                }
                else if (previousState == 13)
                {
                    this.openScreen(savedMode);
                }
            }
            return;

            case 6:
            {
                if (this.hasLaunchCommand())
                {
                    if (this.launchCommand.equals("SPR") || this.launchCommand.equals("NXT") ||
                            this.launchCommand.equals("CNG"))
                    {
                        this.openDialog(59, 52);
                        this.handleLaunchArgument(this.launchArgument);
                    }
                    else
                    {
                        this.openScreen(59);
                    }
                }
                else
                {
                    this.openScreen(12);
                }
            }
            return;

            case 7:
            {
                MenuScreen.gameMenuOpen = true;

                // The game menu only releases the level and opens its screen when it is entered
                // from play (9) or level loading (10). From any other state it only sets the flag.
                if (previousState != 9 && previousState != 10)
                {
                    return;
                }

                if (previousState == 9)
                {
                    this.releaseLevel();
                    collectGarbage();
                }

                this.openScreen(39);
            }
            return;

            case 8:
            {
                if (previousState != 9 && previousState != 10)
                {
                    return;
                }

                if (previousState == 9)
                {
                    this.releaseLevel();
                    collectGarbage();
                }

                // Only key codes 48..58 open a screen here. Any other pendingKey leaves the
                // current screen unchanged.
                if (pendingKey >= 48 && pendingKey <= 58)
                {
                    this.openScreen(pendingKey);
                }
            }
            return;

            case 9:
            {
                // Returning from the in-game menus (7 or 8) restarts the level with the music
                // stopped. Coming from loading (10) stops and restarts the level track first. From
                // any other state nothing happens.
                if (previousState != 10)
                {
                    if (previousState != 7 && previousState != 8)
                    {
                        return;
                    }

                    this.stopTrack(0);
                    collectGarbage();

                    if (pendingReturnToMenu)
                    {
                        pendingReturnToMenu = false;
                        this.musicParameter = -1;
                        this.playTrack(TileView.palette[52], 0);
                        collectGarbage();
                    }

                    this.startLevel();
                    return;
                }

                this.stopTrack(TileView.palette[52]);
                collectGarbage();
                this.musicParameter = -1;
                this.playTrack(TileView.palette[52], 0);
                collectGarbage();
                this.startLevel();
            }
            return;

            case 10:
            {
                // Resuming from the game menu (7) skips the reset and reload. From 5 or 2 the
                // score is also reset.
                if (previousState != 7)
                {
                    this.resetLevel();
                    this.resetPlayer();

                    if (previousState == 5 || previousState == 2)
                    {
                        this.resetScore();
                    }

                    enqueueEvent(20);
                    enqueueEvent(21);
                    enqueueEvent(22);
                    enqueueEvent(26);
                    enqueueEvent(27);
                    enqueueEvent(28);
                    enqueueEvent(29);
                    enqueueEvent(23);
                    enqueueEvent(24);
                    enqueueEvent(25);
                    // The extra count keeps getProgress below completion until queueCount is zero.
                    // Then it reads (11-0)/11, not -4096, because pendingEvents is cleared only
                    // once tick sees an empty queue.
                    this.pendingEvents++;
                }

                this.stopTrack(0);
                collectGarbage();
                this.stopTrack(6);
                collectGarbage();
                this.pendingAction = null;
                this.pendingData = null;
            }
            return;

            case 11:
            case 12:
            {
                enqueueEvent(0);
                enqueueEvent(19);
                enqueueEvent(5);
            }
            return;

            case 13:
            {
                this.openScreen(2);
            }
            return;

            default:
            {
            }
            return;
        }
    }

    private void initHighScores()
    {
        this.addHighScore("ACE".toCharArray(), 120000);
        this.addHighScore("KIT".toCharArray(), 110000);
        this.addHighScore("ROXY".toCharArray(), 100000);
        this.addHighScore("DEX".toCharArray(), 80000);
        this.addHighScore("FINN".toCharArray(), 60000);
        this.addHighScore("ZED".toCharArray(), 40000);
        this.addHighScore("JAY".toCharArray(), 20000);
        this.addHighScore("LOLA".toCharArray(), 10000);
        this.addHighScore("NIX".toCharArray(), 5000);
        this.addHighScore("VERA".toCharArray(), 1000);
    }

    public static final void collectGarbage()
    {
        System.gc();
    }

    public final void returnToMainMenu()
    {
        changeState(-1);
        this.setFocus(-1);
    }

    public final void resetGame()
    {
        GameScreen.resetProgress();
        GameScreen.currentLevel = -1;
        this.resetSettings();
        initHighScores();
        this.userName = new char[0];
        changeState(-1);
    }

    public final void onBackPressed()
    {
        int state = currentState();

        if (state != 10 && state != 9) {
            // && binds tighter than ||. Back in state 2 always pushes 13. In state 5 it pushes 13
            // only for menus 4, 3 or 1. The menu id is saved so that state 5 can reopen it when 13
            // is popped.
            if (state == 2 || state == 5 && (this.menuId == 4 || this.menuId == 3 || this.menuId == 1))
            {
                this.savedMode = this.menuId;
                pushState(13);
            }
        } else {
            this.pauseGame();
            eventsPaused = true;
        }

        this.clearKeys();
        this.clearPointer();
        resetInputState();
    }

    /** Loading progress as a 12-bit fixed-point fraction, or -4096 when nothing is loading. */
    private int getProgress()
    {
        if (this.pendingEvents != 0)
        {
            int result = TileView.divFixed((this.pendingEvents - this.queueCount) << 12, this.pendingEvents << 12);

            // This branch is constant-false, so the plain ratio is always returned.
            if (0 != 0)
            {
                if (0 == 0)
                {
                    return 0 + TileView.mulFixed(4096 - 0, result);
                }

                return 0;
            }

            return result;
        }
        else
        {
            return -4096;
        }
    }

    public static final void requestLevelLoad(int levelX, int levelY)
    {
        pendingLoad = true;
        pendingX = levelX;
        pendingY = levelY;
    }

    public final TileView prepareState(int nextState)
    {
        TileView menu = null;
        int state = currentState();
        int scroll = this.activeView.getSelectedIndex();

		if (state == 1 || state == 3 || state == 4 || state == 5 || state == 6)
		{
            menu = this.buildMainMenu(nextState);
		}
		else if (state == 7 || state == 10 || state == 8)
		{
            menu = this.buildListMenu(nextState);
		}
		else if (state == 13)
		{
            this.addMenuItem(2, -3, this.getText(6, this.textTable, 0), -3, -3, (Object) null, null);
            this.addMenuLabel(2, 0, this.getText(65, this.messageTable, 1), (char[][]) null, -1);
            menu = this.finishMenu();
        }

        this.layoutItem(menu, scroll);

        // Building the main menu from any other state also moves the stack top to 5.
        if (nextState == 5 && state != 5)
        {
            replaceState(5);
        }

        return menu;
    }

    public final void paintScreen(Graphics g)
    {
        try
        {
            int state = currentState();

            switch (state)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 10:
                case 11:
                case 12:
                {
                    switch (state)
                    {
                        case 1:
                        {
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

							if (this.playImage != null)
                            {
                                g.drawImage(this.playImage, (this.canvasWidth - this.playImage.getWidth()) >> 1, (this.canvasHeight - this.playImage.getHeight()) >> 1, 20);
                                g.setColor(0);
                                g.drawRect(barLeft, barTop, barWidth, barHeight);
                            }
                        }
                        break;

                        case 2:
                        {
                            g.setColor(0);
                            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                            g.drawImage(this.developerImage, (this.canvasWidth - this.developerImage.getWidth()) >> 1, (this.canvasHeight - this.developerImage.getHeight()) >> 1, 20);

							if (this.showPressKey)
                            {
                                char[][] lines = GameScreen.wrapText(this.smallFont, this.getText(65, this.messageTable, 1), this.canvasWidth, (char[][]) null);
                                int textY = this.canvasHeight - this.smallFont.getFontHeight() * lines.length;
                                MenuScreen.drawTextLines(g, this.smallFont, lines, 0, textY, this.canvasWidth, this.getTextColor(), this.getShadowColor(), true);
                            }
                        }
                        break;

                        default:
                        {
                        }
                        break;
                    }

                    int progress = getProgress();

                    if (progress != -4096)
                    {
                        int width;

                        // The background and message are drawn only on the first progress frame of
                        // each replaced state. Later frames only widen the red fill. State 1 skips
                        // this because it has its own white splash.
                        if (lastProgress == -1 && state != 1)
                        {
                            g.setColor(0);
                            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                            int messageIndex = state != 10 ? 1 : 0;
                            char[] message = this.getText(messageIndex, this.textTable, 0);

                            g.setColor(0);
                            this.smallFont.drawChars(g, message, 0, message.length, (this.canvasWidth - this.smallFont.charsWidth(message, 0, message.length)) >> 1, outerBar - this.smallFont.getFontHeight(), 20);
                        }

                        g.setColor(0xAB0009);
                        // The fill width is fillMaxWidth scaled by the 12-bit progress. For
                        // example, with fillMaxWidth 165 and progress 2048 (one half), the fill is
                        // 82 pixels.
                        width = TileView.mulFixed(fillMaxWidth << 12, progress) >> 12;
                        g.fillRect(fillX, fillY, width, fillHeight);
                        lastProgress = progress;
                        // Returning here keeps a loading screen from also running the menu paint.
                        // The break below is reached only after loading has finished.
                        return;
                    }
                }
                break;

                case 5:
                case 6:
                case 7:
                case 8:
                case 13:
                {
                    this.paintMenu(g);
                }
                break;

                case 9:
                {
                    this.paintGame(g);
                }
                return;

                default:
                {
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void paintSoftKeys(Graphics g, char[] leftLabel, char[] rightLabel)
    {
        int lineHeight = this.smallFont.getFontHeight();
        int top = this.canvasHeight - lineHeight;

        g.setClip(0, top, this.canvasWidth, lineHeight);
        g.setColor(0xFFFFFF);

        if (leftLabel != null)
        {
            this.smallFont.drawChars(g, leftLabel, 0, leftLabel.length, 1, top, 20);
        }

        if (rightLabel != null)
        {
            this.smallFont.drawChars(g, rightLabel, 0, rightLabel.length, this.canvasWidth - this.smallFont.charsWidth(rightLabel, 0, rightLabel.length) - 1, top, 20);
        }
    }

    /**
     * The background is painted only when a splash image is loaded. The return value is the height
     * used, or 0 when there is no image.
     */
    public final int paintRow(Graphics row, int y)
    {
        if (this.splashImage != null)
        {
            row.setColor(0);
            row.fillRect(0, 0, screenWidth, screenHeight);
            row.drawImage(this.splashImage, (this.canvasWidth - this.splashImage.getWidth()) >> 1, y, 20);
            return this.splashImage.getHeight();
        }

        return 0;
    }

    public final int getTickInterval()
    {
        // Menu 1 ticks once a second, while every other menu and state ticks about every 66 ms.
        return this.menuId == 1 ? 1000 : 66;
    }

    public static final boolean areAllLevelsUnlocked()
    {
        // Index 0 is not checked. Only indices 1..11 decide whether every level counts as
        // unlocked.
        for (int i = 1; i < 12; i++)
        {
            if (!GameScreen.levelsUnlocked[i])
            {
                return false;
            }
        }

        return true;
    }

    public static final void requestVibration(int duration)
    {
        pendingVibrate = true;
        pendingValue = duration;
    }

    public static final void setPendingKey(int keyCode)
    {
        pendingKey = keyCode;
    }

    public final int mapKeyToAction(int keyCode)
    {
        int state = currentState();

        // This applies in state 5 except on menus 20, 26 and 25, and in every state other than 5
        // and 9. Only keys 14..18 map to an action. Everything else returns -1.
        if (state == 5 && this.menuId != 20 && this.menuId != 26 && this.menuId != 25 || (state != 5 && state != 9))
        {
            switch (keyCode)
            {
                case 14: return 5;
                case 15: return 2;
                case 16: return 8;
                case 17: return 4;
                case 18: return 6;
                default:
                    break;
            }
        }

        return -1;
    }

    public final void saveSettings(DataOutputStream output)
    {
        try
        {
            output.writeBoolean(this.soundEnabled);
            output.writeInt(this.language);
            output.writeBoolean(this.vibrationEnabled);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public final void loadSettings(DataInputStream input)
    {
        try
        {
            this.setSoundEnabled(input.readBoolean());
            collectGarbage();
            new StringBuffer().append("loading sound preferences...").append(this.soundEnabled).toString();
            this.setLanguage(input.readInt());
            new StringBuffer().append("loading language preferences...").
                    append(this.language).toString();
            this.setVibrationEnabled(input.readBoolean());
            new StringBuffer().append("loading vibration preferences...").append(this.vibrationEnabled).toString();
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public final void loadGameData(DataInputStream input)
    {
        try
        {
            this.userName = input.readUTF().toCharArray();
            new StringBuffer().append("loading user name...").
                    append(new String(this.userName)).toString();
            int hiScoreCount = input.readInt();
            this.highScoreNames = new char[hiScoreCount][];
            this.highScores = new int[hiScoreCount];

            for (int i = 0; i < hiScoreCount; ++i)
            {
                this.highScoreNames[i] = input.readUTF().toCharArray();
                this.highScores[i] = input.readInt();
            }

            this.connectedUserName = input.readUTF().toCharArray();
            new StringBuffer().append("loading connected user name...").append(new String(this.getConnectedUserName(false))).toString();
            this.submittedScore = input.readInt();
            int index = 0;
            GameScreen.resetProgress();

            while (index < 29)
            {
                GameScreen.progressData[index] = input.readInt();
                ++index;
            }

            // Difficulty is restored from progress slot 1, so that slot has to hold it whenever
            // the progress is saved.
            GameScreen.difficulty = GameScreen.progressData[1];
            index = 0;

            while (index < 12)
            {
                GameScreen.levelsUnlocked[index] = input.readBoolean();
                ++index;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public final void saveGameData(DataOutputStream output)
    {
        try
        {
            output.writeUTF(new String(this.userName));
            // A null highScores array is written as a count of zero and no entries, which
            // loadGameData reads back as empty arrays.
            int hiScoreCount = this.highScores != null ? this.highScores.length : 0;
            output.writeInt(hiScoreCount);

            for (int i = 0; i < (this.highScores != null ? this.highScores.length : 0); ++i)
            {
                output.writeUTF(new String(this.highScoreNames[i]));
                output.writeInt(this.highScores[i]);
            }

            output.writeUTF(new String(this.getConnectedUserName(false)));
            output.writeInt(this.submittedScore);
            int index = 0;

            while (index < 29)
            {
                output.writeInt(GameScreen.progressData[index]);
                ++index;
            }

            index = 0;

            while (index < 12)
            {
                output.writeBoolean(GameScreen.levelsUnlocked[index]);
                ++index;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public final Image getBackgroundImage()
    {
        return this.splashImage;
    }

    public final Image getSplash()
    {
        return this.splashImage;
    }

    public final void setUserName(char[] name)
    {
        this.userName = name;
    }

    public final void setSplashImage(Image image)
    {
        this.splashImage = image;
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
