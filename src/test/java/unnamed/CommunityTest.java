package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import stubs.CommunityServer;

/**
 * With the community stand-in and saved progress (missions 1-9 done): an account made by keys,
 * the last two missions won with their scores sent, the end of the game, the online scores, the
 * rating, and the server gone.
 */
public class CommunityTest {
    /**
     * Mission n from the list, won with its intel taken, and FIRE through its report to the next
     * screen; the money it ended with.
     */
    static int winAndReport(MidletRun run, int n) throws Exception {
        // Returns the money held at the win, which is the score the server later has to hold.
        PlayTest.startFromTheList(run, n);
        Object player = run.get("BaseScreen", "player");
        PlayTest.takeTheIntel(run, player);
        PlayTest.winFromTheStart(run, player);
        int money = run.getInt("BaseScreen", "money");
        run.key(MidletRun.FIRE);
        run.waitFor("the report", () -> run.screen() == 54);
        // At most 8 FIREs, so a report that never leaves cannot loop forever. The caller then
        // waits for the next screen.
        for (int page = 0; page < 8 && run.screen() == 54; page++) {
            run.key(MidletRun.FIRE);
        }
        return money;
    }

    /** Screen 59 asks whether to send the score; yes sends it and the server's answer shows. */
    static void sendTheScore(MidletRun run, CommunityServer server, int score) throws Exception {
        run.waitFor("the send question", () -> run.state() == 6 && run.screen() == 59);
        run.key(MidletRun.LSK);
        run.waitFor("the server's answer", () -> run.screen() == 61);
        assertEquals(Integer.valueOf(score), server.scores.get("player-1"));
        // The trailing space comes from shown(), which ends every line with one.
        assertEquals("Rank 1 with " + score + " ", MenuJobsTest.shown(run));
        run.key(MidletRun.FIRE);
    }

    @Test
    public void accountScoresEndOfTheGameRatingAndTheServerGone() throws Exception {
        CommunityServer server = new CommunityServer();
        server.start(0);
        MidletRun run = MidletRun.startWithProgress(9, "OPERATORCOMMUNITY: IPC",
                "UNITYENTRYPOINT: http://127.0.0.1:" + server.port() + "/", "UNITYUSERID: player-1",
                "UNITYDEVICEID: 1", "UNITYGAMEID: 7");
        run.toSoundPrompt();
        run.key(MidletRun.LSK);

        // no account yet: one is made with a typed name
        run.waitFor("the account choice", () -> run.screen() == 24);
        MenuJobsTest.choose(run, 0);
        run.waitFor("the name entry", () -> run.screen() == 25);
        // One press of 2 gives the name "A", as the server check below shows.
        run.key('2');
        run.key(MidletRun.LSK);
        run.waitFor("the welcome", () -> run.screen() == 29);
        assertEquals("A", server.names.get("player-1"));
        run.key(MidletRun.FIRE);
        run.waitFor("the splash", () -> run.screen() == 4);
        run.key(MidletRun.FIRE);
        run.waitFor("the title", () -> run.state() == 5 && run.screen() == 3);
        run.key(MidletRun.FIRE);
        run.waitFor("the main menu", () -> run.screen() == 5);

        // mission 10 won: on to the missions, the score goes to the server first
        MenuJobsTest.choose(run, 0);
        run.waitFor("the mission list", () -> run.screen() == 7);
        assertEquals(Arrays.asList(10), DemoTest.entries(run));
        int score = winAndReport(run, 10);
        run.waitFor("the post-mission menu", () -> run.screen() == 48);
        MenuJobsTest.choose(run, 0);
        sendTheScore(run, server, score);
        run.waitFor("the mission list", () -> run.screen() == 7);
        assertEquals(Arrays.asList(11), DemoTest.entries(run));
        // the mission was left: Back goes to the main menu, with no play state under it, and
        // Continue starts the next mission from there
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);
        // stackTop 0: no play state is left under the main menu.
        assertEquals(0, ((Integer) run.get("stackTop")).intValue());
        // FIRE opens the entry under the cursor, not the first one
        MenuJobsTest.choose(run, 3);
        run.waitFor("the options", () -> run.screen() == 6);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);
        MenuJobsTest.choose(run, 0);
        run.waitFor("the mission list", () -> run.screen() == 7);

        // the last mission won: its report, screen 56, screen 57, the score sent, the menu
        int total = winAndReport(run, 11);
        run.waitFor("all missions complete", () -> run.screen() == 56);
        run.key(MidletRun.FIRE);
        run.waitFor("the end", () -> run.screen() == 57);
        run.key(MidletRun.FIRE);
        sendTheScore(run, server, total);
        run.waitFor("the main menu", () -> run.state() == 5 && run.screen() == 5);
        assertEquals(0, ((Integer) run.get("stackTop")).intValue());
        // Continue, entry 0, is gone once every mission is done.
        assertTrue(!DemoTest.entries(run).contains(0));

        // every mission done: Select mission offers them all again
        MenuJobsTest.choose(run, 1);
        run.waitFor("the mission list", () -> run.screen() == 7);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11), DemoTest.entries(run));
        run.key(MidletRun.FIRE);
        run.waitFor("the briefing", () -> run.screen() == 8);
        run.key(MidletRun.RSK);
        run.waitFor("the mission list", () -> run.screen() == 7);
        run.key(MidletRun.RSK);
        run.waitFor("the main menu", () -> run.screen() == 5);

        // the online scores show the score sent
        MenuJobsTest.choose(run, 35);
        run.waitFor("the community menu", () -> run.screen() == 35);
        MenuJobsTest.choose(run, 0);
        run.waitFor("the online scores", () -> run.screen() == 34);
        assertTrue(MenuJobsTest.shown(run), MenuJobsTest.shown(run).contains("A - " + total));
        run.key(MidletRun.RSK);
        run.waitFor("the community menu", () -> run.screen() == 35);

        // a rating: the first of the list is 5
        MenuJobsTest.choose(run, 1);
        run.waitFor("the ratings", () -> run.screen() == 30);
        // FIRE on the first rating in the list; the server records it as 5.
        run.key(MidletRun.FIRE);
        run.waitFor("the thanks", () -> run.screen() == 31);
        assertEquals(Integer.valueOf(5), server.ratings.get("player-1"));
        run.key(MidletRun.FIRE);
        run.waitFor("the community menu", () -> run.screen() == 35);

        // with the server gone, the error screen leads back to where the request was made
        server.stop();
        MenuJobsTest.choose(run, 1);
        run.waitFor("the ratings", () -> run.screen() == 30);
        run.key(MidletRun.FIRE);
        run.waitFor("the error screen", () -> run.screen() == 27);
        run.key(MidletRun.FIRE);
        run.waitFor("the ratings again", () -> run.screen() == 30);
        run.key(MidletRun.RSK);
        run.waitFor("the community menu", () -> run.screen() == 35);
    }
}
