package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.CommunityServer;

public class CommunityTest {
    @Test
    public void registersRatesSendsAndReadsScoresThroughTheStandIn() throws Exception {
        CommunityServer server = new CommunityServer();
        server.start(0);
        MidletRun run = MidletRun.start("OPERATORCOMMUNITY: IPC", "UNITYENTRYPOINT: http://127.0.0.1:" + server.port() + "/",
                "UNITYUSERID: player-1", "UNITYDEVICEID: 1", "UNITYGAMEID: 7");
        run.waitFor("the sound prompt", () -> run.screen() == 1);
        run.key(MidletRun.LSK);
        // No account yet: the lookup answers -40 and the account choice follows.
        run.waitFor("the account choice", () -> run.screen() == 24);

        Object host = run.get("dialogHost");
        Object listener = run.get("listener");
        run.call(host, "showTextDialog", "ACE", null, listener);
        run.waitFor("the registration answer", () -> run.screen() == 29);
        assertEquals("ACE", server.names.get("player-1"));

        run.call(host, "showDialog", listener);
        run.waitFor("the lookup answer", () -> run.screen() == 23);
        assertEquals("ACE", new String((char[]) run.get("titleText")));

        run.call(host, "showCountDialog", 8, null, listener);
        run.waitFor("the thanks for rating", () -> run.screen() == 31);
        assertEquals(Integer.valueOf(8), server.ratings.get("player-1"));

        run.call(run.canvas, "showMessage", 59, 52);
        run.set("BaseScreen", "frozen", false);
        run.canvas.getClass().getField("connectTimeout").setInt(run.canvas, 4200);
        run.call(host, "showDialog", 1, "", null, listener);
        run.waitFor("the score answer", () -> run.screen() == 61);
        assertEquals("Rank 1 with 4200", new String((char[]) run.get("labelText")));

        run.call(run.canvas, "showMessage", 34, 35);
        run.call(host, "showInputDialog", "", 0, listener);
        run.waitFor("the online scores", () -> run.screen() == 34);
        Object table = run.member("BaseScreen", "logoSprite");
        assertEquals(1, MidletRun.of(table, "entryCount"));
        assertEquals("ACE", ((String[]) MidletRun.of(table, "names"))[0]);

        // With the server down the request ends on the error screen and the game goes on.
        server.stop();
        run.call(host, "showCountDialog", 5, null, listener);
        run.waitFor("the error screen", () -> run.screen() == 27);
        assertTrue(run.state() == 5);
    }
}
