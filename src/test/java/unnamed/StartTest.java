package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsThroughTheLogosToTheMainMenu() throws Exception {
        MidletRun run = MidletRun.start();
        // Paused near the end of the developer logo, the game resumes behind "Press a key", and
        // the logo shown again takes its whole time.
        run.toSoundPrompt();
        run.key(MidletRun.LSK);
        run.waitFor("the splash", () -> run.screen() == 4);
        run.key(MidletRun.FIRE);
        run.waitFor("the developer logo", () -> run.state() == 2);
        // More than 1600 idle ticks puts the pause near the end of the logo, as the comment above
        // requires.
        run.waitFor("most of the logo's time", () -> (Integer) run.get("idleTicks") > 1600);
        Object midlet = run.call(run.type("GameMidlet"), "getInstance");
        run.call(midlet, "pauseApp");
        // startApp is called only once the loop has stopped (threadState 2).
        run.waitFor("the loop to stop", () -> (Integer) run.get("threadState") == 2);
        run.call(midlet, "startApp");
        run.key('5');
        run.waitFor("the prompt", () -> run.state() == 13 && run.screen() == 2);
        run.key(MidletRun.FIRE);
        run.waitFor("the developer logo again", () -> run.state() == 2);
        // After 0.7 s the logo must still show, so it restarted its full time instead of keeping
        // the earlier ticks.
        Thread.sleep(700);
        assertEquals(2, run.state());
        run.waitFor("the title", () -> run.state() == 5 && run.screen() == 3);
        run.key(MidletRun.FIRE);
        run.waitFor("the main menu", () -> run.screen() == 5);
        Object screen = run.get("currentMenu");
        int[] ids = (int[]) run.call(screen, "getSlot", 2);
        // Continue (0) needs a saved name; Select mission (1), New game (2), Options (3),
        // High scores (7), Help (6) and Exit (9) are always there.
        java.util.List<Integer> entries = new java.util.ArrayList<>();
        for (int id : ids) {
            entries.add(id);
        }
        // Continue (0) is left out, as a fresh start has no saved name.
        assertTrue(entries.toString(), entries.containsAll(java.util.Arrays.asList(1, 2, 3, 6, 7, 9)));
        assertEquals(5, run.state());

        // Paused and started again, the game waits behind the prompt until '5' is released.
        midlet = run.call(run.type("GameMidlet"), "getInstance");
        run.call(midlet, "pauseApp");
        run.waitFor("the loop to stop", () -> (Integer) run.get("threadState") == 2);
        run.call(midlet, "startApp");
        // Checked before any key, so the flag must come from startApp itself, and run.key('5')
        // must clear it before returning.
        assertEquals(true, run.get("BaseScreen", "continuePrompt"));
        run.key('5');
        assertEquals(false, run.get("BaseScreen", "continuePrompt"));
        // Taken once the prompt is cleared; a higher count later shows the loop running again.
        int tick = (Integer) run.get("passCount");
        run.waitFor("the loop to run again", () -> (Integer) run.get("passCount") > tick);
    }
}
