package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A mission chosen from the list, loaded and played. */
public class PlayTest {
    static Object unit(MidletRun run, int index, int kind) throws Exception {
        Object[] units = (Object[]) run.get("BaseScreen", "units");
        for (int u = 0; u < (Integer) run.get("BaseScreen", "energy"); u++) {
            if ((Integer) MidletRun.of(units[u], "index") == index && (Integer) MidletRun.of(units[u], "kind") == kind) {
                return units[u];
            }
        }
        return null;
    }

    static void place(Object unit, int x, int y) throws Exception {
        unit.getClass().getField("posX").setInt(unit, x << 8);
        unit.getClass().getField("posY").setInt(unit, y << 8);
    }

    static int stat(Object unit, int i) throws Exception {
        return ((int[]) MidletRun.of(unit, "stats"))[i];
    }

    /** Enters mission n from the mission list and waits for play. */
    static void playMission(MidletRun run, int n) throws Exception {
        MenuJobsTest.choose(run, 1);
        run.waitFor("the mission list", () -> run.screen() == 7);
        MenuJobsTest.choose(run, n);
        run.waitFor("the briefing", () -> run.screen() == 8);
        run.key(MidletRun.FIRE);
        run.waitFor("play", () -> run.state() == 9 && run.get("BaseScreen", "screenState").equals(2));
    }

    @Test
    public void aChosenMissionLoadsAndPlays() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();
        playMission(run, 1);
        assertEquals(1, run.getInt("BaseScreen", "currentIndex"));
        Object player = run.get("BaseScreen", "player");
        Object enemy = unit(run, 0, 3);
        Object pickup = unit(run, 7, 2);
        assertTrue(enemy != null && pickup != null && unit(run, 6, 28) != null);

        // walking onto the road: its trigger brings the first radio message, which FIRE shows
        // in full and then closes
        int x = (Integer) MidletRun.of(player, "posX");
        run.call(run.canvas, "keyPressed", (int) '6');
        run.waitFor("the message", () -> run.getInt("TextScroller", "state") == 5);
        run.call(run.canvas, "keyReleased", (int) '6');
        assertTrue((Integer) MidletRun.of(player, "posX") > x);
        run.key(MidletRun.FIRE);
        run.key(MidletRun.FIRE);
        run.waitFor("the message closed", () -> run.getInt("TextScroller", "state") == 0);

        // a pick-up: the machine gun replaces the rifle
        place(player, ((Integer) MidletRun.of(pickup, "posX") >> 8) - 12, (Integer) MidletRun.of(pickup, "posY") >> 8);
        run.call(run.canvas, "keyPressed", (int) '6');
        run.waitFor("the pick-up underfoot", () -> MidletRun.of(player, "blocker") != null
                && (Integer) MidletRun.of(MidletRun.of(player, "blocker"), "index") == 7);
        run.call(run.canvas, "keyReleased", (int) '6');
        run.key(MidletRun.FIRE);
        run.waitFor("the pick-up taken", () -> stat(player, 15) == 2);
        assertEquals(null, unit(run, 7, 2));

        // the player's fire hurts an enemy close by, and a kill pays
        int hp = stat(enemy, 0);
        int money = run.getInt("BaseScreen", "ammo");
        place(player, (Integer) MidletRun.of(enemy, "posX") >> 8, ((Integer) MidletRun.of(enemy, "posY") >> 8) + 56);
        run.call(run.canvas, "keyPressed", (int) '2');
        run.waitFor("a hit", () -> stat(enemy, 0) < hp || unit(run, 0, 3) == null);
        run.call(run.canvas, "keyReleased", (int) '2');
        if (unit(run, 0, 3) != null) {
            // the rest of its death as the last hit would bring it
            run.call(enemy, "update", -1);
        }
        run.waitFor("the kill", () -> unit(run, 0, 3) == null);
        assertTrue(run.getInt("BaseScreen", "ammo") > money);

        // grenades (the player's special: hold FIRE to aim, FIRE to throw) break the flagged
        // target, which ends the mission
        Object target = unit(run, 6, 28);
        for (int grenade = 0; grenade < 5 && unit(run, 6, 28) != null; grenade++) {
            place(player, ((Integer) MidletRun.of(target, "posX") >> 8) + 8, ((Integer) MidletRun.of(target, "posY") >> 8) + 60);
            // facing up puts the aim ahead of the player, on the target
            run.key('2');
            run.call(run.canvas, "keyPressed", MidletRun.FIRE);
            run.waitFor("aiming", () -> run.getInt("BaseScreen", "screenState") == 3);
            run.call(run.canvas, "keyReleased", MidletRun.FIRE);
            Thread.sleep(200);
            run.key(MidletRun.FIRE);
            Thread.sleep(1500);
        }
        assertEquals(null, unit(run, 6, 28));
        run.waitFor("mission complete", () -> run.getInt("BaseScreen", "screenState") == 5);
    }
}
