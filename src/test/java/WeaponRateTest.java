/*
 * Checks that the missile's launch timing follows the levels set on the upgrade screen. A run from
 * a save at level 2 is played twice: first with the upgrades bought at once, then after the points
 * are moved. Each run counts the frames where a missile appears at its launch height.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Each weapon fires at the rate its own level sets (help: each level makes it fire faster). */
public class WeaponRateTest {
    static final int UP = GameCanvas.KEY_UP, DOWN = GameCanvas.KEY_DOWN, RIGHT = GameCanvas.KEY_RIGHT;

    /** The frame counts at which a missile was launched: it starts 10 above the ground. */
    static List<Integer> missileLaunches(int frames) {
        List<Integer> launches = new ArrayList<Integer>();
        for (int i = 0; i < frames; i++) {
            int before = GameScreen.missile.y;
            Phone.frames(1);
            // A launch counts only on the frame the missile moves onto baseY - 10 from another
            // height, so a missile resting there is counted once.
            if (GameScreen.missile.y == GameLevel.baseY - 10 && before != GameLevel.baseY - 10) {
                launches.add(GameScreen.frameCount);
            }
        }
        return launches;
    }

    /**
     * Every launch must fall on a multiple of window, and there must be at least frames / window -
     * 1 of them. For example, 300 frames with a window of 50 need 5.
     */
    static void assertEvery(int window, List<Integer> launches, int frames) {
        for (int frameCount : launches) {
            assertEquals("launched at frame " + frameCount, 0, frameCount % window);
        }
        assertTrue(launches + " over " + frames + " frames", launches.size() >= frames / window - 1);
    }

    @Test
    public void missileFiresAtItsOwnLevelsRate() throws Exception {
        Phone.startToMenu();
        Phone.savedLevel(2);
        Phone.press(DOWN, GameCanvas.KEY_LEFT_SOFT);
        // Pressing the left soft key from the second menu entry leads to state 4 with 4 points to
        // spend.
        assertEquals(4, GameCanvas.state);
        assertEquals(4, GameCanvas.freePoints);

        Phone.press(RIGHT, RIGHT, RIGHT);
        Phone.playLevel();
        assertEvery(50, missileLaunches(300), 300);

        Phone.press(GameCanvas.KEY_LEFT_SOFT, DOWN, GameCanvas.KEY_LEFT_SOFT);
        assertEquals(2, GameCanvas.state);
        Phone.press(DOWN, GameCanvas.KEY_LEFT_SOFT);
        Phone.press(RIGHT, DOWN, RIGHT, RIGHT, RIGHT);
        assertEquals(1, GameLevel.weaponLevels[0]);
        assertEquals(3, GameLevel.weaponLevels[1]);
        Phone.playLevel();
        // With these levels, launches must land on multiples of 150, and 450 frames must give at
        // least 2.
        assertEvery(150, missileLaunches(450), 450);
    }
}
