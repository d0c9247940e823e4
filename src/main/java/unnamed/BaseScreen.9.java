package unnamed;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public abstract class BaseScreen extends GameCanvas implements ScreenListener, Runnable {
    private volatile int frameTick; // pause request for the game loop: 1 waits, 3 does not
    public volatile boolean running;

    public static final Screen[] screens;
    public static final Tables[] units;
    public static final int textRecordSize; // length of one resource path in currentLabel
    private Object lock;
    public int canvasWidth, canvasHeight;

    private static int counter;
    public static Tables player;
    public static String statusText;
    public static Screen focusedItem;
    public static int[] pathBuffer;
    public static boolean eventPending;
    public static boolean hasSave;
    public static boolean continuePrompt = false;
    public static int countdown, cameraX, screenState;

    public static Screen backgroundSprite,activeMenu;
    public static int[] levelData;
    public static Screen background, cursorSprite, bannerSprite, bootEntity;
    public static boolean gameOver2,flashing;
    public static int countdown2, ammo, activeSkill, animFrame;

    public static int currentIndex, menuIndex, cursorX2, cursorY2, elapsedFrames, chargeFrames, blinkTick;
    private short[] frameData;

    private int bufferOffset;
    private Thread gameThread;
    private StringBuffer messageBuilder;
    private char[][] debugLines;
    private long lastFrameTime;
    private boolean animating;
    private long startTime;
    private Object cacheLock;
    private Vector commandQueue;
    private long lastFrameTime2;
    private String currentLabel;

    private int charIndex, frameIndex, bestScore,fontAscent;
    private int[] textOffsets;
    private int keyHoldTicks, currentSound,backStateId;

    private Screen builder;
    public int[] cacheTimes;
    public Player musicPlayer;
    public char[][] labelTable, hintLines;
    public char[] backLabel, caption, descriptionLabel;
    public Screen activeMenu2, backScreen;
    public Object cachedAnim, cachedFrame;
    public int menuScroll, currentState,cursorDelay,hudOffset;


    /**
     * The HUD draws only in states 1 to 6, 8, 10 and 11. All other states draw nothing here.
     */
    public final void drawHud(Graphics g2){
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
            
            Screen.drawBackground(g2);
            ParticlePool.draw(g2, 3);
            dispatchEvent(536870912, -1, null, g2);
            ParticlePool.draw(g2, 1);
            
            if(screenState == 3) BaseScreen.paintCursor(g2);

            // top status bar
            g2.setClip(0, 0, Settings.screenWidth, 20);
            g2.setColor(0);
            g2.fillRect(0, 0, Settings.screenWidth, 20);
            
            // With flag 32 the left bar shows chargeFrames against column 3 of the row for
            // stats[15]. Otherwise it shows stats[16] against column 2. Each chargeFrames count is
            // reset while stats[16] is 1.
            if(!BaseScreen.player.hasFlag(32)){
                g2.setColor(0x74A260);
                // Fixed-point bar height. The ratio is scaled by 256, multiplied by the 20-pixel
                // bar height, then shifted back. For example, 50 of 100 gives (50<<8)/100 = 128,
                // and 20*128>>8 = 10 pixels, drawn upward from y = 20.
                g2.fillRect(0,20-(20*((player.stats[16]<< 8)/Tables.emptyRows[player.stats[15]][2])>>8),45, (20*((player.stats[16]<< 8)/Tables.emptyRows[player.stats[15]][2])>>8));
                if(player.stats[16] == 1) chargeFrames = 0;
            }else{
                chargeFrames++;
                g2.setColor(0x74A260);
                g2.fillRect(0,20-((20*((chargeFrames<< 8)/Tables.emptyRows[player.stats[15]][3]))>>8),45, (20*((chargeFrames<< 8)/Tables.emptyRows[player.stats[15]][3])>>8));
            }

            if(activeSkill != -1){
                if(false){
                    g2.setColor(0xff0000);
                    if(BaseScreen.blinkTick % 4 == 0 || BaseScreen.blinkTick % 22 == 1){
                        g2.fillRect(Settings.screenWidth-45-0,0,45, 20);
                    }
                    BaseScreen.blinkTick++;
                }else{
                    g2.setColor(0x74A260);
                    g2.fillRect(Settings.screenWidth-45-0,20-((20*((animFrame<< 8)/Tables.emptyRows[activeSkill][4]))>>8),45, (20*((animFrame<< 8)/Tables.emptyRows[activeSkill][4])>>8));
                }
            }
            // The percentage uses the same 8-bit fixed point. For example, 30 of 120 gives
            // (30<<8)/120 = 64, and 64*100>>8 = 25. The maximum in stats[1] must not be zero.
            final int healthPercent = ((player.stats[0]<< 8)/player.stats[1])*100>>8;
            // Above 75 the colour is green, 51 to 75 orange, 26 to 50 yellow, and 25 or less red.
            g2.setColor(healthPercent <= 75 ? healthPercent <= 50 ? healthPercent <= 25 ? 0xff0000 : 0xffff00 : 0xFFAA00 : 0x00ff00);
            // The health bar is at most 47 pixels wide and its left edge is centred for that full
            // width, so it shrinks toward the right.
            g2.fillRect((Settings.screenWidth - 47) >> 1 ,0, (47*((player.stats[0]<< 8)/player.stats[1]))>>8, 20);
            BaseScreen.backgroundSprite.setViewId(0);
            BaseScreen.backgroundSprite.paintSprite(0,0,g2,true);

            
            
            if(BaseScreen.player.stats[15] != -1){
                switch(BaseScreen.player.stats[15]){
                    case 0:
                    BaseScreen.backgroundSprite.setViewId(2); break;
                    case 2: BaseScreen.backgroundSprite.setViewId(3); break;
                    case 4: BaseScreen.backgroundSprite.setViewId(4); break;
                    case 10: BaseScreen.backgroundSprite.setViewId(7); break;
                }
                BaseScreen.backgroundSprite.paintSprite(22,0,g2,true);
            }
            if(BaseScreen.activeSkill != -1){
                switch(BaseScreen.activeSkill){
                    case 6: BaseScreen.backgroundSprite.setViewId(8); break;
                    case 8: BaseScreen.backgroundSprite.setViewId(5); break;
                    case 10: BaseScreen.backgroundSprite.setViewId(7); break;
                }
               BaseScreen.backgroundSprite.paintSprite(Settings.screenWidth-20-0,0,g2,true);
            }
            g2.setClip(0, 0, Settings.screenWidth, 20);
            BaseScreen.statusText = ""+BaseScreen.ammo;
            BaseScreen.bootEntity.drawChars(g2, BaseScreen.statusText.toCharArray(), 0, BaseScreen.statusText.length(),Settings.centerX+23, 20, 40);

            // The event is consumed once. Text line 154 plus countdown2 is shown. A pending save
            // switches to a timed wait of 11 and clears the save flag, so a later event scrolls
            // normally.
            if(BaseScreen.eventPending){
                BaseScreen.eventPending=false;
                if(BaseScreen.countdown2>=0){
                    TextScroller.reset();
                    TextScroller.setText(this.getTextLine(154+BaseScreen.countdown2, getTextRows(), 2),2);
                    if(!BaseScreen.hasSave){
                        TextScroller.startScroll();
                    }else{
                        BaseScreen.hasSave=false;
                        TextScroller.startWait(11);
                    }
                }
            }
            // These default to the cached values. States 6 and 5 replace them for this frame only
            // and do not store them. States 3, 2, 8 and 4 update cachedAnim, which then shows from
            // the next frame on.
            Object aih22 = this.cachedAnim;
            Object aih3 = this.cachedFrame;
            if(BaseScreen.screenState == 6) {
                Settings.setClipToScreen(g2);
                g2.setColor(0);
                // The black band is three page-widths high and centred on unusedE, and the two
                // text lines sit a quarter page-width above and below that centre.
                g2.fillRect(0,  Settings.unusedE - ((this.getPreviousScreen().getPageWidth() * 3) >> 1), Settings.screenWidth, this.getPreviousScreen().getPageWidth() * 3);
                char[] aih = this.getTextLine(56, getHelpRows(), 0);
                char[] aih2 = this.getTextLine(57, getHelpRows(), 0);
                BaseScreen.cursorSprite.setViewId(0);
                BaseScreen.cursorSprite.paintSpriteSimple(Settings.centerX, Settings.unusedE - BaseScreen.cursorSprite.getOffsetY(), g2);
                Settings.setClipToScreen(g2);
                this.getPreviousScreen().paintChars(g2, aih, 0, aih.length, Settings.centerX, Settings.unusedE - (this.getPreviousScreen().getPageWidth() >> 2), 33);
                this.getPreviousScreen().paintChars(g2, aih2, 0, aih2.length, Settings.centerX, Settings.unusedE + (this.getPreviousScreen().getPageWidth() >> 2) , 17);
                aih2 = this.getTextLine(41, getHelpRows(), 0);
                this.getCurrentScreen().paintChars(g2, aih2, 0, aih2.length, Settings.centerX, (Settings.screenHeight+BaseScreen.cursorSprite.getCharHeight()) >> 1, 17);
                aih22 = this.createSessionData();
                aih3 = this.getState();
            } else if(BaseScreen.screenState == 5 && BaseScreen.currentIndex > 0) {
                Settings.setClipToScreen(g2);
                char[] aih = this.getTextLine(54, getHelpRows(), 0);
                char[] aih2 = this.getTextLine(55, getHelpRows(), 0);
                g2.setColor(0);
                g2.fillRect(0,  Settings.unusedE - ((this.getPreviousScreen().getPageWidth() * 3) >> 1), Settings.screenWidth, this.getPreviousScreen().getPageWidth() * 3);
                this.getPreviousScreen().paintChars(g2, aih, 0, aih.length, Settings.centerX, Settings.unusedE - (this.getPreviousScreen().getPageWidth() >> 2), 33);
                this.getPreviousScreen().paintChars(g2, aih2, 0, aih2.length, Settings.centerX, Settings.unusedE + (this.getPreviousScreen().getPageWidth() >> 2), 17);
                aih22 = this.createSessionData();
                aih3 = null;
            } else if(BaseScreen.screenState == 3) {
                this.cachedAnim = this.createProfileData();
            } else if(BaseScreen.screenState == 2 && BaseScreen.currentIndex > 3 && TextScroller.state == 0) {
                this.cachedAnim = this.createHighScoreData();
            } else if(BaseScreen.screenState == 2) {
                this.cachedAnim = null;
            } else if(BaseScreen.screenState == 8) {
                Settings.setClipToScreen(g2);
                g2.setColor(0);
                g2.fillRect(0, 210+cursorY2, Settings.screenWidth, Settings.unusedE);
                g2.fillRect(0, 0-cursorY2, Settings.screenWidth, 90);
                this.cachedAnim = null;
            } else if(screenState == 4) this.cachedAnim = null;
            if(elapsedFrames > 0){
                String aiha = "";
                // Builds the timer from elapsedFrames. For example, 1000 gives 1000/900 = 1, then
                // (1000/15)%60 = 6 padded to "06", then 1000%60 = 40, producing "1:06:40".
                aiha+=elapsedFrames/15>59?(elapsedFrames/(15*60))+":":"0:";
                aiha+=(elapsedFrames/15)%60<10?"0":"";
                aiha+=((elapsedFrames/15)%60)+":";
                aiha+=(elapsedFrames%60)<10?"0":"";
                aiha+=(elapsedFrames%60);
                final int aiha3 = this.getCurrentScreen().measureChars(aiha.toCharArray(),0,aiha.length());
                BaseScreen.backgroundSprite.setViewId(12);
                // The clip is limited to the sprite drawn just left of the timer text, so the
                // sprite cannot spill over the text.
                g2.setClip(Settings.centerX - (aiha3>>1)-BaseScreen.backgroundSprite.getOffsetX()-2,20,BaseScreen.backgroundSprite.getOffsetX(), BaseScreen.backgroundSprite.getOffsetY());
                BaseScreen.backgroundSprite.paintSpriteSimple(Settings.centerX - (aiha3>>1)-BaseScreen.backgroundSprite.getOffsetX()-2,20, g2);

                g2.setClip(Settings.centerX - (aiha3>>1),20,aiha3, BaseScreen.backgroundSprite.getOffsetY());
                this.getCurrentScreen().drawChars(g2, aiha.toCharArray(), 0, aiha.length(),  Settings.centerX, 20+((BaseScreen.backgroundSprite.getOffsetY()-this.getCurrentScreen().getPageWidth())>>1),17);
            }
            if(TextScroller.state != 0) {
                TextScroller.paintText(g2);
                Settings.setClipToScreen(g2);
            }
            this.drawHeaderText(g2, (char[])aih22, (char[])aih3);
            Settings.setClipToScreen(g2);
            
             
        }
    }
    public final void paint(final Graphics g) {
        if(continuePrompt) {
            final Font f = Font.getFont(0, 0, 8);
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
            // Painting holds the same lock the loop takes around setItemState, so a frame is never
            // drawn while the item state is changing.
            synchronized(this.lock) {
                this.paintScreen(g);
                // These are the debug lines: index 0 is the frame counter, 1 free memory and 2
                // total memory. They are drawn in magenta boxes one line height apart.
                if(this.debugLines[0] != null || (this.debugLines[2] != null && this.backScreen != null)) {
                    int y = 0;
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    final int lineHeight = this.backScreen.getPageWidth() + 1;
                    for(int i = 0; i < 3; ++i) {
                        final char[] text = this.debugLines[i];
                        if(text != null) {
                            final int boxWidth = this.backScreen.measureChars(text, 0, text.length);
                            g.setColor(16711935);
                            g.fillRect(0, y, boxWidth, lineHeight);
                            g.setColor(0);
                            this.backScreen.paintChars(g, text, 0, text.length, 0, y, 20);
                        }
                        y += lineHeight;
                    }
                }
            }
        }
    }

    public final void run() {
        initArrays();
        int i = 0;
        this.lastFrameTime2 = System.currentTimeMillis();
        for(long currentTime = System.currentTimeMillis(); this.running; ) {
            // A pending request is handled once and then cleared to -1. Request 0 toggles the
            // frame counter line. Request 1 toggles both memory lines together. Any other value is
            // an index into commandQueue.
            if(this.currentSound != -1) {
                switch(this.currentSound) {
                case 0:
                    this.debugLines[0] = this.debugLines[0] != null ? null : "N/A".toCharArray();
                    break;
                case 1:
                    this.debugLines[2] = this.debugLines[1] = this.debugLines[2] != null ? null : "N/A".toCharArray();
                    break;
                default:
                    this.setStatusText((String)this.commandQueue.elementAt(this.currentSound));
                }
                this.currentSound = -1;
            }

            this.snapshotFlags();
            synchronized(this.lock) {
                this.setItemState(this.getSelectedIndex());
            }

            this.repaint();
            this.serviceRepaints();
            ++this.fontAscent;
            // The handshake runs inside synchronized(this) because wait() must hold this object's
            // monitor. At 1 it runs one update, sets 2 and blocks until notified. At 3 it runs one
            // update, sets 0 and keeps looping. Interrupts and other exceptions from wait() are
            // swallowed, so the loop just carries on.
            synchronized(this) {
            	++i;
            	if(this.frameTick == 1) {
            		this.markFlagsDirty();
            		this.updateScreen();
            		this.frameTick=2;

            		try {
            			this.wait();
            		} catch (Exception e) {
            		}
            	}else if (this.frameTick == 3) {
            		this.markFlagsDirty();
            		this.updateScreen();
            		this.frameTick=0;
            	}
            }


            // Frame pacing treats getSelectedIndex() as the frame period in milliseconds. With a
            // period of 66 and a frame that took 50, the thread sleeps 16 and then leaves on the
            // next pass. The first pass is raised to at least 1 ms, so even a late frame yields
            // the CPU once before the next frame starts.
            boolean firstWait = true;
            while(true) {
                final long elapsed = System.currentTimeMillis();
                final long loopTime = elapsed - this.lastFrameTime2;
                int delayTime = (int)((long)this.getSelectedIndex() - loopTime);
                if(firstWait) {
                    firstWait = false;
                    delayTime = Math.max(1, delayTime);
                }

                if(delayTime <= 0) {
                    this.lastFrameTime2 = elapsed;
                    char[][] debugLines2 = this.debugLines;
                    // Once more than 1000 ms have passed, the frame count i is copied into the
                    // visible frame counter and restarted. The counter is only written while it is
                    // switched on.
                    if(elapsed - currentTime > 1000) {
                        if(debugLines2[0] != null) {
                            debugLines2[0] = Integer.toString(i).toCharArray();
                        }

                        i = 0;
                        currentTime = elapsed;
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

        // Clearing running ends the loop, and the MIDlet is then destroyed from this thread.
        if(MidletHost.getInstance()!= null) {
            ((MIDlet)MidletHost.getInstance()).notifyDestroyed();
        }

    }

     public final void updateInput(final int delta) {
        // frameData holds 8 shorts per frame index: 0 is the offset, 1 the page step, 2 the
        // maximum, 4 the page limit, 5 the previous offset, 6 a horizontal flag and 7 a paging
        // flag. A min value of -2 skips this block.
        if(this.activeMenu2.getMinValue() != -2 && this.frameIndex != -1) {
            final int base = this.frameIndex * 8;
            final boolean isHorizontal = this.frameData[base + 6] == 1;
            short currentOffset = this.frameData[base + 0];
            int max = this.frameData[base + 2];
            short lastOffset = this.frameData[base + 5];
            short max2 = this.frameData[base + 4];
            short step = this.frameData[base + 1];
            final boolean aih4 = this.frameData[base + 7] == 1;
            short newOffset;
            // Flags 18 and 17 move a horizontal list, and 16 and 15 a vertical one. The offset is
            // held between 0 and the maximum.
            if(this.checkFlag(isHorizontal ? 18 : 16)) {
                if(currentOffset < max) newOffset = (short)Math.min(currentOffset + 1, max);
                else newOffset = currentOffset;
                lastOffset = currentOffset;
            } else {
                final int newOffset2;
                if(this.checkFlag(isHorizontal ? 17 : 15)) {
                    newOffset2 = Math.max(currentOffset - 1, 0);
                    newOffset = (short)newOffset2;
                    lastOffset = currentOffset;
                } else if(aih4) {
                    if(this.checkFlag(14)) {
                        // Paging only advances while a full step still fits below the limit. For
                        // example, step 5, limit 20 and offset 14 go to min(19, 19) = 19, and
                        // offset 15 stays put.
                        if(currentOffset < max2 - step) newOffset = (short)Math.min(currentOffset + step, max2 - 1);
                        else newOffset = currentOffset;
                        lastOffset = currentOffset;
                    } else newOffset = currentOffset;
                } else newOffset = currentOffset;
            }
            this.frameData[base + 5] = (short)lastOffset;
            this.frameData[base + 0] = (short)newOffset;
        }
        // Min value -4 is multi-tap entry. Each key i cycles through hintLines[i]. A new key
        // appends that key's first character, and only while the caption is shorter than
        // hudOffset.
        if(this.activeMenu2.getMinValue() == -4) {
            if( !this.checkFlag(15)) {
                if(!this.checkFlag(16)) {
                    if(!this.checkFlag(17)) {
                        if(!this.checkFlag(18)) {
                            for(int i = 0; i < this.hintLines.length; ++i) {
                                if(this.checkFlag(0 + i)) {
                                    if(this.bestScore != i) {
                                        if(this.caption.length < this.hudOffset) {
                                            this.bestScore = i;
                                            this.charIndex = 0;
                                            this.animating = true;
                                            final char c = this.hintLines[i][0];
                                            if(this.caption.length < this.hudOffset) {
                                                final char[] newBuffer = new char[this.caption.length + 1];
                                                System.arraycopy(this.caption, 0, newBuffer, 0, this.caption.length);
                                                newBuffer[this.caption.length] = c;
                                                this.caption = newBuffer;
                                            }
                                            this.reloadState();
                                        }
                                    } else {
                                        // Pressing the same key again replaces the last character
                                        // with the next one from that key's list, wrapping at the
                                        // end.
                                        this.charIndex = (this.charIndex + 1) % this.hintLines[this.bestScore].length;
                                        final char c = this.hintLines[this.bestScore][this.charIndex];
                                        this.caption[this.caption.length - 1] = c;
                                        this.reloadState();
                                    }
                                    this.keyHoldTicks = 0;
                                }
                            }
                            // Any key press restarts the hold timer. After more than 1000 of
                            // accumulated delta with no key, the pending character is committed,
                            // so the same key appends a new character next time.
                            this.keyHoldTicks += delta;
                            if(this.keyHoldTicks > 1000) {
                                this.keyHoldTicks = 0;
                                this.bestScore = -1;
                                this.charIndex = 0;
                                this.animating = false;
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
        } else if(this.activeMenu2.getMinValue() == -5) {
            if(!this.checkFlag(15)) {
                if(!this.checkFlag(16)) {
                    if(!this.checkFlag(17)) {
                        for(int i2 = 0; i2 < this.backLabel.length; ++i2) {
                            if(this.checkFlag(0 + i2)) {
                                final char letter = this.backLabel[i2];
                                char[] newBuffer2;
                                if(this.descriptionLabel.length < this.cursorDelay) {
                                    newBuffer2 = new char[this.descriptionLabel.length + 1];
                                    System.arraycopy(this.descriptionLabel, 0, newBuffer2, 0, this.descriptionLabel.length);
                                    newBuffer2[this.descriptionLabel.length] = letter;
                                    this.descriptionLabel = newBuffer2;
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
        } else if(this.activeMenu2.getMinValue() != -4 && this.activeMenu2.getMinValue() != -5 && this.checkFlag(16)) {
            this.activeMenu2.moveToNext();
        } else if(this.activeMenu2.getMinValue() != -4 && this.activeMenu2.getMinValue() != -5 && this.checkFlag(15)) {
            this.activeMenu2.moveToPrev();
        }
        // Flag 14 advances directly. Flag 21 acts on cachedAnim and flag 22 on cachedFrame. An
        // index of -2 advances, -1 applies the value, and any other index selects that state.
        if( !this.checkFlag(14)) {
            if( !this.checkFlag(21)) {
                if(this.checkFlag(22)) {
                    
                    	final Object item2 = this.cachedFrame;
                    	if(item2 != null) {
                    	    final int index2 = this.activeMenu2.indexOfItem(item2);
                    	    switch(index2) {
                    	    case -2:
                    	        this.advanceState();
                    	        break;
                    	    case -1:
                    	        this.applyValue(this.activeMenu2, this.currentState, item2);
                    	        break;
                    	    default:
                    	        this.setState(index2);
                    	    }
                    	}
                	
                }
            } else {
            	
                	final Object item = this.cachedAnim;
                	if(item != null) {
                	    final int index2 = this.activeMenu2.indexOfItem(item);
                	    switch(index2) {
                	    case -2:
                	        this.advanceState();
                	        break;
                	    case -1:
                	        this.applyValue(this.activeMenu2, this.currentState, item);
                	        break;
                	    default:
                	        this.setState(index2);
                	    }
                	}
               
            }
        } else {
            this.advanceState();
        }
        this.lastFrameTime += (long)delta;
        this.startTime += (long)delta;
        // Slot 0 column 5 is a one-shot timeout, and -1 turns it off. When it fires, setMode runs
        // and the timer restarts from zero.
        int duration = ((int[])this.activeMenu2.getSlot(0))[5];
        if(duration != -1 && this.lastFrameTime >= (long)duration) {
            this.setMode(this.currentState);
            this.lastFrameTime = 0L;
        }

        duration = ((int[])this.activeMenu2.getSlot(0))[6];
        if(duration != -1 && this.startTime >= (long)duration) {
            // Subtracting the period instead of zeroing keeps the remainder, so repeats do not
            // drift. For example, period 500 at 520 leaves 20.
            this.startTime -= (long)duration;
            this.onKeyPressed2(this.currentState);
        }

    }
 
    public final char[][] loadTextPage(final int pageIndex) {
        char[][] pageLines = null;
        // With several players, the path is the textRecordSize-long slice of currentLabel at
        // record menuScroll, and -1 is read as record 0. For example, a record size of 12 and
        // menuScroll 2 take characters 24 to 35.
        final String filePath = hasMultiplePlayers() ? currentLabel.substring((menuScroll == -1 ? 0 : menuScroll) * textRecordSize,((menuScroll == -1 ? 0 : menuScroll) * textRecordSize) + textRecordSize):"/text_.utf8";
        DataInputStream inputStream = null;

        try {
            inputStream = Screen.openResource(filePath);
            final int totalPages = inputStream.readShort();
            this.textOffsets = new int[totalPages * 2];

            for(int j = 0; j < this.textOffsets.length; ++j) {
                this.textOffsets[j] = inputStream.readInt();
            }

            // Offsets come in pairs of start and end line, after a short count of pairs. For start
            // 10 and end 13 the page holds 3 lines, and line 10 lands at 3 - (13 - 10) = 0. The
            // upper bound is exclusive.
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
            // If the resource fails to open, close() throws on the null stream and that is
            // swallowed too. The method then returns null, so callers must handle a null page.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }

        return pageLines;
    }
    
    

}
