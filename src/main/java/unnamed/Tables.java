/*
 * Holds the game's weapon and unit data tables and, per instance, one entity: a soldier (index 0),
 * emplacement (2), destructible tile group (4), object or zone (6), pickup (7) or projectile (8),
 * chosen by index and kind and set up by init from the matching unitTable row. tickTimers runs
 * once per tick: it counts down the stats timers, runs the soldier AI that picks a target and
 * walks a path of pathNodes waypoints held in keys, and then runs a handler for every set bit of
 * flagBits to move, fire, walk over barriers or recover. interactWith, takeHit and destroy carry
 * contact, damage and removal, and queueAction turns an action id plus facing into an animation
 * sequence. Much state is shared through the static positionHistory and dirOffsets and through
 * BaseScreen and GameCanvas fields. reset empties a slot, and init ORs flags and status into what
 * is there rather than replacing them, so a reused slot goes through reset before init.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Game entity: holds its sprites, ability and flag bits, and a per-type stats array
public final class Tables {
    // Weapon types, indexed by stats[15] (0..11), activeSkill (6..11) and the aim/air-support
    // type BaseScreen.reticleType (6..14). Even 0-10 = player weapons/pickups, odd 1-11 = the enemy
    // version (an enemy drops pickup kind stats[15]-1), 12-14 = air support.
    // cols: 0 projectile kind (unitTable[8] row), 1 ticks between shots, 2 shots per burst,
    // 3 pause ticks after a burst, 4 special-weapon ammo, 5 spread angle (deg, types 2-5),
    // 6 AI target priority bonus (8.8), 7 aiming time (ticks) before the shot goes by itself,
    // 8 aim cursor start offset ahead of the player (8.8), 9 fire-lane half width (8.8),
    // 10 camera wait after an aimed shot (ticks), 11 price ($, read for 12-14 only)
    public static final int[][] weaponTable = new int[][] {
        { 0,  2,  6,  8, 0,  0, 0, 0, 8192, 3072, 10,    0},  // 0  player rifle
        { 1,  4,  3, 25, 0,  0, 0, 0, 8192, 3072, 10,    0},  // 1  enemy rifle
        { 0,  1, 10, 10, 0,  8, 0, 0, 8192, 3072, 10,    0},  // 2  player MG (straight/spread alternate)
        { 1,  3,  5, 25, 0,  8, 0, 0, 8192, 3072, 10,    0},  // 3  enemy MG
        { 2,  6,  1,  6, 0, 15, 0, 0, 8192, 4096, 10,    0},  // 4  player shotgun (3 pellets)
        { 2,  8,  1, 30, 0, 15, 0, 0, 8192, 4096, 10,    0},  // 5  enemy shotgun
        { 3, 10,  1, 20, 5,  0, 0, 150, 8192, 3072, 10,    0},  // 6  grenade (special)
        { 3, 10,  1, 45, 5,  0, 0, 150, 8192, 3072, 10,    0},  // 7  enemy grenadier
        { 4, 10,  1, 20, 3,  0, 0, 150, 8192, 3072, 10,    0},  // 8  rocket (special)
        { 4, 10,  1, 60, 3,  0, 0, 150, 8192, 3072, 10,    0},  // 9  enemy rocket (aims at lagged pos)
        { 5,  4,  1, 10, 10, 0, 0, 150, 8192, 3072, 10,    0},  // 10 piercing gun (special)
        {11, 30,  1, 45, 1,  0, 0, 150, 8192, 3072, 10,    0},  // 11 enemy sniper / spotter
        { 8,  0,  1,  1, 0,  0, 0, 150, 8192,    0, 30, 1200},  // 12 air: strafing run (kind 8 hard-coded)
        { 7,  0,  1,  1, 0,  0, 0, 150, 8192,    0, 30, 1600},  // 13 air: carpet bombs (kind 7 hard-coded)
        { 6,  0,  1,  1, 0,  0, 0, 150, 8192,    0, 30,  800},  // 14 air: artillery shell
    };
    /**
     * The friendly entity's position over the last three ticks as x, y pairs, newest at [0],[1]
     * and oldest at [4],[5]. tickTimers shifts it for each friendly entity, and enemy aiming reads
     * [4],[5], so rockets, type-11 aim points and melee runners chase where the player was a few
     * ticks ago. It is static, so every instance shares one history.
     */
    public static final int[] positionHistory = new int[6];
    // Muzzle offsets in px per facing 0..7; row 0 all weapons, row 1 type 27. Filled by
    // BaseScreen.initNodes from view 10, sequences 0..15.
    public static int[][][] dirOffsets = new int[2][8][2];
    // Per-class unit data, unitTable[index][kind][col]; rows only for the classes that are
    // spawned (1, 3, 5 never are).
    public static int[][][] unitTable = new int[][][] {
        // index 0 soldiers, kind 0..15. cols: 0 anim (kind 0/1 body; kind>=2 overlay drawn on
        // body 14), 1 weapon type (weaponTable row; enemies odd), 2 start special (kind 0 only,
        // -1 none), 3 hit points, 4 kill reward $, 5 move speed (8.8 px/tick)
        {
            { 4,  0,  6, 100,   0, 640},  // 0  player
            { 7,  3, -1,  40, 300, 384},  // 1  officer (loader type 22)
            {23, 11, -1,  20, 250, 512},  // 2  artillery spotter (type 23); col 5 = aim marker speed
            {41,  1, -1,  12, 100, 448},  // 3  rifleman (types 9-14 -> kinds 3-8, walkers)
            {41,  1, -1,  16, 100, 512},  // 4  rifleman
            {43,  3, -1,  20, 150, 384},  // 5  gunner
            {43,  5, -1,  20, 150, 384},  // 6  shotgunner
            {43,  7, -1,  24, 200, 384},  // 7  grenadier
            {43,  9, -1,  28, 250, 320},  // 8  rocketeer
            {41,  1, -1,  12, 100, 384},  // 9  guard (types 15,16,17,20 -> 9,10,11,14, stationary)
            {41,  3, -1,  16, 150, 384},  // 10 guard gunner
            {43, 11, -1,  16, 250, 384},  // 11 sniper
            {41,  5, -1,  20, 150, 384},  // 12 (spawner only)
            {43,  9, -1,  28, 250, 384},  // 13 (spawner only)
            {43,  7, -1,  24, 200, 384},  // 14 guard grenadier
            {41,  1, -1,  10,  75, 640},  // 15 melee runner (type 21, no drop, never fires)
        },
        {},  // index 1: never spawned
        // index 2 emplacements, kind 0..3 (loader type 33 makes 0, 2, 3). cols: 0 anim,
        // 1 weapon type, 2 hit points, 3 unused (stats[3]), 4 facing (the side opposite the one
        // linkDirection refuses)
        {
            {11, 2, 60, 0, 3},
            {11, 2, 60, 0, 1},
            {11, 2, 60, 0, 2},
            {11, 2, 60, 0, 0},
        },
        {},  // index 3: never spawned
        // index 4 destructible tile group, kind 0. col 0: hit points (only explosions hurt it)
        {
            {20},
        },
        {},  // index 5: never spawned
        // index 6 objects, kind 0..33. cols: 0 anim (-1 none), 1 sequence, 2 draw layer,
        // 3 unused, 4 hit points (26+ only), 5 blast radius px, 6 blast/contact damage,
        // 7 knockback ticks (5-7 read for 26..31 on destruction and 27 on contact)
        {
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 0  player cover (map part 29)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 1  enemy cover
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 2  (not created by the loader)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 3  trigger (type 1)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 4  player cover
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 5  enemy cover
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 6  spawner (types 6-8)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 7  camera trigger (type 2)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 8  linked trigger (type 3)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 9  charge zone (type 4)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 10 zone (type 5)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 11 camera box (type 51)
            {-1, 0, 1, 0,  1,  0,  0, 0},  // 12 (not created by the loader)
            {12,  2, 2, 0, 1, 0, 0, 0},    // 13 props, types 34..46
            {12,  3, 2, 0, 1, 0, 0, 0},
            {12,  4, 2, 0, 1, 0, 0, 0},
            {12,  5, 2, 0, 1, 0, 0, 0},
            {12,  6, 2, 0, 1, 0, 0, 0},
            {12,  7, 2, 0, 1, 0, 0, 0},
            {12,  8, 2, 0, 1, 0, 0, 0},
            {12,  9, 2, 0, 1, 0, 0, 0},
            {12, 10, 2, 0, 1, 0, 0, 0},
            {12, 11, 2, 0, 1, 0, 0, 0},
            {12, 12, 2, 0, 1, 0, 0, 0},
            {12, 13, 2, 0, 1, 0, 0, 0},
            {12, 14, 2, 0, 1, 0, 0, 0},    // 25
            {13, 2, 2, 0,  8, 24, 25, 3},  // 26 barrel (type 47)
            {15, 2, 2, 0, 60, 24, 30, 4},  // 27 vehicle (type 52), moves at 12 px/tick when triggered
            {16, 2, 2, 0, 30, 16, 15, 2},  // 28 building (types 48-50), seq 3 when damaged
            {16, 2, 2, 0, 30, 16, 15, 2},  // 29
            {16, 2, 2, 0, 30, 16, 15, 2},  // 30
            {17, 2, 2, 0, 40, 16, 15, 2},  // 31 mission target (type 54)
            {17, 3, 2, 0, 40,  0,  0, 0},  // 32 mission target (type 53), no blast
            {13, 3, 2, 0, 20,  0,  0, 0},  // 33 crate (type 56), no blast
        },
        // index 7 pickups, kind 0..14 (0-5 weapon, 6-11 special, 12 placed charge, 13 charges,
        // 14 intel). cols: 0 anim, 1 sequence
        {
            {6,  2}, {6,  3}, {6,  4}, {6,  5}, {6,  6}, {6,  7}, {6,  8}, {6,  9},
            {6, 10}, {6, 11}, {6, 12}, {6, 13}, {6, 14}, {6, 15}, {6, 16},
        },
        // index 8 projectiles, kind 0..11. cols: 0 anim, 1 explosive (1: ends in an explosion,
        // range = aim distance, hurts tile groups), 2 hit damage, 3 range (8.8; also AI engage
        // distance and aim-cursor clamp), 4 speed (8.8 px/tick), 5 melee push speed (kind 9 only),
        // 6 knockback ticks, 7 explosion anim, 8 explosion sequence, 9 blast radius px,
        // 10 blast damage
        {
            {24, 0,  4, 28672, 2560,    0, 2,  0, 0,  0,  0},  // 0  player bullet (tracer speed)
            {24, 0,  5, 28672, 2560,    0, 2,  0, 0,  0,  0},  // 1  enemy bullet
            {24, 0,  4, 18432, 2048,    0, 2,  0, 0,  0,  0},  // 2  pellet (pierces)
            {26, 1, 10, 24576, 1280,    0, 4, 29, 0, 24, 25},  // 3  grenade
            {27, 1, 20, 32768, 1536,    0, 5, 29, 0, 20, 30},  // 4  rocket
            {24, 0, 15, 32768, 2048,    0, 3,  0, 0,  0,  0},  // 5  piercing round
            {28, 1, 25, 40960, 2560,    0, 6, 29, 0,  0,  0},  // 6  shell (col 2 hits within 20 px)
            {28, 1, 20, 40960, 2048,    0, 5, 29, 0, 28, 40},  // 7  air bomb
            {28, 1, 20, 40960, 3072,    0, 3, 29, 0,  0,  0},  // 8  strafing round
            {24, 0, 10,     0,    0, 1024, 4,  0, 0,  0,  0},  // 9  melee blow (never spawned)
            {28, 1,  0,     0,    0,    0, 6, 29, 0, 40, 80},  // 10 planted charge blast
            {24, 0, 20, 45056, 3072,    0, 3,  0, 0,  0,  0},  // 11 sniper round
        },
    };

    /**
     * Main sprite view, created by loadAnimation and released through TileView.findAndDestroy in
     * destroy and reset; queueAction picks its sequence and tickTimers advances it each tick,
     * except for rockets (index 8 kind 4).
     */
    public TileView animation;
    /**
     * Link to a touched or paired entity. interactWith stores a contacted pickup, cover, zone or
     * emplacement here, and mount makes the link two-way, so a gunner's blocker is its emplacement
     * and the emplacement's blocker is the gunner; spawnChild and queueAction read an
     * emplacement's blocker as its gunner.
     */
    public Tables blocker;
    /**
     * Recomputed by updateInRange from overlap with the screen rectangle. canMove,
     * isDestructibleObject and isLiveTileGroup all require it, and takeHit gives an inactive
     * entity zero knockback strength.
     */
    public boolean active;
    /**
     * Second view drawn over animation; queueAction keeps it on the same sequence for soldiers.
     * init gives the player view 0 and soldiers of kind 2 and up their unitTable column 0 view,
     * while their body uses view 14.
     */
    public TileView effect;
    /**
     * init sets it only for the player (index 0 kind 0). Friendly units skip most of the enemy AI,
     * regenerate, strike what sendEvent(128) returns, record positionHistory and take damage only
     * in screen state 2.
     */
    public boolean friendly;
    /**
     * Class selector, -1 after reset; it picks the unitTable group and the branch taken in init,
     * updateInRange, draw, takeHit, destroy, tickTimers and queueAction.
     */
    public int index = -1;
    /**
     * Row within the unitTable group chosen by index; -1 after reset.
     */
    public int kind = -1;
    /**
     * Group number. destroy uses it to find the spawner a soldier came from, enemy-only triggers
     * compare it with their keys, and entities with status 65536 push it into
     * BaseScreen.actionSlots when destroyed.
     */
    public int groupId = -1;
    /**
     * Draw order, set by init from the object row or the layer argument; destroy moves dead
     * soldiers to layer 1.
     */
    public int drawLayer = -1;
    /**
     * Whether the entity takes part: updateInRange leaves active alone while it is false, draw
     * skips it except for kind 6, and interactWith ignores a target that is not in play. A
     * one-shot spawner sets its own inPlay false after its last unit.
     */
    public boolean inPlay;
    /**
     * Toggled on every straight shot; weapon types 2, 3 and 27 fire straight while it is true and
     * a spread shot while it is false. The constructor sets it true.
     */
    public boolean straightShot;
    /**
     * Half the sprite's character width in 8.8, so a 20 px frame gives 20 << 8 >> 1 = 2560; draw
     * subtracts it for centered classes to turn the stored centre into a top-left corner.
     */
    public int spriteHalfWidth;
    /**
     * The entity this one aims at or follows. Soldiers look it up every tick through
     * sendEvent(256) and drop it with detachLeader; a projectile's leader is its shooter, set by
     * spawnChild, and destroy clears that shooter's stance bit when a grenade or rocket ends.
     */
    public Tables leader;
    /**
     * Position in 8.8 fixed point; >> 8 gives pixels and >> 12 the 16 px tile index used by the
     * forced-walk code and tile cues.
     */
    public int posX;
    public int posY;
    /**
     * Per-class integer list. Soldiers hold a path of waypoints, each a pathNodes index plus one,
     * with -1 for a consumed one; tile groups hold (tileX, tileY, tile) triples; triggers with
     * status 0x40000 hold the group ids they accept.
     */
    public int[] keys;
    /**
     * Behaviour bits read with hasFlag. tickTimers runs one handler per set bit: 1 moves, 2 fires,
     * 32 is the burst pause, 64 knockback, 2048 and 4096 a forced walk over a barrier, 16384 the
     * pickup pause; destroy sets bit 30 and onTurnEnd bit 31.
     */
    public int flagBits;
    /**
     * Side of the next spread shot, flipped after each spread shot so angled shots alternate
     * between both sides of the aim.
     */
    public boolean mirrored;
    /**
     * Half the character height in 8.8, the vertical counterpart of spriteHalfWidth.
     */
    public int spriteHalfHeight;
    /**
     * Second bit set, read with hasStatus; for example 2 marks a soldier in cover, 8 an explosive
     * projectile, 0x200000 a mounted gunner and 65536 an entity whose destruction may end the
     * mission.
     */
    public int statusBits;
    /**
     * Per-class counters and settings; init sizes it 39 for soldiers, 21 for emplacements, 16 for
     * objects, 13 for projectiles and 4 for tile groups and pickups. Slot 0 is hit points, or for
     * projectiles a wall-crossing budget; 2 is the removal countdown, 4 and 5 the velocity, 9 the
     * facing and 10 the facing override.
     */
    public int[] stats;
    /**
     * Collision box in 8.8: offset x, offset y, half width, half height, taken by loadAnimation
     * from sequence 0; collision tests use posX + bounds[0], posY + bounds[1] as the box centre.
     */
    public int[] bounds;
    /**
     * A second box with the same layout, taken from sequence 1; findIntercept can use it, type-11
     * aiming tests the aim point against a target's one, and camera boxes pass theirs to
     * setCameraBounds.
     */
    public int[] altExtents;

    /**
     * Recomputes active from whether the entity's box overlaps the screen rectangle
     * GameCanvas.minX..maxY. Index 8 and kind-12 pickups come out always active, and classes other
     * than 0, 2, 4, 6, 7 and 8 keep their value.
     */
    public final void updateInRange()
    {
        // Flag 0x40000000 keeps the entity active even when inPlay is false.
        if(hasFlag(0x40000000))
        {
            // destroy sets this bit, so an entity being removed stays active whether or not it is
            // in play.
            active = true;
            return;
        }
        // With inPlay false, active keeps its last value.
        if(!inPlay)
            return;
		
		boolean inView = true;
		switch (index) {
		case 0:
	        // Soldiers go inactive off screen, except that weapon type 11 or kind 2 keeps them
	        // active until status 1 << 14 is set; status 1 << 12 makes any soldier inactive even
	        // on screen.
	        if (!GameUtil.rectsOverlap(TileView.screenX(posX - spriteHalfWidth), TileView.screenY(posY - spriteHalfHeight), animation.getCharWidth(), animation.getCharHeight(), GameCanvas.minX, GameCanvas.minY, GameCanvas.maxX, GameCanvas.maxY)
			&&
			(stats[0xf] != 0xb && kind != 2 || hasStatus(1 << 14)) || hasStatus(1 << 12))
	            inView = false;
	        active = inView;
			return;
		case 2:
			inView = GameUtil.rectsOverlap(TileView.screenX(posX - spriteHalfWidth), TileView.screenY(posY - spriteHalfHeight), animation.getCharWidth(), animation.getCharHeight(), GameCanvas.minX, GameCanvas.minY, GameCanvas.maxX, GameCanvas.maxY);
			break;
		case 4:
            // Tile groups test a box from posX, posY with width bounds[2] and height bounds[3],
            // not centred.
            inView = GameUtil.rectsOverlap(TileView.screenX(posX), TileView.screenY(posY), bounds[2], bounds[3], GameCanvas.minX, GameCanvas.minY, GameCanvas.maxX, GameCanvas.maxY);
            break;
		case 6:
			 // Zone and trigger kinds 3, 7, 8, 9 and 10 test a box twice their half extents around
			 // posX, posY; other objects test their sprite size, or a zero-size box when they have
			 // no view.
			 if(kind == 8 || kind == 7 || kind == 3 || kind == 9 || kind == 10)
				inView = GameUtil.rectsOverlap(TileView.screenX(posX) - bounds[2], TileView.screenY(posY) - bounds[3], bounds[2] << 1, bounds[3] << 1, GameCanvas.minX, GameCanvas.minY, GameCanvas.maxX, GameCanvas.maxY); 
             else
				inView = GameUtil.rectsOverlap(TileView.screenX(posX), TileView.screenY(posY), animation != null ? animation.getCharWidth() : 0, animation != null ? animation.getCharHeight() : 0, GameCanvas.minX, GameCanvas.minY, GameCanvas.maxX, GameCanvas.maxY); 
             break;
		case 8:
			inView =  true;
            break;
		case 7:
			// Pickups other than kind 12 need their sprite on screen; kind 12 reaches the outer
			// break with inView still true, so it is always active.
			if(kind != 0xc ){
			inView = GameUtil.rectsOverlap(TileView.screenX(posX - spriteHalfWidth), TileView.screenY(posY - spriteHalfHeight), animation.getCharWidth(), animation.getCharHeight(), GameCanvas.minX, GameCanvas.minY, GameCanvas.maxX, GameCanvas.maxY);
		break;
		}
		break;
		// Other classes keep their current active value.
		default:
			return;
		}
		active = inView;
		return;
    }

    /**
     * Paints the entity at its screen position: a reticle when targeted, the sprite or a tiled
     * zone, the overlay view, an enemy health bar, a friendly marker from backgroundSprite and,
     * for type-11 soldiers with a target, their aim cursor. Tile groups, entities without a view,
     * pickups and objects with status 1 << 12, and mounted gunners (status 1 << 21, set by mount)
     * are not drawn.
     */
    public final void draw(Graphics g)
    {
        if(index == 4 || animation == null)
            return;
        // Kind 6 is drawn even while inPlay is false.
        if(!inPlay && kind != 6)
            return;
        if(hasStatus(1 << 12) && (index == 7 || index == 6))
            return;
        if(hasStatus(1 << 21))
            return;
        // Status 1, which detachLeader and followPath clear on a leader, draws a reticle at the
        // box centre in the colour held in stats[38], a slot the AI in tickTimers writes on its
        // target.
        if(hasStatus(1))
        {
            GameCanvas.resetClip(g);
            g.setColor(stats[0x26]);
            BaseScreen.swingAngle();
            BaseScreen.drawReticle(g, TileView.screenX(posX + bounds[0]), TileView.screenY(posY + bounds[1]), false);
            // For an enemy while the player also has status 1, an arrowhead on the player points
            // toward this enemy; y is negated in the atan2 because screen y grows downward.
            if(!friendly && BaseScreen.player.hasStatus(1))
            {
                int atan = GameUtil.atan2Degrees(BaseScreen.player.posY - posY, posX - BaseScreen.player.posX);
                EffectRenderer.drawArrowhead(g, TileView.screenX(BaseScreen.player.posX + BaseScreen.player.bounds[0]) + 1, TileView.screenY(BaseScreen.player.posY + BaseScreen.player.bounds[1]) + 2, 22, 13, 6, 5, atan, 65280);
            }
        }
        // These object kinds (cover, triggers and zones) skip the normal sprite draw.
        boolean bKind = index == 6 && (
			kind == 1 || 
			kind == 5 || 
			kind == 2 || 
			kind == 3 || 
			kind == 7 || 
			kind == 8 || 
			kind == 9 || 
			kind == 10 || 
			kind == 11);
		// Entities outside that list draw one frame; centered classes (0, 2, 7, 8) store their
		// centre, so half the sprite size is taken off, except index 8, which is drawn from posX,
		// posY.
		if (bKind)
		{
			// Only the tiled kinds are drawn; the other listed kinds draw nothing here
			if (kind == 9 || kind == 10)
            for(int i = TileView.screenX(posX - bounds[2]); i < TileView.screenX(posX + bounds[2]); i += animation.getShapeWidth())
                for(int j = TileView.screenY(posY - bounds[3]); j < TileView.screenY(posY + bounds[3]); j += animation.getShapeHeight())
                    animation.drawAt(i, j, g);
		}
		else
            animation.drawAt(TileView.screenX(posX - (isCentered() && index != 8 ? spriteHalfWidth : 0)), TileView.screenY(posY - (isCentered() && index != 8 ? spriteHalfHeight : 0)), g);
        // The overlay's corner sits half the main sprite's size left of and above posX, posY; << 8
        // >> 1 turns pixels into half-size 8.8.
        if(effect != null)
			effect.drawAt(TileView.screenX(posX - (animation.getCharWidth() << 8 >> 1)), TileView.screenY(posY - (animation.getCharHeight() << 8 >> 1)), g);
        
		GameCanvas.resetClip(g);
        // Enemy soldiers that can move show a 15 by 4 px bar while the stats[29] timer runs
        // (takeHit sets 45), while targeted, or while regeneration bit 0x2000 is on.
        if(!friendly && canMove() && (stats[29] > 0 || hasStatus(1) || hasFlag(0x2000)))
        {
            // 0x780 is 7.5 px in 8.8, half the bar width, so the bar is centred on posX;
            // vertically it starts one sprite height above posY plus 6 px (0x600).
            int barX = TileView.screenX(posX - 0x780);
            int barY = TileView.screenY((posY - (animation.getCharHeight() << 8)) + 0x600);
            g.setColor(0);
            g.fillRect(barX, barY, 0xf, 4);
            // The percentage is (stats[0] << 8) / stats[1] * 100 >> 8; above 75 gives 65280, above
            // 50 0xffaa00, above 25 0xffff00, else 0xff0000. Example: 30 of 40 hit points gives
            // 7680 / 40 = 192, then 19200 >> 8 = 75, so 0xffaa00.
            g.setColor((stats[0] << 8) / stats[1] * 100 >> 8 <= 75 ? (stats[0] << 8) / stats[1] * 100 >> 8 > 50 ? 0xffaa00 : (stats[0] << 8) / stats[1] * 100 >> 8 > 25 ? 0xffff00 : 0xff0000 : 65280);
            // Fill width is stats[0] * 15 / stats[1] clamped to 2..15, so 1 of 40 still shows 2
            // px; at 0 or below only the outline is drawn.
            if(stats[0] > 0)
                g.fillRect(barX, barY, GameUtil.clampToRange((stats[0] * 15) / stats[1], 2, 15), 4);
            g.setColor(0);
            g.drawRect(barX, barY, 15, 4);
        } else
        if(friendly)
        {
            // Friendly markers: sequence 14 in cover (status 2), else by blocker class: 15 on an
            // emplacement unless mounted, 17 on a pickup, 16 in zone kinds 9 or 10.
            GameCanvas.resetClip(g);
            if(hasStatus(2))
            {
                BaseScreen.backgroundSprite.setAnimation(14);
                BaseScreen.backgroundSprite.drawAt(TileView.screenX(posX), TileView.screenY(posY), g);
            } else
            if(blocker != null)
                switch(blocker.index)
                {
                case 2:
                    if(!hasStatus(0x200000))
                    {
                        BaseScreen.backgroundSprite.setAnimation(15);
                        BaseScreen.backgroundSprite.drawAt(TileView.screenX(posX), TileView.screenY(posY), g);
                    }
                    break;

                case 7:
                    BaseScreen.backgroundSprite.setAnimation(17);
                    BaseScreen.backgroundSprite.drawAt(TileView.screenX(posX), TileView.screenY(posY), g);
                    break;

                case 6:
                    if(blocker.kind == 9 || blocker.kind == 10)
                    {
                        BaseScreen.backgroundSprite.setAnimation(16);
                        BaseScreen.backgroundSprite.drawAt(TileView.screenX(posX), TileView.screenY(posY), g);
                    }
                    break;
                }
        }
        // The BaseScreen cursor globals are shared, so they are swapped for this unit's aim point
        // stats[17], stats[18] and reticle type 11, painted, and then restored so the player's
        // cursor state is kept; bit 2 makes it flash.
        if(index == 0 && stats[0xf] == 0xb && leader != null)
        {
            int savedCursorX = BaseScreen.cursorX;
            BaseScreen.cursorX = stats[0x11];
            int savedCursorY = BaseScreen.cursorY;
            BaseScreen.cursorY = stats[0x12];
            int savedReticleType = BaseScreen.reticleType;
            BaseScreen.reticleType = 11;
            BaseScreen.flashing = hasFlag(2);
            BaseScreen.paintCursor(g);
            BaseScreen.cursorX = savedCursorX;
            BaseScreen.cursorY = savedCursorY;
            BaseScreen.reticleType = savedReticleType;
        }
    }
	
	 /**
	  * Box contact test between this entity and entity, with margin in pixels added around this
	  * box. Without force, pairs that never interact are filtered out first and several contacts
	  * are handled here and reported as false; with force the filters and side effects are skipped
	  * and only the geometric test runs.
	  */
	 public final boolean interactWith(Tables entity, int margin, boolean force)
    {
        if(!entity.inPlay)
            return false;
        if(!force)
        {
            // Two enemy soldiers never interact.
            if(!friendly && index == 0 && !entity.friendly && entity.index == 0)
                return false;
            // Projectiles are never targets, and apart from soldiers only entities with bit 1
            // (moving) test contact.
            if(entity.index == 8 || entity == this || index != 0 && !hasFlag(1))
                return false;
            // Entities with bit 30 (set by destroy) on either side, and enemies with status
            // 0x4000, are excluded.
            if(hasFlag(0x40000000) || entity.hasFlag(0x40000000) || !friendly && hasStatus(0x4000))
                return false;
        }
        // Pixels to 8.8, so margin 5 becomes 1280.
        margin <<= 8;
        // Unless the round test below applies, the result is a strict overlap of the two boxes,
        // each centred at pos + bounds[0..1] with half sizes bounds[2..3], after this box is grown
        // by margin on every side.
        boolean interact = false;
        // Emplacement targets (unforced) and forced grenade checks use a round test: centre
        // distance by approxDistance at most the target's half width plus 16 px (0x1000). Example:
        // half width 2048 allows up to 6144, 24 px.
        if(!force && entity.index == 2 || force && index == 8 && kind == 3)
            interact = GameUtil.approxDistance((posX + bounds[0]) - (entity.posX + entity.bounds[0]), posY + bounds[1] - (entity.posY + entity.bounds[1])) <= entity.bounds[2] + 0x1000;
        else
            interact = posX + bounds[0] + bounds[2] + margin > entity.posX + entity.bounds[0] - entity.bounds[2] && posX + bounds[0] - bounds[2] - margin < (entity.posX + entity.bounds[0]) + entity.bounds[2] && posY + bounds[1] - bounds[3] - margin < (entity.posY + entity.bounds[1]) + entity.bounds[3] && posY + bounds[1] + bounds[3] + margin > entity.posY + entity.bounds[1] - entity.bounds[3];
        if(!force && interact)
        {
            // The hit goes through takeHit with doubled push, and false is returned so the caller
            // sees no contact.
            if(index == 6 && (entity.index == 0 || entity.isDestructibleObject()))
            {
                // A moving object touching a soldier or a destructible object hurts it with the
                // object's own kind as source, so unitTable[6] columns 6 and 7 give damage and
                // strength, pushed by twice the object's velocity.
                entity.takeHit(kind, false, true, stats[4] << 1, stats[5] << 1);
                return false;
            }
            else
            if(entity.index == 7)
            {
                // A touched pickup is kept in blocker unless blocker already holds an object.
                if(blocker != null && blocker.index == 6)
                    return false;
                blocker = entity;
                return false;
            }
            if(entity.index == 6)
            {
                // Same-side cover (the player with kinds 0 and 4, other soldiers with 1 and 5)
                // sets status 2, which draw, spawnChild and the AI read as being in cover.
                if(kind == 0 && (entity.kind == 0 || entity.kind == 4) || kind != 0 && (entity.kind == 1 || entity.kind == 5))
                {
                    setStatus(2);
                } else
                if(index == 0 && kind != 0 && entity.kind == 2)
                {
                    setStatus(4);
                } else
                if((entity.kind == 3 || entity.kind == 7 || entity.kind == 8) && friendly ^ entity.hasStatus(0x40000))
                {
                    // Triggers 3, 7 and 8 fire (status 0x100) when the player touches one without
                    // status 0x40000, or when an enemy touches one with it; in that case only if
                    // the enemy's groupId is listed in the trigger's keys.
                    if(entity.hasStatus(0x40000))
                    {
                        for(int k = 0; k < entity.keys.length; k++)
                        {
                            if(entity.keys[k] == groupId)
                                entity.setStatus(0x100);
                        }

                    } else
                    {
                        entity.setStatus(0x100);
                    }
                } else
                if((entity.kind == 9 || entity.kind == 10) && friendly)
                    blocker = entity;
                else
                if((friendly && entity.kind == 11))
                {
                    new StringBuffer().append(entity.altExtents[0]).append(" ").append(entity.altExtents[2]).append(" ").append(entity.altExtents[1]).append(" ").append(entity.altExtents[3]).toString();
                    // A camera box passes its altExtents and centre to BaseScreen.setCameraBounds
                    // and then destroys itself, so it applies once.
                    BaseScreen.setCameraBounds(entity.altExtents[0], entity.altExtents[2], entity.altExtents[1], entity.altExtents[3], entity.posX + entity.spriteHalfWidth, entity.posY + entity.spriteHalfHeight);
                    entity.destroy(-1);
                } else
				if(entity.kind >= 0x1a)
					return interact;
                // Same-side cover is also kept in blocker; objects other than kinds 26 and up
                // report no contact.
                if(kind == 0 && (entity.kind == 0 || entity.kind == 4) || kind != 0 && (entity.kind == 1 || entity.kind == 5 || entity.kind == 0 || entity.kind == 4))
                {
                    blocker = entity;
                    return false;
                }
                return false;
            } else
            if(entity.index == 2 && blocker == null)
            {
                // The first emplacement touched becomes blocker, which mount later reads.
                blocker = entity;
                return false;
            }
            // An enemy in knockback (bit 64) reports contact only with non-soldiers.
            if(!friendly && hasFlag(0x40))
            {
                if(entity.index != 0)
                    return interact;
                return false;
            }
        }
        // Remaining contacts, and every forced test, return the geometric result.
        return interact;
        
    }

	/**
	 * Applies one hit from projectile kind sourceKind, or from object kind sourceKind when
	 * fromObject; strong picks the blast damage column. It then handles tile damage, half-health
	 * regeneration, death or delayed wrecking, and knockback with push velocity pushX, pushY.
	 */
	public final void takeHit(int sourceKind, boolean strong, boolean fromObject, int pushX, int pushY){
		// Already dead targets, the friendly unit outside screen state 2, status 0x4000, and
		// entities with bit 30 or 31 take nothing.
		if(stats[0] <= 0)
            return;
        if(friendly && BaseScreen.screenState != 2)
            return;
        if(hasStatus(0x4000))
            return;
        if(hasFlag(0xc0000000))
            return;
        // Only explosive projectiles (unitTable[8] column 1 equal to 1) or objects can damage tile
        // groups.
        boolean hits = fromObject || unitTable[8][sourceKind][1] == 1;
        // Knockback needs a push and a soldier target, and bullets 0 and 1 never push unless the
        // blow is lethal; a rocket (kind 4) with push (256, 0) qualifies.
        boolean knockback = (pushX != 0 || pushY != 0) && index == 0 && (fromObject || sourceKind > 1);
        // A hit from an object reads table 6, damage from column 6 and push strength from column 7;
        // any other reads table 8, damage from column 10 when strong or column 2, strength from column
        // 6.
        int dmg = unitTable[fromObject ? 6 : 8][sourceKind][fromObject ? 6 : strong ? 10 : 2] ;
        int strength = unitTable[fromObject ? 6 : 8][sourceKind][fromObject ? 7 : 6];
        // Status 0x200000 blocks damage, except from projectile kinds 6, 7 and 8, which still land.
        if(!hasStatus(0x200000) || !fromObject && (sourceKind == 8 || sourceKind == 6 || sourceKind == 7))
        {
        switch(index)
        {
        case 0:
            // With BaseScreen.damageReduced damage drops to a fifth by integer division: a
            // rocket's 20 becomes 4 and a bullet's 4 becomes 0.
            if(BaseScreen.damageReduced)
                dmg /= 5;
            if(BaseScreen.noDamage)
                dmg = 0;
            // Enemies always lose hit points; the friendly unit only when not invulnerable and not
            // in screen state 5.
            if(!friendly || (friendly && !BaseScreen.playerInvulnerable && BaseScreen.screenState != 5))
                stats[0] -= dmg;
            // draw shows the health bar while stats[29] is above zero.
            if(!friendly)
                stats[0x1d] = 45;
            break;

        case 4:
            if(!hits)
                break;
            // A tile group starts at 20 (unitTable[4][0][0]); a grenade's direct 10 leaves 10, so
            // its tiles swap to damaged variants, and the group only collapses through destroy
            // once it reaches 0.
            if((stats[0] -= dmg) > 0)
			{
                // Swap each listed tile for its damaged variant
                for(int entry = keys.length / 3 - 1; entry >= 0; entry--)
                {
                    // Each keys entry is three ints: tile x, tile y and the tile, -1 when the
                    // entry has none.
                    int base = entry * 3;
                    int oldTile = keys[base + 2];
                    if(oldTile == -1)
                        continue;
                    int tileX = keys[base + 0];
                    int tileY = keys[base + 1];
                    // getSpecialTile gives the damaged variant or -1; the cue plays at the tile's
                    // 8.8 position, << 12 for 16 px tiles.
                    int newTile = TileView.getSpecialTile(oldTile);
                    if(newTile == -1)
                        continue;
                    TileView.playCue(TileView.getTileVariant(oldTile), tileX << 12, tileY << 12, true);
                    new StringBuffer().append("Replacing tile ").append(oldTile).append(" with tile ").append(newTile).toString();
                    keys[base + 2] = newTile;
                }

                // The event and redraw run after the loop even when no entry changed.
                BaseScreen.sendEvent(0x800000);
                TileView.redrawTiles();
            }
            break;

		default:
		// Other classes lose the full damage with no modifiers.
		stats[0] = stats[0] - dmg;
			
        }
        }
            // A killing blow from projectile kind 0 or 1 forces knockback unless flag 64 is set; the
            // knockback below adds 64, so this happens once.
            if(dmg != 0 && stats[0] <= 0 && !hasFlag(64) && index == 0 && sourceKind <= 1)
                knockback = true;
            // A soldier with status 128 reaching half health (stats[1] >> 1, 20 of 40) starts
            // regeneration bit 8192 and drops its path; with bit 8192 the path code heads for its
            // home position stats[7], stats[8].
            if(stats[0] <= stats[1] >> 1 && hasStatus(128))
            {
                addFlags(8192);
                keys = null;
            }
            // At zero, tile groups, emplacements and destructible objects are removed or wrecked;
            // buildings 28 to 30 that are hurt but alive switch to action 3.
            if(stats[0] <= 0 && (index == 4 || index == 2 || isDestructibleObject()))
            {
                // Index-6 kinds above 27 take state 7 instead of being removed, unless the
                // hit comes from object kind 27.
                if(index == 6 && kind > 27 && (!fromObject || sourceKind != 27))
                    stats[9] = 7;
                else
                    destroy(-1);
            } else
            if(index == 6 && stats[0] > 0 && stats[0] < stats[1] && (kind == 28 || kind == 29 || kind == 30))
                queueAction(3);
            // Knockback also follows any lethal hit on a soldier that is not yet at bit 30 or 31.
            if(dmg != 0 && (knockback || index == 0 && stats[0] <= 0 && !hasFlag(0xc0000000)))
            {
                // An entity off screen is pushed with zero strength, so stats[21] is 0 and the
                // knockback ends at once.
                if(!active)
                    strength = 0;
                if(hasStatus(0x200000))
                {
                    // A mounted gunner is thrown out of its emplacement first.
                    dismount();
                    clearStatus(32);
                }
                resetAction(false);
                // 65 is bit 64 (knockback) plus bit 1 (moving), so the flag loop moves the soldier
                // by pushX, pushY each tick until stats[21] reaches 0.
                addFlags(65);
                queueAction(54);
                stats[4] = pushX;
                stats[5] = pushY;
                // Knockback ticks are halved for the friendly unit: a rocket's 5 becomes 2.
                stats[21] = friendly ? strength >> 1 : strength;
            }
		}

    /**
     * Starts removal: sets bit 30, stops movement, sets the countdown stats[2], runs the class
     * outcome (soldier death, tile group collapse, object wreck, projectile impact) and checks for
     * mission end on status 65536. The entity is finished later, when tickTimers sees stats[2] at
     * 0 and calls onTurnEnd.
     */
    public final void destroy(int delay) {
        // -1 means the default delay. stats[2] then becomes 0, unless a case below gives its own default,
        // 30 for index 0 or 15 for index 8.
        boolean useDefaultDelay = delay == -1;
        addFlags(1073741824);
        clearFlags(1);
        clearStatus(1);
        this.stats[2] = useDefaultDelay ? 0 : delay;
        // At most six group ids are stored; later ones are dropped once extraCount reaches 6.
        if (hasStatus(65536) && this.groupId > 0 && BaseScreen.extraCount < 6) {
            BaseScreen.actionSlots[BaseScreen.extraCount++] = this.groupId;
        }
        switch (this.index) {
            case 0: {
                resetAction(true);
                this.keys = null;
                if (useDefaultDelay) {
                    delay = 30;
                }
                this.stats[2] = delay;
                // Dead soldiers move to draw layer 1.
                this.drawLayer = 1;
                queueAction(2);
                this.stats[29] = 0;
                detachLeader();
                if (this.groupId != 0) {
                    // find the group's owner unit (kind 6) with the same group id
                    int p = 0;
                    // Looks for the first unit of kind 6 with the same groupId; a match in slot 0
                    // is skipped by the p > 0 test.
                    while (p < BaseScreen.unitCount && (BaseScreen.units[p].kind != 6 || BaseScreen.units[p].groupId != this.groupId)) {
                        p++;
                    }
                    if (p > 0 && p < BaseScreen.unitCount && !BaseScreen.units[p].hasStatus(32768)) {
                        // A spawner that had reached its limit (stats[4] equal to stats[3])
                        // restarts its timer from the interval stats[1], and its count drops by
                        // one so tickTimers can make a replacement. Example: limit 3, count 3
                        // becomes count 2 and one more unit after stats[1] ticks.
                        if (BaseScreen.units[p].stats[4] == BaseScreen.units[p].stats[3]) {
                            BaseScreen.units[p].stats[2] = BaseScreen.units[p].stats[1];
                        }
                        BaseScreen.units[p].stats[4]--;
                    }
                }
                if (!this.friendly) {
                    // Enemies drop pickup kind stats[15] - 1 at their position, so a rifle (type
                    // 1) drops pickup 0; nothing drops when blocker is set or for kinds 15 and 2.
                    // The drop is read back from the last unit slot.
                    if (this.blocker == null && this.kind != 15 && this.kind != 2 && BaseScreen.spawnAt(7, this.stats[15] - 1, -1, this.posX, this.posY + 1)) {
                        BaseScreen.units[BaseScreen.unitCount - 1].inPlay = true;
                    }
                    // The kill reward comes from unitTable[0] column 4, for example 300 for an
                    // officer, added to money and levelData[6].
                    BaseScreen.money += unitTable[0][this.kind][4];
                    BaseScreen.levelData[6] += unitTable[0][this.kind][4];
                }
                break;
            }

            case 4: {
                // Each tile that still has an entry plays its cue before the overrides are
                // cleared.
                int[] path = this.keys;
                for (int i = path.length / 3; --i >= 0; ) {
                    int tileIndex = path[i * 3 + 2];
                    int tileX = path[i * 3 + 0];
                    int tileY = path[i * 3 + 1];
                    if (tileIndex != -1) {
                        TileView.playCue(TileView.getTileVariant(tileIndex), tileX << 12, tileY << 12, true);
                    }
                }
                // overrideTiles(false) writes -1 into the override of each listed tile and returns
                // how many it wrote.
                int openTiles = overrideTiles(false);
                // Each reset tile scores 15, so 4 tiles add 60 to both money and levelData[6].
                BaseScreen.money += openTiles * 15;
                BaseScreen.levelData[6] += openTiles * 15;
                // levelData[2] counts collapsed tile groups.
                BaseScreen.levelData[2]++;
                TileView.setScrollVelocity(18, 2);
                GameCanvas.requestVibration(700);
                BaseScreen.sendEvent(8388608);
                TileView.redrawTiles();
                break;
            }

            case 6:
                if (isDestructibleObject()) {
                    // The object's view is released and view 1 loaded, which also zeroes bounds,
                    // so the wreck has no collision box; the kind then picks the wreck sequence.
                    this.animation = TileView.findAndDestroy(this.animation);
                    loadAnimation(1);
                    switch (this.kind) {
                        case 27:
                            // A vehicle with a nonzero stats[15] also sends event 8192 with that
                            // value before taking sequence 3.
                            if (this.stats[15] > 0) {
                                BaseScreen.sendEvent(8192, this.stats[15]);
                            }
                            // falls through
                        case 26:
                        case 30:
                            this.animation.setAnimation(3);
                            break;

                        case 28:
                        case 29:
                            this.animation.setAnimation(0);
                            break;

                        case 31:
                        case 32:
                            // Mission targets 31 and 32 count toward targetsDestroyed and record
                            // their group like status-65536 entities.
                            BaseScreen.targetsDestroyed++;
                            if (BaseScreen.extraCount < 6 && this.groupId > 0) {
                                BaseScreen.actionSlots[BaseScreen.extraCount++] = this.groupId;
                            }
                            // The bonus uses ==, so it is paid only on the hit that makes
                            // targetsDestroyed equal TileView.targetCount, and never when it is 0.
                            if (BaseScreen.targetsDestroyed == TileView.targetCount && TileView.targetCount > 0) {
                                BaseScreen.messageId = 21;
                                BaseScreen.eventPending = true;
                                BaseScreen.money += 5000;
                                BaseScreen.levelData[6] += 5000;
                            }
                            break;

                        default:
                            break;
                    }
                    // Only kinds 26 to 31 reach this test, so 32 and 33 skip the blast event 512.
                    if (this.kind < 32) {
                        BaseScreen.sendEvent(512, this);
                        TileView.setScrollVelocity(30, 3);
                    }
                }
                break;

            case 8: {
                // Projectiles default to 15 ticks before they are finished.
                if (useDefaultDelay) {
                    delay = 15;
                }
                this.stats[2] = delay;
                this.animation = TileView.findAndDestroy(this.animation);
                // Non-explosive shots: bullets 0 and 1 remove the trail particle stored in
                // stats[11] by the firing code; with status 4194304 view 25 plays and effect 79 is
                // spawned at the travel angle, 18 px (4608) higher for enemy shots.
                if (!hasStatus(8)) {
                    if (this.kind == 0 || this.kind == 1) {
                        ParticlePool.remove(this.stats[11]);
                    }
                    if (hasStatus(4194304)) {
                        loadAnimation(25);
                        this.animation.setAnimation(0);
                        int angle = GameUtil.atan2Degrees(-this.stats[5], this.stats[4]);
                        if (!this.friendly) {
                            ParticlePool.spawnEffect(79, 1, this.posX, this.posY - 4608, angle);
                            break;
                        }
                        ParticlePool.spawnEffect(79, 1, this.posX, this.posY, angle);
                    }
                    break;
                }
                // index is 8 in this case, so this row is the same unitTable[8] read on the next
                // line.
                loadAnimation(unitTable[this.index][this.kind][7]);
                this.animation.setAnimation(unitTable[8][this.kind][8]);
                switch (this.kind) {
                    // Grenade and rocket impacts clear the shooter's stance bit 4 or 8, which
                    // setStance added for weapon types 6 and 8, and put it back on action 6.
                    case 3:
                        TileView.setScrollVelocity(3, 1);
                        BaseScreen.sendEvent(512, this);
                        // Explosions shorten the countdown to 5 to 8 ticks depending on kind.
                        this.stats[2] = 5;
                        this.leader.clearFlags(4);
                        this.leader.queueAction(6);
                        break;

                    case 4:
                        TileView.setScrollVelocity(15, 2);
                        BaseScreen.sendEvent(512, this);
                        this.stats[2] = 5;
                        this.leader.clearFlags(8);
                        this.leader.queueAction(6);
                        break;

                    case 6:
                        TileView.setScrollVelocity(75, 4);
                        BaseScreen.sendEvent(16384, this);
                        this.stats[2] = 6;
                        break;

                    case 7:
                        TileView.setScrollVelocity(30, 2);
                        BaseScreen.sendEvent(512, this);
                        this.stats[2] = 5;
                        break;

                    case 8:
                        TileView.setScrollVelocity(15, 1);
                        this.stats[2] = 8;
                        break;

                    case 10:
                        TileView.setScrollVelocity(60, 3);
                        BaseScreen.sendEvent(512, this);
                        this.stats[2] = 6;
                        break;

                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
        // Flag 65536 is handled once and then removed; the game ends only when no event is pending
        // and BaseScreen.sendEvent(32768) returns null.
        if (hasStatus(65536)) {
            // Cleared before the check so a second destroy call does not test again.
            clearStatus(65536);
            if (!BaseScreen.eventPending && BaseScreen.sendEvent(32768) == null) {
                BaseScreen.missionWon = true;
            }
        }
    }

    /**
     * Allocates the two four-int boxes; stats stays null until init fills it.
     */
    public Tables() {
        this.bounds = new int[4];
        this.altExtents = new int[4];
        this.straightShot = true;
    }

    /**
     * Unless busy, faces the given direction with the override set as well, swaps bit 256 for bit
     * 512, reports event 64, takes the stance for weaponType and queues action 10. The enemy AI
     * calls it once stats[23] runs out in bit-256 mode, and the 512 mode ends through orderHalt
     * once stats[24] runs out.
     */
    public final void orderAttack(int facing, int weaponType) {
        if (!isBusy()) {
            this.stats[9] = facing;
            this.stats[10] = facing;
            clearFlags(256);
            addFlags(512);
            BaseScreen.sendEvent(64, this);
            setStance(weaponType);
            queueAction(10);
        }
    }

    /**
     * Starts a walk with the given 8.8 velocity only when not busy and not in melee or stance bits
     * 16, 4 or 8.
     */
    public final void orderMove(int facing, int velocityX, int velocityY) {
        if (!isBusy() && !hasFlag(16) && !hasFlag(4)) {
            if (!hasFlag(8)) {
                addFlags(1);
                this.stats[9] = facing;
                this.stats[4] = velocityX;
                this.stats[5] = velocityY;
                queueAction(18);
            }
        }
    }

    /**
     * Hits target as melee kind 9, with push from kind 9's speed 1024 split by
     * BaseScreen.splitSpeed along dx, dy, sets the target's stats[11] to 2, and starts a 7-tick
     * cooldown (bit 16 with stats[36]) that the flag loop clears. Nothing happens while bit 16 is
     * set.
     */
    private void meleeStrike(Tables target, int dx, int dy) {
        if (!hasFlag(16)) {
            int[] push = BaseScreen.splitSpeed(unitTable[8][9][5], dx, dy);
            // The four-argument takeHit is a projectile hit, so damage comes from unitTable[8][9]
            // column 2, 10, and strength from column 6, 4.
            target.takeHit(9, false, push[0], push[1]);
            target.stats[11] = 2;
            addFlags(16);
            this.stats[36] = 7;
            if (!hasFlag(2048) && !hasFlag(4096)) {
                stopMoving();
            }
            queueAction(78);
        }
    }

    /**
     * Forces a walk over a barrier: clears firing bit 2 and cover status 2, sets bit 2048 with the
     * fixed velocity, and queues action 82 for the aggressive barrier types or 70 otherwise; the
     * bit-2048 handler then moves and slows the unit.
     */
    private void orderWalk(int x, int y, boolean aggro) {
        clearFlags(2);
        clearStatus(2);
        addFlags(2048);
        this.stats[4] = x;
        this.stats[5] = y;
        queueAction(aggro ? 82 : 70);
    }

    public final void stopMoving() {
        this.stats[4] = 0;
        this.stats[5] = 0;
        clearFlags(1);
    }

    public final void resetLinked() {
        // Clears bit 2 on the linked emplacement; blocker must be set.
        this.blocker.clearFlags(2);
    }

    /**
     * Spawns a projectile of projectileKind at x, y with initial action 2 and the given facing,
     * links its leader to this entity or to an emplacement's gunner, gives it the velocity and
     * returns it, or null when BaseScreen.spawn fails.
     */
    public final Tables spawnChild(int x, int y, int velocityX, int velocityY, int range, int projectileKind, int facing) {
        if (BaseScreen.spawn(8, projectileKind, -1, x, y, 0, 0, 0, 0, 0, 0, 2, facing, -1)) {
            // After a successful spawn, the child is taken from the last unit slot, unitCount
            // - 1; destroy reads the same slot after spawning a drop.
            Tables child = BaseScreen.units[BaseScreen.unitCount - 1];
            Tables parent = this;
            if (this.index == 2) {
                parent = this.blocker == null ? this : this.blocker;
            }
            child.leader = parent;
            child.inPlay = true;
            if (child.index == 8) {
                if (child.kind == 0 || child.kind == 1 || child.kind == 8) {
                    // Bullets 0 and 1 and strafing rounds 8 get bit 0 of their view's flagsState.
                    child.animation.flagsState |= 1;
                }
            }
            // Shots fired in bit-512 mode, from cover (status 2) or from an emplacement get two
            // more wall crossings: init starts stats[0] at 6, so they get 8.
            if (hasFlag(512) || hasStatus(2) || this.index == 2) {
                child.stats[0] += 2;
            }
            // Explosive shots end at range, the aim distance, instead of their row's column 3; the
            // bit-1 handler destroys the projectile once its travel from stats[7], stats[8]
            // reaches stats[10].
            if (child.hasStatus(8)) {
                child.stats[10] = range;
            }
            child.stats[4] = velocityX;
            child.stats[5] = velocityY;
            return child;
        }
        return null;
    }

    /**
     * Only when the shot cooldown stats[19] is 0 or -1: drops firing state and target, swaps bit
     * 512 for bit 256 and queues action 58.
     */
    public final void orderHalt() {
        if (this.stats[19] <= 0) {
            resetAction(false);
            clearFlags(512);
            addFlags(256);
            detachLeader();
            queueAction(58);
        }
    }

    /**
     * Like orderHalt without the cooldown check; it also leaves cover, stops, and clears stance
     * bit 4.
     */
    public final void orderHold() {
        clearStatus(2);
        stopMoving();
        resetAction(false);
        clearFlags(4);
        addFlags(256);
        detachLeader();
        queueAction(58);
    }

    /**
     * Clears both mode bits (768 is 256 + 512), enters cover status 2 and queues idle action 6.
     */
    public final void orderDeploy() {
        clearFlags(768);
        resetAction(false);
        setStatus(2);
        queueAction(6);
    }

    public final void beginOrder() {
        // Drops firing state and refills the burst count.
        resetAction(true);
    }

    public final void destroyNow() {
        destroy(-1);
    }

    private void applyMovement() {
        // Adds the 8.8 velocity stats[4], stats[5] to the position.
        this.posX += this.stats[4];
        this.posY += this.stats[5];
        // A unit of index 8 that has stopped moving is finished through destroy(-1) and is not
        // clamped; any other unit is kept within the view limits inset by its half-width.
        if (this.index == 8) {
            if (this.stats[4] == 0 && this.stats[5] == 0) {
                destroy(-1);
                return;
            }
        } else {
            int minX = TileView.boundLeft + this.bounds[2];
            int maxX = TileView.boundRight - this.bounds[2];
            // The vertical limits ignore the box: the top is 40 px (10240) below boundTop and the
            // bottom may reach 20 px (5120) past boundBottom.
            int minY = TileView.boundTop + 10240;
            int maxY = TileView.boundBottom + 5120;
            this.posX = GameUtil.clampToRange(this.posX, minX, maxX);
            this.posY = GameUtil.clampToRange(this.posY, minY, maxY);
        }
    }

    /**
     * Returns the index of a segment of entity that this entity crosses, searching from the
     * highest index, or -1. Projectiles test their next step, others their box edges through
     * findIntercept. Example: objects have 16 stats, so (16 - 4) / 4 = 3 segments, tested as 2, 1,
     * 0.
     */
    public final int findTargetIndex(Tables entity) {
        if (entity.hasStatus(8192)) {
            // stats from index 4 on hold segments as (x1, y1, x2, y2)
            for (int i = (entity.stats.length - 4) / 4; --i >= 0; ) {
                int j = i * 4 + 4;
                int x1 = entity.stats[j];
                int y1 = entity.stats[j + 1];
                int x2 = entity.stats[j + 2];
                int y2 = entity.stats[j + 3];
                if (this.index == 8
                        ? GameUtil.segmentIntersection(x1, y1, x2, y2, this.posX, this.posY, this.posX + this.stats[4], this.posY + this.stats[5]) != null
                        : findIntercept(x1, y1, x2, y2, false) != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a crossing point between segment (x1, y1)-(x2, y2) and this box's edges, or null.
     * Edges are tried left, right, top, bottom and the first hit is returned, not the nearest;
     * vertical edges are tested only when the segment moves in x, horizontal ones only when it
     * moves in y.
     */
    public final int[] findIntercept(int x1, int y1, int x2, int y2, boolean useAltExtents) {
        // useAltExtents chooses altExtents over bounds; both use the layout offsetX, offsetY, halfWidth,
        // halfHeight.
        int left = !useAltExtents ? this.bounds[0] : this.altExtents[0];
        int top = !useAltExtents ? this.bounds[1] : this.altExtents[1];
        int halfW = !useAltExtents ? this.bounds[2] : this.altExtents[2];
        int halfH = !useAltExtents ? this.bounds[3] : this.altExtents[3];
        boolean dx = x2 - x1 != 0;
        boolean dy = y2 - y1 != 0;
        int[] p = !dx ? null : GameUtil.segmentIntersection(x1, y1, x2, y2, (this.posX + left) - halfW, (this.posY + top) + halfH, (this.posX + left) - halfW, (this.posY + top) - halfH);
        if (p != null) {
            return p;
        }
        if (dx) {
            p = GameUtil.segmentIntersection(x1, y1, x2, y2, (this.posX + left) + halfW, (this.posY + top) + halfH, (this.posX + left) + halfW, (this.posY + top) - halfH);
            if (p != null) {
                return p;
            }
        }
        if (dy) {
            p = GameUtil.segmentIntersection(x1, y1, x2, y2, (this.posX + left) - halfW, (this.posY + top) - halfH, (this.posX + left) + halfW, (this.posY + top) - halfH);
            if (p != null) {
                return p;
            }
        }
        if (dy) {
            p = GameUtil.segmentIntersection(x1, y1, x2, y2, (this.posX + left) - halfW, (this.posY + top) + halfH, (this.posX + left) + halfW, (this.posY + top) + halfH);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * For each keys triple that has a tile, writes the tile (open) or -1 into
     * TileView.tileOverrides at row + column * mapRows, and returns how many triples had a tile.
     * Example: tile x 3, y 5 with mapRows 20 goes to slot 65.
     */
    public final int overrideTiles(boolean open) {
        int n = 0;
        int[] path = this.keys;
        for (int i = path.length / 3; --i >= 0; ) {
            int idx = path[i * 3 + 2];
            if (idx != -1) {
                short[] overrides = TileView.tileOverrides;
                int posidx = path[i * 3 + 1] + path[i * 3 + 0] * TileView.mapRows;
                if (!open) {
                    idx = -1;
                }
                overrides[posidx] = (short) idx;
                n++;
            }
        }
        return n;
    }

    private void setStance(int weaponType) {
        // Only non-friendly units outside index 2 take a stance: weaponType 6 adds flag 4 and weaponType 8
        // adds flag 8, both after stopping. Other modes add only flag 2.
        if (!this.friendly && this.index != 2 && !hasFlag(2) && !hasFlag(32)) {
            if (weaponType == 6) {
                stopMoving();
                addFlags(4);
            } else if (weaponType == 8) {
                stopMoving();
                addFlags(8);
            }
            addFlags(2);
            resetToIdle();
            this.stats[20] = 7;
            return;
        }
        // A unit that skipped the stance still starts firing (bit 2) when its cooldown stats[19]
        // is at -1 and it is not pausing (bit 32).
        if (this.stats[19] == -1 && !hasFlag(32)) {
            addFlags(2);
        }
    }

    /**
     * Puts the gunner back at the position mount saved, clears the mounted status, unlinks the
     * emplacement and returns it to action 2; blocker must be the emplacement.
     */
    public final void dismount() {
        this.posX = this.stats[7];
        this.posY = this.stats[8];
        clearStatus(2097152);
        this.blocker.clearFlags(2);
        this.blocker.blocker = null;
        this.blocker.queueAction(2);
    }

    public final void mount() {
        // The position saved here is restored by dismount, and blocker is linked both ways, so
        // mount must come before dismount.
        this.stats[7] = this.posX;
        this.stats[8] = this.posY;
        stopMoving();
        this.posX = this.blocker.posX;
        this.posY = this.blocker.posY;
        setStatus(2097152);
        this.stats[9] = this.stats[10] = this.blocker.stats[9];
        this.blocker.blocker = this;
        this.blocker.queueAction(6);
        // Gunners other than kind 0 also stop following (status 32) once mounted.
        if (this.kind != 0) {
            clearStatus(32);
        }
    }

    private void recomputePath() {
        // With -1 for both screens findNearestPath picks start and goal itself.
        findNearestPath(-1, -1);
    }

    public static void yieldThread() {
        Thread.yield();
    }

    /**
     * Builds keys through TileView.findPath. Given screens are used as they are; otherwise the
     * start is the node nearest this unit and the goal is the node nearest the leader (when
     * following with status 32), nearest the home position (bit 8192), or BaseScreen.nearestNode.
     */
    private void findNearestPath(int fromScreen, int toScreen) {
        // In screen state 8 a unit with stats[12] 0 gets no path and stops moving.
        if (BaseScreen.screenState == 8 && this.stats[12] == 0) {
            clearFlags(1);
            return;
        }
        if (fromScreen != -1 && toScreen != -1) {
            this.keys = TileView.findPath(fromScreen, toScreen);
            return;
        }
        int targDist = -1;
        int choice = -1;
        int dist = -1;
        int targChoice = -1;
        boolean followLeader = hasStatus(32) && this.leader != null;
        for (int u = 0; u < BaseScreen.nodeCount; u++) {
            // The pathNodes fields entryCount and speed are compared with posX and posY as a
            // node's position.
            int d1 = GameUtil.approxDistance(this.posX - BaseScreen.pathNodes[u].entryCount, this.posY - BaseScreen.pathNodes[u].speed);
            // Strict < keeps the earlier screen on ties, and -1 marks "nothing chosen yet"; with
            // nodeCount 0, both choices stay -1.
            if (dist == -1 || d1 < dist) {
                dist = d1;
                choice = u;
            }
            if (!hasFlag(8192)) {
                if (followLeader) {
                    int d2 = GameUtil.approxDistance(this.leader.posX - BaseScreen.pathNodes[u].entryCount, this.leader.posY - BaseScreen.pathNodes[u].speed);
                    if (targDist == -1 || d2 < targDist) {
                        targDist = d2;
                        targChoice = u;
                    }
                }
            } else {
                int d2 = GameUtil.approxDistance(this.stats[7] - BaseScreen.pathNodes[u].entryCount, this.stats[8] - BaseScreen.pathNodes[u].speed);
                if (targDist == -1 || d2 < targDist) {
                    targChoice = u;
                    targDist = d2;
                }
            }
        }
        // Without a leader to follow and without mask 8192, the target is always the screen nearestNode.
        if (!followLeader && !hasFlag(8192)) {
            targChoice = BaseScreen.nearestNode;
        }
        this.keys = TileView.findPath(choice, targChoice);
    }

    /**
     * Sets the velocity toward the next waypoint in keys at speed stats[6], consuming waypoints
     * within a 16 px box. With none left it falls back on the offset targetPosX, targetPosY of the
     * given length, trimmed by mode stats[14], or on the home position with bit 8192, and ends by
     * setting facing from the velocity.
     */
    private void followPath(int targetPosX, int targetPosY, int length, boolean aggro, boolean keepPath) {
        // Index of the last waypoint still live, after trailing -1 entries are skipped.
        int keyMinIdx = this.keys != null ? this.keys.length - 1 : -1;
        if (!hasFlag(8192) && !hasStatus(32)) {
            while (keyMinIdx >= 0 && this.keys[keyMinIdx] == -1) {
                keyMinIdx--;
            }
            // When chasing, waypoints are dropped from the end until the last one is the screen
            // numbered nearestNode + 1; if none matches, the path is discarded and rebuilt from scratch.
            if (aggro && keyMinIdx >= 0 && BaseScreen.nearestNode != this.keys[keyMinIdx] - 1) {
                while (keyMinIdx >= 0 && this.keys[keyMinIdx] - 1 != BaseScreen.nearestNode && this.keys[keyMinIdx] != -1) {
                    this.keys[keyMinIdx] = -1;
                    keyMinIdx--;
                }
                if (keyMinIdx < 0 || this.keys[keyMinIdx] == -1) {
                    this.keys = null;
                    recomputePath();
                }
            }
        }
        // k is the current waypoint; the outer loop repeats while each waypoint found is already
        // reached.
        int k = -1;
        int tx;
        while (true) {
            int prev = k;
            int i2 = prev != -1 ? prev : 0;
            // find the next waypoint not yet reached
            while (true) {
                if (this.keys == null) {
                    k = prev;
                    break;
                }
                if (i2 >= this.keys.length) {
                    k = prev;
                    break;
                }
                if (this.keys[i2] != -1) {
                    k = i2;
                    break;
                }
                i2++;
            }
            // No live waypoint is left, so the fallback target applies.
            if (prev == k || k == -1) {
                if (aggro) {
                    switch (this.stats[14]) {
                        case 2:
                        case 3:
                            // Modes 2 and 3 with a target keep only the axis with the smaller
                            // offset, so the unit lines up with the target along the other axis.
                            if (GameUtil.abs(targetPosX) < GameUtil.abs(targetPosY) && this.leader != null) {
                                targetPosY = 0;
                                if (targetPosX == 0) {
                                    length = 1;
                                    break;
                                }
                                length = targetPosX;
                                break;
                            }
                            // Without a target the unit heads for the player's box centre when
                            // stats[12] is 0 or stats[13] is 4.
                            if (this.leader == null) {
                                if (this.leader == null && this.stats[12] == 0 || this.stats[13] == 4) {
                                    targetPosX = BaseScreen.player.posX + BaseScreen.player.bounds[0] - (this.posX + this.bounds[0]);
                                    targetPosY = BaseScreen.player.posY + BaseScreen.player.bounds[1] - (this.posY + this.bounds[1]);
                                    length = GameUtil.approxDistance(targetPosX, targetPosY);
                                }
                                break;
                            }
                            targetPosX = 0;
                            if (targetPosY != 0) {
                                length = targetPosY;
                                break;
                            }
                            length = 1;
                            break;
                        default:
                            // Other modes without a target stop and drop the path.
                            if (this.leader == null) {
                                length = 1;
                                targetPosX = 0;
                                clearFlags(1);
                                this.keys = null;
                                targetPosY = 0;
                            }
                            break;
                    }
                }
                tx = targetPosX;
                if (!hasFlag(8192)) {
                    if (aggro) {
                        // An aggressive chase keeps an exhausted path only with keepPath,
                        // stats[12] 0 or chase memory stats[30] still running; otherwise it drops
                        // the path and the engaged state stats[11].
                        if (!keepPath && this.stats[12] != 0 && this.stats[30] <= 0) {
                            this.keys = null;
                            this.stats[11] = 0;
                        }
                    } else {
                        this.keys = null;
                    }
                } else {
                    // Home return (bit 8192) always aims at stats[7], stats[8].
                    tx = this.stats[7] - this.posX;
                    targetPosY = this.stats[8] - this.posY;
                    length = GameUtil.approxDistance(tx, targetPosY);
                }
                break;
            }
            tx = BaseScreen.pathNodes[this.keys[k] - 1].entryCount - (this.posX + this.bounds[0]);
            int ty = BaseScreen.pathNodes[this.keys[k] - 1].speed - (this.posY + this.bounds[1]);
            // 4096 is 16 px. A waypoint counts as reached once the offset plus the half size is at
            // most 16 px on both axes; offset 3000 with half width 1024 gives 4024, so it is
            // consumed.
            if (GameUtil.abs(tx) + this.bounds[2] > 4096 || GameUtil.abs(ty) + this.bounds[3] > 4096) {
                targetPosY = ty;
                length = GameUtil.approxDistance(tx, ty);
                break;
            }
            // waypoint reached
            this.keys[k] = -1;
        }
        if (length == 0) {
            length = 1;
        }
        // Velocity is speed times offset over length. Example: speed 384, offset (3000, 4000),
        // length 5000 gives (230, 307).
        this.stats[4] = this.stats[6] * tx / length;
        this.stats[5] = this.stats[6] * targetPosY / length;
        this.stats[9] = compareDirection(this.stats[4], this.stats[5]);
        // The target loses status 1, the reticle marker.
        if (this.leader != null) {
            this.leader.clearStatus(1);
        }
    }

    /**
     * Per-tick update in a fixed order: count down timers, advance views, record the friendly
     * position, run spawners and pending wrecks, run the soldier AI, run the handler of each set
     * flag bit, then friendly melee and regeneration. A spawner with bit 1 returns from inside the
     * flag loop.
     */
    public final void tickTimers() {
        // stats[2], the countdown destroy sets, runs for these classes.
        if (index == 0 || index == 1 || index == 2 || index == 4 || index == 5 || index == 8 || index == 7) {
            if (stats[2] > 0) {
                stats[2]--;
            }
            if (index == 0 || index == 2) {
                // The shot cooldown stats[19] counts on to -1, the ready value. With interval 2 a
                // shot follows every third tick: 2, 1, 0 (a burst step), then -1 and the next
                // shot.
                if (stats[19] >= 0) {
                    stats[19]--;
                }
                if (stats[20] > 0) {
                    stats[20]--;
                }
                if (index == 0) {
                    if (stats[21] > 0) {
                        stats[21]--;
                    }
                    if (stats[29] > 0) {
                        stats[29]--;
                    }
                    if (stats[22] > 0) {
                        stats[22]--;
                    }
                    // stats[23] only runs in bit-256 mode and stats[24] only in bit-512 mode.
                    if (stats[23] > 0 && hasFlag(256)) {
                        stats[23]--;
                    }
                    if (stats[24] > 0 && hasFlag(512)) {
                        stats[24]--;
                    }
                    if (stats[26] > 0) {
                        stats[26]--;
                    }
                    if (stats[27] > 0) {
                        stats[27]--;
                    }
                    if (stats[28] > 0) {
                        stats[28]--;
                    }
                    if (stats[30] > 0) {
                        stats[30]--;
                    }
                    if (stats[34] > 0) {
                        stats[34]--;
                    }
                    if (stats[35] > 0) {
                        stats[35]--;
                    }
                    if (stats[36] > 0) {
                        stats[36]--;
                    }
                    if (stats[37] > 0) {
                        stats[37]--;
                    }
                }
            }
        } else if (index == 6) {
            // Objects count stats[2] only while in play.
            if (stats[2] > 0 && inPlay) {
                stats[2]--;
            }
            // stats[9] is the wreck delay: 7 from takeHit reaches 0 seven ticks later and the
            // branch below destroys the object.
            if (stats[9] > 0) {
                stats[9]--;
            }
        }
        // Rockets (index 8 kind 4) keep their current frame.
        if (animation != null && !(index == 8 && kind == 4)) {
            animation.advanceOpcode();
        }
        if (effect != null) {
            effect.advanceOpcode();
        }
        if (friendly) {
            // While anything is carried, event 65536 goes out every tick.
            if (BaseScreen.carriedCount > 0 && 0 == 0) {
                BaseScreen.sendEvent(65536);
            } else if (BaseScreen.carriedCount <= 0 && 0 != 0) {
                BaseScreen.sendEvent(131072);
            }
            // Keep the last three positions, newest first
            for (int i = 2; i > 0; i--) {
                positionHistory[(i << 1)] = positionHistory[(i - 1 << 1)];
                positionHistory[(i << 1) + 1] = positionHistory[(i - 1 << 1) + 1];
            }
            positionHistory[0] = posX;
            positionHistory[1] = posY;
        }
        if (index == 6 && kind == 6) {
            // A spawner makes a soldier of kind stats[0] at its position, passing its stats[14],
            // [13] and [12] as modes and its own flag and status bits, while fewer than stats[3]
            // have come out and its timer stats[2] is done. Example: limit 3 and interval 60 give
            // three soldiers 60 ticks apart.
            if (inPlay && stats[4] < stats[3] && stats[2] <= 0) {
                BaseScreen.spawn(0, stats[0], 0, posX, posY, 1, stats[14], stats[13], stats[12], flagBits, statusBits, 6, 3, 2);
                if (!hasStatus(32768)) {
                    // Reads units[unitCount - 1] as the actor just spawned, which relies on
                    // BaseScreen.spawn filling that slot.
                    BaseScreen.units[BaseScreen.unitCount - 1].groupId = groupId;
                }
                stats[4]++;
                stats[2] = stats[1];
                // With status 32768 the spawner leaves play after its last unit; without it, units
                // carry its groupId and each death lets it spawn again through destroy.
                if (stats[4] >= stats[3] && hasStatus(32768)) {
                    stats[4] = 0;
                    inPlay = false;
                }
            }
        } else if (index == 6 && isDestructibleObject() && stats[9] == 0) {
            // stats[9] is only decremented while positive, so after this it stays at -1 and
            // destroy(-1) runs once.
            stats[9]--;
            destroy(-1);
        }
        // AI runs only for movable soldiers that are not busy, not in melee or a stance, and for
        // the friendly unit only outside both mode bits.
        if (canMove() && !isBusy() && !hasFlag(16) && !hasFlag(4) && !hasFlag(8) && (!friendly || friendly && !hasFlag(512) && !hasFlag(256))) {
            boolean action = false;
            // The target is dropped and looked up again every tick.
            detachLeader();
            if (hasStatus(32) && !hasFlag(256) && !hasFlag(512)) {
                // A following unit (status 32) asks sendEvent(256) for an entity; otherwise event
                // 64 is sent unless in bit-256 mode or returning home.
                leader = BaseScreen.sendEvent(256, this);
                if (leader != null) {
                    action = true;
                }
            }
            if (!action && !hasFlag(256) && !hasFlag(8192)) {
                BaseScreen.sendEvent(64, this);
            }
            action = false;

            if (!friendly || !hasStatus(2097152)) {
                // Offset from this unit to its target; without a target it is minus the position.
                int dx = (leader != null ? leader.posX : 0) - posX;
                int dy = (leader != null ? leader.posY : 0) - posY;
                int distance = GameUtil.approxDistance(dx, dy);
                // stats[15] picks a row of weaponTable. Its entry 0 selects a unitTable[8] entry
                // whose column 3 is this range threshold; column 4 is used as the shot length when
                // firing.
                int engageRange = unitTable[8][weaponTable[stats[15]][0]][3];
                // Example: rifle type 1 fires projectile 1, whose range 28672 is 112 px.
                if (distance == 0) {
                    distance = 1;
                }
                // Engaged when the target is a soldier within range, this unit is not in knockback
                // and the target lacks status 16384.
                if ((leader != null) && (distance < engageRange) && (leader.index == 0) && (!hasFlag(64)) && (!leader.hasStatus(16384))) {
                    action = true;
                }
                // A target in range whose stats[38] holds 8421504 is switched to 16776960; draw
                // uses stats[38] as the reticle colour, and the engaged branch at the end sets
                // 65280.
                if ((leader != null) && (leader.index == 0) && (distance < engageRange) && (leader.stats[38] == 8421504)) {
                    leader.stats[38] = 16776960;
                }
                if (!friendly) {
                    if (!hasStatus(2097152)) {
                        // stats[11] 1 is the engaged state, and stats[13] picks the behaviour.
                        if (stats[11] == 1) {
                            switch (stats[13]) {
                                case 0:
                                    // Mode 0 stands and fires: it stops when engaged or with
                                    // status 16.
                                    if (action || hasStatus(16)) {
                                        stopMoving();
                                        if (stats[15] == 11) {
                                            // A type-11 unit walks its aim point stats[17],
                                            // stats[18] toward the player's lagged position until
                                            // the point is inside the target's altExtents box, and
                                            // only then counts as engaged. Example: offset (3000,
                                            // 4000) at distance 5000 with speed 512 moves it (307,
                                            // 409).
                                            if ((stats[19] == -1)
                                                    && ((stats[17] <= leader.posX + leader.altExtents[0] - leader.altExtents[2])
                                                    || (stats[17] >= leader.posX + leader.altExtents[0] + leader.altExtents[2])
                                                    || (stats[18] <= leader.posY + leader.altExtents[1] - leader.altExtents[3])
                                                    || (stats[18] >= leader.posY + leader.altExtents[1] + leader.altExtents[3]))) {
                                                int offsetX = positionHistory[4] + BaseScreen.player.bounds[0] - stats[17];
                                                int offsetY = positionHistory[5] + BaseScreen.player.bounds[1] - stats[18];
                                                int comdist = GameUtil.approxDistance(offsetX, offsetY);
                                                stats[17] += offsetX * stats[6] / comdist;
                                                stats[18] += offsetY * stats[6] / comdist;
                                                stats[9] = compareDirection(offsetX, offsetY);
                                                stats[10] = stats[9];
                                                action = false;
                                            } else {
                                                action = true;
                                                // A kind-2 spotter on target starts its own cooldown
                                                // from weaponTable[11][1], 30 ticks, unless bit 2 or
                                                // 32 is set (34).
                                                if (kind == 2 && !hasFlag(34) && stats[19] == -1) {
                                                    stats[19] = weaponTable[stats[15]][1];
                                                }
                                            }
                                            // When the player has bit 256 the aim point goes back
                                            // to this unit's home plus its box offset.
                                            if (BaseScreen.player.hasFlag(256)) {
                                                stats[17] = stats[7] + bounds[0];
                                                stats[18] = stats[8] + bounds[1];
                                            }
                                        }
                                    }
                                    break;
                                // Mode 1 runs at the target and strikes in melee; it leaves action
                                // false, so it never takes a firing stance.
                                case 1:
                                    action = false;
                                    // Strikes on contact within a 5 px margin when the target is
                                    // not busy.
                                    if ((leader != null) && (interactWith(leader, 5)) && (!leader.isBusy())) {
                                        meleeStrike(leader, dx, dy);
                                    }
                                    if ((leader != null) && (!leader.hasFlag(64))) {
                                        // Builds a path when it has none and nodes exist, then
                                        // consumes near waypoints as followPath does.
                                        if ((keys == null) && (BaseScreen.nodeCount > 0)) {
                                            recomputePath();//Path searcher
                                        }
                                        // keys holds screen indexes plus one, so keys[k] - 1
                                        // indexes pathNodes. -1 marks a waypoint already consumed.
                                        int lastKey = -1;
                                        int addX;
                                        int addY;
                                        // Skip waypoints that are already close enough
                                        while (true) {
                                            int nextKey = lastKey;
                                            for (int f = (lastKey == -1) ? 0 : lastKey; (keys != null) && (f < keys.length); f++) {
                                                if (keys[f] != -1) {
                                                    nextKey = f;
                                                    break;
                                                }
                                            }
                                            if ((lastKey == nextKey) || (nextKey == -1)) {
                                                addX = 0;
                                                addY = 0;
                                                break;
                                            }
                                            addX = BaseScreen.pathNodes[keys[nextKey] - 1].entryCount
                                                    - (posX + bounds[0]);
                                            addY = BaseScreen.pathNodes[keys[nextKey] - 1].speed - (posY + bounds[1]);
                                            // Nearer waypoints are consumed. The first one where
                                            // abs of the offset plus the half size
                                            // exceeds 4096 on either axis is kept as the target.
                                            if ((GameUtil.abs(addX) + bounds[2] > 4096)
                                                    || (GameUtil.abs(addY) + bounds[3] > 4096)) {
                                                break;
                                            }
                                            lastKey = nextKey;
                                            keys[nextKey] = -1;
                                        }
                                        // With no waypoint left it runs at the lagged player
                                        // position.
                                        if ((addY == 0) && (addX == 0)) {
                                            addX = positionHistory[4] + BaseScreen.player.bounds[0] - (posX + bounds[0]);
                                            addY = positionHistory[5] + BaseScreen.player.bounds[1] - (posY + bounds[1]);
                                        }
                                        int pathDistance = GameUtil.approxDistance(addX, addY);
                                        // Farther than one step it moves at full speed stats[6];
                                        // closer, it moves by the exact offset, but only when both
                                        // axes are nonzero, otherwise the velocity is left as it
                                        // was.
                                        if (pathDistance > stats[6]) {
                                            stats[4] = stats[6] * addX / pathDistance;
                                            stats[5] = stats[6] * addY / pathDistance;
                                        } else if ((addX != 0) && (addY != 0)) {
                                            stats[4] = addX;
                                            stats[5] = addY;
                                        }
                                        stats[9] = compareDirection(stats[4], stats[5]);
                                    } else {
                                        stopMoving();
                                    }
                                    break;
                                // Modes 2 to 4 follow paths and shoot.
                                case 2:
                                case 3:
                                case 4:
                                    // A following unit in cover holds; touching a free emplacement
                                    // it mounts, and a manned one makes it stop following.
                                    if ((hasStatus(32)) && (hasStatus(2))) {
                                        orderHold();
                                    } else if ((hasStatus(32)) && (blocker != null) && (blocker.index == 2) && (!hasStatus(2097152))) {
                                        if (blocker.blocker != null) {
                                            clearStatus(32);
                                        } else {
                                            mount();
                                        }
                                        action = false;
                                        break;
                                    }
                                    if (!hasFlag(256) && !hasFlag(512)) {
                                        // -1073741824 is bits 30 and 31 together; while the player
                                        // has either, units stop unless they have status 16384.
                                        if ((BaseScreen.player.hasFlag(-1073741824)) && (!hasStatus(16384))) {
                                            stopMoving();
                                        } else {
                                            // angleUnits is masked to 0..255; adding 32 and
                                            // shifting by 6 splits that into four sectors of 64,
                                            // each centred on an axis. Example: 250 + 32 = 282, &
                                            // 255 = 26, >> 6 = 0.
                                            int dirHit = GameUtil.angleUnits(dy, dx) + 32 & 255;
                                            dirHit >>= 6;
                                            // Engaged or pausing units stop, as do mode-4 units
                                            // facing the target's quadrant; a mode-3 unit then
                                            // starts a 30-tick pause in stats[26].
                                            if (((action) || (stats[26] > 0))
                                                    || ((stats[13] == 4) && (dirHit == stats[9])) || (hasStatus(16))) {
                                                if ((stats[13] != 4) || (dirHit == stats[9])) {
                                                    stopMoving();
                                                }
                                                if ((stats[13] == 3) && (stats[26] <= 0)) {
                                                    stats[26] = 30;
                                                }
                                            }
                                            // Neither engaged nor pausing: the unit follows its
                                            // path, building one first when it has none.
                                            if ((!action) && (stats[26] <= 0)) {
                                                if ((stats[13] != 4) || (dirHit != stats[9])) {
                                                    action = false;
                                                }
                                                if (!action && (keys == null) && (BaseScreen.nodeCount > 0)) {
                                                    recomputePath();//Path searcher
                                                } else if ((!hasFlag(2)) || (stats[13] == 4)) {
                                                    followPath(dx, dy, distance, true, action);
                                                }
                                            }
                                        }
                                        // Home return ends within 16 px of stats[7], stats[8] on
                                        // both axes, clearing regeneration bit 8192, status 128
                                        // and the path.
                                        if ((hasFlag(8192))
                                                && (GameUtil.abs(posX - stats[7]) <= 4096)
                                                && (GameUtil.abs(posY - stats[8]) <= 4096)) {
                                            clearFlags(8192);
                                            clearStatus(128);
                                            keys = null;
                                        }
                                        break;
                                    }
                                    // Attack mode: without a leader, the player is the target.
                                    // stats[24] is reloaded to 30 plus weaponTable entry 3 only when
                                    // it has run out.
                                    if ((hasFlag(256)) && (stats[23] <= 0)) {
                                        if (leader == null) {
                                            dx = BaseScreen.player.posX - posX;
                                            dy = BaseScreen.player.posY - posY;
                                        }
                                        int dirHit = GameUtil.angleUnits(dy, dx) + 32 & 255;
                                        dirHit >>= 6;
                                        stats[9] = compareDirection(dx, dy);
                                        // Fires toward the quadrant of the target offset with its
                                        // own weapon type.
                                        orderAttack(dirHit, stats[15]);
                                        if (stats[24] <= 0) {
                                            stats[24] = 30 + weaponTable[stats[15]][3];
                                        }
                                    } else if ((hasFlag(512)) && (stats[24] <= 0)) {
                                        // In bit-512 mode with stats[24] run out the unit halts,
                                        // and stats[23] gives 30 ticks before the next attack.
                                        action = false;
                                        orderHalt();
                                        if (stats[23] <= 0) {
                                            stats[23] = 30;
                                        }
                                    } else if ((hasFlag(512)) && (leader != null)) {
                                        // Otherwise bit-512 mode with a target keeps the unit
                                        // engaged.
                                        action = true;
                                    } else {
                                        action = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if ((action) || (stats[12] == 0)) {
                            // Not engaged yet: the unit becomes engaged when its target is in
                            // range, or at once when stats[12] is 0; the path is dropped.
                            addFlags(1);
                            queueAction(18);
                            stats[11] = 1;
                            keys = null;
                        } else {
                            switch (stats[12]) {
                                // stats[12] 1 travels between the node whose viewId is stats[32]
                                // and the one whose viewId is stats[33].
                                case 1:
                                    if (keys == null) {
                                        int nearestStart = -1;
                                        int startLayer = -1;
                                        boolean startIsNearer = true;
                                        int layerDist = -1;
                                        int nearestDist = -1;
                                        int goalLayer = -1;
                                        // nearestStart is the screen closest by approxDistance, keeping
                                        // the first one on ties. Screens whose viewId matches
                                        // stats[32] or stats[33] are tracked as start and goal
                                        // candidates.
                                        for (int f = 0; f < BaseScreen.nodeCount; f++) {
                                            int screenDist = GameUtil.approxDistance(posX - BaseScreen.pathNodes[f].entryCount,
                                                    posY - BaseScreen.pathNodes[f].speed);
                                            if ((nearestDist == -1) || (screenDist < nearestDist)) {
                                                nearestStart = f;
                                                nearestDist = screenDist;
                                            }
                                            // A later node with a matching viewId always replaces
                                            // the candidate, but layerDist only shrinks for a node
                                            // nearer than any earlier candidate of either viewId,
                                            // and that also sets startIsNearer.
                                            if (BaseScreen.pathNodes[f].viewId == stats[32]) {
                                                if ((layerDist != -1) && (screenDist >= layerDist)) {
                                                    startLayer = f;
                                                } else {
                                                    startIsNearer = true;
                                                    startLayer = f;
                                                    layerDist = screenDist;
                                                }
                                            }
                                            if (BaseScreen.pathNodes[f].viewId == stats[33]) {
                                                if ((layerDist != -1) && (screenDist >= layerDist)) {
                                                    goalLayer = f;
                                                } else {
                                                    layerDist = screenDist;
                                                    startIsNearer = false;
                                                    goalLayer = f;
                                                }
                                            }
                                        }
                                        // The route goes to the stats[32] node only when the
                                        // unit's nearest node is not that node and the nearer
                                        // candidate was the stats[33] node; otherwise it goes to
                                        // the stats[33] node.
                                        if (nearestStart != startLayer && !startIsNearer) {
                                            if (nearestStart != goalLayer && startIsNearer) {
                                                break;
                                            }
                                        } else {
                                            startLayer = goalLayer;
                                        }
                                        findNearestPath(nearestStart, startLayer);
                                    } else {
                                        // With a path it walks it without aggression.
                                        followPath(0, 0, 1, false, action);
                                    }
                                    break;
                                // stats[12] 3 returns to the home position stats[7], stats[8],
                                // then idles with action 6.
                                case 3:
                                    if (((keys == null) && (posX != stats[7])) || (posY != stats[8])) {
                                        setStatus(8192);
                                        recomputePath();
                                    } else if (keys != null) {
                                        dx = stats[7] - posX;
                                        dy = stats[8] - posY;
                                        distance = GameUtil.approxDistance(dx, dy);
                                        followPath(dx, dy, distance, false, action);
                                    } else {
                                        clearFlags(1);
                                        queueAction(6);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (leader != null) {
                        // A mounted enemy turns its emplacement toward the target, which
                        // linkDirection may refuse for the emplacement's kind; without a target
                        // the emplacement's bit 2 is cleared.
                        stats[9] = compareDirection(dx, dy);
                        linkDirection(stats[9]);
                        action = false;
                    } else {
                        resetLinked();
                    }
                } else {
                    // The friendly unit drops the engaged state when its target has bit 30, or
                    // lies outside the fire lane stats[31] on both axes and away from both
                    // diagonals, and also while BaseScreen.isBusy.
                    int absX = GameUtil.abs(dx);
                    int absY = GameUtil.abs(dy);
                    // Give up when the target is dying or out of reach on both axes
                    if (leader != null && leader.hasFlag(1073741824) || action
                            && (posX + bounds[0] + stats[31] <= leader.posX + leader.bounds[0] - leader.bounds[2]
                            || posX + bounds[0] - stats[31] >= leader.posX + leader.bounds[0] + leader.bounds[2])
                            && (posY + bounds[1] - stats[31] >= leader.posY + leader.bounds[1] + leader.bounds[3]
                            || posY + bounds[1] + stats[31] <= leader.posY + leader.bounds[1] - leader.bounds[3])
                            && stats[31] * 362 <= GameUtil.abs(absX - absY)
                            && stats[31] * 362 <= GameUtil.abs(absX + absY)) {
                        action = false;
                    }
                    if (BaseScreen.isBusy) {
                        action = false;
                    }
                }
                // Enemies refresh a 30-tick chase memory in stats[30] on each engaged tick;
                // followPath reads it.
                if (action && !friendly) {
                    stats[30] = 30;
                }
            }
            // Engaged: bit 1 follows whether the velocity is nonzero, every mode but 1 takes the
            // firing stance for its weapon, the target's stats[38] is set to 65280 and the path is
            // dropped.
            if (action) {
                if ((stats[4] == 0) && (stats[5] == 0)) {
                    clearFlags(1);
                } else {
                    addFlags(1);
                }
                if (stats[13] != 1) {
                    setStance(stats[15]);
                    if (leader != null) {
                        leader.stats[38] = (65280);
                    }
                }
                keys = null;
            } else {
                if ((stats[4] == 0) && (stats[5] == 0)) {
                    clearFlags(1);
                } else {
                    addFlags(1);
                }
                // Not engaged: resetAction(false) clears the firing bits and queues walk or idle.
                resetAction(false);
            }
        }
        if (flagBits != 0) {
            // flag is computed after f is incremented, so it always equals 1 << f. At f = 31 it is
            // Integer.MIN_VALUE, hence that case label.
            for (int f = 0, flag = 1; f < 32; f++, flag = 1 << f) {
                if (!hasFlag(flag)) {
                    continue;
                }
                flags:
                switch (flag) {
                    // Bit 31, set by onTurnEnd, keeps soldiers on action 2.
                    case Integer.MIN_VALUE:
                        if (index == 0) {
                            queueAction(2);
                        }
                        break;
                    // Bit 1 is movement; projectiles check range and walls before moving.
                    case 1:
                        if (index == 8) {
                            // Index 8 travels at most stats[10] from the origin stats[7],
                            // stats[8]. A step that would cross that range is shortened to end on
                            // it: 100 remaining against a step measuring 300 by approxDistance scales
                            // both axes to a third.
                            if (GameUtil.approxDistance(posX - stats[7], posY - stats[8]) < stats[10]) {
                                if (GameUtil.approxDistance(posX - stats[7] + stats[4], posY - stats[8] + stats[5]) > stats[10]) {
                                    int rangeLeft = stats[10] - GameUtil.approxDistance(posX - stats[7], posY - stats[8]);
                                    int stepLength = GameUtil.approxDistance(stats[4], stats[5]);
                                    stats[4] = rangeLeft * stats[4] / stepLength;
                                    stats[5] = rangeLeft * stats[5] / stepLength;
                                }
                                // A shot whose shooter's target is in bit-256 mode loses 5 of its
                                // wall budget; status 4096 tracks this so the 5 come back once
                                // that mode ends.
                                if ((leader != null) && (leader.leader != null)) {
                                    if ((hasStatus(4096)) && (!leader.leader.hasFlag(256))) {
                                        clearStatus(4096);
                                        stats[0] += 5;
                                    } else if ((!hasStatus(4096)) && (leader.leader.hasFlag(256))) {
                                        setStatus(4096);
                                        stats[0] -= 5;
                                    }
                                }
                                int[] wallHit = null;
                                // Grenades, piercing rounds, shells, bombs and strafing rounds
                                // (kinds 3, 5, 6, 7, 8) pass through walls.
                                if ((kind != 3) && (kind != 6) && (kind != 7) && (kind != 8) && (kind != 5)) {
                                    // TileView.walls holds six ints per wall: two end points, a
                                    // type, and a last entry that is -1 when the barrier is
                                    // skipped.
                                    for (int u = TileView.wallCount - 1; u >= 0; u--) {
                                        int wallOffset = u * 6;
                                        if (TileView.walls[wallOffset + 5] != -1) {
                                            wallHit = GameUtil.segmentIntersection(TileView.walls[wallOffset + 0], TileView.walls[wallOffset + 1], TileView.walls[wallOffset + 2],
                                                    TileView.walls[wallOffset + 3], posX, posY, posX + stats[4], posY + stats[5]);
                                            if (wallHit != null) {
                                                // Each crossing costs stats[0] 1, or 15 for type 9.
                                                // Once stats[0] drops to 0, the step is cut at the
                                                // hit point and destroy(-1) is called.
                                                stats[0] -= (TileView.walls[wallOffset + 4] == 9 ? 15 : 1);
                                                if (stats[0] <= 0) {
                                                    stats[4] = wallHit[0] - posX;
                                                    stats[5] = wallHit[1] - posY;
                                                    destroy(-1);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Without a wall hit, a projectile not yet removed reports event
                                // 16 each tick; bombs (kind 7) only once their screen y is above
                                // 0.
                                if ((wallHit == null) && !hasFlag(1073741824) && ((kind != 7) || (TileView.screenY(posY) > 0))) {
                                    BaseScreen.sendEvent(16, this);
                                }
                            } else {
                                // Once travel reaches stats[10] the projectile is destroyed; it
                                // still moves this tick.
                                destroy(-1);
                            }
                        }
                        // A spawner ends the whole tick here, skipping later flags and the
                        // friendly block.
                        if (index == 6 && kind == 6) {
                            return;
                        }
                        // The old position feeds the stuck check below.
                        int oldX = posX;
                        int oldY = posY;
                        applyMovement();
                        switch (index) {
                            case 0:
                            case 1:
                            case 6:
                            case 7:
                                // Each moving soldier, object or pickup reports event 16, then is
                                // tested against barriers unless its velocity is zero.
                                BaseScreen.sendEvent(16, this);
                                if ((stats[4] == 0) && (stats[5] == 0)) {
                                    break;
                                }
                                // Barriers are TileView.platforms, six ints each like walls,
                                // skipped when the sixth is -1; the scan stops while bit 2048 (a
                                // forced walk) is set.
                                for (int barrier = TileView.platformCount - 1; (barrier >= 0) && (!hasFlag(2048)); barrier--) {
                                    int platformOffset = barrier * 6;
                                    if (TileView.platforms[platformOffset + 5] != -1) {
                                        int[] platform = {TileView.platforms[platformOffset + 0], TileView.platforms[platformOffset + 1],
                                            TileView.platforms[platformOffset + 2], TileView.platforms[platformOffset + 3]};
                                        int[] platformHit = findIntercept(platform[0], platform[1], platform[2], platform[3],
                                                false);
                                        if (platformHit != null) {
                                            boolean canPass = false;
                                            // stats[22] paces crossings: at 0 the unit may cross
                                            // once and it becomes -1; touching again at -1 (not
                                            // type 9), or any touch during knockback, sets 2,
                                            // which counts down to 0 before the next crossing.
                                            // Objects never cross.
                                            int barrierType = TileView.platforms[platformOffset + 4];
                                            if (index != 6 && barrierType != 9 && stats[22] < 0 || hasFlag(64)) {
                                                stats[22] = 2;
                                            } else if ((index != 6) && (stats[22] == 0)) {
                                                canPass = true;
                                                stats[22] = -1;
                                            }
                                            switch (barrierType) {
                                                // Types 1 to 8 let the friendly unit cross one way
                                                // at 10 px per tick (2560) when moving in the
                                                // allowed direction with its box inside the
                                                // barrier's span; 10 to 13 use the aggressive walk
                                                // action. Diagonal types 5 to 8 use 1810 per axis,
                                                // which is (2560 << 8) / 362 as in the firing code.
                                                case 1:
                                                case 10:
                                                    if ((friendly) && canPass && (stats[5] < 0) && (!hasFlag(64))
                                                            && (posX + bounds[0] - bounds[2] >= platform[0])
                                                            && (posX + bounds[0] + bounds[2] <= platform[2])) {
                                                        orderWalk(0, -2560, (barrierType == 10));
                                                        continue;
                                                    }
                                                // A failed check falls into the next case, whose own
                                                // type test stops it from matching, until the break
                                                // after case 8; the unit is then pushed out.
                                                case 2:
                                                case 11:
                                                    if ((friendly) && canPass && (stats[5] > 0)
                                                            && ((barrierType == 2) || (barrierType == 11)) && (!hasFlag(64))
                                                            && (posX + bounds[0] - bounds[2] >= platform[0])
                                                            && (posX + bounds[0] + bounds[2] <= platform[2])) {
                                                        orderWalk(0, 2560, (barrierType == 11));
                                                        continue;
                                                    }
                                                case 3:
                                                case 12:
                                                    if ((friendly) && canPass && (stats[4] < 0)
                                                            && ((barrierType == 3) || (barrierType == 12))
                                                            && (!hasFlag(64))
                                                            && (posY + bounds[1] - bounds[3] >= platform[1])
                                                            && (posY + bounds[1] + bounds[3]
                                                            <= platform[3])) {
                                                        orderWalk(-2560, 0, (barrierType == 12));
                                                        continue;
                                                    }
                                                case 4:
                                                case 13:
                                                    if ((friendly) && canPass && (stats[4] > 0)
                                                            && ((barrierType == 4) || (barrierType == 13))
                                                            && (!hasFlag(64))
                                                            && (posY + bounds[1] - bounds[3] >= platform[1])
                                                            && (posY + bounds[1] + bounds[3]
                                                            <= platform[3])) {
                                                        orderWalk(2560, 0, (barrierType == 13));
                                                        continue;
                                                    }
                                                case 5:
                                                    if ((friendly) && canPass && ((stats[4] > 0) || (stats[5] > 0))
                                                            && ((barrierType == 5)) && (!hasFlag(64))) {
                                                        orderWalk(1810, 1810, false);
                                                        continue;
                                                    }
                                                case 6:
                                                    if ((friendly) && canPass && ((stats[4] < 0) || (stats[5] < 0))
                                                            && ((barrierType == 6)) && (!hasFlag(64))) {
                                                        orderWalk(-1810, -1810, false);
                                                        continue;
                                                    }
                                                case 7:
                                                    if ((friendly) && canPass && ((stats[4] < 0) || (stats[5] > 0))
                                                            && ((barrierType == 7)) && (!hasFlag(64))) {
                                                        orderWalk(-1810, 1810, false);
                                                        continue;
                                                    }
                                                case 8:
                                                    if ((friendly) && canPass && ((stats[4] > 0) || (stats[5] < 0))
                                                            && ((barrierType == 8)) && (!hasFlag(64))) {
                                                        orderWalk(1810, -1810, false);
                                                        continue;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Push the unit back out of the barrier
                                            int newY;
                                            // Push-out: a barrier with both extents is diagonal
                                            // and the unit moves back by half the overlap on both
                                            // axes; a horizontal barrier pushes in y and a
                                            // vertical one in x, so the box edge ends on the
                                            // barrier line.
                                            if ((platform[2] - platform[0]) != 0) {
                                                if ((platform[3] - platform[1]) != 0) {
                                                    // mirror is the sign of travel, and hitIndex picks
                                                    // which coordinate of the hit point the box edge is
                                                    // measured against.
                                                    if ((platform[3] - platform[1]) <= 0 && stats[4] != 0) {
                                                        int mirror = (stats[4] < 0) ? -1 : 1;
                                                        int hitIndex;
                                                        int edge;
                                                        if (GameUtil.abs(platformHit[0] >> 8) - GameUtil.abs(((posX + bounds[0]) + (mirror * bounds[2])) >> 8) == 0) {
                                                            hitIndex = 1;
                                                            edge = mirror * (posY + bounds[1]) + bounds[3];
                                                        } else {
                                                            hitIndex = 0;
                                                            edge = mirror * (posX + bounds[0]) + bounds[2];
                                                        }
                                                        int shift = mirror * (edge - mirror * platformHit[hitIndex]) >> 1;
                                                        posX -= shift;
                                                        newY = posY - shift;
                                                    } else {
                                                        int mirror;
                                                        int rem2;
                                                        int newX;
                                                        if ((platform[3] - platform[1]) > 0) {
                                                            if (stats[4] != 0) {
                                                                mirror = (stats[4] < 0) ? -1 : 1;
                                                                int v, rem1;
                                                                if (GameUtil.abs(platformHit[0] >> 8) - GameUtil.abs(((posX + bounds[0]) + (mirror * bounds[2])) >> 8) == 0) {
                                                                    v = mirror * platformHit[1];
                                                                    rem1 = mirror * (posY + bounds[1]) - bounds[3];
                                                                } else {
                                                                    v = mirror * (posX + bounds[0]) + bounds[2];
                                                                    rem1 = mirror * platformHit[0];
                                                                }
                                                                rem2 = v - rem1;
                                                            } else {
                                                                int rem;
                                                                mirror = (stats[5] >= 0) ? 1 : -1;
                                                                int v, rem1;
                                                                if (GameUtil.abs(platformHit[0] >> 8) - GameUtil.abs(((posX + bounds[0]) - (mirror * bounds[2])) >> 8) == 0) {
                                                                    v = mirror * platformHit[1];
                                                                    rem1 = mirror * (posY + bounds[1]);
                                                                    rem = bounds[3];
                                                                } else {
                                                                    v = mirror * platformHit[0];
                                                                    rem1 = mirror * (posX + bounds[0]);
                                                                    rem = bounds[2];
                                                                }
                                                                rem2 = v - (rem1 + rem);
                                                            }
                                                            newX = posX - ((mirror * rem2) >> 1);
                                                        } else {
                                                            int rem;
                                                            mirror = (stats[5] >= 0) ? -1 : 1;
                                                            int v, rem1;
                                                            if (GameUtil.abs(platformHit[0] >> 8) - GameUtil.abs(((posX + bounds[0]) - (mirror * bounds[2])) >> 8) == 0) {
                                                                v = mirror * platformHit[1];
                                                                rem1 = mirror * (posY + bounds[1]);
                                                                rem = bounds[3];
                                                            } else {
                                                                v = mirror * platformHit[0];
                                                                rem1 = mirror * (posX + bounds[0]);
                                                                rem = bounds[2];
                                                            }
                                                            rem2 = v - (rem1 - rem);
                                                            newX = posX + ((mirror * rem2) >> 1);
                                                        }
                                                        posX = newX;
                                                        newY = posY + ((mirror * rem2) >> 1);
                                                    }
                                                } else {
                                                    // A horizontal barrier met while moving only in x
                                                    // pushes the box back so its leading edge sits on
                                                    // the barrier's end point.
                                                    if (stats[5] == 0) {
                                                        if (stats[4] > 0) {
                                                            posX -= (posX + bounds[0]) + bounds[2] - platform[0];
                                                            continue;
                                                        }
                                                        posX += platform[2] - (posX + bounds[0] - bounds[2]);
                                                        continue;
                                                    }
                                                    if (stats[5] > 0) {
                                                        newY = posY - ((posY + bounds[1] + bounds[3]) - platform[3]);
                                                    } else {
                                                        newY = posY + (platform[3] - (posY + bounds[1] - bounds[3]));
                                                    }
                                                }
                                            } else {
                                                // A vertical barrier met while moving in x pushes
                                                // the box off the line; moving only in y pushes it
                                                // off the barrier's end.
                                                if (stats[4] != 0) {
                                                    if (stats[4] > 0) {
                                                        posX -= (posX + bounds[0]) + bounds[2] - platform[2];
                                                        continue;
                                                    }
                                                    posX += platform[2] - (posX + bounds[0]) + bounds[2];
                                                    continue;
                                                }
                                                if (stats[5] <= 0) {
                                                    newY = posY - ((posY + bounds[1]) - bounds[3] - platform[3]);
                                                } else {
                                                    newY = posY + (platform[1] - (posY + bounds[1]) - bounds[3]);
                                                }
                                            }
                                            posY = newY;
                                        }
                                    }
                                }
                                // Without a forced walk, cover status and blocker are cleared
                                // after each move and event 32 is sent.
                                if (!hasFlag(2048)) {
                                    clearStatus(2);
                                    blocker = null;
                                    BaseScreen.sendEvent(32, this);
                                    break;
                                }
                                // During a forced walk the stuck check below is skipped.
                                break flags;
                            default:
                                break;
                        }
                        // Drop a waypoint already passed while stuck in place
                        if ((!friendly) && (index == 0) && (oldX == posX) && (oldY == posY)) {
                            // Every 15 ticks (stats[25]) an enemy that did not move checks whether
                            // the waypoint after the next one lies behind its facing and, if so,
                            // drops the next one. Example: facing 0 (+x) with that waypoint at vx
                            // -800 drops the first; fewer than two live waypoints drops the path.
                            if (stats[25] <= 0) {
                                int secondKey = 0;
                                int firstKey = -1;
                                while (true) {
                                    if (keys == null || secondKey >= keys.length) {
                                        secondKey = -1;
                                        break;
                                    }
                                    if (keys[secondKey] != -1) {
                                        if (firstKey != -1) {
                                            break;
                                        }
                                        firstKey = secondKey;
                                    }
                                    secondKey++;
                                }
                                if ((secondKey != -1) && (firstKey != -1)) {
                                    int vx = BaseScreen.pathNodes[keys[secondKey] - 1].entryCount - (posX + bounds[0]);
                                    int vy = BaseScreen.pathNodes[keys[secondKey] - 1].speed - (posY + bounds[1]);
                                    switch (stats[9]) {
                                        case 0:
                                            if (vx < 0) {
                                                keys[firstKey] = -1;
                                            }
                                            break;
                                        case 1:
                                            if (vy > 0) {
                                                keys[firstKey] = -1;
                                            }
                                            break;
                                        case 2:
                                            if (vx > 0) {
                                                keys[firstKey] = -1;
                                            }
                                            break;
                                        case 3:
                                            if (vy < 0) {
                                                keys[firstKey] = -1;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    keys = null;
                                }
                                stats[25] = 15;
                            } else {
                                stats[25]--;
                            }
                        }
                        break;
                    // Bit 2 is firing: a shot goes out when the cooldown stats[19] is -1, and at 0
                    // the burst count steps down.
                    case 2:
                        if (!hasFlag(32) && (canMove() || index == 2) && !isBusy()) {
                            if (stats[19] == -1) {
                                int spread = 0;
                                int xx = 0;
                                int yy = 0;
                                if (index == 2) {
                                    if (blocker != null) {
                                        if (blocker.leader == null) {
                                            // An emplacement whose gunner has no target fires
                                            // along its facing stats[10] at the projectile's
                                            // speed; with a target it aims at the gunner's target.
                                            int shotSpeed = unitTable[8][weaponTable[stats[15]][0]][4];
                                            // Direction codes: 0 +x, 1 -y, 2 -x, 3 +y; 4 +x -y, 5
                                            // -x -y, 6 -x +y, 7 +x +y. Diagonals split the length
                                            // as (shotSpeed << 8) / 362 per axis, so shotSpeed 3620 gives
                                            // 2560 on each.
                                            if (stats[10] >= 4) {
                                                xx = ((stats[10] != 6) && (stats[10] != 5)) ? 1 : -1;
                                                yy = (((stats[10] != 5) && (stats[10] != 4)) ? 1 : -1);
                                                xx = xx * ((shotSpeed << 8) / 362);
                                                yy = yy * ((shotSpeed << 8) / 362);
                                            } else if ((stats[10] != 2) && (stats[10] != 0)) {
                                                xx = 0;
                                                yy = (stats[10] != 1) ? shotSpeed : -shotSpeed;
                                            } else {
                                                xx = (stats[10] == 2) ? -shotSpeed : shotSpeed;
                                                yy = 0;
                                            }
                                        } else {
                                            xx = blocker.leader.posX + blocker.leader.bounds[0] - (posX + bounds[0]);
                                            yy = blocker.leader.posY + blocker.leader.bounds[1] - (posY + bounds[1]);
                                        }
                                    }
                                } else if (leader != null) {
                                    // Rocket type 9 aims at the lagged player position rather than
                                    // the current one.
                                    if (stats[15] == 9) {
                                        xx = positionHistory[4] + BaseScreen.player.bounds[0] - (posX + bounds[0]);
                                        yy = positionHistory[5] + BaseScreen.player.bounds[1] - (posY + bounds[1]);
                                    } else {
                                        xx = leader.posX + leader.bounds[0] - (posX + bounds[0]);
                                        yy = leader.posY + leader.bounds[1] - (posY + bounds[1]);
                                    }
                                } else {
                                    // Without a target the aim is one screen width or height ahead
                                    // along the facing.
                                    switch (stats[9]) {
                                        case 0:
                                            xx = GameCanvas.fixedWidth;
                                            break;
                                        case 1:
                                            yy = -GameCanvas.fixedHeight;
                                            break;
                                        case 2:
                                            xx = -GameCanvas.fixedWidth;
                                            break;
                                        case 3:
                                            yy = GameCanvas.fixedHeight;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                int sector = BaseScreen.sectorOf(xx, yy, (!friendly) && (hasFlag(1)));
                                // An emplacement turns to the aim sector and plays action 6.
                                if (index == 2) {
                                    stats[9] = sector;
                                    stats[10] = sector;
                                    queueAction(6);
                                }
                                stats[10] = sector;
                                // Example: sector 5 gives 90 * 1 + 45 = 135 degrees.
                                int angle = (90 * (stats[10] % 4)) + (stats[10] < 4 ? 0 : 45);
                                // Aim snapping applies to the friendly unit outside bit-512 mode
                                // and to enemies whose stats[14] is not 1 chasing a target in
                                // neither mode; other shots keep the exact direction and take its
                                // atan2 angle.
                                if (friendly && !hasFlag(512) || !friendly && stats[14] != 1 && !hasFlag(512) && leader != null
                                        && !leader.hasFlag(512) && !leader.hasFlag(256)) {
                                    // Snap the aim to the sector direction
                                    if (friendly ? TileView.ready
                                            : !hasFlag(512) && leader != null && !leader.hasFlag(512) && !leader.hasFlag(256)) {
                                        // Snaps to the sector while keeping the same approxDistance
                                        // length. Diagonal axes each get (dist << 8) / 362.
                                        int dist = GameUtil.approxDistance(xx, yy);
                                        if (sector > 3) {
                                            xx = (xx >= 0 ? 1 : -1) * (dist << 8) / 362;
                                            yy = (yy >= 0 ? 1 : -1) * (dist << 8) / 362;
                                        } else if ((sector != 2) && (sector != 0)) {
                                            xx = 0;
                                            yy = (yy < 0) ? -dist : dist;
                                        } else {
                                            xx = (xx < 0) ? -dist : dist;
                                            yy = 0;
                                        }
                                    }
                                } else {
                                    angle = GameUtil.atan2Degrees(-yy, xx);
                                }
                                int dist = GameUtil.approxDistance(xx, yy);
                                if (dist == 0) {
                                    dist = 1;
                                }
                                // The product is taken in long so length times offset cannot
                                // overflow int before dividing by dist. The result takes on the
                                // unitTable column 4 length.
                                xx = (int) ((long) unitTable[8][weaponTable[stats[15]][0]][4] * xx / dist);
                                yy = (int) ((long) unitTable[8][weaponTable[stats[15]][0]][4] * yy / dist);
                                // && binds tighter than ||. Types 2, 3 and 27 alternate: with
                                // straightShot set they fire straight, otherwise they fire a spread
                                // shot whose side flips with mirrored. Both flags are reset when
                                // flag 32 clears for types 2 and 3.
                                if (stats[15] != 2 && stats[15] != 3 && stats[15] != 27 || straightShot) {
                                    if (kind == 2 && stats[15] == 11) {
                                        // Kind 2 with type 11 drops its shot from
                                        // GameCanvas.longSideHalfFixed above the aim point stats[17],
                                        // stats[18].
                                        spawnChild(stats[17], stats[18] - GameCanvas.longSideHalfFixed, 0, GameCanvas.longSideHalfFixed, GameCanvas.longSideHalfFixed, 6, 3);
                                    } else {
                                        // straightShot flips for every weapon here, but only types
                                        // 2, 3 and 27 read it.
                                        straightShot = !straightShot;
                                        spawnChild(posX + bounds[0], posY + bounds[1], xx, yy, dist, weaponTable[stats[15]][0], (!friendly ? stats[9] : stats[10]));
                                    }
                                } else {
                                    // The spread shot rebuilds the aim angle from the scaled
                                    // vector, turns it by weaponTable column 5 degrees to one
                                    // side, and scales by the vector's pixel length.
                                    int angleNew = GameUtil.atan2Degrees(-yy, xx) + 180;
                                    int length = GameUtil.approxDistance(xx, yy) >> 8;
                                    spread = mirrored ? weaponTable[stats[15]][5] : -weaponTable[stats[15]][5];
                                    spawnChild(posX + bounds[0], posY + bounds[1], length * GameUtil.negatedCosOf(angleNew + spread),
                                            length * GameUtil.sinOf(angleNew + spread), dist, weaponTable[stats[15]][0], (!friendly ? stats[9] : stats[10]));
                                    mirrored = !mirrored;
                                    straightShot = !straightShot;
                                }
                                // Muzzle offsets come from dirOffsets row 0, or row 1 for type 27,
                                // indexed by facing stats[10].
                                int offsetRow = stats[15] != 27 ? 0 : 1;

                                // Muzzle effects: shotguns 4 and 5 get effect 77; types 2, 3 and
                                // 27 get 76 plus trail 81 stored in the new projectile's
                                // stats[11]; rifles 0 and 1 get 76 plus trail 78; destroy removes
                                // the trail of projectile kinds 0 and 1.
                                if (stats[15] != 0 && stats[15] != 1) {
                                    if (stats[15] != 27 && stats[15] != 2 && stats[15] != 3) {
                                        if (stats[15] == 4 || stats[15] == 5) {
                                            ParticlePool.spawnEffect(77, 3, posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                                    posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle);
                                        }
                                    } else {
                                        ParticlePool.spawnEffect(76, 3, posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                                posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle);
                                        // Stores the effect's return value in the child spawned
                                        // above, read back as units[unitCount - 1].
                                        BaseScreen.units[BaseScreen.unitCount - 1].stats[11] = ParticlePool.spawnEffect(81, 3,
                                                posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                                posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle + spread);
                                    }
                                } else {
                                    ParticlePool.spawnEffect(76, 3, posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                            posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle);
                                    BaseScreen.units[BaseScreen.unitCount - 1].stats[11] = ParticlePool.spawnEffect(78, 3,
                                            posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                            posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle + spread);
                                }

                                // Effect 73 plays above the shooter on every shot, but for rifles
                                // only on frames divisible by 3.
                                if (stats[15] != 0 && stats[15] != 1) {
                                    ParticlePool.spawnEffect(73, 3, posX, posY - 4000, 0);
                                } else if (GameCanvas.frameCounter % 3 == 0) {
                                    ParticlePool.spawnEffect(73, 3, posX, posY - 4000, 0);
                                }

                                // Types 4 and 5 add two more children at plus and minus weaponTable
                                // entry 5 around the reversed aim, each with flagsState bit 0 set.
                                if ((stats[15] == 4) || (stats[15] == 5)) {
                                    int angleNew = GameUtil.atan2Degrees(-yy, xx) + 180;
                                    int length = GameUtil.approxDistance(xx, yy) >> 8;
                                    int side = weaponTable[stats[15]][5];
                                    spawnChild(posX + bounds[0], posY + bounds[1], length * GameUtil.negatedCosOf(angleNew + side),
                                            length * GameUtil.sinOf(angleNew + side), dist, weaponTable[stats[15]][0], (friendly ? stats[10] : stats[9]));
                                    if ((stats[15] == 4) || (stats[15] == 5)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].animation.flagsState |= 1;
                                    }
                                    spawnChild(posX + bounds[0], posY + bounds[1], length * GameUtil.negatedCosOf(angleNew - side),
                                            length * GameUtil.sinOf(angleNew - side), dist, weaponTable[stats[15]][0], (!friendly ? stats[9] : stats[10]));
                                    if ((stats[15] == 4) || (stats[15] == 5)) {
                                        BaseScreen.units[BaseScreen.unitCount - 1].animation.flagsState |= 1;
                                    }
                                }

                                // The cooldown restarts from column 1 and the unit returns to walk
                                // or idle.
                                stats[19] = weaponTable[stats[15]][1];
                                if (hasFlag(1)) {
                                    queueAction(18);
                                } else {
                                    queueAction(6);
                                }
                            } else if (stats[19] == 0) {
                                // Triggers only on the step to exactly 0, so a burst count already
                                // at 0 or below never calls resetToIdle.
                                if (--stats[16] == 0) {
                                    resetToIdle();
                                }
                            }
                        }
                        break;
                    // Stance bits 4 and 8 end when stats[37] is 0 and the unit can move, with
                    // firing state and burst count reloaded.
                    case 4:
                    case 8:
                        if ((stats[37] == 0) && (canMove())) {
                            resetAction(true);
                            queueAction(6);
                        }
                        break;
                    // Bit 16 is the melee cooldown from meleeStrike, 7 ticks in stats[36].
                    case 16:
                        if (stats[36] == 0) {
                            clearFlags(16);
                            queueAction(6);
                        }
                        break;
                    case 32:
                        // Bit 32 is the burst pause; once stats[20] is done firing resumes with
                        // bit 2, and types 2 and 3 restart on a straight shot.
                        if (stats[20] == 0 && canMove()) {
                            clearFlags(32);
                            addFlags(2);
                            if ((stats[15] == 2) || (stats[15] == 3)) {
                                straightShot = true;
                                mirrored = false;
                            }
                        }
                        break;
                    case 64:
                        if (stats[21] == 0) {
                            // Leaves the engaged state. An entity whose stats[0] ran out during
                            // flag 64 gets destroy(-1) once the flag ends.
                            stats[11] = 0;
                            stopMoving();
                            clearFlags(64);
                            queueAction(hasFlag(1) ? 18 : 6);
                            if (stats[0] <= 0) {
                                destroy(-1);
                            }
                        }
                        break;
                    case 2048:
                        // Bit 2048 is the forced walk; a set bit 1 is cleared first and that tick
                        // the walk does not move.
                        if (hasFlag(1)) {
                            clearFlags(1);
                            break;
                        }
                        applyMovement();
                        // Tile under the box centre, one row up, for TileView.hasPair.
                        int indexQuadTileX = (posX + bounds[0]) >> 12;
                        int indexQuadTileY = ((posY + bounds[1]) >> 12) - 1;
                        if (stats[4] != 0) {
                            if ((stats[9] != 2) && (stats[9] != 0)) {
                                // For vertical facings the x speed is dropped once the y speed is
                                // within 256 of plus or minus 512.
                                if (GameUtil.abs(stats[5] - (stats[5] >= 0 ? 512 : -512)) <= 256) {
                                    stats[4] = 0;
                                }
                            } else {
                                // Along the facing axis the speed drops by 512 per tick, and is
                                // zeroed once abs of it is at most 256.
                                stats[4] -= (stats[4] < 0 ? -512 : 512);
                                // Example: 2560 falls to 2048, 1536, 1024, 512 and then 0.
                                if (GameUtil.abs(stats[4]) <= 256) {
                                    stats[4] = 0;
                                }
                            }
                        }
                        if (stats[5] != 0) {
                            // For other facings the y speed is dropped once the x speed is at most
                            // 256.
                            if ((stats[9] != 1) && (stats[9] != 3)) {
                                if (GameUtil.abs(stats[4]) <= 256) {
                                    stats[5] = 0;
                                }
                            } else {
                                stats[5] -= (stats[5] >= 0 ? 512 : -512);
                                if (GameUtil.abs(stats[5]) <= 256) {
                                    stats[5] = 0;
                                }
                            }
                        }
                        // On a hasPair tile the speed is set back to 1810 on the walked axis, or
                        // on both axes for diagonal facings 4 to 7.
                        if (TileView.hasPair(indexQuadTileX, indexQuadTileY)) {
                            boolean xNonNegative = stats[4] >= 0;
                            boolean yNonNegative = stats[5] >= 0;
                            if (GameUtil.abs(stats[4]) > 0
                                    && GameUtil.abs(stats[5]) > 0
                                    && ((stats[9] == 6) || (stats[9] == 5) || (stats[9] == 7) || (stats[9] == 4))) {
                                stats[4] = xNonNegative ? 1810 : -1810;
                                stats[5] = yNonNegative ? 1810 : -1810;
                            } else if (GameUtil.abs(stats[4]) > 0 && (stats[9] == 2 || stats[9] == 0)) {
                                stats[4] = xNonNegative ? 1810 : -1810;
                                stats[5] = 0;
                            } else {
                                stats[5] = yNonNegative ? 1810 : -1810;
                                stats[4] = 0;
                            }
                        }
                        // When abs of a speed is between 256 and 512, it takes one
                        // extra step of 512 on that axis alone. The other axis is saved and
                        // restored around the move.
                        if (GameUtil.abs(stats[4]) > 256
                                && GameUtil.abs(stats[4]) < 512) {
                            stats[4] = (stats[4] > 0 ? 512 : -512);
                            int savedY = stats[5];
                            stats[5] = 0;
                            applyMovement();
                            stats[5] = savedY;
                        }
                        if (GameUtil.abs(stats[5]) > 256
                                && GameUtil.abs(stats[5]) < 512) {
                            stats[5] = (stats[5] <= 0 ? -512 : 512);
                            int savedX = stats[4];
                            stats[4] = 0;
                            applyMovement();
                            stats[4] = savedX;
                        }
                        // The walk ends when both speeds are at most 256: bit 4096 for 2 ticks
                        // (stats[27]) with action 74, or idle 6 when facing up with a view id of
                        // 82 or more.
                        if (GameUtil.abs(stats[4]) <= 256
                                && GameUtil.abs(stats[5]) <= 256) {
                            stopMoving();
                            clearFlags(2048);
                            addFlags(4096);
                            stats[27] = 2;
                            queueAction((stats[9] == 1 && animation.viewId >= 82) ? 6 : 74);
                        }
                        break;
                    case 4096:
                        // Bit 4096 ends when stats[27] runs out and the unit idles.
                        if (stats[27] == 0) {
                            clearFlags(4096);
                            queueAction(6);
                        }
                        break;
                    case 8192:
                        // Bit 8192 regenerates 2 hit points every third frame, capped at stats[1];
                        // clampToRange uses the current value as floor, so 39 of 40 becomes 40.
                        if ((GameCanvas.frameCounter % 3) == 0 && canMove()) {
                            stats[0] = GameUtil.clampToRange(stats[0] + 2, stats[0], stats[1]);
                        }
                        break;
                    case 16384:
                        // Bit 16384 is the pickup pause, 4 ticks in stats[28] from takePickup.
                        if (stats[28] == 0) {
                            clearFlags(16384);
                            queueAction(6);
                        }
                        break;
                    case 1073741824:
                        // stats[2] counts down only for the indexes listed at the top. When it
                        // reaches 0, index 0 entities of nonzero kind without status 16384 add to
                        // levelData[0] before onTurnEnd.
                        if (stats[2] == 0) {
                            if (index == 0 && kind != 0 && !hasStatus(16384)) {
                                BaseScreen.levelData[0]++;
                            }
                            onTurnEnd();
                        } else if (index == 0 && stats[2] < 15) {
                            animation.flagsState |= 0b0000000000000010;
                            if (effect != null) {
                                effect.flagsState |= 0b0000000000000010;
                            }
                        }
                        if (index == 0) {
                            queueAction(2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (friendly) {
            // Friendly units strike the entity returned by BaseScreen.sendEvent(128), unless flag 16 is
            // set.
            Tables target = BaseScreen.sendEvent(128, this);
            if (target != null) {
                if (!hasFlag(16)) {
                    meleeStrike(target, target.posX -
                            posX, target.posY - posY);
                }
            }
            // The friendly unit regains 2 hit points each tick when not targeted (status 1) or
            // when in bit-256 mode, capped at stats[1].
            if (((!hasStatus(1)) || (hasFlag(256))) && canMove()) {
                stats[0] = GameUtil.clampToRange(stats[0] + 2, stats[0], stats[1]);
            }
        }
    }

    public final void setStatus(int i) {
        statusBits |= i;
    }

    public final void addFlags(int i) {
        flagBits |= i;
    }

    public final void clearFlags(int i) {
        flagBits &= ~i;
    }

    public final void clearStatus(int i) {
        statusBits &= ~i;
    }

    /**
     * Drops the target and clears its status 1, the reticle marker draw shows.
     */
    private void detachLeader() {
        if(leader != null) {
            leader.clearStatus(1);
            leader = null;
        }
    }

    /**
     * Classes 0, 2, 7 and 8 store posX, posY as the sprite centre; loadAnimation and draw decide
     * from this whether half the sprite size is added or taken off.
     */
    public final boolean isCentered() {
        if(index == 0 || index == 8 || index == 7 || index == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bits 2, 4, 8 and 16 are the firing, stance and melee poses queueAction maps.
     */
    private boolean hasMoveFlags() {
        if(hasFlag(2) || hasFlag(4) || hasFlag(8) || hasFlag(16)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Projectile hit, never from an object.
     */
    public final void takeHit(int sourceKind, boolean strong, int pushX, int pushY) {
        takeHit(sourceKind, strong, false, pushX, pushY);
    }

    public final boolean isBusy() {
        // 22592 is 16384 + 4096 + 2048 + 64, so any one of those bits makes the entity busy;
        // takePickup sets 16384, which leaves it busy.
        if(hasFlag(22592)) {
            return true;
        }
        return false;
    }

    public final boolean interactWith(Tables other) {
        return interactWith(other, 0, false);
    }

    /**
     * range is the contact margin in pixels.
     */
    public final boolean interactWith(Tables other, int range) {
        return interactWith(other, range, false);
    }

    public static String debugString() {
        return "NO-DEBUG-STRING";
    }

    /**
     * A tile group that is active and not ended by bit 30 or 31.
     */
    public final boolean isLiveTileGroup() {
        if(active && index == 4 && !hasFlag(Integer.MIN_VALUE) && !hasFlag(1 << 30)) {
            return true;
        }
        return false;
    }

    /**
     * Kinds 26 and up that are active and in play; the same test gates contact damage, wrecking
     * and the wreck delay.
     */
    public final boolean isDestructibleObject() {
        if(active && index == 6 && kind >= 26 && inPlay) {
            return true;
        }
        return false;
    }

    /**
     * An active soldier in play without the removal bits 30 and 31.
     */
    public final boolean canMove() {
        if(active && index == 0 && !hasFlag(1 << 30) && !hasFlag(1 << 31) && inPlay) {
            return true;
        }
        return false;
    }

    public final boolean hasFlag(int i) {
        if((flagBits & i) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasStatus(int i) {
        if((statusBits & i) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps an offset to facing 0 (+x), 2 (-x), 3 (+y) or 1 (-y) by the larger axis. Example: (3,
     * -5) gives 1 and (-6, 2) gives 2.
     */
    public static int compareDirection(int dx, int dy) {
        // A tie in tile direction falls to the dy branch, returning 3 or 1.
        if(GameUtil.abs(dx) > GameUtil.abs(dy)) {
            if(dx > 0) {
                return 0;
            } else {
                return 2;
            }
        }
        if(dy > 0) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Reads a packed int array from s at startPos: the first char is the count, the second a bit
     * width, then one char per entry. Entries above (1 << width) - 1 become mask - entry, which is
     * negative; with width 4 the mask is 15 and an entry of 20 reads as -5.
     */
    public static int[] decodeArray(int startPos, String s) {
        char length = s.charAt(startPos++);
        int bitMask = (1 << s.charAt(startPos++)) - 1;
        int result[] = new int[length];   //read array of 'length' signed integers
        for(int i = 0; i < length; i++) {
            int entry = s.charAt(startPos++);
            if(entry > bitMask) {
                entry = bitMask - entry;
            }
            result[i] = entry;
        }
        return result;
    }

    // Returns j, -j or 0 depending on the facing (stats[10], else stats[9]) and the axis i
    public final int applyDirection(int i, int j) {
        if(stats[10] != -1) {
            if(stats[10] == 0 && i == 0) {
                return j;
            }
            if(stats[10] == 1 && i == 1) {
                return -j;
            }
            if(stats[10] == 2 && i == 0) {
                return -j;
            }
            if(stats[10] == 3 && i == 1) {
                return j;
            } else {
                return 0;
            }
        }
        // Without an override, stats[9] decides the same way; facing 1 on axis 1 with j 5 gives
        // -5.
        if(stats[9] == 0 && i == 0) {
            return j;
        }
        if(stats[9] == 1 && i == 1) {
            return -j;
        }
        if(stats[9] == 2 && i == 0) {
            return -j;
        }
        if(stats[9] == 3 && i == 1) {
            return j;
        } else {
            return 0;
        }
    }

    public final void linkDirection(int newFacing) {
        // The listed kind and direction pairs are refused and nothing changes. Otherwise both
        // entities take newFacing as base and override facing. Needs a non-null blocker with stats.
        if((blocker.kind == 0 && newFacing == 1 || blocker.kind == 1 && newFacing == 3 || blocker.kind == 2 && newFacing == 0 || blocker.kind == 3 && newFacing == 2) ? false : true) {
            blocker.stats[9] = newFacing;
            blocker.stats[10] = newFacing;
            stats[9] = newFacing;
            stats[10] = newFacing;
            blocker.addFlags(2);
        }
    }

    /**
     * Ends a burst: loads the pause from column 3 into stats[20] and the burst count from column
     * 2, swaps firing bit 2 for pause bit 32, and with a target copies the override facing and
     * queues action 86. Example: rifle type 0 pauses 8 ticks and reloads 6 shots.
     */
    private void resetToIdle() {
        stats[20] = weaponTable[stats[15]][3];
        stats[0x10] = weaponTable[stats[15]][2];
        addFlags(32);
        clearFlags(2);
        if(leader != null) {
            if(stats[10] != -1) {
                stats[9] = stats[10];
            }
            queueAction(86);
        }
    }

    /**
     * Drops firing state: clears bits 2 to 32 (62) and the facing override, and refills the burst
     * count with reloadBurst. Outside both mode bits it queues walk 18, action 89 for type 11
     * without status 16384, or idle 6.
     */
    public final void resetAction(boolean reloadBurst) {
        // Enemy special weapons (type 6 and up) keep their cooldown and pause through a reset.
        if(stats[15] < 6 || friendly) {
            stats[0x13] = -1;
            stats[20] = 0;
        }
        stats[10] = -1;
        if(reloadBurst) {
            stats[0x10] = weaponTable[stats[15]][2];
        }
        clearFlags(62);
        if(!hasFlag(512) && !hasFlag(256)) {
            int nextAction;
            if(hasFlag(1)) {
                nextAction = 18;
            } else if(stats[15] == 11 && !hasStatus(16384)) {
                nextAction = 89;
            } else {
                nextAction = 6;
            }
            queueAction(nextAction);
        }
    }

    /**
     * Empties the slot: unlinks the leader, clearing its status 1 unless this is a projectile,
     * drops blocker, clears ids, bits, position, boxes, stats and keys, and frees both views.
     */
    public final void reset() {
        if(leader != null) {
            if(index != 8) {
                leader.clearStatus(1);
            }
            leader = null;
        }
        if(blocker != null) {
            blocker = null;
        }
        index = -1;
        kind = -1;
        groupId = -1;
        flagBits = 0;
        statusBits = 0;
        // The chained assignment zeroes the four position fields and starts i at 0 for the box
        // loop.
        int i = posX = posY = spriteHalfWidth = spriteHalfHeight = 0;
        for(; i < 4; i++) {
            bounds[i] = altExtents[i] = 0;
        }
        drawLayer = -1;
        friendly = false;
        active = false;
        inPlay = false;
        stats = null;
        keys = null;
        if(animation != null) {
            animation = TileView.findAndDestroy(animation);
        }
        if(effect != null) {
            effect = TileView.findAndDestroy(effect);
        }
    }

    /**
     * Final step of an entity: tickTimers calls it when destroy's countdown ends, and takePickup
     * calls it for the pickup consumed.
     */
    public final void onTurnEnd() {
        // Setting bit 31 blocks canMove, isLiveTileGroup and all index 0 actions but 2.
        addFlags(Integer.MIN_VALUE);
        // The friendly unit's end loads cursor view 3 and moves GameCanvas to state 6, once.
        if(friendly && GameCanvas.screenState != 6) {
            BaseScreen.cursorSprite = TileView.createView(3);
            GameCanvas.nextState = 6;
        }
        if(index == 4) {
            GameCanvas.sendEvent(1048576, this);
            TileView.redrawTiles();
        }
        // A placed charge (pickup kind 12) whose group matches the active unit's, or is 5000,
        // detonates into a kind-10 blast child and reports event 512; each detonation lowers
        // armedCharges and clears activeUnit at zero.
        if(index == 7 && kind == 12 && (GameCanvas.activeUnit != null && groupId == GameCanvas.activeUnit.groupId || groupId == 5000) && inPlay) {
            Tables child = spawnChild(posX, posY, 0, 0, 0, 10, -1);
            if(child != null) {
                child.inPlay = true;
                GameCanvas.sendEvent(512, child);
            }
            if(--GameCanvas.armedCharges <= 0) {
                GameCanvas.activeUnit = null;
            }
        }
        if(this == GameCanvas.activeShot) {
            GameCanvas.activeShot = null;
        }
    }

    /**
     * Applies pickup to this soldier, ends the pickup through onTurnEnd, and gives this unit a
     * 4-tick pause (bit 16384, stats[28]) with action 58.
     */
    public final void takePickup(Tables pickup) {
        resetAction(true);
        // pickup.kind 0-5 sets stats[15], 6-11 sets the active skill, 12-13 adds to a drag amount, 14
        // counts pickups.
        switch(pickup.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                stats[15] = pickup.kind;
                // A new weapon starts with a full burst.
                stats[0x10] = weaponTable[stats[15]][2];
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                GameCanvas.activeSkill = pickup.kind;
                // Special ammo comes from weaponTable column 4: grenade 5, rocket 3, piercing gun
                // 10.
                GameCanvas.skillAmmo = weaponTable[GameCanvas.activeSkill][4];
                break;

            case 12:
            case 13:
                int i;
                // A zero pickup.stats[3] counts as 1; pickup.stats must be non-null here.
                if(pickup.stats[3] != 0) {
                    i = pickup.stats[3];
                } else {
                    i = 1;
                }
                // The same kind again combines the running amount through GameUtil.clampToRange; a
                // different kind restarts it at i.
                if(GameCanvas.carriedKind == pickup.kind) {
                    // Example: 8 carried plus 3 gives 9, the cap.
                    GameCanvas.carriedCount = GameUtil.clampToRange(GameCanvas.carriedCount + i, GameCanvas.carriedCount, 9);
                    break;
                }
                GameCanvas.carriedKind = pickup.kind;
                GameCanvas.carriedCount = i;
                break;

            case 14:
                GameCanvas.pickupsTaken++;
                // At most six group ids are recorded.
                if(GameCanvas.extraCount < 6 && pickup.groupId > 0) {
                    GameCanvas.actionSlots[GameCanvas.extraCount++] = pickup.groupId;
                }
                // Requiring TileView.pickupCount > 0 keeps an empty count from granting the bonus.
                if(GameCanvas.pickupsTaken == TileView.pickupCount && TileView.pickupCount > 0) {
                    GameCanvas.messageId = 20;
                    GameCanvas.eventPending = true;
                    GameCanvas.levelData[6] += 2500;
                    GameCanvas.money += 2500;
                }
                break;
        }
        pickup.onTurnEnd();
        stopMoving();
        stats[28] = 4;
        addFlags(16384);
        queueAction(58);
    }

    /**
     * Sets this slot up as class index and row kind from unitTable; flagA to flagD become soldier
     * or object settings. initialFlags and initialStatus are ORed in, and initialAction and layer,
     * when not -1, replace the action and draw layer chosen by class.
     */
    public final void init(int index, int kind, int groupId, int posX, int posY, int flagA, int flagB, int flagC, int flagD, int initialFlags, int initialStatus, int initialAction, int facing, int layer) {
        friendly = false;
        active = true;
        drawLayer = 2;
        spriteHalfWidth = spriteHalfHeight = 0;
        this.index = index;
        this.kind = kind;
        int row[] = unitTable[this.index][this.kind];
        switch(this.index) {
            case 0:
                // Soldier: weapon from column 1, burst from the weapon, home at the spawn point,
                // hit points and maximum from column 3, fire lane from weapon column 9, speed from
                // column 5.
                stats = new int[39];
                inPlay = true;
                stats[15] = row[1];
                stats[0x10] = weaponTable[stats[15]][2];
                stats[7] = posX;
                stats[8] = posY;
                // flagA to flagD land in stats[11], [14], [13] and [12]: the engaged state and the
                // modes the AI reads.
                stats[0xb] = flagA;
                stats[0xe] = flagB;
                stats[0xd] = flagC;
                stats[0xc] = flagD;
                stats[0] = stats[1] = row[3];
                stats[31] = weaponTable[stats[15]][9];
                stats[6] = row[5];
                switch(this.kind) {
                    case 0:
                        friendly = true;
                        // The player's start special from column 2 becomes GameCanvas.activeSkill,
                        // with its ammo when it is not -1.
                        GameCanvas.activeSkill = row[2];
                        if(GameCanvas.activeSkill != -1) {
                            GameCanvas.skillAmmo = weaponTable[GameCanvas.activeSkill][4];
                        }
                        loadAnimation(row[0]);
                        effect = TileView.createView(0);
                        break;

                    case 1:
                        stats[9] = 3;
                        loadAnimation(row[0]);
                        break;

                    default:
                        stats[9] = 3;
                        // Soldiers of kind 2 and up draw body view 14 with their row view as
                        // overlay.
                        loadAnimation(14);
                        effect = TileView.createView(row[0]);
                        break;
                }
                // A type-11 shooter starts its aim point at its own box centre; loadAnimation
                // above has already set bounds.
                if(stats[15] == 11) {
                    stats[0x11] = posX + bounds[0];
                    stats[18] = posY + bounds[1];
                }
                if(facing != -1) {
                    stats[9] = facing;
                }
                // Idle action 6; a given initialAction replaces it below.
                queueAction(6);
                break;

            case 2:
                stats = new int[21];
                loadAnimation(row[0]);
                inPlay = true;
                stats[15] = row[1];
                // Emplacement hit points come from column 2 and its facing, base and override,
                // from column 4.
                stats[0] = stats[1] = row[2];
                stats[3] = row[3];
                stats[9] = stats[10] = row[4];
                queueAction(2);
                break;

            case 4:
                stats = new int[4];
                loadAnimation(row[0]);
                // Tile groups load no view; column 0, 20, is their hit points.
                stats[1] = stats[0] = row[0];
                break;

            case 6:
                stats = new int[16];
                // Objects with view -1 get none and draw nothing.
                if(row[0] != -1) {
                    loadAnimation(row[0]);
                    queueAction(row[1]);
                }
                stats[0xe] = flagB;
                stats[0xd] = flagC;
                stats[0xc] = flagD;
                stats[0] = row[4];
                stats[1] = row[4];
                drawLayer = row[2];
                // -1 means no wreck delay is pending.
                stats[9] = -1;
                break;

            case 7:
                stats = new int[4];
                loadAnimation(row[0]);
                queueAction(row[1]);
                drawLayer = 1;
                break;

            default:
                break;

            case 8:
                // Projectile: bit 1 moving, status 8 when explosive, origin in stats[7], [8], a
                // wall budget of 6 in stats[0], damage in stats[1], range in stats[10], speed in
                // stats[6], and the trail slot stats[11] cleared.
                stats = new int[13];
                loadAnimation(row[0]);
                inPlay = true;
                addFlags(1);
                if(row[1] == 1) {
                    setStatus(8);
                }
                stats[7] = posX;
                stats[8] = posY;
                stats[1] = row[2];
                stats[0] = 6;
                stats[10] = row[3];
                stats[6] = row[4];
                stats[0xb] = 0;
                if(facing != -1) {
                    stats[9] = facing;
                }
                break;
        }
        this.groupId = groupId;
        this.posX = posX;
        this.posY = posY;
        // Applied after the switch, so initialAction overrides any action queued there and layer overrides
        // drawLayer.
        addFlags(initialFlags);
        setStatus(initialStatus);
        if(initialAction != -1) {
            queueAction(initialAction);
        }
        if(layer != -1) {
            drawLayer = layer;
        }
    }

    /**
     * Creates view i and derives the half sizes and both boxes: bounds from sequence 0's point and
     * shape, altExtents from sequence 1's. Non-centered entities, except object kinds 2, 3 and 6
     * to 26, get the half size added so offsets count from their corner; view 1 gives a zero
     * bounds box. Example: a 24 px shape gives bounds[2] = 12 << 8 = 3072.
     */
    private void loadAnimation(int i) {
        if(index != 4) {
            animation = TileView.createView(i);
            spriteHalfWidth = animation.getCharWidth() << 8 >> 1;
            spriteHalfHeight = animation.getCharHeight() << 8 >> 1;
            boolean flag = index == 6 && kind != 1 && kind != 5 && kind != 0 && kind != 4 && kind < 27;
            animation.setAnimation(0);
            bounds[0] = i == 1 ? 0 : (animation.getPointX() << 8) + (!isCentered() && !flag ? spriteHalfWidth : 0);
            bounds[1] = i == 1 ? 0 : (animation.getPointY() << 8) + (!isCentered() && !flag ? spriteHalfHeight : 0);
            bounds[2] = i == 1 ? 0 : animation.getShapeWidth() >> 1 << 8;
            bounds[3] = i == 1 ? 0 : animation.getShapeHeight() >> 1 << 8;
            animation.setAnimation(1);
            altExtents[0] = (animation.getPointX() << 8) + (!isCentered() && !flag ? spriteHalfWidth : 0);
            altExtents[1] = (animation.getPointY() << 8) + (!isCentered() && !flag ? spriteHalfHeight : 0);
            altExtents[2] = animation.getShapeWidth() >> 1 << 8;
            altExtents[3] = animation.getShapeHeight() >> 1 << 8;
            // Every load ends on action 2; init may then queue its own action.
            queueAction(2);
        }
    }

    /**
     * Turns actionId into a sequence on the class's view: objects and pickups use it as given,
     * projectiles add facing, emplacements add facing times 4 plus a weapon or kind step, and
     * soldiers add facing or apply the pose rules below.
     */
    public final void queueAction(int actionId) {
        switch(index) {
            case 5:
                animation.setAnimation(actionId);
                break;

            default:
                break;

            case 0:
                // A soldier with bit 30 or 31 only accepts action 2.
                if(hasFlag(Integer.MIN_VALUE) || hasFlag(1 << 30)) {
                    if(actionId != 2) {
                        break;
                    }
                }
                // Kind 2 uses sequence 9 for idle and aiming actions and 5 for action 2; any other
                // action adds its facing, turned into 10 plus the override while firing (bit 2).
                if(kind == 2) {
                    if(actionId == 6 && !hasFlag(2) || actionId == 86 || actionId == 89 || actionId == 54) {
                        animation.setAnimation(9);
                        if(effect != null) {
                            effect.setAnimation(9);
                        }
                        break;
                    }
                    if(actionId != 2) {
                        if(hasFlag(2)) {
                            actionId = 10;
                        }
                        animation.setAnimation(hasFlag(2) ? actionId + stats[10] : actionId + stats[9]);
                        if(effect != null) {
                            effect.setAnimation(hasFlag(2) ? actionId + stats[10] : actionId + stats[9]);
                        }
                        break;
                    } else {
                        animation.setAnimation(5);
                        if(effect != null) {
                            effect.setAnimation(5);
                        }
                        break;
                    }
                }
                // Facing override stats[10] of -1 (set by resetAction) skips the move views. Bit
                // checks run in order, so bit 16 wins over 8, 8 over 4, and 4 over 2. Example: actionId =
                // 6, stats[10] = 1 with bit 2 gives 11; adding bit 1 with stats[9] = 2 gives 27.
                if(hasMoveFlags() && stats[10] != -1 && !isBusy()) {
                    if(hasFlag(2)) {
                        actionId = 4 + actionId + stats[10];
                        if(hasFlag(1)) {
                            actionId += stats[9] * 8;
                        }
                    }
                    if(hasFlag(4)) {
                        actionId = 94 + stats[10];
                    }
                    if(hasFlag(8)) {
                        actionId = 102 + stats[10];
                    }
                    if(hasFlag(16)) {
                        actionId = 78 + stats[10];
                    }
                    animation.setAnimation(actionId);
                    if(effect != null) {
                        effect.setAnimation(actionId);
                    }
                } else {
                    animation.setAnimation(actionId + stats[9]);
                    if(effect != null) {
                        effect.setAnimation(actionId + stats[9]);
                    }
                }
                break;

            case 6:
                animation.setAnimation(actionId);
                break;

            case 7:
                animation.setAnimation(actionId);
                break;

            case 8:
                animation.setAnimation(actionId + stats[9]);
                break;

            case 2:
                if(blocker != null) {
                    // Manned: facing picks a block of four; enemy gunners with weapon 1, 3 or 5
                    // add 1, or 3 when their stats[13] is 1, and 7 or 9 add 2. Example: action 2,
                    // facing 2, gunner type 3 in mode 0 gives 2 + 8 + 1 = 11.
                    actionId += stats[9] * 4;
                    if(!blocker.friendly) {
                        switch(blocker.stats[15]) {
                            default:
                                break;

                            case 1:
                            case 3:
                            case 5:
                                if(blocker.stats[0xd] == 1) {
                                    actionId += 3;
                                } else {
                                    actionId++;
                                }
                                break;

                            case 7:
                            case 9:
                                actionId += 2;
                                break;
                        }
                    }
                } else {
                    // Unmanned emplacements step by kind: 0 adds 3, 1 adds 1, 2 adds 2, 3 nothing.
                    switch(kind) {
                        default:
                            break;

                        case 2:
                            actionId += 2;
                            break;

                        case 0:
                            actionId += 3;
                            break;

                        case 1:
                            actionId++;
                            break;
                    }
                }
                animation.setAnimation(actionId);
                break;
        }
    }
}
