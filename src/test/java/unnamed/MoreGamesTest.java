/*
 * Starts the MIDlet with a catalogue address, picks main-menu entry 4, confirms screen 10 with the
 * left soft key and waits for the running flag to turn false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void confirmingMoreGamesHandsTheCatalogueOnAndEnds() throws Exception {
        MidletRun run = MidletRun.start("UNITYGAMECATALOGURL: http://127.0.0.1/games");
        run.toMainMenu();
        MenuJobsTest.choose(run, 4);
        run.waitFor("the more-games question", () -> run.screen() == 10);
        run.key(MidletRun.LSK);
        run.waitFor("the end", () -> !(Boolean) run.get("running"));
        assertEquals(false, run.get("running"));
    }
}
