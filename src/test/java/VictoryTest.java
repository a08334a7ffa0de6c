/*
 * Drives the emulated phone from a saved level of 4 through the fifth level and checks its end.
 * After the win it waits for state 13, runs 30 more frames, and then expects Mid.instance to be
 * cleared. It also expects the single byte 5 in record 1 of "tankGame".
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class VictoryTest {
    @Test
    public void fifthLevelPassedShowsVictoryThenEnds() throws Exception {
        Phone.startToMenu();
        Phone.savedLevel(4);
        Phone.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_5, GameCanvas.KEY_UP,
                GameCanvas.KEY_RIGHT, GameCanvas.KEY_RIGHT, GameCanvas.KEY_RIGHT);
        Phone.playLevel();
        Phone.aimUp();
        // Keeps playing until the battle clock reaches 1800, with 3000 as the limit passed to
        // playUntil.
        Phone.playUntil(() -> BattleScene.clock >= 1800, 3000);
        Phone.press(GameCanvas.KEY_5);
        Phone.framesUntil(10, 200);
        // the last boss is left with one hit to take
        GameScreen.boss.lives = 1;
        Phone.playUntil(() -> GameScreen.levelResult != -1, 2000);
        assertEquals(1, GameScreen.levelResult);

        Phone.framesUntil(13, 300);
        Phone.frames(30);
        assertNull(Mid.instance);
        // The store is opened with createIfNecessary false, so the game must already have created
        // it.
        assertArrayEquals(new byte[]{5}, RecordStore.openRecordStore("tankGame", false).getRecord(1));
    }
}
