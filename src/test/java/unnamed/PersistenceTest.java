package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What a player sets and plays is there again when the MIDlet starts again; a damaged store is not. */
public class PersistenceTest {
    @Test
    public void settingsAndNameComeBackAfterARestartAndADamagedStoreIsLeftAlone() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();

        // vibration switched off in Options, and a new game under a typed name
        MenuJobsTest.choose(run, 3);
        run.waitFor("the options", () -> run.screen() == 6);
        // Choice 2 in the options is the vibration switch; the shown text confirms it is off.
        MenuJobsTest.choose(run, 2);
        run.waitFor("vibration off", () -> MenuJobsTest.shown(run).contains("Vibration: off"));
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);
        MenuJobsTest.choose(run, 2);
        run.waitFor("the name entry", () -> run.screen() == 20);
        // A single '2' gives the name "A", which is checked after the restart.
        run.key('2');
        run.key(MidletRun.LSK);
        run.waitFor("mission 0", () -> run.state() == 9);
        MenuJobsTest.pauseAndQuit(run);

        // started again: Continue is offered for the saved name, and vibration is still off
        MidletRun again = run.restart();
        again.toMainMenu();
        // Entry 0 is Continue, which is offered only with a saved name.
        assertTrue(DemoTest.entries(again).contains(0));
        assertEquals("A", new String((char[]) again.call(again.canvas, "getUserName")));
        MenuJobsTest.choose(again, 3);
        again.waitFor("the options", () -> again.screen() == 6);
        // The shown text doubles as the failure message, so a failed check prints the menu.
        assertTrue(MenuJobsTest.shown(again), MenuJobsTest.shown(again).contains("Vibration: off"));

        // a damaged settings record is left alone: the game starts with its defaults
        MidletRun damaged = again.restart("b", new byte[] {1});
        damaged.toMainMenu();
        MenuJobsTest.choose(damaged, 3);
        damaged.waitFor("the options", () -> damaged.screen() == 6);
        assertTrue(MenuJobsTest.shown(damaged), MenuJobsTest.shown(damaged).contains("Vibration: on"));
    }
}
