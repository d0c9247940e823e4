package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import org.junit.Test;

/** The main menu's entries, one after another in one run, as a player uses them. */
public class MenuJobsTest {
    /** Moves the cursor to the entry with the given id and presses FIRE. */
    static void choose(MidletRun run, int id) throws Exception {
        for (int i = 0; i < 12; i++) {
            Object menu = run.get("activeMenu2");
            int[] ids = (int[]) run.call(menu, "getSlot", 2);
            if (ids[(Integer) run.call(menu, "getCurrentIndex")] == id) {
                run.key(MidletRun.FIRE);
                return;
            }
            run.key(MidletRun.DOWN);
        }
        throw new AssertionError("no entry " + id + " on screen " + run.screen());
    }

    static boolean[] savedSettings(MidletRun run) throws Exception {
        byte[] record = (byte[]) run.call(run.canvas, "loadRecord", "b");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        boolean sound = in.readBoolean();
        in.readInt();
        return new boolean[] {sound, in.readBoolean()};
    }

    @Test
    public void optionsHelpAboutScoresMoreGamesAndExit() throws Exception {
        MidletRun run = MidletRun.start("UNITYGAMECATALOGURL: http://127.0.0.1/games");
        run.toMainMenu();

        choose(run, 3);
        run.waitFor("the options", () -> run.screen() == 6);
        boolean sound = (Boolean) run.get("BaseScreen", "soundEnabled");
        choose(run, 1);
        assertEquals(!sound, run.get("BaseScreen", "soundEnabled"));
        boolean vibration = (Boolean) run.get("BaseScreen", "vibrationEnabled");
        choose(run, 2);
        assertEquals(!vibration, run.get("BaseScreen", "vibrationEnabled"));
        assertArrayEquals(new boolean[] {!sound, !vibration}, savedSettings(run));
        choose(run, 3);
        run.waitFor("the reset question", () -> run.screen() == 62);
        run.key(MidletRun.LSK);
        run.waitFor("the reset answer", () -> run.screen() == 63);
        assertEquals(0, ((char[]) run.call(run.canvas, "getLabelChars")).length);
        run.key(MidletRun.LSK);
        run.waitFor("the options again", () -> run.screen() == 6);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        choose(run, 6);
        run.waitFor("help", () -> run.screen() == 13);
        choose(run, 0);
        run.waitFor("the first help page", () -> run.screen() == 14);
        run.key(MidletRun.RSK);
        run.waitFor("help", () -> run.screen() == 13);
        choose(run, 8);
        run.waitFor("about", () -> run.screen() == 16);
        StringBuilder about = new StringBuilder();
        for (char[][] page : (char[][][]) run.call(run.get("activeMenu2"), "getSlot", 1)) {
            for (char[] line : page) {
                about.append(line).append(' ');
            }
        }
        assertTrue(about.toString(), about.indexOf("Game") >= 0 && about.indexOf("Unnamed") >= 0 && about.indexOf("1.0.0") >= 0);
        run.key(MidletRun.RSK);
        run.waitFor("help", () -> run.screen() == 13);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        choose(run, 7);
        run.waitFor("the high scores", () -> run.screen() == 11);
        char[][] names = (char[][]) run.get("cacheNames");
        assertEquals(10, ((Integer) run.call(run.canvas, "countCacheEntries")).intValue());
        assertEquals("ACE", new String(names[0]));
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        choose(run, 4);
        run.waitFor("the more-games question", () -> run.screen() == 10);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        run.key(MidletRun.RSK);
        run.waitFor("the exit question", () -> run.screen() == 17);
        run.key(MidletRun.LSK);
        run.waitFor("the end", () -> !(Boolean) run.get("running"));
        assertFalse((Boolean) run.get("running"));
        assertTrue(run.call(run.canvas, "loadRecord", "a") != null);
    }
}
