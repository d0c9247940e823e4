package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable
{

	private volatile int	frameTick;
	public static final TileView screens[];
	public static final Tables units[];
	private Object		lock;
	private static int		counter;
	private static int		itemCount;
	public static Tables	player;
	public static String	fieldSeparator;
	public static boolean actionFlags[];
	public static Vector	effects;
	public static String	statusText;
	public static Tables	currentScene;
	public static int		pathBuffer[];
	public static boolean	soundOn;
	public static boolean	isBusy;
	public static boolean	frozen;
	public static boolean	autoFire;
	public static boolean	gameOver;
	public static boolean	eventPending;
	public static boolean	attacking;
	public static boolean	confirmed;
	public static boolean	bonusTaken;
	public static boolean	helpShown;
	public static boolean	exitRequested;
	public static boolean	moving;
	public static int		cameraX;
	public static int		screenState;
	public static int		prevState;
	public static int		counters[];
	public static Tables	activeUnit;
	public static TileView	activeMenu;
	public static int		levelData[];
	public static TileView	backgroundNode;
	public static TileView	background;
	public static TileView	activeScreen;
	public static TileView	cursorSprite;
	public static TileView	bannerSprite;
	public static boolean	dirty;
	public static boolean	canRetry;
	public static boolean	gameOver2;
	public static boolean	isTouchMode;
	public static boolean	hintShown;
	public static boolean	isCharging;
	public static boolean	isDragging;
	public static boolean	chatOpen;
	public static boolean	isAnimating;
	public static int		fireCooldown;
	public static int		countdown2;
	public static int		ammo;
	public static int		dragStartX;
	public static int		dragStartY;
	public static int		activeSkill;
	public static int		animFrame;
	public static int		animDelay;
	public static int		nextState;
	public static int		currentIndex;
	public static int		baseOffset;
	public static int		energy;
	public static int		elapsedFrames;
	private Thread		gameThread;
	private long		lastFrameTime;
	private boolean		dataLoaded;
	private Vector		commandQueue;
	private int			charIndex;
	private int			bestScore;
	private int			fontAscent;
	private TileView	builder;
	public String		labels[];
	public int			connectTimeout;
	public int			selectedIndex;
	public Object		cachedAnim;

	public final void update()
	{
		// The exit request is cleared only once none of these keys is still held, so a key held
		// through the exit is not taken as fresh input afterwards.
		if (exitRequested && !isReachable(4) && !isReachable(17) && !isReachable(6) && !isReachable(18) && !isReachable(2) && !isReachable(15) && !isReachable(8) && !isReachable(16) && !isReachable(5)
				&& !isReachable(14) && !isReachable(21) && !isReachable(22) && !isReachable(0) && !isReachable(1) && !isReachable(3) && !isReachable(7) && !isReachable(9) && !isReachable(10)
				&& !isReachable(11) && !isReachable(19) && !isReachable(20))
		{
			exitRequested = false;
			markFlagsDirty();
			snapshotFlags();
			GameController.resetInputState();
		}
		// Collects the typed keys into a short sequence and checks it against the debug codes
		cheatInput:
		if (!GameController.repeatingKey)
		{
			switch (GameController.currentAction)
			{
			case 1:
				fieldSeparator = fieldSeparator + "5";
				break;

			case 2:
				fieldSeparator = fieldSeparator + "2";
				break;

			case 3:
				fieldSeparator = fieldSeparator + "6";
				break;

			case 4:
				fieldSeparator = fieldSeparator + "8";
				break;

			case 5:
				fieldSeparator = fieldSeparator + "4";
				break;

			case 6:
				fieldSeparator = fieldSeparator + "1";
				break;

			case 7:
				fieldSeparator = fieldSeparator + "3";
				break;

			case 8:
				fieldSeparator = fieldSeparator + "7";
				break;

			case 9:
				fieldSeparator = fieldSeparator + "9";
				break;

			case 10:
				fieldSeparator = fieldSeparator + "0";
				break;

			case 11:
				fieldSeparator = fieldSeparator + "*";
				break;

			case 12:
				fieldSeparator = fieldSeparator + "#";
				break;

			default:
				// Any other action leaves the buffer as it is and skips the code check.
				break cheatInput;
			}
			// Keeps '#' plus the last four typed chars, so "#20017" becomes "#0017" and only
			// five-char codes can match.
			if (fieldSeparator.length() > 5)
				fieldSeparator = "#" + fieldSeparator.substring(2);
			// This throws if the buffer holds no '#', so it must start with one; after a trim the
			// first char is always '#'.
			fieldSeparator = fieldSeparator.substring(fieldSeparator.indexOf("#"));
			boolean matched = true;
			if (fieldSeparator.compareTo("#2001") == 0)
			{
				gameOver2 = true;
			} else
			if (fieldSeparator.compareTo("#2002") == 0)
			{
				isCharging = false;
				player.updateNoTarget();
			} else
			if (fieldSeparator.compareTo("#2003") == 0)
			{
				isCharging = !isCharging;
			} else
			if (fieldSeparator.compareTo("#2004") == 0)
			{
				isDragging = !isDragging;
			} else
			if (fieldSeparator.compareTo("#2007") == 0)
			{
				ammo = 999999;
			} else
			if (fieldSeparator.compareTo("#2008") == 0)
			{
				player.stats[15] = 0;
				player.beginOrder();
			} else
			if (fieldSeparator.compareTo("#2009") == 0)
			{
				player.stats[15] = 2;
				player.beginOrder();
			} else
			if (fieldSeparator.compareTo("#2010") == 0)
			{
				player.stats[15] = 4;
				player.beginOrder();
			} else
			if (fieldSeparator.compareTo("#2011") == 0)
			{
				activeSkill = 6;
				player.beginOrder();
				animFrame = Tables.emptyRows[activeSkill][4];
			} else
			if (fieldSeparator.compareTo("#2012") == 0)
			{
				activeSkill = 8;
				player.beginOrder();
				animFrame = Tables.emptyRows[activeSkill][4];
			} else
			if (fieldSeparator.compareTo("#2013") == 0)
			{
				activeSkill = 10;
				player.beginOrder();
				animFrame = Tables.emptyRows[activeSkill][4];
			} else
			if (fieldSeparator.compareTo("#2014") == 0)
			{
				chatOpen = !chatOpen;
			} else
			if (fieldSeparator.compareTo("#2015") == 0)
			{
				isAnimating = !isAnimating;
			} else
			if (fieldSeparator.compareTo("#2016") == 0)
			{
				soundOn = !soundOn;
			} else
			if (fieldSeparator.compareTo("#2017") == 0)
			{
				isBusy = !isBusy;
			} else
			if (fieldSeparator.compareTo("#2019") == 0)
			{
				dirty = true;
			} else
			if (fieldSeparator.compareTo("#2020") == 0)
			{
				counters[12] = 11;
			} else
			{
				matched = false;
			}
			if (matched)
			{
				// Setting the action to 0 lands in the default case next update, so the same key
				// is not appended twice.
				GameController.currentAction = 0;
				fieldSeparator = "#";
			}
		}
		switch (screenState)
		{
		case 2: // '\002'
			// Neither fire key was pressed this update; while one stays held, holdCounter runs 3,
			// 2, 1, 0 and keyHeld is set on the fourth held update.
			if (!checkFlag(5) && !checkFlag(14))
			{
				if (moving && (isReachable(5) && !checkFlag(5) || isReachable(14) && !checkFlag(14)))
				{
					if (GameController.holdCounter <= 0)
						GameController.keyHeld = true;
					else
						GameController.holdCounter--;
				} else
				{
					moving = false;
					GameController.keyHeld = false;
					GameController.holdCounter = 3;
				}
			} else
			{
				// A fresh fire press starts the hold tracking above.
				moving = true;
			}
			// fireCooldown is set to 3 below and delays the deploy order by that many updates.
			if (fireCooldown <= 0)
			{
				if (gameOver && player.hasFlag(256) && !GameController.keyHeld)
				{
					player.orderDeploy();
					gameOver = false;
				}
			} else
			{
				fireCooldown--;
			}
			if (isReachable(5) || isReachable(14))
			{
				if (TextScroller.state != 0 && (checkFlag(5) || checkFlag(14)))
				{
					TextScroller.requestNextPage();
					// After paging, state 6 means the text is done; the event flags are settled
					// here.
					if (TextScroller.state == 6)
					{
						eventPending = false;
						TextScroller.reset();
						if (attacking)
						{
							if (!confirmed)
							{
								if (findEntity(32768) == null)
									gameOver2 = true;
							} else
							{
								cursorSprite = TileView.createView(3);
								nextState = 6;
							}
						}
						confirmed = false;
					}
					moving = false;
					// Returning means a fire press that pages text does not also act.
					return;
				}
				// Nothing here acts while currentIndex is below 1.
				if (player.canAct() && currentIndex >= 1)
				{
					if (!checkFlag(5) && !checkFlag(14))
					{
						// A held fire key uses the chosen skill only while one is set and
						// animFrame is positive.
						if (GameController.keyHeld && activeSkill != -1 && animFrame > 0)
						{
							moving = false;
							useSkill(activeSkill);
							gameOver = false;
						}
						return;
					}
					if (player.hasFlag(256))
					{
						fireCooldown = 3;
						gameOver = true;
						return;
					}
					if (player.hasStatus(2))
					{
						player.orderHold();
						return;
					}
					if (player.blocker != null)
						switch (player.blocker.index)
						{
						case 2: // '\002'
							if (!player.hasStatus(0x200000))
								player.attachToCarrier();
							else
								player.detachFromCarrier();
							return;

						case 6: // '\006'
							if (player.blocker.kind == 9 && dragStartX == 12 && dragStartY > 0)
							{
								// The last charge (dragStartY of 1) passes -1, earlier ones pass
								// 5000.
								int i = dragStartY <= 1 ? -1 : 5000;
								matchesRange(7, 12, i, player.blocker.posX, player.blocker.posY - 12288);
								// This reads units[energy - 1], so energy must be at least 1; a
								// null slot leaves the switch without returning.
								Tables unit = units[energy - 1];
								if (unit == null)
									break;
								unit.lastState = 3;
								unit.active2 = true;
								// When the charges run out, the unit gets a 75-frame timer and
								// elapsedFrames matches it.
								if (--dragStartY == 0)
								{
									findEntity(0x1000000);
									unit.setTimer(75);
									elapsedFrames = 75;
								}
								activeUnit = unit;
								animDelay++;
								player.blocker.clearPath();
								return;
							} else
							if (player.blocker.kind == 10 && dragStartX == 13)
							{
								player.blocker.updateNoTarget();
								for (int k = 0; k < player.blocker.keys.length; k++)
								{
									if (player.blocker.keys[k] <= 0)
										continue;
									// Status 524288 halves the spawned value from 8192 to 4096.
									int i1 = !player.blocker.hasStatus(524288) ? 8192 : 4096;
									createEntityAt(i1, player.blocker.keys[k]);
								}

							}
							break;

						case 7: // '\007'
							player.setLeader(player.blocker);
							// bonusTaken makes this event fire once, and only while currentIndex
							// is 0.
							if (!bonusTaken && player.blocker.kind == 8 && currentIndex == 0)
							{
								bonusTaken = true;
								eventPending = true;
								countdown2 = 1;
							}
							break;
						}
				}
			} else
			if (isReachable(4) || isReachable(17))
			{
				if (player.canAct() && TextScroller.state == 0 && currentIndex >= 1)
				{
					// Direction codes are 0 right (+x), 1 up (-y), 2 left (-x), 3 down (+y);
					// stats[6] is the step size.
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(2, -player.stats[6], 0);
						else
							player.orderDirection(2);
					else
						player.orderAttack(2, player.stats[15]);
				}
			} else
			if (isReachable(6) || isReachable(18))
			{
				if (player.canAct() && TextScroller.state == 0 && currentIndex >= 1)
				{
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(0, player.stats[6], 0);
						else
							player.orderDirection(0);
					else
						player.orderAttack(0, player.stats[15]);
				}
			} else
			if (isReachable(2) || isReachable(15))
			{
				if (player.canAct() && TextScroller.state == 0 && currentIndex >= 1)
				{
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(1, 0, -player.stats[6]);
						else
							player.orderDirection(1);
					else
						player.orderAttack(1, player.stats[15]);
				}
			} else
			if (isReachable(8) || isReachable(16))
			{
				if (player.canAct() && TextScroller.state == 0 && currentIndex >= 1)
				{
					if (!player.hasFlag(256) && !player.hasFlag(512))
						if (!player.hasStatus(0x200000))
							player.orderMove(3, 0, player.stats[6]);
						else
							player.orderDirection(3);
					else
						player.orderAttack(3, player.stats[15]);
				} else
				if (TextScroller.state != 0 && (checkFlag(8) || checkFlag(16)))
				{
					TextScroller.requestNextPage();
					if (TextScroller.state == 6)
					{
						eventPending = false;
						TextScroller.reset();
						if (attacking)
						{
							if (!confirmed)
							{
								if (findEntity(32768) == null)
									gameOver2 = true;
							} else
							{
								cursorSprite = TileView.createView(3);
								nextState = 6;
							}
						}
						confirmed = false;
					}
				}
			} else
			if (isMarked(22))
			{
				pushState();
			} else
			if (isMarked(21))
			{
				if (!player.hasFlag(0x40000000) && currentIndex > 3 && autoFire && TextScroller.state == 0)
				{
					GameController.setPendingKey(49);
					changeState(8);
				} else
				if (!autoFire && TextScroller.state == 0)
				{
					eventPending = true;
					countdown2 = 15;
					confirmed = false;
					attacking = false;
				}
			} else
			{
				if (player.hasFlag(512) && player.canAct())
					player.orderHalt();
				else
				if (!player.hasStatus(0x200000))
				{
					if (player.hasFlag(256) && player.canAct())
						player.startAction(58);
					else
					if (player.canAct() && !player.isStopped() && !player.hasFlag(256) && !player.hasStatus(0x200000))
					{
						player.stopMoving();
						player.startAction(6);
					}
				} else
				{
					player.resetLinked();
				}
				// stats[22] is reset to -1 on every update with no direction or fire key.
				player.stats[22] = -1;
			}
			break;

		case 3: // '\003'
			if (!checkFlag(5) && !checkFlag(14))
			{
				if (isReachable(17) || isReachable(4))
					moveReticle(-2048, 0);
				else
				if (isReachable(18) || isReachable(6))
					moveReticle(2048, 0);
				else
				if (isReachable(15) || isReachable(2))
					moveReticle(0, -2048);
				else
				if (isReachable(16) || isReachable(8))
					moveReticle(0, 2048);
				else
				if (isMarked(22))
					pushState();
				else
				if (isMarked(21))
				{
					handleReticle(false);
					cachedAnim = pendingKeyText();
				}
			} else
			{
				handleReticle(true);
			}
			break;

		case 4: // '\004'
			if (isMarked(22))
				pushState();
			break;

		case 5: // '\005'
			if (checkFlag(5) || checkFlag(14) || checkFlag(21))
			{
				char c[] = getTitle2();
				int l = ammo;
				if (!hasServer())
				{
					if (!frozen)
					{
						// An empty name is stored as "DEFAULT" so the cache always gets a key.
						if (c == null || c.length == 0)
							c = "DEFAULT".toCharArray();
						selectedIndex = findOrInsertCacheSlot(c, l);
						connectTimeout = l;
						// -1 means no cache slot was found or made, so the item is not enabled.
						if (selectedIndex != -1)
							isItemEnabled(-1);
					}
				} else
				{
					connectTimeout = l;
				}
				// The pending key is 56 only when not frozen and currentIndex is 11, otherwise 54.
				GameController.setPendingKey(!frozen && currentIndex == 11 ? 56 : 54);
				changeState(8);
				GameController.requestLevelLoad(6, 1);
			}
			break;

		case 6: // '\006'
			if (checkFlag(22))
			{
				// prevState records the screen to return to once the touch overlay closes.
				prevState 	= screenState;
				isTouchMode	= true;
				GameController.setPendingKey(58);
				changeState(8);
			} else
			if (checkFlag(5) || checkFlag(14) || checkFlag(21))
			{
				new StringBuffer().append("player died, restart. selected mission: ").append(baseOffset).append(", current mission: ").append(currentIndex).toString();
				// The mission is saved in baseOffset before currentIndex is cleared to -1.
				baseOffset 	= currentIndex;
				currentIndex 	= -1;
				helpShown = true;
				flushPending();
				handleKey(10);
			}
			break;

		case 8: // '\b'
		case 10: // '\n'
		case 11: // '\013'
			if (checkFlag(22))
			{
				prevState 	= screenState;
				isTouchMode = true;
				pushState();
			} else
			if ((checkFlag(5) || checkFlag(14) || checkFlag(16) || checkFlag(8)) && TextScroller.state != 0)
			{
				TextScroller.requestNextPage();
				if (TextScroller.state == 6)
				{
					eventPending = false;
					TextScroller.reset();
					if (attacking)
						if (!confirmed)
						{
							if (findEntity(32768) == null)
								gameOver2 = true;
						} else
						{
							cursorSprite = TileView.createView(3);
							nextState = 6;
							confirmed = false;
						}
				}
			}
			break;

		default:
			break;
		}
	}
}
