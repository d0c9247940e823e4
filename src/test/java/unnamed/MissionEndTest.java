package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Inside a mission: pause, air support, death and retry, success and the next mission. */
public class MissionEndTest {
    static int screenState(MidletRun run) throws Exception {
        return run.getInt("BaseScreen", "screenState");
    }

    @Test
    public void pauseAirSupportDeathAndSuccess() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();
        PlayTest.playMission(run, 1);

        // pause and resume
        run.key(MidletRun.RSK);
        run.waitFor("the pause menu", () -> run.state() == 7 && run.screen() == 39);
        MenuJobsTest.choose(run, 0);
        run.waitFor("play again", () -> run.state() == 9 && screenState(run) == 2);

        // air support, sold from mission 4 on: bought, aimed, fired and paid for
        run.set("BaseScreen", "currentIndex", 4);
        run.set("BaseScreen", "ammo", 5000);
        run.key(MidletRun.LSK);
        run.waitFor("the shop", () -> run.screen() == 49);
        MenuJobsTest.choose(run, 6);
        run.waitFor("the purchase question", () -> run.screen() == 51);
        run.key(MidletRun.LSK);
        run.waitFor("aiming", () -> run.state() == 9 && screenState(run) == 3);
        run.key(MidletRun.UP);
        run.key(MidletRun.FIRE);
        run.waitFor("the strike", () -> run.getInt("BaseScreen", "ammo") == 5000 - 800);
        run.waitFor("play after the strike", () -> screenState(run) == 2);
        run.set("BaseScreen", "currentIndex", 1);

        // death, then FIRE retries the mission
        Object player = run.get("BaseScreen", "player");
        run.call(player, "update", -1);
        run.waitFor("the death screen", () -> screenState(run) == 6);
        run.key(MidletRun.FIRE);
        run.waitFor("the mission again", () -> run.state() == 9 && screenState(run) == 2
                && run.get("BaseScreen", "player") != player);
        assertEquals(1, run.getInt("BaseScreen", "currentIndex"));

        // the flagged target destroyed: success, score, statistics, next mission unlocked
        run.call(run.canvas, "setUserName", "ACE".toCharArray());
        run.call(PlayTest.unit(run, 6, 28), "update", -1);
        run.waitFor("mission complete", () -> screenState(run) == 5);
        run.set("BaseScreen", "ammo", 777777);
        run.key(MidletRun.FIRE);
        run.waitFor("the statistics", () -> run.screen() == 54);
        assertEquals("ACE", new String(((char[][]) run.get("cacheNames"))[0]));
        assertEquals(777777, ((int[]) run.get("cacheTimes"))[0]);
        assertTrue(((boolean[]) run.get("BaseScreen", "actionFlags"))[1]);
        for (int page = 0; page < 8 && run.screen() == 54; page++) {
            run.key(MidletRun.FIRE);
        }
        run.waitFor("the post-mission menu", () -> run.screen() == 48);
        MenuJobsTest.choose(run, 0);
        run.waitFor("the mission list", () -> run.screen() == 52);
        assertEquals(java.util.Arrays.asList(2), DemoTest.entries(run));
    }
}
