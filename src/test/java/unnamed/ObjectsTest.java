package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The objects of a mission that the player uses with FIRE, reached by keys. */
public class ObjectsTest {
    /**
     * Reads one bit of statusBits, which the test takes as the player manning the emplacement.
     */
    static boolean mounted(Object player) throws Exception {
        return ((Integer) MidletRun.of(player, "statusBits") & 0x200000) != 0;
    }

    @Test
    public void chargeEmplacementSwitchAndTheMissionStillWon() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();
        PlayTest.playMission(run, 1);
        Object player = run.get("BaseScreen", "player");

        // a charge picked up, planted on the bomb spot, going off after its timer and breaking
        // the target beside it, with the camera panning to it
        PlayTest.hold(run, '8', () -> PlayTest.y(player) >= 448);
        PlayTest.hold(run, '6', () -> PlayTest.on(player, 7, 12));
        run.key(MidletRun.FIRE);
        run.waitFor("the charge carried", () -> run.getInt("BaseScreen", "carriedCount") == 1);
        PlayTest.hold(run, '2', () -> PlayTest.y(player) <= 300);
        PlayTest.hold(run, '4', () -> PlayTest.on(player, 6, 9));
        run.key(MidletRun.FIRE);
        run.waitFor("the charge planted", () -> run.getInt("BaseScreen", "carriedCount") == 0);
        // The bomb spot (6, 9) the charge went on is no longer a unit once planted.
        assertNull(PlayTest.unit(run, 6, 9));
        // Either condition ends the walk, since the pan may start before y 390 is reached.
        PlayTest.hold(run, '8', () -> PlayTest.y(player) >= 390 || PlayTest.screenState(run) == 8);
        run.waitFor("the pan to the charge", () -> PlayTest.screenState(run) == 8);
        run.waitFor("the target broken", () -> PlayTest.unit(run, 6, 31) == null);
        run.waitFor("play after the pan", () -> PlayTest.screenState(run) == 2);
        // all the targets broken pays 5000, with a radio message
        assertTrue(run.getInt("BaseScreen", "money") >= 5000);
        PlayTest.closeMessage(run);

        // the gun emplacement is manned and left again
        PlayTest.hold(run, '8', () -> PlayTest.y(player) >= 448);
        PlayTest.hold(run, '6', () -> PlayTest.on(player, 2, 0));
        run.key(MidletRun.FIRE);
        run.waitFor("manned", () -> mounted(player));
        run.key(MidletRun.FIRE);
        run.waitFor("left", () -> !mounted(player));

        // a detonator works the switch, whose group (the guard post) leaves play
        PlayTest.hold(run, '4', () -> PlayTest.x(player) <= 62);
        PlayTest.hold(run, '2', () -> PlayTest.on(player, 7, 13));
        run.key(MidletRun.FIRE);
        run.waitFor("the detonator carried", () -> run.getInt("BaseScreen", "carriedKind") == 13);
        // Taken before the switch is worked, so that this same object can be checked after its
        // group leaves play.
        Object guard = PlayTest.unit(run, 0, 4);
        PlayTest.hold(run, '2', () -> PlayTest.y(player) <= 292);
        PlayTest.hold(run, '6', () -> PlayTest.on(player, 6, 10));
        run.key(MidletRun.FIRE);
        // The guard's inPlay turning false is the proof that the whole group left play.
        run.waitFor("the switch's group out of play", () -> !(Boolean) MidletRun.of(guard, "inPlay"));

        // and the mission can still be won
        PlayTest.winFromTheStart(run, player);
    }
}
