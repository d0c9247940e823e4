/*
 * Callbacks for a screen: key and pointer input, requests to show a message or title, and replies
 * to lookups, ratings, score submissions and reads, user-name searches, buddy lists and
 * registration, with onLookupFailed and onRequestFailed reporting errors.
 */
package unnamed;

import java.util.Vector;

public interface ScreenListener {

    void onKeyPressed(int keyCode);

    void onKeyReleased(int keyCode);

    void onPointerMoved(int value);

    void onPointerPressed(int value);

    void onLookupFailed(int id, int code);

    void onGameRated(int id, int rating);

    void showMessage(String msg);

    void onScoreSubmitted(int id, int code, String labeledText);

    void showTitle(int param1, int param2, String title);

    void onScoresRead(int id, TileView table, String labeledText, int count);

    void onUserNameFound(int id, String text);

    void onBuddiesRead(int id, Vector items);

    void onUserRegistered(int id, String name, String reply);

    void onRequestFailed(int id, String message, int code);
}
