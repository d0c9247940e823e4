/*
 * Base MIDlet that keeps the last constructed instance and its BaseScreen in static fields and
 * shows that screen on construction. It forwards the pause, start and destroy callbacks to the
 * screen's onPause, onResume and onDestroy.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet
{
    private static GameMidlet instance;
    private static BaseScreen controller;
    
    public static GameMidlet getInstance() {
        return GameMidlet.instance;
    }
    
    public void pauseApp() {
        GameMidlet.controller.onPause();
    }
    
    public void startApp() {
        GameMidlet.controller.onResume();
    }
    
    public void destroyApp(final boolean unconditional) {
        GameMidlet.controller.onDestroy();
    }
    
    public GameMidlet(final BaseScreen controller) {
        GameMidlet.instance = this;
        GameMidlet.controller = controller;
        Display.getDisplay(this).setCurrent(controller);
    }
}
