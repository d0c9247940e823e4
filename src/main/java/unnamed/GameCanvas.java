/*
 * Runs the game's top level as a stack of numbered states. openMenu, replaceState and popState
 * change the top of stateStack and call onStateEnter, which queues loading events, picks menu
 * screens and starts or stops sounds. runTick drives each tick: it drains the event queue for
 * about 100 ms, lets the current state move on once getProgress reports -4096 (no batch loading),
 * and then turns held keys into the static action and repeat flags. paintScreen draws the loading
 * screens and their progress bar from the geometry the constructor stores in static fields, and
 * hands menu and play states to renderFrame and drawHud. Vibration and music requests wait in
 * static pending fields until runTick carries them out in state 9. writeConfig/readConfig and
 * writeData/readData define two stream formats whose field orders must match.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends MenuScreen
{
    /**
     * Starting capacity of eventQueue, allocated whenever an event is queued onto an empty queue.
     */
    private static final int EVENT_BUFFER_SIZE = 10;
    /**
     * Slots added each time the queue is full; the boot batch of sixteen events grows the buffer
     * from 10 to 20 on the eleventh enqueue.
     */
    private static final int EVENT_BUFFER_INCR = 10;
    /**
     * Countdown before a repeated action counts as held: holdCounter is set to 3 on the first tick
     * of an action and runs 2, 1, 0 on the next three, so keyHeld turns true on the fifth
     * consecutive tick with the same action and stays true while it lasts.
     */
    private static final int REPEAT_INTERVAL = 3;
    /**
     * State 2 waits until idleTicks, the sum of runTick's elapsed values since the state was
     * entered, exceeds this before it moves on by itself.
     */
    private static final int RESET_TIMEOUT = 2000;

    /**
     * Screen geometry shared as statics: the constructor sets every one from the canvas size, so
     * other classes can read them only after a GameCanvas exists, and a second instance overwrites
     * them.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Bounds with a margin of 8 pixels before the left and top edges and 16 past the right and
     * bottom ones; for a 176-wide screen maxX is 192.
     */
    public static int minX;
    public static int minY;
    public static int maxX;
    public static int maxY;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Values named fixed carry 8 fraction bits, the pixel size shifted left by 8: 176 becomes
     * 45056 and its half 22528.
     */
    public static int fixedWidth;
    public static int fixedHeight;
    public static int halfFixedWidth;
    public static int halfFixedHeight;
    /**
     * The longSide values come from the larger dimension and the shortSide ones from the other; a
     * square screen takes the height as long side. longSideDoubleFixed is the side shifted by 9,
     * twice the fixed value.
     */
    public static int longSideDoubleFixed;
    public static int longSideFixed;
    public static int longSideHalfFixed;
    public static int longSideTwoFifthsFixed;
    public static int longSideQuarterFixed;
    public static int shortSideHalfFixed;
    public static int shortSideThirdFixed;
    public static int shortSideQuarterFixed;
    public static int scaledHeight;
    public static int outerBar;
    public static int scaledWidth;
    public static int barTop;
    public static int barLeft;
    public static int barWidth;
    public static int barHeight;
    /**
     * The fill starts 2 pixels inside the outline and is 3 pixels smaller; since MIDP drawRect
     * covers width+1 by height+1 pixels, one blank pixel remains between fill and outline on every
     * side. For 176x208 the fill is at most 120 by 5.
     */
    public static int fillY;
    public static int fillX;
    public static int fillMaxWidth;
    public static int fillHeight;
    /**
     * Counts runTick calls, including ticks whose state work threw.
     */
    public static int frameCounter = 0;
    /**
     * currentAction is the action code picked from held keys at the end of each runTick, 0 when
     * none; previousAction is the code from the tick before. resetInputState clears both.
     */
    public static int currentAction = 0;
    public static int previousAction = 0;
    /**
     * True when this tick's nonzero action equals the previous tick's.
     */
    public static boolean repeatingKey = false;
    /**
     * Ticks left before keyHeld turns true; set back to REPEAT_INTERVAL whenever the action
     * changes or is released, and left at 0 while held.
     */
    public static int holdCounter = 0;
    public static boolean keyHeld = false;
    /**
     * Set by requestVibration and carried out by runTick only while the stack top is 9, and then
     * only if vibration is enabled at that moment.
     */
    public static int pendingVibrateDuration = 0;
    public static boolean pendingVibrate = false;
    /**
     * pendingMusic, pendingSoundId and pendingLoopCount come from requestMusic; they wait until a
     * tick runs in state 9, and a second request before then overwrites the first.
     */
    public static boolean pendingMusic = false;
    public static int pendingSoundId = 0;
    public static int pendingLoopCount = 0;
    /**
     * Screen opened when state 8 is entered from 9 or 10; set through setPendingScreen.
     */
    public static int pendingScreen = 0;
    /**
     * Set true when state 5 is entered from 1 and the UNITYDEMOMODE property is exactly Y; state 2
     * then starts mission 1 through state 10 instead of opening the menu.
     */
    public static boolean demoMode = false;
    /**
     * While true, runTick leaves the event queue untouched; onBackPressed sets it in states 9 and
     * 10, so a level still loading in state 10 stops part way.
     */
    public static boolean eventsPaused = false;
    /**
     * -1 means the current loading screen has not been painted yet; replaceState resets it,
     * paintScreen then clears the screen and draws the loading text once before storing the
     * progress, so later frames only widen the bar.
     */
    public static int lastProgress = -1;
    /**
     * Set when sound is switched on from screens 1 or 40; the next entry into state 9 from 7 or 8
     * then restarts the mission track, which otherwise stays stopped after the pause.
     */
    public static boolean pendingLevelMusic = false;
    private TileView largeFont;
    /**
     * Text page 2, loaded by event 0 and handed out by getTextRows.
     */
    private char[][] textRows;
    /**
     * Null whenever the queue is empty: runTick drops it after the last event and enqueueEvent
     * allocates a new one.
     */
    private int[] eventQueue;
    /**
     * Stack of state numbers, ten deep with index 0 included. All slots and stackTop start at 0,
     * so the first state is 0; openMenu pushes, popState pops and replaceState overwrites the top.
     */
    private int[] stateStack = new int[10];
    private int queueHead;
    private int queueCount;
    /**
     * Events queued since the queue was last empty, the denominator of getProgress; state 10 adds
     * one more than it queues.
     */
    private int batchSize;
    private int stackTop = 0;
    /**
     * Elapsed time summed while in state 2; zeroed each time state 2 is entered.
     */
    private int idleTicks;
    /**
     * The inherited menu screen id held when onBackPressed pushes state 13; popping back to state
     * 5 restores that screen through setState.
     */
    private int savedMode;
    /**
     * Loaded in state 0 and drawn centred in state 1 above the bar outline; dropped when state 5
     * is entered from 2.
     */
    public Image playImage;
    /**
     * Text page 0 from event 0; the source of the lines event 10 stores and of the loading
     * messages paintScreen draws.
     */
    public char[][] textTable;
    public TileView smallFont;
    public char[] scrollUpText;
    /**
     * These Object fields, like the two scroll texts, hold lines that boot event 10 reads from
     * textTable with getTextLine; several share one line number, and each is null until that event
     * has run. arrowSprite and panelSprite are also set earlier by event 0.
     */
    public Object cursorSprite;
    public Object logoSprite;
    public Image splashImage;
    public char[] scrollDownText;
    public Object borderSprite;
    public Image developerImage;
    /**
     * Empty after boot event 1 and restartGame, replaced by readData; writeData needs it non-null.
     */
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

    /**
     * Reads the inherited canvasWidth and canvasHeight, so the canvas size must be known when the
     * object is built; every value below is derived from those two.
     */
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
        fixedWidth = screenWidth << 8;
        fixedHeight = screenHeight << 8;
        halfFixedWidth = fixedWidth >> 1;
        halfFixedHeight = fixedHeight >> 1;
        int shortSideFixed;

        // Wider than tall picks the width as long side; equal sides take the else branch.
        if (screenHeight < screenWidth)
        {
            longSideDoubleFixed = screenWidth << 9;
            longSideFixed = fixedWidth;
            longSideHalfFixed = fixedWidth >> 1;
            // Divides before doubling, so the fraction is truncated: a height of 208 gives 53248 /
            // 5 = 10649, doubled to 21298.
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

        // A quarter of whichever side the branch above chose as short; for 176x208 that is 45056 /
        // 4 = 11264.
        shortSideQuarterFixed = shortSideFixed >> 2;
        // scaledHeight and scaledWidth are the screen height and width times 10, so the percentages below
        // keep one decimal. For a 176x208 screen, outerBar = 2080*85/1000 = 176 and barTop = 177.
        // barLeft is 1760*15/1000 = 26, barWidth is 123, and barHeight is 2080*4/1000 = 8.
        scaledHeight = (screenHeight * 1000) / 100;
        outerBar = (scaledHeight * 85) / 1000;
        scaledWidth = (screenWidth * 1000) / 100;
        barTop = outerBar + 1;
        barLeft = (scaledWidth * 15) / 1000;
        barWidth = (scaledWidth * 70) / 1000;
        barHeight = (scaledHeight * 4) / 1000;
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

    /**
     * The getters below return text lines stored by event 10. handleListEvent compares soft-key
     * items with createSessionData by identity, so a confirm matches only that very array object.
     */
    public final Object getState()
    {
        return this.logoSprite;
    }

    public final Object createNetworkData()
    {
        return this.borderSprite;
    }

    public final Object createHighScoreData()
    {
        return this.titleSprite;
    }

    public final Object createAudioData()
    {
        return this.bannerSprite;
    }

    public final Object createSessionData()
    {
        return this.cursorSprite;
    }

    public final Object createInputData()
    {
        return this.scrollSprite;
    }

    public final Object getPayload()
    {
        return this.buttonSprite;
    }

    public final Object createGraphicsData()
    {
        return this.flagSprite;
    }

    public final Object createSaveData()
    {
        return this.arrowSprite;
    }

    public final Object createOptionsData()
    {
        return this.panelSprite;
    }

    public final Object createSettingsData()
    {
        return this.frameSprite;
    }

    public final Object createLevelData()
    {
        return this.backgroundSprite;
    }

    public final Object getStateValue()
    {
        return this.iconSprite;
    }

    public final Object createProfileData()
    {
        return this.highlightSprite;
    }

    public final Object createMenuData()
    {
        return this.overlaySprite;
    }

    public final char[] getScrollUpChars()
    {
        return this.scrollUpText;
    }

    public final char[] getScrollDownChars()
    {
        return this.scrollDownText;
    }

    /**
     * Reads the MIDlet-Name attribute from the descriptor or manifest and returns ?? when it is
     * absent.
     */
    public final String getTitle()
    {
        String base = GameMidlet.getInstance().getAppProperty("MIDlet-Name");

        if (base == null) {
            return "??";
        } else {
            return base;
        }
    }

    /**
     * Same lookup for MIDlet-Vendor.
     */
    public final String getMidletVendor()
    {
        String base = GameMidlet.getInstance().getAppProperty("MIDlet-Vendor");

        if (base == null) {
            return "??";
        } else {
            return base;
        }
    }

    /**
     * Same lookup for MIDlet-Version, with ?.?.? when absent.
     */
    public final String getMidletVersion()
    {
        String base = GameMidlet.getInstance().getAppProperty("MIDlet-Version");

        if (base == null) {
            return "?.?.?";
        } else {
            return base;
        }
    }

    public final char[][] getTextRows() {
        return this.textRows;
    }

    public final char[][] getTextTable() {
        return this.textTable;
    }

    /**
     * Acts only on #3000, the code boot event 1 registers with addKeyCode: it forgets the
     * connected user name and saves at once. Any other command is ignored.
     */
    public final void handleCommand(String command)
    {
        if (command.equals("#3000"))
        {
            this.connectedUserName = null;
            saveGameData(-1);
        }

    }

    /**
     * Events are kept in a circular buffer: queueHead is the oldest entry and queueCount entries
     * follow it, wrapping at the array length. When the queue is empty a fresh buffer of
     * EVENT_BUFFER_SIZE is made, and batchSize restarts at zero, so it counts the events of
     * one loading batch.
     */
    private void enqueueEvent(int event)
    {
        if (this.queueCount == 0)
        {
            this.eventQueue = new int[EVENT_BUFFER_SIZE];
            this.queueHead = 0;
            this.batchSize = 0;
        }

        int capacity = this.eventQueue.length;

        if (this.queueCount == capacity)
        {
            // Full buffer: the run from queueHead to the end is copied first, then the wrapped run
            // from 0, so the oldest event lands at index 0. With capacity 10 and head 4, slots
            // 4..9 go to 0..5, slots 0..3 to 6..9, and the new event takes slot 10.
            int[] grown = new int[capacity + EVENT_BUFFER_INCR];
            int tailLength = capacity - this.queueHead;

            System.arraycopy(this.eventQueue, this.queueHead, grown, 0, tailLength);
            System.arraycopy(this.eventQueue, 0, grown, tailLength, this.queueHead);
            this.eventQueue = grown;
            this.queueHead = 0;
            capacity += EVENT_BUFFER_INCR;
        }

        // The slot after the last queued event, wrapping: head 7 with 5 queued in 10 slots writes
        // slot 2.
        int slot = (this.queueHead + this.queueCount) % capacity;
        this.eventQueue[slot] = event;
        ++this.queueCount;
        // batchSize only goes up while the batch is running, so getProgress can divide by it
        // and get a fraction that rises toward one.
        ++this.batchSize;
    }

    /**
     * Key presses reach the menu handler only in stack states 5 and 6; other states ignore them
     * here.
     */
    public final void processInput(int keyCode)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.onKeyPressed(keyCode);
        }
    }

    /**
     * Key releases follow the same rule as presses.
     */
    public final void processEvent(int keyCode)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.onKeyReleased(keyCode);
        }
    }

    /**
     * Platform key repeats are ignored; held keys are tracked once per tick at the end of runTick
     * instead.
     */
    public final void keyRepeated(int keyCode) {}

    /**
     * Afterwards the next tick sees previousAction 0, so a key still held counts as a fresh press
     * and the REPEAT_INTERVAL delay starts over. The cheat code entry also restarts from #.
     */
    public static final void resetInputState()
    {
        keyHeld = false;
        repeatingKey = false;
        previousAction = 0;
        currentAction = 0;
        holdCounter = 0;
        BaseScreen.cheatCode = "#";
    }

    /**
     * Restores the full-screen clip, for instance after drawSoftKeys leaves it on the bottom row.
     */
    public static final void resetClip(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Pushes a state over the current one. Only state 8 sets MenuScreen.loading; pushing any other
     * state clears it. Unlike replaceState, lastProgress is kept.
     */
    public final void openMenu(int state)
    {
        int prev = stateStack[stackTop];
        stateStack[++stackTop] = state;
        MenuScreen.loading = (state == 8);
        onStateEnter(prev, state);
    }

    /**
     * Swaps the top state without changing depth; clearing lastProgress makes paintScreen redraw
     * the background and message of the new loading screen.
     */
    public final void replaceState(int state)
    {
        int prev = stateStack[stackTop];
        stateStack[stackTop] = state;
        lastProgress = -1;
        onStateEnter(prev, state);
    }

    /**
     * onStateEnter sees the removed state as previous and the one beneath as new, so returning
     * from 13 to 5 restores savedMode and returning from 13 to 2 restarts its timeout. The caller
     * gets the new top.
     */
    public final int popState()
    {
        int prev = stateStack[stackTop];
        onStateEnter(prev, stateStack[--stackTop]);
        return stateStack[stackTop];
    }

    /**
     * The stack top, not the inherited currentState field, which holds the menu screen id.
     */
    private int currentState()
    {
        return stateStack[stackTop];
    }

    public final boolean saveGameData(int updateSlot)
    {
        return this.saveStateData(updateSlot);
    }

    /**
     * Menu actions go by stack state: 5 and 6 to the inherited handler, 7 and 8 to
     * handleListAction, and any action in state 13 pops it.
     */
    public final void handleMenuAction(TileView panel, int screenId)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.onMenuCommand(panel, screenId);
        }
        else if (state == 7 || state == 8)
        {
            this.handleListAction(panel, screenId);
        }
        else if (state == 13)
        {
            popState();
        }
    }

    /**
     * Menu events follow the same split, except that state 13 ignores them.
     */
    public final void handleMenuEvent(TileView panel, int screenId, Object data)
    {
        int state = currentState();

        if (state == 5 || state == 6)
        {
            this.onMenuItem(panel, screenId, data);
        }
        else if (state == 7 || state == 8)
        {
            this.handleListEvent(screenId, data);
        }
    }

    public final char[] getUserName()
    {
        return this.userName;
    }

    /**
     * Called once per tick with the elapsed time. Loading work and state changes share one try, so
     * an exception ends that part of the tick while the key tracking below still runs.
     */
    public final void runTick(int elapsed)
    {
        try
        {
            ++frameCounter;

            // The else branch runs only when the queue is empty. It clears batchSize, so
            // getProgress returns -4096 and the waiting states can move on.
            if (0 == 0 && this.queueCount > 0)
            {
                if (! eventsPaused)
                {
                    // The loop runs at least one event even when that event alone takes longer
                    // than 100 ms, and checks the time only after each event.
                    long startTime = System.currentTimeMillis();

                    // process queued loading events for at most about 100 ms per tick
                    do
                    {
                        // Only events 2 and 5 can report failure.
                        boolean doneWith = true;
                        int eventCode = this.eventQueue[this.queueHead];

						switch (eventCode)
						{
                            case 0:
                            {
                                // Pages 0 and 2 are read here because event 10 and the loading
                                // screens take their lines from textTable.
                                this.textTable = this.loadTextPage(0);
                                this.textRows = this.loadTextPage(2);
                                this.arrowSprite = this.getTextLine(30, this.textTable, 0);
                                this.panelSprite = this.getTextLine(33, this.textTable, 0);
                            }
                            break;

                            case 1:
                            {
                                new Random(System.currentTimeMillis());
                                // Defaults come before loadConfigData; readConfig, when it runs,
                                // replaces sound, language and vibration with the stored values.
                                this.initFramesAndKeypad();
                                this.userName = new char[0];
                                this.setSoundEnabled(false);
                                this.setVibrationEnabled(true);
                                this.addKeyCode("#3000");
                                this.savedMoney = -1;
                                BaseScreen.selectedAction = -1;
                                this.selectTextFile(-1);
                                this.loadConfigData();
                                // Ten high score slots; when loadHighScores reports none read, the
                                // fixed default table is inserted.
                                this.maxNameLength = 8;
                                this.highScoreNames = new char[10][];
                                this.highScoreValues = new int[10];

                                if (this.loadHighScores() == 0)
                                {
                                    initHighScores();
                                }

                            }
                            break;

                            case 2:
                            case 5:
                            {
                                // A false result throws below before queueHead moves, so the
                                // exception is caught at the end of runTick and the same event is
                                // tried again next tick.
                                doneWith = this.loadScreenAssets(eventCode);
                            }
                            break;

                            case 3:
                            {
                                // initSounds receives the slot count, half the array length: 22
                                // strings give 11 slots.
                                this.initSounds(new String[]{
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

                                // Entries come in name and type pairs, so i >> 1 is the slot: i =
                                // 8 is slot 4, /win.mid. Empty names and slots already held are
                                // skipped, and memory is reclaimed after each stored track.
                                for (int i = 0; i < sounds.length; i += 2)
                                {
                                    if (sounds[i] != "" && ! this.hasDataChunk(i >> 1))
                                    {
                                        this.storeResource(sounds[i], sounds[i + 1], i >> 1);
                                        collectGarbage();
                                    }
                                }

                                collectGarbage();
                            }
                            break;

                            case 4:
                            {
                                // developerImage is shown in state 2 and dropped when that state
                                // moves on; splashImage backs paintSplash and both image getters.
                                splashImage = TileView.loadImage("/splash.png");
                                collectGarbage();
                                developerImage = TileView.loadImage("/developer.png");
                                collectGarbage();
                            }
                            break;

                            // No work, but event 19 is still queued by states 1, 11 and 12, so it
                            // counts as one step of their progress.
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
                                // Needs textTable, which is why the boot batch queues event 0
                                // before this one.
                                this.cursorSprite = this.getTextLine(30, this.textTable, 0);
                                this.logoSprite = this.getTextLine(33, this.textTable, 0);
                                this.borderSprite = this.getTextLine(30, this.textTable, 0);
                                this.backgroundSprite = this.getTextLine(30, this.textTable, 0);
                                this.iconSprite = this.getTextLine(31, this.textTable, 0);
                                this.buttonSprite = this.getTextLine(31, this.textTable, 0);
                                this.scrollSprite = this.getTextLine(34, this.textTable, 0);
                                this.bannerSprite = this.getTextLine(32, this.textTable, 0);
                                this.overlaySprite = this.getTextLine(30, this.textTable, 0);
                                this.titleSprite = this.getTextLine(38, this.textTable, 0);
                                this.highlightSprite = this.getTextLine(31, this.textTable, 0);
                                this.arrowSprite = this.getTextLine(30, this.textTable, 0);
                                this.panelSprite = this.getTextLine(33, this.textTable, 0);
                                this.frameSprite = this.getTextLine(30, this.textTable, 0);
                                this.flagSprite = this.getTextLine(31, this.textTable, 0);
                                this.scrollUpText = this.getTextLine(36, this.textTable, 0);
                                this.scrollDownText = this.getTextLine(37, this.textTable, 0);
                            }
                            break;

                            case 11:
                            {
                                // Fonts 72 and 81 are registered first and then wrapped; hudFont
                                // and smallFont are separate views of the same font 72. Painting
                                // with smallFont, as state 2 and drawSoftKeys do, needs this event
                                // done.
                                this.initFonts();
                                TileView.loadFont(new int[]{ 72 }, "/k800-font");
                                TileView.loadFont(new int[]{ 81 }, "/k800-large");
                                BaseScreen.hudFont =
                                        new TileView(72, false);
                                this.smallFont =
                                        new TileView(72, false);
                                this.largeFont =
                                        new TileView(81, false);
                            }
                            break;

                            case 13:
                            {
                                
                                
                                
                                
                                
                                
                                
                                
                                
                                
                            }
                            break;

                            case 15:
                            {
                                GameUtil.loadImageTable();
                            }
                            break;

                            case 16:
                            {
                                TileView.loadAnimations();
                            }
                            break;

                            case 17:
                            {
                                TileView.initWorld();
                            }
                            break;

                            case 18:
                            {
                                BaseScreen.initPools();
                            }
                            break;

                            case 20:
                            {
                                this.initPlayer();
                            }
                            break;

                            case 21:
                            {
                                this.initEnemies();
                            }
                            break;

                            case 22:
                            {
                                this.initProjectiles();
                            }
                            break;

                            case 23:
                            {
                                this.initItems();
                            }
                            break;

                            case 24:
                            {
                                this.initEffects();
                            }
                            break;

                            case 25:
                            {
                                BaseScreen.centerOnPlayer();
                            }
                            break;

                            case 26:
                            case 27:
                            case 28:
                            case 29:
                            {
                                // Each of the four level events passes its own code, so every part
                                // of the mission loads as a separate event and the bar advances
                                // once per part.
                                TileView.loadLevelPart(eventCode, BaseScreen.currentMission, BaseScreen.initDone);
                            }
                            break;

                            default:

                                // Among codes without a case only 7 has work; any other unknown
                                // code is dequeued silently.
                                if (eventCode == 7)
                                {
                                    this.loadExtras();
                                }
                        }

                        collectGarbage();

						if (!doneWith)
                            throw new IllegalArgumentException("Unable to load event id = " + this.eventQueue[this.queueHead]);

						this.queueHead = ((this.queueHead + 1) % this.eventQueue.length);

                        // After the last event the buffer is released and the loop ends even with
                        // time left. batchSize stays, so getProgress reports a full bar for the
                        // rest of this tick and the waiting state moves on only next tick.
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
                this.batchSize = 0;
            }

            this.bindListener();

            switch (currentState())
            {
                // First tick: the queue is empty and batchSize is 0, so the state moves to 1 at
                // once, and entering 1 queues the boot events.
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

                // States 1, 3 and 11 wait for their loading batch, then open the main menu state
                // 5.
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
                    this.promptVisible = true;

                    // Loading must be done and either the timeout passed or flag 14 set; the demo
                    // then plays mission 1 through state 10.
                    if (getProgress() == -4096 && (this.idleTicks > RESET_TIMEOUT || this.checkFlag(14)))
                    {
                        this.developerImage = null;

						if (! demoMode)
                        {
                            replaceState(5);
                        }
                        else
                        {
                            BaseScreen.selectedMission = 1;
                            replaceState(10);
                        }
                    }
                }
                break;

                // State 4 queues nothing, so unless a batch is still running it moves to 6 on the
                // next tick.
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
                    // this.currentState is the inherited menu screen id, not the stack top: on
                    // screen 4 with flag 14 set, the menu states hand over to state 2; otherwise
                    // the inherited input handling runs.
                    if (this.currentState == 4 && this.checkFlag(14))
                    {
                        replaceState(2);
                    }
                    else
                    {
                        this.updateInput(elapsed);
                    }
                }
                break;

                // The only place the pending vibration and music requests are carried out, after
                // the world update of the tick.
                case 9:
                {
                    this.update();
                    BaseScreen.updateLevelState();

                    if (BaseScreen.levelComplete && (BaseScreen.nextState == 2 || BaseScreen.nextState == 11))
                    {
                        BaseScreen.levelComplete = false;
                        this.showResult();
                    }

                    if (BaseScreen.exitRequested)
                    {
                        BaseScreen.exitRequested = false;
                        saveGameData(-1);
                    }

                    if (pendingVibrate)
                    {
                        pendingVibrate = false;

                        if (this.vibrationEnabled)
                        {
                            BaseScreen.vibrate(pendingVibrateDuration);
                        }
                    }

                    // Tracks requested through requestMusic are started here on the
                    // game thread, outside world updates. The old track is released before the new
                    // track starts.
                    if (pendingMusic)
                    {
                        this.stopMusic();
                        collectGarbage();
                        pendingMusic = false;
                        this.loopCount = pendingLoopCount;
                        this.playSound(pendingSoundId, 0);
                        collectGarbage();
                    }
                }
                break;

                case 10:
                {
                    // Music is stopped on every tick of state 10, not only on entry.
                    this.stopMusic();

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

        previousAction = currentAction;

        // Earlier tests win when several keys are held: keys 6 and 2 together give 3. Several keys
        // share one action code, such as 4 and 17 for 5.
        if ((currentAction = (this.isKeyHeld(4) ? 5 :
                              this.isKeyHeld(17) ? 5 :
                              this.isKeyHeld(6) ? 3 :
                              this.isKeyHeld(18) ? 3 :
                              this.isKeyHeld(2) ? 2 :
                              this.isKeyHeld(15) ? 2 :
                              this.isKeyHeld(8) ? 4 :
                              this.isKeyHeld(16) ? 4 :
                              this.isKeyHeld(5) ? 1 :
                              this.isKeyHeld(14) ? 1 :
                              this.isKeyHeld(21) ? -6 :
                              this.isKeyHeld(22) ? -7 :
                              this.isKeyHeld(0) ? 10 :
                              this.isKeyHeld(1) ? 6 :
                              this.isKeyHeld(3) ? 7 :
                              this.isKeyHeld(7) ? 8 :
                              this.isKeyHeld(9) ? 9 :
                              this.isKeyHeld(10) ? 11 :
                              this.isKeyHeld(11) ? 12 :
                              this.isKeyHeld(19) ? -8 :
                              this.isKeyHeld(20) ? -9 :
                              0
                             )) != 0 && currentAction == previousAction)
        {
            repeatingKey = true;
        }
        else
        {
            repeatingKey = false;
        }

        // With REPEAT_INTERVAL 3: a new action resets the counter to 3 and clears keyHeld, three
        // repeated ticks bring it to 0, and the next sets keyHeld, which stays true while the
        // action repeats.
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
     * Runs on every state change with the old and new top; it is the only place loading batches
     * are queued, the state-5 menu screen is chosen and sounds change on state entry.
     */
    private void onStateEnter(int previousState, int newState)
    {
        // Leaving the pause menu lets the loading events that pausing held back run again.
        if (previousState == 7)
        {
            eventsPaused = false;
        }

        switch (newState)
        {
            case 1:
            {
                // Boot batch of sixteen events, run in this order: event 0 must precede 10, which
                // reads textTable, and 2 and 5 come last through loadScreenAssets. Each finished
                // event adds 4096 / 16 = 256 to the progress.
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
                // The developer logo shows without soft keys, and its timeout restarts from zero,
                // also when state 13 is popped back onto it.
                this.leftSoftKey = null;
                this.rightSoftKey = null;
                this.idleTicks = 0;
            }
            return;

            // Leaving play for the menus: the mission track and slot 6 stop, the own images of
            // views 0 to 399 are released, and MenuScreen.arrowIcon and frameTiles are created
            // again from views 8 and 2. The loop expects all 400 views to exist.
            case 3:
            {
                this.stopSound(TileView.missionTable[52]);
                collectGarbage();
                this.stopSound(6);
                collectGarbage();
                this.initPlayer();
                this.initMap();

                for (int i = 0; i < 400; i++)
                {
                    if (TileView.views[i].ownImage != null)
                    {
                        TileView.views[i].ownImage = GameUtil.releaseImage(TileView.views[i].ownImage);
                    }
                }

                MenuScreen.arrowIcon = TileView.createView(8);
                MenuScreen.frameTiles = TileView.createView(2);
            }
            // falls through

            case 4:
            {
                // Coming from 7, 8, 9 or 10 resets the game; with the fall-through from 3, state 3
                // then queues event 5 while state 4 queues nothing.
                if (previousState == 7 || previousState == 9 || previousState == 10 || previousState == 8)
                {
                    if (MenuScreen.loading)
                    {
                        MenuScreen.loading = false;
                    }

                    BaseScreen.resetGame();
                }

                this.leftSoftKey = null;
                this.rightSoftKey = null;

                if (newState != 4)
                {
                    enqueueEvent(5);
                }
            }
            return;

            case 5:
            {
                if (MenuScreen.showing)
                {
                    MenuScreen.showing = false;
                }

                // The menu screen depends on the state left behind; a previous state not listed
                // keeps the current screen. From 2, slot 0, /title.mid, loops.
                if (previousState == 2)
                {
                    this.playImage = null;
                    this.loopCount = -1;
                    this.playSound(0, 0);
                    collectGarbage();
                    this.setState(3);
                }
                else if (previousState == 6)
                {
                    this.setState(5);
                }
                else if (previousState == 3)
                {
                    this.playSound(0, 0);
                    collectGarbage();
                    this.setState(5);
                }
                else if (previousState == 1)
                {
                    String demoProp = GameMidlet.getInstance().getAppProperty("UNITYDEMOMODE");

                    if (demoProp != null && demoProp.equals("Y"))
                    {
                        demoMode = true;
                    }

                    // The language is forced to 0 when selection is unsupported, or when it is
                    // unset before the saved settings were read. A still-unset language then opens
                    // screen 0 instead of screen 1.
                    if ((this.canSelectLanguage() && this.textIndex == -1 &&
                            !this.hasSavedLanguage())
                            || !this.canSelectLanguage())
                    {
                        this.selectTextFile(0);
                    }

                    this.setState((this.canSelectLanguage() && this.textIndex == -1) ? 0 : 1);
                }
                else if (previousState == 11)
                {
                    this.setState(6);
                }
                else if (previousState == 12)
                {
                    this.setState(1);
                }
                else if (previousState == 13)
                {
                    this.setState(savedMode);
                }
            }
            return;

            case 6:
            {
                // operatorCode must be non-null whenever a server exists. Three operator codes
                // show message 59 and send the score for selectedIndex, other operators open
                // screen 59, and without a server screen 12 opens.
                if (this.hasServer())
                {
                    if (this.operatorCode.equals("SPR") || this.operatorCode.equals("NXT") ||
                            this.operatorCode.equals("CNG"))
                    {
                        this.showMessage(59, 7);
                        this.sendScore(this.selectedIndex);
                    }
                    else
                    {
                        this.setState(59);
                    }
                }
                else
                {
                    this.setState(12);
                }
            }
            return;

            case 7:
            {
                // showing is set on every entry, but screen 39 opens only when coming from play or
                // level loading, and music stops only when coming from play; returning to 7 from 8
                // changes nothing else.
                MenuScreen.showing = true;

                if (previousState != 9 && previousState != 10)
                {
                    return;
                }

                if (previousState == 9)
                {
                    this.stopMusic();
                    collectGarbage();
                }

                this.setState(39);
            }
            return;

            case 8:
            {
                // Same guard as state 7, without marking the menu as showing.
                if (previousState != 9 && previousState != 10)
                {
                    return;
                }

                if (previousState == 9)
                {
                    this.stopMusic();
                    collectGarbage();
                }

                // Only screen ids 48..58 open a screen here. Any other pendingScreen leaves the
                // current screen unchanged.
                if (pendingScreen >= 48 && pendingScreen <= 58)
                {
                    this.setState(pendingScreen);
                }
            }
            return;

            case 9:
            {
                // From 10 the mission track, slot missionTable[52], is restarted and looped. From
                // 7 or 8 slot 0 stops and the mission track resumes only if sound was switched on
                // meanwhile. From any other state nothing happens, not even startLevel.
                if (previousState != 10)
                {
                    if (previousState != 7 && previousState != 8)
                    {
                        return;
                    }

                    this.stopSound(0);
                    collectGarbage();

                    if (pendingLevelMusic)
                    {
                        pendingLevelMusic = false;
                        this.loopCount = -1;
                        this.playSound(TileView.missionTable[52], 0);
                        collectGarbage();
                    }

                    this.startLevel();
                    return;
                }

                this.stopSound(TileView.missionTable[52]);
                collectGarbage();
                this.loopCount = -1;
                this.playSound(TileView.missionTable[52], 0);
                collectGarbage();
                this.startLevel();
            }
            return;

            case 10:
            {
                // Returning from the pause menu keeps the loaded level. Every other entry reloads
                // it with ten events, and money is cleared only when coming from 5 or 2; slots 0
                // and 6 stop in every case.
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
                    // Then it reads (11-0)/11, not -4096, because batchSize is cleared only
                    // once tick sees an empty queue.
                    this.batchSize++;
                }

                this.stopSound(0);
                collectGarbage();
                this.stopSound(6);
                collectGarbage();
                this.leftSoftKey = null;
                this.rightSoftKey = null;
            }
            return;

            case 11:
            case 12:
            {
                // Three events, so the bar moves through about a third and two thirds to full as
                // they finish.
                enqueueEvent(0);
                enqueueEvent(19);
                enqueueEvent(5);
            }
            return;

            case 13:
            {
                // State 13 only selects menu screen 2; onBackPressed pushes it and popState leaves
                // it.
                this.setState(2);
            }
            return;

            default:
            {
            }
            return;
        }
    }

    /**
     * Fixed default table, highest first, used when no scores were loaded and by restartGame.
     */
    private void initHighScores()
    {
        this.insertHighScore("ACE".toCharArray(), 120000);
        this.insertHighScore("KIT".toCharArray(), 110000);
        this.insertHighScore("ROXY".toCharArray(), 100000);
        this.insertHighScore("DEX".toCharArray(), 80000);
        this.insertHighScore("FINN".toCharArray(), 60000);
        this.insertHighScore("ZED".toCharArray(), 40000);
        this.insertHighScore("JAY".toCharArray(), 20000);
        this.insertHighScore("LOLA".toCharArray(), 10000);
        this.insertHighScore("NIX".toCharArray(), 5000);
        this.insertHighScore("VERA".toCharArray(), 1000);
    }

    /**
     * A hint to the VM; called after most resource loads and releases.
     */
    public static final void collectGarbage()
    {
        System.gc();
    }

    public final void releaseResources()
    {
        // Saves first, then clears selectedIndex through setFocus(-1).
        saveGameData(-1);
        this.setFocus(-1);
    }

    /**
     * Wipes counters, the current mission, high scores and the name, restores the default table
     * and writes the result at once.
     */
    public final void restartGame()
    {
        BaseScreen.clearCounters();
        BaseScreen.currentMission = -1;
        this.clearHighScores();
        initHighScores();
        this.userName = new char[0];
        saveGameData(-1);
    }

    public final void onBackPressed()
    {
        int state = currentState();

        // In play (9) or level loading (10) the pause opens and queued loading stops. Otherwise &&
        // binds before ||: state 2, or state 5 on menu screen 4, 3 or 1, pushes state 13 after
        // remembering the screen.
        if (state != 10 && state != 9) {
            if (state == 2 || state == 5 && (this.currentState == 4 || this.currentState == 3 || this.currentState == 1))
            {
                this.savedMode = this.currentState;
                openMenu(13);
            }
        } else {
            this.openPause();
            eventsPaused = true;
        }

        // In every case input tracking is reset, so a key still held is treated as a new press on
        // the next tick.
        this.markFlagsDirty();
        this.clearPointer();
        resetInputState();
    }

    /** Loading progress as a 12-bit fixed-point fraction, or -4096 when nothing is loading. */
    private int getProgress()
    {
        if (this.batchSize != 0)
        {
            // Finished events over the batch: 12 of 16 done gives three quarters, 3072 on the 4096
            // scale.
            int result = TileView.divFixed((this.batchSize - this.queueCount) << 12, this.batchSize << 12);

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

    /**
     * Only records the request; runTick performs it in state 9, stopping the old track first.
     */
    public static final void requestMusic(int soundId, int loops)
    {
        pendingMusic = true;
        pendingSoundId = soundId;
        pendingLoopCount = loops;
    }

    public final TileView createMenu(int screenId)
    {
        TileView menu = null;
        int state = currentState();
        // Taken before the new menu is built and passed to layoutItem with it.
        int previousKind = this.currentMenu.getMinValue();

		if (state == 1 || state == 3 || state == 4 || state == 5 || state == 6)
		{
            menu = this.createScreen(screenId);
		}
		else if (state == 7 || state == 10 || state == 8)
		{
            menu = this.buildScreen(screenId);
		}
		else if (state == 13)
		{
            this.buildDialog(2, -3, this.getTextLine(6, this.textTable, 0), -3, -3, null, null);
            this.queueTextEntry(2, 0, this.getTextLine(65, this.labelTable, 1), null, -1);
            menu = this.finishBuild();
        }

        this.layoutItem(menu, previousKind);

        // Building the main menu from any other state also moves the stack top to 5. Entering 5
        // from 6 builds the menu again; the screen takes that last build, the one FIRE reads.
        if (screenId == 5 && state != 5)
        {
            replaceState(5);
            menu = activeMenu;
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
                    // Loading states share one painter: 1 and 2 draw their own background, then
                    // each loading state adds the progress bar while a batch runs.
                    switch (state)
                    {
                        case 1:
                        {
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

							if (this.playImage != null)
                            {
                                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates
                                // are the top-left corner and halving the free space centres the
                                // image.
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
                            if (this.developerImage != null)
                            {
                                g.drawImage(this.developerImage, (this.canvasWidth - this.developerImage.getWidth()) >> 1, (this.canvasHeight - this.developerImage.getHeight()) >> 1, 20);
                            }

							if (this.promptVisible)
                            {
                                // The prompt is wrapped to the canvas width and its lines stacked
                                // up from the bottom edge.
                                char[][] lines = BaseScreen.wrapText(this.smallFont, this.getTextLine(65, this.labelTable, 1), this.canvasWidth, null);
                                int textY = this.canvasHeight - this.smallFont.getFontHeight() * lines.length;
                                MenuScreen.drawTextLines(g, this.smallFont, lines, 0, textY, this.canvasWidth, 0, lines.length, true);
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
                        if (lastProgress == -1 && state != 1)
                        {
                            g.setColor(0);
                            g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                            char[] message = this.getTextLine(state != 10 ? 1 : 0, this.textTable, 0);

                            g.setColor(0);
                            this.smallFont.drawChars(g, message, 0, message.length, (this.canvasWidth - this.smallFont.charsWidth(message, 0, message.length)) >> 1, outerBar - this.smallFont.getFontHeight(), 20);
                        }

                        g.setColor(0xAB0009);
                        // Bar width scales with progress: fillMaxWidth 120 at 3072 gives 90
                        // pixels.
                        g.fillRect(fillX, fillY, TileView.mulFixed(fillMaxWidth << 12, progress) >> 12, fillHeight);
                        lastProgress = progress;
                        // A loading screen returns here; once its batch ends, states other than 1
                        // and 2 draw nothing at all.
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
                    this.renderFrame(g);
                }
                break;

                case 9:
                {
                    this.drawHud(g);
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

    /**
     * Sets the clip to the bottom text row and leaves it there; the left label sits 1 pixel from
     * the left edge, the right label is right-aligned 1 pixel from the right, and null labels are
     * skipped.
     */
    public final void drawSoftKeys(Graphics g, char[] leftLabel, char[] rightLabel)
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
     * Clears the screen and centres the splash horizontally at y; returns its height so callers
     * can place content below, or 0 when no splash is loaded.
     */
    public final int paintSplash(Graphics g, int y)
    {
        if (this.splashImage != null)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.splashImage, (this.canvasWidth - this.splashImage.getWidth()) >> 1, y, 20);
            return this.splashImage.getHeight();
        }

        return 0;
    }

    public final int getTickInterval()
    {
        // this.currentState is the inherited menu screen id: screen 1 ticks every 1000 units,
        // every other screen every 66.
        return this.currentState == 1 ? 1000 : 66;
    }

    /**
     * Checks missions 1 to 11; entry 0 of missionsDone is not looked at.
     */
    public static final boolean areAllLevelsUnlocked()
    {
        for (int i = 1; i < 12; i++)
        {
            if (!BaseScreen.missionsDone[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Deferred like music: carried out in runTick's state 9, only if vibration is enabled then.
     */
    public static final void requestVibration(int duration)
    {
        pendingVibrate = true;
        pendingVibrateDuration = duration;
    }

    public static final void setPendingScreen(int screenId)
    {
        pendingScreen = screenId;
    }

    public final int getItemState(int keyCode)
    {
        int state = currentState();

        // && binds first: keys map in state 5 except on menu screens 20, 26 and 25, and in every
        // state other than 5 and 9; play (9) always gets -1. Key 15 in state 7 gives 2.
        if (state == 5 && this.currentState != 20 && this.currentState != 26 && this.currentState != 25 || (state != 5 && state != 9))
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

    /**
     * Config record: sound flag, language index, vibration flag, in the order readConfig reads
     * them. Any failure leaves as an unchecked throw.
     */
    public final void writeConfig(DataOutputStream output)
    {
        try
        {
            output.writeBoolean(this.soundEnabled);
            output.writeInt(this.textIndex);
            output.writeBoolean(this.vibrationEnabled);
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public final void readConfig(DataInputStream input)
    {
        try
        {
            // Each value goes through its setter, so side effects such as selecting the text file
            // happen while reading.
            this.setSoundEnabled(input.readBoolean());
            collectGarbage();
            new StringBuffer().append("loading sound preferences...").append(this.soundEnabled).toString();
            this.selectTextFile(input.readInt());
            new StringBuffer().append("loading language preferences...").
                    append(this.textIndex).toString();
            this.setVibrationEnabled(input.readBoolean());
            new StringBuffer().append("loading vibration preferences...").append(this.vibrationEnabled).toString();
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Save record, mirrored by writeData: name, score count and that many name and score pairs,
     * the connected name, money, 29 counter ints and 12 mission flags. The score arrays take the
     * size stored in the stream, not the ten slots boot allocates.
     */
    public final void readData(DataInputStream input)
    {
        try
        {
            this.userName = input.readUTF().toCharArray();
            new StringBuffer().append("loading user name...").
                    append(new String(this.userName)).toString();
            int hiScoreCount = input.readInt();
            this.highScoreNames = new char[hiScoreCount][];
            this.highScoreValues = new int[hiScoreCount];

            for (int i = 0; i < hiScoreCount; ++i)
            {
                this.highScoreNames[i] = input.readUTF().toCharArray();
                this.highScoreValues[i] = input.readInt();
            }

            this.connectedUserName = input.readUTF().toCharArray();
            new StringBuffer().append("loading connected user name...").append(new String(this.getInputText(false))).toString();
            this.savedMoney = input.readInt();
            int index = 0;
            // Counters are cleared before the 29 stored values are read over them.
            BaseScreen.clearCounters();

            while (index < 29)
            {
                BaseScreen.counters[index] = input.readInt();
                ++index;
            }
            // The mission to play is restored from progress slot 1, so that slot has to hold it
            // whenever the progress is saved.
            BaseScreen.selectedMission = BaseScreen.counters[1];
            index = 0;

            while (index < 12)
            {
                BaseScreen.missionsDone[index] = input.readBoolean();
                ++index;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    public final void writeData(DataOutputStream output)
    {
        try
        {
            // userName must not be null here; boot event 1 and restartGame set it to an empty
            // array.
            output.writeUTF(new String(this.userName));
            // A null highScoreValues array is written as a count of zero and no entries, which
            // readData reads back as empty arrays.
            output.writeInt(this.highScoreValues != null ? this.highScoreValues.length : 0);

            // highScoreNames must have at least as many entries as highScoreValues.
            for (int i = 0; i < (this.highScoreValues != null ? this.highScoreValues.length : 0); ++i)
            {
                output.writeUTF(new String(this.highScoreNames[i]));
                output.writeInt(this.highScoreValues[i]);
            }

            // The connected name is written from getInputText(false), while readData stores it
            // into connectedUserName.
            output.writeUTF(new String(this.getInputText(false)));
            output.writeInt(this.savedMoney);
            int index = 0;

            while (index < 29)
            {
                output.writeInt(BaseScreen.counters[index]);
                ++index;
            }

            index = 0;

            while (index < 12)
            {
                output.writeBoolean(BaseScreen.missionsDone[index]);
                ++index;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * Both image getters return splashImage, so setBackgroundImage changes what each returns and
     * what paintSplash draws.
     */
    public final Image getBackgroundImage()
    {
        return this.splashImage;
    }

    public final Image getSplashImage()
    {
        return this.splashImage;
    }

    public final void setUserName(char[] name)
    {
        this.userName = name;
    }

    public final void setBackgroundImage(Image image)
    {
        this.splashImage = image;
    }

    /** Boot event 7: the JAD's operator and demo properties, and the list of languages. */
    private void loadExtras()
    {
        this.loadAppProperties();
        this.loadLanguages();
    }

    /** Boot event 1, before the stores are read: the menu model and the phone keypad. */
    private void initFramesAndKeypad()
    {
        this.initFrames();
        this.initKeypad();
    }

    /** Boot event 11: the fonts need nothing before they are loaded. */
    private void initFonts()
    {
    }

    /** Boot event 8: levels are read when one starts (state 10), so nothing is prepared here. */
    private void prepareLevel()
    {
    }

    /** Boot event 9: the HUD views and the direction offsets they carry. */
    private void prepareSprites()
    {
        BaseScreen.initNodes();
    }

    /** The saved game data: names and scores fill the table; answers how many were read. */
    private int loadHighScores()
    {
        this.loadStateData();
        return this.countHighScores();
    }

    /** The saved settings have been read, so a language still unset is asked for (screen 0). */
    private boolean hasSavedLanguage()
    {
        return this.dataLoaded;
    }

    /**
     * Entering state 10: the previous level's units, nodes and effects are released, the chosen
     * mission becomes the current one and its level state is reset.
     */
    private void resetLevel()
    {
        BaseScreen.resetGame();
        BaseScreen.currentMission = BaseScreen.selectedMission;
        BaseScreen.resetLevelState();
    }

    /** The pick-ups already collected in this mission are taken from the saved slots. */
    private void resetPlayer()
    {
        BaseScreen.refreshSettings();
    }

    /** A mission started from the menus begins with no money. */
    private void resetScore()
    {
        BaseScreen.savedMoney = 0;
        BaseScreen.money = 0;
    }

    /** Level events 20-22 and 24 and the map release: the pools were emptied by resetLevel. */
    private void initPlayer()
    {
    }

    private void initEnemies()
    {
    }

    private void initProjectiles()
    {
    }

    /**
     * Level event 23, after the level parts: the objects and pick-ups that the level does not
     * start hidden (its flag 0x20 leaves them inactive) come into play; the rest wait for a
     * trigger's group.
     */
    private void initItems()
    {
        for (int i = 0; i < BaseScreen.unitCount; i++)
        {
            Tables unit = BaseScreen.units[i];

            // Only units with index 6 or 7 change; all others keep their inPlay value.
            if (unit.index == 6 || unit.index == 7)
            {
                unit.inPlay = unit.active;
            }
        }
    }

    private void initEffects()
    {
    }

    private void initMap()
    {
    }

    /** Entering play: a new level starts its intro, and play resumes where the menus left it. */
    private void startLevel()
    {
        // updateMode runs only when screenState is 0; returnToGame runs on every call.
        if (BaseScreen.screenState == 0)
        {
            BaseScreen.updateMode();
        }

        this.returnToGame();
    }

    /** levelComplete is never set, so there is no result screen to show from play. */
    private void showResult()
    {
    }

    private void setFocus(int index)
    {
        this.selectedIndex = index;
    }

    /** There is no pointer input to clear. */
    private void clearPointer()
    {
    }

    /**
     * A screen's timeout: the splash (4) moves on to the developer logo as FIRE does, the title
     * (3) to the main menu, and the server wait (22) gives up with the error screen.
     */
    public final void onScreenTimeout(int screenId)
    {
        if (screenId == 4)
        {
            replaceState(2);
        }
        else if (screenId == 3)
        {
            this.setState(5);
        }
        else if (screenId == 22)
        {
            this.resetDialogHost();
            this.onRequestFailed(0, "", 0);
        }
    }

    /** The menu painter pushes a new scroll segment for a screen; the previous one is dropped. */
    public final void updateLayout()
    {
        this.stepBackFrame();
    }

    /** The loop is being suspended: play pauses and the title screens wait behind a prompt. */
    public final void onSuspend()
    {
        this.onBackPressed();
    }

    /** FIRE on an entry of an in-game screen (states 7 and 8) whose target is its own handler. */
    private void handleListAction(TileView panel, int screenId)
    {
        // The panel's current page start is used as the chosen entry number.
        int selection = panel.getCurrentPageStart();

        switch (screenId)
        {
            // Entry 0 pops back to the state beneath, entry 1 opens screen 41; other entries do
            // nothing.
            case 39:
                if (selection == 0)
                {
                    popState();
                }
                else if (selection == 1)
                {
                    this.setState(41);
                }
                break;

            case 1:
            case 40:
            {
                // Entry 0 toggles sound and, when switched on, plays slot 10 and marks the mission
                // track to restart; any other entry toggles vibration with a 700 unit buzz. The
                // screen is then rebuilt with the cursor on the same entry.
                if (selection == 0)
                {
                    this.setSoundEnabled(!this.soundEnabled);

                    if (this.soundEnabled)
                    {
                        pendingLevelMusic = true;
                        this.playSound(10, 0);
                    }
                }
                else
                {
                    this.setVibrationEnabled(!this.vibrationEnabled);

                    if (this.vibrationEnabled)
                    {
                        BaseScreen.vibrate(700);
                    }
                }

                this.saveConfigData(-1);
                int selected = this.currentMenu.getCurrentIndex();
                this.setState(screenId);
                this.currentMenu.setCurrentIndex(selected);
            }
            break;

            case 45:
            case 49:
            {
                // Entries 6, 7 and 8 sell the air support types 14, 12 and 13.
                int type = selection == 6 ? 14 : selection == 7 ? 12 : 13;

                // Money is compared with column 11 of the type's weaponTable row and not deducted
                // here; too little money leaves the screen as it is.
                if (BaseScreen.money >= Tables.weaponTable[type][11])
                {
                    BaseScreen.reticleType = type;
                    this.setState(screenId == 45 ? 47 : 51);
                }
            }
            break;

            case 48:
                // On to the missions; with a server this leaves the mission as Quit does and ends
                // the game (state 4) so that its score is offered to the server first (state 6),
                // which then opens the list.
                if (selection == 0 && this.hasServer())
                {
                    popState();
                    replaceState(4);
                }
                else if (selection == 0)
                {
                    this.setState(52);
                }
                else if (selection == 1)
                {
                    this.setState(1);
                }
                else
                {
                    popState();
                    replaceState(3);
                }
                break;

            case 52:
                // The entry number becomes the mission number, so the list order must match
                // mission numbers.
                BaseScreen.selectedMission = selection;
                this.setState(53);
                break;

            case 53:
                // currentMission is cleared before replaceState(10), whose resetLevel copies
                // selectedMission into it.
                popState();
                BaseScreen.currentMission = -1;
                replaceState(10);
                break;

            case 14:
            case 15:
            case 16:
            case 41:
            case 44:
            case 54:
            case 56:
            case 57:
                // FIRE steps the animation until it finishes; after that it acts like the screen's
                // soft key.
                if (!this.isAnimationFinished())
                {
                    this.advanceFrame();
                }
                else
                {
                    this.handleListEvent(screenId, null);
                }
                break;

            default:
                break;
        }
    }

    /** A soft key of an in-game screen whose target is its own handler. */
    private void handleListEvent(int screenId, Object item)
    {
        switch (screenId)
        {
            case 41:
            case 44:
                this.setState(39);
                break;

            case 14:
            case 15:
            case 16:
                this.setState(44);
                break;

            case 42:
                // Items are matched by identity against the cursorSprite line from
                // createSessionData. Restarting copies the current mission into selectedMission so
                // state 10 reloads the same one.
                if (item == this.createSessionData())
                {
                    popState();
                    BaseScreen.selectedMission = BaseScreen.currentMission;
                    BaseScreen.currentMission = -1;
                    replaceState(10);
                }
                break;

            case 43:
                if (item == this.createSessionData())
                {
                    popState();
                    replaceState(3);
                }
                break;

            case 47:
            case 51:
                if (item == this.createSessionData())
                {
                    // Aiming uses the air support type stored by the purchase screen.
                    popState();
                    BaseScreen.startAiming(BaseScreen.reticleType);
                }
                break;

            case 54:
                // Mission 11 goes on to 56, every other mission to 48.
                this.setState(BaseScreen.currentMission == 11 ? 56 : 48);
                break;

            case 56:
                this.setState(57);
                break;

            case 57:
                // the end of the game: its score is sent, or the high scores shown
                popState();
                replaceState(4);
                break;

            case 58:
                if (item == this.createSessionData())
                {
                    popState();
                    replaceState(3);
                }
                else
                {
                    popState();
                }
                break;

            default:
                // Any screen without a case simply pops the state.
                popState();
                break;
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable leaves unchanged; callers
        // write throw rethrow(x), with T taken as RuntimeException, so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
