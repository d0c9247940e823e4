/*
 * Runs each community request on its own thread and hands the outcome to a ScreenListener. Every
 * public request method calls start. start copies the request kind and its arguments into a fresh
 * DialogHost and names the public instance as its owner. run makes one blocking TileView call for
 * that kind. It then reads the owner's closed flag before calling a single listener method, so
 * results that arrive after close are dropped. The only state the request instances share is that
 * flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;

/**
 * Runs the community requests off the game thread through TileView's HTTP client and hands each
 * result to the listener; the screen takes the queued results on the game thread. After close,
 * results of requests still running are dropped.
 */
public final class DialogHost implements Runnable {
    /**
     * Request kinds: set by the public method and switched on in run.
     */
    private static final int LOOKUP = 0;
    private static final int REGISTER = 1;
    private static final int RATE = 2;
    private static final int SCORES = 3;
    private static final int BUDDIES = 4;
    private static final int SUBMIT = 5;

    /**
     * The public instance points at itself, and each request instance points at the instance that
     * started it, so one close reaches every request still running.
     */
    private final DialogHost owner;
    /**
     * Nothing resets this flag, so after close even requests started later report nothing.
     */
    private boolean closed;
    private int request;
    /**
     * Holds the rating, the user, or the id handed back on submit, depending on the kind.
     */
    private int number;
    private String text;
    /**
     * Only REGISTER uses this field, for the password.
     */
    private String extra;
    private ScreenListener listener;

    public DialogHost() {
        owner = this;
    }

    private DialogHost(DialogHost owner, int request, int number, String text, String extra, ScreenListener listener) {
        this.owner = owner;
        this.request = request;
        this.number = number;
        this.text = text;
        this.extra = extra;
        this.listener = listener;
    }

    /** Looks up the name registered for this user: screen 23 when there is one, 24 or 28 when not. */
    public void requestUserName(ScreenListener listener) {
        start(LOOKUP, 0, null, null, listener);
    }

    /** Sends the score of the last finished mission; the server's answer goes to screen 61. */
    public void submitScore(int id, String token, Object data, ScreenListener listener) {
        start(SUBMIT, id, token, null, listener);
    }

    /** Registers a user name, with a password where the operator asks for one. */
    public void requestRegistration(String name, String password, ScreenListener listener) {
        start(REGISTER, 0, name, password, listener);
    }

    /** Rates the game from 1 to 10. */
    public void requestRating(int rating, Object comment, ScreenListener listener) {
        // The comment goes as its toString text; a null comment stays null.
        start(RATE, rating, comment == null ? null : comment.toString(), null, listener);
    }

    /** Reads the online score table. */
    public void requestScores(String token, int user, ScreenListener listener) {
        // The user goes into number and the token into text, which are the fields the SCORES case
        // reads.
        start(SCORES, user, token, null, listener);
    }

    /** Reads the names on the user's buddy list. */
    public void requestBuddies(ScreenListener listener) {
        start(BUDDIES, 0, null, null, listener);
    }

    public void close() {
        closed = true;
    }

    private void start(int request, int number, String text, String extra, ScreenListener listener) {
        // One thread per call: nothing limits how many run at once or orders their results.
        new Thread(new DialogHost(this, request, number, text, extra, listener)).start();
    }

    public void run() {
        // The TileView calls write their text answer into this buffer.
        StringBuffer reply = new StringBuffer();
        int code;
        switch (request) {
            case LOOKUP:
                code = TileView.lookupUserProp("UserName", reply);
                // Checked after the blocking call, so a close made during the network wait still
                // drops the result.
                if (owner.closed) {
                    return;
                }
                // A name counts as found only when the code is non-negative and the reply is
                // non-empty; a success code with an empty reply goes to onLookupFailed.
                if (code >= 0 && reply.length() > 0) {
                    listener.onUserNameFound(0, reply.toString());
                } else {
                    // -40: no account yet, so the account choice; any other code: the operator's page
                    listener.onLookupFailed(0, code);
                }
                return;
            case REGISTER:
                code = TileView.registerUser(text, extra, reply);
                if (owner.closed) {
                    return;
                }
                if (code >= 0 && reply.length() > 0) {
                    listener.onUserRegistered(0, text, reply.toString());
                } else {
                    listener.onRequestFailed(0, reply.toString(), code);
                }
                return;
            case RATE:
                code = TileView.rateGame(number, text);
                if (owner.closed) {
                    return;
                }
                // Here a code of 0 counts as failure, unlike the other kinds, which accept 0.
                if (code > 0) {
                    listener.onGameRated(0, number);
                } else {
                    listener.onRequestFailed(0, "", code);
                }
                return;
            case SCORES: {
                // gameId can be -1, and that value is still sent.
                DataInputStream in = TileView.getHighScore(gameId(), number, text);
                TileView table = new TileView(false);
                // No stream becomes -1, so it takes the failure branch; otherwise the code from
                // readScoreTable is passed on as onScoresRead's last argument.
                code = in == null ? -1 : table.readScoreTable(in);
                if (owner.closed) {
                    return;
                }
                if (code >= 0) {
                    listener.onScoresRead(0, table, null, code);
                } else {
                    listener.onRequestFailed(0, "", code);
                }
                return;
            }
            case BUDDIES: {
                code = TileView.lookupUserProp("Buddies", reply);
                if (owner.closed) {
                    return;
                }
                // Any non-negative code counts as success, even an empty reply, which yields an
                // empty list.
                if (code < 0) {
                    listener.onRequestFailed(0, reply.toString(), code);
                    return;
                }
                Vector names = new Vector();
                String list = reply.toString();
                int from = 0;
                // Splits on commas and skips empty pieces: "a,,b," gives "a" (from 0, to 1), skips
                // (from 2, to 2), gives "b" (from 3, to 4), then stops at from 5.
                while (from < list.length()) {
                    int to = list.indexOf(',', from);
                    if (to < 0) {
                        to = list.length();
                    }
                    if (to > from) {
                        names.addElement(list.substring(from, to));
                    }
                    from = to + 1;
                }
                listener.onBuddiesRead(0, names);
                return;
            }
            case SUBMIT: {
                // The score reads money and the typed name from whatever is shown; unless that is
                // a BaseScreen, the cast throws on this thread and no listener is called.
                BaseScreen screen = (BaseScreen) Display.getDisplay(GameMidlet.getInstance()).getCurrent();
                code = TileView.addHighScore(screen.savedMoney, new String(screen.getInputText(false)), text, reply);
                if (owner.closed) {
                    return;
                }
                // The id given to submitScore comes back with the code; the reply text is passed
                // only on success.
                listener.onScoreSubmitted(number, code, code >= 0 ? reply.toString() : null);
                return;
            }
        }
    }

    private static int gameId() {
        String id = GameMidlet.getInstance().getAppProperty("UNITYGAMEID");
        try {
            // A missing property makes trim throw a NullPointerException and a non-number makes
            // parseInt throw; both end in -1.
            return Integer.parseInt(id.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
