package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tables
{

    public Tables leader;
    public boolean friendly;
    public int kind = -1;
    public boolean active;
    public int groupId = -1;
    public int index = -1;
    public Tables blocker;
    public int lastState = -1;
    public int posX;
    public int posY;
    public int dirY;
    public int depth;
    public int heading;
    public int activeAbilities;
    public boolean active2;
    public TileView animation;
    public TileView effect;
    public int stats[];
    public int keys[];
    public int bounds[];
    public int altExtents[];
    public static final int Command[] = new int[6];
    // Per-attack damage and knockback values, indexed by table, attack type and column
    public static final int frameTable[][][];
    public static final int stateTable[][][];

    public final void updateInRange()
    {
        // Flag 0x40000000 keeps the entity active even when active2 is false.
        if(hasFlag(0x40000000))
        {
            active = true;
            return;
        }
        // With active2 false, active keeps its last value.
        if(!active2)
            return;
		
		boolean inView = true;
		switch (index) {
		case 0:
	        // Index 0 off screen stays active when stats[15] is 11 or kind is 2, unless status
	        // 1<<14 is set. Status 1<<12 always makes it inactive.
	        if (!GameUtil.rectsOverlap(TileView.toTileX(posX - depth), TileView.toTileY(posY - dirY), animation.getCharWidth(), animation.getCharHeight(), GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.paddedWidth, GameCanvas.paddedHeight)
			&&
			(stats[0xf] != 0xb && kind != 2 || hasStatus(1 << 14)) || hasStatus(1 << 12))
	            inView = false;
	        active = inView;
			return;
		case 2:
			inView = GameUtil.rectsOverlap(TileView.toTileX(posX - depth), TileView.toTileY(posY - dirY), animation.getCharWidth(), animation.getCharHeight(), GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.paddedWidth, GameCanvas.paddedHeight);
			break;
		case 4:
            inView = GameUtil.rectsOverlap(TileView.toTileX(posX), TileView.toTileY(posY), bounds[2], bounds[3], GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.paddedWidth, GameCanvas.paddedHeight);
            break;
		case 6:
			 // These kinds treat the position as the centre and bounds[2..3] as half-extents, so
			 // the box is twice that size.
			 if(kind == 8 || kind == 7 || kind == 3 || kind == 9 || kind == 10)
				inView = GameUtil.rectsOverlap(TileView.toTileX(posX) - bounds[2], TileView.toTileY(posY) - bounds[3], bounds[2] << 1, bounds[3] << 1, GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.paddedWidth, GameCanvas.paddedHeight); 
             else
				inView = GameUtil.rectsOverlap(TileView.toTileX(posX), TileView.toTileY(posY), animation != null ? animation.getCharWidth() : 0, animation != null ? animation.getCharHeight() : 0, GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.paddedWidth, GameCanvas.paddedHeight); 
             break;
		case 8:
			inView =  true;
            break;
		case 7:
			// Kind 12 is always active.
			if(kind != 0xc ){
			inView = GameUtil.rectsOverlap(TileView.toTileX(posX - depth), TileView.toTileY(posY - dirY), animation.getCharWidth(), animation.getCharHeight(), GameCanvas.offsetX, GameCanvas.offsetY, GameCanvas.paddedWidth, GameCanvas.paddedHeight);
		break;
		}
		break;
		// Other indexes keep their current active value.
		default:
			return;
		}
		active = inView;
		return;
    }

    public final void draw(Graphics g)
    {
        // Index 4 is never drawn.
        if(index == 4 || animation == null)
            return;
        // Kind 6 is drawn even while active2 is false.
        if(!active2 && kind != 6)
            return;
        if(hasStatus(1 << 12) && (index == 7 || index == 6))
            return;
        if(hasStatus(1 << 21))
            return;
        if(hasStatus(1))
        {
            GameCanvas.setClipToScreen(g);
            g.setColor(stats[0x26]);
            BaseScreen.updateShake();
            BaseScreen.drawSpeakerIcon(g, TileView.toTileX(posX + bounds[0]), TileView.toTileY(posY + bounds[1]), false);
            if(!friendly && BaseScreen.player.hasStatus(1))
            {
                // Screen y grows downward, so dy is player minus this while dx is this minus
                // player. That gives the angle from the player toward this entity.
                int atan = GameUtil.atan2Degrees(BaseScreen.player.posY - posY, posX - BaseScreen.player.posX);
                EffectRenderer.drawArrowhead(g, TileView.toTileX(BaseScreen.player.posX + BaseScreen.player.bounds[0]) + 1, TileView.toTileY(BaseScreen.player.posY + BaseScreen.player.bounds[1]) + 2, 22, 13, 6, 5, atan, 65280);
            }
        }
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
		if (bKind)
		{
			// Only the tiled kinds are drawn; the other listed kinds draw nothing here
			if (kind == 9 || kind == 10)
            for(int i = TileView.toTileX(posX - bounds[2]); i < TileView.toTileX(posX + bounds[2]); i += animation.getOffsetX())
                for(int j = TileView.toTileY(posY - bounds[3]); j < TileView.toTileY(posY + bounds[3]); j += animation.getOffsetY())
                    animation.paintSpriteSimple(i, j, g);
		}
		else
            animation.paintSpriteSimple(TileView.toTileX(posX - (usesDrawOffset() && index != 8 ? depth : 0)), TileView.toTileY(posY - (usesDrawOffset() && index != 8 ? dirY : 0)), g);
        if(effect != null)
			effect.paintSpriteSimple(TileView.toTileX(posX - (animation.getCharWidth() << 8 >> 1)), TileView.toTileY(posY - (animation.getCharHeight() << 8 >> 1)), g);
        
		GameCanvas.setClipToScreen(g);
        if(!friendly && hasHealthBar() && (stats[29] > 0 || hasStatus(1) || hasFlag(0x2000)))
        {
            int barX = TileView.toTileX(posX - 0x780);
            int barY = TileView.toTileY((posY - (animation.getCharHeight() << 8)) + 0x600);
            g.setColor(0);
            g.fillRect(barX, barY, 0xf, 4);
            // Health percentage uses 8-bit fixed point and truncates, so 76 of 100 gives
            // 19456/100=194, 194*100>>8=75 and shows orange, not green; above 75 is green, above
            // 50 orange, above 25 yellow, else red. stats[1] must be nonzero or this throws
            // ArithmeticException.
            g.setColor((stats[0] << 8) / stats[1] * 100 >> 8 <= 75 ? (stats[0] << 8) / stats[1] * 100 >> 8 > 50 ? 0xffaa00 : (stats[0] << 8) / stats[1] * 100 >> 8 > 25 ? 0xffff00 : 0xff0000 : 65280);
            if(stats[0] > 0)
                g.fillRect(barX, barY, GameUtil.findPathRec((stats[0] * 15) / stats[1], 2, 15), 4);
            g.setColor(0);
            g.drawRect(barX, barY, 15, 4);
        } else
        if(friendly)
        {
            GameCanvas.setClipToScreen(g);
            if(hasStatus(2))
            {
                BaseScreen.backgroundSprite.setViewId(14);
                BaseScreen.backgroundSprite.paintSpriteSimple(TileView.toTileX(posX), TileView.toTileY(posY), g);
            } else
            if(blocker != null)
                switch(blocker.index)
                {
                case 2: // '\002'
                    if(!hasStatus(0x200000))
                    {
                        BaseScreen.backgroundSprite.setViewId(15);
                        BaseScreen.backgroundSprite.paintSpriteSimple(TileView.toTileX(posX), TileView.toTileY(posY), g);
                    }
                    break;

                case 7: // '\007'
                    BaseScreen.backgroundSprite.setViewId(17);
                    BaseScreen.backgroundSprite.paintSpriteSimple(TileView.toTileX(posX), TileView.toTileY(posY), g);
                    break;

                case 6: // '\006'
                    if(blocker.kind == 9 || blocker.kind == 10)
                    {
                        BaseScreen.backgroundSprite.setViewId(16);
                        BaseScreen.backgroundSprite.paintSpriteSimple(TileView.toTileX(posX), TileView.toTileY(posY), g);
                    }
                    break;
                }
        }
        if(index == 0 && stats[0xf] == 0xb && leader != null)
        {
            // paintCursor reads the shared cursor globals, so they are swapped for this entity's
            // values and restored afterward.
            int savedCursorX = BaseScreen.cursorX;
            BaseScreen.cursorX = stats[0x11];
            int savedCursorY = BaseScreen.cursorY;
            BaseScreen.cursorY = stats[0x12];
            int savedFlags = BaseScreen.flags;
            BaseScreen.flags = 11;
            BaseScreen.highlightOn = hasFlag(2);
            BaseScreen.paintCursor(g);
            BaseScreen.cursorX = savedCursorX;
            BaseScreen.cursorY = savedCursorY;
            BaseScreen.flags = savedFlags;
        }
    }
	
	 public final boolean interactWith(Tables tables, int margin, boolean force)
    {
        if(!tables.active2)
            return false;
        if(!force)
        {
            if(!friendly && index == 0 && !tables.friendly && tables.index == 0)
                return false;
            if(tables.index == 8 || tables == this || index != 0 && !hasFlag(1))
                return false;
            if(hasFlag(0x40000000) || tables.hasFlag(0x40000000) || !friendly && hasStatus(0x4000))
                return false;
        }
        // Margin is shifted into the same scale as positions, so a margin of 2 becomes 512.
        margin <<= 8;
        boolean interact = false;
        // A round test for index-2 targets, or for a forced index-8 kind-3 caller: centre distance
        // against the target's bounds[2] plus 0x1000. Every other pair uses boxes.
        if(!force && tables.index == 2 || force && index == 8 && kind == 3)
            interact = GameUtil.divFixed((posX + bounds[0]) - (tables.posX + tables.bounds[0]), posY + bounds[1] - (tables.posY + tables.bounds[1])) <= tables.bounds[2] + 0x1000;
        else
            interact = posX + bounds[0] + bounds[2] + margin > tables.posX + tables.bounds[0] - tables.bounds[2] && posX + bounds[0] - bounds[2] - margin < (tables.posX + tables.bounds[0]) + tables.bounds[2] && posY + bounds[1] - bounds[3] - margin < (tables.posY + tables.bounds[1]) + tables.bounds[3] && posY + bounds[1] + bounds[3] + margin > tables.posY + tables.bounds[1] - tables.bounds[3];
        if(!force && interact)
        {
            // The hit goes through attack with doubled push, and false is returned so the caller
            // sees no contact.
            if(index == 6 && (tables.index == 0 || tables.isDestructible()))
            {
                tables.attack(kind, false, true, stats[4] << 1, stats[5] << 1);
                return false;
            }
            else
            if(tables.index == 7)
            {
                // An index-6 blocker already held is not replaced by an index-7 contact.
                if(blocker != null && blocker.index == 6)
                    return false;
                blocker = tables;
                return false;
            }
            if(tables.index == 6)
            {
                if(kind == 0 && (tables.kind == 0 || tables.kind == 4) || kind != 0 && (tables.kind == 1 || tables.kind == 5))
                {
                    setStatus(2);
                } else
                if(index == 0 && kind != 0 && tables.kind == 2)
                {
                    setStatus(4);
                } else
                if((tables.kind == 3 || tables.kind == 7 || tables.kind == 8) && friendly ^ tables.hasStatus(0x40000))
                {
                    if(tables.hasStatus(0x40000))
                    {
                        for(int k = 0; k < tables.keys.length; k++)
                        {
                            if(tables.keys[k] == groupId)
                                tables.setStatus(0x100);
                        }

                    } else
                    {
                        tables.setStatus(0x100);
                    }
                } else
                if((tables.kind == 9 || tables.kind == 10) && friendly)
                    blocker = tables;
                else
                if((friendly && tables.kind == 11))
                {
                    new StringBuffer().append(tables.altExtents[0]).append(" ").append(tables.altExtents[2]).append(" ").append(tables.altExtents[1]).append(" ").append(tables.altExtents[3]).toString();
                    BaseScreen.captureState(tables.altExtents[0], tables.altExtents[2], tables.altExtents[1], tables.altExtents[3], tables.posX + tables.depth, tables.posY + tables.dirY);
                    tables.update(-1);
                } else
				if(tables.kind >= 0x1a)
					return interact;
                if(kind == 0 && (tables.kind == 0 || tables.kind == 4) || kind != 0 && (tables.kind == 1 || tables.kind == 1 || tables.kind == 0 || tables.kind == 4))
                {
                    blocker = tables;
                    return false;
                }
                return false;
            } else
            if(tables.index == 2 && blocker == null)
            {
                blocker = tables;
                return false;
            }
            if(!friendly && hasFlag(0x40))
            {
                if(tables.index != 0)
                    return interact;
                return false;
            }
        }
        return interact;
        
    }

	public final void attack(int dir, boolean strong, boolean byProjectile, int pushX, int pushY){
		if(stats[0] <= 0)
            return;
        // A friendly entity only takes hits while screenState is 2.
        if(friendly && BaseScreen.screenState != 2)
            return;
        if(hasStatus(0x4000))
            return;
        if(hasFlag(0xc0000000))
            return;
        boolean hits = byProjectile || frameTable[8][dir][1] == 1;
        boolean knockback = (pushX != 0 || pushY != 0) && index == 0 && (byProjectile || dir > 1);
        // A projectile hit reads table 6, damage from column 6 and push strength from column 7;
        // melee reads table 8, damage from column 10 when strong or column 2, strength from column
        // 6.
        int dmg = frameTable[byProjectile ? 6 : 8][dir][byProjectile ? 6 : strong ? 10 : 2] ;
        int strength = frameTable[byProjectile ? 6 : 8][dir][byProjectile ? 7 : 6];
        // Status 0x200000 blocks damage, except melee directions 6, 7 and 8, which still land.
        if(!hasStatus(0x200000) || !byProjectile && (dir == 8 || dir == 6 || dir == 7))
        {
        switch(index)
        {
        case 0: // '\0'
            // Integer division, so 12 damage becomes 2.
            if(BaseScreen.damageReduced)
                dmg /= 5;
            if(BaseScreen.noDamage)
                dmg = 0;
            // A friendly entity loses health only when not invulnerable and screenState is not 5.
            if(!friendly || (friendly && !BaseScreen.playerInvulnerable && BaseScreen.screenState != 5))
                stats[0] -= dmg;
            // Line 128 shows the health bar while stats[29] is above zero.
            if(!friendly)
                stats[0x1d] = 45;
            break;

        case 4: // '\004'
            if(!hits)
                break;
            if((stats[0] -= dmg) > 0)
			{
                // Swap each listed tile for its damaged variant
                for(int entry = keys.length / 3 - 1; entry >= 0; entry--)
                {
                    int base = entry * 3;
                    int oldTile = keys[base + 2];
                    if(oldTile == -1)
                        continue;
                    int tileX = keys[base + 0];
                    int tileY = keys[base + 1];
                    int newTile = TileView.getTileShape(oldTile);
                    if(newTile == -1)
                        continue;
                    TileView.setTile(TileView.getTileDirection(oldTile), tileX << 12, tileY << 12, true);
                    new StringBuffer().append("Replacing tile ").append(oldTile).append(" with tile ").append(newTile).toString();
                    keys[base + 2] = newTile;
                }

                BaseScreen.createEntityById(0x800000);
                TileView.drawLayerRow();
            }
            break;

		default:
		stats[0] = stats[0] - dmg;
			
        }
        }
            // A killing blow from direction 0 or 1 forces knockback unless flag 64 is set; line
            // 368 sets 64, so this happens once.
            if(dmg != 0 && stats[0] <= 0 && !hasFlag(64) && index == 0 && dir <= 1)
                knockback = true;
            // From half health down, status 128 sets flag 8192 and clears keys, so keys is null
            // afterward.
            if(stats[0] <= stats[1] >> 1 && hasStatus(128))
            {
                setFlag(8192);
                keys = null;
            }
            if(stats[0] <= 0 && (index == 4 || index == 2 || isDestructible()))
            {
                // Index-6 kinds above 27 take state 7 instead of being removed, unless a
                // projectile hit from direction 27.
                if(index == 6 && kind > 27 && (!byProjectile || dir != 27))
                    stats[9] = 7;
                else
                    update(-1);
            } else
            if(index == 6 && stats[0] > 0 && stats[0] < stats[1] && (kind == 28 || kind == 29 || kind == 30))
                setAction(3);
            // An inactive entity gets no push strength, and a friendly one gets half.
            if(dmg != 0 && (knockback || index == 0 && stats[0] <= 0 && !hasFlag(0xc0000000)))
            {
                if(!active)
                    strength = 0;
                if(hasStatus(0x200000))
                {
                    // A carried entity is detached first so the knockback moves it freely.
                    detachFromCarrier();
                    clearStatus(32);
                }
                setGrounded(false);
                setFlag(65);
                setAction(54);
                stats[4] = pushX;
                stats[5] = pushY;
                stats[21] = friendly ? strength >> 1 : strength;
            }
		}
}
