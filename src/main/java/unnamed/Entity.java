package unnamed;

// Game entity: holds its sprites, ability and flag bits, and a per-type stats array
public final class Entity {

    public static final int[] Command = new int[6];
    public static final int[][][] frameTable;
    public static final int[][][] extraTable;
    public Sprite animation;
    public Entity leader;
    public int index = -1;
    public boolean friendly;
    public Sprite effect;
    public boolean active;
    public Entity blocker;
    public int kind = -1;
    public int[] bounds;
    public int[] altExtents;
    public boolean active2;
    public int groupId = -1;
    public boolean marked;
    public int posX;
    public int[] stats;
    public int posY;
    public int[] keys;
    public int depth;
    public int dirY;
    public int lastState = -1;
    public int activeAbilities;
    public int heading;

    public final void addFlags(int i) {
        heading |= i;
    }

    public final void addAbilities(int i) {
        activeAbilities |= i;
    }

    public final void removeAbilities(int i) {
        activeAbilities &= ~i;
    }

    public final void clearFlags(int i) {
        heading &= ~i;
    }

    private void detachLeader() {
        if(leader != null) {
            leader.clearFlags(1);
            leader = null;
        }
    }

    public final boolean isStationary() {
        if(index == 0 || index == 8 || index == 7 || index == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasMoveFlags() {
        if(hasAbility(2) || hasAbility(4) || hasAbility(8) || hasAbility(16)) {
            return true;
        } else {
            return false;
        }
    }

    public final void attack(int damage, boolean ranged, int minRange, int maxRange) {
        attack(damage, ranged, false, minRange, maxRange);
    }

    public final boolean isBusy() {
        // 22592 is 16384 + 4096 + 2048 + 64, so any one of those bits makes the entity busy;
        // applyCommand sets 16384, which leaves it busy.
        if(hasAbility(22592)) {
            return true;
        }
        return false;
    }

    public final boolean interactWith(Entity other) {
        return interactWith(other, 0, false);
    }

    public final boolean interactWith(Entity other, int range) {
        return interactWith(other, range, false);
    }

    public static String debugString() {
        return "NO-DEBUG-STRING";
    }

    public final boolean canDeploy() {
        if(active && index == 4 && !hasAbility(Integer.MIN_VALUE) && !hasAbility(1 << 30)) {
            return true;
        }
        return false;
    }

    public final boolean isSpecialReady() {
        if(active && index == 6 && kind >= 26 && active2) {
            return true;
        }
        return false;
    }

    public final boolean canMove() {
        if(active && index == 0 && !hasAbility(1 << 30) && !hasAbility(1 << 31) && active2) {
            return true;
        }
        return false;
    }

    public final boolean hasAbility(int i) {
        if((activeAbilities & i) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasFlag(int i) {
        if((heading & i) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static int compareDirection(int i, int j) {
        // A tie in tile direction falls to the j branch, returning 3 or 1.
        if(MathUtil.getTileDirection(i) > MathUtil.getTileDirection(j)) {
            if(i > 0) {
                return 0;
            } else {
                return 2;
            }
        }
        if(j > 0) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Reads a count char, then a width char b, then count value chars; values above the mask 2^b -
     * 1 become mask - value. Example: b = 4 gives mask 15, so char 20 reads as -5 and char 7 stays
     * 7. Needs 2 + count chars from startPos or charAt throws.
     */
    public static int[] decodeArray(int startPos, String s) {
        char c = s.charAt(startPos++);
        int c1 = (1 << s.charAt(startPos++)) - 1;
        int ai[] = new int[c];   //read array of 'c' signed integers
        for(int i = 0; i < c; i++) {
            int c2 = s.charAt(startPos++);
            if(c2 > c1) {
                c2 = c1 - c2;
            }
            ai[i] = c2;
        }
        return ai;
    }

    // Returns j, -j or 0 depending on the facing (stats[10], else stats[9]) and the axis i
    public final int applyDirection(int i, int j) {
        // stats[10] of -1 means no override, so the base facing stats[9] decides. Facings 0 and 3
        // give +j, 1 and 2 give -j; axis 0 pairs with facings 0 and 2, axis 1 with 1 and 3, any
        // other pair gives 0. Example: stats[10] = -1, stats[9] = 2, i = 0, j = 5 gives -5.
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

    public final void linkDirection(int i) {
        // The listed kind and direction pairs are refused and nothing changes. Otherwise both
        // entities take i as base and override facing. Needs a non-null blocker with stats.
        if((blocker.kind == 0 && i == 1 || blocker.kind == 1 && i == 3 || blocker.kind == 2 && i == 0 || blocker.kind == 3 && i == 2) ? false : true) {
            blocker.stats[9] = i;
            blocker.stats[10] = i;
            stats[9] = i;
            stats[10] = i;
            blocker.addAbilities(2);
        }
    }

    private void resetToIdle() {
        stats[20] = emptyRows[stats[15]][3];
        stats[0x10] = emptyRows[stats[15]][2];
        addAbilities(32);
        removeAbilities(2);
        if(leader != null) {
            if(stats[10] != -1) {
                // The override is copied into the base facing before it can be cleared, so the
                // idle view keeps the last direction.
                stats[9] = stats[10];
            }
            queueAction(86);
        }
    }

    public final void resetAction(boolean flag) {
        if(stats[15] < 6 || friendly) {
            stats[0x13] = -1;
            stats[20] = 0;
        }
        stats[10] = -1;
        if(flag) {
            stats[0x10] = emptyRows[stats[15]][2];
        }
        // 62 is 2 + 4 + 8 + 16 + 32, so every move bit is cleared along with bit 32.
        removeAbilities(62);
        // Bits 512 or 256 suppress the follow-up action; otherwise bit 1 picks 18, stats[15] of 11
        // without flag 16384 picks 89, else 6.
        if(!hasAbility(512) && !hasAbility(256)) {
            int i;
            if(hasAbility(1)) {
                i = 18;
            } else if(stats[15] == 11 && !hasFlag(16384)) {
                i = 89;
            } else {
                i = 6;
            }
            queueAction(i);
        }
    }

    public final void reset() {
        if(leader != null) {
            // Index 8 entities leave the leader's flag 1 set.
            if(index != 8) {
                leader.clearFlags(1);
            }
            leader = null;
        }
        if(blocker != null) {
            blocker = null;
        }
        index = -1;
        kind = -1;
        groupId = -1;
        activeAbilities = 0;
        heading = 0;
        // The chained assignment also zeroes i, which then walks the four extents; bounds and
        // altExtents are never allocated here and must already hold four elements.
        int i = posX = posY = depth = dirY = 0;
        for(; i < 4; i++) {
            bounds[i] = altExtents[i] = 0;
        }
        lastState = -1;
        friendly = false;
        active = false;
        active2 = false;
        // Stats is null until the next init, so stats-reading methods must not run on a reset
        // entity.
        stats = null;
        keys = null;
        if(animation != null) {
            animation = Sprite.findAndDestroy(animation);
        }
        if(effect != null) {
            effect = Sprite.findAndDestroy(effect);
        }
    }

    public final void onTurnEnd() {
        // Setting bit 31 blocks canMove, canDeploy and all index 0 actions but 2.
        addAbilities(Integer.MIN_VALUE);
        if(friendly && Game.screenState != 6) {
            Game.cursorSprite = Sprite.createView(3);
            Game.nextState = 6;
        }
        if(index == 4) {
            Game.createEntity(1048576, this);
            Sprite.drawLayerRow();
        }
        if(index == 7 && kind == 12 && (Game.activeUnit != null && groupId == Game.activeUnit.groupId || groupId == 5000) && active2) {
            Entity child = spawnChild(posX, posY, 0, 0, 0, 10, -1);
            if(child != null) {
                child.active2 = true;
                Game.createEntity(512, child);
            }
            // The delay only counts down on this spawn path; at zero or below the active unit is
            // cleared.
            if(--Game.animDelay <= 0) {
                Game.activeUnit = null;
            }
        }
        if(this == Game.currentScene) {
            Game.currentScene = null;
        }
    }

    public final void applyCommand(Entity u) {
        // Runs first so that its queued action is replaced by action 58 at the end.
        resetAction(true);
        // u.kind 0-5 sets stats[15], 6-11 sets the active skill, 12-13 adds to a drag amount, 14
        // counts pickups.
        switch(u.kind) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                stats[15] = u.kind;
                stats[0x10] = emptyRows[stats[15]][2];
                break;

            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
                Game.activeSkill = u.kind;
                Game.animFrame = emptyRows[Game.activeSkill][4];
                break;

            case 12: // '\f'
            case 13: // '\r'
                int i;
                // A zero u.stats[3] counts as 1; u.stats must be non-null here.
                if(u.stats[3] != 0) {
                    i = u.stats[3];
                } else {
                    i = 1;
                }
                // The same kind again combines the running amount through MathUtil.findPathRec; a
                // different kind restarts it at i.
                if(Game.dragStartX == u.kind) {
                    Game.dragStartY = MathUtil.findPathRec(Game.dragStartY + i, Game.dragStartY, 9);
                    break;
                }
                Game.dragStartX = u.kind;
                Game.dragStartY = i;
                break;

            case 14: // '\016'
                Game.maxHealth++;
                // At most 6 slots are filled; later groupIds are dropped.
                if(Game.extraCount < 6 && u.groupId > 0) {
                    Game.actionSlots[Game.extraCount++] = u.groupId;
                }
                // Requiring countB > 0 keeps an empty count from granting the bonus.
                if(Game.maxHealth == Sprite.countB && Sprite.countB > 0) {
                    Game.countdown2 = 20;
                    Game.eventPending = true;
                    Game.levelData[6] += 2500;
                    Game.ammo += 2500;
                }
                break;
        }
        // The consumed entity is ended before this one is stopped and marked busy.
        u.onTurnEnd();
        stopMoving();
        stats[28] = 4;
        addAbilities(16384);
        queueAction(58);
    }

    public final void init(int index, int kind, int groupId, int posX, int posY, int flagA, int flagB, int flagC, int flagD, int flagE, int flagF, int flagG, int flagH, int state) {
        friendly = false;
        active = true;
        lastState = 2;
        depth = dirY = 0;
        this.index = index;
        this.kind = kind;
        // Parameters posX and posY shadow the fields, which are only assigned after the switch;
        // the stats array length differs per index and other indexes keep the old stats.
        int ai[] = frameTable[this.index][this.kind];
        switch(this.index) {
            case 0: // '\0'
                stats = new int[39];
                active2 = true;
                stats[15] = ai[1];
                stats[0x10] = emptyRows[stats[15]][2];
                stats[7] = posX;
                stats[8] = posY;
                stats[0xb] = flagA;
                stats[0xe] = flagB;
                stats[0xd] = flagC;
                stats[0xc] = flagD;
                stats[0] = stats[1] = ai[3];
                stats[31] = emptyRows[stats[15]][9];
                stats[6] = ai[5];
                switch(this.kind) {
                    case 0: // '\0'
                        friendly = true;
                        Game.activeSkill = ai[2];
                        if(Game.activeSkill != -1) {
                            Game.animFrame = emptyRows[Game.activeSkill][4];
                        }
                        loadAnimation(ai[0]);
                        effect = Sprite.createView(0);
                        break;

                    case 1: // '\001'
                        stats[9] = 3;
                        loadAnimation(ai[0]);
                        break;

                    default:
                        stats[9] = 3;
                        loadAnimation(14);
                        effect = Sprite.createView(ai[0]);
                        break;
                }
                if(stats[15] == 11) {
                    // Bounds are read here after loadAnimation has filled them above.
                    stats[0x11] = posX + bounds[0];
                    stats[18] = posY + bounds[1];
                }
                if(flagH != -1) {
                    stats[9] = flagH;
                }
                queueAction(6);
                break;

            case 2: // '\002'
                stats = new int[21];
                loadAnimation(ai[0]);
                active2 = true;
                stats[15] = ai[1];
                stats[0] = stats[1] = ai[2];
                stats[3] = ai[3];
                stats[9] = stats[10] = ai[4];
                queueAction(2);
                break;

            case 4: // '\004'
                stats = new int[4];
                loadAnimation(ai[0]);
                // loadAnimation does nothing for index 4, so no sprite or bounds are set.
                stats[1] = stats[0] = ai[0];
                break;

            case 6: // '\006'
                stats = new int[16];
                if(ai[0] != -1) {
                    loadAnimation(ai[0]);
                    queueAction(ai[1]);
                }
                stats[0xe] = flagB;
                stats[0xd] = flagC;
                stats[0xc] = flagD;
                stats[0] = ai[4];
                stats[1] = ai[4];
                lastState = ai[2];
                stats[9] = -1;
                break;

            case 7: // '\007'
                stats = new int[4];
                loadAnimation(ai[0]);
                queueAction(ai[1]);
                lastState = 1;
                break;

            default:
                break;

            case 8: // '\b'
                stats = new int[13];
                loadAnimation(ai[0]);
                active2 = true;
                addAbilities(1);
                if(ai[1] == 1) {
                    addFlags(8);
                }
                stats[7] = posX;
                stats[8] = posY;
                stats[1] = ai[2];
                stats[0] = 6;
                stats[10] = ai[3];
                stats[6] = ai[4];
                stats[0xb] = 0;
                if(flagH != -1) {
                    stats[9] = flagH;
                }
                break;
        }
        this.groupId = groupId;
        this.posX = posX;
        this.posY = posY;
        // Applied after the switch, so flagG overrides any action queued there and state overrides
        // lastState.
        addAbilities(flagE);
        addFlags(flagF);
        if(flagG != -1) {
            queueAction(flagG);
        }
        if(state != -1) {
            lastState = state;
        }
    }

    private void loadAnimation(int i) {
        if(index != 4) {
            animation = Sprite.createView(i);
            // Half the sprite size in 8.8 fixed point: width 20 gives 20 << 8 >> 1 = 2560.
            depth = animation.getCharWidth() << 8 >> 1;
            dirY = animation.getCharHeight() << 8 >> 1;
            boolean flag = index == 6 && kind != 1 && kind != 5 && kind != 0 && kind != 4 && kind < 27;
            animation.setViewId(0);
            // Sprite id 1 gets zero bounds, but altExtents below are still taken from view 1.
            bounds[0] = i == 1 ? 0 : (animation.getPointX() << 8) + (!isStationary() && !flag ? depth : 0);
            bounds[1] = i == 1 ? 0 : (animation.getPointY() << 8) + (!isStationary() && !flag ? dirY : 0);
            // Offset is halved before the shift, so 15 gives 7 << 8 = 1792.
            bounds[2] = i == 1 ? 0 : animation.getOffsetX() >> 1 << 8;
            bounds[3] = i == 1 ? 0 : animation.getOffsetY() >> 1 << 8;
            animation.setViewId(1);
            altExtents[0] = (animation.getPointX() << 8) + (!isStationary() && !flag ? depth : 0);
            altExtents[1] = (animation.getPointY() << 8) + (!isStationary() && !flag ? dirY : 0);
            altExtents[2] = animation.getOffsetX() >> 1 << 8;
            altExtents[3] = animation.getOffsetY() >> 1 << 8;
            queueAction(2);
        }
    }

    public final void queueAction(int i) {
        switch(index) {
            case 5: // '\005'
                animation.setViewId(i);
                break;

            default:
                break;

            case 0: // '\0'
                // Bit 31 or bit 30 blocks every action except 2 for index 0.
                if(hasAbility(Integer.MIN_VALUE) || hasAbility(1 << 30)) {
                    if(i != 2) {
                        break;
                    }
                }
                if(kind == 2) {
                    if(i == 6 && !hasAbility(2) || i == 86 || i == 89 || i == 54) {
                        animation.setViewId(9);
                        if(effect != null) {
                            effect.setViewId(9);
                        }
                        break;
                    }
                    if(i != 2) {
                        if(hasAbility(2)) {
                            // With bit 2 set the requested action is dropped and view 10 plus the
                            // override facing is used.
                            i = 10;
                        }
                        animation.setViewId(hasAbility(2) ? i + stats[10] : i + stats[9]);
                        if(effect != null) {
                            effect.setViewId(hasAbility(2) ? i + stats[10] : i + stats[9]);
                        }
                        break;
                    } else {
                        animation.setViewId(5);
                        if(effect != null) {
                            effect.setViewId(5);
                        }
                        break;
                    }
                }
                // Facing override stats[10] of -1 (set by resetAction) skips the move views. Bit
                // checks run in order, so bit 16 wins over 8, 8 over 4, and 4 over 2. Example: i =
                // 6, stats[10] = 1 with bit 2 gives 11; adding bit 1 with stats[9] = 2 gives 27.
                if(hasMoveFlags() && stats[10] != -1 && !isBusy()) {
                    if(hasAbility(2)) {
                        i = 4 + i + stats[10];
                        if(hasAbility(1)) {
                            i += stats[9] * 8;
                        }
                    }
                    if(hasAbility(4)) {
                        i = 94 + stats[10];
                    }
                    if(hasAbility(8)) {
                        i = 102 + stats[10];
                    }
                    if(hasAbility(16)) {
                        i = 78 + stats[10];
                    }
                    animation.setViewId(i);
                    if(effect != null) {
                        effect.setViewId(i);
                    }
                } else {
                    animation.setViewId(i + stats[9]);
                    if(effect != null) {
                        effect.setViewId(i + stats[9]);
                    }
                }
                break;

            case 6: // '\006'
                animation.setViewId(i);
                break;

            case 7: // '\007'
                animation.setViewId(i);
                break;

            case 8: // '\b'
                animation.setViewId(i + stats[9]);
                break;

            case 2: // '\002'
                // With a blocker the view is shifted by four per facing step, then by 0 to 3
                // chosen from the blocker's stats[15] and stats[0xd].
                if(blocker != null) {
                    i += stats[9] * 4;
                    if(!blocker.friendly) {
                        switch(blocker.stats[15]) {
                            default:
                                break;

                            case 1: // '\001'
                            case 3: // '\003'
                            case 5: // '\005'
                                if(blocker.stats[0xd] == 1) {
                                    i += 3;
                                } else {
                                    i++;
                                }
                                break;

                            case 7: // '\007'
                            case 9: // '\t'
                                i += 2;
                                break;
                        }
                    }
                } else {
                    switch(kind) {
                        default:
                            break;

                        case 2: // '\002'
                            i += 2;
                            break;

                        case 0: // '\0'
                            i += 3;
                            break;

                        case 1: // '\001'
                            i++;
                            break;
                    }
                }
                animation.setViewId(i);
                break;
        }
    }

}
