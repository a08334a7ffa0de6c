/*
 * Starts the MIDlet and records each new state as frames are painted. The splash screens must pass
 * through -3, -2, -1 and 20, in that order, before the main menu, state 2, within 100 frames.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashScreensLeadToTheMainMenu() throws Exception {
        Phone.start();
        List<Integer> states = new ArrayList<Integer>();
        for (int i = 0; i < 100 && GameCanvas.state != 2; i++) {
            if (states.isEmpty() || states.get(states.size() - 1) != GameCanvas.state) {
                states.add((int) GameCanvas.state);
            }
            Phone.frames(1);
        }
        assertEquals(Arrays.asList(-3, -2, -1, 20), states);
        assertEquals(2, GameCanvas.state);
    }
}
