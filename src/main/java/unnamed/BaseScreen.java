package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Abstract game canvas that also acts as a ScreenListener and a Runnable. Most of its state is
 * static, so every screen instance shares one copy, and creating a new instance does not reset it.
 */
public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable {
	/**
	 * Volatile so that a value written on one thread is visible to another without locking.
	 */
	private volatile int frameTick;
	public volatile boolean running;
	/**
	 * The array references are final, but the slots are not. Any code can replace entries, and
	 * every instance sees the change.
	 */
	public static final TileView[] screens;
	public static final Tables[] units;
	public static final int[] actionSlots;
	/** Length of a text resource name: "/text_", two characters, ".utf8". */
	public static final int textRecordSize;
	private Object lock;
	public int canvasWidth;
	public int canvasHeight;
	private static int itemCount;
	private static int counter;
	public static Tables player;
	public static String fieldSeparator;
	public static boolean[] actionFlags;
	public static TileView activeEntity;
	public static Vector effects;
	public static String statusText;
	public static Tables currentScene;
	public static TileView focusedItem;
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
	public static int lastIndex;
	public static int countdown;
	public static int cameraX;
	public static int screenState;
	public static int prevState;
	public static int[] counters;
	public static Tables previousScene;
	public static TileView backgroundView;
	public static TileView overlayView;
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
	public static boolean moving;
	public static boolean demoMode;
	public static boolean frozen;
	public static boolean soundEnabled;
	public static boolean autoFire;
	public static boolean firstRun;
	public static boolean gameOver;
	public static boolean eventPending;
	public static boolean attacking;
	public static boolean confirmed;
	public static boolean bonusTaken;
	public static int fireCooldown;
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
	public static int aimDelay;
	public static int extraCount;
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
	public static int killCount;
	public static int bonusScore;
	public static int comboCount2;
	public static int deltaX;
	public static int deltaY;
	public static int cursorY2;
	public static int elapsedFrames;
	public static int chargeFrames;
	public static int blinkTick;
	private short[] frameData;
	private int bufferOffset;
	private Thread gameThread;
	private StringBuffer messageBuilder;
	private char[][] debugLines;
	private long lastFrameTime;
	private boolean animating;
	private boolean dataLoaded;
	private Vector eventQueue;
	private long startTime;
	private Object dataLock;
	private int introTimer;
	private Vector commandQueue;
	private long lastFrameTime2;
	private String currentMessage;
	private String currentLabel;
	private int charIndex;
	private int frameIndex;
	private int[] frameOffsets;
	private int fontAscent;
	private int[] textOffsets;
	private int errorCode;
	private int[] flags2;
	private int keyHoldTicks;
	private int currentSound;
	private int selectedIndex;
	private TileView cachedTile;
	public int[] cacheTimes;
	public String[] labels;
	public byte[][] soundData;
	public Player musicPlayer;
	public ScreenListener listener;
	public DialogHost dialogHost;
	public char[][] cacheNames;
	public boolean isConnectedFlag;
	public boolean altLabelsFlag;
	public int connectTimeout;
	public boolean demoMode2;
	public int currentPage;
	public boolean selectedIndexFlag;
	public int dataCount;
	public int lastChoice;
	public char[][] menuLines;
	public char[] titleText;
	public char[][] hintLines;
	public Image backBuffer;
	public char[] caption;
	public String operatorCode;
	public char[][] labelTable;
	public char[] descriptionLabel;
	public char[] backLabel;
	public char[] confirmLabel;
	public boolean isDirty;
	public TileView cursorSprite;
	public TileView highlightTile;
	public TileView backgroundTile;
	public Object cacheLock;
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

	static {
		// Runs once, when the class is loaded. The values set here are starting values only and
		// are not restored when a screen is rebuilt.
		effects = null;
		// 6 characters for "/text_", 2 for the name, and 5 for ".utf8", giving 13. Any name of a
		// different length will not match this size.
		textRecordSize = "/text_".length() + 2 + ".utf8".length();
		itemCount = 0;
		counter = 0;
		// Fixed capacities. An index outside 0..245 for units, or outside 0..149 for screens,
		// throws ArrayIndexOutOfBoundsException.
		units = new Tables[246];
		screens = new TileView[150];
		soundOn = false;
		// For index and position fields, -1 means no value has been set. It stays apart from 0,
		// which is a valid index or coordinate.
		lastIndex = -1;
		isBusy = false;
		activeEntity = null;
		selectionView = null;
		initDone = false;
		countdown = 0;
		focusedItem = null;
		popupView = null;
		pathBuffer = null;
		cameraX = 0;
		screenState = 0;
		prevState = 0;
		nextState = 0;
		delayTimer = 0;
		currentIndex = -1;
		baseOffset = -1;
		exitRequested = false;
		moving = false;
		demoMode = false;
		player = null;
		comboCount = 0;
		maxHealth = 0;
		// Starts at -1 while ammo starts at 0, so a check for zero treats the two fields
		// differently.
		ammo2 = -1;
		energy = 0;
		activeCount = 0;
		// -1 has all 32 bits set, so every bit test on flags succeeds until the field is
		// reassigned.
		flags = -1;
		menuIndex = 0;
		alertFlag = 0;
		playerY = 0;
		cursorX = 0;
		cursorY = 0;
		angleBase = 0;
		frozen = false;
		// Sound and vibration default to enabled, but soundOn starts false. These are separate
		// flags and are not kept in step here.
		soundEnabled = true;
		autoFire = false;
		cursorX2 = 0;
		killCount = 0;
		bonusScore = 0;
		comboCount2 = 0;
		deltaX = 0;
		deltaY = 0;
		firstRun = true;
		gameOver = false;
		cursorY2 = 0;
		fieldSeparator = "#";
		eventPending = false;
		attacking = false;
		confirmed = false;
		bonusTaken = false;
		hasSave = false;
		helpShown = false;
		alternatePath = false;
		vibrationEnabled = true;
		elapsedFrames = 0;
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
		countdown2 = 0;
		menuOpen = false;
		ammo = 0;
		lastTouchY = 0;
		baseX = -1;
		baseY = -1;
		baseZ = -1;
		dialogVisible = false;
		dragStartX = -1;
		dragStartY = -1;
		activeSkill = -1;
		animFrame = 0;
		cursorView = null;
		// Starts as the empty string rather than null, so concatenation and length() work before
		// any status is set.
		statusText = "";
		currentScene = null;
		previousScene = null;
		animDelay = 0;
		aimDelay = 0;
		loading = false;
		needsRedraw = false;
		// Java fills new arrays with 0 or false, so these buffers start cleared. Their lengths are
		// fixed and cannot grow.
		counters = new int[29];
		actionSlots = new int[6];
		extraCount = 0;
		levelData = new int[9];
		actionFlags = new boolean[12];
		levelComplete = false;
		transitionPending = false;
	}
}
