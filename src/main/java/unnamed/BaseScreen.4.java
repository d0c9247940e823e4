package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Screen base whose static state drives the per-frame game loop; the instance part routes menu
 * commands and menu item choices to state changes.
 */
public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable {

  /**
   * Runs one frame. A pending nextState is applied first, so the rest of this frame already sees
   * the new screenState. nextState 0 means nothing is pending.
   */
  public static final void updateLevelState() {
    if (nextState != 0) {
      prevState = screenState;
      screenState = nextState;
      nextState = 0;
      // Every transition restarts the shared frame counter, including ones that request a level
      // load.
      Game.frameCounter = 0;

      switch (screenState) {
        case 5: {
          Game.requestLevelLoad(4, 1);
          break;
        }
        case 6: {
          Game.requestLevelLoad(5, 1);
          break;
        }
        case 7: {
          // State 7 skips all per-frame work below for the frame it is entered, including the
          // timers.
          return;
        }
      }
    }

    if (0 == 0) {

      // These timers count down to 0 and stop there. The -1 set in delayTimer by handleReticle is
      // not touched here, because only positive values decrement.
      if (delayTimer > 0) {
        delayTimer--;
      }
      if (elapsedFrames > 0) {
        elapsedFrames--;
      }
      if (aimTimer > 0) {
        aimTimer--;
      }

      // Starts the pan state 8 when the countdown passes 30. The camera target is taken from
      // activeUnit's position. deltaX 30 is the number of frames to hold on it. With deltaY 0,
      // atTarget is true at once, so panning starts next frame. cursorY2 starts at 160 and loses
      // 16 per frame, giving about 10 frames of delay whenever the target is not the player's
      // spot.
      if (elapsedFrames == 30) {
        screenState = 8;
        bonusScore = activeUnit.posX;
        comboCount2 = activeUnit.posY;
        deltaX = 30;
        deltaY = 0;
        atTarget = (deltaY == 0);
        hintShown = true;
        cursorY2 = 160;
        TileView.setDrag(80);
        player.stopMoving();
      }

      // A negative lastIndex is the idle marker and is clamped to 0. The event fires each frame
      // while lastIndex is below unitCount-1. Reaching that bound ends dragging and restores the
      // -1 marker.
      if(isDragging && TextScroller.state == 0) {
        if(lastIndex<0) {
          lastIndex = 0;
        }
        if(lastIndex < unitCount-1) {
          triggerEvent(0x08000001, lastIndex);
        }
        else {
          isDragging = false;
          lastIndex = -1;
        }
      }

      switch (screenState) {

        case 1:
        case 2:
        case 5:
        case 6:
        case 10:
        case 11: {

          ParticlePool.updateAll();
          // With TextScroller in state 5, only particles advance. Entities, the camera and
          // rendering are all skipped this frame.
          if(TextScroller.state == 5) {
            break;
          }

          createEntityById(0x00040000);
          createEntityById(0x00000002);
          createEntityById(0x00000008);
          createEntityById(0x10000000);

          createEntityById(0x00000004);

          createEntityById(0x00080000);

          // cursorX2 steps once every 3 frames and wraps from 59 to 0, so one full cycle takes 180
          // frames.
          killCount++;
          if(killCount >= 3) {
            killCount = 0;
            cursorX2++;
            if(cursorX2 >= 60) {
              cursorX2 = 0;
            }
          }

          // find the nearest target to the player
          ammo2 = -1;
          // Scans from the highest index down, and replaces the pick only on a strictly smaller
          // value, so a tie keeps the higher index. With activeCount 0, ammo2 stays -1. Each
          // entry's spanIndex is overwritten with its value from the player.
          int minDist = -1;

          for(int i=activeCount-1; i>=0; i--) {
            screens[i].spanIndex = GameUtil.divFixed(player.posX - screens[i].entryCount, player.posY - screens[i].speed);
            if(minDist<0 || screens[i].spanIndex<minDist) {
              minDist = screens[i].spanIndex;
              ammo2 = i;
            }
          }

          // State 10 pans to barSprite. Once the camera stops, it goes to 11 if a retry is
          // allowed, otherwise to 2.
          if (screenState == 10 && barSprite != null) {
            TileView.setTarget(barSprite.entryCount, barSprite.speed);
            if (!TileView.isMoving()) {
              if(canRetry) {
                nextState = 11;
                createEntityById(0x01000000);
              }
              else {
                nextState = 2;
              }
            }
          }
          else {
            if(screenState == 11) {
              // countdown keeps falling past 0. At 0 the camera starts following the player, and
              // from -15 on (15 frames later) the walk and the attacking check begin.
              countdown--;
              if(countdown <= 0) {
                TileView.setTarget(player.posX + cameraOffset(0), player.posY + cameraOffset(1));
                if(countdown <= -15) {
                  if (TextScroller.state == 0) {
                    if(!player.hasFlag(2048)) {
                      // walk the player along the path
                      player.setMode(1);
                      // pathBuffer entries are 1-based indices into screens. Velocity is stats[6]
                      // scaled by ddx/D and ddy/D. For example, stats[6] 8, ddx 300 and D 500 give
                      // stats[4] 4, since integer division truncates.
                      int ddx = screens[pathBuffer[cameraX] -1].entryCount - player.posX;
                      int ddy = screens[pathBuffer[cameraX] -1].speed - player.posY;
                      int D = GameUtil.divFixed(ddx, ddy);
                      player.stats[4] = player.stats[6]*ddx/D;
                      player.stats[5] = player.stats[6]*ddy/D;
                      // Once within 4096 of the current waypoint, the walk moves to the next one.
                      // After the last entry, the state changes to 2.
                      if(D<=4096 && D<=4096) {
                        if(cameraX<pathBuffer.length-1) {
                          cameraX++;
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
                  if(attacking) {
                    gameOver2 = true;
                  }
                }
              }
            }
            else {
              // The camera follows the player only after aimDelay runs out and no shot object is
              // active. aimDelay counts down only while currentScene is null.
              if ((aimDelay <= 0)&&currentScene == null) {
                TileView.setTarget(player.posX + cameraOffset(0), player.posY + cameraOffset(1));
                if(alternatePath) {
                  // alternatePath stays set until the camera is back within halfLongSideA of the
                  // player.
                  int d = GameUtil.divFixed(player.posX - TileView.camX, player.posY - TileView.camY);
                  if(d<Game.halfLongSideA)
                    alternatePath = false;
                }
              }
              else {
                if(currentScene == null) aimDelay--;
              }
            }
          }
          // In state 5, a player carrying flag 1 is halted by zeroing both velocity stats.
          if (screenState == 5 && player.hasFlag(1)) {
            if (!player.isIdle()) {
              player.setAction(1);
              player.stats[4] = 0;
              player.stats[5] = 0;
            }
          }
          TileView.updateCamera();

          TileView.render();
          break;
        }

        // aiming
        case 3: {

          // When aimTimer reaches 0, the shot fires automatically, and this frame does not render.
          if(aimTimer == 0)
            handleReticle(true);
          else {
            createEntityById(0x00000008);

            // isBusy gives one eased pan to the cursor. After that the camera snaps to the cursor
            // every frame.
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
            TileView.render();
          }
          break;
        }

        case 4: {
          // delayTimer 0 ends the post-shot state before any updates. Flag value 12 adds one extra
          // spawn before the counters reset.
          if(delayTimer == 0) {
            if (flags == 12) {
              createEntityById(0x04000000);
            }
            TileView.setScrollVelocity(0,0);
            resetCounters();
            return;
          }

          ParticlePool.updateAll();

          createEntityById(0x00000002);
          createEntityById(0x00000004);
          createEntityById(0x00000008);

          // The -1 from handleReticle marks the first frame of this state. It triggers a one-time
          // spawn and becomes 0, so the state ends next frame unless something sets the timer
          // positive.
          if (delayTimer == -1) {
            delayTimer = 0;
            createEntityById(0x02000000);
          }
          createEntityById(0x00000800);

          TileView.updateCamera();

          break;
        }

        // panning
        case 8: {
          if(hintShown) {
            ParticlePool.updateAll();
            createEntityById(0x00000002);
            createEntityById(0x00000004);
            createEntityById(0x10000000);
            createEntityById(0x00080000);
          }

          createEntityById(0x00000008);

          // While the target is the player's current spot, cursorY2 grows by 10 per frame.
          // Otherwise, panning waits, losing 16 per frame, until cursorY2 is no longer positive.
          if (bonusScore == player.posX && comboCount2 == player.posY) {
            cursorY2 += 10;
          }
          else {
            if(cursorY2>0) {
              cursorY2-=16;
              break;
            }
          }
          // After the camera reaches the target, counters reset only if the hold is already used
          // up. That is the return pan to the player.
          if(atTarget) {
            TileView.setTarget(bonusScore, comboCount2);
            TileView.updateCamera();
            if (!TileView.isMoving()) {
              atTarget = false;
              if(deltaX<=0) {
                resetCounters();
              }
            }
            TileView.render();
            return;
          }
          // deltaY counts extra frames before the hold. From 0 it goes negative at once, and
          // deltaX then counts the 30 hold frames. When deltaX reaches 0, the target becomes the
          // player's position.
          deltaY--;
          if(deltaY>=0) {
            if(deltaY==0) {
              atTarget = true;
            }
            break;
          }
          deltaX--;

          if(deltaX>0) break;
          atTarget = true;
          bonusScore = player.posX;
          comboCount2 = player.posY;
          break;
        }
      }
    }
  }

  /**
   * Fires the selected weapon (flags) at the cursor. With fire false, it only resets the counters
   * and does not reach the common tail that sets aimDelay and alternatePath.
   */
  public static final void handleReticle(boolean fire) {
    if(!fire) {
      resetCounters();
      return;
    }

    (new StringBuffer()).append("reticle unpause on execute for type: ").append(flags).toString();

    // Values below 12 spawn one shot from the player's bounds offset toward the cursor.
    if(flags<12) {
      int dx = cursorX - (player.posX+player.bounds[0]);
      int dy = cursorY - (player.posY+player.bounds[1]);
      int D = GameUtil.divFixed(dx, dy);

      switch(flags) {
        case 6: {
          player.setMode(4);
          break;
        }
        case 8: {
          player.setMode(8);
          break;
        }
      }

      // D is forced to at least 1 so the scaling below cannot divide by zero.
      if(D==0) D=1;

      // The long arithmetic keeps speed*dx from overflowing int before the division. The result is
      // the direction rescaled to the table speed. For example, speed 8, dx 300 and D 500 give 4.
      dx = (int)((long)Tables.frameTable[8][Tables.emptyRows[flags][0]][4] * (long)dx/(long)D);
      dy = (int)((long)Tables.frameTable[8][Tables.emptyRows[flags][0]][4] * (long)dy/(long)D);

      player.stats[10] = sectorOf(dx, dy, false);

      currentScene = player.spawnChild(player.posX+player.bounds[0], player.posY+player.bounds[1], dx, dy, D, Tables.emptyRows[flags][0], player.stats[10]);

      // Each aimed shot costs one animFrame unless freeShots is set.
      if(!freeShots)animFrame--;
      player.stats[9] = (player.stats[10]);
      player.stats[37] = 15;

      resetCounters();
    }
    else {
      // Value 14 drops one shot straight down from halfLongSideB above the cursor, since its
      // horizontal speed is 0.
      if(flags == 14) {
        int radius = Game.halfLongSideB;
        int dist = GameUtil.divFixed(0, radius);
        if(dist==0) dist=1;
        int dx = Tables.frameTable[8][Tables.emptyRows[flags][0]][4] * 0/dist;
        int dy = Tables.frameTable[8][Tables.emptyRows[flags][0]][4] * radius/dist;

        currentScene = player.spawnChild(cursorX, cursorY-Game.halfLongSideB, dx, dy, dist, Tables.emptyRows[flags][0], 3);
        // The newest unit is expected at units[unitCount-1], right after spawnChild.
        units[unitCount-1].setStatus(2048);
      }
      else {
        if(flags == 13 || flags == 12) {
          // Value 12 uses tile 8 and value 13 uses tile 7. Each spawns 12 shots: 3 in each of the
          // four screen quarters around the camera.
          int tile = 8;
          if(flags == 13) {
            tile = 7;
          }

          int baseX = 0;
          int radius = 0;
          int baseY = 0;
          // scatter three shots over each quarter of the screen
          for(int i = 0; i<4; i++) {
            switch(i) {
              case 0: baseX = TileView.camX - Game.halfFixedWidth;
                      baseY = TileView.camY - Game.halfFixedHeight;
                      break;
              case 1: baseX = TileView.camX;
                      baseY = TileView.camY - Game.halfFixedHeight;
                      break;
              case 2: baseX = TileView.camX - Game.halfFixedWidth;
                      baseY = TileView.camY;
                      break;
              case 3: baseX = TileView.camX;
                      baseY = TileView.camY;
                      break;
            }
            for(int j = 0; j<3; j++) {
              int dx = GameUtil.getTileShape(Game.halfFixedWidth);
              int dy = GameUtil.getTileShape(Game.halfFixedHeight);
              int speed = Tables.frameTable[8][tile][4];

              switch(tile) {
                case 8: radius = GameUtil.getTileShape(Game.halfLongSideB);
                        break;
                case 7: radius = GameUtil.mulFixed(Game.halfLongSideB, Game.longSide<<1);
                        break;
              }

              player.spawnChild(baseX+dx, baseY+dy-radius, 0, speed, radius, tile, 3);
              units[unitCount-1].setStatus(2048);
            }
          }
        }
      }

      // Every value of 12 or more ends here, including ones that spawn nothing. It turns the
      // player toward the cursor, deducts ammo from column 11, and switches to state 4 with the -1
      // first-frame marker.
      player.stats[9] = (player.stats[10] = Tables.headingOf(cursorX - player.posX, cursorY - player.posY));
      ammo -= Tables.emptyRows[flags][11];
      createEntityById(0x00000400);
      nextState = 4;
      delayTimer = -1;
    }

    player.setPhase(6);
    // Column 10 of the weapon row sets how long the camera waits before following the player
    // again.
    aimDelay = Tables.emptyRows[flags][10];
    alternatePath = true;
  }

  /**
   * mediationValue identifies the menu, and selection is its current page start. Server-only menus
   * are handled under default and ignored when hasServer() is false.
   */
  public final void onMenuCommand(TileView menu, int mediationValue) {
    int selection = menu.getCurrentPageStart();
    switch (mediationValue) {

      case 0: {
        if (canAct()) {
          refreshSettings(selection);
          saveState(-1);
          handleKey(12);
        }
        break;
      }

      case 1: {
        onMenuItem(menu, mediationValue, createSaveData());
        break;
      }
      case 3: {
        setState(5);
        break;
      }
      case 5: {
        switch (selection) {
          case 0: {
            isConnected = false;
            // Choosing the first entry raises currentIndex to at least levelCounts[1].
            if (currentIndex < levelCounts[1]) {
              currentIndex = levelCounts[1];
            }
            setState(7);
            break;
          }
          case 1: {
            isConnected = true;
            setState(7);
            break;
          }
          case 2: {
            if (hasServer() && !confirmed) {
              if (!Game.allLevelsUnlocked() && getTitle2().length != 0) {
                setState(19);
                break;
              }
              isConnected = false;
              setInputText(getInputText(false));
              clearStates();
              baseOffset = 0;
              currentIndex = 0;
              handleKey(10);
            } else {
              isConnected = false;
              if (!Game.allLevelsUnlocked() && getTitle2().length != 0) {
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
        if (canAct() && selection == 0) {
          setState(18);
          break;
        }
        switch (selection) {
          case 1: {
            boolean sound = !soundEnabled;
            setSoundEnabled(sound);
            saveState(-1);
            if (soundEnabled) {
              playSound(0, 0);
            }
            // setState(6) rebuilds the menu, so the highlighted row is saved first and restored
            // afterwards.
            int selected = activeMenu2.getSelectedIndex();
            setState(6);
            activeMenu2.setSelectedIndex(selected);
            break;
          }
          case 2: {
            boolean vibration = !vibrationEnabled;
            setVibration(vibration);
            if (vibrationEnabled) {
              try {
                // A vibration failure reported as IllegalStateException is swallowed, so the
                // setting is still saved.
                vibrate2(700);
              } catch (IllegalStateException ex) {
              }
            }
            saveState(-1);
            int selected = activeMenu2.getSelectedIndex();
            setState(6);
            activeMenu2.setSelectedIndex(selected);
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
        MenuScreen.optionsMenuVisible = true;
        baseOffset = selection - 0;
        setState(8);
        break;
      }
      case 8: {
        MenuScreen.optionsMenuVisible = false;
        currentIndex = -1;
        handleKey(10);
        break;
      }
      case 11:
      case 14:
      case 15:
      case 16: {
        if (!isAnimationFinished()) {
          advanceFrame();
        } else {
          setState(menu.indexOfItem(selectionTag));
        }
        break;
      }
      case 12: {
        if (!isAnimationFinished()) {
          advanceFrame();
        } else {
          selectedIndex = -1;
          setState(5);
        }
        break;
      }
      case 17: {
        saveState(-1);
        closeData(-1);
        GameMidlet.getInstance().destroyApp(true);
        break;
      }
      case 18: {
        if (canAct()) {
          refreshSettings(selection);
          handleKey(11);
          saveState(-1);
        }
        break;
      }
      case 19: {
        isConnected = false;
        if (hasServer() && !confirmed) {
          clearStates();
          setInputText(getInputText(false));
          baseOffset = 0;
          currentIndex = 0;
          handleKey(10);
        } else {
          setState(20);
        }
        break;
      }
      case 21: {
        if (hasServer()) {
          if (getInputText(false) != null && getInputText(false).length != 0) {
            setState(23);
          } else {
            openWithTag(23, 28);
            dialogHost.showDialog(listener);
          }
        } else {
          setState(4);
        }
        break;
      }
      case 62: {
        resetProgress();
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
        switch (mediationValue) {
          case 23: {
            if (selection == 0) {
              confirmed = false;
              setState(4);
            } else if (selection == 1) {
              confirmed = true;
              setState(4);
            }
            break;
          }
          case 24: {
            if (selection != 0) {
              setState(4);
              confirmed = true;
            } else {
              setState(25);
            }
            break;
          }
          case 25: {
            if (caption.length > 0) {
              if (operatorCode.equals("CNG") || operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
                setState(26);
              } else {
                dialogHost.showTextDialog(new String(caption), null, listener);
                openWithTag(25, 25);
              }
            }
            break;
          }
          case 26: {
            if (descriptionLabel.length > 0) {
              dialogHost.showTextDialog(new String(caption), new String(descriptionLabel), listener);
              openWithTag(26, 26);
            }
            break;
          }
          case 27:
          case 28:
          case 29: {
            if ( isAnimationFinished() ) {
              setState(4);
            } else {
              advanceFrame();
            }
            break;
          }
          case 30: {
            notifyCommand();
            lastChoice = selection;
            // Counts run from 10 down: selection 0 gives 10, and selection 3 gives 7.
            dialogHost.showCountDialog(10 - selection, null, listener);
            openWithTag(30, 30);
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
            if (selection == 1) {
              setState(30);
              break;
            } else if (selection == 0) {
              notifyCommand();
              dialogHost.showInputDialog("", 0, listener);
              openWithTag(34, 35);
              break;
            }
            if (operatorCode.equals("SPR") || operatorCode.equals("CNG") || operatorCode.equals("NXT")) {
              if (selection == 3) {
                notifyCommand();
                dialogHost.showConfirm(listener);
                openWithTag(3, 35);
                break;
              }
            }
            if (operatorCode.equals("SPR") || operatorCode.equals("NXT")) {
              if (selection == 2) {
                StringBuffer url = new StringBuffer();
                // The URL is the two application properties joined with no separator.
                url.append(((MIDlet) GameMidlet.getInstance()).getAppProperty("PCS-Game-Lobby-URI"));
                url.append(((MIDlet) GameMidlet.getInstance()).getAppProperty("PCS-Game-Main"));
                openUrl(url.toString());
                break;
              }
            }
            break;
          }
          case 59: {
            openWithTag(59, 52);
            gotoPage(selectedIndex);
            break;
          }
          case 60:
          case 61: {
            if (isAnimationFinished()) {
              getItemCount();
              if (!Game.allLevelsUnlocked()) {
                setState(52);
              } else {
                handleKey(3);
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
   * calls. nextKey is set only on the paths that break, and every other path returns, so the
   * handleKey call at the end always has a value.
   */
  public final void onMenuItem(TileView menu, int mediationValue, Object menuItem) {
    int nextKey;
    switch (mediationValue) {

      case 1: {
        if (menuItem == createSaveData()) {
          setSoundEnabled(true);
        } else if (menuItem == createOptionsData()) {
          setSoundEnabled(false);
        }
        // The && means saveState is skipped when closeData fails, and either failure leads to
        // state 21.
        if (closeData(-1) && saveState(-1)) {
          if (!hasServer()) {
            setState(4);
            return;
          }
          if (getInputText(false) != null && getInputText(false).length != 0) {
            setState(23);
            return;
          }
          openWithTag(23, 28);
          dialogHost.showDialog(listener);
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
        if (menuItem == createSessionData()) {
          saveState(-1);
          closeData(-1);
          openUrl(((MIDlet) GameMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL"));
          setState(5);
        }
        return;
      }
      case 17: {
        if (menuItem == createSessionData()) {
          saveState(-1);
          closeData(-1);
          GameMidlet.getInstance().destroyApp(true);
        }
        return;
      }
      case 19: {
        if (menuItem == createSessionData()) {
          if (hasServer() && !confirmed) {
            nextKey = 10;
            clearStates();
            setInputText(getInputText(false));
            baseOffset = 0;
            currentIndex = 0;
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
          if (caption.length > 0) {
            setInputText(caption);
            isConnected = false;
            clearStates();
            closeData(-1);
            baseOffset = 0;
            currentIndex = 0;
            nextKey = 10;
            break;
          }
          return;
        }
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
          resetProgress();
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
        switch (mediationValue) {
          case 22: {
            if (menuItem == createProfileData()) {
              resetResources();
              if (returnState == 52) {
                getItemCount();
              }
              setState(returnState);
            }
            return;
          }
          case 23: {
            // Only page 0 or 1 is accepted. Any other page leaves confirmed and the state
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
            confirmed = accepted;
            setState(4);
            return;
          }
          case 24: {
            if (menuItem == createSettingsData()) {
              int target;
              if (menu.getCurrentPageStart() == 0) {
                target = 25;
              } else {
                confirmed = true;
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
                dialogHost.showTextDialog(new String(caption), null, listener);
                openWithTag(25, 25);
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
              dialogHost.showTextDialog(new String(caption), new String(descriptionLabel), listener);
              openWithTag(26, 26);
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
              notifyCommand();
              dialogHost.showCountDialog(count, null, listener);
              openWithTag(30, 30);
              return;
            }
            setState(35);
            return;
          }
          case 59: {
            // Any item other than the session item restarts the game when all levels are unlocked.
            // It first resets a non-zero TextScroller state.
            if (menuItem != createSessionData()) {
              getItemCount();
              if (Game.allLevelsUnlocked()) {
                if (TextScroller.state != 0) {
                  TextScroller.state = 0;
                }
                restartGame();
                nextKey = 3;
                getItemCount();
                handleKey(nextKey);
                return;
              }
              setState(52);
              return;
            }
            openWithTag(59, 52);
            gotoPage(selectedIndex);
            return;
          }
          default:
            return;
        }
      }
    }
    handleKey(nextKey);
  }

  private volatile int tickCounter;
  public static final TileView[] screens;
  public static final Tables[] units;
  private Object cachedFrame;
  private static int pendingCount;
  private static int pendingIndex;
  public static Tables player;
  public static Vector entityQueue;
  public static String statusText;
  public static Tables currentScene;
  public static int[] pathBuffer;
  public static boolean levelLoaded;
  public static boolean isConnected;
  public static boolean attacking;
  public static boolean alternatePath;
  public static int lastIndex;
  public static int countdown;
  public static int cameraX;
  public static int screenState;
  public static int prevState;
  public static int[] levelCounts;
  public static Tables activeUnit;
  public static TileView mainView;
  public static int[] valueTable;
  public static TileView hudView;
  public static TileView mapView;
  public static TileView menuView;
  public static TileView dialogView;
  public static TileView textView;
  public static TileView barSprite;
  public static boolean isDragging;
  public static boolean canRetry;
  public static boolean gameOver2;
  public static boolean isBusy;
  public static boolean atTarget;
  public static boolean hintShown;
  public static boolean freeShots;
  public static boolean pauseRequested;
  public static int ammo;
  public static int animFrame;
  public static int aimDelay;
  public static int nextState;
  public static int delayTimer;
  public static int currentIndex;
  public static int baseOffset;
  public static int ammo2;
  public static int unitCount;
  public static int activeCount;
  public static int flags;
  public static int aimTimer;
  public static int cursorX;
  public static int cursorY;
  public static int cursorX2;
  public static int killCount;
  public static int bonusScore;
  public static int comboCount2;
  public static int deltaX;
  public static int deltaY;
  public static int cursorY2;
  public static int elapsedFrames;
  private short[] frameData;
  private int returnState;
  private Thread thread;
  private boolean paintPending;
  private boolean started;
  private Vector eventQueue;
  private Vector commandQueue;
  private int keyHoldTicks;
  private int backStateId;
  private TileView builder;
  public ScreenListener listener;
  public DialogHost dialogHost;
  public boolean confirmed;
  public int selectedIndex;
  public boolean soundEnabled;
  public boolean vibrationEnabled;
  public int lastChoice;
  public char[][] labelTable;
  public char[] confirmLabel;
  public String operatorCode;
  public char[] backLabel;
  public char[] caption;
  public char[] descriptionLabel;
  public TileView activeMenu2;
  public TileView backScreen;
  public Object selectionTag;
}
