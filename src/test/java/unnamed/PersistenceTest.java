package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Store "b" holds the settings and store "a" the game data; each is written and read back. */
public class PersistenceTest {
    @Test
    public void settingsAndGameDataComeBackFromTheirStores() throws Exception {
        MidletRun run = MidletRun.start();
        run.toMainMenu();

        run.set("BaseScreen", "soundEnabled", true);
        run.set("BaseScreen", "vibrationEnabled", false);
        run.call(run.canvas, "saveState", -1);
        run.set("BaseScreen", "soundEnabled", false);
        run.set("BaseScreen", "vibrationEnabled", true);
        run.call(run.canvas, "loadConfigData");
        assertEquals(true, run.get("BaseScreen", "soundEnabled"));
        assertEquals(false, run.get("BaseScreen", "vibrationEnabled"));

        run.call(run.canvas, "setUserName", "ACE".toCharArray());
        run.call(run.canvas, "findOrInsertCacheSlot", "ZED".toCharArray(), 999999);
        boolean[] done = (boolean[]) run.get("BaseScreen", "actionFlags");
        done[3] = true;
        ((int[]) run.get("BaseScreen", "counters"))[22] = 3;
        run.call(run.canvas, "saveConfig", -1);
        run.call(run.canvas, "setUserName", new char[0]);
        done[3] = false;
        ((int[]) run.get("BaseScreen", "counters"))[22] = -1;
        ((char[][]) run.get("cacheNames"))[0] = null;
        run.call(run.canvas, "loadStateData");
        assertEquals("ACE", new String((char[]) run.call(run.canvas, "getLabelChars")));
        assertEquals("ZED", new String(((char[][]) run.get("cacheNames"))[0]));
        assertEquals(999999, ((int[]) run.get("cacheTimes"))[0]);
        assertEquals(true, ((boolean[]) run.get("BaseScreen", "actionFlags"))[3]);
        assertEquals(3, ((int[]) run.get("BaseScreen", "counters"))[22]);

        // A damaged store is left alone: the values in play stay as they are.
        run.call(run.type("BaseScreen"), "saveRecord", new byte[] {1}, "b");
        run.call(run.canvas, "loadConfigData");
        assertEquals(true, run.get("BaseScreen", "soundEnabled"));
    }
}
