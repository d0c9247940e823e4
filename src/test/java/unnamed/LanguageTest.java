/*
 * Starts with no stored data, picks French (entry 1) from the first language list, and checks the
 * sound prompt and main menu in French. It then restarts with the record stores kept and checks
 * the list is skipped. Finally it switches back to English through Options.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** The language list of the first start, kept over a restart, and changed again in Options. */
public class LanguageTest {
    @Test
    public void frenchChosenAtTheFirstStartKeptAndEnglishChosenAgain() throws Exception {
        // No properties and no saved progress, so the first screen is the language list, screen 0.
        MidletRun run = MidletRun.start();
        run.waitFor("the language list", () -> run.state() == 5 && run.screen() == 0);
        // shown ends every line with a space, hence the trailing one.
        assertEquals("English Français ", MenuJobsTest.shown(run));
        MenuJobsTest.choose(run, 1);
        run.waitFor("the sound prompt", () -> run.state() == 5 && run.screen() == 1);
        assertTrue(MenuJobsTest.shown(run), MenuJobsTest.shown(run).contains(" le son ? ("));
        run.toMainMenu();
        assertTrue(MenuJobsTest.shown(run), MenuJobsTest.shown(run).startsWith("Choisir une mission Nouvelle partie"));

        // the choice is kept: the next start asks nothing and speaks French
        MidletRun again = run.restart();
        // After the restart, the wait goes straight to the sound prompt because screen 0 is not
        // expected.
        again.waitFor("the sound prompt", () -> again.state() == 5 && again.screen() == 1);
        assertTrue(MenuJobsTest.shown(again), MenuJobsTest.shown(again).contains(" le son ? ("));
        again.toMainMenu();

        // Options, Language: English again
        MenuJobsTest.choose(again, 3);
        again.waitFor("the options", () -> again.screen() == 6);
        assertTrue(MenuJobsTest.shown(again), MenuJobsTest.shown(again).startsWith("Langue"));
        MenuJobsTest.choose(again, 0);
        // From Options the language list is screen 18, not screen 0, and it offers the ids 0, 1
        // and 3.
        again.waitFor("the language list", () -> again.screen() == 18);
        assertEquals(Arrays.asList(0, 1, 3), DemoTest.entries(again));
        MenuJobsTest.choose(again, 0);
        // The wait also checks the text, because screen 6 has the same id before and after the
        // language change.
        again.waitFor("the options in English", () -> again.screen() == 6
                && MenuJobsTest.shown(again).startsWith("Language"));
        again.key(MidletRun.RSK);
        again.waitFor("the main menu", () -> again.screen() == 5);
        assertTrue(MenuJobsTest.shown(again), MenuJobsTest.shown(again).startsWith("Select mission New game"));
    }
}
