/*
 * Writes a saved level and restarts the MIDlet, then chooses continue. Saved level 3 opens the
 * shop at row 3 with 5 points. Saved level 5 opens state 13, after which the MIDlet ends by itself
 * within 25 frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueOpensTheSavedLevelOrTheVictoryScreen() throws Exception {
        Phone.startToMenu();
        Phone.savedLevel(3);
        assertEquals(3, GameCanvas.savedProgress);
        Phone.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_5);
        assertEquals(4, GameCanvas.state);
        assertEquals(3, ColumnScroller.row);
        assertEquals(5, GameCanvas.freePoints);

        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
        Phone.savedLevel(5);
        Phone.press(GameCanvas.KEY_DOWN, GameCanvas.KEY_5);
        assertEquals(13, GameCanvas.state);
        Phone.frames(25);
        assertNull(Mid.instance);
    }
}
