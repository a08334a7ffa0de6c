/*
 * Plays a whole level through the keys: a new game with two points placed, the clock run to 1800
 * with the gun held up, then an atom bomb, the boss fight, and the shop of the next level.
 * playUntil keeps re-aiming after each lost life, so the boss can be hit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The end of a level: the boss comes once the clock has run and every lane is down. */
public class BossTest {
    @Test
    public void beatenBossOpensTheNextLevelsShop() throws Exception {
        Phone.startToMenu();
        Phone.press(GameCanvas.KEY_LEFT_SOFT, GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN,
                GameCanvas.KEY_RIGHT, GameCanvas.KEY_RIGHT);
        Phone.playLevel();
        Phone.aimUp();
        Phone.playUntil(() -> BattleScene.clock >= 1800, 3000);
        Phone.frames(20);
        // Once the clock has run, lanes are still up, so the level stays in state 7 until the bomb
        // downs them.
        assertEquals(7, GameCanvas.state);

        // the atom bomb takes every lane down: the boss comes
        Phone.press(GameCanvas.KEY_5);
        // State 10 is the boss fight, which the bomb brings within 200 frames.
        Phone.framesUntil(10, 200);
        int life = GameScreen.boss.lives;
        assertEquals(240, life);
        Phone.playUntil(() -> GameScreen.boss.lives < life, 300);
        assertTrue(GameScreen.boss.lives < life);

        Phone.playUntil(() -> GameScreen.levelResult != -1, 5000);
        assertEquals(1, GameScreen.levelResult);
        Phone.framesUntil(4, 300);
        assertEquals(1, ColumnScroller.row);
        // The shop for level 2 opens at row 1 with 3 points, against 2 for a new game, and
        // progress 1 is saved.
        assertEquals(3, GameCanvas.freePoints);
        assertEquals(1, GameCanvas.savedProgress);
    }
}
