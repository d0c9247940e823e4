/*
 * Runs the game in demo mode and checks that a mission starts straight from the developer logo.
 * After the mission is quit, it checks that the main menu is the short one and that the mission
 * list offers only missions 1 to 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class DemoTest {
    /**
     * Slot 2 of the current menu holds the ids of its entries, in the order shown.
     */
    static List<Integer> entries(MidletRun run) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (int id : (int[]) run.call(run.get("currentMenu"), "getSlot", 2)) {
            ids.add(id);
        }
        return ids;
    }

    @Test
    public void demoStartsAMissionAndOffersTheShortMenuAndMissionsOneToThree() throws Exception {
        // The community properties are set, yet the test expects hasServer to be false in demo
        // mode.
        MidletRun run = MidletRun.start("UNITYDEMOMODE: Y", "UNITYGAMECATALOGURL: http://127.0.0.1/games",
                "OPERATORCOMMUNITY: IPC", "UNITYENTRYPOINT: http://127.0.0.1:1/");
        run.toSoundPrompt();
        run.key(MidletRun.LSK);
        run.waitFor("the splash", () -> run.screen() == 4);
        run.key(MidletRun.FIRE);
        // From the developer logo the demo goes straight into a mission.
        run.waitFor("play", () -> run.state() == 9);
        assertEquals(true, run.get("GameCanvas", "demoMode"));
        assertFalse((Boolean) run.call(run.canvas, "hasServer"));

        run.key(MidletRun.RSK);
        run.waitFor("the pause menu", () -> run.screen() == 39);
        MenuJobsTest.choose(run, 49);
        run.waitFor("the quit question", () -> run.screen() == 43);
        run.key(MidletRun.LSK);
        run.waitFor("the main menu", () -> run.state() == 5 && run.screen() == 5);
        List<Integer> menu = entries(run);
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList(1, 3, 6, 9)));
        // Not present: 2, which opens the name entry for a new game, 4, which asks about more
        // games, 35, the community menu, and 0.
        assertFalse(menu.toString(), menu.contains(0) || menu.contains(4) || menu.contains(35) || menu.contains(2));

        MenuJobsTest.choose(run, 1);
        run.waitFor("the mission select", () -> run.screen() == 7);
        assertEquals(Arrays.asList(1, 2, 3), entries(run));
    }
}
