/*
 * Runs the game on a GameCanvas. A thread in run() takes a key snapshot, calls runTick under lock,
 * repaints and paces each frame, while key callbacks write the key slots under keyLock that
 * isKeyHeld and checkFlag later read from the snapshot. Shared static state holds the pooled units
 * and path nodes, the play state machine (screenState, with nextState staged and applied in
 * updateLevelState) and mission progress. dispatchEvent applies numbered events across the live
 * units, and update turns keys into player orders. Menus are assembled with buildDialog,
 * queueTextEntry and finishBuild, chosen through setState and the abstract createMenu, and driven
 * by updateInput, alongside text pages, record stores "a" and "b", sound playback and server
 * dialog callbacks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the canvas itself is the body of the game thread started by startThread.
 * The ScreenListener callbacks (onBuddiesRead, onScoresRead, onScoreSubmitted and the like) move
 * the menu to result states through setState.
 */
public abstract class BaseScreen extends javax.microedition.lcdui.game.GameCanvas implements ScreenListener, Runnable {
	/**
	 * Loop control shared with wakeThread, startThread and suspendThread under this object's
	 * monitor. 0 runs. 1 asks the loop to suspend after its current frame. 2 means the loop is
	 * waiting. 3 means a wake arrived while 1 was still pending, so the loop runs onSuspend once
	 * and carries on without waiting.
	 */
	private volatile int threadState;
	/**
	 * Cleared by shutdown. run leaves its loop at the next check and then tells the MIDlet it is
	 * destroyed. startThread only creates the thread while this is true.
	 */
	public volatile boolean running;
	/**
	 * Pooled views created once by initPools. Only the first nodeCount are in use; spawnView and
	 * resetGame grow and shrink that prefix without allocating.
	 */
	public static final TileView[] pathNodes;
	/**
	 * Pooled units created once by initPools, with the first unitCount live. Event 4 keeps that
	 * prefix in drawing order, and releaseUnit moves a freed unit just past its end so spawn can
	 * reuse it.
	 */
	public static final Tables[] units;
	/**
	 * Six slots, refilled by refreshSettings from counters 23 to 28 or set to -1. initPools and
	 * resetLevelState reset them to -1.
	 */
	public static final int[] actionSlots;
	/** Length of a text resource name: "/text_", two characters, ".utf8". */
	public static final int textRecordSize;
	/**
	 * Monitor shared by run around runTick and by paint, so a frame is never painted in the middle
	 * of a tick.
	 */
	private Object lock;
	public int canvasWidth;
	public int canvasHeight;
	/**
	 * Counted by loadLanguages, one per code read. It is forced to 1 when the list cannot be read,
	 * which makes hasMultipleLanguages false and hides the language picker.
	 */
	private static int languageCount;
	private static int counter;
	public static Tables player;
	/**
	 * Rolling record of recent key actions checked by update. It starts with '#' and is trimmed
	 * back to five characters, the length of every code it is compared with.
	 */
	public static String cheatCode;
	/**
	 * One flag per mission, 0 to 11. updateLevelState sets the flag of a won mission, and the
	 * mission-select screens read these flags to decide which missions to list.
	 */
	public static boolean[] missionsDone;
	/**
	 * Node where a walk-in starts. updateMode asks TileView.findPath for a route from it to
	 * endNode, using their viewIds minus one.
	 */
	public static TileView startNode;
	public static Vector buddyNames;
	public static String statusText;
	public static Tables activeShot;
	public static TileView focusedItem;
	// Level flags read with the level's theme: bit 0 snaps the camera to its camera node, bit 1 the
	// alternative start
	public static boolean cameraLock;
	public static boolean altMode;
	/**
	 * Route built by updateMode: 1-based indices into pathNodes, walked in order by state 11 with
	 * pathStep as the cursor.
	 */
	public static int[] pathBuffer;
	public static boolean hasSave;
	public static boolean helpShown;
	public static boolean alternatePath;
	public static boolean vibrationEnabled;
	public static boolean isConnected;
	public static boolean altLabels;
	public static boolean running2;
	public static boolean continuePrompt;
	public static boolean paused;
	public static boolean menuOpen;
	public static boolean dialogVisible;
	public static boolean loading;
	public static boolean needsRedraw;
	public static boolean levelComplete;
	public static boolean transitionPending;
	public static boolean paintPending = false;
	/**
	 * -1 when idle. It is also the cursor of the step-through scan that updateLevelState runs
	 * while isDragging is set.
	 */
	public static int lastIndex;
	/**
	 * Frames left before the walk-in camera moves. updateMode sets it to 30, and state 11 lets it
	 * go negative to time the start of the walk.
	 */
	public static int countdown;
	public static int pathStep;
	/**
	 * Current play state. In this code 2 takes movement and fire keys, 3 aims the reticle, 4 waits
	 * for a strike to finish, 5 and 6 show the mission end screens, 8 pans the camera, 10 pans to
	 * cameraNode and 11 walks the player in. Prefer staging changes in nextState so
	 * updateLevelState records prevState and restarts the frame counter.
	 */
	public static int screenState;
	/**
	 * State before the last change. returnToGame goes back to it when isTouchMode is set.
	 */
	public static int prevState;
	/**
	 * Progress values kept across missions, 29 slots. In this code 1 is the mission Continue
	 * starts from, 12 the highest mission for Select mission, 22 the furthest mission completed,
	 * 19 a bonus and 23 to 28 the saved action slots. clearCounters resets every slot to -1 except
	 * 12.
	 */
	public static int[] counters;
	public static Tables previousScene;
	public static TileView backgroundView;
	public static TileView overlayView;
	/**
	 * Nine per-level tallies shown on report screen 54. Index 1 counts spawned entities of class 0
	 * with a nonzero id. resetLevelState and resetGame clear all nine.
	 */
	public static int[] levelData;
	public static TileView headerView;
	public static TileView footerView;
	public static TileView leftPanel;
	public static TileView rightPanel;
	public static TileView popupView;
	public static TileView selectionView;
	public static boolean soundOn;
	public static TileView cursorView;
	public static boolean isBusy;
	public static boolean initDone;
	public static boolean exitRequested;
	public static boolean fireHeld;
	public static boolean demoMode;
	public static boolean frozen;
	public static boolean soundEnabled;
	public static boolean airSupportAllowed;
	public static boolean firstRun;
	public static boolean deployPending;
	public static boolean eventPending;
	public static boolean endsMission;
	public static boolean failsMission;
	public static boolean bonusTaken;
	/**
	 * Frames to wait before a deferred deploy may fire. A fresh fire press sets it to 3 while the
	 * player has flag 256.
	 */
	public static int fireCooldown;
	public static int messageId;
	/**
	 * Score shown in the HUD and entered in the high-score table. Strikes of type 12 or more
	 * subtract their price from it.
	 */
	public static int money;
	public static int lastTouchY;
	public static int baseX;
	public static int baseY;
	public static int baseZ;
	/**
	 * Kind and number of items the player carries, -1 when nothing is carried. Kind 12 with a
	 * positive count lets the player plant charges at a kind 9 blocker.
	 */
	public static int carriedKind;
	public static int carriedCount;
	/**
	 * Weapon row of the selected skill, -1 for none. skillAmmo is its remaining uses, and column 4
	 * of weaponTable is its full load, as the HUD bar and the skill codes use it.
	 */
	public static int activeSkill;
	public static int skillAmmo;
	/**
	 * Count of charges armed so far, raised by event 4096 and by planting a charge.
	 */
	public static int armedCharges;
	/**
	 * Frames after a shot during which the camera does not follow the player. It counts down only
	 * while activeShot is null.
	 */
	public static int aimDelay;
	public static int extraCount;
	/**
	 * State to enter on the next updateLevelState. 0 means no change is pending.
	 */
	public static int nextState;
	/**
	 * Strike timer for state 4. handleReticle sets -1. updateLevelState then turns it into 0 and
	 * sends event 33554432, which sets -1 again while a strike projectile is alive, so state 4
	 * lasts until none is. Positive values count down one per frame.
	 */
	public static int delayTimer;
	public static int currentMission;
	public static int selectedMission;
	public static int targetsDestroyed;
	public static int pickupsTaken;
	/**
	 * Index into pathNodes of the node nearest the player, recomputed each frame in the play
	 * states. It stays -1 when there are no nodes.
	 */
	public static int nearestNode;
	public static int unitCount;
	public static int nodeCount;
	/**
	 * Weapon row of the current aim, a row of Tables.weaponTable. Values below 12 fire a
	 * projectile from the player; 12 and above are called-in strikes. endAiming sets it to 0.
	 */
	public static int reticleType;
	public static int menuIndex;
	public static int alertFlag;
	/**
	 * Half-side of the square around the player inside which moveReticle keeps the cursor. It is
	 * taken from column 3 of the projectile's unitTable row.
	 */
	public static int reticleReach;
	/**
	 * World position of the aiming reticle. moveReticle moves it and handleReticle uses it as the
	 * shot target.
	 */
	public static int cursorX;
	public static int cursorY;
	/**
	 * Rotation of the reticle ticks in degrees, swung between -65 and 65 by swingAngle.
	 */
	public static int angleBase;
	/**
	 * Counter advanced once every 3 frames in the play states and wrapped at 60. Pan triggers also
	 * load it from a unit's altExtents.
	 */
	public static int cursorX2;
	public static int killCount;
	/**
	 * Camera target for pan state 8.
	 */
	public static int panTargetX;
	public static int panTargetY;
	/**
	 * Frames the pan holds on its target once reached. When they run out, the pan heads back to
	 * the player.
	 */
	public static int panHoldFrames;
	/**
	 * Extra frames to wait before the pan hold begins. 0 starts at once.
	 */
	public static int panWaitFrames;
	/**
	 * Shift of the letterbox bars in state 8. drawHud places the lower bar at 210 plus this value
	 * and the upper bar ends at 90 minus it.
	 */
	public static int letterboxOffset;
	/**
	 * Frames left on the charge timer drawn below the HUD bar. The value 30 starts a pan to
	 * activeUnit.
	 */
	public static int chargeTimer;
	/**
	 * Frames of reload progress drawn in the weapon bar while the player has flag 32. It is reset
	 * when stats[16] reads 1.
	 */
	public static int chargeFrames;
	/**
	 * Frame counter used for the skill bar blink.
	 */
	public static int blinkTick;
	/**
	 * Five scroll segments of eight shorts each, written by storeSegment and stepped by
	 * advanceFrame and updateInput. The fields are: 0 current offset, 1 step, 2 highest offset for
	 * single steps, 3 duration, 4 page limit, 5 previous offset, 6 direction (1 horizontal) and 7
	 * paged flag.
	 */
	private short[] frameData;
	/**
	 * State to go to once a server wait screen finishes. -1 means the wait screen gets no right
	 * command.
	 */
	private int returnState;
	private Thread gameThread;
	/**
	 * Characters typed since the last '#', or null when no code is being collected.
	 */
	private StringBuffer typedCommand;
	/**
	 * Debug overlay rows painted over the screen: 0 frame rate, 1 free memory and 2 total memory.
	 * A null row is hidden.
	 */
	private char[][] debugLines = new char[3][];
	/**
	 * Milliseconds the current screen has shown, compared with its timeout in updateInput.
	 * setState resets it.
	 */
	private long timeoutElapsed;
	/**
	 * Set when a multi-tap key starts a new character and cleared when that character is
	 * committed. canAcceptText reads it.
	 */
	private boolean tapPending;
	/**
	 * Becomes true once loadStateData or loadConfigData has run. Both save methods refuse to write
	 * before then.
	 */
	boolean dataLoaded;
	/**
	 * Entries queued by queueTextEntry for the dialog being built. finishBuild consumes them and
	 * clears the queue.
	 */
	private Vector entryQueue;
	/**
	 * Milliseconds into the current screen's repeat period. It is reduced by the period each time
	 * the period fires.
	 */
	private long periodElapsed;
	/**
	 * Guards musicPlayer, playingSound and currentSoundPriority. initSounds creates it, so
	 * playSound and stopSound need initSounds to have run first.
	 */
	private Object dataLock;
	private int introTimer;
	/**
	 * Key codes in the order added. Index 0 toggles the frame-rate row, index 1 the memory rows,
	 * and any other index is passed to handleCommand.
	 */
	private Vector commandQueue;
	/**
	 * Start time of the current frame, used by run to pace frames.
	 */
	private long frameStartTime;
	/**
	 * Language codes read by loadLanguages, each followed by a comma.
	 */
	private String languageCodes;
	/**
	 * Text file paths, one fixed-width record of textRecordSize characters per language, in the
	 * same order as languageCodes.
	 */
	private String languageFiles;
	private int charIndex;
	/**
	 * Index of the newest segment in frameData, -1 before any is stored.
	 */
	private int frameIndex;
	/**
	 * Key slots as captured by the last snapshotFlags. Every key query reads these, so one frame
	 * sees one consistent set of keys.
	 */
	private int[] previousKeyStates;
	/**
	 * Number of frames the loop has run, shown by screen 1.
	 */
	private int passCount;
	/**
	 * Start and end line of each text page, in pairs, read from the text file header by
	 * loadTextPage.
	 */
	private int[] textOffsets;
	private int errorCode;
	/**
	 * Live key slots written by recordKey: bit 1 down, bit 2 released, bit 4 already seen in a
	 * snapshot.
	 */
	private int[] currentKeyStates;
	/**
	 * Milliseconds since the last multi-tap key. After 1000 the pending character is committed.
	 */
	private int keyHoldTicks;
	/**
	 * Index in commandQueue of a completed key code, or -1. run acts on it at the start of the
	 * next frame.
	 */
	private int requestedCommand;
	/**
	 * Rank returned by insertHighScore, -1 when the score did not place. It is also the id that
	 * sendScore submits.
	 */
	public int selectedIndex;
	private TileView cachedTile;
	/**
	 * Scores parallel to highScoreNames, highest first.
	 */
	public int[] highScoreValues;
	/**
	 * Content type and bytes of each loaded sound, indexed by sound id. storeResource fills a slot
	 * once.
	 */
	public String[] soundTypes;
	public byte[][] soundData;
	/**
	 * The single player for all sounds. playSound replaces it for every sound it starts.
	 */
	public Player musicPlayer;
	public ScreenListener listener;
	/**
	 * Server connection, created by loadAppProperties only when hasServer() is true.
	 */
	public DialogHost dialogHost;
	public char[][] highScoreNames;
	public boolean isConnectedFlag;
	public boolean altLabelsFlag;
	public static int savedMoney;
	public boolean unityDemoMode;
	public int currentPage;
	public boolean selectedIndexFlag;
	public int dataCount;
	public int lastChoice;
	public char[][] menuLines;
	public char[] connectedUserName;
	public char[][] hintLines;
	public Image backBuffer;
	public char[] typedName;
	/**
	 * Value of the OPERATORCOMMUNITY application property. Null means no server features; a few
	 * codes choose texts and registration steps.
	 */
	public String operatorCode;
	public char[][] labelTable;
	public char[] typedPassword;
	public char[] backLabel;
	public char[] confirmLabel;
	public boolean promptVisible;
	public static TileView cursorSprite;
	public TileView highlightTile;
	public TileView backgroundTile;
	public Object keyLock;
	public Object soundLock;
	public Object paintLock;
	public int bestScore;
	public int backgroundColor;
	public int foregroundColor;
	public int pending;
	public int requestedSequence;
	public int tick;
	public int scrollOffset;
	public int lineCount;
	public int visibleLines;
	public int pageCount;
	public static Tables activeUnit;
	public static TileView activeMenu;
	public static TileView backgroundNode;
	public static TileView background;
	public static TileView endNode;
	public static TileView cameraNode;
	public static boolean dirty;
	public static boolean hasWalkIn;
	public static boolean missionWon;
	public static boolean flashing;
	public static boolean atTarget;
	public static boolean hintShown;
	public static int stateTimer;
	/**
	 * Dialog being assembled between buildDialog and finishBuild.
	 */
	private TileView builder;
	public static TileView	bannerSprite;
	public static boolean	isTouchMode;
	public static boolean	playerInvulnerable;
	public static boolean	isDragging;
	public static boolean	damageReduced;
	public static boolean	noDamage;
	/**
	 * Item shown on the left soft key. updateInput resolves it through currentMenu.indexOfItem
	 * when slot 21 is pressed.
	 */
	public Object		leftSoftKey;
  /**
   * Item shown on the right soft key, acted on when slot 22 is pressed.
   */
  public Object rightSoftKey;
  private static int pendingCount;
  private static int pendingIndex;
  public static Vector entityQueue;
  public static boolean levelLoaded;
  public static int[] levelCounts;
  public static TileView mainView;
  public static int[] valueTable;
  public static TileView hudView;
  public static TileView mapView;
  public static TileView menuView;
  public static TileView dialogView;
  public static TileView textView;
  public static boolean freeShots;
  public static boolean pauseRequested;
  public static int aimTimer;
  private Thread thread;
  private boolean started;
  /**
   * Length of the longest registered key code. A digit typed past it ends the code being
   * collected.
   */
  private int maxCommandLength;
  /**
   * Chosen on community screens 23 and 24. While it is false and a server exists, a new game takes
   * its name from the connected user name instead of asking for one on screen 20.
   */
  public boolean communityConfirmed;
  /**
   * Menu shown now, rebuilt by setState through createMenu.
   */
  public TileView currentMenu;
  public TileView backScreen;
  public Object selectionTag;
    public static TileView backgroundSprite;
    public static TileView directionSprite;
    public static TileView iconSprite;
    /**
     * When true, updateMode starts the level with camera state 10.
     */
    public static boolean isFading;
    public static int bonusValue;
    public static int progressValue;
    public static int progressMax;
    private int selectedItem;
    private int[] keyStates;
    public boolean redraw;
    /**
     * State id of currentMenu, as last passed to setState.
     */
    public int currentState;
    /**
     * Set by hideNotify and cleared by onResume. While it is set, showNotify does not wake the
     * loop.
     */
    public static boolean wasHidden = false;
    public static TileView hudFont;
    public static boolean hasFocus;
    /**
     * Direction flag for swingAngle: true while angleBase is rising.
     */
    public static boolean isShaking;
    private char[][] dummyArray;
    /**
     * Position in keyChars[lastTapKey] of the character being tapped.
     */
    private int tapIndex;
    /**
     * Key slot of the character being tapped, -1 when none.
     */
    private int lastTapKey;
    private int selectionIndex;
    private int scrollPosition;
    private int selectionOffset;
    public boolean pendingReset;
    public Image backImage;
    public char[][] keyChars;
    public char[] digitChars;
    public boolean initialized;
    public TileView scoreTable;
    public int textIndex;
    /**
     * Score id waiting for submission, -1 for none.
     */
    public int pendingDialogId;
    public int maxPasswordLength;
    public int maxNameLength;
    /**
     * Sound id last started, -1 when none. stopSound acts only on this id.
     */
    public int playingSound;
    public int loadedSoundCount;
    private static int samplingRate;
    public static TileView previousScreen;
    public static int mealIdMapping[];
    public static boolean burnerState;
    public static TileView currentScreen;
    public static TileView selectionBar;
    public static int progressCount;
    public static int auxState;
    private int textOffset;
    private TileView overlayScreen;
    public int resourceFlags[];
    public char cachedRows[][];
    public char inputChars[];
    public char nameChars[];
    public int requestId;
    public int startMode;
    private static int sceneState;
    public static String message;
    public static Tables currentTable;
    public static boolean busyFlag;
    private boolean waiting;
    private long lastTickTime;
    private long lastUpdateTime;
    public boolean busy;
	public static String infoBarText;
	/** Current viewport X scroll offset. */
	public static int viewOffX;
	/** Current viewport Y scroll offset. */
	public static int viewOffY;
	public static int[] sharedValues;
	public static TileView itemPanel;
	public static boolean gameRestarted;
	public static boolean showTutorial;
	public static int selectedAction;
	public static int frameCounter;
	private int splashTimer;
	private int stateValue;
	private int stateStep;
	public char[][] menuTexts;
	public Image licensorImage;
	public char[] labelText;
	public char[] bodyText;
	public char[] footerText;
	public TileView primaryScreen;
	public TileView secondaryScreen;
	/**
	 * Id of the score being submitted, -1 when no submission is active.
	 */
	public int activeDialogId = -1;
	/**
	 * Id waiting behind the active submission. Only one id can wait.
	 */
	public int queuedDialogId = -1;
	/**
	 * Loop count for the next playSound. It is reset to 1 after each start.
	 */
	public int loopCount;
	/**
	 * Priority of the sound started last. A sound of lower priority does not interrupt it while it
	 * plays.
	 */
	public int currentSoundPriority;


	static {
		buddyNames = null;
		// Evaluates to 13 (6 + 2 + 5). Every record in languageFiles must be this long, so each
		// file name read by loadLanguages must be exactly two characters.
		textRecordSize = "/text_".length() + 2 + ".utf8".length();
		languageCount = 0;
		counter = 0;
		// Fixed capacities. An index outside 0..245 for units, or outside 0..149 for pathNodes,
		// throws ArrayIndexOutOfBoundsException.
		units = new Tables[246];
		pathNodes = new TileView[150];
		soundOn = false;
		lastIndex = -1;
		isBusy = false;
		startNode = null;
		selectionView = null;
		initDone = false;
		countdown = 0;
		focusedItem = null;
		popupView = null;
		pathBuffer = null;
		pathStep = 0;
		screenState = 0;
		prevState = 0;
		nextState = 0;
		delayTimer = 0;
		// -1 marks that no mission is being played. resetLevelState indexes missionsDone with it
		// when not frozen, so a real mission must be set before that call.
		currentMission = -1;
		selectedMission = -1;
		exitRequested = false;
		fireHeld = false;
		demoMode = false;
		player = null;
		targetsDestroyed = 0;
		pickupsTaken = 0;
		// -1: no node is the nearest yet.
		nearestNode = -1;
		unitCount = 0;
		nodeCount = 0;
		// -1 until the first aim; endAiming later leaves it at 0.
		reticleType = -1;
		menuIndex = 0;
		alertFlag = 0;
		reticleReach = 0;
		cursorX = 0;
		cursorY = 0;
		angleBase = 0;
		frozen = false;
		soundEnabled = true;
		airSupportAllowed = false;
		cursorX2 = 0;
		killCount = 0;
		panTargetX = 0;
		panTargetY = 0;
		panHoldFrames = 0;
		panWaitFrames = 0;
		firstRun = true;
		deployPending = false;
		letterboxOffset = 0;
		// Every code begins with '#', so the sequence is seeded with it.
		cheatCode = "#";
		eventPending = false;
		endsMission = false;
		failsMission = false;
		bonusTaken = false;
		hasSave = false;
		helpShown = false;
		alternatePath = false;
		// Vibration starts enabled; the options menu and saved config can turn it off.
		vibrationEnabled = true;
		chargeTimer = 0;
		chargeFrames = 0;
		blinkTick = 0;
		fireCooldown = 0;
		isConnected = false;
		altLabels = false;
		running2 = false;
		continuePrompt = false;
		paused = false;
		backgroundView = null;
		overlayView = null;
		headerView = null;
		footerView = null;
		leftPanel = null;
		rightPanel = null;
		messageId = 0;
		menuOpen = false;
		money = 0;
		lastTouchY = 0;
		// -1 until the level sets the base position that resetLevelState copies into counters 6 to
		// 10.
		baseX = -1;
		baseY = -1;
		baseZ = -1;
		dialogVisible = false;
		// -1 means nothing carried.
		carriedKind = -1;
		carriedCount = -1;
		activeSkill = -1;
		skillAmmo = 0;
		cursorView = null;
		statusText = "";
		activeShot = null;
		previousScene = null;
		armedCharges = 0;
		aimDelay = 0;
		loading = false;
		needsRedraw = false;
		// 29 slots; the highest index used is 28, the last action slot.
		counters = new int[29];
		actionSlots = new int[6];
		extraCount = 0;
		levelData = new int[9];
		// One flag per mission, 0 to 11.
		missionsDone = new boolean[12];
		levelComplete = false;
		transitionPending = false;
	}

	// Applies the given event to every unit; some events stop at and return the first matching unit.
	// For events other than 4096 and 8192, unitIndex is also the index the scan starts from.
	public static final Tables dispatchEvent(int event, int unitIndex, Tables source, Graphics graphics) {
		// While panning (state 8), event 64 skips the target search and returns null.
		if (screenState != 8 || event != 64) {
			Tables target = null;
			int eventGroup;
			// Only the group events 4096 and 8192 carry a group id in unitIndex, and they always
			// scan from index 0. For any other event, a unitIndex of -1 also means start at 0.
			if (event != 4096 && event != 8192) {
				eventGroup = -1;
			} else {
				eventGroup = unitIndex;
			}
			if (eventGroup != -1 || unitIndex == -1) {
				unitIndex = 0;
			}
			// A nearestDistance of 0 doubles as "nothing found yet" for event 256. Because
			// highestScore starts at 0, event 64 only accepts a strictly positive score.
			int nearestDistance = 0;
			int highestScore = 0;
			// Cases that continue keep scanning. Only events 128, 32768 and 134217728 leave the
			// outer switch with break, and then return the current unit at once. Other cases
			// either continue or return directly.
			for (; unitIndex < unitCount; unitIndex++) {
				Tables currentTarget = units[unitIndex];
				switch (event) {
					case -2147483648 : {
						// The debug text is built and dropped; the scan goes on.
						new StringBuffer().append(unitIndex).append("). ").append(Tables.debugString()).toString();
						continue;
					}
					// Removes the unit at the start index by sliding every later unit down one
					// slot. The last counted slot keeps a duplicate reference until releaseUnit
					// writes the removed unit there. For example, [A, B, C] with index 0 becomes
					// [B, C, C].
					case 1 :
						if (unitIndex < unitCount - 1) {
							units[unitIndex] = units[unitIndex + 1];
						}
						continue;
					// Releases non-friendly units that carry flag bit 31.
					case 2 :
						if (currentTarget.hasFlag(Integer.MIN_VALUE) && !currentTarget.friendly) {
							releaseUnit(unitIndex);
						}
						continue;
					case 4 : {
						// keep units ordered by layer and depth for drawing
						int posY = currentTarget.posY;
						int layer = currentTarget.drawLayer;
						int ownOffset;
						// Non-centred units add spriteHalfHeight to their depth, and flag 2048
						// adds it once more, so the depth is posY, posY + h or posY + 2h.
						if (currentTarget.isCentered()) {
							ownOffset = 0;
						} else {
							ownOffset = currentTarget.spriteHalfHeight;
						}
						int ladderOffset;
						if (!currentTarget.hasFlag(2048)) {
							ladderOffset = 0;
						} else {
							ladderOffset = currentTarget.spriteHalfHeight;
						}
						int offset = ownOffset + ladderOffset;
						// Sinks the unit toward index 0 past each earlier unit that should draw
						// after it. That means an earlier unit with a higher drawLayer, or with
						// the same layer and a greater depth. A lower layer stops the walk. The
						// scan runs upward from 0 and each unit sinks into the sorted prefix
						// before it, so one pass over all units is a complete insertion sort.
						for (int slot = unitIndex; slot >= 1; slot--) {
							int prev = slot - 1;
							if (units[prev].drawLayer <= layer) {
								if (units[prev].drawLayer != layer) {
									break;
								}
								int prevY = units[prev].posY;
								int prevOffset;
								if (!units[prev].isCentered()) {
									prevOffset = units[prev].spriteHalfHeight;
								} else {
									prevOffset = 0;
								}
								int prevDepth = prevY + prevOffset;
								int prevLadder;
								if (units[prev].hasFlag(2048)) {
									prevLadder = units[prev].spriteHalfHeight;
								} else {
									prevLadder = 0;
								}
								// Equal depths stop the walk, so units at the same depth keep
								// their relative order.
								if (prevDepth + prevLadder <= posY + offset) {
									break;
								}
							}
							Tables tmp = units[slot];
							units[slot] = units[prev];
							units[prev] = tmp;
						}
						continue;
					}
					case 8 :
						// Each unit refreshes its in-range state.
						currentTarget.updateInRange();
						continue;
					case 16 :
						// The path from the projectile position to position plus stats[4]/stats[5]
						// is tested against each unit. The projectile's shooter (its leader), the
						// shooter's mount (its blocker) and units on the shooter's side are skipped.
						if ((currentTarget.canMove() || currentTarget.isDestructibleObject()) && source.index == 8 && source.kind != 6
								&& source.kind != 3 && currentTarget != source.leader
								&& (source.leader == null || currentTarget != source.leader.blocker)) {
							// Same-side units are skipped only when the projectile has a leader. A
							// leaderless projectile can hit any unit that passes the test above.
							if (source.leader != null && source.leader.friendly == currentTarget.friendly) {
								continue;
							}
							// findIntercept tests the segment the projectile travels this frame,
							// from its position to its position plus velocity. A null result means
							// no contact.
							int[] hit = currentTarget.findIntercept(source.posX, source.posY,
									source.posX + source.stats[4], source.posY + source.stats[5], true);
							if (hit != null) {
								// An index 0 target tags the projectile with status 1048576. Kinds
								// 0, 1, 2, 5 and 11 also get 4194304.
								if (currentTarget.index == 0) {
									if (source.kind == 0 || source.kind == 2 || source.kind == 5 || source.kind == 1
											|| source.kind == 11) {
										source.setStatus(4194304);
									}
									source.setStatus(1048576);
								}
								// When currentTarget.isBusy() is true, the projectile stops at the hit
								// point and the target is not attacked. Kinds 5 and 2 ignore this
								// and still hit.
								if (currentTarget.isBusy() && source.kind != 5 && source.kind != 2) {
									source.destroyNow();
									source.stats[4] = hit[0] - source.posX;
									source.stats[5] = hit[1] - source.posY;
									return null;
								}
								// Targets with flag 256 or 512 take the hit with no push. Others
								// are pushed along the projectile's velocity, split into axes by
								// splitSpeed.
								int[] velocity = new int[2];
								if (!currentTarget.hasFlag(768)) {
									velocity = getUnitVelocity(source);
								}
								currentTarget.takeHit(source.kind, false, velocity[0], velocity[1]);
								// Kinds 5 and 2 pierce: they hit and keep flying. Other kinds end
								// at the hit point, because stats[4] and stats[5] are trimmed so
								// that their last step stops there.
								if (source.kind != 5 && source.kind != 2) {
									source.destroyNow();
									source.stats[4] = hit[0] - source.posX;
									source.stats[5] = hit[1] - source.posY;
									return null;
								}
								// In every hit case the scan stops at the first unit hit.
								return null;
							}
						}
						// Tile groups hold line segments. Projectiles of kinds 3 and 5 pass
						// through them.
						if (currentTarget.isLiveTileGroup() && (source.index != 8 || source.kind != 3 && source.kind != 5)) {
							// findTargetIndex picks the segment of the group that the source
							// touched. A negative value means none.
							int index = source.findTargetIndex(currentTarget);
							if (index >= 0) {
								int[] segments = currentTarget.stats;
								int base = 4 + index * 4;
								int xs = segments[base];
								int ys = currentTarget.stats[base + 1];
								int xf = currentTarget.stats[base + 2];
								int yf = currentTarget.stats[base + 3];
								// A unit that is not a projectile slides along the segment.
								// Diagonal segments are ignored. An axis-aligned segment pushes
								// the unit back until its bounding box edge lies on the segment,
								// along the axis it was moving on.
								if (source.index != 8) {
									source.findIntercept(xs, ys, xf, yf, false);
									int posX;
									int shift;
									int newX;
									if (xf - xs != 0) {
										if (yf - ys != 0) {
											continue;
										}
										if (source.stats[5] != 0) {
											if (source.stats[5] <= 0) {
												source.posY += yf - (source.posY + source.bounds[1] - source.bounds[3]);
												continue;
											}
											source.posY -= source.posY + source.bounds[1] + source.bounds[3] - yf;
											continue;
										}
										if (source.stats[4] > 0) {
											newX = source.posX - (source.posX + source.bounds[0] + source.bounds[2] - xs);
										} else {
											posX = source.posX;
											shift = xf - (source.posX + source.bounds[0] - source.bounds[2]);
											newX = posX + shift;
										}
									} else {
										if (source.stats[4] == 0) {
											if (source.stats[5] <= 0) {
												source.posY -= source.posY + source.bounds[1] - source.bounds[3] - yf;
												continue;
											}
											source.posY += ys - (source.posY + source.bounds[1]) - source.bounds[3];
											continue;
										}
										if (source.stats[4] > 0) {
											newX = source.posX - (source.posX + source.bounds[0] + source.bounds[2] - xf);
										} else {
											posX = source.posX;
											shift = xf - (source.posX + source.bounds[0]) + source.bounds[2];
											newX = posX + shift;
										}
									}
									source.posX = newX;
									continue;
								}
								// Projectiles stop where their path crosses the segment, again by
								// trimming the velocity so the step ends at that point.
								int[] crossing = GameUtil.segmentIntersection(xs, ys, xf, yf, source.posX, source.posY,
										source.posX + source.stats[4], source.posY + source.stats[5]);
								source.destroyNow();
								source.stats[4] = crossing[0] - source.posX;
								source.stats[5] = crossing[1] - source.posY;
							}
						}
						continue;
					case 32 : {
						// push the source back out of the unit it overlaps
						if (!currentTarget.active && (source.index != 6 || source.kind != 27) || currentTarget.index == 4
								|| !source.interactWith(currentTarget)) {
							continue;
						}
						// Units that passed the skip test overlap the source. xd and yd measure
						// the overlap between the edge the source moves toward and the opposite
						// edge of the target. Moving right and down, xd is the source's right edge
						// minus the target's left edge; with those edges at 110 and 100, xd is 10,
						// and posX drops by 10 when x is the corrected axis.
						int xd;
						int yc1;
						int yc2;
						if (source.stats[4] >= 0 && source.stats[5] >= 0) {
							xd = source.posX + source.bounds[0] + source.bounds[2]
									- (currentTarget.posX + currentTarget.bounds[0] - currentTarget.bounds[2]);
							yc1 = source.posY + source.bounds[1] + source.bounds[3];
							yc2 = currentTarget.posY + currentTarget.bounds[1] - currentTarget.bounds[3];
						} else {
							int xc1;
							int xc2;
							if (source.stats[4] >= 0 && source.stats[5] <= 0) {
								xc1 = source.posX + source.bounds[0] + source.bounds[2];
								xc2 = currentTarget.posX + currentTarget.bounds[0] - currentTarget.bounds[2];
								yc1 = source.posY + source.bounds[1] - source.bounds[3];
								yc2 = currentTarget.posY + currentTarget.bounds[1] + currentTarget.bounds[3];
								xd = xc1 - xc2;
							} else if (source.stats[4] <= 0 && source.stats[5] >= 0) {
								xd = source.posX + source.bounds[0] - source.bounds[2]
										- (currentTarget.posX + currentTarget.bounds[0] + currentTarget.bounds[2]);
								yc1 = source.posY + source.bounds[1] + source.bounds[3];
								yc2 = currentTarget.posY + currentTarget.bounds[1] - currentTarget.bounds[3];
							} else {
								xc1 = source.posX + source.bounds[0] - source.bounds[2];
								xc2 = currentTarget.posX + currentTarget.bounds[0] + currentTarget.bounds[2];
								yc1 = source.posY + source.bounds[1] - source.bounds[3];
								yc2 = currentTarget.posY + currentTarget.bounds[1] + currentTarget.bounds[3];
								xd = xc1 - xc2;
							}
						}
						int yd = yc1 - yc2;
						// The axis with the larger speed is corrected. On a tie, x is corrected.
						if (GameUtil.abs(source.stats[4]) < GameUtil.abs(source.stats[5])) {
							source.posY -= yd;
							continue;
						}
						source.posX -= xd;
						continue;
					}
					case 64 :
						// pick the best enemy target for the source
						if (currentTarget.canMove() && source.friendly != currentTarget.friendly
								&& !currentTarget.hasStatus(16384) && !source.hasStatus(16384)) {
							// Candidates must be able to move, be on the other side, and neither
							// side may carry status 16384. cameraDx and cameraDy measure from the
							// camera centre to whichever of the pair belongs to the enemy side:
							// the candidate for a friendly source, the source itself otherwise.
							int cameraPosX = TileView.camX;
							Tables enemyX;
							if (source.friendly) {
								enemyX = currentTarget;
							} else {
								enemyX = source;
							}
							int cameraDx = cameraPosX - enemyX.posX;
							int cameraPosY = TileView.camY;
							Tables enemyY;
							if (!source.friendly) {
								enemyY = source;
							} else {
								enemyY = currentTarget;
							}
							int cameraDy = cameraPosY - enemyY.posY;
							int chosenDistance = GameUtil.approxDistance(cameraDx, cameraDy);
							int xs = currentTarget.posX - source.posX;
							int ys = currentTarget.posY - source.posY;
							int sourceDistance = GameUtil.approxDistance(xs, ys);
							// chosenDistance keeps the camera-based value, and xs/ys switch to the camera
							// offsets, only when sourceDistance is not below it and none of flag 512, effect
							// 2097152 or alternatePath applies. Every other path uses the
							// candidate's own sourceDistance.
							if (sourceDistance >= chosenDistance) {
								if (!source.hasFlag(512)) {
									if (!source.hasStatus(2097152)) {
										if (!alternatePath) {
											xs = cameraDx;
											ys = cameraDy;
										} else {
											chosenDistance = sourceDistance;
										}
									} else {
										chosenDistance = sourceDistance;
									}
								} else {
									chosenDistance = sourceDistance;
								}
							} else {
								chosenDistance = sourceDistance;
							}
							int reachX = 0;
							int reachY = 0;
							// Non-friendly sources with stats[14] of 2 or 3 reject candidates
							// beyond reach plus half-size on either axis. Reach is 0 for type 2
							// and the candidate's stats[31] for type 3. Setting chosenDistance to -1 makes the
							// chosenDistance > 0 test below fail.
							checkReach : {
								if (!source.friendly) {
									switch (source.stats[14]) {
										case 2 :
											break;
										case 3 :
											reachX = currentTarget.stats[31];
											reachY = currentTarget.stats[31];
											break;
										default :
											break checkReach;
									}
									int limitX = reachX + currentTarget.bounds[2];
									int limitY = reachY + currentTarget.bounds[3];
									if (limitX < GameUtil.abs(xs) || limitY < GameUtil.abs(ys)) {
										chosenDistance = -1;
									}
								}
							}
							// The base score grows with the screen size. A non-friendly source
							// whose stats[15] is 11 uses the largest base, which lets it favour
							// targets further away.
							int baseScore;
							if (source.stats[15] != 11) {
								if (source.friendly) {
									baseScore = GameCanvas.longSideHalfFixed;
								} else {
									baseScore = GameCanvas.longSideTwoFifthsFixed;
								}
							} else if (source.friendly) {
								baseScore = GameCanvas.longSideHalfFixed;
							} else {
								baseScore = GameCanvas.longSideDoubleFixed;
							}
							// A higher score is better. A smaller chosenDistance raises it, and weaponTable adds
							// a weight per candidate type.
							int candidateScore = baseScore - chosenDistance + Tables.weaponTable[currentTarget.stats[15]][6];
							int dir = sectorOf(xs, ys, true);
							if (dir == source.stats[9]) {
								// Facing the candidate adds a quarter, so a score of 400 becomes
								// 500.
								candidateScore += candidateScore >> 2;
							}
							// When the two boxes are apart on both axes, the candidate can only be
							// reached diagonally and its score is halved.
							if ((source.posX + source.bounds[0] + source.bounds[2] <= currentTarget.posX + currentTarget.bounds[0] - currentTarget.bounds[2]
									|| source.posX + source.bounds[0] - source.bounds[2] >= currentTarget.posX + currentTarget.bounds[0] + currentTarget.bounds[2])
									&& (source.posY + source.bounds[1] - source.bounds[3] >= currentTarget.posY + currentTarget.bounds[1] + currentTarget.bounds[3]
											|| source.posY + source.bounds[1] + source.bounds[3] <= currentTarget.posY + currentTarget.bounds[1] - currentTarget.bounds[3])) {
								candidateScore >>= 1;
							}
							if (source.hasFlag(512) || source.hasStatus(2097152)) {
								if (source.friendly && dir != source.stats[9] || source.hasStatus(2097152)
										&& (source.leader.kind == 0 && ys < 0 || source.leader.kind == 1 && ys > 0)) {
									candidateScore = -1;
								} else {
									// A locked source turns toward every candidate it does not
									// reject. stats[9] therefore ends up facing the last one
									// tested, and that new facing feeds the facing bonus of later
									// candidates.
									source.stats[9] = Tables.compareDirection(xs, ys);
								}
							}
							if (chosenDistance > 0) {
								int maxDistance;
								// The furthest a target may be: twice the long side for stats[15]
								// 11, one long side otherwise.
								if (source.stats[15] == 11) {
									maxDistance = GameCanvas.longSideDoubleFixed;
								} else {
									maxDistance = GameCanvas.longSideFixed;
								}
								// The previous foe loses effect 1 each time a better candidate
								// wins, so only the final pick keeps it. If nothing qualifies,
								// leader is left unchanged.
								if (chosenDistance < maxDistance && candidateScore > highestScore) {
									if (source.leader != null) {
										source.leader.clearStatus(1);
									}
									currentTarget.setStatus(1);
									source.leader = currentTarget;
									highestScore = candidateScore;
									target = currentTarget;
								}
							}
						}
						continue;
					case 128 :
						// Returns the first movable unit without status 16384 that the source
						// reaches at range 3.
						if (currentTarget.canMove() && !currentTarget.hasStatus(16384) && source.interactWith(currentTarget, 3)) {
							break;
						}
						continue;
					case 256 : {
						// Only free units are collected: kind 1 or 5 of index 6, or any index 2
						// unit, with no leader. Inactive units count only when the source has
						// status 16384. The nearest by approxDistance between box origins is
						// returned.
						if (!currentTarget.active && !source.hasStatus(16384)
								|| (currentTarget.index != 6 || currentTarget.kind != 1 && currentTarget.kind != 5)
										&& currentTarget.index != 2
								|| currentTarget.leader != null) {
							continue;
						}
						int distance = GameUtil.approxDistance(
								currentTarget.posX + currentTarget.bounds[0] - (source.posX + source.bounds[0]),
								currentTarget.posY + currentTarget.bounds[1] - (source.posY + source.bounds[1]));
						if (distance >= nearestDistance && nearestDistance != 0) {
							continue;
						}
						nearestDistance = distance;
						target = currentTarget;
						continue;
					}
					case 512 :
						// Blast targets are movable units without status 16384, tile groups, index
						// 2 units, destructible objects and, in state 11, friendly units.
						if (currentTarget.canMove() && !currentTarget.hasStatus(16384) || currentTarget.isLiveTileGroup()
								|| currentTarget.index == 2 || screenState == 11 && currentTarget.friendly
								|| currentTarget.isDestructibleObject()) {
							int radiusColumn;
							int[] frameRow;
							// The radius comes from unitTable: column 9 for projectiles (index 8)
							// and column 5 otherwise.
							if (source.index == 8) {
								radiusColumn = 9;
								frameRow = Tables.unitTable[8][source.kind];
							} else {
								frameRow = Tables.unitTable[6][source.kind];
								radiusColumn = 5;
							}
							// Units with status 16777216 are spared unless the blast comes from
							// projectile kind 10.
							if (source.interactWith(currentTarget, frameRow[radiusColumn], true)
									&& (!currentTarget.hasStatus(16777216) || source.index == 8 && source.kind == 10)) {
								// During the walk-in (state 11), friendly units caught in a blast
								// only lose status 4096 and take no hit.
								if (screenState == 11 && currentTarget.friendly) {
									currentTarget.clearStatus(4096);
									continue;
								}
								int[] blastVelocity = getUnitVelocity(source);
								int kind = source.kind;
								boolean fromEffect;
								// fromEffect tells takeHit that the blast came from an index 6
								// unit rather than a projectile.
								if (source.index != 6) {
									fromEffect = false;
								} else {
									fromEffect = true;
								}
								currentTarget.takeHit(kind, true, fromEffect, blastVelocity[0], blastVelocity[1]);
							}
						}
						continue;
					case 1024 :
						// Marks every tile group with status 2048.
						if (currentTarget.isLiveTileGroup()) {
							currentTarget.setStatus(2048);
						}
						continue;
					case 2048 :
						// Ticks the timers of active units that carry status 2048.
						if (currentTarget.active && currentTarget.hasStatus(2048)) {
							currentTarget.tickTimers();
						}
						continue;
					case 4096 :
						// Unit 7/12 starts a countdown of 75, becomes activeUnit and is counted in
						// armedCharges. Unit 6/27 starts moving (stats[4] = 3072) on its first
						// activation and is reset on later ones.
						if (currentTarget.groupId == eventGroup) {
							// Every unit of the matching group is put in play.
							currentTarget.inPlay = true;
							if (currentTarget.index == 7 && currentTarget.kind == 12) {
								currentTarget.destroy(75);
								activeUnit = currentTarget;
								armedCharges++;
								continue;
							}
							if (currentTarget.index == 6 && currentTarget.kind == 27) {
								if (!currentTarget.hasFlag(1)) {
									currentTarget.addFlags(1);
									currentTarget.stats[4] = 3072;
									currentTarget.stats[5] = 0;
									continue;
								}
								currentTarget.reset();
							}
						}
						continue;
					case 8192 :
						// Group deactivation. A kind 27 unit is reset, and any other member is
						// taken out of play.
						if (currentTarget.groupId == eventGroup) {
							if (currentTarget.index == 6 && currentTarget.kind == 27) {
								currentTarget.reset();
								continue;
							}
							currentTarget.inPlay = false;
						}
						continue;
					case 16384 :
						// Index 4 units with status 2048 are set to go off sooner the nearer they
						// are to the source. Within 20 they go at once, within 48 after 30 frames,
						// within 88 after 60 frames, and beyond 88 nothing happens.
						if (currentTarget.active && currentTarget.index == 4 && currentTarget.hasStatus(2048)) {
							if (!source.interactWith(currentTarget, 20, true)) {
								int countdown;
								if (!source.interactWith(currentTarget, 48, true)) {
									if (source.interactWith(currentTarget, 88, true)) {
										countdown = 60;
										currentTarget.destroy(countdown);
									}
								} else {
									countdown = 30;
									currentTarget.destroy(countdown);
								}
							} else {
								currentTarget.destroyNow();
							}
						}
						// Movable units within 20 also take a hit, pushed along the source's
						// velocity.
						if (currentTarget.canMove() && source.interactWith(currentTarget, 20, true)) {
							int[] pushVelocity = getUnitVelocity(source);
							currentTarget.takeHit(source.kind, false, pushVelocity[0], pushVelocity[1]);
						}
						continue;
					case 32768 :
						// The first unit is returned, except that while the level counts flagged units
						// only units with effect 65536 qualify.
						if (TileView.flaggedCount > 0 && !currentTarget.hasStatus(65536)) {
							continue;
						}
						break;
					case 65536 :
						// Puts kind 9 and 10 units of index 6 in play. Event 131072 takes them out
						// again.
						if (currentTarget.index == 6 && (currentTarget.kind == 9 || currentTarget.kind == 10)) {
							currentTarget.inPlay = true;
						}
						continue;
					case 131072 :
						if (currentTarget.index == 6 && (currentTarget.kind == 9 || currentTarget.kind == 10)) {
							currentTarget.inPlay = false;
						}
						continue;
					case 262144 :
						if (currentTarget.index == 0) {
							// Sets stats[38] of every index 0 unit to one fixed value.
							currentTarget.stats[38] = 8421504;
						}
						continue;
					case 524288 :
						// triggers fired by the unit the source touched
						if ((TileView.scrollFlags & 2) == 0) {
							// A trigger acts only while it has status 768. After acting, it loses
							// that status and is destroyed, so each trigger runs once.
							switch (currentTarget.kind) {
								case 3 :
									// Message trigger. It stores its group id as the message and
									// sets eventPending. Status 8388608 marks a failure, 8454144
									// ends the mission, and status 512 makes drawHud hold the text
									// as a timed wait instead of scrolling it.
									if (currentTarget.hasStatus(768)) {
										messageId = currentTarget.groupId;
										eventPending = true;
										failsMission = currentTarget.hasStatus(8388608);
										endsMission = currentTarget.hasStatus(8454144);
										if (currentTarget.hasStatus(512)) {
											hasSave = true;
										}
										// A negative group id with endsMission set resolves the
										// event at once instead of leaving it pending.
										if (messageId < 0 && endsMission) {
											eventPending = false;
											endsMission = false;
											if (failsMission) {
												cursorSprite = TileView.createView(3);
												nextState = 6;
											} else {
												missionWon = true;
											}
											failsMission = false;
										}
										break;
									}
									continue;
								case 7 :
									// Camera trigger. It enters pan state 8, loads cursorX2 and
									// letterboxOffset from altExtents and the hold and wait frames
									// from stats[0] and stats[1], sets the drag from stats[6] and
									// stops the player.
									if (currentTarget.hasStatus(768)) {
										screenState = 8;
										cursorX2 = currentTarget.altExtents[0];
										letterboxOffset = currentTarget.altExtents[1];
										panHoldFrames = currentTarget.stats[0];
										panWaitFrames = currentTarget.stats[1];
										boolean still;
										if (panWaitFrames != 0) {
											still = false;
										} else {
											still = true;
										}
										atTarget = still;
										hintShown = currentTarget.hasStatus(131072);
										stateTimer = 160;
										TileView.setDrag(currentTarget.stats[6]);
										player.clearFlags(1);
										player.queueAction(6);
										player.stats[4] = 0;
										player.stats[5] = 0;
										break;
									}
									continue;
								case 8 :
									// Switch trigger. Each positive key is a group id, activated
									// when the trigger has status 524288 and deactivated
									// otherwise. It can also re-arm the kind 2 unit and toggle
									// airSupportAllowed.
									if (currentTarget.hasStatus(768) && currentTarget.keys != null) {
										for (int ic = 0; ic < currentTarget.keys.length; ic++) {
											if (currentTarget.keys[ic] > 0) {
												int groupEvent;
												if (!currentTarget.hasStatus(524288)) {
													groupEvent = 8192;
												} else {
													groupEvent = 4096;
												}
												sendEvent(groupEvent, currentTarget.keys[ic]);
											}
										}
										if (currentTarget.hasStatus(33554432)) {
											// sendEvent(134217728) returns the first index 0 kind
											// 2 unit. Its weapon is set to row 0 with the full
											// load from weaponTable column 2.
											Tables ev = sendEvent(134217728);
											ev.stats[15] = 0;
											ev.stats[16] = Tables.weaponTable[0][2];
										}
										if (currentTarget.hasStatus(67108864)) {
											boolean toggled;
											if (airSupportAllowed) {
												toggled = false;
											} else {
												toggled = true;
											}
											airSupportAllowed = toggled;
										}
										break;
									}
									continue;
								default :
									continue;
							}
							// Reached only through the inner breaks, that is, after a trigger has
							// acted.
							currentTarget.clearStatus(768);
							currentTarget.destroyNow();
						}
						continue;
					case 1048576 : {
						eligible : {
							// Only index 6 units of kinds 0, 1, 3, 4, 5, 7 and 8, and every index
							// 7 unit, can be switched by this event.
							if (currentTarget.index == 6) {
								int kind = currentTarget.kind;
								if (kind == 1 || kind == 5 || kind == 0 || kind == 4 || kind == 3 || kind == 7 || kind == 8) {
									break eligible;
								}
							}
							if (currentTarget.index != 7) {
								continue;
							}
						}
						boolean overlapping;
						if (currentTarget.posX + currentTarget.bounds[0] + currentTarget.bounds[2] > source.posX + source.bounds[0]
								&& currentTarget.posX + currentTarget.bounds[0] - currentTarget.bounds[2] < source.posX + source.bounds[0] + source.bounds[2]
								&& currentTarget.posY + currentTarget.bounds[1] - currentTarget.bounds[3] < source.posY + source.bounds[1] + source.bounds[3]
								&& currentTarget.posY + currentTarget.bounds[1] + currentTarget.bounds[3] > source.posY + source.bounds[1]) {
							overlapping = true;
						} else {
							overlapping = false;
						}
						// A unit overlapping the source that has status 4096 swaps it for status
						// 512.
						if (overlapping && currentTarget.hasStatus(4096)) {
							currentTarget.setStatus(512);
							currentTarget.clearStatus(4096);
						}
						continue;
					}
					case 2097152 :
						// Sets status 4096 on the source when its box meets any index 4 unit.
						if (currentTarget.index == 4) {
							boolean overlapping;
							if (currentTarget.posX + currentTarget.bounds[0] + currentTarget.bounds[2] > source.posX + source.bounds[0] - source.bounds[2]
									&& currentTarget.posX + currentTarget.bounds[0] < source.posX + source.bounds[0] + source.bounds[2]
									&& currentTarget.posY + currentTarget.bounds[1] < source.posY + source.bounds[1] + source.bounds[3]
									&& currentTarget.posY + currentTarget.bounds[1] + currentTarget.bounds[3] > source.posY + source.bounds[1] - source.bounds[3]) {
								overlapping = true;
							} else {
								overlapping = false;
							}
							if (overlapping) {
								source.setStatus(4096);
							}
						}
						continue;
					case 4194304 :
						if (currentTarget.index == 4) {
							// Calls overrideTiles(true) on every index 4 unit.
							currentTarget.overrideTiles(true);
						}
						continue;
					case 8388608 :
						// Does the same for active index 4 units that carry neither flag bit 30
						// nor bit 31.
						if (currentTarget.active && currentTarget.index == 4 && !currentTarget.hasFlag(1073741824)
								&& !currentTarget.hasFlag(Integer.MIN_VALUE)) {
							currentTarget.overrideTiles(true);
						}
						continue;
					case 16777216 :
						// Arms the group 5000 charges with a countdown that depends on the phase:
						// 7 frames in state 10, 22 when the next state is 11, otherwise 75. The
						// first unit armed becomes activeUnit.
						if (currentTarget.index == 7 && currentTarget.kind == 12 && currentTarget.groupId == 5000) {
							int countdown;
							if (screenState != 10) {
								if (nextState == 11) {
									countdown = 22;
								} else {
									countdown = 75;
								}
							} else {
								countdown = 7;
							}
							currentTarget.destroy(countdown);
							if (activeUnit == null) {
								activeUnit = currentTarget;
							}
						}
						continue;
					case 33554432 :
						// While an active projectile with status 2048 remains, delayTimer is held
						// at -1, which keeps state 4 running.
						if (currentTarget.active && currentTarget.index == 8 && currentTarget.hasStatus(2048)) {
							delayTimer = -1;
						}
						continue;
					case 67108864 :
						// Index 0 units must lie strictly inside the screen, so one on screen
						// column 0 or screenWidth is skipped.
						if (currentTarget.active && !currentTarget.friendly
								&& (currentTarget.index == 0 && TileView.screenX(currentTarget.posX) > 0
										&& TileView.screenX(currentTarget.posX) < GameCanvas.screenWidth
										&& TileView.screenY(currentTarget.posY) > 0
										&& TileView.screenY(currentTarget.posY) < GameCanvas.screenHeight
										|| currentTarget.index == 6 && currentTarget.isDestructibleObject() || currentTarget.index == 2)) {
							// Hits with kind 8 and no push.
							currentTarget.takeHit(8, false, 0, 0);
						}
						continue;
					case 134217728 :
						// Returns the first index 0 unit of kind 2.
						if (currentTarget.index == 0 && currentTarget.kind == 2) {
							break;
						}
						continue;
					case 134217729 :
						// This is a resumable search. On a match, lastIndex ends one past the
						// matching unit, so passing it back as unitIndex continues after it.
						// Without a match it holds the last index scanned.
						lastIndex = unitIndex;
						if (currentTarget.index == 6 && currentTarget.kind == 3) {
							messageId = currentTarget.groupId;
							eventPending = true;
							failsMission = false;
							endsMission = false;
							hasSave = false;
							missionWon = false;
							lastIndex++;
							return null;
						}
						continue;
					case 268435456 :
						// Ticks the timers of active units, and also of index 6 kind 27 units that
						// have flag 1 set, even when they are inactive.
						if (!currentTarget.active && (currentTarget.index != 6 || currentTarget.kind != 27 || !currentTarget.hasFlag(1))) {
							continue;
						}
						currentTarget.tickTimers();
						continue;
					case 536870912 :
						// Draw order follows the unit order kept by event 4.
						if (currentTarget.active) {
							currentTarget.draw(graphics);
						}
						continue;
					case 1073741824 :
						if (currentTarget.active) {
							new StringBuffer().append(unitIndex).append("). ").append(Tables.debugString()).toString();
						}
						continue;
					default :
						continue;
				}
				// Reached only when a case leaves the switch with break.
				return currentTarget;
			}
			// Only events 64 and 256 ever set target; every other event returns null here.
			return target;
		}
		return null;
	}

	public final void update()
	{
		// Once exitRequested is set, this waits until no key slot is held. A release pass and a
		// fresh snapshot then drop the remaining key states, so a key used to leave a menu does
		// not also act in play.
		if (exitRequested && !isKeyHeld(4) && !isKeyHeld(17) && !isKeyHeld(6) && !isKeyHeld(18) && !isKeyHeld(2) && !isKeyHeld(15) && !isKeyHeld(8) && !isKeyHeld(16) && !isKeyHeld(5)
				&& !isKeyHeld(14) && !isKeyHeld(21) && !isKeyHeld(22) && !isKeyHeld(0) && !isKeyHeld(1) && !isKeyHeld(3) && !isKeyHeld(7) && !isKeyHeld(9) && !isKeyHeld(10)
				&& !isKeyHeld(11) && !isKeyHeld(19) && !isKeyHeld(20))
		{
			exitRequested = false;
			markFlagsDirty();
			snapshotFlags();
			GameCanvas.resetInputState();
		}
		// Collects the typed keys into a short sequence and checks it against the debug codes
		cheatInput:
		if (!GameCanvas.repeatingKey)
		{
			// Each recognised action appends one symbol to the sequence. Any other action leaves
			// the sequence alone and skips the code check.
			switch (GameCanvas.currentAction)
			{
			case 1:
				cheatCode = cheatCode + "5";
				break;

			case 2:
				cheatCode = cheatCode + "2";
				break;

			case 3:
				cheatCode = cheatCode + "6";
				break;

			case 4:
				cheatCode = cheatCode + "8";
				break;

			case 5:
				cheatCode = cheatCode + "4";
				break;

			case 6:
				cheatCode = cheatCode + "1";
				break;

			case 7:
				cheatCode = cheatCode + "3";
				break;

			case 8:
				cheatCode = cheatCode + "7";
				break;

			case 9:
				cheatCode = cheatCode + "9";
				break;

			case 10:
				cheatCode = cheatCode + "0";
				break;

			case 11:
				cheatCode = cheatCode + "*";
				break;

			case 12:
				cheatCode = cheatCode + "#";
				break;

			default:
				break cheatInput;
			}
			// Keeps the sequence at five characters. For example, '#2000' plus '5' gives '#20005',
			// which becomes '#' + '0015'... more exactly '#' + substring(2) = '#0005'.
			if (cheatCode.length() > 5)
				cheatCode = "#" + cheatCode.substring(2);
			cheatCode = cheatCode.substring(cheatCode.indexOf("#"));
			boolean matched = true;
			// In this chain, 2001 wins the mission, 2002 destroys the player, 2003 toggles
			// invulnerability, 2004 steps through message triggers, 2007 sets money, 2008 to 2010
			// set the weapon, 2011 to 2013 set the skill with full ammo, 2014 to 2017 toggle
			// flags, 2019 sets dirty and 2020 sets counters[12] to 11.
			if (cheatCode.compareTo("#2001") == 0)
			{
				missionWon = true;
			} else
			if (cheatCode.compareTo("#2002") == 0)
			{
				playerInvulnerable = false;
				player.destroyNow();
			} else
			if (cheatCode.compareTo("#2003") == 0)
			{
				playerInvulnerable = !playerInvulnerable;
			} else
			if (cheatCode.compareTo("#2004") == 0)
			{
				isDragging = !isDragging;
			} else
			if (cheatCode.compareTo("#2007") == 0)
			{
				money = 999999;
			} else
			if (cheatCode.compareTo("#2008") == 0)
			{
				player.stats[15] = 0;
				player.beginOrder();
			} else
			if (cheatCode.compareTo("#2009") == 0)
			{
				player.stats[15] = 2;
				player.beginOrder();
			} else
			if (cheatCode.compareTo("#2010") == 0)
			{
				player.stats[15] = 4;
				player.beginOrder();
			} else
			if (cheatCode.compareTo("#2011") == 0)
			{
				activeSkill = 6;
				player.beginOrder();
				skillAmmo = Tables.weaponTable[activeSkill][4];
			} else
			if (cheatCode.compareTo("#2012") == 0)
			{
				activeSkill = 8;
				player.beginOrder();
				skillAmmo = Tables.weaponTable[activeSkill][4];
			} else
			if (cheatCode.compareTo("#2013") == 0)
			{
				activeSkill = 10;
				player.beginOrder();
				skillAmmo = Tables.weaponTable[activeSkill][4];
			} else
			if (cheatCode.compareTo("#2014") == 0)
			{
				damageReduced = !damageReduced;
			} else
			if (cheatCode.compareTo("#2015") == 0)
			{
				noDamage = !noDamage;
			} else
			if (cheatCode.compareTo("#2016") == 0)
			{
				soundOn = !soundOn;
			} else
			if (cheatCode.compareTo("#2017") == 0)
			{
				isBusy = !isBusy;
			} else
			if (cheatCode.compareTo("#2019") == 0)
			{
				dirty = true;
			} else
			if (cheatCode.compareTo("#2020") == 0)
			{
				counters[12] = 11;
			} else
			{
				matched = false;
			}
			// A match clears the action so it does nothing else this frame, and restarts the
			// sequence.
			if (matched)
			{
				GameCanvas.currentAction = 0;
				cheatCode = "#";
			}
		}
		switch (screenState)
		{
		case 2:
			// Slots 5 and 14 are the fire keys. A fresh press sets fireHeld. While that key stays
			// down, holdCounter runs down from 3 and then keyHeld turns on. Any frame without the
			// held fire key clears both and resets the counter.
			if (!checkFlag(5) && !checkFlag(14))
			{
				if (fireHeld && (isKeyHeld(5) && !checkFlag(5) || isKeyHeld(14) && !checkFlag(14)))
				{
					if (GameCanvas.holdCounter <= 0)
						GameCanvas.keyHeld = true;
					else
						GameCanvas.holdCounter--;
				} else
				{
					fireHeld = false;
					GameCanvas.keyHeld = false;
					GameCanvas.holdCounter = 3;
				}
			} else
			{
				fireHeld = true;
			}
			// The deferred deploy waits until fireCooldown has run out and fires only if the press
			// has not turned into a hold, so a tap deploys and a long press does not.
			if (fireCooldown <= 0)
			{
				if (deployPending && player.hasFlag(256) && !GameCanvas.keyHeld)
				{
					player.orderDeploy();
					deployPending = false;
				}
			} else
			{
				fireCooldown--;
			}
			if (isKeyHeld(5) || isKeyHeld(14))
			{
				// While text is shown, a fresh fire press pages it. On the last page, a
				// mission-ending message fails the mission or wins it, and it wins only when
				// sendEvent(32768) finds no qualifying unit.
				if (TextScroller.state != 0 && (checkFlag(5) || checkFlag(14)))
				{
					TextScroller.requestNextPage();
					if (TextScroller.state == 6)
					{
						eventPending = false;
						TextScroller.reset();
						if (endsMission)
						{
							if (!failsMission)
							{
								if (sendEvent(32768) == null)
									missionWon = true;
							} else
							{
								cursorSprite = TileView.createView(3);
								nextState = 6;
							}
						}
						failsMission = false;
					}
					fireHeld = false;
					return;
				}
				// Nothing here acts while currentMission is below 1.
				if (player.canMove() && currentMission >= 1)
				{
					if (!checkFlag(5) && !checkFlag(14))
					{
						// A held fire key uses the chosen skill only while one is set and
						// skillAmmo is positive.
						if (GameCanvas.keyHeld && activeSkill != -1 && skillAmmo > 0)
						{
							fireHeld = false;
							startAiming(activeSkill);
							deployPending = false;
						}
						return;
					}
					// A fresh fire press with flag 256 set defers the deploy by three frames, so a
					// press that becomes a hold can still turn into a skill shot.
					if (player.hasFlag(256))
					{
						fireCooldown = 3;
						deployPending = true;
						return;
					}
					// With status 2, the press becomes a hold order.
					if (player.hasStatus(2))
					{
						player.orderHold();
						return;
					}
					// Otherwise the press acts on the unit the player stands against. Index 2
					// toggles mounting, index 6 uses carried items, and index 7 is picked up.
					if (player.blocker != null)
						switch (player.blocker.index)
						{
						case 2:
							if (!player.hasStatus(0x200000))
								player.mount();
							else
								player.dismount();
							return;

						case 6:
							if (player.blocker.kind == 9 && carriedKind == 12 && carriedCount > 0)
							{
								// The last charge (carriedCount of 1) passes -1, earlier ones pass
								// 5000.
								int spawnGroup = carriedCount <= 1 ? -1 : 5000;
								spawnAt(7, 12, spawnGroup, player.blocker.posX, player.blocker.posY - 12288);
								// This reads units[unitCount - 1], so unitCount must be at least 1; a
								// null slot leaves the switch without returning.
								Tables unit = units[unitCount - 1];
								if (unit == null)
									break;
								unit.drawLayer = 3;
								unit.inPlay = true;
								// When the charges run out, the unit gets a 75-frame timer and
								// chargeTimer matches it.
								if (--carriedCount == 0)
								{
									sendEvent(0x1000000);
									unit.destroy(75);
									chargeTimer = 75;
								}
								activeUnit = unit;
								armedCharges++;
								player.blocker.onTurnEnd();
								return;
							} else
							if (player.blocker.kind == 10 && carriedKind == 13)
							{
								// Carried kind 13 at a kind 10 blocker destroys the blocker and
								// fires its group keys the same way a switch trigger does.
								player.blocker.destroyNow();
								for (int k = 0; k < player.blocker.keys.length; k++)
								{
									if (player.blocker.keys[k] <= 0)
										continue;
									// Status 524288 activates the groups (event 4096); without it
									// they are deactivated (event 8192).
									int groupEvent = !player.blocker.hasStatus(524288) ? 8192 : 4096;
									sendEvent(groupEvent, player.blocker.keys[k]);
								}

							}
							break;

						case 7:
							player.takePickup(player.blocker);
							// bonusTaken makes this event fire once, and only while currentMission
							// is 0.
							if (!bonusTaken && player.blocker.kind == 8 && currentMission == 0)
							{
								bonusTaken = true;
								eventPending = true;
								messageId = 1;
							}
							break;
						}
				}
			} else
			if (isKeyHeld(4) || isKeyHeld(17))
			{
				// Direction keys. Slots 4 and 17 go -x (direction 2), 6 and 18 +x (0), 2 and 15 -y
				// (1), 8 and 16 +y (3), matching the numbering of sectorOf. Under flag 256 or 512
				// the key attacks that way, and while mounted (status 0x200000) it steers the
				// linked unit.
				if (player.canMove() && TextScroller.state == 0 && currentMission >= 1)
				{
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(2, -player.stats[6], 0);
						else
							player.linkDirection(2);
					else
						player.orderAttack(2, player.stats[15]);
				}
			} else
			if (isKeyHeld(6) || isKeyHeld(18))
			{
				if (player.canMove() && TextScroller.state == 0 && currentMission >= 1)
				{
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(0, player.stats[6], 0);
						else
							player.linkDirection(0);
					else
						player.orderAttack(0, player.stats[15]);
				}
			} else
			if (isKeyHeld(2) || isKeyHeld(15))
			{
				if (player.canMove() && TextScroller.state == 0 && currentMission >= 1)
				{
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(1, 0, -player.stats[6]);
						else
							player.linkDirection(1);
					else
						player.orderAttack(1, player.stats[15]);
				}
			} else
			if (isKeyHeld(8) || isKeyHeld(16))
			{
				if (player.canMove() && TextScroller.state == 0 && currentMission >= 1)
				{
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(3, 0, player.stats[6]);
						else
							player.linkDirection(3);
					else
						player.orderAttack(3, player.stats[15]);
				} else
				if (TextScroller.state != 0 && (checkFlag(8) || checkFlag(16)))
				{
					// Down also pages text when the player cannot move.
					TextScroller.requestNextPage();
					if (TextScroller.state == 6)
					{
						eventPending = false;
						TextScroller.reset();
						if (endsMission)
						{
							if (!failsMission)
							{
								if (sendEvent(32768) == null)
									missionWon = true;
							} else
							{
								cursorSprite = TileView.createView(3);
								nextState = 6;
							}
						}
						failsMission = false;
					}
				}
			} else
			if (isMarked(22))
			{
				// Slot 22 is the right soft key and slot 21 the left one, as recordKey maps key
				// codes -7 and -6.
				onBackPressed();
			} else
			if (isMarked(21))
			{
				// Support menu 49 opens from mission 4 onward while air support is allowed. When
				// it is not allowed, message 15 is shown instead.
				if (!player.hasFlag(0x40000000) && currentMission > 3 && airSupportAllowed && TextScroller.state == 0)
				{
					GameCanvas.setPendingScreen(49);
					openMenu(8);
				} else
				if (!airSupportAllowed && TextScroller.state == 0)
				{
					eventPending = true;
					messageId = 15;
					failsMission = false;
					endsMission = false;
				}
			} else
			{
				// With no key down, attacking stops, a deploying player queues action 58, an idle
				// free player stops and queues action 6, and a mounted player resets its link.
				// stats[22] becomes -1 in every case.
				if (player.hasFlag(512) && player.canMove())
					player.orderHalt();
				else
				if (!player.hasStatus(0x200000))
				{
					if (player.hasFlag(256) && player.canMove())
						player.queueAction(58);
					else
					if (player.canMove() && !player.isBusy() && !player.hasFlag(256) && !player.hasStatus(0x200000))
					{
						player.stopMoving();
						player.queueAction(6);
					}
				} else
				{
					player.resetLinked();
				}
				player.stats[22] = -1;
			}
			break;

		case 3:
			// Aiming. The direction keys move the reticle 2048 world units per frame, a fresh fire
			// press fires, the right soft key goes back, and the left soft key cancels without
			// firing.
			if (!checkFlag(5) && !checkFlag(14))
			{
				if (isKeyHeld(17) || isKeyHeld(4))
					moveReticle(-2048, 0);
				else
				if (isKeyHeld(18) || isKeyHeld(6))
					moveReticle(2048, 0);
				else
				if (isKeyHeld(15) || isKeyHeld(2))
					moveReticle(0, -2048);
				else
				if (isKeyHeld(16) || isKeyHeld(8))
					moveReticle(0, 2048);
				else
				if (isMarked(22))
					onBackPressed();
				else
				if (isMarked(21))
				{
					handleReticle(false);
					// After a cancel, the left soft key shows its in-play item again.
					leftSoftKey = createHighScoreData();
				}
			} else
			{
				handleReticle(true);
			}
			break;

		case 4:
			if (isMarked(22))
				onBackPressed();
			break;

		case 5:
			// Mission complete. A confirm press records the score, opens the report screen and
			// starts music 6.
			if (checkFlag(5) || checkFlag(14) || checkFlag(21))
			{
				char playerName[] = getUserName();
				int score = money;
				if (!hasServer())
				{
					// While frozen (a replay from mission select), the high-score table and saved
					// money are left unchanged.
					if (!frozen)
					{
						// An empty name is stored as "DEFAULT" so the high-score table always gets a name.
						if (playerName == null || playerName.length == 0)
							playerName = "DEFAULT".toCharArray();
						selectedIndex = insertHighScore(playerName, score);
						savedMoney = score;
						// -1 means the score made no place in the table.
						if (selectedIndex != -1)
							saveGameData(-1);
					}
				} else
				{
					savedMoney = score;
				}
				// The report comes first; after the last mission it leads on to screen 56.
				GameCanvas.setPendingScreen(54);
				openMenu(8);
				GameCanvas.requestMusic(6, 1);
			}
			break;

		case 6:
			// Mission failed. The right soft key opens screen 58 and remembers this state for
			// returnToGame; a confirm press restarts the mission through state 10.
			if (checkFlag(22))
			{
				prevState 	= screenState;
				isTouchMode	= true;
				GameCanvas.setPendingScreen(58);
				openMenu(8);
			} else
			if (checkFlag(5) || checkFlag(14) || checkFlag(21))
			{
				new StringBuffer().append("player died, restart. selected mission: ").append(selectedMission).append(", current mission: ").append(currentMission).toString();
				// The mission is saved in selectedMission before currentMission is cleared to -1.
				selectedMission 	= currentMission;
				currentMission 	= -1;
				helpShown = true;
				markFlagsDirty();
				replaceState(10);
			}
			break;

		case 8:
		case 10:
		case 11:
			// The cinematic states accept only the back key and text paging.
			if (checkFlag(22))
			{
				prevState 	= screenState;
				isTouchMode = true;
				onBackPressed();
			} else
			if ((checkFlag(5) || checkFlag(14) || checkFlag(16) || checkFlag(8)) && TextScroller.state != 0)
			{
				TextScroller.requestNextPage();
				if (TextScroller.state == 6)
				{
					eventPending = false;
					TextScroller.reset();
					if (endsMission)
						if (!failsMission)
						{
							if (sendEvent(32768) == null)
								missionWon = true;
						} else
						{
							cursorSprite = TileView.createView(3);
							nextState = 6;
							failsMission = false;
						}
				}
			}
			break;

		default:
			break;
		}
	}

  public static final void updateLevelState() {
    // The success flag ends play: the mission counts as done, the furthest mission reached moves
    // on (slot 22 for Continue, slot 12, which a new game keeps, for Select mission), the progress
    // is saved (exitRequested) and the mission-complete state 5 follows.
    if (missionWon && screenState == 2 && nextState == 0) {
      missionWon = false;
      missionsDone[currentMission] = true;
      if (currentMission > counters[22]) {
        counters[22] = currentMission;
      }
      if (currentMission > counters[12]) {
        counters[12] = currentMission;
      }
      exitRequested = true;
      nextState = 5;
    }
    // A staged state takes effect here, at most once per frame. prevState keeps the old state and
    // the frame counter restarts. Entering 5 or 6 starts its music, and entering 7 ends the update
    // for this frame.
    if (nextState != 0) {
      prevState = screenState;
      screenState = nextState;
      nextState = 0;
      GameCanvas.frameCounter = 0;

      switch (screenState) {
        case 5: {
          GameCanvas.requestMusic(4, 1);
          break;
        }
        case 6: {
          GameCanvas.requestMusic(5, 1);
          break;
        }
        case 7: {
          return;
        }
      }
    }

    if (0 == 0) {

      // The three timers count down to 0 and then stop.
      if (delayTimer > 0) {
        delayTimer--;
      }
      if (chargeTimer > 0) {
        chargeTimer--;
      }
      if (aimTimer > 0) {
        aimTimer--;
      }

      // Starts the pan state 8 when the countdown passes 30. The camera target is taken from
      // activeUnit's position. panHoldFrames 30 is the number of frames to hold on it. With panWaitFrames 0,
      // atTarget is true at once, so panning starts next frame. letterboxOffset starts at 160 and loses
      // 16 per frame, giving about 10 frames of delay whenever the target is not the player's
      // spot.
      if (chargeTimer == 30) {
        screenState = 8;
        panTargetX = activeUnit.posX;
        panTargetY = activeUnit.posY;
        panHoldFrames = 30;
        panWaitFrames = 0;
        atTarget = (panWaitFrames == 0);
        hintShown = true;
        letterboxOffset = 160;
        TileView.setDrag(80);
        player.stopMoving();
      }

      // Step-through mode. On each frame without text on screen, the next message trigger after
      // lastIndex is shown. After the last unit the mode turns itself off.
      if(isDragging && TextScroller.state == 0) {
        if(lastIndex<0) {
          lastIndex = 0;
        }
        if(lastIndex < unitCount-1) {
          sendEvent(0x08000001, lastIndex);
        }
        else {
          isDragging = false;
          lastIndex = -1;
        }
      }

      switch (screenState) {

        // World update for the play and cinematic states. Particles always move; everything else
        // pauses while TextScroller.state is 5.
        case 1:
        case 2:
        case 5:
        case 6:
        case 10:
        case 11: {

          ParticlePool.updateAll();
          if(TextScroller.state == 5) {
            break;
          }

          // The order matters. The stats[38] reset, releasing flagged units, range updates and
          // timers change positions and the unit list before event 4 sorts for drawing, and
          // triggers run last against the updated positions.
          sendEvent(0x00040000);
          sendEvent(0x00000002);
          sendEvent(0x00000008);
          sendEvent(0x10000000);

          sendEvent(0x00000004);

          sendEvent(0x00080000);

          // killCount works as a divider here: cursorX2 advances once every 3 frames and goes from
          // 59 back to 0.
          killCount++;
          if(killCount >= 3) {
            killCount = 0;
            cursorX2++;
            if(cursorX2 >= 60) {
              cursorX2 = 0;
            }
          }

          // find the nearest target to the player
          nearestNode = -1;
          // Scans from the highest index down, and replaces the pick only on a strictly smaller
          // value, so a tie keeps the higher index. With nodeCount 0, nearestNode stays -1. Each
          // entry's spanIndex is overwritten with its value from the player.
          int minDist = -1;

          for(int i=nodeCount-1; i>=0; i--) {
            // entryCount and speed serve as the node's world x and y here.
            pathNodes[i].spanIndex = GameUtil.approxDistance(player.posX - pathNodes[i].entryCount, player.posY - pathNodes[i].speed);
            if(minDist<0 || pathNodes[i].spanIndex<minDist) {
              minDist = pathNodes[i].spanIndex;
              nearestNode = i;
            }
          }

          // State 10 pans to cameraNode. Once the camera stops, it goes to 11 if the mission
          // opens with a walk-in, otherwise to 2.
          if (screenState == 10 && cameraNode != null) {
            TileView.setTarget(cameraNode.entryCount, cameraNode.speed);
            if (!TileView.isMoving()) {
              if(hasWalkIn) {
                nextState = 11;
                sendEvent(0x01000000);
              }
              else {
                nextState = 2;
              }
            }
          }
          else {
            if(screenState == 11) {
              // countdown keeps falling past 0. At 0 the camera starts following the player, and
              // from -15 on (15 frames later) the walk and the endsMission check begin.
              countdown--;
              if(countdown <= 0) {
                TileView.setTarget(player.posX + cameraOffset(0), player.posY + cameraOffset(1));
                if(countdown <= -15) {
                  if (TextScroller.state == 0) {
                    if(!player.hasFlag(2048)) {
                      // walk the player along the path
                      player.addFlags(1);
                      // pathBuffer entries are 1-based indices into pathNodes. Velocity is stats[6]
                      // scaled by ddx/waypointDistance and ddy/waypointDistance. For example, stats[6] 8, ddx 300 and waypointDistance 500 give
                      // stats[4] 4, since integer division truncates.
                      int ddx = pathNodes[pathBuffer[pathStep] -1].entryCount - player.posX;
                      int ddy = pathNodes[pathBuffer[pathStep] -1].speed - player.posY;
                      int waypointDistance = GameUtil.approxDistance(ddx, ddy);
                      // waypointDistance is at least 1, as for a shot, so standing on the waypoint divides by 1.
                      if(waypointDistance==0) waypointDistance=1;
                      player.stats[4] = player.stats[6]*ddx/waypointDistance;
                      player.stats[5] = player.stats[6]*ddy/waypointDistance;
                      if(waypointDistance<=4096 && waypointDistance<=4096) {
                        if(pathStep<pathBuffer.length-1) {
                          pathStep++;
                        }
                        else {
                          nextState = 2;
                        }
                      }
                    }
                  }
                  else {
                    player.stopMoving();
                  }
                  if(endsMission) {
                    missionWon = true;
                  }
                }
              }
            }
            else {
              // The camera follows the player only after aimDelay runs out and no shot object is
              // active. aimDelay counts down only while activeShot is null.
              if ((aimDelay <= 0)&&activeShot == null) {
                TileView.setTarget(player.posX + cameraOffset(0), player.posY + cameraOffset(1));
                if(alternatePath) {
                  // alternatePath stays set until the camera is back within shortSideHalfFixed of the
                  // player.
                  int d = GameUtil.approxDistance(player.posX - TileView.camX, player.posY - TileView.camY);
                  if(d<GameCanvas.shortSideHalfFixed)
                    alternatePath = false;
                }
              }
              else {
                if(activeShot == null) aimDelay--;
              }
            }
          }
          // In state 5 the scripted walk flag is dropped once the player is no longer busy, which
          // leaves the player standing still.
          if (screenState == 5 && player.hasFlag(1)) {
            if (!player.isBusy()) {
              player.clearFlags(1);
              player.stats[4] = 0;
              player.stats[5] = 0;
            }
          }
          // The camera moves before the tiles are refreshed, so the tiles match its new position.
          TileView.updateCamera();

          TileView.updateTiles();
          break;
        }

        // aiming
        case 3: {

          // When aimTimer reaches 0 the weapon fires without a key press.
          if(aimTimer == 0)
            handleReticle(true);
          else {
            sendEvent(0x00000008);

            // isBusy chooses a smooth pan toward the reticle, which clears the flag once the
            // camera stops. Otherwise the camera snaps straight to the reticle.
            if(isBusy) {
              TileView.setTarget(cursorX, cursorY);
              TileView.updateCamera();
              if (!TileView.isMoving()) {
                isBusy = false;
              }
            }
            else {
              TileView.snapCamera(cursorX, cursorY);
            }
            TileView.updateTiles();
          }
          break;
        }

        case 4: {
          // State 4 ends once delayTimer settles at 0. A type 12 strike then hits every enemy on
          // screen, scrolling stops and aiming ends.
          if(delayTimer == 0) {
            if (reticleType == 12) {
              sendEvent(0x04000000);
            }
            TileView.setScrollVelocity(0,0);
            endAiming();
            return;
          }

          ParticlePool.updateAll();

          sendEvent(0x00000002);
          sendEvent(0x00000004);
          sendEvent(0x00000008);

          // On the first frame, or after a frame in which a strike projectile still lived, the
          // marker is cleared and event 33554432 sets it again if one remains.
          if (delayTimer == -1) {
            delayTimer = 0;
            sendEvent(0x02000000);
          }
          sendEvent(0x00000800);

          TileView.updateCamera();

          break;
        }

        // panning
        case 8: {
          // hintShown keeps the world moving during the pan. Without it, only range updates run
          // while the camera pans.
          if(hintShown) {
            ParticlePool.updateAll();
            sendEvent(0x00000002);
            sendEvent(0x00000004);
            sendEvent(0x10000000);
            sendEvent(0x00080000);
          }

          sendEvent(0x00000008);

          // While the target is the player's current spot, letterboxOffset grows by 10 per frame.
          // Otherwise, panning waits, losing 16 per frame, until letterboxOffset is no longer positive.
          if (panTargetX == player.posX && panTargetY == player.posY) {
            letterboxOffset += 10;
          }
          else {
            if(letterboxOffset>0) {
              letterboxOffset-=16;
              break;
            }
          }
          // Moving toward the target. Once the camera stops, the hold begins, or the pan ends if
          // no hold frames are left.
          if(atTarget) {
            TileView.setTarget(panTargetX, panTargetY);
            TileView.updateCamera();
            if (!TileView.isMoving()) {
              atTarget = false;
              if(panHoldFrames<=0) {
                endAiming();
              }
            }
            TileView.updateTiles();
            return;
          }
          // panWaitFrames counts extra frames before the hold. From 0 it goes negative at once, and
          // panHoldFrames then counts the 30 hold frames. When panHoldFrames reaches 0, the target becomes the
          // player's position.
          panWaitFrames--;
          if(panWaitFrames>=0) {
            if(panWaitFrames==0) {
              atTarget = true;
            }
            break;
          }
          panHoldFrames--;

          if(panHoldFrames>0) break;
          // After the hold, the pan heads back to the player. Since panHoldFrames is then 0,
          // arriving there ends the pan through endAiming.
          atTarget = true;
          panTargetX = player.posX;
          panTargetY = player.posY;
          break;
        }
      }
    }
  }

  /**
   * Fires the selected weapon (reticleType) at the cursor. With fire false, it only ends the aiming (endAiming)
   * and does not reach the common tail that sets aimDelay and alternatePath.
   */
  public static final void handleReticle(boolean fire) {
    // A cancel leaves money, ammo and the camera delay untouched.
    if(!fire) {
      endAiming();
      return;
    }

    (new StringBuffer()).append("reticle unpause on execute for type: ").append(reticleType).toString();

    // Types below 12 are projectiles fired from the player's box origin toward the cursor.
    if(reticleType<12) {
      int dx = cursorX - (player.posX+player.bounds[0]);
      int dy = cursorY - (player.posY+player.bounds[1]);
      int distance = GameUtil.approxDistance(dx, dy);

      switch(reticleType) {
        // Types 6 and 8 also set flag 4 or flag 8 on the player.
        case 6: {
          player.addFlags(4);
          break;
        }
        case 8: {
          player.addFlags(8);
          break;
        }
      }

      // distance is forced to at least 1 so the scaling below cannot divide by zero.
      if(distance==0) distance=1;

      // The long arithmetic keeps speed*dx from overflowing int before the division. The result is
      // the direction rescaled to the table speed. For example, speed 8, dx 300 and distance 500 give 4.
      dx = (int)((long)Tables.unitTable[8][Tables.weaponTable[reticleType][0]][4] * (long)dx/(long)distance);
      dy = (int)((long)Tables.unitTable[8][Tables.weaponTable[reticleType][0]][4] * (long)dy/(long)distance);

      // Eight-way facing for the shot, taken from the rescaled velocity.
      player.stats[10] = sectorOf(dx, dy, false);

      // spawnChild receives the start point, the velocity, the distance to the cursor, the
      // projectile kind from column 0 and the facing; the new unit becomes activeShot, which holds
      // the camera back.
      activeShot = player.spawnChild(player.posX+player.bounds[0], player.posY+player.bounds[1], dx, dy, distance, Tables.weaponTable[reticleType][0], player.stats[10]);

      // Each aimed shot costs one skillAmmo unless freeShots is set.
      if(!freeShots)skillAmmo--;
      player.stats[9] = (player.stats[10]);
      player.stats[37] = 15;

      // endAiming stages state 2 at once, and the shared tail below still runs.
      endAiming();
    }
    else {
      // Value 14 drops one shot straight down from longSideHalfFixed above the cursor, since its
      // horizontal speed is 0.
      if(reticleType == 14) {
        int radius = GameCanvas.longSideHalfFixed;
        int dist = GameUtil.approxDistance(0, radius);
        if(dist==0) dist=1;
        int dx = Tables.unitTable[8][Tables.weaponTable[reticleType][0]][4] * 0/dist;
        int dy = Tables.unitTable[8][Tables.weaponTable[reticleType][0]][4] * radius/dist;

        activeShot = player.spawnChild(cursorX, cursorY-GameCanvas.longSideHalfFixed, dx, dy, dist, Tables.weaponTable[reticleType][0], 3);
        // Status 2048 marks the shot as a strike projectile, so state 4 lasts until it is gone.
        units[unitCount-1].setStatus(2048);
      }
      else {
        // Types 12 and 13 scatter 12 projectiles: three at random spots in each quarter of the
        // screen around the camera. Each one is spawned radius units above its spot and falls at
        // its kind's speed. Kind 8 starts up to half the long side above its spot, and kind 7
        // between half the long side and twice the long side.
        if(reticleType == 13 || reticleType == 12) {
          int tile = 8;
          if(reticleType == 13) {
            tile = 7;
          }

          int baseX = 0;
          int radius = 0;
          int baseY = 0;
          // scatter three shots over each quarter of the screen
          for(int i = 0; i<4; i++) {
            switch(i) {
              case 0: baseX = TileView.camX - GameCanvas.halfFixedWidth;
                      baseY = TileView.camY - GameCanvas.halfFixedHeight;
                      break;
              case 1: baseX = TileView.camX;
                      baseY = TileView.camY - GameCanvas.halfFixedHeight;
                      break;
              case 2: baseX = TileView.camX - GameCanvas.halfFixedWidth;
                      baseY = TileView.camY;
                      break;
              case 3: baseX = TileView.camX;
                      baseY = TileView.camY;
                      break;
            }
            for(int j = 0; j<3; j++) {
              int dx = GameUtil.randomBelow(GameCanvas.halfFixedWidth);
              int dy = GameUtil.randomBelow(GameCanvas.halfFixedHeight);
              int speed = Tables.unitTable[8][tile][4];

              switch(tile) {
                case 8: radius = GameUtil.randomBelow(GameCanvas.longSideHalfFixed);
                        break;
                case 7: radius = GameUtil.randomBetween(GameCanvas.longSideHalfFixed, GameCanvas.longSideFixed<<1);
                        break;
              }

              player.spawnChild(baseX+dx, baseY+dy-radius, 0, speed, radius, tile, 3);
              units[unitCount-1].setStatus(2048);
            }
          }
        }
      }

      // Every value of 12 or more ends here, including ones that spawn nothing. It turns the
      // player toward the cursor, deducts the price in column 11 from money, and switches to state 4 with the -1
      // first-frame marker.
      player.stats[9] = (player.stats[10] = Tables.compareDirection(cursorX - player.posX, cursorY - player.posY));
      money -= Tables.weaponTable[reticleType][11];
      sendEvent(0x00000400);
      nextState = 4;
      delayTimer = -1;
    }

    // Every fired type ends here. Action 6 is queued, the camera delay comes from column 10, and
    // alternatePath is set. alternatePath changes how event 64 measures distance, and the camera
    // clears it once it is back near the player.
    player.queueAction(6);
    aimDelay = Tables.weaponTable[reticleType][10];
    alternatePath = true;
  }

  /**
   * screenId identifies the menu, and selection is its current page start. Server-only menus
   * are handled under default and ignored when hasServer() is false.
   */
  public final void onMenuCommand(TileView menu, int screenId) {
    int selection = menu.getCurrentPageStart();
    switch (screenId) {

      // Language list at start-up. The choice loads that text, is saved, and the game moves on to
      // state 12.
      case 0: {
        if (canSelectLanguage()) {
          selectTextFile(selection);
          saveConfigData(-1);
          replaceState(12);
        }
        break;
      }

      // Sound prompt. This is handled as if its first item, createSaveData(), had been picked.
      case 1: {
        onMenuItem(menu, screenId, createSaveData());
        break;
      }
      case 3: {
        setState(5);
        break;
      }
      case 5: {
        // Main menu, by page start. 0 continues from counters[1], and 1 opens mission select with
        // frozen set. 2 starts a new game: with a locked level and an existing name it asks to
        // confirm on 19. Otherwise, with a server and communityConfirmed false, it starts mission
        // 0 under the connected name, and in any other case it asks for a name on 20.
        switch (selection) {
          case 0: {
            frozen = false;
            // Choosing the first entry raises currentMission to at least counters[1].
            if (currentMission < counters[1]) {
              currentMission = counters[1];
            }
            setState(7);
            break;
          }
          case 1: {
            frozen = true;
            setState(7);
            break;
          }
          case 2: {
            if (hasServer() && !communityConfirmed) {
              if (!GameCanvas.areAllLevelsUnlocked() && getUserName().length != 0) {
                setState(19);
                break;
              }
              frozen = false;
              setUserName(getInputText(false));
              clearCounters();
              selectedMission = 0;
              currentMission = 0;
              replaceState(10);
            } else {
              frozen = false;
              if (!GameCanvas.areAllLevelsUnlocked() && getUserName().length != 0) {
                setState(19);
              } else {
                setState(20);
              }
            }
            break;
          }
        }
        break;
      }
      case 6: {
        if (canSelectLanguage() && selection == 0) {
          setState(18);
          break;
        }
        switch (selection) {
          case 1: {
            // The sound and vibration toggles rebuild the options so the label flips, then restore
            // the cursor, which the rebuild resets.
            setSoundEnabled(!soundEnabled);
            saveConfigData(-1);
            if (soundEnabled) {
              playSound(0, 0);
            }
            int selected = currentMenu.getCurrentIndex();
            setState(6);
            currentMenu.setCurrentIndex(selected);
            break;
          }
          case 2: {
            setVibrationEnabled(!vibrationEnabled);
            if (vibrationEnabled) {
              try {
                // A short buzz confirms vibration. Display.vibrate can throw
                // IllegalStateException, which is ignored here.
                vibrate(700);
              } catch (IllegalStateException ex) {
              }
            }
            saveConfigData(-1);
            int selected = currentMenu.getCurrentIndex();
            setState(6);
            currentMenu.setCurrentIndex(selected);
            break;
          }
          case 3: {
            setState(62);
            break;
          }
        }
        break;
      }
      case 7: {
        MenuScreen.showing = true;
        selectedMission = selection - 0;
        setState(8);
        break;
      }
      case 8: {
        // Starting the picked mission. currentMission is cleared and state 10 takes over.
        MenuScreen.showing = false;
        currentMission = -1;
        replaceState(10);
        break;
      }
      case 11:
      case 14:
      case 15:
      case 16: {
        // Text screens finish their scroll first: each press advances one page until the end, and
        // then the state tied to the state value item opens.
        if (!isAnimationFinished()) {
          advanceFrame();
        } else {
          setState(menu.indexOfItem(getStateValue()));
        }
        break;
      }
      case 12: {
        if (!isAnimationFinished()) {
          advanceFrame();
        } else {
          selectedIndex = -1;
          // Screen 12 returns to the main menu with no rank highlighted.
          setState(5);
        }
        break;
      }
      case 17: {
        // Exit saves both records before destroying the MIDlet.
        saveConfigData(-1);
        saveStateData(-1);
        GameMidlet.getInstance().destroyApp(true);
        break;
      }
      case 18: {
        if (canSelectLanguage()) {
          selectTextFile(selection);
          replaceState(11);
          saveConfigData(-1);
        }
        break;
      }
      case 19: {
        frozen = false;
        if (hasServer() && !communityConfirmed) {
          clearCounters();
          setUserName(getInputText(false));
          selectedMission = 0;
          currentMission = 0;
          replaceState(10);
        } else {
          setState(20);
        }
        break;
      }
      case 21: {
        // With a server, a known user name goes to screen 23, while an unknown one waits on screen
        // 22 as the name is requested. Without a server the game goes to the splash, screen 4.
        if (hasServer()) {
          if (getInputText(false) != null && getInputText(false).length != 0) {
            setState(23);
          } else {
            showMessage(23, 28);
            dialogHost.requestUserName(listener);
          }
        } else {
          setState(4);
        }
        break;
      }
      case 62: {
        // Reset confirmed. restartGame runs and the notice on screen 63 follows.
        restartGame();
        setState(63);
        break;
      }
      case 63: {
        setState(6);
        break;
      }
      default: {
        if (!hasServer()) {
          break;
        }
        switch (screenId) {
          case 23: {
            if (selection == 0) {
              communityConfirmed = false;
              setState(4);
            } else if (selection == 1) {
              communityConfirmed = true;
              setState(4);
            }
            break;
          }
          case 24: {
            if (selection != 0) {
              setState(4);
              communityConfirmed = true;
            } else {
              setState(25);
            }
            break;
          }
          case 25: {
            // Registration needs a name. Operators CNG, SPR and NXT ask for a password next; the
            // others register the name alone.
            if (typedName.length > 0) {
              if (operatorCode.equals("CNG") || operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                setState(26);
              } else {
                dialogHost.requestRegistration(new String(typedName), null, listener);
                showMessage(25, 25);
              }
            }
            break;
          }
          case 26: {
            if (typedPassword.length > 0) {
              dialogHost.requestRegistration(new String(typedName), new String(typedPassword), listener);
              showMessage(26, 26);
            }
            break;
          }
          case 27:
          case 28:
          case 29: {
            if ( isAnimationFinished() ) {
              // A request of the Community menu (its wait screen goes back to 35 or 30) returns
              // there; the sign-in at the start goes on to the splash.
              setState(returnState == 35 || returnState == 30 ? returnState : 4);
            } else {
              advanceFrame();
            }
            break;
          }
          case 30: {
            bindListener();
            lastChoice = selection;
            // Page 0 is the top grade, so the submitted rating is 10 minus the page.
            dialogHost.requestRating(10 - selection, null, listener);
            showMessage(30, 30);
            break;
          }
          case 31:
          case 32:
          case 33:
          case 36:
          case 37:
          case 38: {
            setState(35);
            break;
          }
          case 34: {
            if ( isAnimationFinished() ) {
              setState(menu.indexOfItem(getStateValue()));
            } else {
              advanceFrame();
            }
            break;
          }
          case 35: {
            // Community menu. 1 opens the rating list and 0 requests the score list. 3 requests
            // the buddy list for three operators. 2 opens a web page built from two application
            // properties for two of them.
            if (selection == 1) {
              setState(30);
              break;
            } else if (selection == 0) {
              bindListener();
              dialogHost.requestScores("", 0, listener);
              showMessage(34, 35);
              break;
            }
            if (operatorCode.equals("SPR") || operatorCode.equals("CNG") || operatorCode.equals("NXT")) {
              if (selection == 3) {
                bindListener();
                dialogHost.requestBuddies(listener);
                showMessage(3, 35);
                break;
              }
            }
            if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
              if (selection == 2) {
                StringBuffer url = new StringBuffer();
                url.append(GameMidlet.getInstance().getAppProperty("PCS-Game-Lobby-URI"));
                url.append(GameMidlet.getInstance().getAppProperty("PCS-Game-Main"));
                openUrl(url.toString());
                break;
              }
            }
            break;
          }
          case 59: {
            // Sends the rank as the score id and waits on screen 59, which returns to 7.
            showMessage(59, 7);
            sendScore(selectedIndex);
            break;
          }
          case 60:
          case 61: {
            // After the upload result, play continues on mission select, or goes to state 3 once
            // every level is unlocked.
            if (isAnimationFinished()) {
              if (!GameCanvas.areAllLevelsUnlocked()) {
                setState(7);
              } else {
                replaceState(3);
              }
            } else {
              advanceFrame();
            }
            break;
          }
        }
        break;
      }
    }
  }

  /**
   * Menu items are matched by reference against the objects from the create*Data and getState*
   * calls. targetState is set only on the paths that break, and every other path returns, so the
   * replaceState call at the end always has a value.
   */
  public final void onMenuItem(TileView menu, int screenId, Object menuItem) {
    int targetState;
    switch (screenId) {

      case 1: {
        // Sound prompt. The primary item turns sound on and the secondary turns it off, and both
        // records are then saved before moving on.
        if (menuItem == createSaveData()) {
          setSoundEnabled(true);
        } else if (menuItem == createOptionsData()) {
          setSoundEnabled(false);
        }
        // The && means saveConfigData is skipped when saveStateData fails, and either failure leads to
        // state 21.
        if (saveStateData(-1) && saveConfigData(-1)) {
          if (!hasServer()) {
            setState(4);
            return;
          }
          if (getInputText(false) != null && getInputText(false).length != 0) {
            setState(23);
            return;
          }
          showMessage(23, 28);
          dialogHost.requestUserName(listener);
          return;
        }
        setState(21);
        return;
      }
      case 9: {
        setState(6);
        return;
      }
      case 10: {
        // Catalog link. Saves, then opens the URL; openUrl ends the MIDlet.
        if (menuItem == createSessionData()) {
          saveConfigData(-1);
          saveStateData(-1);
          openUrl(GameMidlet.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
          setState(5);
        }
        return;
      }
      case 17: {
        if (menuItem == createSessionData()) {
          saveConfigData(-1);
          saveStateData(-1);
          GameMidlet.getInstance().destroyApp(true);
        }
        return;
      }
      case 19: {
        if (menuItem == createSessionData()) {
          // New game confirmed. With a server and communityConfirmed false, mission 0 starts under
          // the connected name; otherwise the name is asked for on screen 20.
          if (hasServer() && !communityConfirmed) {
            targetState = 10;
            clearCounters();
            setUserName(getInputText(false));
            selectedMission = 0;
            currentMission = 0;
            break;
          }
          setState(20);
          return;
        }
        if (menuItem == getState()) {
          setState(5);
        }
        return;
      }
      case 20: {
        if (menuItem == createSettingsData()) {
          // Name entry OK. An empty name does nothing.
          if (typedName.length > 0) {
            setUserName(typedName);
            frozen = false;
            clearCounters();
            saveStateData(-1);
            selectedMission = 0;
            currentMission = 0;
            targetState = 10;
            break;
          }
          return;
        }
        // The input item deletes one character, and the state value item returns to the main menu.
        if (menuItem == createInputData()) {
          backspace();
          return;
        }
        if (menuItem == getStateValue()) {
          setState(5);
        }
        return;
      }
      case 62: {
        if (menuItem == createSessionData()) {
          restartGame();
          setState(63);
          return;
        }
        setState(6);
        return;
      }
      case 63: {
        if (menuItem == createSessionData()) {
          setState(6);
        }
        return;
      }
      default: {
        if (!hasServer()) {
          return;
        }
        switch (screenId) {
          case 22: {
            if (menuItem == createProfileData()) {
              // Closing the wait screen drops the connection and goes back to returnState.
              resetDialogHost();
              setState(returnState);
            }
            return;
          }
          case 23: {
            // Only page 0 or 1 is accepted. Any other page leaves communityConfirmed and the state
            // unchanged.
            int choice = menu.getCurrentPageStart();
            boolean accepted;
            if (choice == 0) {
              accepted = false;
            } else if (choice == 1) {
              accepted = true;
            } else {
              return;
            }
            communityConfirmed = accepted;
            setState(4);
            return;
          }
          case 24: {
            if (menuItem == createSettingsData()) {
              int target;
              if (menu.getCurrentPageStart() == 0) {
                target = 25;
              } else {
                communityConfirmed = true;
                target = 4;
              }
              setState(target);
            }
            return;
          }
          case 25: {
            if (menuItem == createSettingsData()) {
              if (operatorCode.equals("CNG") || operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                setState(26);
              } else {
                dialogHost.requestRegistration(new String(typedName), null, listener);
                showMessage(25, 25);
              }
              return;
            }
            if (menuItem == createInputData()) {
              backspace();
              return;
            }
            if (menuItem == getStateValue()) {
              setState(24);
            }
            return;
          }
          case 26: {
            if (menuItem == createSettingsData()) {
              dialogHost.requestRegistration(new String(typedName), new String(typedPassword), listener);
              showMessage(26, 26);
              return;
            }
            if (menuItem == createInputData()) {
              backspaceSecondary();
              return;
            }
            if (menuItem == getStateValue()) {
              setState(25);
            }
            return;
          }
          case 30: {
            if (menuItem == createSettingsData()) {
              int count = 10 - menu.getCurrentPageStart();
              bindListener();
              dialogHost.requestRating(count, null, listener);
              showMessage(30, 30);
              return;
            }
            setState(35);
            return;
          }
          case 59: {
            // Any item other than the session item skips the upload.
            if (menuItem != createSessionData()) {
              if (GameCanvas.areAllLevelsUnlocked()) {
                if (TextScroller.state != 0) {
                  TextScroller.state = 0;
                }
                restartGame();
                targetState = 3;
                replaceState(targetState);
                return;
              }
              setState(7);
              return;
            }
            showMessage(59, 7);
            sendScore(selectedIndex);
            return;
          }
          default:
            return;
        }
      }
    }
    replaceState(targetState);
  }

    /**
     * Draws the aiming reticle at the world point cursorX, cursorY; flashing draws it closed and
     * red.
     */
    public static final void paintCursor(Graphics g) {
        GameCanvas.resetClip(g);
        g.setColor(flashing ? 0xff0000 : 0xffffff);
        drawReticle(g, TileView.screenX(cursorX), TileView.screenY(cursorY), flashing);
    }

    /**
     * Draws a 20 by 12 ellipse around (cx, cy), then a second one 2 px smaller when isOpen is set
     * and 2 px larger otherwise, then four ticks at angleBase and angleBase + 90 degrees. The trig
     * results are shifted right by 8, so they act as fixed point with 256 as one. Open ticks run
     * from 12 px out in to 10 px; closed ticks run from 8 px out to 10 px.
     */
    public static final void drawReticle(Graphics g, int cx, int cy, boolean isOpen) {
        int openOffset = isOpen ? -2 : 2;
        int offOffset = isOpen ? -1 : 1;
        int deflection1 = (10 - openOffset) * GameUtil.negatedCosOf(angleBase) >> 8;
        int distance1 = 10 * GameUtil.negatedCosOf(angleBase) >> 8;
        int deflection2 = (6 - offOffset) * GameUtil.sinOf(angleBase) >> 8;
        int distance2 = 6 * GameUtil.sinOf(angleBase) >> 8;
        int deflection3 = (10 - (isOpen ? -2 : 2)) * GameUtil.negatedCosOf(angleBase + 90) >> 8;
        int distance3 = 10 * GameUtil.negatedCosOf(angleBase + 90) >> 8;
        int deflection4 = (6 - (isOpen ? -1 : 1)) * GameUtil.sinOf(angleBase + 90) >> 8;
        int distance4 = 6 * GameUtil.sinOf(angleBase + 90) >> 8;
        g.drawArc(cx - 10, cy - 6, 20, 12, 0, 360);
        g.drawArc((cx - 10) + (isOpen ? 1 : -1), (cy - 6) + (isOpen ? 1 : -1), 20 + (isOpen ? -2 : 2), 12 + (isOpen ? -2 : 2), 0, 360);
        g.drawLine(cx - deflection1, cy - deflection2, cx - distance1, cy - distance2);
        g.drawLine(cx + deflection1, cy + deflection2, cx + distance1, cy + distance2);
        g.drawLine(cx - deflection3, cy - deflection4, cx - distance3, cy - distance4);
        g.drawLine(cx + deflection3, cy + deflection4, cx + distance3, cy + distance4);
    }

    // Each segment occupies eight shorts in frameData; at most five segments are kept.
    public final void storeSegment(int offset, int base, int duration, int direction, boolean stop) {
        // The first call moves frameIndex from -1 to 0. From the fifth call on, slot 4 is
        // overwritten each time.
        this.frameIndex = Math.min(this.frameIndex + 1, 4);
        int slotStart = this.frameIndex * 8;
        if (duration != 0) {
            // The step is offset divided by duration, and the single-step limit is base minus one
            // step. For example, offset 100, duration 10 and base 50 give step 10 and limit 40.
            this.frameData[slotStart + 1] = (short) (offset / duration);
            this.frameData[slotStart + 2] = (short) (base - this.frameData[slotStart + 1]);
        } else {
            this.frameData[slotStart + 1] = 0;
            this.frameData[slotStart + 2] = 0;
        }
        this.frameData[slotStart + 3] = (short) duration;
        this.frameData[slotStart + 4] = (short) base;
        this.frameData[slotStart + 0] = 0;
        this.frameData[slotStart + 5] = 0;
        this.frameData[slotStart + 7] = (short) (stop ? 1 : 0);
        this.frameData[slotStart + 6] = (short) direction;
    }

    /**
     * Fills a full-width bar whose height is progressValue / progressMax of the given height, at
     * least 2 px and centred vertically. Its colour follows the percentage bands above 75, 50 and
     * 25, and the outline is drawn last. progressMax must not be 0. For example, 30 of 40 gives
     * (7680 / 40) * 100 >> 8 = 75, which falls in the second band.
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int width, int height) {
        GameCanvas.resetClip(g);
        int color = (progressValue << 8) / progressMax * 100 >> 8 > 75 ? 65280 : ((progressValue << 8) / progressMax * 100 >> 8 > 50 ? 16755200 : ((progressValue << 8) / progressMax * 100 >> 8 > 25 ? 16776960 : 16711680));
        g.setColor(color);
        if (progressValue > 0) {
            int filledWidth = width;
            int filledHeight = GameUtil.clampToRange(progressValue * height / progressMax, 2, height);
            int offsetY = y + (height - filledHeight >> 1);
            g.fillRect(x, offsetY, filledWidth, filledHeight);
        }
        g.setColor(0);
        g.drawRect(x, y, width, height);
    }

    // Orders the active pathNodes by viewId: two heap passes followed by an insertion sort.
    public static final void sortNodesByHeight() {
        // The final insertion sort alone yields ascending viewId order. The heap passes only move
        // elements nearer their place, so it shifts less. Equal viewIds may not keep their input
        // order, and only the first nodeCount entries are touched. This pass sifts into a
        // min-heap by taking the smaller child, so pathNodes[0] ends with the lowest viewId.
        for (int i = nodeCount - 1; i >= 0; i--) {
            int root = i;
            int size = nodeCount;
            TileView key = pathNodes[root];
            int child = root;
            boolean leaf = false;
            child = (child + 1) * 2 - 1;
            while (child < size && !leaf) {
                if (child < size - 1 && pathNodes[child].viewId >= pathNodes[child + 1].viewId) child++;
                if (key.viewId < pathNodes[child].viewId) {
                    leaf = true;
                } else {
                    pathNodes[root] = pathNodes[child];
                    root = child;
                    child = (child + 1) * 2 - 1;
                }
            }
            pathNodes[root] = key;
        }

        // Mirror pass. Indices are read as max minus the heap index and sift by the larger child,
        // so large viewIds gather toward the end before the insertion sort.
        for (int i = nodeCount - 1; i >= 0; i--) {
            int root = i;
            int size = nodeCount;
            int max = size - 1;
            TileView key = pathNodes[max - i];
            int child = root;
            boolean leaf = false;
            child = (child + 1) * 2 - 1;
            while (child < size && !leaf) {
                if (child < max && pathNodes[max - child].viewId <= pathNodes[max - (child + 1)].viewId) child++;
                if (key.viewId > pathNodes[max - child].viewId) {
                    leaf = true;
                } else {
                    pathNodes[max - root] = pathNodes[max - child];
                    root = child;
                    child = (child + 1) * 2 - 1;
                }
            }
            pathNodes[max - root] = key;
        }

        for (int i = 1; i < nodeCount; i++) {
            TileView temp = pathNodes[i];
            int j;
            for (j = i - 1; j >= 0 && pathNodes[j].viewId > temp.viewId; j--) {
                pathNodes[j + 1] = pathNodes[j];
            }
            pathNodes[j + 1] = temp;
        }
    }

    /**
     * Keeps a ranking of names by score. The table must already be sorted from highest to lowest
     * score, with entries packed at the front. Returns the 1-based rank the name ends at, or -1
     * when the score beats no entry or the name already holds a better rank. Example: scores {50,
     * 30, 10} and a new name with score 40 give {50, 40, 30} and return 2.
     */
    public final int insertHighScore(char[] name, int score) {
        int result = -1;
        boolean shouldRetry = false;
        int existingIndex = -1;

        // existingIndex is the first slot that already holds this name.
        for (int i = 0; i < this.highScoreNames.length; i++) {
            existingIndex = this.highScoreNames[i] != null &&
                    String.valueOf(this.highScoreNames[i]).equals(String.valueOf(name)) &&
                    existingIndex == -1 ? i : existingIndex;
        }

        for (int i = 0; i < this.highScoreValues.length; i++) {
            // A score equal to an entry's does not beat it, so a new entry lands below equal ones.
            if (score > this.highScoreValues[i]) {
                if (existingIndex == i) {
                    this.highScoreValues[i] = score;
                    result = i + 1;
                    break;
                }
                if (existingIndex == -1) {
                    // Shifting down by one drops the last entry off the table.
                    System.arraycopy(this.highScoreNames, i, this.highScoreNames, i + 1, this.highScoreNames.length - i - 1);
                    System.arraycopy(this.highScoreValues, i, this.highScoreValues, i + 1, this.highScoreValues.length - i - 1);
                    this.highScoreNames[i] = name;
                    this.highScoreValues[i] = score;
                    result = i + 1;
                    break;
                }
                // The name already sits lower in the table. Every copy is removed, closing the
                // gaps and nulling the tail, and the call repeats; the second pass finds no copy
                // and inserts normally.
                if (existingIndex > i) {
                    for (int j = 0; j < this.highScoreNames.length; j++) {
                        if (this.highScoreNames[j] != null && String.valueOf(name).equals(String.valueOf(this.highScoreNames[j]))) {
                            System.arraycopy(this.highScoreNames, j + 1, this.highScoreNames, j, this.highScoreNames.length - j - 1);
                            System.arraycopy(this.highScoreValues, j + 1, this.highScoreValues, j, this.highScoreValues.length - j - 1);
                            this.highScoreNames[this.highScoreNames.length - 1] = null;
                            j--;
                        }
                    }
                    shouldRetry = true;
                    break;
                }
            }
        }

        if (shouldRetry) {
            result = insertHighScore(name, score);
        }

        return result;
    }

    // Replaces "$0".."$9" with the given parts, then splits the text into rows no wider than maxWidth.
    public static char[][] wrapText(TileView screen, char[] source, int maxWidth, char[][] parts) {
        char[] text = source;

        if (parts != null && parts.length > 0) {
            int length = text.length;
            StringBuffer buffer = new StringBuffer();
            int segmentStart = 0;
            boolean pendingDollar = false;

            for (int i = 0; i < length; i++) {
                char c = text[i];
                // 36 is '$', and 48 to 57 are the digits.
                if (c == 36) {
                    pendingDollar = true;
                } else if (pendingDollar && c >= 48 && c <= 57) {
                    int digit = c - 48;
                    pendingDollar = false;
                    if (digit < parts.length) {
                        // The copy stops just before the '$'. A digit with no matching part leaves
                        // its placeholder in the text.
                        int segmentLength = (i - 1) - segmentStart;
                        if (text.length != 0) {
                            buffer.append(text, segmentStart, segmentLength);
                        }

                        char[] part = parts[digit];
                        if (part.length != 0) {
                            buffer.append(part, 0, part.length);
                        }

                        segmentStart = i + 1;
                    }
                } else {
                    pendingDollar = false;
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
        int textLength = text.length;
        Vector rows = new Vector(10);

        if (text.length != 0) {
            int spaceLength = 0;
            StringBuffer sb = new StringBuffer();
            int lastSpace = 0;
            int lineStart = 0;

            // Rows close at newlines, at the end of the text, and where the row would pass
            // maxWidth. The row is measured at each space.
            while (idx < textLength) {
                char c = text[idx];
                boolean closeRow = false;
                // 130 and 173 (soft hyphen) are break hints and are not copied into the row
                if (c != 10 && c != 130 && c != 130 && c != 173) {
                    sb.append(c);
                }

                if (c == 32 || idx == textLength - 1 || c == 10) {
                    int len = sb.length();
                    // A trailing space is not counted in the measured width.
                    if (c == 32) {
                        len = sb.length() - 1;
                    }

                    char[] substr = new char[len];
                    if (len != 0) {
                        sb.getChars(0, len, substr, 0);
                    }

                    int w = screen.charsWidth(substr, 0, len);
                    if (maxWidth < w) {
                        // A single word wider than the row. The code looks back over the word for
                        // a soft hyphen, cutting there and adding '-' when it fits, or for a
                        // shorter part that fits; failing both, it cuts at the first width
                        // overflow.
                        if (lastSpace == 0) {
                            int kept = 0;
                            boolean found = false;

                            for (int i2 = 0; i2 < (idx - lineStart) - lastSpace; i2++) {
                                if (text[idx - i2] != 130 && text[idx - i2] != 130 && text[idx - i2] != 173) {
                                    kept++;
                                } else if (text[idx - i2] == 173) {
                                    char[] dash = new char[]{'-'};
                                    int dashW = screen.charsWidth(dash, 0, dash.length);
                                    int subSpanW = screen.charsWidth(substr, 0, sb.length() - kept);
                                    if (maxWidth - dashW >= subSpanW) {
                                        found = true;
                                        sb.delete(sb.length() - kept, sb.length());
                                        sb.append('-');
                                        idx -= i2;
                                        break;
                                    }
                                } else if (screen.charsWidth(substr, 0, sb.length() - kept) <= maxWidth) {
                                    found = true;
                                    sb.delete(sb.length() - kept, sb.length());
                                    idx -= i2;
                                    break;
                                }
                            }

                            if (!found) {
                                for (int i3 = lastSpace; i3 < sb.length() - spaceLength - 1; i3++) {
                                    if (screen.charsWidth(substr, 0, i3) > maxWidth) {
                                        sb.delete(i3 - 1, idx - lineStart + 1);
                                        idx = (lineStart + i3 - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            // Too wide, with a space earlier on the row. The scan goes back to
                            // that space and keeps the row up to it, and the increment below
                            // resumes after the space.
                            idx = lastSpace;
                            sb.delete(spaceLength, sb.length());
                        }

                        closeRow = true;
                    } else if (idx != textLength - 1 && c != 10) {
                        spaceLength = sb.length() - 1;
                        lastSpace = idx;
                    } else {
                        closeRow = true;
                    }
                }

                if (closeRow) {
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
            // Empty text gives one empty row.
            rows.addElement(text);
        }

        char[][] result = new char[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            result[i] = (char[]) rows.elementAt(i);
        }

        return result;
    }

    /**
     * Builds rank + text 81 + ' ' + name + ' ' + text 80 + ' ' + score. A name over 6 characters
     * is cut to 6 and followed by text 11 of the main table, so 'PLAYERONE' shows as 'PLAYER' plus
     * that text.
     */
    private char[] buildStatusLine(int rank, char[] name, int score) {
        StringBuffer sb = new StringBuffer();
        sb.append(rank);
        sb.append(getTextLine(81, labelTable, 1));
        sb.append(" ");
        StringBuffer displayName = new StringBuffer();
        if (name.length > 6) {
            displayName.append(name, 0, 6);
            displayName.append(getTextLine(11, getTextTable(), 0));
        } else if (name.length > 0) {
            displayName.append(name, 0, name.length);
        }
        sb.append(displayName.toString().toCharArray());
        sb.append(" ");
        sb.append(getTextLine(80, labelTable, 1));
        sb.append(" ");
        sb.append(score);
        return sb.toString().toCharArray();
    }

    public final void keyPressed(int key) {
        // While the continue prompt shows, presses are ignored; keyReleased handles the '5' that
        // clears it.
        if (!continuePrompt) {
            // '#' starts a key code; a completed code selects its index in commandQueue
            if (key == KEY_POUND) {
                typedCommand = new StringBuffer();
            }

            if (typedCommand != null) {
                // Digits are taken only while the code is shorter than maxCommandLength. '*' and '#'
                // are always taken, and any other key drops the code.
                if (!(typedCommand.length() < maxCommandLength && key >= 48 && key <= 57) && key != 42 && key != 35) {
                    typedCommand = null;
                } else {
                    typedCommand.append((char) key);
                    // The code includes its leading '#'. A match stops collecting and stores the
                    // matched index in requestedCommand.
                    int index = commandQueue.indexOf(typedCommand.toString());
                    if (index != -1) {
                        typedCommand = null;
                        requestedCommand = index;
                    }
                }
            }

            System.currentTimeMillis();
            // Records a press (state 1) for the next snapshot.
            recordKey(key, 1);
        }
    }

    public static final void refreshSettings() {
        // initDone is false only when alertFlag has changed since the last call and either frozen
        // is set or counters[1] equals alertFlag. In that case the action slots come back from
        // counters 23 to 28 and, unless frozen, the bonus from counters[19]. Otherwise the slots
        // become -1 and the bonus 0.
        initDone = alertFlag != extraCount && (frozen || counters[1] == alertFlag) ? false : true;
        extraCount = alertFlag;
        for (int i = 0; i < 6; i++) {
            actionSlots[i] = !initDone ? counters[23 + i] : -1;
        }
        bonusValue = !initDone && !frozen ? counters[19] : 0;
    }

    public static final void initNodes() {
        // Each view is created once and then kept.
        if (iconSprite == null) {
            iconSprite = TileView.createView(9);
        }
        if (backgroundNode == null) {
            backgroundNode = TileView.createView(1);
        }
        if (backgroundSprite == null) {
            backgroundSprite = TileView.createView(8);
        }
        if (background == null) {
            background = TileView.createView(5);
        }

        if (directionSprite == null) {
            directionSprite = TileView.createView(10);
            // Caches the reference point of the eight direction frames of two animation sets, 0 to
            // 7 and 8 to 15, into Tables.dirOffsets.
            for (int i = 0; i < 8; i++) {
                directionSprite.setAnimation(0 + i);
                Tables.dirOffsets[0][0 + i][0] = directionSprite.getPointX();
                Tables.dirOffsets[0][0 + i][1] = directionSprite.getPointY();
                directionSprite.setAnimation(8 + i);
                Tables.dirOffsets[1][0 + i][0] = directionSprite.getPointX();
                Tables.dirOffsets[1][0 + i][1] = directionSprite.getPointY();
            }
        }
    }

    public static final void updateMode() {
        GameCanvas.resetInputState();
        // 10 when fading, otherwise 11 for a walk-in, otherwise 2.
        nextState = !isFading ? !hasWalkIn ? 2 : 11 : 10;
        if (hasWalkIn) {
            // The walk-in path is found even when state 10 runs first. In that case event 16777216
            // is sent later, when state 10 hands over to 11.
            pathBuffer = TileView.findPath(startNode.viewId - 1, endNode.viewId - 1);
            countdown = 30;
            if (nextState == 11) {
                sendEvent(16777216);
            }
        }
    }

    public final void onBuddiesRead(int type, Vector items) {
        int state;
        // An empty list leaves buddyNames holding the previous list.
        if (items.isEmpty()) {
            state = 36;
        } else {
            state = 37;
            buddyNames = items;
        }
        setState(state);
    }

    public final void onRequestFailed(int type, String value, int code) {
        // Error screen 27 reads errorCode and confirmLabel. A null message becomes empty text.
        errorCode = code;
        if (value == null) {
            value = "";
        }
        confirmLabel = value.toCharArray();
        setState(27);
    }

    public final void onLookupFailed(int id, int event) {
        // Code -40 goes to registration screen 24. Any other failure shows screen 28.
        if (event != -40) {
            setState(28);
            redraw = true;
        } else {
            setState(24);
        }
    }

    public static byte[] loadRecord(String storeName) {
        try {
            // Only record 1 is read. A missing store or any failure returns null.
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            try {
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
                // Deletes the store first so it is recreated holding only this payload. A failed
                // delete, as when the store does not exist yet, is ignored.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception _ignored) {
            }

            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // A new store is empty, so addRecord writes record 1. setRecord covers a store
                // that the delete did not remove.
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

    public final boolean saveConfigData(int updateSlot) {
        // Negative slots pass, which is how onUserNameFound and onUserRegistered call it. Nothing is written
        // before data has loaded.
        if (updateSlot > 4 || !dataLoaded) {
            return false;
        }

        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(arrayStream);
        boolean saved = false;
        try {
            // writeConfig is supplied by the subclass, and its bytes go to record store "b". Any
            // failure, including in the close inside saveRecord, returns false.
            writeConfig(dataStream);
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

    public final boolean saveStateData(int updateSlot) {
        // Same guard as saveConfigData. The bytes from writeData go to record store "a".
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

    public final void onUserNameFound(int type, String text) {
        // Stores the server's user name in both records and moves to the confirm screen, 23.
        connectedUserName = text.toCharArray();
        saveConfigData(-1);
        saveGameData(-1);
        setState(23);
    }

    public final void onUserRegistered(int type, String id, String value) {
        // The typedName array is shared, not copied, and the id argument is unused.
        connectedUserName = typedName;
        saveConfigData(-1);
        saveGameData(-1);
        confirmLabel = value.toCharArray();
        setState(29);
        redraw = false;
    }

    public abstract void handleMenuEvent(TileView target, int screenId, Object item);

    public final TileView finishBuild() {
        if (entryQueue != null) {
            // entryQueue holds pairs: a page's rows, then an int[] of a page value and a table
            // entry.
            builder.initPages(entryQueue.size() / 2);
            for (int i = 0; i < entryQueue.size(); i += 2) {
                int[] data = (int[]) entryQueue.elementAt(i + 1);
                builder.setPage(i / 2, (char[][]) entryQueue.elementAt(i + 0), data[0]);
                builder.setTableEntry(i / 2, data[1]);
            }
            entryQueue = null;
        }

        // The built dialog becomes activeMenu, and builder is cleared for the next build.
        activeMenu = builder;
        builder = null;
        return activeMenu;
    }

    private void advanceState() {
        // Slot 3 of the active menu holds one value per item. -1 hands the item to
        // handleMenuAction, -4 does nothing, and any other value opens that state.
        int target = ((int[]) activeMenu.getSlot(3))[activeMenu.getCurrentIndex()];
        if (target == -1) {
            handleMenuAction(activeMenu, currentState);
        } else if (target != -4) {
            setState(target);
        }
    }

    private final void handleOperatorKey() {
        // For the three password operators, the field keys switch between the name field (25) and
        // the password field (26).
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
        this.operatorCode = GameMidlet.getInstance().getAppProperty("OPERATORCOMMUNITY");
        if (hasServer() && dialogHost == null) {
            dialogHost = new DialogHost();
        }

        redraw = true;
        // Demo mode is on whenever the property is present, whatever its value.
        unityDemoMode = GameMidlet.getInstance().getAppProperty("UNITYDEMOMODE") != null;
    }

    public final void clearHighScores() {
        for (int i = 0; i < highScoreNames.length; i++) {
            highScoreNames[i] = null;
            highScoreValues[i] = 0;
        }
        selectedIndex = 0;
        savedMoney = 0;
    }

    public final int countHighScores() {
        int count = 0;
        // highScoreNames needs at least 10 slots unless a null ends the count sooner.
        while (count < 10 && highScoreNames[count] != null) {
            count++;
        }
        return count;
    }

    public final boolean canSelectLanguage() {
        // A null operator or "IPC" allows the language choice, which still needs two or more
        // languages.
        if (this.operatorCode != null && !this.operatorCode.equals("IPC")) {
            return false;
        }
        return hasMultipleLanguages();
    }

    public final boolean isAnimationFinished() {
        // The segment is done once its offset reaches base minus step: base 50 with step 10
        // finishes at 40. A frameIndex of -1 means nothing is animating.
        return frameIndex == -1 || frameData[frameIndex * 8 + 0] >= frameData[frameIndex * 8 + 4] - frameData[frameIndex * 8 + 1];
    }

    public final boolean isFrameIdle() {
        return frameIndex == -1 || frameData[frameIndex * 8 + 0] == 0;
    }

    public final boolean canAcceptText() {
        // False only when no tap is pending and typedName is shorter than maxNameLength, which is 15
        // after initKeypad.
        if (!tapPending && typedName.length < maxNameLength) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean hasMultipleLanguages() {
        if (languageCount <= 1) {
            return false;
        }
        return true;
    }

    public final boolean hasDataChunk(int index) {
        if (soundData[index] == null) {
            return false;
        }
        return true;
    }

    /**
     * Besides dropping the last char, this resets the key-tap state so the next press starts a
     * fresh character. An empty typedName returns false and changes nothing.
     */
    public final boolean backspace() {
        if (typedName.length != 0) {
            char[] shorter = new char[typedName.length - 1];
            System.arraycopy(typedName, 0, shorter, 0, typedName.length - 1);
            typedName = shorter;
            reloadState();
            tapIndex = 0;
            lastTapKey = -1;
            return true;
        } else {
            return false;
        }
    }

    public final boolean backspaceSecondary() {
        // Password version. It leaves the multi-tap state alone, since the password takes single
        // digits.
        if (typedPassword.length != 0) {
            char[] shorter = new char[typedPassword.length - 1];
            System.arraycopy(typedPassword, 0, shorter, 0, typedPassword.length - 1);
            typedPassword = shorter;
            reloadState();
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasServer() {
        // Server features need the operator property and no demo mode.
        return this.operatorCode != null && !this.unityDemoMode;
    }

    private static boolean isNonNegative(int value) {
        if (value >= 0) {
            return true;
        }
        return false;
    }

    public static final void centerOnPlayer() {
        if (player != null) {
            // Opens the camera bounds to the whole world and heads the camera to the player.
            setCameraBounds(0, TileView.worldPixelWidth, 0, TileView.worldPixelHeight, player.posX, player.posY);
        }
    }

    public final void showNotify() {
        // After a pause the loop stays asleep until keyReleased clears the continue prompt.
        if (!wasHidden) wakeThread();
    }

    public final void bindListener() {
        // Lets the listener object call back into this screen; without a server nothing is bound.
        if (hasServer() && listener instanceof TileView) {
            ((TileView) listener).dispatch(this);
        }
    }

    public abstract Image getBackgroundImage();

    public abstract char[] getScrollUpChars();

    public abstract char[] getScrollDownChars();

    public abstract void readConfig(DataInputStream in);

    public abstract void readData(DataInputStream in);

    public abstract void paintScreen(Graphics g);

    public abstract TileView createMenu(int state);

    public abstract void paintMenu(Graphics g, TileView view);

    public abstract void setBackgroundImage(Image image);

    public abstract char[][] wrapText(char[] text, char[][] lines, int start, int width, boolean trim);

    public abstract void handleCommand(String command);

    public abstract void writeData(DataOutputStream out);

    public abstract void releaseResources();

    public abstract void openMenu(int menu);

    public abstract void replaceState(int state);

    public abstract void onBackPressed();

    public abstract void restartGame();

    public abstract void processEvent(int event);

    public abstract void processInput(int input);

    /**
     * Unless frozen, this indexes missionsDone with currentMission, so currentMission must be 0 or
     * more. initPools and resetGame leave it at -1. money is reloaded from savedMoney, the money
     * at the end of the last mission (a retry starts again from it), and counters
     * 6/8 and 7/9 are both seeded from the base position.
     */
    public static final void resetLevelState() {
        missionWon = false;
        armedCharges = 0;
        carriedKind = -1;
        carriedCount = -1;
        skillAmmo = 0;
        money = savedMoney;
        nextState = 0;
        prevState = 0;
        screenState = 0;
        isFading = false;
        hasWalkIn = false;
        countdown = 0;
        pathStep = 0;
        endsMission = false;
        targetsDestroyed = 0;
        pickupsTaken = 0;
        airSupportAllowed = true;
        eventPending = false;
        endsMission = false;
        failsMission = false;
        messageId = 0;
        if (!frozen) {
            missionsDone[currentMission] = false;
            counters[13] = -1;
            counters[14] = -1;
            // Counters 2 and 3 store the starting money only from mission 1 on; mission 0 stores
            // 0.
            counters[2] = currentMission <= 0 ? 0 : money;
            counters[3] = currentMission > 0 ? money : 0;
            counters[3] = currentMission > 0 ? money : 0;
            counters[4] = -1;
            counters[5] = -1;
            counters[6] = baseX;
            counters[8] = baseX;
            counters[7] = baseY;
            counters[9] = baseY;
            counters[10] = baseZ;
            counters[21] = 0;
            counters[20] = -1;
            for (int slot = 0; slot < 6; slot++) {
                counters[23 + slot] = -1;
                actionSlots[slot] = -1;
            }
        }
        TextScroller.stop();
        for (int k = 0; k < 9; k++) {
            levelData[k] = 0;
        }
        ParticlePool.clear();
    }

    /**
     * The first loop ends only if releaseUnit lowers unitCount each time. Views are reset and kept in
     * the pool from the top down, not discarded, so spawnView can reuse them.
     */
    public static final void resetGame() {
        missionWon = false;
        activeShot = null;
        activeUnit = null;
        armedCharges = 0;
        carriedKind = -1;
        carriedCount = -1;
        activeSkill = -1;
        skillAmmo = 0;
        money = 0;
        nextState = 0;
        prevState = 0;
        screenState = 0;
        delayTimer = 0;
        currentMission = -1;
        player = null;
        isFading = false;
        startNode = null;
        cameraNode = null;
        hasWalkIn = false;
        countdown = 0;
        focusedItem = null;
        bannerSprite = null;
        pathBuffer = null;
        pathStep = 0;
        endsMission = false;
        targetsDestroyed = 0;
        pickupsTaken = 0;
        airSupportAllowed = true;
        eventPending = false;
        endsMission = false;
        failsMission = false;
        messageId = 0;
        TextScroller.stop();
        while (unitCount > 0) {
            releaseUnit(unitCount - 1);
        }
        while (nodeCount > 0) {
            TileView view = pathNodes[nodeCount - 1];
            // clearChildren resets the view, which stays in its pool slot for spawnView to reuse.
            view.clearChildren();
            pathNodes[--nodeCount] = view;
        }
        for (int k = 0; k < 9; k++) {
            levelData[k] = 0;
        }
        ParticlePool.clear();
    }

    public static final void spawnView(int x, int y, int type) {
        // Nodes past the 150th are silently ignored.
        if (nodeCount < 150) {
            pathNodes[nodeCount++].setState(type, x, y);
        }
    }

    /**
     * Fails when all 246 pooled units are in use, or when the position lies outside the visible
     * rectangle. Id 8 is exempt from the bounds check. Only entities with entityClass 0 and a nonzero id
     * are counted in levelData[1].
     */
    public static final boolean spawn(int entityClass, int id, int state, int x, int y, int vx, int vy, int speed, int angle, int group, int status, int facing, int masterId, int extra) {
        if (unitCount < 246) {
            if (id == 8 || x >= TileView.boundLeft && x <= TileView.boundRight && y >= TileView.boundTop && y <= TileView.boundBottom) {
                units[unitCount++].init(entityClass, id, state, x, y, vx, vy, speed, angle, group, status, facing, masterId, extra);
                if (entityClass == 0 && id != 0) {
                    levelData[1]++;
                }
                return true;
            }
            new StringBuffer().append("Refusing to spawn Entity of class: ").append(entityClass).append(", type: ").append(id).toString();
        }
        return false;
    }

    /**
     * player must be set. The reticle starts at the player's position plus the type's offset,
     * raised by the player's spriteHalfHeight. reticleReach holds the reach that moveReticle clamps to.
     */
    public static final void startAiming(int type) {
        new StringBuffer().append("reticle pause with type: ").append(type).toString();
        player.stopMoving();
        player.resetAction(false);
        BaseScreen.reticleType = type;
        nextState = 3;
        flashing = true;
        int[] reticle = Tables.weaponTable[BaseScreen.reticleType];
        // Drag 120 applies while aiming; endAiming restores 80.
        TileView.setDrag(120);
        aimTimer = reticle[7];
        // alertFlag keeps the starting aim time, which refreshSettings compares.
        alertFlag = reticle[7];
        reticleReach = Tables.unitTable[8][reticle[0]][3];
        cursorX = player.posX + player.applyDirection(0, reticle[8]);
        cursorY = player.posY + player.applyDirection(1, reticle[8]) - player.spriteHalfHeight;
    }

    /**
     * Clamps first to a square of half-side reticleReach around the player, then to the world. The
     * world limits win. With player.posX 100 and reticleReach 40, x stays within 60..140 and also within
     * 0..worldPixelWidth.
     */
    public static final void moveReticle(int dx, int dy) {
        cursorX += dx;
        cursorY += dy;
        cursorX = GameUtil.clampToRange(cursorX, player.posX - reticleReach, player.posX + reticleReach);
        cursorY = GameUtil.clampToRange(cursorY, player.posY - reticleReach, player.posY + reticleReach);
        cursorX = GameUtil.clampToRange(cursorX, 0, TileView.worldPixelWidth);
        cursorY = GameUtil.clampToRange(cursorY, 0, TileView.worldPixelHeight);
    }

    public final void selectTextFile(int textIndex) {
        this.textIndex = textIndex;
        if (textIndex != -1) {
            if (languageFiles == null || languageFiles.length() <= 0) {
                TileView.initLanguage(GameMidlet.getInstance());
                return;
            }
            // languageFiles holds fixed-width records of textRecordSize chars. The two chars after the
            // "/text_" prefix of the chosen record name the file. With a record size of 14 and
            // index 2, that is substring(34, 36). An empty list loads the default text, and -1
            // stores the index but loads nothing.
            String name = languageFiles.substring(textIndex * textRecordSize + "/text_".length(), textIndex * textRecordSize + "/text_".length() + 2);
            TileView.init(GameMidlet.getInstance(), name);
        }
    }

    public final void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        if (!enabled) {
            // Display.vibrate(0) stops any vibration that is running.
            Display.getDisplay(GameMidlet.getInstance()).vibrate(0);
        }
    }

    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            stopMusic();
        }
    }

    public final void setTitleText(String text) {
        // Saves only when the name differs from the current one. A null text always clears the
        // name and saves.
        if (text == null || !new String(getInputText(false)).equals(text)) {
            connectedUserName = text == null ? null : text.toCharArray();
            saveGameData(-1);
        }
    }

    public final char[] getInputText(boolean trim) {
        if (connectedUserName == null) {
            connectedUserName = "".toCharArray();
        }
        char[] mText = connectedUserName;
        // A name longer than 12 characters shows its first 9 followed by '...'. The stored name is
        // unchanged.
        if (trim && connectedUserName.length > 12) {
            mText = new char[12];
            System.arraycopy(connectedUserName, 0, mText, 0, 12);
            System.arraycopy("...".toCharArray(), 0, mText, 9, 3);
        }
        return mText;
    }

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
     * when optionIndex is past the last option.
     */
    public final char[] getOption(int optionIndex) {
        int pos = 0;
        int start = 0;
        int optionNumber = 0;
        while (pos < languageCodes.length()) {
            // The end of the string also closes an option, so a final option needs no comma.
            // loadLanguages leaves a comma after every code, and "en,fr," gives "fr" for option 1.
            if (languageCodes.charAt(pos) == ',' || pos == languageCodes.length() - 1) {
                if (optionNumber == optionIndex) {
                    return languageCodes.substring(start, languageCodes.charAt(pos) == ',' ? pos : pos + 1).toCharArray();
                }
                start = pos + 1;
                optionNumber++;
            }
            pos++;
        }
        return null;
    }

    public final void advanceFrame() {
        int base = frameIndex * 8;
        short frame = frameData[base + 0];
        short count = frameData[base + 4];
        short step = frameData[base + 1];
        short next;
        // Steps forward by one step, capped at base minus 1, and keeps the previous offset in slot
        // 5. Offset 0, step 10 and base 50 give 10. At 40 the guard holds the offset, which
        // isAnimationFinished reports as done.
        if (frame < count - step) {
            next = (short) Math.min(frame + step, count - 1);
        } else {
            next = frame;
        }
        frameData[base + 5] = frame;
        frameData[base + 0] = next;
    }

    public static final void initPools() {
        // Fills the pools once. spawn, spawnView and the reset methods then reuse these objects.
        for (int k = 0; k < 246; k++) {
            units[k] = new Tables();
        }
        for (int k = 0; k < 150; k++) {
            pathNodes[k] = new TileView(false);
        }
        for (int k = 0; k < 6; k++) {
            actionSlots[k] = -1;
        }
        TextScroller.prepare();
        hudFont = new TileView(72, false);
        currentMission = -1;
    }

    public static final void clearCounters() {
        for (int k = 0; k < 29; k++) {
            // Slot 12, the highest mission reached, survives a new game.
            if (k != 12) {
                counters[k] = -1;
            }
        }
        for (int k = 0; k < 12; k++) {
            missionsDone[k] = false;
        }
        money = 0;
    }

    public final synchronized void wakeThread() {
        // A wake during a pending suspend (1) becomes 3, so the loop keeps running. A waiting loop
        // (2) is set back to 0 and notified.
        if (threadState == 1) {
            threadState = 3;
        } else if (threadState != 3) {
            threadState = 0;
            notifyAll();
        }
    }

    public final synchronized void startThread() {
        // The first call creates the loop thread; later calls only wake it.
        if (gameThread == null && running) {
            threadState = 0;
            gameThread = new Thread(this);
            gameThread.start();
            return;
        }
        wakeThread();
    }

    public final synchronized void suspendThread() {
        try {
            // Stops the current sound first. A null player or a failing stop is ignored.
            musicPlayer.stop();
        } catch (Exception e) {}
        // Only a running loop that is not already waiting is asked to suspend. The loop itself
        // moves to 2 after finishing its frame.
        if (running && threadState != 2) {
            threadState = 1;
        }
    }

    public final void stopMusic() {
        // There is nothing to stop before initSounds has created dataLock.
        if (dataLock != null) {
            synchronized (dataLock) {
                if (playingSound != -1) {
                    stopSound(playingSound);
                }
            }
        }
    }

    public final void returnToGame() {
        // Goes back to the state saved when the menu opened if isTouchMode is set, otherwise to
        // play.
        screenState = isTouchMode ? prevState : 2;
        switch (screenState) {
            case 2:
                leftSoftKey = currentMission > 3 ? createHighScoreData() : null;
                break;
            default:
                leftSoftKey = currentMission > 3 ? createHighScoreData() : null;
                break;
        }
        rightSoftKey = createGraphicsData();
        isTouchMode = false;
        // exitRequested makes update drop the keys used in the menu once they are released.
        exitRequested = true;
    }

    private void openPendingDialog() {
        // Resubmits a pending score id through the dialog host.
        if (pendingDialogId != -1) {
            dialogHost.submitScore(pendingDialogId, "", null, listener);
        }
    }

    public static final void swingAngle() {
        // Steps 5 degrees per call and flips direction once past 60 either way, so angleBase runs
        // from -65 to 65 and back.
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
     * Direction of (dx, dy): 0 +x, 1 -y, 2 -x, 3 +y, then the diagonals 4 +x-y, 5 -x-y, 6 -x+y,
     * 7 +x+y. fourOnly keeps to the four axis directions.
     */
    public static final int sectorOf(int dx, int dy, boolean fourOnly) {
        if (fourOnly) {
            return Tables.compareDirection(dx, dy);
        }
        int angle = GameUtil.atan2Degrees(-dy, dx);
        // Adding 22 centres each 45 degree sector on its direction. dx 1 and dy -1 give 45, then
        // 67 / 45 = 1, which maps to code 4.
        return new int[] {0, 4, 1, 5, 2, 6, 3, 7}[(angle + 22) % 360 / 45];
    }

    /**
     * Sets the camera bounds and heads the camera for (x, y). Each side is a world coordinate,
     * or, for a camera zone, 1 (the side stops half a screen from (x, y)) or -1 (the side opens
     * to the world's edge).
     */
    public static final void setCameraBounds(int left, int right, int top, int bottom, int x, int y) {
        TileView.setBounds(left == 1 ? x - GameCanvas.halfFixedWidth : left == -1 ? 0 : left,
                top == 1 ? y - GameCanvas.halfFixedHeight : top == -1 ? 0 : top,
                right == 1 ? x + GameCanvas.halfFixedWidth : right == -1 ? TileView.worldPixelWidth : right,
                bottom == 1 ? y + GameCanvas.halfFixedHeight : bottom == -1 ? TileView.worldPixelHeight : bottom);
        TileView.setTarget(x, y);
    }

    public static final int[] splitSpeed(int speed, int dx, int dy) {
        int[] result = new int[2];
        int direction = sectorOf(dx, dy, false);
        // Directions 4 to 7 are diagonals. A speed of 362 gives 256 on each axis.
        if (direction > 3) {
            // diagonal: scale by 256/362, roughly 1/sqrt(2)
            result[0] = (dx >= 0 ? 1 : -1) * (speed << 8) / 362;
            speed = (dy >= 0 ? 1 : -1) * (speed << 8) / 362;
        } else {
            // Directions 0 and 2 are horizontal: they return at once with y left at 0. Directions
            // 1 and 3 fall through and set y only.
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
     * Menu item ids start at 1, while highScoreNames and highScoreValues are read from 0.
     */
    public final TileView buildMenu(int menuId, Object anim, int left, Object frame, int top) {
        // Score table dialog with title text 74 and one row per filled entry.
        buildDialog(menuId, -8, getTextLine(74, labelTable, 1), left, top, anim, frame);
        int count = countHighScores();
        for (int entry = 0; entry < count; entry++) {
            queueTextEntry(menuId, entry + 1, buildStatusLine(entry + 1, highScoreNames[entry], highScoreValues[entry]), null, -1);
        }
        return finishBuild();
    }

    public final TileView buildTextMenu(int menuId, int textId, int selection) {
        buildDialog(menuId, -11, null, -2, selection, createLevelData(), getStateValue());
        queueTextEntry(menuId, 0, getTextLine(textId, getTextRows(), 2), null, -1);
        return finishBuild();
    }

    public final TileView buildListMenu(int menuId, int type, char[][] lines, int group, int lineIndex, char[][] subLines, int selection) {
        buildDialog(menuId, type, null, -2, selection, null, getStateValue());
        queueTextEntry(menuId, 0, getTextLine(lineIndex, lines, group), subLines, -1);
        return finishBuild();
    }

    /**
     * createGraphicsData must return a char[] here, or the cast throws.
     */
    public final TileView buildInputMenu(int menuId, int lineIndex, int selection) {
        char[][] lines = new char[2][];
        lines[0] = (char[]) createGraphicsData();
        return buildListMenu(menuId, -10, getTextRows(), 2, lineIndex, lines, selection);
    }

    public final void initKeypad() {
        // keyChars[i] lists what key i cycles through, so pressing 2 twice gives 'A' and then 'B'.
        // Key 0 gives '0' and '_'.
        digitChars = "0123456789".toCharArray();
        keyChars = new char[][]{"0_".toCharArray(), "1".toCharArray(), "ABCabc2".toCharArray(), "DEFdef3".toCharArray(),
                "GHIghi4".toCharArray(), "JKLjkl5".toCharArray(), "MNOmno6".toCharArray(), "PQRSpqrs7".toCharArray(),
                "TUVtuv8".toCharArray(), "WXYZwxyz9".toCharArray()};
        typedName = new char[0];
        typedPassword = new char[0];
        maxPasswordLength = 10;
        maxNameLength = 15;
    }

    public static final void loadHudSprites() {
        ParticlePool.clear();
        MenuScreen.arrowIcon = TileView.createView(8);
        backgroundSprite = TileView.createView(8);
        directionSprite = TileView.createView(10);
        background = TileView.createView(5);
        backgroundNode = TileView.createView(1);
        iconSprite = TileView.createView(9);
        cursorSprite = TileView.createView(3);
        cursorSprite = TileView.createView(3);
        GameUtil.imageRefCounts[TileView.imageIds[8]] = 0;
        GameUtil.imageRefCounts[TileView.imageIds[10]] = 0;
        GameUtil.imageRefCounts[TileView.imageIds[5]] = 0;
        GameUtil.imageRefCounts[TileView.imageIds[1]] = 0;
        GameUtil.imageRefCounts[TileView.imageIds[9]] = 0;
        GameUtil.imageRefCounts[TileView.imageIds[3]] = 0;
        GameUtil.releaseUnusedImages();
    }

    public final void clearMenu() {
        entryQueue = null;
        currentState = 0;
        currentMenu.setMinValue(-1);
        currentMenu.setTexts(null);
        currentMenu.setPrimaryItem(null, -3);
        currentMenu.setSecondaryItem(null, -3);
        currentMenu.setNext(-1);
        currentMenu.setLimit(-1);
        currentMenu.resetCursor();
    }

    public final void stepBackFrame() {
        frameIndex = Math.max(frameIndex - 1, 0);
    }

    public final int getVisibleLineCount() {
        return frameData[frameIndex * 8 + 1];
    }

    public final int getFrameStart() {
        return frameData[frameIndex * 8 + 0];
    }

    public final int getFrameArea() {
        // Current offset times the segment's duration.
        return frameData[frameIndex * 8 + 0] * frameData[frameIndex * 8 + 3];
    }

    public final void renderFrame(Graphics g) {
        paintMenu(g, currentMenu);
    }

    public final synchronized void setState(int state) {
        // Synchronized on this object. Both screen timers restart, the menu is rebuilt through
        // createMenu, and the soft key items come from its slots 4 and 5.
        currentState = state;
        timeoutElapsed = 0L;
        periodElapsed = 0L;
        currentMenu = createMenu(state);
        leftSoftKey = currentMenu.getSlot(4);
        rightSoftKey = currentMenu.getSlot(5);
    }

    public final void initSounds(int count) {
        // Must run before playSound or stopMusic, since it creates dataLock; no sound is playing
        // afterwards.
        soundData = new byte[count][];
        soundTypes = new String[count];
        playingSound = -1;
        loadedSoundCount = 0;
        dataLock = new Object();
    }

    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8,
            boolean flag9, boolean flag10) {
        // The flag arguments carry no data; each constructor only picks the next link in a chain
        // that ends at the 17-flag constructor calling super. Bodies run from there back outward,
        // so this one runs after the canvas size and threadState are set and before the listener
        // and the language strings.
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false);
        this.selectionIndex = -1;
        this.selectionOffset = 0;
        // commandQueue must exist before addKeyCode. The two codes become indices 0 and 1, the
        // overlay toggles handled in run.
        this.commandQueue = new Vector();
        this.lock = new Object();
        this.dummyArray = new char[3][];
        this.initSlots();
        this.addKeyCode("#2005");
        this.addKeyCode("#2006");
        this.running = true;
    }

    public final void initSlots() {
        currentKeyStates = new int[23];
        previousKeyStates = new int[23];
        keyLock = new Object();
    }

    public final void resetDialogHost() {
        dialogHost.close();
        dialogHost = new DialogHost();
    }

    public BaseScreen() {
        this(false, false);
        // The public constructor walks the whole chain. Full screen is set, the canvas size
        // measured, the loop state, key slots, key codes, listener and empty language strings
        // prepared, and finally initialized is set.
        initialized = true;
    }

    public static void vibrate(int duration) {
        Display.getDisplay(GameMidlet.getInstance()).vibrate(duration);
    }

    /**
     * Re-fetches the entity for the current state so edits to typedName or label show up.
     */
    public final void reloadState() {
        setState(currentState);
    }

    /** pauseApp: the loop stops as when the canvas is hidden. */
    public final void onPause() {
        hideNotify();
    }

    /**
     * startApp: the first call starts the game thread; after a pause the game waits behind the
     * "Press 5 to Continue" prompt, which '5' clears.
     */
    public final void onResume() {
        if (wasHidden) {
            wasHidden = false;
            continuePrompt = true;
            repaint();
            return;
        }
        startThread();
    }

    public final void onDestroy() {
        shutdown();
    }

    public final void hideNotify() {
        wasHidden = true;
        suspendThread();
    }

    public final void closeMenu() {
        clearMenu();
    }

    public final void clearBackground() {
        labelTable = null;
        backImage = null;
        setBackgroundImage(null);
        clearMenu();
    }

    public final void shutdown() {
        running = false;
        wakeThread();
        releaseResources();
    }

    public final void onScoresRead(int id, TileView view, String text, int value) {
        scoreTable = view;
        setState(currentPage);
    }

    public final void showMessage(String message) {
        onRequestFailed(0, message, 0);
    }

    public final void onGameRated(int id, int value) {
        setState(31);
    }

    public final void onKeyPressed(int id) {
        setState(32);
    }

    public final void onKeyReleased(int id) {
        setState(60);
    }

    public final void onPointerMoved(int id) {
        setState(33);
    }

    public final void onPointerPressed(int id) {
        setState(38);
    }

    public final void showMessage(int page, int returnState) {
        currentPage = page;
        this.returnState = returnState;
        setState(22);
    }

    public final void openPause() {
        prevState = screenState;
        isTouchMode = true;
        openMenu(7);
    }

    public final void initFrames() {
        currentMenu = new TileView(false, false, false, false);
        frameIndex = -1;
        frameData = new short[40];
    }

    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false, false, false, false);
        // The listener receives server replies, and bindListener hands it this screen.
        listener = new TileView(false, false, false);
    }

    public BaseScreen(boolean flag1, boolean flag2, boolean flag3) {
        this(false, false, false, false, false, false);
        languageCodes = "";
        // loadLanguages appends to these strings, so they must start empty rather than null.
        languageFiles = "";
    }

    public BaseScreen(boolean flag1) {
        this(false, false, false);
    }

    public static final Tables sendEvent(int event, Tables source) {
        // Events sent with a source scan from index 0, since unitIndex is -1.
        return dispatchEvent(event, -1, source, null);
    }

    public static final Tables sendEvent(int event, int unitIndex) {
        return dispatchEvent(event, unitIndex, null, null);
    }

    public static final Tables sendEvent(int event) {
        return dispatchEvent(event, -1, null, null);
    }

    /**
     * Camera look-ahead on one axis (0 x, 1 y): the player's velocity on that axis, 16 frames
     * ahead, at most a quarter of the long screen side.
     */
    public static final int cameraOffset(int axis) {
        return GameUtil.clampToRange(player.stats[4 + axis] << 4, -GameCanvas.longSideQuarterFixed, GameCanvas.longSideQuarterFixed);
    }

    public static final int[] getUnitVelocity(Tables unit) {
        // Splits the speed stats[6] along the direction of the velocity stats[4], stats[5].
        return splitSpeed(unit.stats[6], unit.stats[4], unit.stats[5]);
    }
    
    public final boolean storeResource(String path, String contentType, int soundId)
    {
        try
        {
            byte data[] = TileView.readAllBytes(path);
            // A slot is written once. Loading the same id again returns false.
            if(isNonNegative(soundId) && data != null)
            {
                if(soundData[soundId] == null)
                {
                    soundData[soundId] = data;
                    soundTypes[soundId] = contentType;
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
    
    public final void keyReleased(int key)
    {
        if(!continuePrompt)
        {
            // Records a release (state 2) unless the continue prompt is up.
            recordKey(key, 2);
            return;
        }
        if(key == '5')
        {
            // Key '5' clears the prompt. onResume has already cleared wasHidden, so showNotify now
            // wakes the loop.
            continuePrompt = false;
            showNotify();
        }
    }
    
    public static final void releaseUnit(int unitIndex)
    {
        // Precondition: unitCount > 0. The count drops before indexing, so the reset item is
        // written into the last slot of the counted range, and that range shrinks by one.
        Tables unit = units[unitIndex];
        sendEvent(1, unitIndex);
        unit.reset();
        units[--unitCount] = unit;
    }
    
    public static final void endAiming()
    {
        reticleType = 0;
        aimTimer = 0;
        alertFlag = 0;
        reticleReach = 0;
        // Aiming and the strike end here: play resumes in state 2.
        nextState = 2;
        // Drag 80 is the normal value that startAiming raised to 120.
        TileView.setDrag(80);
    }
    
    public final void addKeyCode(String code)
    {
        commandQueue.addElement(code);
        // maxCommandLength ends up as the length of the longest line queued so far; lines of 4 and 9
        // characters leave it at 9.
        maxCommandLength = Math.max(code.length(), maxCommandLength);
    }
    
    public final void showTitle(int i, int j, String s)
    {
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
        // Measured after the 17-flag constructor switched to full screen, so the size covers the
        // whole display.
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
        // This constructor calls super, so the field initializers (debugLines and the dialog ids
        // of -1) run here, before any other constructor body in the chain.
        super(false);
        setFullScreenMode(true);
    }
    
    public BaseScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6,
            boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12)
    {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        // threadState is zeroed only after the whole delegated chain has run.
        threadState = 0;
    }
    
    public final TileView buildMenu(int menuId, int backId)
    {
        char rows[][];
        int textId;
        char table[][];
        switch(menuId)
        {
        // Help menu with three text pages (14, 15, 16) and a back entry to backId.
        case 13:
        case 44:
        {
            char noValues[][] = null;
            buildDialog(menuId, -2, getTextLine(8, getTextTable(), 0), -2, backId, createSettingsData(), getStateValue());
            queueTextEntry(menuId, 0, getTextLine(10, getTextTable(), 0), noValues, 14);
            queueTextEntry(menuId, 1, getTextLine(9, getTextTable(), 0), noValues, 15);
            queueTextEntry(menuId, 8, getTextLine(39, getTextTable(), 0), noValues, 16);
            queueTextEntry(menuId, 2, getTextLine(15, getTextTable(), 0), noValues, backId);
            return finishBuild();
        }

        // Cases 14 and 16 break out of the switch and finish in buildListMenu below; every other
        // case returns from inside the switch.
        case 14:
            rows = null;
            textId = 83;
            table = getTextRows();
            break;

        case 15:
            return buildTextMenu(menuId, 84, backId);

        case 16:
            textId = 85;
            rows = new char[3][];
            rows[0] = getMidletVendor().toCharArray();
            rows[1] = getTitle().toCharArray();
            rows[2] = getMidletVersion().toCharArray();
            table = getTextRows();
            menuId = 16;
            break;

        case 41:
            return buildTextMenu(menuId, currentMission + 192, backId);

        case 54:
        {
            // Mission report. Each row shows a text line with a value pair taken from levelData or
            // the level totals. The same values array is refilled before each row.
            char values[][] = new char[1][];
            buildDialog(menuId, -8, getTextLine(42, getTextTable(), 0), -2, backId, createAudioData(), null);
            int second = levelData[1];
            int first = levelData[0];
            int best;
            // The denominator is the larger of the two, so the pair never shows more than its
            // total.
            if(first > second)
                best = first;
            else
                best = second;
            values[0] = (new StringBuffer()).append("").append(first).append("/").append(best).toString().toCharArray();
            queueTextEntry(menuId, 0, getTextLine(43, getTextTable(), 0), values, -1);
            values[0] = (new StringBuffer()).append("").append(levelData[2]).append("/")
                    .append(levelData[3]).toString().toCharArray();
            queueTextEntry(menuId, 1, getTextLine(209, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(levelData[4]).append("/")
                    .append(levelData[5]).toString().toCharArray();
            queueTextEntry(menuId, 2, getTextLine(210, getTextRows(), 2), values, -1);
            // Row 3 is an amount of money, written with '$'.
            values[0] = (new StringBuffer()).append("$").append(levelData[6]).toString().toCharArray();
            queueTextEntry(menuId, 3, getTextLine(211, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(levelData[7]).append("/")
                    .append(levelData[8]).toString().toCharArray();
            queueTextEntry(menuId, 5, getTextLine(213, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(targetsDestroyed).append("/")
                    .append(TileView.targetCount).toString().toCharArray();
            queueTextEntry(menuId, 6, getTextLine(214, getTextRows(), 2), values, -1);
            values[0] = (new StringBuffer()).append("").append(pickupsTaken).append("/")
                    .append(TileView.pickupCount).toString().toCharArray();
            queueTextEntry(menuId, 7, getTextLine(215, getTextRows(), 2), values, -1);
            // A negative mission table entry for this level means no extra line. Otherwise a blank
            // spacer row comes before the text it indexes.
            if(TileView.missionTable[currentMission + 40] >= 0)
            {
                queueTextEntry(menuId, 8, "".toCharArray(), null, -1);
                queueTextEntry(menuId, 9, getTextLine(TileView.missionTable[currentMission + 40], getTextRows(), 2), null, -1);
            }
            return finishBuild();
        }

        case 56:
            buildDialog(menuId, -3, null, -2, -1, createAudioData(), null);
            queueTextEntry(menuId, 0, getTextLine(52, getTextTable(), 0), null, -1);
            return finishBuild();

        case 57:
            buildDialog(menuId, -10, null, -1, -1, createAudioData(), getStateValue());
            queueTextEntry(menuId, 0, getTextLine(53, getTextTable(), 0), null, -1);
            return finishBuild();

        default:
            return null;
        }
        return buildListMenu(menuId, -10, table, 2, textId, rows, backId);
    }
    
    // Translates a key code into a key slot and records its state
    private void recordKey(int keyCode, int keyState)
    {
        // Digit keys '0' to '9' map to slots 0 to 9, '*' and '#' to 10 and 11, and the listed
        // negative key codes to 14 to 22. Any other code leaves keySlot at -1 and is dropped without
        // touching a slot.
        int keySlot = -1;
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            keySlot = keyCode - KEY_NUM0;
        else
            switch(keyCode)
            {
            case KEY_STAR:
                keySlot = 10;
                break;

            case -5: 
                keySlot = 14;
                break;

            case KEY_POUND:
                keySlot = 11;
                break;

            case -1: 
                keySlot = 15;
                break;

            case -2: 
                keySlot = 16;
                break;

            case -3: 
                keySlot = 17;
                break;

            case -4: 
                keySlot = 18;
                break;

            case -8: 
                keySlot = 19;
                break;

            case -11: 
                keySlot = 20;
                break;

            case -6: 
                keySlot = 21;
                break;

            case -7: 
                keySlot = 22;
                break;
            }
        // Key callbacks arrive on the platform's event thread, separate from gameThread, so slot
        // writes are made under keyLock.
        synchronized(keyLock)
        {
            // A press overwrites the slot with 1, and a release ORs in 2. A press and release
            // within one frame leave 3, which the next snapshot still reports as a fresh press
            // before clearing it.
            if(keySlot != -1)
                if(keyState != 1)
                    currentKeyStates[keySlot] |= keyState;
                else
                    currentKeyStates[keySlot] = keyState;
        }
    }
    
    public static void openUrl(String url)
    {
        try
        {
            // platformRequest asks the device to open the URL. The MIDlet then destroys itself,
            // and any failure is ignored.
            GameMidlet.getInstance().platformRequest(url);
            GameMidlet.getInstance().destroyApp(true);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }
    
    public final TileView buildScreen(int screenId)
    {
        // Unknown ids return the menu that is already active.
        TileView menu = activeMenu;
        switch(screenId)
        {
            // Sound and vibration toggles. Id 1 returns to 48 and id 40 to 39, and the labels
            // follow the current settings.
            case 1:
            case 40:
            {
                int backId;
                char title[];
                if(screenId == 1)
                {
                    backId = 48;
                    title = getTextLine(47, getTextTable(), 0);
                } else
                {
                    title = getTextLine(47, getTextTable(), 0);
                    backId = 39;
                }
                buildDialog(screenId, -2, title, -2, backId, createSettingsData(), getStateValue());
                int firstText;
                if(!soundEnabled)
                    firstText = 27;
                else
                    firstText = 26;
                queueTextEntry(screenId, 0, getTextLine(firstText, getTextTable(), 0), null, -1);
                int secondText;
                if(vibrationEnabled)
                    secondText = 28;
                else
                    secondText = 29;
                char noValues[][] = null;
                queueTextEntry(screenId, 1, getTextLine(secondText, getTextTable(), 0), null, -1);
                char backText[] = getTextLine(15, getTextTable(), 0);
                int target;
                if(screenId != 1)
                    target = 39;
                else
                    target = 48;
                queueTextEntry(screenId, 2, backText, noValues, target);
                return finishBuild();
            }

            case 14:
            case 15:
            case 16:
                return buildMenu(screenId, 44);

            case 39: // '\''
            {
                // Clears the pending level music flag whenever this menu is built.
                if(GameCanvas.pendingLevelMusic)
                    GameCanvas.pendingLevelMusic = false;
                char noValues[][] = null;
                // Pause menu. Entries 46 to 49 lead to 40, 42, 44 and 43.
                buildDialog(39, -2, getTextLine(6, getTextTable(), 0), -2, -1, createSettingsData(), getStateValue());
                queueTextEntry(39, 0, getTextLine(3, getTextTable(), 0), noValues, -1);
                // The entry with id 1 is offered only when currentMission is above 0.
                if(currentMission > 0)
                    queueTextEntry(39, 1, getTextLine(49, getTextTable(), 0), noValues, -1);
                queueTextEntry(39, 46, getTextLine(46, getTextTable(), 0), noValues, 40);
                queueTextEntry(39, 47, getTextLine(50, getTextTable(), 0), noValues, 42);
                queueTextEntry(39, 48, getTextLine(22, getTextTable(), 0), noValues, 44);
                queueTextEntry(39, 49, getTextLine(5, getTextTable(), 0), noValues, 43);
                return finishBuild();
            }

            case 41:
            case 44:
                return buildMenu(screenId, 39);

            case 42:
            {
                // Confirmation screens 42 and 43 go back to the pause menu, 39.
                buildDialog(42, -3, null, -1, 39, createSessionData(), getState());
                queueTextEntry(42, 0, getTextLine(51, getTextTable(), 0), null, -1);
                return finishBuild();
            }

            case 43:
            {
                buildDialog(43, -3, null, -1, 39, createSessionData(), getState());
                queueTextEntry(43, 0, getTextLine(4, getTextTable(), 0), null, -1);
                return finishBuild();
            }

            case 45:
            case 49:
            {
                char title[] = getTextLine(7, getTextTable(), 0);
                int backId;
                if(screenId == 45)
                    backId = 39;
                else
                    backId = -1;
                buildDialog(screenId, -2, title, -2, backId, createSettingsData(), getStateValue());
                char values[][] = new char[1][];
                // Each entry appears only once currentMission reaches its mission table threshold. The
                // price text starts with a newline so it sits below the entry text.
                if(TileView.missionTable[14] <= currentMission)
                {
                    values[0] = (new StringBuffer()).append("\n$").append(Tables.weaponTable[14][11]).toString().toCharArray();
                    queueTextEntry(screenId, 6, getTextLine(204, getTextRows(), 2), values, -1);
                }
                if(TileView.missionTable[12] <= currentMission)
                {
                    values[0] = (new StringBuffer()).append("\n$").append(Tables.weaponTable[12][11]).toString().toCharArray();
                    queueTextEntry(screenId, 7, getTextLine(205, getTextRows(), 2), values, -1);
                }
                if(TileView.missionTable[13] <= currentMission)
                {
                    values[0] = (new StringBuffer()).append("\n$").append(Tables.weaponTable[13][11]).toString().toCharArray();
                    queueTextEntry(screenId, 8, getTextLine(206, getTextRows(), 2), values, -1);
                }
                return finishBuild();
            }

            case 47:
            case 51:
            {
                int backId;
                if(screenId == 47)
                    backId = 45;
                else
                    backId = 49;
                // Both ids build screen 51; only the back target differs.
                buildDialog(51, -3, null, -1, backId, createSessionData(), getState());
                queueTextEntry(51, 0, getTextLine(216, getTextRows(), 2), null, -1);
                return finishBuild();
            }

            case 48:
            {
                // After-mission menu. Entry 0 needs a locked level, and the back target is 54.
                buildDialog(48, -2, getTextLine(44, getTextTable(), 0), -2, 54, createSettingsData(), getStateValue());
                if(!GameCanvas.areAllLevelsUnlocked())
                    queueTextEntry(48, 0, getTextLine(45, getTextTable(), 0), null, -1);
                queueTextEntry(48, 1, getTextLine(46, getTextTable(), 0), null, -1);
                queueTextEntry(48, 2, getTextLine(5, getTextTable(), 0), null, -1);
                return finishBuild();
            }

            case 52:
            {
                // Highest level the player may pick from
                int level;
                // In frozen mode this reads counters[12], clamped to 0. Otherwise a set
                // missionsDone[11] gives 11. Failing that, counters[22] is used as is when its
                // own flag is set and one lower when it is not; 5 with missionsDone[5] false gives
                // 4. A value of zero or less gives 0.
                if(!frozen)
                {
                    if(!missionsDone[11])
                    {
                        if(counters[22] > 0)
                        {
                            if(missionsDone[counters[22]])
                                level = counters[22];
                            else
                                level = counters[22] - 1;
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
                    level = counters[12];
                    if(level < 0)
                        level = 0;
                }
                buildDialog(52, -2, getTextLine(45, getTextTable(), 0), -2, -1, createSettingsData(), getStateValue());
                // Entry k (1 to 11) is listed in three cases. In demo mode it is listed for k up
                // to 3. When frozen, it is listed once level reaches missionTable[28 + k]. When not
                // frozen, it needs missionsDone[k] false and level at that same threshold.
                if(GameCanvas.demoMode || frozen && level >= TileView.missionTable[29] || !frozen &&
                        !missionsDone[1] && level >= TileView.missionTable[29])
                    queueTextEntry(52, 1, getTextLine(181, getTextRows(), 2), null, -1);
                if(GameCanvas.demoMode || frozen && level >= TileView.missionTable[30] || !frozen &&
                        !missionsDone[2] && level >= TileView.missionTable[30])
                    queueTextEntry(52, 2, getTextLine(182, getTextRows(), 2), null, -1);
                if(GameCanvas.demoMode || frozen && level >= TileView.missionTable[31] || !frozen &&
                        !missionsDone[3] && level >= TileView.missionTable[31])
                    queueTextEntry(52, 3, getTextLine(183, getTextRows(), 2), null, -1);
                if(!GameCanvas.demoMode)
                {
                    if(frozen && level >= TileView.missionTable[32] || !frozen &&
                            !missionsDone[4] && level >= TileView.missionTable[32])
                        queueTextEntry(52, 4, getTextLine(184, getTextRows(), 2), null, -1);
                    if(frozen && level >= TileView.missionTable[33] || !frozen &&
                            !missionsDone[5] && level >= TileView.missionTable[33])
                        queueTextEntry(52, 5, getTextLine(185, getTextRows(), 2), null, -1);
                    if(frozen && level >= TileView.missionTable[34] || !frozen &&
                            !missionsDone[6] && level >= TileView.missionTable[34])
                        queueTextEntry(52, 6, getTextLine(186, getTextRows(), 2), null, -1);
                    if(frozen && level >= TileView.missionTable[35] || !frozen &&
                            !missionsDone[7] && level >= TileView.missionTable[35])
                        queueTextEntry(52, 7, getTextLine(187, getTextRows(), 2), null, -1);
                    if(frozen && level >= TileView.missionTable[36] || !frozen &&
                            !missionsDone[8] && level >= TileView.missionTable[36])
                        queueTextEntry(52, 8, getTextLine(188, getTextRows(), 2), null, -1);
                    if(frozen && level >= TileView.missionTable[37] || !frozen &&
                            !missionsDone[9] && level >= TileView.missionTable[37])
                        queueTextEntry(52, 9, getTextLine(189, getTextRows(), 2), null, -1);
                    if(frozen && level >= TileView.missionTable[38] || !frozen &&
                            !missionsDone[10] && level >= TileView.missionTable[38])
                        queueTextEntry(52, 10, getTextLine(190, getTextRows(), 2), null, -1);
                    if(frozen && level >= TileView.missionTable[39] || !frozen &&
                            !missionsDone[11] && level >= TileView.missionTable[39])
                        queueTextEntry(52, 11, getTextLine(191, getTextRows(), 2), null, -1);
                }
                return finishBuild();
            }

            case 53:
                // Mission text shown before the mission.
                return buildInputMenu(screenId, selectedMission + 192, 52);

            case 54:
                if(currentMission == 11)
                    return buildMenu(screenId, 56);
                return buildMenu(screenId, 48);

            case 56:
                return buildMenu(screenId, -1);

            case 57:
                return buildMenu(screenId, -1);

            case 58:
            {
                buildDialog(58, -3, null, -1, -1, createSessionData(), getState());
                queueTextEntry(58, 0, getTextLine(4, getTextTable(), 0), null, -1);
                return finishBuild();
            }

            case 59:
            {
                buildDialog(59, -3, null, -1, -1, createSessionData(), getState());
                queueTextEntry(59, 0, getTextLine(4, getTextTable(), 0), null, -1);
                return finishBuild();
            }

            default:
                return menu;
        }
    }
    
    public static final boolean spawnAt(int i, int j, int k, int x, int y)
    {
        return spawn(i, j, k, x, y, 0, -1, -1, -1, 0, 0, -1, -1, -1);
    }
    
    public abstract void drawSoftKeys(Graphics graphics, char leftLabel[], char rightLabel[]);
    
    public abstract boolean saveGameData(int i);
    
    public abstract char[][] getTextRows();
    
    public abstract char[][] getTextTable();
    
    public abstract TileView getSmallFont();
    
    public abstract int popState();
    
    public abstract int getTickInterval();
    
    public abstract String getTitle();
    
    public abstract String getMidletVersion();
    
    public abstract String getMidletVendor();
    
    public abstract char[] getUserName();
    
    public abstract Object getState();
    
    public abstract Object getStateValue();
    
    public abstract void handleMenuAction(TileView panel, int i);
    
    public abstract void onSuspend();
    
    public abstract void writeConfig(DataOutputStream output);
    
    public abstract void onScreenTimeout(int screenId);
    
    public abstract void runTick(int elapsed);
    
    public abstract int getItemState(int i);
    
    public abstract void setUserName(char name[]);
    
    public abstract TileView getLargeFont();
    
    public abstract Object getPayload();
    
    public abstract void updateLayout();

    public final TileView createScreen(int screenId) {
        // Screens that are not built here hand back the menu held on entry
        TileView menu = this.activeMenu;
        switch (screenId) {
            // Language list at start-up, one entry per option.
            case 0: {
                if (canSelectLanguage()) {
                    buildDialog(0, -2, null, -2, -3, createSettingsData(), getStateValue());
                    // One entry per option, ids 0 to languageCount - 1. With languageCount 0 the dialog
                    // has no entries.
                    for (int i = 0; i < languageCount; i++) {
                        queueTextEntry(0, i, getOption(i), null, -1);
                    }
                    return finishBuild();
                }
                return menu;
            }
            case 1: {
                buildDialog(1, -3, null, -2, -1, createSaveData(), createOptionsData());
                char[][] timerText = new char[1][];
                // The loop's pass count, one a second while this screen shows, is passed as
                // decimal text, the single parameter of line 68 or 69.
                timerText[0] = Integer.toString(passCount).toCharArray();
                queueTextEntry(1, 0, getTextLine(!soundEnabled ? 68 : 69, this.labelTable, 1), timerText, -1);
                TileView screen = finishBuild();
                screen.setLimit(1000);
                return screen;
            }
            case 3: {
                buildDialog(3, -6, null, -3, -3, createAudioData(), getStateValue());
                // When promptVisible is false, an empty line is still queued, so the dialog always has
                // entry 0.
                char[] text = promptVisible ? getTextLine(65, this.labelTable, 1) : "".toCharArray();
                queueTextEntry(3, 0, text, null, -1);
                TileView screen = finishBuild();
                screen.setLimit(600);
                screen.setNext(10000);
                return screen;
            }
            case 4: {
                buildDialog(4, -7, null, -3, -3, null, getStateValue());
                char[] text = promptVisible ? getTextLine(65, this.labelTable, 1) : "".toCharArray();
                // Splash. Its entry leads to the title screen, 3.
                queueTextEntry(4, 0, text, null, 3);
                TileView screen = finishBuild();
                screen.setLimit(600);
                screen.setNext(2000);
                return screen;
            }
            case 5: {
                // Main menu, whose secondary target is exit screen 17.
                buildDialog(5, -2, null, -2, 17, createSettingsData(), getPayload());
                queueTextEntry(5, 1, getTextLine(66, this.labelTable, 1), null, -1);
                // Entry 0 needs a nonempty getUserName(), at least one locked level and no demo
                // mode. It is queued after entry 1, so queue order need not follow entry ids.
                if (getUserName().length != 0 && !GameCanvas.areAllLevelsUnlocked() && !GameCanvas.demoMode) {
                    queueTextEntry(5, 0, getTextLine(63, this.labelTable, 1), null, -1);
                }
                if (!GameCanvas.demoMode) {
                    queueTextEntry(5, 2, getTextLine(64, this.labelTable, 1), null, -1);
                    if (hasServer() && !busy) {
                        int lineId;
                        if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                            lineId = 98;
                        } else if (operatorCode.equals("CNG")) {
                            lineId = 97;
                        } else {
                            lineId = 128;
                        }
                        queueTextEntry(5, 35, getTextLine(lineId, getTextRows(), 2), null, 35);
                    }
                }
                canSelectLanguage();
                // The options (6), catalog (10), high scores (11), help (13) and exit (17) entries
                // follow, the middle two only outside demo mode.
                queueTextEntry(5, 3, getTextLine(67, this.labelTable, 1), null, 6);
                if (!GameCanvas.demoMode) {
                    boolean hasCatalog = GameMidlet.getInstance().getAppProperty("UNITYGAMECATALOGURL") != null;
                    if (hasCatalog) {
                        queueTextEntry(5, 4, getTextLine(71, this.labelTable, 1), null, 10);
                    }
                    if (!hasServer()) {
                        queueTextEntry(5, 7, getTextLine(75, this.labelTable, 1), null, 11);
                    }
                }
                queueTextEntry(5, 6, getTextLine(22, getTextTable(), 0), null, 13);
                queueTextEntry(5, 9, getTextLine(16, getTextTable(), 0), null, 17);
                return finishBuild();
            }
            case 6: {
                canSelectLanguage();
                buildDialog(6, -2, getTextLine(61, this.labelTable, 1), -2, 5, createSettingsData(), getStateValue());
                if (canSelectLanguage()) {
                    queueTextEntry(6, 0, getTextLine(76, this.labelTable, 1), null, -1);
                }
                if (0 != 0) {
                    queueTextEntry(6, 5, getTextLine(-1, this.labelTable, 1), null, 9);
                }
                // These two labels follow the current values of soundEnabled and vibrationEnabled, so a
                // toggle shows up only after a rebuild.
                queueTextEntry(6, 1, getTextLine(!soundEnabled ? 27 : 26, getTextTable(), 0), null, -1);
                queueTextEntry(6, 2, getTextLine(!vibrationEnabled ? 29 : 28, getTextTable(), 0), null, -1);
                queueTextEntry(6, 3, getTextLine(58, getTextTable(), 0), null, -1);
                queueTextEntry(6, 4, getTextLine(15, getTextTable(), 0), null, 5);
                return finishBuild();
            }
            case 7: {
                // Mission select reached from the main menu; its back target is 5.
                MenuScreen.loading = false;
                int level;
                // Not frozen: missionsDone[11] forces level 11. Otherwise counters[22] is used as
                // an index into missionsDone, so it must stay below missionsDone.length.
                if (!frozen) {
                    if (!missionsDone[11]) {
                        if (counters[22] > 0) {
                            // A clear flag at that index drops the level by one. With counters[22]
                            // = 4 and missionsDone[4] false, level is 3. With missionsDone[4] true,
                            // level is 4.
                            level = missionsDone[counters[22]] ? counters[22] : counters[22] - 1;
                        } else {
                            level = 0;
                        }
                    } else {
                        level = 11;
                    }
                } else {
                    // Frozen: the level comes from counters[12]. A negative value is raised to 0
                    // so it compares as the lowest level against the mission table thresholds.
                    level = counters[12];
                    if (level < 0) {
                        level = 0;
                    }
                }
                buildDialog(7, -2, getTextLine(45, getTextTable(), 0), -2, 5, createSettingsData(), getStateValue());
                // Entry k (1 to 11) pairs with threshold TileView.missionTable[28 + k] and text line
                // 180 + k. It shows in demo mode, or when frozen and level reaches the threshold,
                // or when not frozen, missionsDone[k] is clear and level reaches the threshold. &&
                // binds tighter than ||, so each condition splits into those three alternatives.
                if (GameCanvas.demoMode || frozen && level >= TileView.missionTable[29] || !frozen && !missionsDone[1] && level >= TileView.missionTable[29])
                    queueTextEntry(7, 1, getTextLine(181, getTextRows(), 2), null, -1);
                if (GameCanvas.demoMode || frozen && level >= TileView.missionTable[30] || !frozen && !missionsDone[2] && level >= TileView.missionTable[30])
                    queueTextEntry(7, 2, getTextLine(182, getTextRows(), 2), null, -1);
                if (GameCanvas.demoMode || frozen && level >= TileView.missionTable[31] || !frozen && !missionsDone[3] && level >= TileView.missionTable[31])
                    queueTextEntry(7, 3, getTextLine(183, getTextRows(), 2), null, -1);
                if (!GameCanvas.demoMode) {
                    if (frozen && level >= TileView.missionTable[32] || !frozen && !missionsDone[4] && level >= TileView.missionTable[32])
                        queueTextEntry(7, 4, getTextLine(184, getTextRows(), 2), null, -1);
                    if (frozen && level >= TileView.missionTable[33] || !frozen && !missionsDone[5] && level >= TileView.missionTable[33])
                        queueTextEntry(7, 5, getTextLine(185, getTextRows(), 2), null, -1);
                    if (frozen && level >= TileView.missionTable[34] || !frozen && !missionsDone[6] && level >= TileView.missionTable[34])
                        queueTextEntry(7, 6, getTextLine(186, getTextRows(), 2), null, -1);
                    if (frozen && level >= TileView.missionTable[35] || !frozen && !missionsDone[7] && level >= TileView.missionTable[35])
                        queueTextEntry(7, 7, getTextLine(187, getTextRows(), 2), null, -1);
                    if (frozen && level >= TileView.missionTable[36] || !frozen && !missionsDone[8] && level >= TileView.missionTable[36])
                        queueTextEntry(7, 8, getTextLine(188, getTextRows(), 2), null, -1);
                    if (frozen && level >= TileView.missionTable[37] || !frozen && !missionsDone[9] && level >= TileView.missionTable[37])
                        queueTextEntry(7, 9, getTextLine(189, getTextRows(), 2), null, -1);
                    if (frozen && level >= TileView.missionTable[38] || !frozen && !missionsDone[10] && level >= TileView.missionTable[38])
                        queueTextEntry(7, 10, getTextLine(190, getTextRows(), 2), null, -1);
                    if (frozen && level >= TileView.missionTable[39] || !frozen && !missionsDone[11] && level >= TileView.missionTable[39])
                        queueTextEntry(7, 11, getTextLine(191, getTextRows(), 2), null, -1);
                }
                return finishBuild();
            }
            case 8:
                return buildInputMenu(screenId, selectedMission + 192, 7);
            case 9:
                return menu;
            case 10: {
                // Catalog confirmation.
                buildDialog(10, -3, null, -1, 5, createSessionData(), getState());
                queueTextEntry(10, 0, getTextLine(70, this.labelTable, 1), null, -1);
                return finishBuild();
            }
            case 11:
                // Score table with back target 5. Screen 12 gets -3 as its secondary id, which
                // buildDialog turns into no item.
                return buildMenu(11, null, -2, getStateValue(), 5);
            case 12:
                return buildMenu(12, null, -2, null, -3);
            case 13:
                return buildMenu(screenId, 5);
            case 14:
            case 15:
                return buildMenu(screenId, 13);
            case 16: {
                char[][] details = {getMidletVendor().toCharArray(), getTitle().toCharArray(), getMidletVersion().toCharArray()};
                return buildListMenu(16, -10, getTextRows(), 2, 85, details, 13);
            }
            case 17: {
                buildDialog(17, -3, null, -1, 5, createSessionData(), getState());
                queueTextEntry(17, 0, getTextLine(79, this.labelTable, 1), null, -1);
                return finishBuild();
            }
            case 18: {
                if (canSelectLanguage()) {
                    buildDialog(18, -2, getTextLine(62, this.labelTable, 1), -2, 6, createSettingsData(), getStateValue());
                    for (int i = 0; i < languageCount; i++) {
                        queueTextEntry(18, i, getOption(i), null, -1);
                    }
                    // The options use ids 0 to languageCount - 1. The back entry is given id languageCount
                    // + 1.
                    queueTextEntry(18, languageCount + 1, getTextLine(15, getTextTable(), 0), null, 6);
                    return finishBuild();
                }
                return menu;
            }
            case 19: {
                hasServer();
                buildDialog(19, -3, null, -1, 5, createSessionData(), getState());
                queueTextEntry(19, 0, getTextLine(73, this.labelTable, 1), null, -1);
                return finishBuild();
            }
            case 20: {
                char[] caption = this.typedName;
                char[] text;
                // The '_' is added only while canAcceptText() is false. Otherwise typedName
                // array itself is queued, without a copy.
                if (!canAcceptText()) {
                    // Shows typedName with a trailing '_'
                    text = new char[caption.length + 1];
                    System.arraycopy(caption, 0, text, 0, caption.length);
                    text[text.length - 1] = '_';
                } else {
                    text = caption;
                }
                // Before any name is typed, the dialog gets command -3, no left data and the
                // state value on the right. Once typedName has a character, it switches to -1
                // with settings data and input data.
                int okCommand = this.typedName.length == 0 ? -3 : -1;
                Object left = this.typedName.length == 0 ? null : createSettingsData();
                Object right = this.typedName.length != 0 ? createInputData() : getStateValue();
                buildDialog(20, -4, null, okCommand, -1, left, right);
                queueTextEntry(20, 0, getTextLine(72, this.labelTable, 1), null, -1);
                queueTextEntry(20, 1, text, null, -1);
                return finishBuild();
            }
            case 21: {
                // Shown when saving fails.
                buildDialog(21, -3, null, -2, -3, createAudioData(), getStateValue());
                queueTextEntry(21, 0, getTextLine(78, this.labelTable, 1), null, -1);
                return finishBuild();
            }
            case 62: {
                buildDialog(62, -3, null, -2, -1, createSessionData(), getState());
                queueTextEntry(62, 0, getTextLine(59, getTextTable(), 0), null, -1);
                return finishBuild();
            }
            case 63: {
                buildDialog(63, -3, null, -2, -1, createAudioData(), null);
                queueTextEntry(63, 0, getTextLine(60, getTextTable(), 0), null, -1);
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
                // Wait screen for server requests.
                char[] title = getTextLine(88, getTextRows(), 2);
                // With returnState at -1, the right command is -3 and no right data is given.
                // Otherwise it is -1 with the back-state data.
                int rightCommand = returnState == -1 ? -3 : -1;
                Object right = returnState == -1 ? null : createProfileData();
                buildDialog(22, -3, title, -3, rightCommand, null, right);
                queueTextEntry(22, 0, getTextLine(87, getTextRows(), 2), null, -1);
                TileView screen = finishBuild();
                screen.setNext(60000);
                return screen;
            }
            case 23: {
                // Confirms the connected name, shortened to 12 characters, before using it.
                buildDialog(23, -2, getTextLine(113, getTextRows(), 2), -1, -3, createSettingsData(), getStateValue());
                char[] text = new StringBuffer().append(new String(getTextLine(89, getTextRows(), 2))).append(" ")
                        .append(new String(getInputText(true))).toString().toCharArray();
                queueTextEntry(23, 0, text, null, -1);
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
                queueTextEntry(24, 0, getTextLine(lineId, getTextRows(), 2), null, -1);
                queueTextEntry(24, 1, getTextLine(114, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 25: {
                // Operators without a password step show only the name field.
                if (!operatorCode.equals("CNG") && !operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
                    char[] text = this.typedName;
                    if (!canAcceptText()) {
                        char[] grown = new char[text.length + 1];
                        System.arraycopy(text, 0, grown, 0, text.length);
                        grown[grown.length - 1] = '_';
                        text = grown;
                    }
                    char[] title = getTextLine(92, getTextRows(), 2);
                    Object left = this.typedName.length != 0 ? createSettingsData() : null;
                    Object right = this.typedName.length == 0 ? getStateValue() : createInputData();
                    buildDialog(25, -4, title, -1, -1, left, right);
                    queueTextEntry(25, 1, getTextLine(93, getTextRows(), 2), null, -1);
                    queueTextEntry(25, 2, text, null, -1);
                    TileView screen = finishBuild();
                    screen.setCurrentIndex(0);
                    return screen;
                }
                char[] text = this.typedName;
                if (!canAcceptText()) {
                    char[] grown = new char[text.length + 1];
                    System.arraycopy(text, 0, grown, 0, text.length);
                    text = grown;
                    grown[grown.length - 1] = '_';
                }
                char[] description = this.typedPassword;
                char[] title = getTextLine(92, getTextRows(), 2);
                Object left = this.typedName.length != 0 ? createSettingsData() : null;
                Object right = this.typedName.length == 0 ? getStateValue() : createInputData();
                buildDialog(25, -4, title, -1, -1, left, right);
                char[][] noParams = null;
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
                // On this screen typedPassword, not typedName, is the field being typed. It
                // always gets the trailing '_', whatever canAcceptText() says. Its length, not the
                // typedName's, picks the soft-key data.
                char[] description = this.typedPassword;
                char[] text = new char[description.length + 1];
                System.arraycopy(description, 0, text, 0, description.length);
                text[text.length - 1] = '_';
                char[] caption = this.typedName;
                char[] title = getTextLine(92, getTextRows(), 2);
                Object left = this.typedPassword.length == 0 ? null : createSettingsData();
                Object right = this.typedPassword.length == 0 ? getStateValue() : createInputData();
                buildDialog(26, -5, title, -1, -1, left, right);
                char[][] noParams = null;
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
                // Only errorCode from -39 to 0 inclusive swaps confirmLabel for the operator's
                // line and drops command 25 to -1. A errorCode of 0 shows the operator line.
                // Values of 1 or more, or -40 or less, show confirmLabel with command 25.
                if (errorCode <= 0 && errorCode > -40) {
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
                // Error screen for failed requests.
                buildDialog(27, -3, null, -2, -3, createAudioData(), null);
                queueTextEntry(27, 0, text, null, command);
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
                    // Unknown operators get the dialog with no text.
                    return finishBuild();
                }
                queueTextEntry(28, 0, getTextLine(lineId, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 29: {
                buildDialog(29, -3, null, -2, 4, createAudioData(), null);
                queueTextEntry(29, 0, confirmLabel, null, -1);
                return finishBuild();
            }
            case 30: {
                int footerId;
                // Rating list: grades plus a footer, with texts chosen by operator. The IPC list
                // uses only ids 5 to 8.
                if (!operatorCode.equals("IPC")) {
                    if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT")) {
                        buildDialog(30, -2, getTextLine(108, this.labelTable, 1), -2, 35, createSettingsData(), getStateValue());
                        char[][] noParams = null;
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
                        char[][] noParams = null;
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
                    char[][] noParams = null;
                    queueTextEntry(30, 5, getTextLine(132, getTextRows(), 2), noParams, -1);
                    footerId = 136;
                    queueTextEntry(30, 6, getTextLine(133, getTextRows(), 2), noParams, -1);
                    queueTextEntry(30, 7, getTextLine(134, getTextRows(), 2), noParams, -1);
                    queueTextEntry(30, 8, getTextLine(135, getTextRows(), 2), noParams, -1);
                }
                queueTextEntry(30, 9, getTextLine(footerId, getTextRows(), 2), null, -1);
                TileView screen = finishBuild();
                // For CNG the cursor starts on the sixth entry.
                if (operatorCode.equals("CNG")) {
                    screen.setCurrentIndex(5);
                }
                return screen;
            }
            case 31: {
                char[][] params = new char[1][];
                int choice = lastChoice;
                int baseId;
                if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                    baseId = 137;
                } else if (operatorCode.equals("IPC")) {
                    // The IPC list starts at id 5, so 5 is taken off the choice before it is added
                    // to the base line.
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
                queueTextEntry(32, 0, getTextLine(110, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 33: {
                buildDialog(33, -3, null, -2, -3, createAudioData(), getStateValue());
                queueTextEntry(33, 0, getTextLine(105, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 34: {
                buildDialog(34, -9, getTextLine(82, this.labelTable, 1), -2, 35, null, getStateValue());
                // Detail entries take ids from 1 upward, one per entry in scoreTable. With no
                // entries, a single placeholder takes id 0. names and entryFlags must hold at
                // least entryCount items.
                if (scoreTable.entryCount != 0) {
                    int count = scoreTable.entryCount;
                    for (int i = 0; i < count; i++) {
                        queueTextEntry(34, i + 1, buildStatusLine(i + 1, scoreTable.names[i].toCharArray(), scoreTable.entryFlags[i]),
                                null, -1);
                    }
                } else {
                    queueTextEntry(34, 0, getTextLine(111, getTextRows(), 2), null, -1);
                }
                char[][] params;
                TileView current;
                char[] text;
                int width;
                if (scoreTable.spanIndex != 0) {
                    params = new char[1][];
                    params[0] = new StringBuffer().append("").append(scoreTable.spanIndex).toString().toCharArray();
                    current = getSmallFont();
                    text = getTextLine(147, getTextRows(), 2);
                    width = this.canvasWidth;
                } else {
                    params = null;
                    current = getSmallFont();
                    text = getTextLine(148, getTextRows(), 2);
                    width = this.canvasWidth;
                }
                // The footer text is wrapped to the canvas width with the small font and kept in
                // menuLines.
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
                char[][] noParams = null;
                queueTextEntry(35, 0, getTextLine(99, getTextRows(), 2), noParams, -1);
                queueTextEntry(35, 1, getTextLine(103, getTextRows(), 2), noParams, -1);
                if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                    // For SPR, id 2 is queued after id 3.
                    queueTextEntry(35, 3, getTextLine(101, getTextRows(), 2), noParams, -1);
                    if (operatorCode.equals("SPR")) {
                        queueTextEntry(35, 2, getTextLine(104, getTextRows(), 2), noParams, -1);
                    }
                } else if (operatorCode.equals("CNG")) {
                    queueTextEntry(35, 3, getTextLine(100, getTextRows(), 2), noParams, -1);
                }
                queueTextEntry(35, 4, getTextLine(15, getTextTable(), 0), noParams, 5);
                return finishBuild();
            }
            case 36: {
                if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT") && !operatorCode.equals("CNG")) {
                    return menu;
                }
                buildDialog(36, -3, null, -3, 35, null, getStateValue());
                queueTextEntry(36, 0, getTextLine(102, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 37: {
                if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT") && !operatorCode.equals("CNG")) {
                    return menu;
                }
                buildDialog(37, -3, getTextLine(101, getTextRows(), 2), -3, 35, null, getStateValue());
                StringBuffer buffer = new StringBuffer();
                buffer.insert(0, getTextLine(106, getTextRows(), 2));
                buffer.append("\n\n");
                // buddyNames is set by onBuddiesRead, which chooses this screen only for a
                // nonempty list.
                for (int i = 0; i < buddyNames.size(); i++) {
                    String name = (String) buddyNames.elementAt(i);
                    if (i != 0) {
                        buffer.append(',');
                    } else {
                        buffer.append(' ');
                    }
                    buffer.append(name);
                }
                char[] text = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), text, 0);
                queueTextEntry(37, 0, text, null, -1);
                return finishBuild();
            }
            case 38: {
                if (!operatorCode.equals("SPR") && !operatorCode.equals("NXT") && !operatorCode.equals("CNG")) {
                    return menu;
                }
                buildDialog(38, -3, null, -3, 35, null, getStateValue());
                queueTextEntry(38, 0, getTextLine(107, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 59: {
                buildDialog(59, -3, null, -1, -1, createSessionData(), getState());
                int lineId = !operatorCode.equals("CNG") ? 152 : 150;
                queueTextEntry(59, 0, getTextLine(lineId, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 60: {
                buildDialog(60, -3, null, -2, -3, createAudioData(), null);
                queueTextEntry(60, 0, getTextLine(149, getTextRows(), 2), null, -1);
                return finishBuild();
            }
            case 61: {
                buildDialog(61, -3, null, -2, -3, createAudioData(), null);
                // A null labelText falls back to line 151.
                char[] text = labelText == null ? getTextLine(151, getTextRows(), 2) : labelText;
                queueTextEntry(61, 0, text, null, -1);
                return finishBuild();
            }
            default:
                return menu;
        }
    }


    public final void drawHud(Graphics g){
        // The world and HUD are drawn only in the play and cinematic states.
        switch(screenState){
        case 0:
        case 9:
        case 7:
        case 12:
        default:
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
        case 10:
        case 11:
            
            // Layers from bottom to top: background tiles, particle layer 3, units in event-4
            // order, then particle layer 1.
            TileView.drawBackground(g);
            ParticlePool.draw(g, 3);
            dispatchEvent(536870912, -1, null, g);
            ParticlePool.draw(g, 1);
            
            if(screenState == 3) BaseScreen.paintCursor(g);

            // top status bar
            g.setClip(0, 0, GameCanvas.screenWidth, 20);
            // The top bar is 20 px high, and each HUD bar is drawn with a height out of 20.
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, 20);
            
            // Left bar: ammo stats[16] over the weapon's column 2 or, under flag 32, reload frames
            // over column 3. For example, stats[16] 5 of 10 gives (1280 / 10) = 128 and 20 * 128
            // >> 8 = 10 px, drawn from y 10 so the bar grows upward.
            if(!BaseScreen.player.hasFlag(32)){
                g.setColor(0x74A260);
                g.fillRect(0,20-(20*((player.stats[16]<< 8)/Tables.weaponTable[player.stats[15]][2])>>8),45, (20*((player.stats[16]<< 8)/Tables.weaponTable[player.stats[15]][2])>>8));
                if(player.stats[16] == 1) chargeFrames = 0;
            }else{
                chargeFrames++;
                g.setColor(0x74A260);
                g.fillRect(0,20-((20*((chargeFrames<< 8)/Tables.weaponTable[player.stats[15]][3]))>>8),45, (20*((chargeFrames<< 8)/Tables.weaponTable[player.stats[15]][3])>>8));
            }

            if(activeSkill != -1){
                if(false){
                    g.setColor(0xff0000);
                    if(BaseScreen.blinkTick % 4 == 0 || BaseScreen.blinkTick % 22 == 1){
                        g.fillRect(GameCanvas.screenWidth-45-0,0,45, 20);
                    }
                    BaseScreen.blinkTick++;
                }else{
                    g.setColor(0x74A260);
                    // Right bar: skillAmmo over column 4 of the skill's weaponTable row.
                    g.fillRect(GameCanvas.screenWidth-45-0,20-((20*((skillAmmo<< 8)/Tables.weaponTable[activeSkill][4]))>>8),45, (20*((skillAmmo<< 8)/Tables.weaponTable[activeSkill][4])>>8));
                }
            }
            // Health bar, 47 px wide at most and centred, with colour bands at 75, 50 and 25
            // percent. For example, stats[0] 30 of stats[1] 60 gives 128, that is 50 percent and a
            // width of 23 px. stats[1] must not be 0.
            final int healthPercent = ((player.stats[0]<< 8)/player.stats[1])*100>>8;
            g.setColor(healthPercent <= 75 ? healthPercent <= 50 ? healthPercent <= 25 ? 0xff0000 : 0xffff00 : 0xFFAA00 : 0x00ff00);
            g.fillRect((GameCanvas.screenWidth - 47) >> 1 ,0, (47*((player.stats[0]<< 8)/player.stats[1]))>>8, 20);
            // The frame sprite goes over the bars, then the weapon and skill icons.
            BaseScreen.backgroundSprite.setAnimation(0);
            BaseScreen.backgroundSprite.draw(0,0,g,true);

            
            
            if(BaseScreen.player.stats[15] != -1){
                switch(BaseScreen.player.stats[15]){
                    case 0:
                    BaseScreen.backgroundSprite.setAnimation(2); break;
                    case 2: BaseScreen.backgroundSprite.setAnimation(3); break;
                    case 4: BaseScreen.backgroundSprite.setAnimation(4); break;
                    case 10: BaseScreen.backgroundSprite.setAnimation(7); break;
                }
                BaseScreen.backgroundSprite.draw(22,0,g,true);
            }
            if(BaseScreen.activeSkill != -1){
                switch(BaseScreen.activeSkill){
                    case 6: BaseScreen.backgroundSprite.setAnimation(8); break;
                    case 8: BaseScreen.backgroundSprite.setAnimation(5); break;
                    case 10: BaseScreen.backgroundSprite.setAnimation(7); break;
                }
               BaseScreen.backgroundSprite.draw(GameCanvas.screenWidth-20-0,0,g,true);
            }
            g.setClip(0, 0, GameCanvas.screenWidth, 20);
            BaseScreen.statusText = ""+BaseScreen.money;
            BaseScreen.hudFont.drawChars(g, BaseScreen.statusText.toCharArray(), 0, BaseScreen.statusText.length(),GameCanvas.halfWidth+23, 20, 40);

            // The event is consumed once. Text line 154 plus messageId is shown. A pending save
            // switches to a timed wait of 11 and clears the save flag, so a later event scrolls
            // normally.
            if(BaseScreen.eventPending){
                BaseScreen.eventPending=false;
                if(BaseScreen.messageId>=0){
                    TextScroller.reset();
                    TextScroller.setText(this.getTextLine(154+BaseScreen.messageId, getTextRows(), 2),2);
                    if(!BaseScreen.hasSave){
                        TextScroller.startScroll();
                    }else{
                        BaseScreen.hasSave=false;
                        TextScroller.startWait(11);
                    }
                }
            }
            // These default to the cached values. States 6 and 5 replace them for this frame only
            // and do not store them. States 3, 2, 8 and 4 update leftSoftKey, which then shows from
            // the next frame on.
            Object leftLabel = this.leftSoftKey;
            Object rightLabel = this.rightSoftKey;
            if(BaseScreen.screenState == 6) {
                GameCanvas.resetClip(g);
                g.setColor(0);
                // The black band is three font heights high and centred on GameCanvas.halfHeight, and the two
                // text lines sit a quarter font height above and below that centre.
                g.fillRect(0,  GameCanvas.halfHeight - ((this.getLargeFont().getFontHeight() * 3) >> 1), GameCanvas.screenWidth, this.getLargeFont().getFontHeight() * 3);
                char[] upperLine = this.getTextLine(56, getTextTable(), 0);
                char[] lowerLine = this.getTextLine(57, getTextTable(), 0);
                BaseScreen.cursorSprite.setAnimation(0);
                BaseScreen.cursorSprite.drawAt(GameCanvas.halfWidth, GameCanvas.halfHeight - BaseScreen.cursorSprite.getShapeHeight(), g);
                GameCanvas.resetClip(g);
                this.getLargeFont().drawText(g, upperLine, 0, upperLine.length, GameCanvas.halfWidth, GameCanvas.halfHeight - (this.getLargeFont().getFontHeight() >> 2), 33);
                this.getLargeFont().drawText(g, lowerLine, 0, lowerLine.length, GameCanvas.halfWidth, GameCanvas.halfHeight + (this.getLargeFont().getFontHeight() >> 2) , 17);
                lowerLine = this.getTextLine(41, getTextTable(), 0);
                this.getSmallFont().drawText(g, lowerLine, 0, lowerLine.length, GameCanvas.halfWidth, (GameCanvas.screenHeight+BaseScreen.cursorSprite.getCharHeight()) >> 1, 17);
                leftLabel = this.createSessionData();
                rightLabel = this.getState();
            } else if(BaseScreen.screenState == 5 && BaseScreen.currentMission > 0) {
                GameCanvas.resetClip(g);
                char[] upperText = this.getTextLine(54, getTextTable(), 0);
                char[] lowerText = this.getTextLine(55, getTextTable(), 0);
                g.setColor(0);
                g.fillRect(0,  GameCanvas.halfHeight - ((this.getLargeFont().getFontHeight() * 3) >> 1), GameCanvas.screenWidth, this.getLargeFont().getFontHeight() * 3);
                this.getLargeFont().drawText(g, upperText, 0, upperText.length, GameCanvas.halfWidth, GameCanvas.halfHeight - (this.getLargeFont().getFontHeight() >> 2), 33);
                this.getLargeFont().drawText(g, lowerText, 0, lowerText.length, GameCanvas.halfWidth, GameCanvas.halfHeight + (this.getLargeFont().getFontHeight() >> 2), 17);
                leftLabel = this.createSessionData();
                rightLabel = null;
            } else if(BaseScreen.screenState == 3) {
                this.leftSoftKey = this.createProfileData();
            } else if(BaseScreen.screenState == 2 && BaseScreen.currentMission > 3 && TextScroller.state == 0) {
                this.leftSoftKey = this.createHighScoreData();
            } else if(BaseScreen.screenState == 2) {
                this.leftSoftKey = null;
            } else if(BaseScreen.screenState == 8) {
                GameCanvas.resetClip(g);
                g.setColor(0);
                // Letterbox bars. The lower one starts at 210 + letterboxOffset and the upper one
                // ends at 90 - letterboxOffset, so a larger offset pushes both off screen.
                g.fillRect(0, 210+letterboxOffset, GameCanvas.screenWidth, GameCanvas.halfHeight);
                g.fillRect(0, 0-letterboxOffset, GameCanvas.screenWidth, 90);
                this.leftSoftKey = null;
            } else if(screenState == 4) this.leftSoftKey = null;
            if(chargeTimer > 0){
                String timerText = "";
                // Builds the timer from chargeTimer. For example, 1000 gives 1000/900 = 1, then
                // (1000/15)%60 = 6 padded to "06", then 1000%60 = 40, producing "1:06:40".
                timerText+=chargeTimer/15>59?(chargeTimer/(15*60))+":":"0:";
                timerText+=(chargeTimer/15)%60<10?"0":"";
                timerText+=((chargeTimer/15)%60)+":";
                timerText+=(chargeTimer%60)<10?"0":"";
                timerText+=(chargeTimer%60);
                final int timerWidth = this.getSmallFont().charsWidth(timerText.toCharArray(),0,timerText.length());
                BaseScreen.backgroundSprite.setAnimation(12);
                g.setClip(GameCanvas.halfWidth - (timerWidth>>1)-BaseScreen.backgroundSprite.getShapeWidth()-2,20,BaseScreen.backgroundSprite.getShapeWidth(), BaseScreen.backgroundSprite.getShapeHeight());
                BaseScreen.backgroundSprite.drawAt(GameCanvas.halfWidth - (timerWidth>>1)-BaseScreen.backgroundSprite.getShapeWidth()-2,20, g);

                g.setClip(GameCanvas.halfWidth - (timerWidth>>1),20,timerWidth, BaseScreen.backgroundSprite.getShapeHeight());
                this.getSmallFont().drawChars(g, timerText.toCharArray(), 0, timerText.length(),  GameCanvas.halfWidth, 20+((BaseScreen.backgroundSprite.getShapeHeight()-this.getSmallFont().getFontHeight())>>1),17);
            }
            if(TextScroller.state != 0) {
                TextScroller.paintText(g);
                GameCanvas.resetClip(g);
            }
            // Soft key items must be char[] or null here.
            this.drawSoftKeys(g, (char[])leftLabel, (char[])rightLabel);
            GameCanvas.resetClip(g);
            
             
        }
    }
    public final void paint(final Graphics g) {
        if(continuePrompt) {
            // Pause prompt in five languages on a black screen. It is drawn without the lock, so
            // it shows while the loop is asleep.
            final Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            final Font oldFont = g.getFont();
            g.setFont(f);
            final String[] strings = {
                "Press 5 to Continue",
                "Appuie sur 5 pour continuer",
                "Premi 5 per continuare",
                "Dr\u00fccke 5 zum Fortfahren",
                "Pulsa 5 para continuar"
            };
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(16777215);
            int y = this.getHeight() / (g.getFont().getHeight() * strings.length) + g.getFont().getHeight() * 2;
            for(int i = 0; i < strings.length; ++i) {
                g.drawString(strings[i], (this.getWidth()>>1) - (g.getFont().stringWidth(strings[1])>>1), y, 20);
                y += 5 + Font.getDefaultFont().getHeight();
            }
            g.setFont(oldFont);
        } else {
            // Painting holds the same lock the loop takes around runTick, so a frame is never
            // drawn while the item state is changing.
            synchronized(this.lock) {
                this.paintScreen(g);
                // Debug rows appear only when the frame or memory rows are on and backScreen
                // exists. Each row gets its own backing box.
                if((this.debugLines[0] != null || this.debugLines[2] != null) && this.backScreen != null) {
                    int y = 0;
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    final int lineHeight = this.backScreen.getFontHeight() + 1;
                    for(int i = 0; i < 3; ++i) {
                        final char[] text = this.debugLines[i];
                        if(text != null) {
                            final int boxWidth = this.backScreen.charsWidth(text, 0, text.length);
                            g.setColor(16711935);
                            g.fillRect(0, y, boxWidth, lineHeight);
                            g.setColor(0);
                            this.backScreen.drawText(g, text, 0, text.length, 0, y, 20);
                        }
                        y += lineHeight;
                    }
                }
            }
        }
    }

    /**
     * No debug request is pending. The three debug lines (frame counter, free and total memory)
     * are made with the screen, as paint may come first, and start switched off.
     */
    private void clearDebugRequest() {
        this.requestedCommand = -1;
    }

    /**
     * The period of the current screen: the "press a key" line of the title (3) and the splash
     * (4) blinks, and the sound prompt (1) shows its count anew. The screen is rebuilt; its
     * timeout keeps running.
     */
    public final void onPeriodElapsed(int screenId) {
        if (screenId == 1 || screenId == 3 || screenId == 4) {
            if (screenId != 1) {
                promptVisible = !promptVisible;
            }
            long shown = timeoutElapsed;
            setState(screenId);
            timeoutElapsed = shown;
        }
    }

    public final void run() {
        clearDebugRequest();
        int frameCount = 0;
        this.frameStartTime = System.currentTimeMillis();
        for(long countStart = System.currentTimeMillis(); this.running; ) {
            // Key codes are acted on here, on the loop thread, not inside keyPressed.
            if(this.requestedCommand != -1) {
                switch(this.requestedCommand) {
                case 0:
                    this.debugLines[0] = this.debugLines[0] != null ? null : "N/A".toCharArray();
                    break;
                case 1:
                    this.debugLines[2] = this.debugLines[1] = this.debugLines[2] != null ? null : "N/A".toCharArray();
                    break;
                default:
                    this.handleCommand((String)this.commandQueue.elementAt(this.requestedCommand));
                }
                this.requestedCommand = -1;
            }

            // The snapshot is taken before the tick, so every key query in runTick sees the same
            // keys.
            this.snapshotFlags();
            synchronized(this.lock) {
                this.runTick(this.getTickInterval());
            }

            // serviceRepaints waits for paint, so a frame is fully drawn before the loop paces.
            this.repaint();
            this.serviceRepaints();
            ++this.passCount;
            synchronized(this) {
            	++frameCount;
            	// A suspend request takes effect between frames. Key states are released,
            	// onSuspend runs, and the thread waits on this object until wakeThread notifies
            	// it.
            	if(this.threadState == 1) {
            		this.markFlagsDirty();
            		this.onSuspend();
            		this.threadState=2;

            		try {
            			this.wait();
            		} catch (Exception e) {
            		}
            	}else if (this.threadState == 3) {
            		// A wake that arrived before the suspend was carried out still runs the
            		// release and onSuspend, but the loop does not wait.
            		this.markFlagsDirty();
            		this.onSuspend();
            		this.threadState=0;
            	}
            }


            // Frame pacing treats getTickInterval() as the frame period in milliseconds. With a
            // period of 66 and a frame that took 50, the thread sleeps 16 and then leaves on the
            // next pass. The first pass is raised to at least 1 ms, so even a late frame yields
            // the CPU once before the next frame starts.
            boolean firstWait = true;
            while(true) {
                final long now = System.currentTimeMillis();
                final long loopTime = now - this.frameStartTime;
                int delayTime = (int)((long)this.getTickInterval() - loopTime);
                if(firstWait) {
                    firstWait = false;
                    delayTime = Math.max(1, delayTime);
                }

                if(delayTime <= 0) {
                    this.frameStartTime = now;
                    char[][] debugLines2 = this.debugLines;
                    // Once more than 1000 ms have passed, frameCount is copied into the
                    // visible frame counter and restarted. The counter is only written while it is
                    // switched on.
                    if(now - countStart > 1000) {
                        if(debugLines2[0] != null) {
                            debugLines2[0] = Integer.toString(frameCount).toCharArray();
                        }

                        frameCount = 0;
                        countStart = now;
                    }

                    if(debugLines2[2] != null) {
                        debugLines2[2] = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
                        debugLines2[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }

                try {
                    Thread.sleep((long)delayTime);
                } catch (Exception e) {
                }
            }
        }

        // After shutdown the MIDlet is told it is destroyed.
        if(GameMidlet.getInstance()!= null) {
            GameMidlet.getInstance().notifyDestroyed();
        }

    }

     public final void updateInput(final int delta) {
        // Scrolls the current segment, except on min value -2 screens and when no segment exists.
        // Down or right (16 or 18) moves one forward up to slot 2, and up or left (15 or 17) moves
        // one back down to 0. On paged segments, fire (14) jumps one step up to the page limit
        // minus 1.
        if(this.currentMenu.getMinValue() != -2 && this.frameIndex != -1) {
            final int base = this.frameIndex * 8;
            final boolean isHorizontal = this.frameData[base + 6] == 1;
            short currentOffset = this.frameData[base + 0];
            int max = this.frameData[base + 2];
            short lastOffset = this.frameData[base + 5];
            short pageLimit = this.frameData[base + 4];
            short step = this.frameData[base + 1];
            final boolean isPaged = this.frameData[base + 7] == 1;
            short newOffset;
            if(this.checkFlag(isHorizontal ? 18 : 16)) {
                if(currentOffset < max) newOffset = (short)Math.min(currentOffset + 1, max);
                else newOffset = currentOffset;
                lastOffset = currentOffset;
            } else {
                if(this.checkFlag(isHorizontal ? 17 : 15)) {
                    newOffset = (short)Math.max(currentOffset - 1, 0);
                    lastOffset = currentOffset;
                } else if(isPaged) {
                    if(this.checkFlag(14)) {
                        if(currentOffset < pageLimit - step) newOffset = (short)Math.min(currentOffset + step, pageLimit - 1);
                        else newOffset = currentOffset;
                        lastOffset = currentOffset;
                    } else newOffset = currentOffset;
                } else newOffset = currentOffset;
            }
            this.frameData[base + 5] = lastOffset;
            this.frameData[base + 0] = newOffset;
        }
        // Min value -4 is multi-tap entry. Each key i cycles through keyChars[i]. A new key
        // appends that key's first character, and only while typedName is shorter than
        // maxNameLength.
        if(this.currentMenu.getMinValue() == -4) {
            // Slots 15 and 16 switch fields, 17 deletes, and digits tap characters.
            if( !this.checkFlag(15)) {
                if(!this.checkFlag(16)) {
                    if(!this.checkFlag(17)) {
                        if(!this.checkFlag(18)) {
                            for(int i = 0; i < this.keyChars.length; ++i) {
                                if(this.checkFlag(0 + i)) {
                                    if(this.lastTapKey != i) {
                                        if(this.typedName.length < this.maxNameLength) {
                                            this.lastTapKey = i;
                                            this.tapIndex = 0;
                                            this.tapPending = true;
                                            final char c = this.keyChars[i][0];
                                            if(this.typedName.length < this.maxNameLength) {
                                                final char[] newBuffer = new char[this.typedName.length + 1];
                                                System.arraycopy(this.typedName, 0, newBuffer, 0, this.typedName.length);
                                                newBuffer[this.typedName.length] = c;
                                                this.typedName = newBuffer;
                                            }
                                            this.reloadState();
                                        }
                                    } else {
                                        // The same key again cycles to its next character,
                                        // wrapping round, and replaces the last typed character.
                                        this.tapIndex = (this.tapIndex + 1) % this.keyChars[this.lastTapKey].length;
                                        final char c = this.keyChars[this.lastTapKey][this.tapIndex];
                                        this.typedName[this.typedName.length - 1] = c;
                                        this.reloadState();
                                    }
                                    // Any tap restarts the commit timer.
                                    this.keyHoldTicks = 0;
                                }
                            }
                            this.keyHoldTicks += delta;
                            if(this.keyHoldTicks > 1000) {
                                this.keyHoldTicks = 0;
                                this.lastTapKey = -1;
                                this.tapIndex = 0;
                                this.tapPending = false;
                                this.reloadState();
                            }
                        }
                    } else {
                        this.backspace();
                    }
                } else {
                    this.handleOperatorKey();
                }
            } else {
                this.handleOperatorKey();
            }
        } else if(this.currentMenu.getMinValue() == -5) {
            // Numeric entry for the password. Each digit key appends its digit, up to
            // maxPasswordLength.
            if(!this.checkFlag(15)) {
                if(!this.checkFlag(16)) {
                    if(!this.checkFlag(17)) {
                        for(int i2 = 0; i2 < this.digitChars.length; ++i2) {
                            if(this.checkFlag(0 + i2)) {
                                final char letter = this.digitChars[i2];
                                char[] newBuffer2;
                                if(this.typedPassword.length < this.maxPasswordLength) {
                                    newBuffer2 = new char[this.typedPassword.length + 1];
                                    System.arraycopy(this.typedPassword, 0, newBuffer2, 0, this.typedPassword.length);
                                    newBuffer2[this.typedPassword.length] = letter;
                                    this.typedPassword = newBuffer2;
                                }
                                this.reloadState();
                            }
                        }
                    } else {
                        this.backspaceSecondary();
                    }
                } else {
                    this.handleOperatorKey();
                }
            } else {
                this.handleOperatorKey();
            }
        } else if(this.currentMenu.getMinValue() != -4 && this.currentMenu.getMinValue() != -5 && this.checkFlag(16)) {
            this.currentMenu.moveToNext();
        } else if(this.currentMenu.getMinValue() != -4 && this.currentMenu.getMinValue() != -5 && this.checkFlag(15)) {
            this.currentMenu.moveToPrev();
        }
        // Flag 14 advances directly. Flag 21 acts on leftSoftKey and flag 22 on rightSoftKey. An
        // index of -2 advances, -1 applies the value, and any other index selects that state.
        if( !this.checkFlag(14)) {
            if( !this.checkFlag(21)) {
                if(this.checkFlag(22)) {
                    
                    	final Object rightItem = this.rightSoftKey;
                    	if(rightItem != null) {
                    	    final int rightTarget = this.currentMenu.indexOfItem(rightItem);
                    	    switch(rightTarget) {
                    	    case -2:
                    	        this.advanceState();
                    	        break;
                    	    case -1:
                    	        this.handleMenuEvent(this.currentMenu, this.currentState, rightItem);
                    	        break;
                    	    default:
                    	        this.setState(rightTarget);
                    	    }
                    	}
                	
                }
            } else {
            	
                	final Object leftItem = this.leftSoftKey;
                	if(leftItem != null) {
                	    final int leftTarget = this.currentMenu.indexOfItem(leftItem);
                	    switch(leftTarget) {
                	    case -2:
                	        this.advanceState();
                	        break;
                	    case -1:
                	        this.handleMenuEvent(this.currentMenu, this.currentState, leftItem);
                	        break;
                	    default:
                	        this.setState(leftTarget);
                	    }
                	}
               
            }
        } else {
            this.advanceState();
        }
        this.timeoutElapsed += (long)delta;
        this.periodElapsed += (long)delta;
        // Slot 0 column 5 is a one-shot timeout, and -1 turns it off. When it fires, onScreenTimeout runs
        // and the timer restarts from zero.
        int duration = ((int[])this.currentMenu.getSlot(0))[5];
        if(duration != -1 && this.timeoutElapsed >= (long)duration) {
            this.onScreenTimeout(this.currentState);
            this.timeoutElapsed = 0L;
        }

        duration = ((int[])this.currentMenu.getSlot(0))[6];
        // The period repeats. It is reduced, not reset, so no time is lost between firings.
        if(duration != -1 && this.periodElapsed >= (long)duration) {
            this.periodElapsed -= (long)duration;
            this.onPeriodElapsed(this.currentState);
        }

    }
 
    public final char[][] loadTextPage(final int pageIndex) {
        char[][] pageLines = null;
        // With several players, the path is the textRecordSize-long slice of languageFiles at
        // record textIndex, and -1 is read as record 0. For example, a record size of 12 and
        // textIndex 2 take characters 24 to 35.
        final String filePath = canSelectLanguage() ? languageFiles.substring((textIndex == -1 ? 0 : textIndex) * textRecordSize,((textIndex == -1 ? 0 : textIndex) * textRecordSize) + textRecordSize):"/text_.utf8";
        DataInputStream inputStream = null;

        try {
            inputStream = TileView.openResource(filePath);
            // Header: a short page count, then a start and end line for each page.
            final int totalPages = inputStream.readShort();
            this.textOffsets = new int[totalPages * 2];

            for(int j = 0; j < this.textOffsets.length; ++j) {
                this.textOffsets[j] = inputStream.readInt();
            }

            final int startLine = this.textOffsets[pageIndex * 2];
            final int endLine = this.textOffsets[pageIndex * 2 + 1];
            int currentLine = 0;
            pageLines = new char[endLine - startLine][];
            boolean reading = true;

            // reads until the end of the stream ends the loop with an exception
            while(reading) {
                final String line = inputStream.readUTF();
                if(line == null) {
                    reading = false;
                } else {
                    if(currentLine >= startLine && currentLine < endLine) {
                        pageLines[pageLines.length - (endLine - currentLine)] = line.toCharArray();
                    }
                    ++currentLine;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }

        // A failure before the page array exists returns null. A failure while reading leaves the
        // unread slots null.
        return pageLines;
    }

	/**
	 * Reads the language list: entries alternate between a language code and
	 * the name of its text file.
	 */
	public final void loadLanguages() {
		try {
			DataInputStream stream = TileView.openResource("/langs.utf8");
			try {
				boolean toggle = false;
				int total = stream.readShort();
				for (int count = 0; count < total; count++) {
					String rawLine = stream.readUTF();
					if (toggle) {
						// Each file record is "/text_" + name + ".utf8", which is 13 characters
						// when the name has two, matching textRecordSize.
						languageFiles = languageFiles + "/text_" + rawLine + ".utf8";

						toggle = false;
					} else {
						languageCodes = languageCodes + rawLine + ',';
						languageCount++;
						toggle = true;
					}
				}
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			// Any failure, including a missing file, counts one language, so the picker is not
			// offered.
			languageCount = 1;
		}
	}

	/** Loads game state data from record "a". */
	public final void loadStateData() {
		byte[] recordData = loadRecord("a");
		if (recordData != null) {
			final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(recordData);
			final java.io.DataInputStream dis = new java.io.DataInputStream(bais);
			try {
				readData(dis);
			} catch (Exception e) {
			} finally {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
		// Set even when nothing was read, so the first save can create the record.
		dataLoaded = true;
	}

	/** Loads configuration data from record "b". */
	public final void loadConfigData() {
		byte[] recordData = loadRecord("b");
		if (recordData != null) {
			final java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(recordData);
			final java.io.DataInputStream dis = new java.io.DataInputStream(bais);
			try {
				readConfig(dis);
			} catch (Exception e) {
			} finally {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}

		dataLoaded = true;
	}

	/**
	 * Plays a sound unless a sound of higher priority is still playing.
	 *
	 * @param soundId  the sound to play
	 * @param priority the priority of the sound
	 */
	public final void playSound(final int soundId, final int priority) {
		synchronized (dataLock) {
			// Plays when no player exists, the player is not started, or the new priority is at
			// least the current one.
			if (musicPlayer == null || musicPlayer.getState() != Player.STARTED || priority >= currentSoundPriority) {
				if (soundEnabled && isNonNegative(soundId)) {
					try {
						// Any existing musicPlayer is closed first, so the following null check always
						// passes and every call builds a fresh musicPlayer from soundData.
						if (musicPlayer != null) {
							musicPlayer.deallocate();
							musicPlayer.close();
							musicPlayer = null;
						}
						if (musicPlayer == null) {
							musicPlayer = javax.microedition.media.Manager
									.createPlayer(new java.io.ByteArrayInputStream(soundData[soundId]), soundTypes[soundId]);
							// The volume is fixed at level 40 on the 0 to 100 scale. A player
							// without VolumeControl fails here and the sound is skipped.
							musicPlayer.realize();
							((javax.microedition.media.control.VolumeControl) musicPlayer
									.getControl("VolumeControl")).setLevel(40);
						}
						// loopCount is used by each start and reset to 1, so a looping sound needs
						// loopCount set right before the call.
						musicPlayer.setLoopCount(loopCount);
						musicPlayer.start();
						loopCount = 1;
						// On an exception these are not updated, so playingSound keeps naming
						// the previous sound.
						playingSound = soundId;
						currentSoundPriority = priority;
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Stops the current sound if it matches the given sound id.
	 *
	 * @param soundId the sound to stop
	 */
	public final void stopSound(final int soundId) {
		synchronized (dataLock) {
			// Only the sound recorded as current is stopped; any other id leaves the musicPlayer
			// untouched.
			if (isNonNegative(soundId) && soundId == playingSound) {
				if (musicPlayer != null) {
					// Each release step has its own try so a failure in stop or deallocate still
					// lets the later steps run and musicPlayer end up null.
					try {
						musicPlayer.stop();
					} catch (Exception e) {
					}
					try {
						musicPlayer.deallocate();
					} catch (Exception e) {
					}
					try {
						musicPlayer.close();
					} catch (Exception e) {
					}
					musicPlayer = null;
					System.gc();
					try {
						Thread.yield();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/** Sets bit 2 on every key state that has bit 4 or bit 1 set. */
	public final void markFlagsDirty() {
		synchronized (keyLock) {
			for (int i = 0; i < 23; i++) {
				// Any key that is down gains bit 2 as if released. The next snapshot reports each
				// such key one last time and then clears it, so no key stays down across a suspend
				// or a menu exit.
				if ((currentKeyStates[i] & 4) != 0 || (currentKeyStates[i] & 1) != 0) {
					currentKeyStates[i] |= 2;
				}
			}
		}
	}

	/**
	 * Copies the key states, then clears states 7 and 3 and sets bit 4 on the
	 * other non-zero ones.
	 */
	public final void snapshotFlags() {
		synchronized (keyLock) {
			// The copy is taken before the loop changes currentKeyStates, so previousKeyStates holds the
			// values as they were before this snapshot.
			System.arraycopy(currentKeyStates, 0, previousKeyStates, 0, 23);
			for (int i = 0; i < 23; i++) {
				// 7 (seen, then released) and 3 (pressed and released within one frame) are
				// finished and cleared. Anything else still set gains bit 4, so checkFlag reports
				// a press only on its first frame.
				if (currentKeyStates[i] == 7 || currentKeyStates[i] == 3) {
					currentKeyStates[i] = 0;
				} else if (currentKeyStates[i] != 0) {
					currentKeyStates[i] |= 4;
				}
			}
		}
	}

	/** Key slot k is held in this frame's snapshot of the key states. */
	public final boolean isKeyHeld(int k) {
		return (previousKeyStates[k] & 1) != 0;
	}

	/** Key slot k went down since the previous snapshot. */
	public final boolean checkFlag(int k) {
		// True for slot values 1 and 3: down, and not yet seen by an earlier snapshot.
		return (previousKeyStates[k] & 5) == 1;
	}

	/**
	 * Soft key slot k was tapped: taken when it goes down, as the menus take it, so the release
	 * of a key that confirmed a menu does not act again in play.
	 */
	public final boolean isMarked(int k) {
		return checkFlag(k);
	}

	/**
	 * Creates the builder screen with the given text and items. An item id of -3
	 * clears that item.
	 */
	public final void buildDialog(final int menuId, final int minValue, final char[] text, final int primaryId,
			final int secondaryId, final Object primaryItem, final Object secondaryItem) {
		builder = new TileView(false, false, false, false);
		builder.setMinValue(minValue);
		char[][] titleLines;
		if (text == null) {
			titleLines = null;
		} else {
			// The title is wrapped by the subclass's wrapText, with minValue as the style argument
			// and trimming on.
			titleLines = wrapText(text, null, minValue, menuId, true);
		}
		builder.setTexts(titleLines);
		// -3 means no item: the slot gets null with id -2.
		if (primaryId != -3) {
			builder.setPrimaryItem(primaryItem, primaryId);
		} else {
			builder.setPrimaryItem(null, -2);
		}
		if (secondaryId != -3) {
			builder.setSecondaryItem(secondaryItem, secondaryId);
		} else {
			builder.setSecondaryItem(null, -2);
		}
		builder.setNext(-1);
		builder.setLimit(-1);
		builder.resetCursor();
		builder.setItem7(null);

	}

	/**
	 * Wraps a text for the builder and queues it together with two int values.
	 */
	public final void queueTextEntry(final int menuId, final int entryId, final char[] entryText, char[][] parts,
			final int target) {
		if (parts == null) {
			parts = null;
		}
		final char[][] wrapped;
		// builder must already exist, as built by buildDialog, since its min value sets the wrap.
		wrapped = wrapText(entryText, parts, builder.getMinValue(), menuId, false);
		if (entryQueue == null) {
			entryQueue = new Vector(2);
		}
		entryQueue.addElement(wrapped);
		// Entries are always added in pairs: the wrapped lines, then an int pair of entryId and
		// target.
		entryQueue.addElement(new int[] { entryId, target });
	}

	/**
	 * Sends the queued score if there is one; otherwise stores the reply text
	 * and switches to state 61.
	 */
	public final void onScoreSubmitted(final int id, final int index, final String label) {
		if (queuedDialogId == -1) {
			activeDialogId = -1;
			labelText = null;
			labelText = label == null ? null : label.toCharArray();
			setState(61);
			return;
		}
		// The queued submission becomes active and the slot returns to -1, its empty value.
		activeDialogId = queuedDialogId;
		queuedDialogId = -1;

		// The dialog host is asked to submit the newly active id.
		dialogHost.submitScore(activeDialogId, "", null, listener);
	}

	/**
	 * Sends the score under the given id, or queues the id while another submission is active.
	 */
	public final void sendScore(final int dialogId) {
		if (activeDialogId == -1) {
			activeDialogId = dialogId;
			dialogHost.submitScore(dialogId, "", null, listener);
		} else {
			// Only one submission can wait; a second call while one is active replaces the earlier
			// queued id.
			queuedDialogId = dialogId;
			// The active submission is sent again with its own id.
			dialogHost.submitScore(activeDialogId, "", null, listener);
		}
	}

	/**
	 * Loads the shared views and either the splash assets or, for mode 2, the
	 * licensor image.
	 *
	 * @return always true
	 */
	public final boolean loadScreenAssets(final int mode) {
		if (MenuScreen.frameTiles == null) {
			MenuScreen.frameTiles = TileView.createView(2);
			GameCanvas.collectGarbage();
		}
		if (MenuScreen.arrowIcon == null) {
			MenuScreen.arrowIcon = TileView.createView(8);
			GameCanvas.collectGarbage();
		}
		// Mode 2 loads the licensor image and sets splashTimer to 10. Other modes load text page 1
		// as labelTable and load the splash background once.
		if (mode != 2) {
			labelTable = loadTextPage(1);
			if (getBackgroundImage() == null) {
				setBackgroundImage(TileView.loadImage("/splash.png"));
				GameCanvas.collectGarbage();
			}
		} else {
			licensorImage = TileView.loadImage("/licensor.png");
			GameCanvas.collectGarbage();
			splashTimer = 10;
		}
		selectedAction = -1;
		return true;
	}

	public abstract Object createSessionData();

	public abstract Object createOptionsData();

	public abstract Object createLevelData();

	public abstract Object createMenuData();

	public abstract Object createSaveData();

	public abstract Object createHighScoreData();

	public abstract Object createInputData();

	public abstract Object createAudioData();

	public abstract Object createGraphicsData();

	public abstract Object createNetworkData();

	public abstract Object createProfileData();

	public abstract Object createSettingsData();
}
