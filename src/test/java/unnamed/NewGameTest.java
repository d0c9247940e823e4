/*
 * Drives New game, main-menu entry 2, from a fresh start: the name screen refuses an empty name,
 * keypad presses type ACE, and mission 0 runs under that name until its radio message, report and
 * post-mission menu leave mission 1 as the only list entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameTakesATypedNameAndMissionZeroLeadsOnToMissionOne() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();
        MenuJobsTest.choose(run, 2);
        run.waitFor("the name entry", () -> run.screen() == 20);
        // An empty name is refused.
        run.key(MidletRun.LSK);
        assertEquals(20, run.screen());
        // Presses of one key in a row step through its letters, and the 1200 ms pauses end each
        // letter: one '2' gives A, three '2' give C, two '3' give E.
        run.key('2');
        Thread.sleep(1200);
        run.key('2');
        run.key('2');
        run.key('2');
        Thread.sleep(1200);
        run.key('3');
        run.key('3');
        Thread.sleep(1200);
        // The letter begun by '4' is gone again after LEFT, so the name stays ACE.
        run.key('4');
        run.key(MidletRun.LEFT);
        assertEquals("ACE", new String((char[]) run.get("typedName")));
        run.key(MidletRun.LSK);
        run.waitFor("mission 0", () -> run.state() == 9);
        assertEquals(0, run.getInt("BaseScreen", "currentMission"));
        assertEquals("ACE", new String((char[]) run.call(run.canvas, "getUserName")));
        assertTrue(run.getInt("BaseScreen", "unitCount") > 0);

        // mission 0 walks the player in over a radio message, which ends it once paged
        run.waitFor("the radio message", () -> run.getInt("TextScroller", "state") == 5);
        PlayTest.closeMessage(run);
        run.waitFor("mission complete", () -> PlayTest.screenState(run) == 5);
        run.key(MidletRun.FIRE);
        run.waitFor("the report", () -> run.screen() == 54);
        for (int page = 0; page < 8 && run.screen() == 54; page++) {
            run.key(MidletRun.FIRE);
        }
        run.waitFor("the post-mission menu", () -> run.screen() == 48);
        MenuJobsTest.choose(run, 0);
        run.waitFor("the mission list", () -> run.screen() == 52);
        assertEquals(java.util.Arrays.asList(1), DemoTest.entries(run));
    }
}
