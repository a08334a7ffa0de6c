/*
 * Opens a level, then the in-game menu, then the exit question in state 19. "No" returns to the
 * menu and leaves the store "tankGame" empty. "Yes" ends the MIDlet and leaves a single record
 * holding one byte, 0, the reached level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
    @Test
    public void noReturnsAndYesSavesTheReachedLevelAndEnds() throws Exception {
        Phone.startToMenu();
        // The first left soft opens the shop from the menu; the second starts the level.
        Phone.press(GameCanvas.KEY_LEFT_SOFT, GameCanvas.KEY_LEFT_SOFT);
        Phone.press(GameCanvas.KEY_LEFT_SOFT, GameCanvas.KEY_UP, GameCanvas.KEY_LEFT_SOFT);
        assertEquals(19, GameCanvas.state);
        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(3, GameCanvas.state);
        assertEquals(0, RecordStore.openRecordStore("tankGame", true).getNumRecords());

        // The same path to the question as before, now answered with left soft.
        Phone.press(GameCanvas.KEY_UP, GameCanvas.KEY_LEFT_SOFT, GameCanvas.KEY_LEFT_SOFT);
        assertNull(Mid.instance);
        RecordStore store = RecordStore.openRecordStore("tankGame", false);
        assertEquals(1, store.getNumRecords());
        assertArrayEquals(new byte[]{0}, store.getRecord(1));
    }
}
