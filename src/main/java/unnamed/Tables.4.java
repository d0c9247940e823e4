package unnamed;

/**
 * A single game entity whose behaviour is chosen by index and kind. stats holds its counters,
 * velocities and settings in fixed slots, and keys holds its current path.
 */
public final class Tables {
    /**
     * Stays -1 until assigned. tickTimers only decrements counters for indexes 0, 1, 2, 4, 5, 6, 7
     * and 8.
     */
    public int index = -1;
    public int[] stats, keys, bounds, altExtents;
    public Tables leader, blocker;
    public TileView animation, effect;
    public boolean friendly, enabled, mirrored, active2;
    public int heading, kind = -1, lastState = -1, groupId = -1;
    public int posX, posY, dirY, depth, activeAbilities;
    /**
     * Static, so every instance shares it and each friendly unit that ticks pushes its own
     * position. Pairs 0..1, 2..3 and 4..5 hold the newest, middle and oldest entries.
     */
    public static final int[] Command = new int[6];
    public static final int[][][] frameTable;
    public static final int[][][] dirOffsets;

    /**
     * Runs one tick for this entity in this order: counters, then animation, position history and
     * spawning, then the decision step, then one handler per set flag, then friendly targeting.
     * Counters are decremented before the handlers, so a handler waiting for zero sees this tick's
     * reduced value.
     */
    public final void tickTimers() {
        if (index == 0 || index == 1 || index == 2 || index == 4 || index == 5 || index == 8 || index == 7) {
            if (stats[2] > 0) {
                stats[2]--;
            }
            if (index == 0 || index == 2) {
                // Unlike the other counters, this one runs down to -1. -1 is the ready state
                // tested when firing, and the single tick at 0 is when the burst count stats[16]
                // is reduced.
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
                    // These two cooldowns only run while their own flag is set: 256 for stats[23]
                    // and 512 for stats[24].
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
            // For index 6 the spawn interval only counts down while the spawner is active.
            if (stats[2] > 0 && active2) {
                stats[2]--;
            }
            if (stats[9] > 0) {
                stats[9]--;
            }
        }
        // Index 8 with kind 4 keeps its animation frame, but its effect still animates.
        if (animation != null && !(index == 8 && kind == 4)) {
            animation.animate();
        }
        if (effect != null) {
            effect.animate();
        }
        if (friendly) {
            if (BaseScreen.effectTimer > 0 && 0 == 0) {
                BaseScreen.createEntityById(65536);
            } else if (BaseScreen.effectTimer <= 0 && 0 != 0) {
                BaseScreen.createEntityById(131072);
            }
            // Keep the last three positions, newest first
            for (int i = 2; i > 0; i--) {
                // Copies run from the oldest pair down, so each pair is read before it is
                // overwritten.
                Command[(i << 1)] = Command[(i - 1 << 1)];
                Command[(i << 1) + 1] = Command[(i - 1 << 1) + 1];
            }
            Command[0] = posX;
            Command[1] = posY;
        }
        if (index == 6 && kind == 6) {
            // Spawns one actor per interval until stats[4] reaches the cap stats[3], then reloads
            // the interval from stats[1].
            if (active2 && stats[4] < stats[3] && stats[2] <= 0) {
                BaseScreen.spawnActor(0, stats[0], 0, posX, posY, 1, stats[14], stats[13], stats[12], activeAbilities, heading, 6, 3, 2);
                if (!hasStatus(32768)) {
                    // Reads units[energy - 1] as the actor just spawned, which relies on
                    // spawnActor filling that slot.
                    BaseScreen.units[BaseScreen.energy - 1].groupId = groupId;
                }
                stats[4]++;
                stats[2] = stats[1];
                // With status 32768 the spawner resets its count to zero and switches itself off.
                // Without it, stats[4] stays at the cap and no more actors spawn.
                if (stats[4] >= stats[3] && hasStatus(32768)) {
                    stats[4] = 0;
                    active2 = false;
                }
            }
        } else if (index == 6 && hasTarget() && stats[9] == 0) {
            // stats[9] is only decremented while positive, so after this it stays at -1 and
            // update(-1) runs once.
            stats[9]--;
            update(-1);
        }
        // The decision step is skipped while flags 16, 4 or 8 are set. Friendly units also skip it
        // while flag 256 or 512 is set.
        if (canAct() && !isStalled() && !hasFlag(16) && !hasFlag(4) && !hasFlag(8) && (!friendly || friendly && !hasFlag(512) && !hasFlag(256))) {
            boolean action = false;
            prepareMove();
            if (hasStatus(32) && !hasFlag(256) && !hasFlag(512)) {
                leader = BaseScreen.createEntity(256, this);
                if (leader != null) {
                    action = true;
                }
            }
            if (!action && !hasFlag(256) && !hasFlag(8192)) {
                BaseScreen.createEntity(64, this);
            }
            // The lookup result above is discarded, and action is decided again below.
            action = false;

            if (!friendly || !hasStatus(2097152)) {
                // Without a leader these offsets are measured from the origin.
                int dx = (leader != null ? leader.posX : 0) - posX;
                int dy = (leader != null ? leader.posY : 0) - posY;
                int distance = GameUtil.divFixed(dx, dy);
                // stats[15] picks a row of emptyRows. Its entry 0 selects a frameTable[8] entry
                // whose column 3 is this range threshold; column 4 is used as the shot length when
                // firing.
                int minDist = frameTable[8][emptyRows[stats[15]][0]][3];
                // Kept at least 1 before it is compared and handed to followPath.
                if (distance == 0) {
                    distance = 1;
                }
                // action means the leader is an index 0 entity within range, this entity has no
                // flag 64, and the leader lacks status 16384.
                if ((leader != null) && (distance < minDist) && (leader.index == 0) && (!hasFlag(64)) && (!leader.hasStatus(16384))) {
                    action = true;
                }
                // Only replaces the exact value 8421504, so the 65280 written when acting below is
                // not overwritten here.
                if ((leader != null) && (leader.index == 0) && (distance < minDist) && (leader.stats[38] == 8421504)) {
                    leader.stats[38] = 16776960;
                }
                if (!friendly) {
                    if (!hasStatus(2097152)) {
                        // stats[11] == 1 is the engaged state, and stats[13] then picks the
                        // behaviour.
                        if (stats[11] == 1) {
                            switch (stats[13]) {
                                case 0:
                                    if (action || hasStatus(16)) {
                                        stopMoving();
                                        if (stats[15] == 11) {
                                            // Moves the aim point stats[17], stats[18] toward the
                                            // oldest recorded position, but only while firing is
                                            // ready and the point is outside the leader's
                                            // altExtents box. That box is centred at the leader's
                                            // position plus altExtents[0..1], with half sizes
                                            // altExtents[2..3].
                                            if ((stats[19] == -1)
                                                    && ((stats[17] <= leader.posX + leader.altExtents[0] - leader.altExtents[2])
                                                    || (stats[17] >= leader.posX + leader.altExtents[0] + leader.altExtents[2])
                                                    || (stats[18] <= leader.posY + leader.altExtents[1] - leader.altExtents[3])
                                                    || (stats[18] >= leader.posY + leader.altExtents[1] + leader.altExtents[3]))) {
                                                int offsetX = Command[4] + BaseScreen.player.bounds[0] - stats[17];
                                                int offsetY = Command[5] + BaseScreen.player.bounds[1] - stats[18];
                                                int comdist = GameUtil.divFixed(offsetX, offsetY);
                                                // Each axis moves by its share of stats[6]: its
                                                // offset times stats[6], divided by comdist.
                                                stats[17] += offsetX * stats[6] / comdist;
                                                stats[18] += offsetY * stats[6] / comdist;
                                                stats[9] = directionOf(offsetX, offsetY);
                                                stats[10] = stats[9];
                                                action = false;
                                            } else {
                                                // An aim point inside the box counts as in range.
                                                // Kind 2 also starts the fire cooldown stats[19] if
                                                // it was ready.
                                                action = true;
                                                if (kind == 2 && !hasFlag(34) && stats[19] == -1) {
                                                    stats[19] = emptyRows[stats[15]][1];
                                                }
                                            }
                                            // While the player has flag 256, the aim point is
                                            // reset to the stored point stats[7], stats[8] plus
                                            // this entity's bounds offset.
                                            if (BaseScreen.player.hasFlag(256)) {
                                                stats[17] = stats[7] + bounds[0];
                                                stats[18] = stats[8] + bounds[1];
                                            }
                                        }
                                    }
                                    break;
                                case 1:
                                    action = false;
                                    if ((leader != null) && (canEngage(leader, 5)) && (!leader.isStalled())) {
                                        orderFollow(leader, dx, dy);
                                    }
                                    if ((leader != null) && (!leader.hasFlag(64))) {
                                        // A path is only built when none exists and at least one
                                        // screen is active.
                                        if ((keys == null) && (BaseScreen.activeCount > 0)) {
                                            recomputePath();//Path searcher
                                        }
                                        // keys holds screen indexes plus one, so keys[k] - 1
                                        // indexes screens. -1 marks a waypoint already consumed.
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
                                            // Ends when no unconsumed key is left. Each pass
                                            // consumes one key, so the loop cannot repeat forever.
                                            if ((lastKey == nextKey) || (nextKey == -1)) {
                                                addX = 0;
                                                addY = 0;
                                                break;
                                            }
                                            // A screen's entryCount and speed serve as the
                                            // waypoint's x and y. They are compared with this
                                            // entity's centre, its position plus bounds[0] and
                                            // bounds[1].
                                            addX = BaseScreen.screens[keys[nextKey] - 1].entryCount
                                                    - (posX + bounds[0]);
                                            addY = BaseScreen.screens[keys[nextKey] - 1].speed - (posY + bounds[1]);
                                            // Nearer waypoints are consumed. The first one where
                                            // getTileDirection of the offset plus the half size
                                            // exceeds 4096 on either axis is kept as the target.
                                            if ((GameUtil.getTileDirection(addX) + bounds[2] > 4096)
                                                    || (GameUtil.getTileDirection(addY) + bounds[3] > 4096)) {
                                                break;
                                            }
                                            lastKey = nextKey;
                                            keys[nextKey] = -1;
                                        }
                                        // With no waypoint left, the entity heads for the oldest
                                        // recorded position.
                                        if ((addY == 0) && (addX == 0)) {
                                            addX = Command[4] + BaseScreen.player.bounds[0] - (posX + bounds[0]);
                                            addY = Command[5] + BaseScreen.player.bounds[1] - (posY + bounds[1]);
                                        }
                                        int pathDistance = GameUtil.divFixed(addX, addY);
                                        // Velocity is capped at stats[6]. Within reach it takes
                                        // the whole offset, but only when both axes are nonzero;
                                        // otherwise the previous velocity stays.
                                        if (pathDistance > stats[6]) {
                                            stats[4] = stats[6] * addX / pathDistance;
                                            stats[5] = stats[6] * addY / pathDistance;
                                        } else if ((addX != 0) && (addY != 0)) {
                                            stats[4] = addX;
                                            stats[5] = addY;
                                        }
                                        stats[9] = directionOf(stats[4], stats[5]);
                                    } else {
                                        stopMoving();
                                    }
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    // With status 32 and a blocker of index 2, the break inside
                                    // that branch ends the case before any movement.
                                    if ((hasStatus(32)) && (hasStatus(2))) {
                                        resetLinked2();
                                    } else if ((hasStatus(32)) && (blocker != null) && (blocker.index == 2) && (!hasStatus(2097152))) {
                                        if (blocker.blocker != null) {
                                            setFlag(32);
                                        } else {
                                            attachToCarrier();
                                        }
                                        action = false;
                                        break;
                                    }
                                    // Plain movement runs only when neither flag 256 nor flag 512
                                    // is set; those two modes are handled after it.
                                    if (!hasFlag(256) && !hasFlag(512)) {
                                        if ((BaseScreen.player.hasFlag(-1073741824)) && (!hasStatus(16384))) {
                                            stopMoving();
                                        } else {
                                            // + binds tighter than &. Adding 32, masking to 0..255
                                            // and shifting by 6 gives four buckets of 64 centred
                                            // on the axes. For example, 250 becomes 26 (bucket 0)
                                            // and 40 becomes 72 (bucket 1).
                                            int dirHit = GameUtil.angleUnits(dy, dx) + 32 & 255;
                                            dirHit >>= 6;
                                            // Stops when in range, during the stats[26] pause, on
                                            // status 16, or for stats[13] == 4 when already facing
                                            // the hit direction. stats[13] == 3 then starts a 30
                                            // tick pause.
                                            if (((action) || (stats[26] > 0))
                                                    || ((stats[13] == 4) && (dirHit == stats[9])) || (hasStatus(16))) {
                                                if ((stats[13] != 4) || (dirHit == stats[9])) {
                                                    stopMoving();
                                                }
                                                if ((stats[13] == 3) && (stats[26] <= 0)) {
                                                    stats[26] = 30;
                                                }
                                            }
                                            if ((!action) && (stats[26] <= 0)) {
                                                if ((stats[13] != 4) || (dirHit != stats[9])) {
                                                    action = false;
                                                }
                                                if (!action && (keys == null) && (BaseScreen.activeCount > 0)) {
                                                    recomputePath();//Path searcher
                                                } else if ((!hasFlag(2)) || (stats[13] == 4)) {
                                                    followPath(dx, dy, distance, true, action);
                                                }
                                            }
                                        }
                                        // Reaching the stored point stats[7], stats[8] within 4096
                                        // on both axes swaps flag 8192 for 128 and drops the path.
                                        if ((hasFlag(8192))
                                                && (GameUtil.getTileDirection(posX - stats[7]) <= 4096)
                                                && (GameUtil.getTileDirection(posY - stats[8]) <= 4096)) {
                                            clearFlag(8192);
                                            setFlag(128);
                                            keys = null;
                                        }
                                        break;
                                    }
                                    // Attack mode: without a leader, the player is the target.
                                    // stats[24] is reloaded to 30 plus emptyRows entry 3 only when
                                    // it has run out.
                                    if ((hasFlag(256)) && (stats[23] <= 0)) {
                                        if (leader == null) {
                                            dx = BaseScreen.player.posX - posX;
                                            dy = BaseScreen.player.posY - posY;
                                        }
                                        int dirHit = GameUtil.angleUnits(dy, dx) + 32 & 255;
                                        dirHit >>= 6;
                                        stats[9] = directionOf(dx, dy);
                                        orderAttack(dirHit, stats[15]);
                                        if (stats[24] <= 0) {
                                            stats[24] = 30 + emptyRows[stats[15]][3];
                                        }
                                    } else if ((hasFlag(512)) && (stats[24] <= 0)) {
                                        action = false;
                                        orderHalt();
                                        if (stats[23] <= 0) {
                                            stats[23] = 30;
                                        }
                                    } else if ((hasFlag(512)) && (leader != null)) {
                                        action = true;
                                    } else {
                                        action = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if ((action) || (stats[12] == 0)) {
                            // Entering the engaged state clears any idle path.
                            addFlag(1);
                            setAnim(18);
                            stats[11] = 1;
                            keys = null;
                        } else {
                            switch (stats[12]) {
                                case 1:
                                    if (keys == null) {
                                        int nearestStart = -1;
                                        int startLayer = -1;
                                        boolean status3 = true;
                                        int layerDist = -1;
                                        int startStartDist = -1;
                                        int goalLayer = -1;
                                        // nearestStart is the screen closest by divFixed, keeping
                                        // the first one on ties. Screens whose viewId matches
                                        // stats[32] or stats[33] are tracked as start and goal
                                        // candidates.
                                        for (int f = 0; f < BaseScreen.activeCount; f++) {
                                            int distFromZig = GameUtil.divFixed(posX - BaseScreen.screens[f].entryCount,
                                                    posY - BaseScreen.screens[f].speed);
                                            if ((startStartDist == -1) || (distFromZig < startStartDist)) {
                                                nearestStart = f;
                                                startStartDist = distFromZig;
                                            }
                                            if (BaseScreen.screens[f].viewId == stats[32]) {
                                                if ((layerDist != -1) && (distFromZig >= layerDist)) {
                                                    startLayer = f;
                                                } else {
                                                    status3 = true;
                                                    startLayer = f;
                                                    layerDist = distFromZig;
                                                }
                                            }
                                            if (BaseScreen.screens[f].viewId == stats[33]) {
                                                if ((layerDist != -1) && (distFromZig >= layerDist)) {
                                                    goalLayer = f;
                                                } else {
                                                    layerDist = distFromZig;
                                                    status3 = false;
                                                    goalLayer = f;
                                                }
                                            }
                                        }
                                        if (nearestStart != startLayer && !status3) {
                                            if (nearestStart != goalLayer && status3) {
                                                break;
                                            }
                                        } else {
                                            startLayer = goalLayer;
                                        }
                                        findNearestPath(nearestStart, startLayer);
                                    } else {
                                        followPath(0, 0, 1, false, action);
                                    }
                                    break;
                                case 3:
                                    // Recomputes whenever posY differs from stats[8], or when
                                    // there is no path and posX differs from stats[7]. At the
                                    // stored point with no path, the entity goes idle.
                                    if (((keys == null) && (posX != stats[7])) || (posY != stats[8])) {
                                        removeFlag(8192);
                                        recomputePath();
                                    } else if (keys != null) {
                                        dx = stats[7] - posX;
                                        dy = stats[8] - posY;
                                        distance = GameUtil.divFixed(dx, dy);
                                        followPath(dx, dy, distance, false, action);
                                    } else {
                                        clearFlag(1);
                                        setAnim(6);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (leader != null) {
                        // With status 2097152, a non-friendly entity only turns to face its
                        // leader.
                        stats[9] = directionOf(dx, dy);
                        setFacing(stats[9]);
                        action = false;
                    } else {
                        resetLinked();
                    }
                } else {
                    int absX = GameUtil.getTileDirection(dx);
                    int absY = GameUtil.getTileDirection(dy);
                    // Give up when the target is dying or out of reach on both axes
                    if (leader != null && leader.hasFlag(1073741824) || action
                            && (posX + bounds[0] + stats[31] <= leader.posX + leader.bounds[0] - leader.bounds[2]
                            || posX + bounds[0] - stats[31] >= leader.posX + leader.bounds[0] + leader.bounds[2])
                            && (posY + bounds[1] - stats[31] >= leader.posY + leader.bounds[1] + leader.bounds[3]
                            || posY + bounds[1] + stats[31] <= leader.posY + leader.bounds[1] - leader.bounds[3])
                            && stats[31] * 362 <= GameUtil.getTileDirection(absX - absY)
                            && stats[31] * 362 <= GameUtil.getTileDirection(absX + absY)) {
                        // && binds tighter than ||, so a leader with flag 1073741824 clears action
                        // on its own. The range test applies only when action is set, and action
                        // can only have been set with a leader present.
                        action = false;
                    }
                    if (BaseScreen.isBusy) {
                        action = false;
                    }
                }
                if (action && !friendly) {
                    // Non-friendly entities set stats[30] to 30 on each tick they act. It counts
                    // down only for index 0.
                    stats[30] = 30;
                }
            }
            if (action) {
                // In both outcomes, flag 1 tracks whether the velocity stats[4], stats[5] is
                // nonzero.
                if ((stats[4] == 0) && (stats[5] == 0)) {
                    clearFlag(1);
                } else {
                    addFlag(1);
                }
                if (stats[13] != 1) {
                    setStance(stats[15]);
                    if (leader != null) {
                        // Marks the leader with 65280 while this entity acts.
                        leader.stats[38] = (65280);
                    }
                }
                keys = null;
            } else {
                if ((stats[4] == 0) && (stats[5] == 0)) {
                    clearFlag(1);
                } else {
                    addFlag(1);
                }
                setHolding(false);
            }
        }
        if (activeAbilities != 0) {
            // flag is computed after f is incremented, so it always equals 1 << f. At f = 31 it is
            // -2147483648, hence that case label.
            for (int f = 0, flag = 1; f < 32; f++, flag = 1 << f) {
                if (!hasFlag(flag)) {
                    continue;
                }
                // break flags leaves this switch and skips the stuck check that follows the
                // movement handling.
                flags:
                switch (flag) {
                    case -2147483648:
                        if (index == 0) {
                            setAnim(2);
                        }
                        break;
                    case 1:
                        if (index == 8) {
                            // Index 8 travels at most stats[10] from the origin stats[7],
                            // stats[8]. A step that would cross that range is shortened to end on
                            // it: 100 remaining against a step measuring 300 by divFixed scales
                            // both axes to a third.
                            if (GameUtil.divFixed(posX - stats[7], posY - stats[8]) < stats[10]) {
                                if (GameUtil.divFixed(posX - stats[7] + stats[4], posY - stats[8] + stats[5]) > stats[10]) {
                                    int ratX = stats[10] - GameUtil.divFixed(posX - stats[7], posY - stats[8]);
                                    int ratY = GameUtil.divFixed(stats[4], stats[5]);
                                    stats[4] = ratX * stats[4] / ratY;
                                    stats[5] = ratX * stats[5] / ratY;
                                }
                                if ((leader != null) && (leader.leader != null)) {
                                    if ((hasStatus(4096)) && (!leader.leader.hasFlag(256))) {
                                        setFlag(4096);
                                        stats[0] += 5;
                                    } else if ((!hasStatus(4096)) && (leader.leader.hasFlag(256))) {
                                        removeFlag(4096);
                                        stats[0] -= 5;
                                    }
                                }
                                int[] barr = null;
                                if ((kind != 3) && (kind != 6) && (kind != 7) && (kind != 8) && (kind != 5)) {
                                    // vBarriers holds six ints per barrier: two end points, a
                                    // type, and a last entry that is -1 when the barrier is
                                    // skipped.
                                    for (int u = TileView.barrierVCount - 1; u >= 0; u--) {
                                        int nuu = u * 6;
                                        if (TileView.vBarriers[nuu + 5] != -1) {
                                            barr = GameUtil.segmentIntersection(TileView.vBarriers[nuu + 0], TileView.vBarriers[nuu + 1], TileView.vBarriers[nuu + 2],
                                                    TileView.vBarriers[nuu + 3], posX, posY, posX + stats[4], posY + stats[5]);
                                            if (barr != null) {
                                                // Each crossing costs stats[0] 1, or 15 for type 9.
                                                // Once stats[0] drops to 0, the step is cut at the
                                                // hit point and update(-1) is called.
                                                stats[0] -= (TileView.vBarriers[nuu + 4] == 9 ? 15 : 1);
                                                if (stats[0] <= 0) {
                                                    stats[4] = barr[0] - posX;
                                                    stats[5] = barr[1] - posY;
                                                    update(-1);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if ((barr == null) && !hasFlag(1073741824) && ((kind != 7) || (TileView.rowAt(posY) > 0))) {
                                    BaseScreen.createEntity(16, this);
                                }
                            } else {
                                update(-1);
                            }
                        }
                        // Index 6 kind 6 returns here, skipping movement, the remaining flag
                        // handlers and the friendly step.
                        if (index == 6 && kind == 6) {
                            return;
                        }
                        // Kept for the stuck check after movement.
                        int oldX = posX;
                        int oldY = posY;
                        applyMovement();
                        switch (index) {
                            case 0:
                            case 1:
                            case 6:
                            case 7:
                                BaseScreen.createEntity(16, this);
                                if ((stats[4] == 0) && (stats[5] == 0)) {
                                    break;
                                }
                                // Stops scanning barriers once flag 2048 is set.
                                for (int barrier = TileView.barrierHCount - 1; (barrier >= 0) && (!hasFlag(2048)); barrier--) {
                                    int nxx = barrier * 6;
                                    if (TileView.hBarriers[nxx + 5] != -1) {
                                        int[] thisbar = {TileView.hBarriers[nxx + 0], TileView.hBarriers[nxx + 1],
                                            TileView.hBarriers[nxx + 2], TileView.hBarriers[nxx + 3]};
                                        int[] gotBar = findIntercept(thisbar[0], thisbar[1], thisbar[2], thisbar[3],
                                                false);
                                        if (gotBar != null) {
                                            boolean canPass = false;
                                            int barrierType = TileView.hBarriers[nxx + 4];
                                            // && binds tighter than ||, so flag 64 alone resets
                                            // the counter. A crossing is let through only when
                                            // stats[22] is exactly 0. It then becomes -1, and the
                                            // next blocked contact sets it to 2, so it must count
                                            // down again.
                                            if (index != 6 && barrierType != 9 && stats[22] < 0 || hasFlag(64)) {
                                                stats[22] = 2;
                                            } else if ((index != 6) && (stats[22] == 0)) {
                                                canPass = true;
                                                stats[22] = -1;
                                            }
                                            // Cases fall through on purpose. Each later case
                                            // re-tests barrierType, so only the matching one can
                                            // order a walk, and all reach the break after case 8.
                                            // continue moves on to the next barrier, not the next
                                            // flag. Types 10 to 13 pass true to orderWalk.
                                            // Straight walks use 2560 on one axis; diagonal ones
                                            // use 1810 on both.
                                            switch (barrierType) {
                                                case 1:
                                                case 10:
                                                    if ((friendly) && canPass && (stats[5] < 0) && (!hasFlag(64))
                                                            && (posX + bounds[0] - bounds[2] >= thisbar[0])
                                                            && (posX + bounds[0] + bounds[2] <= thisbar[2])) {
                                                        orderWalk(0, -2560, (barrierType == 10));
                                                        continue;
                                                    }
                                                case 2:
                                                case 11:
                                                    if ((friendly) && canPass && (stats[5] > 0)
                                                            && ((barrierType == 2) || (barrierType == 11)) && (!hasFlag(64))
                                                            && (posX + bounds[0] - bounds[2] >= thisbar[0])
                                                            && (posX + bounds[0] + bounds[2] <= thisbar[2])) {
                                                        orderWalk(0, 2560, (barrierType == 11));
                                                        continue;
                                                    }
                                                case 3:
                                                case 12:
                                                    if ((friendly) && canPass && (stats[4] < 0)
                                                            && ((barrierType == 3) || (barrierType == 12))
                                                            && (!hasFlag(64))
                                                            && (posY + bounds[1] - bounds[3] >= thisbar[1])
                                                            && (posY + bounds[1] + bounds[3]
                                                            <= thisbar[3])) {
                                                        orderWalk(-2560, 0, (barrierType == 12));
                                                        continue;
                                                    }
                                                case 4:
                                                case 13:
                                                    if ((friendly) && canPass && (stats[4] > 0)
                                                            && ((barrierType == 4) || (barrierType == 13))
                                                            && (!hasFlag(64))
                                                            && (posY + bounds[1] - bounds[3] >= thisbar[1])
                                                            && (posY + bounds[1] + bounds[3]
                                                            <= thisbar[3])) {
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
                                            // A barrier with both a horizontal and a vertical span
                                            // is handled as a slope.
                                            if ((thisbar[2] - thisbar[0]) != 0) {
                                                if ((thisbar[3] - thisbar[1]) != 0) {
                                                    if ((thisbar[3] - thisbar[1]) <= 0 && stats[4] != 0) {
                                                        int mirror = (stats[4] < 0) ? -1 : 1;
                                                        int hitIndex;
                                                        int edge;
                                                        if (GameUtil.getTileDirection(gotBar[0] >> 8) - GameUtil.getTileDirection(((posX + bounds[0]) + (mirror * bounds[2])) >> 8) == 0) {
                                                            hitIndex = 1;
                                                            edge = mirror * (posY + bounds[1]) + bounds[3];
                                                        } else {
                                                            hitIndex = 0;
                                                            edge = mirror * (posX + bounds[0]) + bounds[2];
                                                        }
                                                        // The shift is halved and taken off both axes.
                                                        int shift = mirror * (edge - mirror * gotBar[hitIndex]) >> 1;
                                                        posX -= shift;
                                                        newY = posY - shift;
                                                    } else {
                                                        int mirror;
                                                        int rem2;
                                                        int newX;
                                                        if ((thisbar[3] - thisbar[1]) > 0) {
                                                            if (stats[4] != 0) {
                                                                mirror = (stats[4] < 0) ? -1 : 1;
                                                                int v, rem1;
                                                                if (GameUtil.getTileDirection(gotBar[0] >> 8) - GameUtil.getTileDirection(((posX + bounds[0]) + (mirror * bounds[2])) >> 8) == 0) {
                                                                    v = mirror * gotBar[1];
                                                                    rem1 = mirror * (posY + bounds[1]) - bounds[3];
                                                                } else {
                                                                    v = mirror * (posX + bounds[0]) + bounds[2];
                                                                    rem1 = mirror * gotBar[0];
                                                                }
                                                                rem2 = v - rem1;
                                                            } else {
                                                                int rem;
                                                                mirror = (stats[5] >= 0) ? 1 : -1;
                                                                int v, rem1;
                                                                if (GameUtil.getTileDirection(gotBar[0] >> 8) - GameUtil.getTileDirection(((posX + bounds[0]) - (mirror * bounds[2])) >> 8) == 0) {
                                                                    v = mirror * gotBar[1];
                                                                    rem1 = mirror * (posY + bounds[1]);
                                                                    rem = bounds[3];
                                                                } else {
                                                                    v = mirror * gotBar[0];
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
                                                            if (GameUtil.getTileDirection(gotBar[0] >> 8) - GameUtil.getTileDirection(((posX + bounds[0]) - (mirror * bounds[2])) >> 8) == 0) {
                                                                v = mirror * gotBar[1];
                                                                rem1 = mirror * (posY + bounds[1]);
                                                                rem = bounds[3];
                                                            } else {
                                                                v = mirror * gotBar[0];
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
                                                    // Barrier with no vertical span.
                                                    if (stats[5] == 0) {
                                                        if (stats[4] > 0) {
                                                            posX -= (posX + bounds[0]) + bounds[2] - thisbar[0];
                                                            continue;
                                                        }
                                                        posX += thisbar[2] - (posX + bounds[0] - bounds[2]);
                                                        continue;
                                                    }
                                                    if (stats[5] > 0) {
                                                        newY = posY - ((posY + bounds[1] + bounds[3]) - thisbar[3]);
                                                    } else {
                                                        newY = posY + (thisbar[3] - (posY + bounds[1] - bounds[3]));
                                                    }
                                                }
                                            } else {
                                                // Barrier with no horizontal span.
                                                if (stats[4] != 0) {
                                                    if (stats[4] > 0) {
                                                        posX -= (posX + bounds[0]) + bounds[2] - thisbar[2];
                                                        continue;
                                                    }
                                                    posX += thisbar[2] - (posX + bounds[0]) + bounds[2];
                                                    continue;
                                                }
                                                if (stats[5] <= 0) {
                                                    newY = posY - ((posY + bounds[1]) - bounds[3] - thisbar[3]);
                                                } else {
                                                    newY = posY + (thisbar[1] - (posY + bounds[1]) - bounds[3]);
                                                }
                                            }
                                            // Only reached by branches that computed newY; the
                                            // others continue to the next barrier.
                                            posY = newY;
                                        }
                                    }
                                }
                                // Without flag 2048 the move is accepted: flag 2 is set and
                                // blocker is cleared.
                                if (!hasFlag(2048)) {
                                    setFlag(2);
                                    blocker = null;
                                    BaseScreen.createEntity(32, this);
                                    break;
                                }
                                break flags;
                            default:
                                break;
                        }
                        // Drop a waypoint already passed while stuck in place
                        if ((!friendly) && (index == 0) && (oldX == posX) && (oldY == posY)) {
                            // Throttled by stats[25]. After a check it is set to 15 and
                            // decremented only while the entity stays in place, so checks are 16
                            // stuck ticks apart.
                            if (stats[25] <= 0) {
                                int secondKey = 0;
                                int firstKey = -1;
                                // Finds the first two unconsumed keys. secondKey becomes -1 when
                                // fewer than two exist.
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
                                    int vx = BaseScreen.screens[keys[secondKey] - 1].entryCount - (posX + bounds[0]);
                                    int vy = BaseScreen.screens[keys[secondKey] - 1].speed - (posY + bounds[1]);
                                    // Drops the first waypoint when the second lies opposite the
                                    // stats[9] direction (0 +x, 1 -y, 2 -x, 3 +y, as in the firing
                                    // code).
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
                                    // With fewer than two waypoints, the whole path is dropped.
                                    keys = null;
                                }
                                stats[25] = 15;
                            } else {
                                stats[25]--;
                            }
                        }
                        break;
                    case 2:
                        if (!hasFlag(32) && (canAct() || index == 2) && !isStalled()) {
                            // Fires only when stats[19] is -1. The burst counter is handled on the
                            // tick stats[19] reaches 0.
                            if (stats[19] == -1) {
                                int spread = 0;
                                int xx = 0;
                                int yy = 0;
                                if (index == 2) {
                                    if (blocker != null) {
                                        if (blocker.leader == null) {
                                            int frame = frameTable[8][emptyRows[stats[15]][0]][4];
                                            // Direction codes: 0 +x, 1 -y, 2 -x, 3 +y; 4 +x -y, 5
                                            // -x -y, 6 -x +y, 7 +x +y. Diagonals split the length
                                            // as (frame << 8) / 362 per axis, so frame 3620 gives
                                            // 2560 on each.
                                            if (stats[10] >= 4) {
                                                xx = ((stats[10] != 6) && (stats[10] != 5)) ? 1 : -1;
                                                yy = (((stats[10] != 5) && (stats[10] != 4)) ? 1 : -1);
                                                xx = xx * ((frame << 8) / 362);
                                                yy = yy * ((frame << 8) / 362);
                                            } else if ((stats[10] != 2) && (stats[10] != 0)) {
                                                xx = 0;
                                                yy = (stats[10] != 1) ? frame : -frame;
                                            } else {
                                                xx = (stats[10] == 2) ? -frame : frame;
                                                yy = 0;
                                            }
                                        } else {
                                            xx = blocker.leader.posX + blocker.leader.bounds[0] - (posX + bounds[0]);
                                            yy = blocker.leader.posY + blocker.leader.bounds[1] - (posY + bounds[1]);
                                        }
                                    }
                                } else if (leader != null) {
                                    if (stats[15] == 9) {
                                        xx = Command[4] + BaseScreen.player.bounds[0] - (posX + bounds[0]);
                                        yy = Command[5] + BaseScreen.player.bounds[1] - (posY + bounds[1]);
                                    } else {
                                        xx = leader.posX + leader.bounds[0] - (posX + bounds[0]);
                                        yy = leader.posY + leader.bounds[1] - (posY + bounds[1]);
                                    }
                                } else {
                                    switch (stats[9]) {
                                        case 0:
                                            xx = Settings.fixedWidth;
                                            break;
                                        case 1:
                                            yy = -Settings.fixedHeight;
                                            break;
                                        case 2:
                                            xx = -Settings.fixedWidth;
                                            break;
                                        case 3:
                                            yy = Settings.fixedHeight;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                int sector = BaseScreen.sectorOf(xx, yy, (!friendly) && (hasFlag(1)));
                                if (index == 2) {
                                    stats[9] = sector;
                                    stats[10] = sector;
                                    setAnim(6);
                                }
                                stats[10] = sector;
                                // 90 degrees per axis code plus 45 for diagonals: code 5 gives
                                // 135, code 2 gives 180.
                                int angle = (90 * (stats[10] % 4)) + (stats[10] < 4 ? 0 : 45);
                                if (friendly && !hasFlag(512) || !friendly && stats[14] != 1 && !hasFlag(512) && leader != null
                                        && !leader.hasFlag(512) && !leader.hasFlag(256)) {
                                    boolean siege = friendly ? TileView.ready
                                            : !hasFlag(512) && leader != null && !leader.hasFlag(512) && !leader.hasFlag(256);
                                    // Snap the aim to the sector direction
                                    if (siege) {
                                        // Snaps to the sector while keeping the same divFixed
                                        // length. Diagonal axes each get (dist << 8) / 362.
                                        int dist = GameUtil.divFixed(xx, yy);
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
                                    // Free aim, with y negated before atan2Degrees.
                                    angle = GameUtil.atan2Degrees(-yy, xx);
                                }
                                int dist = GameUtil.divFixed(xx, yy);
                                // Kept at least 1 because it is the divisor below.
                                if (dist == 0) {
                                    dist = 1;
                                }
                                // The product is taken in long so length times offset cannot
                                // overflow int before dividing by dist. The result takes on the
                                // frameTable column 4 length.
                                xx = (int) ((long) frameTable[8][emptyRows[stats[15]][0]][4] * xx / dist);
                                yy = (int) ((long) frameTable[8][emptyRows[stats[15]][0]][4] * yy / dist);
                                // && binds tighter than ||. Types 2, 3 and 27 alternate: with
                                // enabled set they fire straight, otherwise they fire a spread
                                // shot whose side flips with mirrored. Both flags are reset when
                                // flag 32 clears for types 2 and 3.
                                if (stats[15] != 2 && stats[15] != 3 && stats[15] != 27 || enabled) {
                                    if (kind == 2 && stats[15] == 11) {
                                        // Kind 2 with type 11 drops its shot from
                                        // Settings.dropHeight above the aim point stats[17],
                                        // stats[18].
                                        spawnChild(stats[17], stats[18] - Settings.dropHeight, 0, Settings.dropHeight, Settings.dropHeight, 6, 3);
                                    } else {
                                        enabled = !enabled;
                                        spawnChild(posX + bounds[0], posY + bounds[1], xx, yy, dist, emptyRows[stats[15]][0], (!friendly ? stats[9] : stats[10]));
                                    }
                                } else {
                                    // Adding 180 reverses the aim direction before the spread
                                    // angle is applied.
                                    int angleNew = GameUtil.atan2Degrees(-yy, xx) + 180;
                                    int length = GameUtil.divFixed(xx, yy) >> 8;
                                    spread = mirrored ? emptyRows[stats[15]][5] : -emptyRows[stats[15]][5];
                                    spawnChild(posX + bounds[0], posY + bounds[1], length * GameUtil.getPageStart(angleNew + spread),
                                            length * GameUtil.sinOf(angleNew + spread), dist, emptyRows[stats[15]][0], (!friendly ? stats[9] : stats[10]));
                                    mirrored = !mirrored;
                                    enabled = !enabled;
                                }
                                // Row 1 of dirOffsets is used only for type 27. The offsets are
                                // multiplied by 256 (<< 8) before being added to the centre.
                                int offsetRow = stats[15] != 27 ? 0 : 1;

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
                                        // above, read back as units[energy - 1].
                                        BaseScreen.units[BaseScreen.energy - 1].stats[11] = ParticlePool.spawnEffect(81, 3,
                                                posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                                posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle + spread);
                                    }
                                } else {
                                    ParticlePool.spawnEffect(76, 3, posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                            posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle);
                                    BaseScreen.units[BaseScreen.energy - 1].stats[11] = ParticlePool.spawnEffect(78, 3,
                                            posX + bounds[0] + (dirOffsets[offsetRow][stats[10]][0] << 8),
                                            posY + bounds[1] + (dirOffsets[offsetRow][stats[10]][1] << 8), angle + spread);
                                }

                                // Effect 73 accompanies every shot, except for types 0 and 1,
                                // which emit it only on every third frame.
                                if (stats[15] != 0 && stats[15] != 1) {
                                    ParticlePool.spawnEffect(73, 3, posX, posY - 4000, 0);
                                } else if (Settings.frameCount % 3 == 0) {
                                    ParticlePool.spawnEffect(73, 3, posX, posY - 4000, 0);
                                }

                                // Types 4 and 5 add two more children at plus and minus emptyRows
                                // entry 5 around the reversed aim, each with flagsState bit 0 set.
                                if ((stats[15] == 4) || (stats[15] == 5)) {
                                    int angleNew = GameUtil.atan2Degrees(-yy, xx) + 180;
                                    int length = GameUtil.divFixed(xx, yy) >> 8;
                                    int side = emptyRows[stats[15]][5];
                                    spawnChild(posX + bounds[0], posY + bounds[1], length * GameUtil.getPageStart(angleNew + side),
                                            length * GameUtil.sinOf(angleNew + side), dist, emptyRows[stats[15]][0], (friendly ? stats[10] : stats[9]));
                                    if ((stats[15] == 4) || (stats[15] == 5)) {
                                        BaseScreen.units[BaseScreen.energy - 1].animation.flagsState |= 1;
                                    }
                                    spawnChild(posX + bounds[0], posY + bounds[1], length * GameUtil.getPageStart(angleNew - side),
                                            length * GameUtil.sinOf(angleNew - side), dist, emptyRows[stats[15]][0], (!friendly ? stats[9] : stats[10]));
                                    if ((stats[15] == 4) || (stats[15] == 5)) {
                                        BaseScreen.units[BaseScreen.energy - 1].animation.flagsState |= 1;
                                    }
                                }

                                // Restarts the fire cooldown, which counts down through 0 to -1 in
                                // the counter section.
                                stats[19] = emptyRows[stats[15]][1];
                                if (hasFlag(1)) {
                                    setAnim(18);
                                } else {
                                    setAnim(6);
                                }
                            } else if (stats[19] == 0) {
                                // Triggers only on the step to exactly 0, so a burst count already
                                // at 0 or below never calls resetTimer.
                                if (--stats[16] == 0) {
                                    resetTimer();
                                }
                            }
                        }
                        break;
                    case 4:
                    case 8:
                        // stats[21], stats[27], stats[28], stats[36] and stats[37] are decremented
                        // only for index 0, and stats[20] only for indexes 0 and 2. For other
                        // entities, the flags below clear only if their counter is already 0.
                        if ((stats[37] == 0) && (canAct())) {
                            setHolding(true);
                            setAnim(6);
                        }
                        break;
                    case 16:
                        if (stats[36] == 0) {
                            clearFlag(16);
                            setAnim(6);
                        }
                        break;
                    case 32:
                        // Leaving flag 32 sets flag 2 and rearms types 2 and 3 to fire straight
                        // first.
                        if (stats[20] == 0 && canAct()) {
                            clearFlag(32);
                            addFlag(2);
                            if ((stats[15] == 2) || (stats[15] == 3)) {
                                enabled = true;
                                mirrored = false;
                            }
                        }
                        break;
                    case 64:
                        if (stats[21] == 0) {
                            // Leaves the engaged state. An entity whose stats[0] ran out during
                            // flag 64 gets update(-1) once the flag ends.
                            stats[11] = 0;
                            stopMoving();
                            clearFlag(64);
                            setAnim(hasFlag(1) ? 18 : 6);
                            if (stats[0] <= 0) {
                                update(-1);
                            }
                        }
                        break;
                    case 2048:
                        // Flag 1 takes priority: it is cleared this tick, and sliding starts on
                        // the next.
                        if (hasFlag(1)) {
                            clearFlag(1);
                            break;
                        }
                        applyMovement();
                        // Shifting a position by 12 gives a tile index in units of 4096. The y
                        // index looks at the row above.
                        int indexQuadTileX = (posX + bounds[0]) >> 12;
                        int indexQuadTileY = ((posY + bounds[1]) >> 12) - 1;
                        if (stats[4] != 0) {
                            if ((stats[9] != 2) && (stats[9] != 0)) {
                                if (GameUtil.getTileDirection(stats[5] - (stats[5] >= 0 ? 512 : -512)) <= 256) {
                                    stats[4] = 0;
                                }
                            } else {
                                // Along the facing axis the speed drops by 512 per tick, and is
                                // zeroed once getTileDirection of it is at most 256.
                                stats[4] -= (stats[4] < 0 ? -512 : 512);
                                if (GameUtil.getTileDirection(stats[4]) <= 256) {
                                    stats[4] = 0;
                                }
                            }
                        }
                        if (stats[5] != 0) {
                            if ((stats[9] != 1) && (stats[9] != 3)) {
                                if (GameUtil.getTileDirection(stats[4]) <= 256) {
                                    stats[5] = 0;
                                }
                            } else {
                                stats[5] -= (stats[5] >= 0 ? 512 : -512);
                                if (GameUtil.getTileDirection(stats[5]) <= 256) {
                                    stats[5] = 0;
                                }
                            }
                        }
                        // On a tile pair the velocity is snapped to 1810 on both axes for diagonal
                        // facings, or to a single axis otherwise.
                        if (TileView.hasPair(indexQuadTileX, indexQuadTileY)) {
                            boolean cond1 = stats[4] >= 0;
                            boolean cond2 = stats[5] >= 0;
                            if (GameUtil.getTileDirection(stats[4]) > 0
                                    && GameUtil.getTileDirection(stats[5]) > 0
                                    && ((stats[9] == 6) || (stats[9] == 5) || (stats[9] == 7) || (stats[9] == 4))) {
                                stats[4] = cond1 ? 1810 : -1810;
                                stats[5] = cond2 ? 1810 : -1810;
                            } else if (GameUtil.getTileDirection(stats[4]) > 0 && (stats[9] == 2 || stats[9] == 0)) {
                                stats[4] = cond1 ? 1810 : -1810;
                                stats[5] = 0;
                            } else {
                                stats[5] = cond2 ? 1810 : -1810;
                                stats[4] = 0;
                            }
                        }
                        // When getTileDirection of a speed is between 256 and 512, it takes one
                        // extra step of 512 on that axis alone. The other axis is saved and
                        // restored around the move.
                        if (GameUtil.getTileDirection(stats[4]) > 256
                                && GameUtil.getTileDirection(stats[4]) < 512) {
                            stats[4] = (GameUtil.getTileDirection(stats[4]) > 0 ? 512 : -512);
                            int savedY = stats[5];
                            stats[5] = 0;
                            applyMovement();
                            stats[5] = savedY;
                        }
                        if (GameUtil.getTileDirection(stats[5]) > 256
                                && GameUtil.getTileDirection(stats[5]) < 512) {
                            stats[5] = (GameUtil.getTileDirection(stats[5]) <= 0 ? -512 : 512);
                            int savedX = stats[4];
                            stats[4] = 0;
                            applyMovement();
                            stats[4] = savedX;
                        }
                        // Ends sliding when both axes measure at most 256: flag 2048 becomes 4096
                        // for 2 ticks of stats[27].
                        if (GameUtil.getTileDirection(stats[4]) <= 256
                                && GameUtil.getTileDirection(stats[5]) <= 256) {
                            stopMoving();
                            clearFlag(2048);
                            addFlag(4096);
                            stats[27] = 2;
                            setAnim((stats[9] == 1 && animation.currentState >= 82) ? 6 : 74);
                        }
                        break;
                    case 4096:
                        if (stats[27] == 0) {
                            clearFlag(4096);
                            setAnim(6);
                        }
                        break;
                    case 8192:
                        // Regenerates stats[0] every third frame while the entity can act.
                        if ((Settings.frameCount % 3) == 0 && canAct()) {
                            stats[0] = GameUtil.findPathRec(stats[0] + 2, stats[0], stats[1]);
                        }
                        break;
                    case 16384:
                        if (stats[28] == 0) {
                            clearFlag(16384);
                            setAnim(6);
                        }
                        break;
                    case 1073741824:
                        // stats[2] counts down only for the indexes listed at the top. When it
                        // reaches 0, index 0 entities of nonzero kind without status 16384 add to
                        // levelData[0] before finishAction.
                        if (stats[2] == 0) {
                            if (index == 0 && kind != 0 && !hasStatus(16384)) {
                                BaseScreen.levelData[0]++;
                            }
                            finishAction();
                        } else if (index == 0 && stats[2] < 15) {
                            animation.flagsState |= 0b0000000000000010;
                            if (effect != null) {
                                effect.flagsState |= 0b0000000000000010;
                            }
                        }
                        if (index == 0) {
                            setAnim(2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (friendly) {
            // Friendly units follow the entity returned by createEntity(128), unless flag 16 is
            // set.
            Tables target = BaseScreen.createEntity(128, this);
            if (target != null) {
                if (!hasFlag(16)) {
                    orderFollow(target, target.posX -
                            posX, target.posY - posY);
                }
            }
            // Regenerates stats[0] every tick while the unit can act, unless status 1 is set while
            // flag 256 is clear.
            if (((!hasStatus(1)) || (hasFlag(256))) && canAct()) {
                stats[0] = GameUtil.findPathRec(stats[0] + 2, stats[0], stats[1]);
            }
        }
    }
}
