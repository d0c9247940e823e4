package unnamed;

import java.util.Vector;

public interface ScreenListener {

    void onKeyPressed(int keyCode);

    void onKeyReleased(int keyCode);

    void onPointerMoved(int value);

    void onPointerPressed(int value);

    void onScrollStart(int scrollOffset, int contentHeight);

    void onScrollEnd(int scrollOffset, int contentHeight);

    void showMessage(String msg);

    void showLabeledText(int param1, int param2, String labeledText);

    void showTitle(int param1, int param2, String title);

    void showSprite(int param1, TileView sprite, String labeledText, int param2);

    void showText(int param1, String text);

    void showList(int param1, Vector items);

    void showPair(int param1, String label1, String label2);

    void showValue(int param1, String message, int value);
}
