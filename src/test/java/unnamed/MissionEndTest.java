package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/**
 * From saved progress (missions 1 and 2 done): pause, a mission won and its score, the money
 * carried to the next mission, air support, Restart mission, death by enemy fire, and the end of
 * the game.
 */
public class MissionEndTest {
    /**
     * Read from BaseScreen on every call, so a value a caller keeps stays fixed for comparing
     * after later steps.
     */
    static int money(MidletRun run) throws Exception {
        return run.getInt("BaseScreen", "money");
    }

    @Test
    public void missionsPlayedOneAfterTheOther() throws Exception {
        MidletRun run = MidletRun.startWithProgress(2);
        run.toMainMenu();
        MenuJobsTest.choose(run, 0);
        run.waitFor("the mission list", () -> run.screen() == 7);
        assertEquals(Arrays.asList(3), DemoTest.entries(run));
        PlayTest.startFromTheList(run, 3);
        Object player = run.get("BaseScreen", "player");

        // pause and resume
        run.key(MidletRun.RSK);
        run.waitFor("the pause menu", () -> run.state() == 7 && run.screen() == 39);
        MenuJobsTest.choose(run, 0);
        run.waitFor("play again", () -> run.state() == 9 && PlayTest.screenState(run) == 2);

        // the intel, then the objective building: the mission is won; the score goes into the
        // table and the next mission is unlocked
        PlayTest.takeTheIntel(run, player);
        PlayTest.winFromTheStart(run, player);
        // Taken once the win shows and before the report; the carry-over and the $800 price below
        // are measured from it.
        int earned = money(run);
        run.key(MidletRun.FIRE);
        run.waitFor("the report", () -> run.screen() == 54);
        assertTrue(Arrays.asList((char[][]) run.get("highScoreNames")).stream().anyMatch(n -> new String(n).equals("ACE")));
        assertTrue(((boolean[]) run.get("BaseScreen", "missionsDone"))[3]);
        // The report may run over several pages. There are at most 8 FIRE presses, and they stop
        // as soon as the screen changes, so no extra key reaches the next screen.
        for (int page = 0; page < 8 && run.screen() == 54; page++) {
            run.key(MidletRun.FIRE);
        }
        run.waitFor("the post-mission menu", () -> run.screen() == 48);
        MenuJobsTest.choose(run, 0);
        run.waitFor("the mission list", () -> run.screen() == 52);
        assertEquals(Arrays.asList(4), DemoTest.entries(run));
        PlayTest.startFromTheList(run, 4);
        // the money is carried over
        assertEquals(earned, money(run));

        // air support, sold from mission 4 on: bought, aimed as far up as it goes, fired and paid
        run.key(MidletRun.LSK);
        run.waitFor("the shop", () -> run.screen() == 49);
        assertEquals("Bomb drop $800 ", MenuJobsTest.shown(run));
        MenuJobsTest.choose(run, 6);
        run.waitFor("the purchase question", () -> run.screen() == 51);
        run.key(MidletRun.LSK);
        run.waitFor("aiming", () -> run.state() == 9 && PlayTest.screenState(run) == 3);
        for (int step = 0; step < 25; step++) {
            run.key(MidletRun.UP);
        }
        run.key(MidletRun.FIRE);
        run.waitFor("the shell", () -> PlayTest.unit(run, 8, 6) != null);
        // Checked only once the shell exists, by which time the price has come off: earned - 800.
        assertEquals(earned - 800, money(run));
        run.waitFor("play after the strike", () -> PlayTest.screenState(run) == 2);

        // Restart mission: the same mission from its start, playable, with the money it began with
        run.key(MidletRun.RSK);
        run.waitFor("the pause menu", () -> run.screen() == 39);
        MenuJobsTest.choose(run, 47);
        run.waitFor("the restart question", () -> run.screen() == 42);
        run.key(MidletRun.LSK);
        // The new player object is what marks the restarted mission, since screenState 2 alone
        // would already hold for the old one.
        run.waitFor("the mission again", () -> run.state() == 9 && PlayTest.screenState(run) == 2
                && run.get("BaseScreen", "player") != player);
        assertEquals(4, run.getInt("BaseScreen", "currentMission"));
        assertEquals(earned, money(run));
        // The player in play from here on; the first reference no longer is it.
        Object again = run.get("BaseScreen", "player");
        PlayTest.hold(run, '6', () -> run.getInt("TextScroller", "state") == 5);
        PlayTest.closeMessage(run);

        // the sniper at the bottom right outranges the player's rifle and kills the player
        Object sniper = PlayTest.unit(run, 0, 11);
        assertNotNull(sniper);
        // Allows up to 90 half-second rounds (45 s) for state 6. Whenever the player is left of x
        // 120 in play, it is walked right again to x 125.
        for (int wait = 0; wait < 90 && PlayTest.screenState(run) != 6; wait++) {
            if (PlayTest.x(again) < 120 && PlayTest.screenState(run) == 2) {
                PlayTest.hold(run, '6', () -> PlayTest.x(again) >= 125 || PlayTest.screenState(run) != 2);
            }
            Thread.sleep(500);
        }
        assertEquals(6, PlayTest.screenState(run));
        assertTrue(PlayTest.stat(again, 0) <= 0);
        // Stat 0 is the one that reaches 0 above when the player dies; the sniper keeping 16 shows
        // it was never hit.
        assertEquals(16, PlayTest.stat(sniper, 0));

        // FIRE tries the mission again
        run.key(MidletRun.FIRE);
        // Compared with again, not player: the retry must bring yet another player object.
        run.waitFor("the mission once more", () -> run.state() == 9 && PlayTest.screenState(run) == 2
                && run.get("BaseScreen", "player") != again);
        assertEquals(4, run.getInt("BaseScreen", "currentMission"));

        // with missions 1-10 done, the last one ends the game: the report, screens 56 and 57, the
        // high scores, then the main menu with nothing left of the mission under it
        MidletRun last = run.restart("a", MidletRun.progress(10));
        last.toMainMenu();
        MenuJobsTest.choose(last, 0);
        last.waitFor("the mission list", () -> last.screen() == 7);
        CommunityTest.winAndReport(last, 11);
        last.waitFor("all missions complete", () -> last.screen() == 56);
        last.key(MidletRun.FIRE);
        last.waitFor("the end", () -> last.screen() == 57);
        last.key(MidletRun.FIRE);
        last.waitFor("the high scores", () -> last.state() == 6 && last.screen() == 12);
        // The same bounded paging as the report: at most 8 presses, stopping once the screen
        // leaves 12.
        for (int page = 0; page < 8 && last.screen() == 12; page++) {
            last.key(MidletRun.FIRE);
        }
        last.waitFor("the main menu", () -> last.screen() == 5);
        // A stackTop of 0 means no screen of the finished mission is left beneath the main menu.
        assertEquals(0, ((Integer) last.get("stackTop")).intValue());
        // FIRE opens the entry under the cursor, not the first one
        MenuJobsTest.choose(last, 7);
        last.waitFor("the high scores from the menu", () -> last.screen() == 11);
    }
}
