/*
 * Starts from saved progress with missions 1 to 3 done and reaches the main menu. It then calls
 * the game's own loaders by reflection and checks the values they give: the sine table, a label,
 * font metrics, a sound, an image and a view width. It also checks mission 4's map data and its
 * music slot, and that the shop refuses a purchase.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The packed tables and the resources, read through the code that uses them. */
public class DataTest {
    @Test
    public void tablesAndResourcesLoadThroughTheGamesLoaders() throws Exception {
        MidletRun run = MidletRun.startWithProgress(3);
        run.toMainMenu();

        Class<?> util = run.type("GameUtil");
        // sinOf returns the sine scaled by 256: sin 30° = 0.5 gives 128, 90° gives 256, 270° gives
        // -256.
        assertEquals(128, run.call(util, "sinOf", 30));
        assertEquals(256, run.call(util, "sinOf", 90));
        assertEquals(-256, run.call(util, "sinOf", 270));

        char[][] labels = (char[][]) run.member("BaseScreen", "labelTable");
        assertEquals("New game", new String((char[]) run.call(run.canvas, "getTextLine", 64, labels, 1)));
        Object font = run.get("BaseScreen", "hudFont");
        assertEquals(12, run.call(font, "getFontHeight"));
        assertTrue((Integer) run.call(font, "charsWidth", "ACE".toCharArray(), 0, 3) > 10);
        assertNotNull(((byte[][]) run.get("soundData"))[10]);
        assertEquals(16, ((javax.microedition.lcdui.Image) run.call(util, "getImage", 22)).getWidth());
        Object view = run.call(run.type("TileView"), "createView", 4);
        assertEquals(16, run.call(view, "getCharWidth"));
        assertEquals(8, ((int[]) run.get("TileView", "themeWidths"))[0]);

        MenuJobsTest.choose(run, 0);
        run.waitFor("the mission list", () -> run.screen() == 7);
        // Mission 4 can be started from the list because missions 1 to 3 are saved as done.
        PlayTest.startFromTheList(run, 4);
        assertEquals(20, run.getInt("TileView", "mapCols"));
        assertEquals(1, run.getInt("TileView", "targetCount"));
        assertEquals(1, run.getInt("TileView", "flaggedCount"));
        // The level's music is slot 1 of the mission table.
        assertEquals(1, ((int[]) run.get("TileView", "missionTable"))[52]);

        // The shop refuses what the money does not cover: mission 4 from the menu starts at $0.
        run.key(MidletRun.LSK);
        run.waitFor("the shop", () -> run.screen() == 49);
        MenuJobsTest.choose(run, 6);
        // The pause gives the game frames to act; a refused purchase leaves the shop on screen 49.
        Thread.sleep(300);
        assertEquals(49, run.screen());
    }
}
