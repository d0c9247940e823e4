package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The objects of a mission that the player uses with FIRE. */
public class ObjectsTest {
    /** Walks the player into the unit from its left and presses FIRE there. */
    static void use(MidletRun run, Object player, Object unit) throws Exception {
        PlayTest.place(player, ((Integer) MidletRun.of(unit, "posX") >> 8) - 20, (Integer) MidletRun.of(unit, "posY") >> 8);
        run.call(run.canvas, "keyPressed", (int) '6');
        run.waitFor("the object underfoot", () -> MidletRun.of(player, "blocker") == unit);
        run.call(run.canvas, "keyReleased", (int) '6');
        run.key(MidletRun.FIRE);
    }

    static boolean mounted(Object player) throws Exception {
        return ((Integer) MidletRun.of(player, "heading") & 0x200000) != 0;
    }

    @Test
    public void chargeEmplacementAndSwitch() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();
        PlayTest.playMission(run, 1);
        Object player = run.get("BaseScreen", "player");

        // a charge picked up, planted on the bomb spot, going off after its timer and breaking
        // the target beside it, with the camera panning to it
        use(run, player, PlayTest.unit(run, 7, 12));
        run.waitFor("the charge carried", () -> run.getInt("BaseScreen", "dragStartY") == 1);
        use(run, player, PlayTest.unit(run, 6, 9));
        run.waitFor("the charge planted", () -> run.getInt("BaseScreen", "dragStartY") == 0);
        assertNull(PlayTest.unit(run, 6, 9));
        run.waitFor("the pan to the charge", () -> run.getInt("BaseScreen", "screenState") == 8);
        run.waitFor("the target broken", () -> PlayTest.unit(run, 6, 31) == null);
        run.waitFor("play after the pan", () -> run.getInt("BaseScreen", "screenState") == 2);
        // a radio message may follow the blast: FIRE pages it away
        for (int page = 0; page < 6 && run.getInt("TextScroller", "state") != 0; page++) {
            run.key(MidletRun.FIRE);
            Thread.sleep(300);
        }

        // the gun emplacement is manned and left again
        Object gun = PlayTest.unit(run, 2, 0);
        use(run, player, gun);
        run.waitFor("manned", () -> mounted(player));
        run.key(MidletRun.FIRE);
        run.waitFor("left", () -> !mounted(player));

        // a detonator works the switch, whose group (the objective building) leaves play
        Object building = PlayTest.unit(run, 6, 28);
        assertEquals(true, MidletRun.of(building, "active2"));
        use(run, player, PlayTest.unit(run, 7, 13));
        run.waitFor("the detonator carried", () -> run.getInt("BaseScreen", "dragStartX") == 13);
        use(run, player, PlayTest.unit(run, 6, 10));
        run.waitFor("the switch's group out of play", () -> !(Boolean) MidletRun.of(building, "active2"));
    }
}
