package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable {

	public static final TileView[] screens;
	public static final Tables[] units;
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
	public static boolean autoFire;
	public static boolean eventPending;
	public static boolean attacking;
	public static boolean confirmed;
	public static boolean hasSave;
	public static boolean alternatePath;
	public static int lastIndex;
	public static int screenState;
	public static int[] counters;
	public static Tables activeUnit;
	public static TileView activeMenu;
	public static int[] levelData;
	public static TileView backgroundNode;
	public static TileView background;
	public static TileView activeScreen;
	public static TileView cursorSprite;
	public static TileView barSprite;
	public static boolean dirty;
	public static boolean canRetry;
	public static boolean gameOver2;
	public static boolean flashing;
	public static boolean atTarget;
	public static boolean hintShown;
	public static int countdown2;
	public static int animDelay;
	public static int nextState;
	public static int delayTimer;
	public static int unitCount;
	public static int flags;
	public static int bonusScore;
	public static int cursorX2;
	public static int cursorY2;
	public static int deltaX;
	public static int deltaY;
	public static int stateTimer;
	private long lastFrameTime;
	private boolean dataLoaded;
	private Vector eventQueue;
	private TileView builder;

	// Applies the given event to every unit; some events stop at and return the first matching unit.
	// For events other than 4096 and 8192, senderId is also the index the scan starts from.
	public static final Tables dispatchEvent(int event, int senderId, Tables source, Graphics graphics) {
		// In screen state 8, event 64 touches no unit and returns null. Case 524288 enters state 8
		// for kind 7 triggers.
		if (screenState != 8 || event != 64) {
			Tables target = null;
			int searchFromGroup;
			// Only the group events 4096 and 8192 carry a group id in senderId, and they always
			// scan from index 0. For any other event, a senderId of -1 also means start at 0.
			if (event != 4096 && event != 8192) {
				searchFromGroup = -1;
			} else {
				searchFromGroup = senderId;
			}
			if (searchFromGroup != -1 || senderId == -1) {
				senderId = 0;
			}
			// A nearestDistance of 0 doubles as "nothing found yet" for event 256. Because
			// bestDistance starts at 0, event 64 only accepts a strictly positive score.
			int nearestDistance = 0;
			int bestDistance = 0;
			for (; senderId < unitCount; senderId++) {
				Tables currentTarget = units[senderId];
				// Inside this switch, continue moves on to the next unit, while break leaves the
				// switch and returns the current unit at the bottom of the loop. Events 128, 32768
				// and 134217728 use that to return the first match.
				switch (event) {
					case -2147483648 : {
						new StringBuffer().append(senderId).append("). ").append(Tables.describe()).toString();
						continue;
					}
					case 1 :
						// This removes the unit at the start index by copying each later unit one
						// slot down. The last slot keeps its old reference, and unitCount is not
						// changed here.
						if (senderId < unitCount - 1) {
							units[senderId] = units[senderId + 1];
						}
						continue;
					case 2 :
						if (currentTarget.hasFlag(Integer.MIN_VALUE) && !currentTarget.friendly) {
							releaseItem(senderId);
						}
						continue;
					case 4 : {
						// keep units ordered by layer and depth for drawing
						int posY = currentTarget.posY;
						int layer = currentTarget.lastState;
						int ownOffset;
						if (currentTarget.isHidden()) {
							ownOffset = 0;
						} else {
							ownOffset = currentTarget.dirY;
						}
						int ladderOffset;
						if (!currentTarget.hasFlag(2048)) {
							ladderOffset = 0;
						} else {
							ladderOffset = currentTarget.dirY;
						}
						int offset = ownOffset + ladderOffset;
						// The unit sinks toward the front while the one before it is on a higher
						// layer, or on the same layer and deeper. Equal depth stops the move, so
						// ties keep their order. Running this for each index from 0 upward sorts
						// the whole list, which event 536870912 then draws in array order.
						for (int slot = senderId; slot >= 1; slot--) {
							int prev = slot - 1;
							if (units[prev].lastState <= layer) {
								if (units[prev].lastState != layer) {
									break;
								}
								int prevY = units[prev].posY;
								int prevOffset;
								if (!units[prev].isHidden()) {
									prevOffset = units[prev].dirY;
								} else {
									prevOffset = 0;
								}
								int prevDepth = prevY + prevOffset;
								int prevLadder;
								if (units[prev].hasFlag(2048)) {
									prevLadder = units[prev].dirY << 1;
								} else {
									prevLadder = 0;
								}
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
						currentTarget.update();
						continue;
					case 16 :
						// The path from the projectile position to position plus stats[4]/stats[5]
						// is tested against each unit. The projectile's own foe, the foe's leader
						// and units on the foe's side are skipped.
						if ((currentTarget.isAlive() || currentTarget.isActive()) && source.index == 8 && source.kind != 6
								&& source.kind != 3 && currentTarget != source.activeFoe
								&& currentTarget != source.activeFoe.leader) {
							if (source.activeFoe != null && source.activeFoe.friendly == currentTarget.friendly) {
								continue;
							}
							int[] hit = currentTarget.findIntercept(source.posX, source.posY,
									source.posX + source.stats[4], source.posY + source.stats[5], true);
							if (hit != null) {
								if (currentTarget.index == 0) {
									if (source.kind == 0 || source.kind == 2 || source.kind == 5 || source.kind == 1
											|| source.kind == 11) {
										source.setStatus(4194304);
									}
									source.setStatus(1048576);
								}
								// When justRecharged() is true, the projectile stops at the hit
								// point and the target is not attacked. Kinds 5 and 2 ignore this
								// and still hit.
								if (currentTarget.justRecharged() && source.kind != 5 && source.kind != 2) {
									source.halt();
									source.stats[4] = hit[0] - source.posX;
									source.stats[5] = hit[1] - source.posY;
									return null;
								}
								int[] velocity = new int[2];
								// Flag 768 leaves the knockback velocity at zero.
								if (!currentTarget.hasFlag(768)) {
									velocity = computeVelocity(source);
								}
								currentTarget.attack(source.kind, false, velocity[0], velocity[1]);
								// Kinds 5 and 2 keep moving after a hit. Other kinds are cut short
								// so stats[4]/[5] end at the hit point; for example, posX 40 with
								// a hit x of 52 gives stats[4] = 12. Either way, the scan ends at
								// the first unit hit and returns null.
								if (source.kind != 5 && source.kind != 2) {
									source.halt();
									source.stats[4] = hit[0] - source.posX;
									source.stats[5] = hit[1] - source.posY;
									return null;
								}
								return null;
							}
						}
						// Obstacle segments are stored in stats from index 4, four ints each
						// (start x, start y, end x, end y), so segment n starts at 4 + 4n.
						// Projectiles (index 8) of kinds 3 and 5 pass through obstacles.
						if (currentTarget.isObstacle() && (source.index != 8 || source.kind != 3 && source.kind != 5)) {
							int index = source.findTargetIndex(currentTarget);
							if (index >= 0) {
								int[] segments = currentTarget.stats;
								int base = 4 + index * 4;
								int xs = segments[base];
								int ys = currentTarget.stats[base + 1];
								int xf = currentTarget.stats[base + 2];
								int yf = currentTarget.stats[base + 3];
								if (source.index != 8) {
									source.findIntercept(xs, ys, xf, yf, false);
									int posX;
									int shift;
									int newX;
									// Non-projectiles are snapped flush against axis-aligned
									// segments only, and a diagonal segment is skipped.
									// bounds[0]/[1] serve as the box centre offset and
									// bounds[2]/[3] as half-sizes. For a downward move onto a
									// horizontal segment at yf 105, with posY 100, bounds[1] 0 and
									// bounds[3] 8, posY becomes 97, so the bottom edge sits at
									// 105.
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
								// Projectiles instead have their move clipped to the point where
								// their path crosses the segment.
								int[] ints = GameUtil.intersect(xs, ys, xf, yf, source.posX, source.posY,
										source.posX + source.stats[4], source.posY + source.stats[5]);
								source.halt();
								source.stats[4] = ints[0] - source.posX;
								source.stats[5] = ints[1] - source.posY;
							}
						}
						continue;
					case 32 : {
						// push the source back out of the unit it overlaps
						if (!currentTarget.active && (source.index != 6 || source.kind != 27) || currentTarget.index == 4
								|| !source.canInteract(currentTarget)) {
							continue;
						}
						int xd;
						int yc1;
						int yc2;
						// The leading edges for the movement direction are compared with the
						// facing edges of the target. The push is along the axis with the larger
						// movement, and along X on a tie. For example, moving right with a right
						// edge of 110 against a left edge of 104 gives xd 6, and posX drops by 6.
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
						if (GameUtil.abs(source.stats[4]) < GameUtil.abs(source.stats[5])) {
							source.posY -= yd;
							continue;
						}
						source.posX -= xd;
						continue;
					}
					case 64 :
						// pick the best enemy target for the source
						if (currentTarget.isAlive() && source.friendly != currentTarget.friendly
								&& !currentTarget.hasStatus(16384) && !source.hasStatus(16384)) {
							int pointerX = TileView.pointerX;
							Tables enemyX;
							if (source.friendly) {
								enemyX = currentTarget;
							} else {
								enemyX = source;
							}
							int pointerDx = pointerX - enemyX.posX;
							int pointerY = TileView.pointerY;
							Tables enemyY;
							if (!source.friendly) {
								enemyY = source;
							} else {
								enemyY = currentTarget;
							}
							int pointerDy = pointerY - enemyY.posY;
							int k2 = GameUtil.divFixed(pointerDx, pointerDy);
							int xs = currentTarget.posX - source.posX;
							int ys = currentTarget.posY - source.posY;
							int k1 = GameUtil.divFixed(xs, ys);
							// k2 keeps the pointer-based value, and xs/ys switch to the pointer
							// offsets, only when k1 is not below it and none of flag 512, effect
							// 2097152 or alternatePath applies. Every other path uses the
							// candidate's own k1.
							if (k1 >= k2) {
								if (!source.hasFlag(512)) {
									if (!source.hasStatus(2097152)) {
										if (!alternatePath) {
											xs = pointerDx;
											ys = pointerDy;
										} else {
											k2 = k1;
										}
									} else {
										k2 = k1;
									}
								} else {
									k2 = k1;
								}
							} else {
								k2 = k1;
							}
							int reachX = 0;
							int reachY = 0;
							// Non-friendly sources with stats[14] of 2 or 3 reject candidates
							// beyond reach plus half-size on either axis. Reach is 0 for type 2
							// and the candidate's stats[31] for type 3. Setting k2 to -1 makes the
							// k2 > 0 test below fail.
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
									if (limitX < xs || limitY < ys) {
										k2 = -1;
									}
								}
							}
							int prevDst;
							if (source.stats[15] != 11) {
								if (source.friendly) {
									prevDst = GameConstants.longSideB;
								} else {
									prevDst = GameConstants.longSideA;
								}
							} else if (source.friendly) {
								prevDst = GameConstants.longSideB;
							} else {
								prevDst = GameConstants.doubleLongSide;
							}
							// A higher score is better. A smaller k2 raises it, and emptyRows adds
							// a weight per candidate type.
							int curDst = prevDst - k2 + Tables.emptyRows[currentTarget.stats[15]][6];
							int dir = sectorOf(xs, ys, true);
							if (dir == source.stats[9]) {
								// Facing the candidate's sector adds a quarter; for example, 200
								// becomes 250.
								curDst += curDst >> 2;
							}
							if ((source.posX + source.bounds[0] + source.bounds[2] <= currentTarget.posX + currentTarget.bounds[0] - currentTarget.bounds[2]
									|| source.posX + source.bounds[0] - source.bounds[2] >= currentTarget.posX + currentTarget.bounds[0] + currentTarget.bounds[2])
									&& (source.posY + source.bounds[1] - source.bounds[3] >= currentTarget.posY + currentTarget.bounds[1] + currentTarget.bounds[3]
											|| source.posY + source.bounds[1] + source.bounds[3] <= currentTarget.posY + currentTarget.bounds[1] - currentTarget.bounds[3])) {
								// Boxes that overlap on neither axis score half.
								curDst >>= 1;
							}
							if (source.hasFlag(512) || source.hasStatus(2097152)) {
								// With flag 512 or effect 2097152, the listed cases rule the
								// candidate out. Otherwise stats[9] is turned toward it, even if
								// it is not chosen in the end.
								if (source.friendly && dir != source.stats[9] || source.hasStatus(2097152)
										&& (source.leader.kind == 0 && ys < 0 || source.leader.kind == 1 && ys > 0)) {
									curDst = -1;
								} else {
									source.stats[9] = Tables.angleOf(xs, ys);
								}
							}
							if (k2 > 0) {
								int dst;
								if (source.stats[15] == 11) {
									dst = GameConstants.doubleLongSide;
								} else {
									dst = GameConstants.longSide;
								}
								// The previous foe loses effect 1 each time a better candidate
								// wins, so only the final pick keeps it. If nothing qualifies,
								// activeFoe is left unchanged.
								if (k2 < dst && curDst > bestDistance) {
									if (source.activeFoe != null) {
										source.activeFoe.clearStatus(1);
									}
									currentTarget.setStatus(1);
									source.activeFoe = currentTarget;
									bestDistance = curDst;
									target = currentTarget;
								}
							}
						}
						continue;
					case 128 :
						if (currentTarget.isAlive() && !currentTarget.hasStatus(16384) && source.canReach(currentTarget, 3)) {
							break;
						}
						continue;
					case 256 : {
						if (!currentTarget.active && !source.hasStatus(16384)
								|| (currentTarget.index != 6 || currentTarget.kind != 1 && currentTarget.kind != 5)
										&& currentTarget.index != 2
								|| currentTarget.activeFoe != null) {
							continue;
						}
						int distance = GameUtil.divFixed(
								currentTarget.posX + currentTarget.bounds[0] - (source.posX + source.bounds[0]),
								currentTarget.posY + currentTarget.bounds[1] - (source.posY + source.bounds[1]));
						// While nearestDistance is still 0, any candidate is taken, so a candidate
						// measuring 0 is replaced by the next one.
						if (distance >= nearestDistance && nearestDistance != 0) {
							continue;
						}
						nearestDistance = distance;
						target = currentTarget;
						continue;
					}
					case 512 :
						if (currentTarget.isAlive() && !currentTarget.hasStatus(16384) || currentTarget.isObstacle()
								|| currentTarget.index == 2 || screenState == 11 && currentTarget.friendly
								|| currentTarget.isActive()) {
							int flag;
							int[] exp2;
							// The radius comes from frameTable: column 9 for projectiles (index 8)
							// and column 5 otherwise.
							if (source.index == 8) {
								flag = 9;
								exp2 = Tables.frameTable[8][source.kind];
							} else {
								exp2 = Tables.frameTable[6][source.kind];
								flag = 5;
							}
							if (source.isWithin(currentTarget, exp2[flag], true)
									&& (!currentTarget.hasStatus(16777216) || source.index == 8 && source.kind == 10)) {
								// In state 11, friendly units are not hurt; they only lose effect
								// 4096.
								if (screenState == 11 && currentTarget.friendly) {
									currentTarget.clearStatus(4096);
									continue;
								}
								int[] ints = computeVelocity(source);
								int kind = source.kind;
								boolean fromEffect;
								if (source.index != 6) {
									fromEffect = false;
								} else {
									fromEffect = true;
								}
								currentTarget.attackFrom(kind, true, fromEffect, ints[0], ints[1]);
							}
						}
						continue;
					case 1024 :
						if (currentTarget.isObstacle()) {
							currentTarget.setStatus(2048);
						}
						continue;
					case 2048 :
						if (currentTarget.active && currentTarget.hasStatus(2048)) {
							currentTarget.tickTimers();
						}
						continue;
					case 4096 :
						// Unit 7/12 starts a countdown of 75, becomes activeUnit and is counted in
						// animDelay. Unit 6/27 starts moving (stats[4] = 3072) on its first
						// activation and is reset on later ones.
						if (currentTarget.groupId == searchFromGroup) {
							currentTarget.active2 = true;
							if (currentTarget.index == 7 && currentTarget.kind == 12) {
								currentTarget.setCountdown(75);
								activeUnit = currentTarget;
								animDelay++;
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
						if (currentTarget.groupId == searchFromGroup) {
							if (currentTarget.index == 6 && currentTarget.kind == 27) {
								currentTarget.reset();
								continue;
							}
							currentTarget.active2 = false;
						}
						continue;
					case 16384 :
						if (currentTarget.active && currentTarget.index == 4 && currentTarget.hasStatus(2048)) {
							// Distance bands decide the response. Within 20 the unit halts, within
							// 48 it gets countdown 30, and within 88 countdown 60. Farther away,
							// nothing changes.
							if (!source.isWithin(currentTarget, 20, true)) {
								int countdown;
								if (!source.isWithin(currentTarget, 48, true)) {
									if (source.isWithin(currentTarget, 88, true)) {
										countdown = 60;
										currentTarget.setCountdown(countdown);
									}
								} else {
									countdown = 30;
									currentTarget.setCountdown(countdown);
								}
							} else {
								currentTarget.halt();
							}
						}
						if (currentTarget.isAlive() && source.isWithin(currentTarget, 20, true)) {
							int[] ints = computeVelocity(source);
							currentTarget.attack(source.kind, false, ints[0], ints[1]);
						}
						continue;
					case 32768 :
						// The first unit is returned, except that while freezeTimer is positive
						// only units with effect 65536 qualify.
						if (TileView.freezeTimer > 0 && !currentTarget.hasStatus(65536)) {
							continue;
						}
						break;
					case 65536 :
						if (currentTarget.index == 6 && (currentTarget.kind == 9 || currentTarget.kind == 10)) {
							currentTarget.active2 = true;
						}
						continue;
					case 131072 :
						if (currentTarget.index == 6 && (currentTarget.kind == 9 || currentTarget.kind == 10)) {
							currentTarget.active2 = false;
						}
						continue;
					case 262144 :
						if (currentTarget.index == 0) {
							currentTarget.stats[38] = 8421504;
						}
						continue;
					case 524288 :
						// triggers fired by the unit the source touched
						if ((TileView.scrollFlags & 2) == 0) {
							switch (currentTarget.kind) {
								case 3 :
									if (currentTarget.hasStatus(768)) {
										countdown2 = currentTarget.groupId;
										eventPending = true;
										confirmed = currentTarget.hasStatus(8388608);
										attacking = currentTarget.hasStatus(8454144);
										if (currentTarget.hasStatus(512)) {
											hasSave = true;
										}
										// A negative group id with attacking set resolves the
										// event at once instead of leaving it pending.
										if (countdown2 < 0 && attacking) {
											eventPending = false;
											attacking = false;
											if (confirmed) {
												cursorSprite = TileView.createView(3);
												nextState = 6;
											} else {
												gameOver2 = true;
											}
											confirmed = false;
										}
										break;
									}
									continue;
								case 7 :
									if (currentTarget.hasStatus(768)) {
										screenState = 8;
										cursorX2 = currentTarget.anchor[0];
										cursorY2 = currentTarget.anchor[1];
										deltaX = currentTarget.stats[0];
										deltaY = currentTarget.stats[1];
										boolean still;
										if (deltaY != 0) {
											still = false;
										} else {
											still = true;
										}
										atTarget = still;
										hintShown = currentTarget.hasStatus(131072);
										stateTimer = 160;
										TileView.setDrag(currentTarget.stats[6]);
										player.setGroup(1);
										player.setState(6);
										player.stats[4] = 0;
										player.stats[5] = 0;
										break;
									}
									continue;
								case 8 :
									if (currentTarget.hasStatus(768) && currentTarget.keys != null) {
										// Only positive keys are fired. Effect 524288 selects
										// activation (4096) over deactivation (8192).
										for (int ic = 0; ic < currentTarget.keys.length; ic++) {
											if (currentTarget.keys[ic] > 0) {
												int groupEvent;
												if (!currentTarget.hasStatus(524288)) {
													groupEvent = 8192;
												} else {
													groupEvent = 4096;
												}
												createEntityAt(groupEvent, currentTarget.keys[ic]);
											}
										}
										if (currentTarget.hasStatus(33554432)) {
											Tables ev = createEntityById(134217728);
											ev.stats[15] = 0;
											ev.stats[16] = Tables.emptyRows[0][2];
										}
										if (currentTarget.hasStatus(67108864)) {
											boolean toggled;
											if (autoFire) {
												toggled = false;
											} else {
												toggled = true;
											}
											autoFire = toggled;
										}
										break;
									}
									continue;
								default :
									continue;
							}
							currentTarget.clearStatus(768);
							currentTarget.halt();
						}
						continue;
					case 1048576 : {
						eligible : {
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
						if (overlapping && currentTarget.hasStatus(4096)) {
							currentTarget.setStatus(512);
							currentTarget.clearStatus(4096);
						}
						continue;
					}
					case 2097152 :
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
							currentTarget.setRemoved(true);
						}
						continue;
					case 8388608 :
						if (currentTarget.active && currentTarget.index == 4 && !currentTarget.hasFlag(1073741824)
								&& !currentTarget.hasFlag(Integer.MIN_VALUE)) {
							currentTarget.setRemoved(true);
						}
						continue;
					case 16777216 :
						// The countdown is 7 in state 10, 22 when state 11 is next, and 75
						// otherwise. activeUnit is only taken if it is still null.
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
							currentTarget.setCountdown(countdown);
							if (activeUnit == null) {
								activeUnit = currentTarget;
							}
						}
						continue;
					case 33554432 :
						if (currentTarget.active && currentTarget.index == 8 && currentTarget.hasStatus(2048)) {
							delayTimer = -1;
						}
						continue;
					case 67108864 :
						// Index 0 units must lie strictly inside the map in tile terms, so one on
						// tile column 0 or mapWidth is skipped.
						if (currentTarget.active && !currentTarget.friendly
								&& (currentTarget.index == 0 && TileView.toTileX(currentTarget.posX) > 0
										&& TileView.toTileX(currentTarget.posX) < GameConstants.mapWidth
										&& TileView.toTileY(currentTarget.posY) > 0
										&& TileView.toTileY(currentTarget.posY) < GameConstants.mapHeight
										|| currentTarget.index == 6 && currentTarget.isActive() || currentTarget.index == 2)) {
							currentTarget.attack(8, false, 0, 0);
						}
						continue;
					case 134217728 :
						if (currentTarget.index == 0 && currentTarget.kind == 2) {
							break;
						}
						continue;
					case 134217729 :
						// This is a resumable search. On a match, lastIndex ends one past the
						// matching unit, so passing it back as senderId continues after it.
						// Without a match it holds the last index scanned.
						lastIndex = senderId;
						if (currentTarget.index == 6 && currentTarget.kind == 3) {
							countdown2 = currentTarget.groupId;
							eventPending = true;
							confirmed = false;
							attacking = false;
							hasSave = false;
							gameOver2 = false;
							lastIndex++;
							return null;
						}
						continue;
					case 268435456 :
						if (!currentTarget.active && (currentTarget.index != 6 || currentTarget.kind != 27 || !currentTarget.hasFlag(1))) {
							continue;
						}
						currentTarget.tickTimers();
						continue;
					case 536870912 :
						if (currentTarget.active) {
							currentTarget.draw(graphics);
						}
						continue;
					case 1073741824 :
						if (currentTarget.active) {
							new StringBuffer().append(senderId).append("). ").append(Tables.describe()).toString();
						}
						continue;
					default :
						continue;
				}
				// This is reached only through a break from the switch.
				return currentTarget;
			}
			// Only events 64 and 256 set target, so every other event reaching here returns null.
			return target;
		}
		return null;
	}

}
