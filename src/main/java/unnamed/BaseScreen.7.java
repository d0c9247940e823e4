package unnamed;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable
{
    private volatile int	frameTick;
    public static TileView screens[];
    public static Tables units[];
    public int canvasWidth;
    public int canvasHeight;
    private static int samplingRate;
    public static boolean levelFlags[];
    public static TileView previousScreen;
    public static String statusText;
    public static TileView activeScreen;
    public static int mealIdMapping[];
    public static boolean burnerState;
    public static boolean gassed;
    public static boolean continuePrompt = false;
    public static int meatDoneness[];
    public static TileView currentScreen;
    public static int grillCollectionSize[];
    public static TileView selectionBar;
    public static int nextState;
    public static int cookingTiles;
    public static int flipDelay;
    public static int cookView;
    public static int menuIndex;
    public static int tileSize;
    public static int currentLevel;
    public static int selectedLevel;
    public static int progressCount;
    public static int extraCount;
    public static int auxState;
    private short frameData[];
    private int bufferOffset;
    private Thread gameThread;
    private StringBuffer messageBuilder;
    private char debugLines[][];
    private long lastFrameTime;
    private boolean animating;
    private boolean dataLoaded;
    private Vector eventQueue;
    private long startTime;
    private Object cacheLock;
    private Vector commandQueue;
    private long lastFrameTime2;
    private String currentMessage;
    private String currentLabel;
    private int flags2[];
    private int textOffset;
    private int currentSound;
    private TileView overlayScreen;
    public int resourceFlags[];
    public String labels[];
    public byte soundData[][];
    public boolean firstToggle;
    public boolean secondToggle;
    public char cachedRows[][];
    public char inputChars[];
    public char nameChars[];
    public TileView currentMenu;
    public int requestId;
    public int startMode;
    
    public final boolean storeResource(String s, String s1, int i)
    {
        try
        {
            // Every failure returns false and nothing is thrown. This covers an unreadable
            // resource, null data, a negative index, an index past soundData, and an already
            // filled slot.
            byte data[] = TileView.readAllBytes(s);
            if(isNonNegative(i) && data != null)
            {
                // A slot is filled once. A second store to the same index is refused and does not
                // replace the earlier data and label.
                if(soundData[i] == null)
                {
                    soundData[i] = data;
                    labels[i] = s1;
                    return true;
                }
                return false;
            }
        }
        catch(Exception exception)
        {
            return false;
        }
        return false;
    }
    
    public final void keyReleased(int i)
    {
        // While the continue prompt is up, releases are not recorded. Only releasing '5' dismisses
        // it and calls showNotify again.
        if(!continuePrompt)
        {
            recordKey(i, 2);
            return;
        }
        if(i == '5')
        {
            continuePrompt = false;
            showNotify();
        }
    }
    
    public static final void releaseItem(int i)
    {
        // Precondition: cookingTiles > 0. The count drops before indexing, so the reset item is
        // written into the last slot of the counted range, and that range shrinks by one.
        Tables item = units[i];
        createEntityAt(1, i);
        item.reset();
        units[--cookingTiles] = item;
    }
    
    public static final void resetCounters()
    {
        nextState = 0;
        menuIndex = 0;
        tileSize = 0;
        flipDelay = 0;
        // cookView resets to 2, not 0.
        cookView = 2;
        TileView.setDrag(80);
    }
    
    public final void addTextLine(String s)
    {
        commandQueue.addElement(s);
        // currentSound ends up as the length of the longest line queued so far; lines of 4 and 9
        // characters leave it at 9.
        currentSound = Math.max(s.length(), currentSound);
    }
    
    public final void showTitle(int i, int j, String s)
    {
        // The arguments are ignored; the only effect is clearing requestId to -1.
        requestId = -1;
    }
    
    public final void sizeChanged(int i, int j)  {}
    
    // The flag parameters are ignored; these overloads only delegate along a chain of constructors.
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8)
    {
        this(false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7)
    {
        this(false, false, false, false, false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    {
        this(false, false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9)
    {
        this(false, false, false, false, false, false, false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5)
    {
        this(false, false, false, false, false, false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        // Set after the delegated chain returns, so nothing earlier in the chain can overwrite it.
        startMode = 1;
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        // The delegated chain switches on full-screen mode before this line runs, so width and
        // height are read after that switch and cover the whole display.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14)
    {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2)
    {
        this(false);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12,
            boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17)
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased rather than
        // suppressing them; keyReleased depends on this.
        super(false);
        setFullScreenMode(true);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        // frameTick is zeroed only after the whole delegated chain has run.
        frameTick = 0;
    }
    
    public final TileView buildMenu(int i, int backId)
    {
        char rows[][];
        int textId;
        char table[][];
        switch(i)
        {
        case 13: // '\r'
        case 44: // ','
        {
            char noValues[][] = (char[][])null;
            beginMenu(i, -2, textAt(8, getHelpRows(), 0), -2, backId, createSettingsData(), getStateValue());
            addMenuItem(i, 0, textAt(10, getHelpRows(), 0), noValues, 14);
            addMenuItem(i, 1, textAt(9, getHelpRows(), 0), noValues, 15);
            addMenuItem(i, 8, textAt(39, getHelpRows(), 0), noValues, 16);
            addMenuItem(i, 2, textAt(15, getHelpRows(), 0), noValues, backId);
            return finishBuild();
        }

        // Cases 14 and 16 break out of the switch and finish in buildTextScreen below; every other
        // case returns from inside the switch.
        case 14: // '\016'
            rows = (char[][])null;
            textId = 83;
            table = getTextRows();
            break;

        case 15: // '\017'
            return buildTextPage(i, 84, backId);

        case 16: // '\020'
            textId = 85;
            rows = new char[3][];
            rows[0] = getLabel().toCharArray();
            rows[1] = getTitle().toCharArray();
            rows[2] = getSubtitle().toCharArray();
            table = getTextRows();
            i = 16;
            break;

        case 41: // ')'
            return buildTextPage(i, currentLevel + 192, backId);

        case 54: // '6'
        {
            char values[][] = new char[1][];
            beginMenu(i, -8, textAt(42, getHelpRows(), 0), -2, backId, createInfoData(), null);
            // best is the larger of the two counts, so the row shows "3/5" for 3 and 5 but "7/7"
            // for 7 and 5.
            int second = grillCollectionSize[1];
            int first = grillCollectionSize[0];
            int best;
            if(first > second)
                best = first;
            else
                best = second;
            values[0] = (new StringBuffer()).append("").append(first).append("/").append(best).toString().toCharArray();
            addMenuItem(i, 0, textAt(43, getHelpRows(), 0), values, -1);
            values[0] = (new StringBuffer()).append("").append(grillCollectionSize[2]).append("/")
                    .append(grillCollectionSize[3]).toString().toCharArray();
            addMenuItem(i, 1, textAt(209, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(grillCollectionSize[4]).append("/")
                    .append(grillCollectionSize[5]).toString().toCharArray();
            addMenuItem(i, 2, textAt(210, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("$").append(grillCollectionSize[6]).toString().toCharArray();
            addMenuItem(i, 3, textAt(211, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(grillCollectionSize[7]).append("/")
                    .append(grillCollectionSize[8]).toString().toCharArray();
            addMenuItem(i, 5, textAt(213, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(progressCount).append("/")
                    .append(TileView.progressTotal).toString().toCharArray();
            addMenuItem(i, 6, textAt(214, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(extraCount).append("/")
                    .append(TileView.extraTotal).toString().toCharArray();
            addMenuItem(i, 7, textAt(215, getTextRows(), 2), values, -1);
            // A negative palette entry for this level means no extra line. Otherwise a blank
            // spacer row comes before the text it indexes.
            if(TileView.palette[currentLevel + 40] >= 0)
            {
                addMenuItem(i, 8, "".toCharArray(), (char[][])null, -1);
                addMenuItem(i, 9, textAt(TileView.palette[currentLevel + 40], getTextRows(), 2), (char[][])null, -1);
            }
            return finishBuild();
        }

        case 56: // '8'
            beginMenu(i, -3, null, -2, -1, createInfoData(), null);
            addMenuItem(i, 0, textAt(52, getHelpRows(), 0), (char[][])null, 54);
            return finishBuild();

        case 57: // '9'
            beginMenu(i, -10, null, -1, -1, createInfoData(), getStateValue());
            addMenuItem(i, 0, textAt(53, getHelpRows(), 0), (char[][])null, -1);
            return finishBuild();

        default:
            return null;
        }
        return buildTextScreen(i, -10, table, 2, textId, rows, backId);
    }
    
    // Translates a key code into a key slot and records its state
    private void recordKey(int i, int j)
    {
        // Digit keys '0' to '9' map to slots 0 to 9, '*' and '#' to 10 and 11, and the listed
        // negative key codes to 14 to 22. Any other code leaves k at -1 and is dropped without
        // touching a slot.
        int k = -1;
        if(i >= 48 && i <= 57)
            k = i - 48;
        else
            switch(i)
            {
            case 42: // '*'
                k = 10;
                break;

            case -5: 
                k = 14;
                break;

            case 35: // '#'
                k = 11;
                break;

            case -1: 
                k = 15;
                break;

            case -2: 
                k = 16;
                break;

            case -3: 
                k = 17;
                break;

            case -4: 
                k = 18;
                break;

            case -8: 
                k = 19;
                break;

            case -11: 
                k = 20;
                break;

            case -6: 
                k = 21;
                break;

            case -7: 
                k = 22;
                break;
            }
        // Key callbacks arrive on the platform's event thread, separate from gameThread, so slot
        // writes are made under cacheLock.
        synchronized(cacheLock)
        {
            // State 1 replaces the slot's bits, while any other state is ORed in. keyReleased
            // passes 2, so a release that lands before a press has been read keeps both bits
            // instead of erasing the press.
            if(k != -1)
                if(j != 1)
                    flags2[k] |= j;
                else
                    flags2[k] = j;
        }
    }
    
    public static void openUrl(String s)
    {
        // If platformRequest throws, destroyApp is never reached and the app keeps running. The
        // exception is dropped.
        try
        {
            ((MIDlet)GameMidlet.getInstance()).platformRequest(s);
            GameMidlet.getInstance().destroyApp(true);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }
    
    public final TileView buildScreen(int i)
    {
        TileView menu = currentMenu;
        switch(i)
        {
            case 1: // '\001'
            case 40: // '('
            {
                int backId;
                char title[];
                // Both ids share the title and differ only in the back target: 48 for id 1 and 39
                // for id 40.
                if(i == 1)
                {
                    backId = 48;
                    title = textAt(47, getHelpRows(), 0);
                } else
                {
                    title = textAt(47, getHelpRows(), 0);
                    backId = 39;
                }
                beginMenu(i, -2, title, -2, backId, createSettingsData(), getStateValue());
                int firstText;
                if(!firstToggle)
                    firstText = 27;
                else
                    firstText = 26;
                addMenuItem(i, 0, textAt(firstText, getHelpRows(), 0), (char[][])null, -1);
                int secondText;
                if(secondToggle)
                    secondText = 28;
                else
                    secondText = 29;
                char noValues[][] = (char[][])null;
                addMenuItem(i, 1, textAt(secondText, getHelpRows(), 0), (char[][])null, -1);
                char backText[] = textAt(15, getHelpRows(), 0);
                int target;
                if(i != 1)
                    target = 39;
                else
                    target = 48;
                addMenuItem(i, 2, backText, noValues, target);
                return finishBuild();
            }

            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
                return buildMenu(i, 44);

            case 39: // '\''
            {
                // Opening this menu clears any pending notice.
                if(GameFlags.pendingNotice)
                    GameFlags.pendingNotice = false;
                char noValues[][] = (char[][])null;
                beginMenu(39, -2, textAt(6, getHelpRows(), 0), -2, -1, createSettingsData(), getStateValue());
                addMenuItem(39, 0, textAt(3, getHelpRows(), 0), noValues, -1);
                // The entry with id 1 is offered only when currentLevel is above 0.
                if(currentLevel > 0)
                    addMenuItem(39, 1, textAt(49, getHelpRows(), 0), noValues, -1);
                addMenuItem(39, 46, textAt(46, getHelpRows(), 0), noValues, 40);
                addMenuItem(39, 47, textAt(50, getHelpRows(), 0), noValues, 42);
                addMenuItem(39, 48, textAt(22, getHelpRows(), 0), noValues, 44);
                addMenuItem(39, 49, textAt(5, getHelpRows(), 0), noValues, 43);
                return finishBuild();
            }

            case 41: // ')'
            case 44: // ','
                return buildMenu(i, 39);

            case 42: // '*'
            {
                beginMenu(42, -3, null, -1, 39, createSessionData(), getState());
                addMenuItem(42, 0, textAt(51, getHelpRows(), 0), (char[][])null, -1);
                return finishBuild();
            }

            case 43: // '+'
            {
                beginMenu(43, -3, null, -1, 39, createSessionData(), getState());
                addMenuItem(43, 0, textAt(4, getHelpRows(), 0), (char[][])null, -1);
                return finishBuild();
            }

            case 45: // '-'
            case 49: // '1'
            {
                char title[] = textAt(7, getHelpRows(), 0);
                int backId;
                if(i == 45)
                    backId = 39;
                else
                    backId = -1;
                beginMenu(i, -2, title, -2, backId, createSettingsData(), getStateValue());
                char values[][] = new char[1][];
                // Each entry appears only once currentLevel reaches its palette threshold. The
                // price text starts with a newline so it sits below the entry text.
                if(TileView.palette[14] <= currentLevel)
                {
                    values[0] = (new StringBuffer()).append("\n$").append(Tables.emptyRows[14][11]).toString().toCharArray();
                    addMenuItem(i, 6, textAt(204, getTextRows(), 2), values, -1);
                }
                if(TileView.palette[12] <= currentLevel)
                {
                    values[0] = (new StringBuffer()).append("\n$").append(Tables.emptyRows[12][11]).toString().toCharArray();
                    addMenuItem(i, 7, textAt(205, getTextRows(), 2), values, -1);
                }
                if(TileView.palette[13] <= currentLevel)
                {
                    values[0] = (new StringBuffer()).append("\n$").append(Tables.emptyRows[13][11]).toString().toCharArray();
                    addMenuItem(i, 8, textAt(206, getTextRows(), 2), values, -1);
                }
                return finishBuild();
            }

            case 47: // '/'
            case 51: // '3'
            {
                int backId;
                if(i == 47)
                    backId = 45;
                else
                    backId = 49;
                // Both ids build menu 51 and differ only in where back leads: 45 from id 47, 49
                // from id 51.
                beginMenu(51, -3, null, -1, backId, createSessionData(), getState());
                addMenuItem(51, 0, textAt(216, getTextRows(), 2), (char[][])null, -1);
                return finishBuild();
            }

            case 48: // '0'
            {
                beginMenu(48, -2, textAt(44, getHelpRows(), 0), -2, 54, createSettingsData(), getStateValue());
                if(!PhoneCanvasB.allLevelsUnlocked())
                    addMenuItem(48, 0, textAt(45, getHelpRows(), 0), (char[][])null, -1);
                addMenuItem(48, 1, textAt(46, getHelpRows(), 0), (char[][])null, -1);
                addMenuItem(48, 2, textAt(5, getHelpRows(), 0), (char[][])null, -1);
                return finishBuild();
            }

            case 52: // '4'
            {
                // Highest level the player may pick from
                int level;
                // In gassed mode this reads meatDoneness[12], clamped to 0. Otherwise a set
                // levelFlags[11] gives 11. Failing that, meatDoneness[22] is used as is when its
                // own flag is set and one lower when it is not; 5 with levelFlags[5] false gives
                // 4. A value of zero or less gives 0.
                if(!gassed)
                {
                    if(!levelFlags[11])
                    {
                        if(meatDoneness[22] > 0)
                        {
                            if(levelFlags[meatDoneness[22]])
                                level = meatDoneness[22];
                            else
                                level = meatDoneness[22] - 1;
                        } else
                        {
                            level = 0;
                        }
                    } else
                    {
                        level = 11;
                    }
                } else
                {
                    level = meatDoneness[12];
                    if(level < 0)
                        level = 0;
                }
                beginMenu(52, -2, textAt(45, getHelpRows(), 0), -2, -1, createSettingsData(), getStateValue());
                // Entry k (1 to 11) is listed in three cases. In demo mode it is listed for k up
                // to 3. When gassed, it is listed once level reaches palette[28 + k]. When not
                // gassed, it needs levelFlags[k] false and level at that same threshold.
                if(PhoneCanvasB.demoMode || gassed && level >= TileView.palette[29] || !gassed &&
                        !levelFlags[1] && level >= TileView.palette[29])
                    addMenuItem(52, 1, textAt(181, getTextRows(), 2), (char[][])null, -1);
                if(PhoneCanvasB.demoMode || gassed && level >= TileView.palette[30] || !gassed &&
                        !levelFlags[2] && level >= TileView.palette[30])
                    addMenuItem(52, 2, textAt(182, getTextRows(), 2), (char[][])null, -1);
                if(PhoneCanvasB.demoMode || gassed && level >= TileView.palette[31] || !gassed &&
                        !levelFlags[3] && level >= TileView.palette[31])
                    addMenuItem(52, 3, textAt(183, getTextRows(), 2), (char[][])null, -1);
                // Demo mode never lists entries beyond the first three.
                if(!PhoneCanvasB.demoMode)
                {
                    if(gassed && level >= TileView.palette[32] || !gassed &&
                            !levelFlags[4] && level >= TileView.palette[32])
                        addMenuItem(52, 4, textAt(184, getTextRows(), 2), (char[][])null, -1);
                    if(gassed && level >= TileView.palette[33] || !gassed &&
                            !levelFlags[5] && level >= TileView.palette[33])
                        addMenuItem(52, 5, textAt(185, getTextRows(), 2), (char[][])null, -1);
                    if(gassed && level >= TileView.palette[34] || !gassed &&
                            !levelFlags[6] && level >= TileView.palette[34])
                        addMenuItem(52, 6, textAt(186, getTextRows(), 2), (char[][])null, -1);
                    if(gassed && level >= TileView.palette[35] || !gassed &&
                            !levelFlags[7] && level >= TileView.palette[35])
                        addMenuItem(52, 7, textAt(187, getTextRows(), 2), (char[][])null, -1);
                    if(gassed && level >= TileView.palette[36] || !gassed &&
                            !levelFlags[8] && level >= TileView.palette[36])
                        addMenuItem(52, 8, textAt(188, getTextRows(), 2), (char[][])null, -1);
                    if(gassed && level >= TileView.palette[37] || !gassed &&
                            !levelFlags[9] && level >= TileView.palette[37])
                        addMenuItem(52, 9, textAt(189, getTextRows(), 2), (char[][])null, -1);
                    if(gassed && level >= TileView.palette[38] || !gassed &&
                            !levelFlags[10] && level >= TileView.palette[38])
                        addMenuItem(52, 10, textAt(190, getTextRows(), 2), (char[][])null, -1);
                    if(gassed && level >= TileView.palette[39] || !gassed &&
                            !levelFlags[11] && level >= TileView.palette[39])
                        addMenuItem(52, 11, textAt(191, getTextRows(), 2), (char[][])null, -1);
                }
                return finishBuild();
            }

            case 53: // '5'
                return buildDetailPage(i, selectedLevel + 192, 52);

            case 54: // '6'
                // On level 11, back from this page goes to 56 instead of 48.
                if(currentLevel == 11)
                    return buildMenu(i, 56);
                return buildMenu(i, 48);

            case 56: // '8'
                return buildMenu(i, -1);

            case 57: // '9'
                return buildMenu(i, -1);

            case 58: // ':'
            {
                beginMenu(58, -3, null, -1, -1, createSessionData(), getState());
                addMenuItem(58, 0, textAt(4, getHelpRows(), 0), (char[][])null, -1);
                return finishBuild();
            }

            case 59: // ';'
            {
                beginMenu(59, -3, null, -1, -1, createSessionData(), getState());
                addMenuItem(59, 0, textAt(4, getHelpRows(), 0), (char[][])null, -1);
                return finishBuild();
            }

            // Unknown ids return the current menu unchanged.
            default:
                return menu;
        }
    }
    
    public static final boolean matchesRange(int i, int j, int k, int l, int i1)
    {
        return spawnActor(i, j, k, l, i1, 0, -1, -1, -1, 0, 0, -1, -1, -1);
    }
    
    public abstract void drawHeaderText(Graphics graphics, char ac[], char ac1[]);
    
    public abstract boolean isItemEnabled(int i);
    
    public abstract char[][] getTextRows();
    
    public abstract char[][] getHelpRows();
    
    public abstract TileView getCurrentScreen();
    
    public abstract int getItemCount();
    
    public abstract int getSelectedIndex();
    
    public abstract String getTitle();
    
    public abstract String getSubtitle();
    
    public abstract String getLabel();
    
    public abstract char[] getLabelChars();
    
    public abstract Object getState();
    
    public abstract Object getStateValue();
    
    public abstract void applyValue(TileView tileview, int i);
    
    public abstract void refreshScreen();
    
    public abstract void writeState(DataOutputStream dataoutputstream);
    
    public abstract void setMode(int i);
    
    public abstract void setItemState(int i);
    
    public abstract int getItemState(int i);
    
    public abstract void setUserName(char ac[]);
    
    public abstract TileView getPreviousScreen();
    
    public abstract Object getPayload();
    
    public abstract void updateLayout();
    
}
