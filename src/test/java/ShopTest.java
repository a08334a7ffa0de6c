/*
 * Drives the weapon shop: points move between three weapon rows, and the row wraps with up. A new
 * game gets 2 points. Continuing from a saved level resets the weapons and gives more points, and
 * left soft starts the level at the shop's row.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The weapon shop a new game, a continued game and each passed level open. */
public class ShopTest {
    static final int UP = GameCanvas.KEY_UP, DOWN = GameCanvas.KEY_DOWN, LEFT = GameCanvas.KEY_LEFT,
            RIGHT = GameCanvas.KEY_RIGHT;

    @Test
    public void pointsRaiseAndLowerWeaponsThenTheLevelStarts() throws Exception {
        Phone.startToMenu();
        Phone.press(GameCanvas.KEY_LEFT_SOFT);
        assertEquals(4, GameCanvas.state);
        assertEquals(2, GameCanvas.freePoints);

        // Left at level 0 changes nothing and keeps both points.
        Phone.press(LEFT);
        assertArrayEquals(new byte[]{0, 0, 0}, GameLevel.weaponLevels);
        assertEquals(2, GameCanvas.freePoints);
        // Key 6 raises the weapon like right. The second right finds no points left, so the weapon
        // stops at 2.
        Phone.press(RIGHT, GameCanvas.KEY_6, RIGHT);
        assertArrayEquals(new byte[]{2, 0, 0}, GameLevel.weaponLevels);
        assertEquals(0, GameCanvas.freePoints);
        // Key 4 lowers the first weapon and returns a point. Up wraps to row 2, and right spends
        // the point there.
        Phone.press(GameCanvas.KEY_4, UP, RIGHT);
        assertArrayEquals(new byte[]{1, 0, 1}, GameLevel.weaponLevels);
        // With no points left, right on row 0 changes nothing.
        Phone.press(UP, UP, RIGHT);
        assertArrayEquals(new byte[]{1, 0, 1}, GameLevel.weaponLevels);

        // continued at level 3: 2 + 2 points, and a weapon stops at 3
        Phone.press(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(2, GameCanvas.state);
        Phone.savedLevel(2);
        // Down and left soft choose continue, which loads the saved level.
        Phone.press(DOWN, GameCanvas.KEY_LEFT_SOFT);
        assertEquals(4, GameCanvas.freePoints);
        assertArrayEquals(new byte[]{0, 0, 0}, GameLevel.weaponLevels);
        // Four rights on row 1 stop at 3, leaving 1 of the 4 points.
        Phone.press(DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
        assertArrayEquals(new byte[]{0, 3, 0}, GameLevel.weaponLevels);
        assertEquals(1, GameCanvas.freePoints);

        Phone.press(GameCanvas.KEY_LEFT_SOFT);
        assertEquals(7, GameCanvas.state);
        assertEquals(2, ColumnScroller.row);
        assertEquals(true, GameCanvas.gameLogic.introPlaying);
    }
}
