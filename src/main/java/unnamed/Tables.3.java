package unnamed;

public final class Tables {
    public static final int[] Command = new int[6];
    public static final int[][][] frameTable;
    public static final int[][][] secondaryTable;
    public TileView animation;
    public Tables leader;
    public int index = -1;
    public boolean friendly;
    public TileView secondaryView;
    public boolean active;
    public Tables blocker;
    public int kind = -1;
    // collision box (offsetX, offsetY, halfWidth, halfHeight)
    public int[] bounds;
    // alternate collision box, same layout as bounds
    public int[] altExtents;
    public boolean active2;
    public int groupId = -1;
    public boolean enabled;
    public int posX;
    public int[] stats;
    public int posY;
    public int[] keys;
    public int depth;
    public int dirY;
    public int lastState = -1;
    public int slot;

    public final void update(int targetIdx) {
        // -1 means no target. stats[2] then becomes 0, unless a case below gives its own default,
        // 30 for index 0 or 15 for index 8.
        boolean frame4MissedSquare = targetIdx == -1;
        addFlags(1073741824);
        clearFlags(1);
        removeFlags(1);
        this.stats[2] = frame4MissedSquare ? 0 : targetIdx;
        // At most 6 group ids are queued in actionSlots; any beyond that are dropped.
        if (hasFlag(65536) && this.groupId > 0 && BaseScreen.extraCount < 6) {
            BaseScreen.actionSlots[BaseScreen.extraCount++] = this.groupId;
        }
        switch (this.index) {
            case 0: {
                setAlerted(true);
                this.keys = null;
                if (frame4MissedSquare) {
                    targetIdx = 30;
                }
                this.stats[2] = targetIdx;
                this.lastState = 1;
                setState(2);
                this.stats[29] = 0;
                resetMovement();
                if (this.groupId != 0) {
                    // find the group's owner unit (kind 6) with the same group id
                    int p = 0;
                    // The search starts at 0, but the test below requires p > 0, so a matching
                    // owner at slot 0 is never updated.
                    while (p < BaseScreen.energy && (BaseScreen.units[p].kind != 6 || BaseScreen.units[p].groupId != this.groupId)) {
                        p++;
                    }
                    if (p > 0 && p < BaseScreen.energy && !BaseScreen.units[p].hasFlag(32768)) {
                        // When stats[4] is still equal to stats[3], before the first decrement,
                        // the owner's stats[2] is first reset from stats[1].
                        if (BaseScreen.units[p].stats[4] == BaseScreen.units[p].stats[3]) {
                            BaseScreen.units[p].stats[2] = BaseScreen.units[p].stats[1];
                        }
                        BaseScreen.units[p].stats[4]--;
                    }
                }
                if (!this.friendly) {
                    if (this.blocker == null && this.kind != 15 && this.kind != 2 && BaseScreen.matchesRange(7, this.stats[15] - 1, -1, this.posX, this.posY + 1)) {
                        BaseScreen.units[BaseScreen.energy - 1].active2 = true;
                    }
                    BaseScreen.ammo += frameTable[0][this.kind][4];
                    BaseScreen.levelData[6] += frameTable[0][this.kind][4];
                }
                break;
            }

            case 4: {
                int[] path = this.keys;
                // The path is laid out as triples (x, y, tile index). Entries whose tile index is
                // -1 are skipped, and positions are shifted left by 12 (times 4096) before the cue
                // is played.
                for (int i = path.length / 3; --i >= 0; ) {
                    int objIndex = path[i * 3 + 2];
                    int otx = path[i * 3 + 0];
                    int oty = path[i * 3 + 1];
                    if (objIndex != -1) {
                        TileView.playCue(TileView.getTileDirection(objIndex), otx << 12, oty << 12, true);
                    }
                }
                int openTiles = markWaypoints(false);
                // Each reset tile scores 15, so 4 tiles add 60 to both ammo and levelData[6].
                BaseScreen.ammo += openTiles * 15;
                BaseScreen.levelData[6] += openTiles * 15;
                BaseScreen.levelData[2]++;
                TileView.setScrollVelocity(18, 2);
                GameCanvas.requestVibration(700);
                BaseScreen.createEntityById(8388608);
                TileView.drawLayerRow();
                break;
            }

            case 6:
                if (canAct()) {
                    this.animation = TileView.findAndDestroy(this.animation);
                    setAnimation(1);
                    switch (this.kind) {
                        case 27:
                            if (this.stats[15] > 0) {
                                BaseScreen.createEntityAt(8192, this.stats[15]);
                            }
                            // falls through
                        case 26:
                        case 30:
                            this.animation.setViewId(3);
                            break;

                        case 28:
                        case 29:
                            this.animation.setViewId(0);
                            break;

                        case 31:
                        case 32:
                            BaseScreen.comboCount++;
                            if (BaseScreen.extraCount < 6 && this.groupId > 0) {
                                BaseScreen.actionSlots[BaseScreen.extraCount++] = this.groupId;
                            }
                            // The bonus uses ==, so it is paid only on the hit that makes
                            // comboCount equal countA, and never when countA is 0.
                            if (BaseScreen.comboCount == TileView.countA && TileView.countA > 0) {
                                BaseScreen.countdown2 = 21;
                                BaseScreen.eventPending = true;
                                BaseScreen.ammo += 5000;
                                BaseScreen.levelData[6] += 5000;
                            }
                            break;

                        default:
                            break;
                    }
                    // Kinds 31 and below spawn this effect; kind 32 does not.
                    if (this.kind < 32) {
                        BaseScreen.createEntity(512, this);
                        TileView.setScrollVelocity(30, 3);
                    }
                }
                break;

            case 8: {
                if (frame4MissedSquare) {
                    targetIdx = 15;
                }
                this.stats[2] = targetIdx;
                this.animation = TileView.findAndDestroy(this.animation);
                if (!hasFlag(8)) {
                    if (this.kind == 0 || this.kind == 1) {
                        ParticlePool.remove(this.stats[11]);
                    }
                    if (hasFlag(4194304)) {
                        setAnimation(25);
                        this.animation.setViewId(0);
                        int angle = GameUtil.atan2Degrees(-this.stats[5], this.stats[4]);
                        if (!this.friendly) {
                            ParticlePool.spawnEffect(79, 1, this.posX, this.posY - 4608, angle);
                            // The break leaves the outer switch, so non-friendly units get the
                            // effect raised by 4608 and skip the unraised one.
                            break;
                        }
                        ParticlePool.spawnEffect(79, 1, this.posX, this.posY, angle);
                    }
                    break;
                }
                // index is 8 in this case, so this row is the same frameTable[8] read on the next
                // line.
                setAnimation(frameTable[this.index][this.kind][7]);
                this.animation.setViewId(frameTable[8][this.kind][8]);
                switch (this.kind) {
                    case 3:
                        TileView.setScrollVelocity(3, 1);
                        BaseScreen.createEntity(512, this);
                        this.stats[2] = 5;
                        this.leader.clearFlags(4);
                        this.leader.setState(6);
                        break;

                    case 4:
                        TileView.setScrollVelocity(15, 2);
                        BaseScreen.createEntity(512, this);
                        this.stats[2] = 5;
                        this.leader.clearFlags(8);
                        this.leader.setState(6);
                        break;

                    case 6:
                        TileView.setScrollVelocity(75, 4);
                        BaseScreen.createEntity(16384, this);
                        this.stats[2] = 6;
                        break;

                    case 7:
                        TileView.setScrollVelocity(30, 2);
                        BaseScreen.createEntity(512, this);
                        this.stats[2] = 5;
                        break;

                    case 8:
                        TileView.setScrollVelocity(15, 1);
                        this.stats[2] = 8;
                        break;

                    case 10:
                        TileView.setScrollVelocity(60, 3);
                        BaseScreen.createEntity(512, this);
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
        // and createEntityById(32768) returns null.
        if (hasFlag(65536)) {
            removeFlags(65536);
            if (!BaseScreen.eventPending && BaseScreen.createEntityById(32768) == null) {
                BaseScreen.gameOver2 = true;
            }
        }
    }

    public Tables() {
        this.bounds = new int[4];
        this.altExtents = new int[4];
        this.enabled = true;
    }

    public final void orderAttack(int targetIdx, int mode) {
        if (!isLocked()) {
            this.stats[9] = targetIdx;
            this.stats[10] = targetIdx;
            clearFlags(256);
            addFlags(512);
            BaseScreen.createEntity(64, this);
            setStance(mode);
            setState(10);
        }
    }

    public final void orderMove(int x, int y, int arrivalArg) {
        if (!isOrdered() && !hasMask(16) && !hasMask(4)) {
            if (!hasMask(8)) {
                addFlags(1);
                this.stats[9] = x;
                this.stats[4] = y;
                this.stats[5] = arrivalArg;
                setState(18);
            }
        }
    }

    private void orderFollow(Tables entity, int formationIdx, int biasSign) {
        if (!hasMask(16)) {
            int[] bodyPart = BaseScreen.computeOffset(frameTable[8][9][5], formationIdx, biasSign);
            entity.orderTo(9, false, bodyPart[0], bodyPart[1]);
            entity.stats[11] = 2;
            addFlags(16);
            this.stats[36] = 7;
            if (!hasMask(2048) && !hasMask(4096)) {
                stopMoving();
            }
            setState(78);
        }
    }

    private void orderWalk(int x, int y, boolean aggro) {
        clearFlags(2);
        removeFlags(2);
        addFlags(2048);
        this.stats[4] = x;
        this.stats[5] = y;
        setState(aggro ? 82 : 70);
    }

    public final void stopMoving() {
        this.stats[4] = 0;
        this.stats[5] = 0;
        clearFlags(1);
    }

    public final void resetLinked() {
        this.blocker.clearFlags(2);
    }

    public final Tables spawnChild(int x, int y, int targetX, int targetY, int targetIdx, int tolerance, int variant) {
        if (BaseScreen.matchesRange(8, tolerance, -1, x, y, 0, 0, 0, 0, 0, 0, 2, variant, -1)) {
            // After a successful matchesRange, the child is taken from the last unit slot, energy
            // - 1; line 68 reads the same slot.
            Tables child = BaseScreen.units[BaseScreen.energy - 1];
            Tables tables = this;
            if (this.index == 2) {
                // For index 2, the blocker, when present, becomes the child's leader instead of
                // this unit.
                tables = this.blocker == null ? this : this.blocker;
            }
            child.leader = tables;
            child.active2 = true;
            if (child.index == 8) {
                if (child.kind == 0 || child.kind == 1 || child.kind == 8) {
                    child.animation.flagsState |= 1;
                }
            }
            if (hasMask(512) || hasFlag(2) || this.index == 2) {
                child.stats[0] += 2;
            }
            if (child.hasFlag(8)) {
                child.stats[10] = targetIdx;
            }
            child.stats[4] = targetX;
            child.stats[5] = targetY;
            return child;
        }
        return null;
    }

    public final void orderHalt() {
        // The halt is ignored while stats[19] is positive.
        if (this.stats[19] <= 0) {
            setAlerted(false);
            clearFlags(512);
            addFlags(256);
            resetMovement();
            setState(58);
        }
    }

    public final void orderHold() {
        removeFlags(2);
        stopMoving();
        setAlerted(false);
        clearFlags(4);
        addFlags(256);
        resetMovement();
        setState(58);
    }

    public final void orderDeploy() {
        clearFlags(768);
        setAlerted(false);
        setFlags(2);
        setState(6);
    }

    public final void beginOrder() {
        setAlerted(true);
    }

    public final void updateNoTarget() {
        update(-1);
    }

    private void applyMovement() {
        this.posX += this.stats[4];
        this.posY += this.stats[5];
        // A unit of index 8 that has stopped moving is finished through update(-1) and is not
        // clamped; any other unit is kept within the view limits inset by its half-width.
        if (this.index == 8) {
            if (this.stats[4] == 0 && this.stats[5] == 0) {
                update(-1);
                return;
            }
        } else {
            int minX = TileView.clipLeft + this.bounds[2];
            int maxX = TileView.clipTop - this.bounds[2];
            int minY = TileView.boundTop + 10240;
            int maxY = TileView.boundBottom + 5120;
            this.posX = GameUtil.findPathRec(this.posX, minX, maxX);
            this.posY = GameUtil.findPathRec(this.posY, minY, maxY);
        }
    }

    public final int findTargetIndex(Tables entity) {
        if (entity.hasFlag(8192)) {
            // stats from index 4 on hold segments as (x1, y1, x2, y2)
            for (int i = (entity.stats.length - 4) / 4; --i >= 0; ) {
                int j = i * 4 + 4;
                int x1 = entity.stats[j];
                int y1 = entity.stats[j + 1];
                int x2 = entity.stats[j + 2];
                int y2 = entity.stats[j + 3];
                // A unit of index 8 tests its own motion this frame, from its position to position
                // plus velocity, while any other unit tests its box.
                if (this.index == 8
                        ? GameUtil.segmentIntersection(x1, y1, x2, y2, this.posX, this.posY, this.posX + this.stats[4], this.posY + this.stats[5]) != null
                        : findIntercept(x1, y1, x2, y2, false) != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final int[] findIntercept(int x1, int y1, int x2, int y2, boolean z) {
        // z chooses altExtents over bounds; both use the layout offsetX, offsetY, halfWidth,
        // halfHeight.
        int left = !z ? this.bounds[0] : this.altExtents[0];
        int top = !z ? this.bounds[1] : this.altExtents[1];
        int halfW = !z ? this.bounds[2] : this.altExtents[2];
        int halfH = !z ? this.bounds[3] : this.altExtents[3];
        // A vertical edge is tested only when the segment moves in x, and a horizontal edge only
        // when it moves in y, so a segment parallel to an edge never checks that edge.
        boolean dx = x2 - x1 != 0;
        boolean dy = y2 - y1 != 0;
        // Edges are tried left, right, then the two horizontal ones, and the first hit is
        // returned; with posX 1000, offset 0 and half-width 200, the vertical edges lie at x = 800
        // and x = 1200.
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

    public final int markWaypoints(boolean open) {
        int n = 0;
        int[] path = this.keys;
        for (int i = path.length / 3; --i >= 0; ) {
            int idx = path[i * 3 + 2];
            if (idx != -1) {
                short[] overrides = TileView.tileOverrides;
                // Tiles are addressed column by column: x = 3, y = 5 and mapRows = 20 give the
                // cell 65.
                int posidx = path[i * 3 + 1] + path[i * 3 + 0] * TileView.mapRows;
                // When open is false, each listed cell is reset to -1; the count covers every
                // entry with a tile index either way.
                if (!open) {
                    idx = -1;
                }
                overrides[posidx] = (short) idx;
                n++;
            }
        }
        return n;
    }

    private void setStance(int mode) {
        // Only non-friendly units outside index 2 take a stance: mode 6 adds flag 4 and mode 8
        // adds flag 8, both after stopping. Other modes add only flag 2.
        if (!this.friendly && this.index != 2 && !hasMask(2) && !hasMask(32)) {
            if (mode == 6) {
                stopMoving();
                addFlags(4);
            } else if (mode == 8) {
                stopMoving();
                addFlags(8);
            }
            addFlags(2);
            resetPath();
            this.stats[20] = 7;
            return;
        }
        // The fallback adds flag 2 only when stats[19] is -1 and mask 32 is clear.
        if (this.stats[19] == -1 && !hasMask(32)) {
            addFlags(2);
        }
    }

    public final void postInit() {
        this.posX = this.stats[7];
        this.posY = this.stats[8];
        removeFlags(2097152);
        this.blocker.clearFlags(2);
        // Only the blocker's back link is cleared; this.blocker still refers to it afterwards.
        this.blocker.blocker = null;
        this.blocker.setState(2);
    }

    public final void mount() {
        // The position saved here is restored by postInit, and blocker is linked both ways, so
        // mount must come before postInit.
        this.stats[7] = this.posX;
        this.stats[8] = this.posY;
        stopMoving();
        this.posX = this.blocker.posX;
        this.posY = this.blocker.posY;
        setFlags(2097152);
        this.stats[9] = this.stats[10] = this.blocker.stats[9];
        this.blocker.blocker = this;
        this.blocker.setState(6);
        if (this.kind != 0) {
            removeFlags(32);
        }
    }

    private void recomputePath() {
        findNearestPath(-1, -1);
    }

    public static void yieldThread() {
        Thread.yield();
    }

    private void findNearestPath(int targetPosX, int targetPosY) {
        // In screen state 8, a unit with stats[12] == 0 gets no path and its flag 1 is cleared.
        if (BaseScreen.screenState == 8 && this.stats[12] == 0) {
            clearFlags(1);
            return;
        }
        // An explicit target is used only when both coordinates differ from -1.
        if (targetPosX != -1 && targetPosY != -1) {
            this.keys = TileView.findPath(targetPosX, targetPosY);
            return;
        }
        int targDist = -1;
        int choice = -1;
        int dist = -1;
        int targChoice = -1;
        boolean followLeader = hasFlag(32) && this.leader != null;
        for (int u = 0; u < BaseScreen.activeCount; u++) {
            int d1 = GameUtil.divFixed(this.posX - BaseScreen.screens[u].entryCount, this.posY - BaseScreen.screens[u].speed);
            // Strict < keeps the earlier screen on ties, and -1 marks "nothing chosen yet"; with
            // activeCount 0, both choices stay -1.
            if (dist == -1 || d1 < dist) {
                dist = d1;
                choice = u;
            }
            if (!hasMask(8192)) {
                if (followLeader) {
                    int d2 = GameUtil.divFixed(this.leader.posX - BaseScreen.screens[u].entryCount, this.leader.posY - BaseScreen.screens[u].speed);
                    if (targDist == -1 || d2 < targDist) {
                        targDist = d2;
                        targChoice = u;
                    }
                }
            } else {
                int d2 = GameUtil.divFixed(this.stats[7] - BaseScreen.screens[u].entryCount, this.stats[8] - BaseScreen.screens[u].speed);
                if (targDist == -1 || d2 < targDist) {
                    targChoice = u;
                    targDist = d2;
                }
            }
        }
        // Without a leader to follow and without mask 8192, the target is always the screen ammo2.
        if (!followLeader && !hasMask(8192)) {
            targChoice = BaseScreen.ammo2;
        }
        this.keys = TileView.findPath(choice, targChoice);
    }

    private void followPath(int targetPosX, int targetPosY, int length, boolean aggro, boolean keepPath) {
        int keyMinIdx = this.keys != null ? this.keys.length - 1 : -1;
        if (!hasMask(8192) && !hasFlag(32)) {
            while (keyMinIdx >= 0 && this.keys[keyMinIdx] == -1) {
                keyMinIdx--;
            }
            // When chasing, waypoints are dropped from the end until the last one is the screen
            // numbered ammo2 + 1; if none matches, the path is discarded and rebuilt from scratch.
            if (aggro && keyMinIdx >= 0 && BaseScreen.ammo2 != this.keys[keyMinIdx] - 1) {
                while (keyMinIdx >= 0 && this.keys[keyMinIdx] - 1 != BaseScreen.ammo2 && this.keys[keyMinIdx] != -1) {
                    this.keys[keyMinIdx] = -1;
                    keyMinIdx--;
                }
                if (keyMinIdx < 0 || this.keys[keyMinIdx] == -1) {
                    this.keys = null;
                    recomputePath();
                }
            }
        }
        int k = -1;
        int tx;
        // Each pass finds the first live waypoint from the previous position on; it ends when the
        // path runs out, or when a waypoint is still far enough away to steer toward.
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
            if (prev == k || k == -1) {
                if (aggro) {
                    switch (this.stats[14]) {
                        case 2:
                        case 3:
                            // With a leader, movement is locked to one axis: the larger component
                            // is zeroed and length is set to the one that remains, with 1 when
                            // that is 0.
                            if (GameUtil.abs(targetPosX) < GameUtil.abs(targetPosY) && this.leader != null) {
                                targetPosY = 0;
                                if (targetPosX == 0) {
                                    length = 1;
                                    break;
                                }
                                length = targetPosX;
                                break;
                            }
                            if (this.leader == null) {
                                // Inside this branch leader is always null, so the test reduces to
                                // stats[12] == 0 or stats[13] == 4; the unit then aims at the
                                // centre of the player's box.
                                if (this.leader == null && this.stats[12] == 0 || this.stats[13] == 4) {
                                    targetPosX = BaseScreen.player.posX + BaseScreen.player.bounds[0] - (this.posX + this.bounds[0]);
                                    targetPosY = BaseScreen.player.posY + BaseScreen.player.bounds[1] - (this.posY + this.bounds[1]);
                                    length = GameUtil.divFixed(targetPosX, targetPosY);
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
                // Once out of waypoints, a non-chasing unit always drops its path, while a chasing
                // one drops it only when keepPath is false, stats[12] is nonzero and stats[30] <=
                // 0.
                if (!hasMask(8192)) {
                    if (aggro) {
                        if (!keepPath && this.stats[12] != 0 && this.stats[30] <= 0) {
                            this.keys = null;
                            this.stats[11] = 0;
                        }
                    } else {
                        this.keys = null;
                    }
                } else {
                    // With mask 8192 set, the unit heads back to the position saved in stats[7]
                    // and stats[8].
                    tx = this.stats[7] - this.posX;
                    targetPosY = this.stats[8] - this.posY;
                    length = GameUtil.divFixed(tx, targetPosY);
                }
                break;
            }
            // Path entries hold a screen index plus one, so 0 can never be a live waypoint and -1
            // marks one already consumed.
            tx = BaseScreen.screens[this.keys[k] - 1].entryCount - (this.posX + this.bounds[0]);
            int ty = BaseScreen.screens[this.keys[k] - 1].speed - (this.posY + this.bounds[1]);
            // A waypoint counts as reached once the unit's box lies within 4096 of it on both
            // axes; with a half-width of 1024, the box centre must come within 3072 horizontally.
            if (GameUtil.abs(tx) + this.bounds[2] > 4096 || GameUtil.abs(ty) + this.bounds[3] > 4096) {
                targetPosY = ty;
                length = GameUtil.divFixed(tx, ty);
                break;
            }
            // waypoint reached
            this.keys[k] = -1;
        }
        // A zero length is raised to 1 so the velocity division below cannot divide by zero.
        if (length == 0) {
            length = 1;
        }
        // The velocity is speed scaled by the direction over length; with stats[6] = 5, tx = 300,
        // targetPosY = 400 and length = 500 this gives stats[4] = 3 and stats[5] = 4.
        this.stats[4] = this.stats[6] * tx / length;
        this.stats[5] = this.stats[6] * targetPosY / length;
        this.stats[9] = addFlags0(this.stats[4], this.stats[5]);
        if (this.leader != null) {
            this.leader.removeFlags(1);
        }
    }
}
