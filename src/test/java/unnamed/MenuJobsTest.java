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
        // Tries at most 12 positions. An entry further down, or a list that does not bring the
        // cursor round, ends in the error below.
        for (int i = 0; i < 12; i++) {
            Object menu = run.get("currentMenu");
            int[] ids = (int[]) run.call(menu, "getSlot", 2);
            // Compares the entry id at the cursor, not its index.
            if (ids[(Integer) run.call(menu, "getCurrentIndex")] == id) {
                run.key(MidletRun.FIRE);
                return;
            }
            run.key(MidletRun.DOWN);
        }
        throw new AssertionError("no entry " + id + " on screen " + run.screen());
    }

    /** The text of the screen being shown, its lines joined by spaces. */
    static String shown(MidletRun run) throws Exception {
        StringBuilder text = new StringBuilder();
        // Slot 1 holds pages of text lines.
        for (char[][] page : (char[][][]) run.call(run.get("currentMenu"), "getSlot", 1)) {
            for (char[] line : page) {
                text.append(line).append(' ');
            }
        }
        return text.toString();
    }

    /** FIRE pages the text screen shown to its end and then leaves it for the given screen. */
    static void pageThrough(MidletRun run, int shown, int after) throws Exception {
        // At most 10 FIREs, so a screen that never leaves fails in the wait instead of looping.
        for (int page = 0; page < 10 && run.screen() == shown; page++) {
            run.key(MidletRun.FIRE);
        }
        run.waitFor("screen " + after + " after the last page", () -> run.screen() == after);
    }

    /** Opens a text screen from the one shown, leaves it by FIRE, opens it again and leaves by Back. */
    static void readAndBack(MidletRun run, int entry, int screen) throws Exception {
        int from = run.screen();
        choose(run, entry);
        run.waitFor("screen " + screen, () -> run.screen() == screen);
        pageThrough(run, screen, from);
        choose(run, entry);
        run.waitFor("screen " + screen, () -> run.screen() == screen);
        run.key(MidletRun.RSK);
        run.waitFor("screen " + from + " by Back", () -> run.screen() == from);
    }

    static boolean[] savedSettings(MidletRun run) throws Exception {
        // Store "b" layout: sound flag, an int skipped here, then the vibration flag.
        byte[] record = (byte[]) run.call(run.canvas, "loadRecord", "b");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        boolean sound = in.readBoolean();
        in.readInt();
        return new boolean[] {sound, in.readBoolean()};
    }

    @Test
    public void soundPromptOptionsHelpAboutScoresMoreGamesContinueAndExit() throws Exception {
        MidletRun run = MidletRun.start("UNITYGAMECATALOGURL: http://127.0.0.1/games");
        // the sound prompt counts the seconds it is shown
        run.toSoundPrompt();
        String count = shown(run);
        // Waits for the text to change, which shows the count ticking.
        run.waitFor("the count to move on", () -> !shown(run).equals(count));
        run.toMainMenu();

        choose(run, 3);
        run.waitFor("the options", () -> run.screen() == 6);
        boolean sound = (Boolean) run.get("BaseScreen", "soundEnabled");
        choose(run, 1);
        assertEquals(!sound, run.get("BaseScreen", "soundEnabled"));
        boolean vibration = (Boolean) run.get("BaseScreen", "vibrationEnabled");
        choose(run, 2);
        assertEquals(!vibration, run.get("BaseScreen", "vibrationEnabled"));
        // Both toggles are written to store "b" at once.
        assertArrayEquals(new boolean[] {!sound, !vibration}, savedSettings(run));
        choose(run, 3);
        run.waitFor("the reset question", () -> run.screen() == 62);
        run.key(MidletRun.LSK);
        run.waitFor("the reset answer", () -> run.screen() == 63);
        // The reset clears the user name to zero characters.
        assertEquals(0, ((char[]) run.call(run.canvas, "getUserName")).length);
        run.key(MidletRun.LSK);
        run.waitFor("the options again", () -> run.screen() == 6);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        // help: how to play, controls and about, each left by FIRE at its end and by Back
        choose(run, 6);
        run.waitFor("help", () -> run.screen() == 13);
        readAndBack(run, 0, 14);
        readAndBack(run, 1, 15);
        readAndBack(run, 8, 16);
        choose(run, 8);
        run.waitFor("about", () -> run.screen() == 16);
        assertEquals("Game by Unnamed version 1.0.0 ", shown(run));
        run.key(MidletRun.RSK);
        run.waitFor("help", () -> run.screen() == 13);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        readAndBack(run, 7, 11);
        choose(run, 7);
        run.waitFor("the high scores", () -> run.screen() == 11);
        // The high scores start with ACE.
        assertTrue(shown(run), shown(run).startsWith("1. ACE"));
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        choose(run, 4);
        run.waitFor("the more-games question", () -> run.screen() == 10);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        // a new game, then ten missions entered by Continue: each left by pause and Quit
        choose(run, 2);
        run.waitFor("the name entry", () -> run.screen() == 20);
        run.key('2');
        run.key(MidletRun.LSK);
        run.waitFor("mission 0", () -> run.state() == 9);
        pauseAndQuit(run);
        // No mission is won here, so each Continue offers mission 1 again.
        for (int mission = 0; mission < 10; mission++) {
            choose(run, 0);
            run.waitFor("the mission list", () -> run.screen() == 7);
            assertEquals(java.util.Arrays.asList(1), DemoTest.entries(run));
            PlayTest.startFromTheList(run, 1);
            pauseAndQuit(run);
        }
        // stackTop 0 after eleven quits: quitting never leaves states piled up.
        assertEquals(0, ((Integer) run.get("stackTop")).intValue());

        run.key(MidletRun.RSK);
        run.waitFor("the exit question", () -> run.screen() == 17);
        run.key(MidletRun.LSK);
        // running goes false once the exit is confirmed.
        run.waitFor("the end", () -> !(Boolean) run.get("running"));
        assertFalse((Boolean) run.get("running"));
        // Store "a" holds a record after the exit.
        assertTrue(run.call(run.canvas, "loadRecord", "a") != null);
    }

    /** Pause, then Quit and its question. */
    static void pauseAndQuit(MidletRun run) throws Exception {
        run.key(MidletRun.RSK);
        run.waitFor("the pause menu", () -> run.screen() == 39);
        choose(run, 49);
        run.waitFor("the quit question", () -> run.screen() == 43);
        run.key(MidletRun.LSK);
        run.waitFor("the main menu", () -> run.state() == 5 && run.screen() == 5);
    }
}
