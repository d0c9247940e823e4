package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A mission chosen from the list and played by keys. */
public class PlayTest {
    /**
     * Searches only the first unitCount slots and returns the first match. Null means no such
     * unit, which callers read as the unit gone.
     */
    static Object unit(MidletRun run, int index, int kind) throws Exception {
        Object[] units = (Object[]) run.get("BaseScreen", "units");
        for (int u = 0; u < (Integer) run.get("BaseScreen", "unitCount"); u++) {
            if ((Integer) MidletRun.of(units[u], "index") == index && (Integer) MidletRun.of(units[u], "kind") == kind) {
                return units[u];
            }
        }
        return null;
    }

    static int stat(Object unit, int i) throws Exception {
        return ((int[]) MidletRun.of(unit, "stats"))[i];
    }

    /**
     * posX keeps 8 low bits below the whole unit: 30720 >> 8 is 120.
     */
    static int x(Object unit) throws Exception {
        return (Integer) MidletRun.of(unit, "posX") >> 8;
    }

    /**
     * Uses the same shift as x: a posY of 114688 gives 448.
     */
    static int y(Object unit) throws Exception {
        return (Integer) MidletRun.of(unit, "posY") >> 8;
    }

    static int screenState(MidletRun run) throws Exception {
        return run.getInt("BaseScreen", "screenState");
    }

    /**
     * Holds a key until the check holds, then lets it go; a radio message that stops the walk on
     * the way is paged away first.
     */
    static void hold(MidletRun run, int key, MidletRun.Check until) throws Exception {
        // Holds the key at most four times. Each wait also ends on a radio message (TextScroller
        // state 5), which is paged away before the next hold.
        for (int tries = 0; tries < 4; tries++) {
            run.call(run.canvas, "keyPressed", key);
            try {
                run.waitFor("the walk with key " + key, () -> until.holds() || run.getInt("TextScroller", "state") == 5);
            } finally {
                // The key is released in finally, so a timed-out wait never leaves it pressed.
                run.call(run.canvas, "keyReleased", key);
                Thread.sleep(150);
            }
            // The wait may have ended on a message instead, so the goal is checked again after the
            // release.
            if (until.holds()) {
                return;
            }
            closeMessage(run);
        }
        throw new AssertionError("the walk with key " + key + " did not get there");
    }

    /** Whether the player stands on a unit of the given class and kind. */
    static boolean on(Object player, int index, int kind) throws Exception {
        // A null blocker means the player stands on nothing, and the answer is false.
        Object under = MidletRun.of(player, "blocker");
        return under != null && (Integer) MidletRun.of(under, "index") == index && (Integer) MidletRun.of(under, "kind") == kind;
    }

    /**
     * FIRE pages the radio message shown until it closes; no FIRE while the box slides out (state
     * 6), as it would act on what the player stands on once the box is gone.
     */
    static void closeMessage(MidletRun run) throws Exception {
        // At most six pages. Waiting for state 5 or 0 before each FIRE keeps presses out of the
        // slide-out state 6. A longer message is left to the last wait, which fails on timeout.
        for (int page = 0; page < 6; page++) {
            run.waitFor("a page or the message closed", () -> run.getInt("TextScroller", "state") == 5
                    || run.getInt("TextScroller", "state") == 0);
            if (run.getInt("TextScroller", "state") == 0) {
                return;
            }
            run.key(MidletRun.FIRE);
        }
        run.waitFor("the message closed", () -> run.getInt("TextScroller", "state") == 0);
    }

    /** Walks from the start to the radio message on the road, then on to the intel, and takes it. */
    static void takeTheIntel(MidletRun run, Object player) throws Exception {
        hold(run, '6', () -> run.getInt("TextScroller", "state") == 5);
        closeMessage(run);
        hold(run, '6', () -> on(player, 7, 14));
        run.key(MidletRun.FIRE);
        run.waitFor("the intel taken", () -> run.getInt("BaseScreen", "pickupsTaken") == 1);
        // Returns at once if taking the intel brought no message.
        closeMessage(run);
    }

    /**
     * Back at the start, under the objective building: grenades (the player's special: hold FIRE
     * to aim, FIRE to throw) thrown up at it until the mission is won.
     */
    static void winFromTheStart(MidletRun run, Object player) throws Exception {
        hold(run, '4', () -> x(player) <= 60);
        hold(run, '8', () -> y(player) >= 420);
        hold(run, '4', () -> x(player) <= 42);
        run.key('2');
        // At most five grenades. The loop stops once play leaves state 2, so no throw follows the
        // win.
        for (int grenade = 0; grenade < 5 && screenState(run) == 2; grenade++) {
            // FIRE is held until aiming (state 3) begins, then released and pressed again to
            // throw. The 2 s pause lets each grenade land before the next.
            run.call(run.canvas, "keyPressed", MidletRun.FIRE);
            run.waitFor("aiming", () -> screenState(run) == 3);
            run.call(run.canvas, "keyReleased", MidletRun.FIRE);
            Thread.sleep(200);
            run.key(MidletRun.FIRE);
            Thread.sleep(2000);
        }
        run.waitFor("mission complete", () -> screenState(run) == 5);
    }

    /**
     * From a mission list (screen 7, or 52 after a mission) on the entry of mission n: FIRE opens
     * its briefing and FIRE starts it.
     */
    static void startFromTheList(MidletRun run, int n) throws Exception {
        // The briefing screen depends on the list: 8 from list 7, 53 from list 52.
        int briefing = run.screen() == 7 ? 8 : 53;
        MenuJobsTest.choose(run, n);
        run.waitFor("the briefing", () -> run.screen() == briefing);
        run.key(MidletRun.FIRE);
        // currentMission is checked as well, so a mission still in state 2 from before does not
        // pass.
        run.waitFor("mission " + n, () -> run.state() == 9 && screenState(run) == 2
                && run.getInt("BaseScreen", "currentMission") == n);
    }

    /** Enters mission n from Select mission and waits for play. */
    static void playMission(MidletRun run, int n) throws Exception {
        MenuJobsTest.choose(run, 1);
        run.waitFor("the mission list", () -> run.screen() == 7);
        startFromTheList(run, n);
    }

    @Test
    public void aMissionPlayedByKeys() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();
        playMission(run, 1);
        Object player = run.get("BaseScreen", "player");

        // the radio message on the road, then the intel: all of it found pays 2500
        takeTheIntel(run, player);
        // Exactly 2500, since nothing else has paid yet at this point.
        assertEquals(2500, run.getInt("BaseScreen", "money"));

        // a pick-up: the machine gun replaces the rifle
        hold(run, '6', () -> on(player, 7, 2));
        run.key(MidletRun.FIRE);
        run.waitFor("the machine gun taken", () -> stat(player, 15) == 2);
        assertNull(unit(run, 7, 2));

        // the rifleman coming down the road is killed by the player's fire, which pays, and its
        // fire has hurt the player
        run.waitFor("the rifleman killed", () -> unit(run, 0, 3) == null);
        assertTrue(run.getInt("BaseScreen", "money") > 2500);
        assertTrue(stat(player, 0) < 100);

        // the objective building broken: the mission is won, and its report counts what was done
        winFromTheStart(run, player);
        // Read before FIRE, since the report must show this same total.
        int money = run.getInt("BaseScreen", "money");
        // Two kills if the unit of class 0 kind 4 is gone as well; otherwise only the rifleman.
        int kills = unit(run, 0, 4) == null ? 2 : 1;
        run.key(MidletRun.FIRE);
        run.waitFor("the report", () -> run.screen() == 54);
        String report = MenuJobsTest.shown(run);
        assertTrue(report, report.startsWith("Kills: " + kills + "/2 Structures: 0/0"));
        assertTrue(report, report.contains("Money: $" + money + " "));
        assertTrue(report, report.contains("Targets: 0/1 Intel: 1/1"));
    }
}
