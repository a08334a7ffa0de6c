/*
 * Drives the main menu from state 2 before every test. Rows wrap, and each row opens its screen
 * with left soft or 5. Help has three topics whose pages are clamped at both ends. Every one of
 * about's four keys returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, and the help and about screens it opens. */
public class MenuTest {
    static final int UP = GameCanvas.KEY_UP, DOWN = GameCanvas.KEY_DOWN, LEFT = GameCanvas.KEY_LEFT,
            RIGHT = GameCanvas.KEY_RIGHT, LEFT_SOFT = GameCanvas.KEY_LEFT_SOFT, RIGHT_SOFT = GameCanvas.KEY_RIGHT_SOFT;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Before
    public void atMenu() throws Exception {
        Phone.toMenu();
    }

    @Test
    public void rowsMoveWrapAndOpenTheirScreens() throws Exception {
        // From row 0, up wraps to row 4 and down wraps back to 0.
        Phone.press(UP);
        assertEquals(4, GameCanvas.cursor);
        Phone.press(DOWN);
        assertEquals(0, GameCanvas.cursor);
        Phone.press(GameCanvas.KEY_8, GameCanvas.KEY_2, DOWN);
        // The cursor ends at row 1, so the 8 and 2 left it at row 0.
        assertEquals(1, GameCanvas.cursor);

        // new game, continue (nothing saved: the shop at level 1), help, about, exit
        int[] opened = {4, 4, 5, 6, 19};
        for (int row = 0; row < opened.length; row++) {
            Phone.toMenu();
            for (int i = 0; i < row; i++) {
                Phone.press(DOWN);
            }
            // Rows alternate between left soft and 5, so both select keys are exercised.
            Phone.press(row % 2 == 0 ? LEFT_SOFT : GameCanvas.KEY_5);
            assertEquals("row " + row, opened[row], GameCanvas.state);
        }
        // Continue with nothing saved left the shop at row 0.
        assertEquals(0, ColumnScroller.row);
    }

    @Test
    public void helpShowsThreeTopicsPageByPage() throws Exception {
        Phone.press(DOWN, DOWN, LEFT_SOFT);
        assertEquals(5, GameCanvas.state);
        // Up from topic 0 wraps to the last of the three topics.
        Phone.press(UP);
        assertEquals(2, GameCanvas.cursor);
        Phone.press(DOWN, DOWN, GameCanvas.KEY_5);
        assertEquals(11, GameCanvas.state);
        // topic 1 has 36 lines, six a page: pages 0 to 5, clamped at both ends
        for (int i = 0; i < 8; i++) {
            Phone.press(RIGHT);
        }
        assertEquals(5, GameCanvas.cursor);
        // Key 4 and six lefts bring the page from 5 back to 0, where it stays.
        Phone.press(GameCanvas.KEY_4, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, GameCanvas.cursor);
        Phone.press(RIGHT_SOFT);
        assertEquals(5, GameCanvas.state);
        Phone.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void aboutReturnsOnEachOfItsKeys() throws Exception {
        int[] keys = {RIGHT_SOFT, LEFT_SOFT, GameCanvas.KEY_FIRE, GameCanvas.KEY_BACK};
        for (int key : keys) {
            Phone.toMenu();
            Phone.press(DOWN, DOWN, DOWN, LEFT_SOFT);
            assertEquals(6, GameCanvas.state);
            // Down does not leave the about screen.
            Phone.press(DOWN);
            assertEquals(6, GameCanvas.state);
            Phone.press(key);
            assertEquals(2, GameCanvas.state);
        }
    }
}
