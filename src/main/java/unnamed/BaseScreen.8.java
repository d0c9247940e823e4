package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract canvas that builds the game's dialog screens. The static fields are shared by every
 * instance.
 */
public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable {
    public static final TileView[] screens;
    public static final Tables[] units;
    public int canvasWidth;
    private static int sceneState;
    private static int itemCount;
    public static Tables player;
    public static String statusText;
    public static boolean[] actionFlags;
    public static Vector itemNames;
    public static String message;
    public static boolean frozen;
    public static int[] counters;
    public static Tables currentTable;
    public static TileView backScreen;
    public static boolean busyFlag;
    public static boolean flashing;
    public static int baseOffset;
    private int bufferOffset;
    private StringBuffer messageBuilder;
    private long lastFrameTime;
    private boolean waiting;
    private Vector eventQueue;
    private long lastTickTime;
    private Object cacheLock;
    private int introTimer;
    private Vector commandQueue;
    private long lastUpdateTime;
    private String currentLabel;
    private int backStateId;
    private TileView builder;
    public int[] cacheTimes;
    public byte[][] soundData;
    public boolean busy;
    public boolean isConnected;
    public boolean altLabels;
    public int lastChoice;
    public char[][] labelTable;
    public char[][] menuLines;
    public char[] confirmLabel;
    public String operatorCode;
    public char[] backLabel;
    public char[] caption;
    public char[] descriptionLabel;
    public boolean isDirty;
    public TileView detailScreen;
    public TileView activeMenu;
    public TileView logoSprite;
    public int statusValue;

    /**
     * Builds the screen for screenId. Ids 0 to 21 and 62 to 63 need no server. Ids 22 to 38 and 59
     * to 61 are built only when hasServer() is true. Each build calls buildDialog first, then
     * queueTextEntry for its lines, then finishBuild(). Any id not built, including 9 and ids that
     * fail a guard, returns activeMenu as it was on entry.
     */
    public final TileView createScreen(int screenId) {
        // Screens that are not built here hand back the menu held on entry
        TileView menu = this.activeMenu;
        switch (screenId) {
            case 0: {
                // Without multiple players, screens 0 and 18 are not built and the entry menu is
                // returned.
                if (hasMultiplePlayers()) {
                    buildDialog(0, -2, null, -2, -3, createSettingsData(), getStateValue());
                    // One entry per option, ids 0 to itemCount - 1. With itemCount 0 the dialog
                    // has no entries.
                    for (int i = 0; i < itemCount; i++) {
                        queueTextEntry(0, i, getOption(i), (char[][]) null, -1);
                    }
                    return finishBuild();
                }
                return menu;
            }
            case 1: {
                buildDialog(1, -3, null, -2, -1, createSaveData(), createOptionsData());
                char[][] timerText = new char[1][];
                // The intro timer is passed as decimal text, the single parameter of line 68 or
                // 69.
                timerText[0] = Integer.toString(introTimer).toCharArray();
                queueTextEntry(1, 0, getTextLine(!isConnected ? 68 : 69, this.labelTable, 1), timerText, -1);
                TileView screen = finishBuild();
                screen.setLimit(1000);
                return screen;
            }
            case 3: {
                buildDialog(3, -6, null, -3, -3, createAudioData(), getStateValue());
                // When isDirty is false, an empty line is still queued, so the dialog always has
                // entry 0.
                char[] text = isDirty ? getTextLine(65, this.labelTable, 1) : "".toCharArray();
                queueTextEntry(3, 0, text, (char[][]) null, -1);
                TileView screen = finishBuild();
                screen.setLimit(600);
                screen.setNext(10000);
                return screen;
            }
            case 4: {
                buildDialog(4, -7, null, -3, -3, (Object) null, getStateValue());
                char[] text = isDirty ? getTextLine(65, this.labelTable, 1) : "".toCharArray();
                queueTextEntry(4, 0, text, (char[][]) null, 3);
                TileView screen = finishBuild();
                screen.setLimit(600);
                screen.setNext(2000);
                return screen;
            }
            case 5: {
                buildDialog(5, -2, null, -2, 17, createSettingsData(), getPayload());
                queueTextEntry(5, 1, getTextLine(66, this.labelTable, 1), (char[][]) null, -1);
                // Entry 0 needs a nonempty getTitle2(), at least one locked level and no demo
                // mode. It is queued after entry 1, so queue order need not follow entry ids.
                if (getTitle2().length != 0 && !GameCore.allLevelsUnlocked() && !GameCore.demoMode) {
                    queueTextEntry(5, 0, getTextLine(63, this.labelTable, 1), (char[][]) null, -1);
                }
                // Demo mode drops entries 2, 35, 4 and 7. Entries 1, 3, 6 and 9 are always
                // present.
                if (!GameCore.demoMode) {
                    queueTextEntry(5, 2, getTextLine(64, this.labelTable, 1), (char[][]) null, -1);
                    if (hasServer() && !busy) {
                        int lineId;
                        // operatorCode must be non-null whenever these comparisons run. Otherwise
                        // equals() is called on null and throws NullPointerException.
                        if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                            lineId = 98;
                        } else if (operatorCode.equals("CNG")) {
                            lineId = 97;
                        } else {
                            lineId = 128;
                        }
                        queueTextEntry(5, 35, getTextLine(lineId, getTextRows(), 2), (char[][]) null, 35);
                    }
                }
                isServerReady();
                queueTextEntry(5, 3, getTextLine(67, this.labelTable, 1), (char[][]) null, 6);
                if (!GameCore.demoMode) {
                    // getAppProperty returns null when the property is absent from the descriptor
                    // or manifest. In that case the entry with id 4 is left out.
                    boolean hasCatalog = ((MIDlet) GameMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL") != null;
                    if (hasCatalog) {
                        queueTextEntry(5, 4, getTextLine(71, this.labelTable, 1), (char[][]) null, 10);
                    }
                    if (!hasServer()) {
                        queueTextEntry(5, 7, getTextLine(75, this.labelTable, 1), (char[][]) null, 11);
                    }
                }
                queueTextEntry(5, 6, getTextLine(22, getHelpRows(), 0), (char[][]) null, 13);
                queueTextEntry(5, 9, getTextLine(16, getHelpRows(), 0), (char[][]) null, 17);
                return finishBuild();
            }
            case 6: {
                isServerReady();
                buildDialog(6, -2, getTextLine(61, this.labelTable, 1), -2, 5, createSettingsData(), getStateValue());
                if (isServerReady()) {
                    queueTextEntry(6, 0, getTextLine(76, this.labelTable, 1), (char[][]) null, -1);
                }
                if (0 != 0) {
                    queueTextEntry(6, 5, getTextLine(-1, this.labelTable, 1), (char[][]) null, 9);
                }
                // These two labels follow the current values of isConnected and altLabels, so a
                // toggle shows up only after a rebuild.
                queueTextEntry(6, 1, getTextLine(!isConnected ? 27 : 26, getHelpRows(), 0), (char[][]) null, -1);
                queueTextEntry(6, 2, getTextLine(!altLabels ? 29 : 28, getHelpRows(), 0), (char[][]) null, -1);
                queueTextEntry(6, 3, getTextLine(58, getHelpRows(), 0), (char[][]) null, -1);
                queueTextEntry(6, 4, getTextLine(15, getHelpRows(), 0), (char[][]) null, 5);
                return finishBuild();
            }
            case 7: {
                MenuScreen.loading = false;
                int level;
                // Not frozen: actionFlags[11] forces level 11. Otherwise counters[22] is used as
                // an index into actionFlags, so it must stay below actionFlags.length.
                if (!frozen) {
                    if (!actionFlags[11]) {
                        if (counters[22] > 0) {
                            // A clear flag at that index drops the level by one. With counters[22]
                            // = 4 and actionFlags[4] false, level is 3. With actionFlags[4] true,
                            // level is 4.
                            level = actionFlags[counters[22]] ? counters[22] : counters[22] - 1;
                        } else {
                            level = 0;
                        }
                    } else {
                        level = 11;
                    }
                } else {
                    // Frozen: the level comes from counters[12]. A negative value is raised to 0
                    // so it compares as the lowest level against the palette thresholds.
                    level = counters[12];
                    if (level < 0) {
                        level = 0;
                    }
                }
                buildDialog(7, -2, getTextLine(45, getHelpRows(), 0), -2, 5, createSettingsData(), getStateValue());
                // Entry k (1 to 11) pairs with threshold TileView.palette[28 + k] and text line
                // 180 + k. It shows in demo mode, or when frozen and level reaches the threshold,
                // or when not frozen, actionFlags[k] is clear and level reaches the threshold. &&
                // binds tighter than ||, so each condition splits into those three alternatives.
                if (GameCore.demoMode || frozen && level >= TileView.palette[29] || !frozen && !actionFlags[1] && level >= TileView.palette[29])
                    queueTextEntry(7, 1, getTextLine(181, getTextRows(), 2), (char[][]) null, -1);
                if (GameCore.demoMode || frozen && level >= TileView.palette[30] || !frozen && !actionFlags[2] && level >= TileView.palette[30])
                    queueTextEntry(7, 2, getTextLine(182, getTextRows(), 2), (char[][]) null, -1);
                if (GameCore.demoMode || frozen && level >= TileView.palette[31] || !frozen && !actionFlags[3] && level >= TileView.palette[31])
                    queueTextEntry(7, 3, getTextLine(183, getTextRows(), 2), (char[][]) null, -1);
                // Entries 4 to 11 are never offered in demo mode, so demo mode shows exactly
                // entries 1 to 3.
                if (!GameCore.demoMode) {
                    if (frozen && level >= TileView.palette[32] || !frozen && !actionFlags[4] && level >= TileView.palette[32])
                        queueTextEntry(7, 4, getTextLine(184, getTextRows(), 2), (char[][]) null, -1);
                    if (frozen && level >= TileView.palette[33] || !frozen && !actionFlags[5] && level >= TileView.palette[33])
                        queueTextEntry(7, 5, getTextLine(185, getTextRows(), 2), (char[][]) null, -1);
                    if (frozen && level >= TileView.palette[34] || !frozen && !actionFlags[6] && level >= TileView.palette[34])
                        queueTextEntry(7, 6, getTextLine(186, getTextRows(), 2), (char[][]) null, -1);
                    if (frozen && level >= TileView.palette[35] || !frozen && !actionFlags[7] && level >= TileView.palette[35])
                        queueTextEntry(7, 7, getTextLine(187, getTextRows(), 2), (char[][]) null, -1);
                    if (frozen && level >= TileView.palette[36] || !frozen && !actionFlags[8] && level >= TileView.palette[36])
                        queueTextEntry(7, 8, getTextLine(188, getTextRows(), 2), (char[][]) null, -1);
                    if (frozen && level >= TileView.palette[37] || !frozen && !actionFlags[9] && level >= TileView.palette[37])
                        queueTextEntry(7, 9, getTextLine(189, getTextRows(), 2), (char[][]) null, -1);
                    if (frozen && level >= TileView.palette[38] || !frozen && !actionFlags[10] && level >= TileView.palette[38])
                        queueTextEntry(7, 10, getTextLine(190, getTextRows(), 2), (char[][]) null, -1);
                    if (frozen && level >= TileView.palette[39] || !frozen && !actionFlags[11] && level >= TileView.palette[39])
                        queueTextEntry(7, 11, getTextLine(191, getTextRows(), 2), (char[][]) null, -1);
                }
                return finishBuild();
            }
            case 8:
                return buildPrompt(screenId, baseOffset + 192, 7);
            case 9:
                return menu;
            case 10: {
                buildDialog(10, -3, null, -1, 5, getBackLabel(), getState());
                queueTextEntry(10, 0, getTextLine(70, this.labelTable, 1), (char[][]) null, -1);
                return finishBuild();
            }
            case 11:
                return buildSimpleScreen(11, null, -2, getStateValue(), 5);
            case 12:
                return buildSimpleScreen(12, null, -2, null, -3);
            case 13:
                return buildListScreen(screenId, 5);
            case 14:
            case 15:
                return buildListScreen(screenId, 13);
            case 16: {
                // The three detail strings are gathered when the screen is built. They fill the
                // parameters of line 85.
                char[][] details = {getCacheTimeText().toCharArray(), getPayloadText().toCharArray(), getSubtitleText().toCharArray()};
                return buildTextScreen(16, -10, getTextRows(), 2, 85, details, 13);
            }
            case 17: {
                buildDialog(17, -3, null, -1, 5, getBackLabel(), getState());
                queueTextEntry(17, 0, getTextLine(79, this.labelTable, 1), (char[][]) null, -1);
                return finishBuild();
            }
            case 18: {
                if (hasMultiplePlayers()) {
                    buildDialog(18, -2, getTextLine(62, this.labelTable, 1), -2, 6, createSettingsData(), getStateValue());
                    for (int i = 0; i < itemCount; i++) {
                        queueTextEntry(18, i, getOption(i), (char[][]) null, -1);
                    }
                    // The options use ids 0 to itemCount - 1. The back entry is given id itemCount
                    // + 1.
                    queueTextEntry(18, itemCount + 1, getTextLine(15, getHelpRows(), 0), (char[][]) null, 6);
                    return finishBuild();
                }
                return menu;
            }
            case 19: {
                hasServer();
                buildDialog(19, -3, null, -1, 5, getBackLabel(), getState());
                queueTextEntry(19, 0, getTextLine(73, this.labelTable, 1), (char[][]) null, -1);
                return finishBuild();
            }
            case 20: {
                char[] caption = this.caption;
                char[] text;
                // The '_' is added only while canAcceptText() is false. Otherwise the caption
                // array itself is queued, without a copy.
                if (!canAcceptText()) {
                    // Shows the caption with a trailing '_'
                    text = new char[caption.length + 1];
                    System.arraycopy(caption, 0, text, 0, caption.length);
                    text[text.length - 1] = '_';
                } else {
                    text = caption;
                }
                // Before any caption is typed, the dialog gets command -3, no left data and the
                // state value on the right. Once the caption has a character, it switches to -1
                // with settings data and input data.
                int okCommand = this.caption.length == 0 ? -3 : -1;
                Object left = this.caption.length == 0 ? null : createSettingsData();
                Object right = this.caption.length != 0 ? getInputData() : getStateValue();
                buildDialog(20, -4, null, okCommand, -1, left, right);
                queueTextEntry(20, 0, getTextLine(72, this.labelTable, 1), (char[][]) null, -1);
                queueTextEntry(20, 1, text, (char[][]) null, -1);
                return finishBuild();
            }
            case 21: {
                buildDialog(21, -3, null, -2, -3, createAudioData(), getStateValue());
                queueTextEntry(21, 0, getTextLine(78, this.labelTable, 1), (char[][]) null, -1);
                return finishBuild();
            }
            case 62: {
                buildDialog(62, -3, null, -2, -1, getBackLabel(), getState());
                queueTextEntry(62, 0, getTextLine(59, getHelpRows(), 0), (char[][]) null, -1);
                return finishBuild();
            }
            case 63: {
                buildDialog(63, -3, null, -2, -1, createAudioData(), null);
                queueTextEntry(63, 0, getTextLine(60, getHelpRows(), 0), (char[][]) null, -1);
                return finishBuild();
            }
            default:
                break;
        }
        // The remaining screens exist only with a server
        if (!hasServer()) {
            return menu;
        }
        switch (screenId) {
            case 22: {
                char[] title = getTextLine(88, getTextRows(), 2);
                // With bufferOffset at -1, the right command is -3 and no right data is given.
                // Otherwise it is -1 with the back-state data.
                int rightCommand = bufferOffset == -1 ? -3 : -1;
                Object right = bufferOffset == -1 ? null : getBackStateData();
                buildDialog(22, -3, title, -3, rightCommand, null, right);
                queueTextEntry(22, 0, getTextLine(87, getTextRows(), 2), (char[][]) null, -1);
                TileView screen = finishBuild();
                screen.setNext(60000);
                return screen;
            }
            case 23: {
                buildDialog(23, -2, getTextLine(113, getTextRows(), 2), -1, -3, createSettingsData(), getStateValue());
                // The heading line and the detail text are joined with a single space into one
                // entry.
                char[] text = new StringBuffer().append(new String(getTextLine(89, getTextRows(), 2))).append(" ")
                        .append(new String(getDetailText(true))).toString().toCharArray();
                queueTextEntry(23, 0, text, (char[][]) null, -1);
                return finishBuild();
            }
            case 24: {
                buildDialog(24, -2, getTextLine(112, getTextRows(), 2), -1, -3, createSettingsData(), getStateValue());
                int lineId;
                if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                    lineId = 91;
                } else if (operatorCode.equals("CNG")) {
                    lineId = 90;
                } else {
                    lineId = 129;
                }
                queueTextEntry(24, 0, getTextLine(lineId, getTextRows(), 2), (char[][]) null, -1);
                queueTextEntry(24, 1, getTextLine(114, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 25: {
                // Operators other than CNG, SPR and NXT get a two-entry form (ids 1 and 2) with
                // the cursor at 0. Those three operators also get the description label as entries
                // 3 and 4.
                if (!operatorCode.equals("CNG") && !operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
                    char[] text = this.caption;
                    if (!canAcceptText()) {
                        char[] grown = new char[text.length + 1];
                        System.arraycopy(text, 0, grown, 0, text.length);
                        grown[grown.length - 1] = '_';
                        text = grown;
                    }
                    char[] title = getTextLine(92, getTextRows(), 2);
                    Object left = this.caption.length != 0 ? createSettingsData() : null;
                    Object right = this.caption.length == 0 ? getStateValue() : getInputData();
                    buildDialog(25, -4, title, -1, -1, left, right);
                    queueTextEntry(25, 1, getTextLine(93, getTextRows(), 2), (char[][]) null, -1);
                    queueTextEntry(25, 2, text, (char[][]) null, -1);
                    TileView screen = finishBuild();
                    screen.setCurrentIndex(0);
                    return screen;
                }
                char[] text = this.caption;
                if (!canAcceptText()) {
                    char[] grown = new char[text.length + 1];
                    System.arraycopy(text, 0, grown, 0, text.length);
                    text = grown;
                    grown[grown.length - 1] = '_';
                }
                char[] description = this.descriptionLabel;
                char[] title = getTextLine(92, getTextRows(), 2);
                Object left = this.caption.length != 0 ? createSettingsData() : null;
                Object right = this.caption.length == 0 ? getStateValue() : getInputData();
                buildDialog(25, -4, title, -1, -1, left, right);
                char[][] noParams = (char[][]) null;
                queueTextEntry(25, 1, getTextLine(93, getTextRows(), 2), noParams, -1);
                if (text.length == 0) {
                    text = new char[0];
                }
                queueTextEntry(25, 2, text, noParams, -1);
                queueTextEntry(25, 3, getTextLine(94, getTextRows(), 2), noParams, -1);
                if (description.length == 0) {
                    description = new char[0];
                }
                queueTextEntry(25, 4, description, noParams, -1);
                return finishBuild();
            }
            case 26: {
                if (!operatorCode.equals("CNG") && !operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
                    return menu;
                }
                // On this screen the description, not the caption, is the field being typed. It
                // always gets the trailing '_', whatever canAcceptText() says. Its length, not the
                // caption's, picks the soft-key data.
                char[] description = this.descriptionLabel;
                char[] text = new char[description.length + 1];
                System.arraycopy(description, 0, text, 0, description.length);
                text[text.length - 1] = '_';
                char[] caption = this.caption;
                char[] title = getTextLine(92, getTextRows(), 2);
                Object left = this.descriptionLabel.length == 0 ? null : createSettingsData();
                Object right = this.descriptionLabel.length == 0 ? getStateValue() : getInputData();
                buildDialog(26, -5, title, -1, -1, left, right);
                char[][] noParams = (char[][]) null;
                queueTextEntry(26, 1, getTextLine(93, getTextRows(), 2), noParams, -1);
                if (caption.length == 0) {
                    caption = new char[0];
                }
                queueTextEntry(26, 2, caption, noParams, -1);
                queueTextEntry(26, 3, getTextLine(94, getTextRows(), 2), noParams, -1);
                if (text.length == 0) {
                    text = new char[0];
                }
                queueTextEntry(26, 4, text, noParams, -1);
                TileView screen = finishBuild();
                screen.setCurrentIndex(3);
                return screen;
            }
            case 27: {
                char[] text = confirmLabel;
                int command = 25;
                // Only statusValue from -39 to 0 inclusive swaps confirmLabel for the operator's
                // line and drops command 25 to -1. A statusValue of 0 shows the operator line.
                // Values of 1 or more, or -40 or less, show confirmLabel with command 25.
                if (statusValue <= 0 && statusValue > -40) {
                    command = -1;
                    int lineId;
                    if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                        lineId = 96;
                    } else if (operatorCode.equals("CNG")) {
                        lineId = 95;
                    } else {
                        lineId = 130;
                    }
                    text = getTextLine(lineId, getTextRows(), 2);
                }
                buildDialog(27, -3, null, -2, -3, createAudioData(), null);
                queueTextEntry(27, 0, text, (char[][]) null, command);
                return finishBuild();
            }
            case 28: {
                buildDialog(28, -3, null, -2, -3, createAudioData(), null);
                int lineId;
                if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                    lineId = 116;
                } else if (operatorCode.equals("CNG")) {
                    lineId = 115;
                } else if (operatorCode.equals("IPC")) {
                    lineId = 131;
                } else {
                    // Operators other than SPR, NXT, CNG and IPC get screen 28 with no text entry.
                    return finishBuild();
                }
                queueTextEntry(28, 0, getTextLine(lineId, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 29: {
                buildDialog(29, -3, null, -2, 4, createAudioData(), null);
                queueTextEntry(29, 0, confirmLabel, (char[][]) null, -1);
                return finishBuild();
            }
            case 30: {
                int footerId;
                // Each of the three branches assigns footerId before entry 9 is queued below. Any
                // new branch must assign it too. IPC queues only entries 5 to 8 before the footer.
                // The other branches queue 0 to 8.
                if (!operatorCode.equals("IPC")) {
                    if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
                        buildDialog(30, -2, getTextLine(108, this.labelTable, 1), -2, 35, createSettingsData(), getStateValue());
                        char[][] noParams = (char[][]) null;
                        queueTextEntry(30, 0, getTextLine(117, this.labelTable, 1), noParams, -1);
                        queueTextEntry(30, 1, getTextLine(118, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 2, getTextLine(119, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 3, getTextLine(120, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 4, getTextLine(121, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 5, getTextLine(122, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 6, getTextLine(123, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 7, getTextLine(124, getTextRows(), 2), noParams, -1);
                        footerId = 126;
                        queueTextEntry(30, 8, getTextLine(125, getTextRows(), 2), noParams, -1);
                    } else {
                        char[][] noParams = (char[][]) null;
                        buildDialog(30, -2, getTextLine(108, getTextRows(), 2), -2, 35, createSettingsData(), getStateValue());
                        queueTextEntry(30, 0, getTextLine(137, getTextRows(), 2), noParams, -1);
                        footerId = 146;
                        queueTextEntry(30, 1, getTextLine(138, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 2, getTextLine(139, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 3, getTextLine(140, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 4, getTextLine(141, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 5, getTextLine(142, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 6, getTextLine(143, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 7, getTextLine(144, getTextRows(), 2), noParams, -1);
                        queueTextEntry(30, 8, getTextLine(145, getTextRows(), 2), noParams, -1);
                    }
                } else {
                    buildDialog(30, -2, getTextLine(108, getTextRows(), 2), -2, 35, createSettingsData(), getStateValue());
                    char[][] noParams = (char[][]) null;
                    queueTextEntry(30, 5, getTextLine(132, getTextRows(), 2), noParams, -1);
                    footerId = 136;
                    queueTextEntry(30, 6, getTextLine(133, getTextRows(), 2), noParams, -1);
                    queueTextEntry(30, 7, getTextLine(134, getTextRows(), 2), noParams, -1);
                    queueTextEntry(30, 8, getTextLine(135, getTextRows(), 2), noParams, -1);
                }
                queueTextEntry(30, 9, getTextLine(footerId, getTextRows(), 2), (char[][]) null, -1);
                TileView screen = finishBuild();
                // Only CNG moves the cursor to index 5. CNG goes through the first branch above,
                // the same one as unlisted operators.
                if (operatorCode.equals("CNG")) {
                    screen.setCurrentIndex(5);
                }
                return screen;
            }
            case 31: {
                char[][] params = new char[1][];
                // The text line is baseId plus lastChoice, matching the lines screen 30 queues.
                // Other operators: choice 3 gives 117 + 3 = 120, the line of entry 3. SPR and NXT:
                // choice 0 gives 137. IPC lists only entries 5 to 8, so 5 is taken off first:
                // choice 6 gives 132 + 1 = 133.
                int choice = lastChoice;
                int baseId;
                if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                    baseId = 137;
                } else if (operatorCode.equals("IPC")) {
                    choice -= 5;
                    baseId = 132;
                } else {
                    baseId = 117;
                }
                params[0] = getTextLine(baseId + choice, getTextRows(), 2);
                buildDialog(31, -3, null, -2, 30, createNetworkData(), getStateValue());
                queueTextEntry(31, 0, getTextLine(109, getTextRows(), 2), params, -1);
                return finishBuild();
            }
            case 32: {
                buildDialog(32, -3, null, -2, -3, createNetworkData(), getStateValue());
                queueTextEntry(32, 0, getTextLine(110, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 33: {
                buildDialog(33, -3, null, -2, -3, createAudioData(), getStateValue());
                queueTextEntry(33, 0, getTextLine(105, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 34: {
                buildDialog(34, -9, getTextLine(82, this.labelTable, 1), -2, 35, null, getStateValue());
                // Detail entries take ids from 1 upward, one per entry in detailScreen. With no
                // entries, a single placeholder takes id 0. names and entryFlags must hold at
                // least entryCount items.
                if (detailScreen.entryCount != 0) {
                    int count = detailScreen.entryCount;
                    for (int i = 0; i < count; i++) {
                        queueTextEntry(34, i + 1, buildStatusLine(i + 1, detailScreen.names[i].toCharArray(), detailScreen.entryFlags[i]),
                                (char[][]) null, -1);
                    }
                } else {
                    queueTextEntry(34, 0, getTextLine(111, getTextRows(), 2), (char[][]) null, -1);
                }
                char[][] params;
                TileView current;
                char[] text;
                int width;
                // A nonzero spanIndex is passed as the one parameter of line 147. Zero uses line
                // 148 with no parameters. Either way the text is wrapped to canvasWidth into
                // menuLines before finishBuild().
                if (detailScreen.spanIndex != 0) {
                    params = new char[1][];
                    // Appending the int to a StringBuffer turns it into decimal text, e.g. 12
                    // becomes "12".
                    params[0] = new StringBuffer().append("").append(detailScreen.spanIndex).toString().toCharArray();
                    current = getCurrentScreen();
                    text = getTextLine(147, getTextRows(), 2);
                    width = this.canvasWidth;
                } else {
                    params = (char[][]) null;
                    current = getCurrentScreen();
                    text = getTextLine(148, getTextRows(), 2);
                    width = this.canvasWidth;
                }
                menuLines = wrapText(current, text, width, params);
                return finishBuild();
            }
            case 35: {
                int titleId;
                if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                    titleId = 98;
                } else if (operatorCode.equals("CNG")) {
                    titleId = 97;
                } else {
                    titleId = 127;
                }
                buildDialog(35, -2, getTextLine(titleId, getTextRows(), 2), -2, 5, createSettingsData(), getStateValue());
                char[][] noParams = (char[][]) null;
                queueTextEntry(35, 0, getTextLine(99, getTextRows(), 2), noParams, -1);
                queueTextEntry(35, 1, getTextLine(103, getTextRows(), 2), noParams, -1);
                // Entry 3 is added only for SPR, NXT and CNG, with a different line each. Entry 2
                // is SPR-only and is queued after entry 3, so queue order differs from id order.
                // Other operators get entries 0, 1 and 4.
                if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                    queueTextEntry(35, 3, getTextLine(101, getTextRows(), 2), noParams, -1);
                    if (operatorCode.equals("SPR")) {
                        queueTextEntry(35, 2, getTextLine(104, getTextRows(), 2), noParams, -1);
                    }
                } else if (operatorCode.equals("CNG")) {
                    queueTextEntry(35, 3, getTextLine(100, getTextRows(), 2), noParams, -1);
                }
                queueTextEntry(35, 4, getTextLine(15, getHelpRows(), 0), noParams, 5);
                return finishBuild();
            }
            case 36: {
                if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT") && !operatorCode.equals("CNG")) {
                    return menu;
                }
                buildDialog(36, -3, null, -3, 35, (Object) null, getStateValue());
                queueTextEntry(37, 0, getTextLine(102, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 37: {
                if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT") && !operatorCode.equals("CNG")) {
                    return menu;
                }
                buildDialog(37, -3, getTextLine(101, getTextRows(), 2), -3, 35, (Object) null, getStateValue());
                StringBuffer buffer = new StringBuffer();
                buffer.insert(0, getTextLine(106, getTextRows(), 2));
                buffer.append("\n\n");
                // The first name is preceded by a space, later ones by a comma with no space.
                // ["A", "B"] yields the heading, two newlines, then " A,B". An empty vector leaves
                // just the heading and the newlines. Every element must be a String, or the cast
                // throws ClassCastException.
                for (int i = 0; i < itemNames.size(); i++) {
                    String name = (String) itemNames.elementAt(i);
                    if (i != 0) {
                        buffer.append(',');
                    } else {
                        buffer.append(' ');
                    }
                    buffer.append(name);
                }
                char[] text = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), text, 0);
                queueTextEntry(37, 0, text, (char[][]) null, -1);
                return finishBuild();
            }
            case 38: {
                if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT") && !operatorCode.equals("CNG")) {
                    return menu;
                }
                buildDialog(38, -3, null, -3, 35, (Object) null, getStateValue());
                queueTextEntry(38, 0, getTextLine(107, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 59: {
                buildDialog(59, -3, null, -1, -1, getBackLabel(), getState());
                // Only CNG uses line 150; every other operator uses 152.
                int lineId = !operatorCode.equals("CNG") ? 152 : 150;
                queueTextEntry(59, 0, getTextLine(lineId, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 60: {
                buildDialog(60, -3, null, -2, -3, createAudioData(), null);
                queueTextEntry(60, 0, getTextLine(149, getTextRows(), 2), (char[][]) null, -1);
                return finishBuild();
            }
            case 61: {
                buildDialog(61, -3, null, -2, -3, createAudioData(), null);
                // A null confirmLabel falls back to line 151.
                char[] text = confirmLabel == null ? getTextLine(151, getTextRows(), 2) : confirmLabel;
                queueTextEntry(61, 0, text, (char[][]) null, -1);
                return finishBuild();
            }
            default:
                return menu;
        }
    }
}
