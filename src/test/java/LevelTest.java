/*
 * Drives levels the way a player does, with held keys, real-time waits and painted frames. Each
 * test returns to the menu, starts a new game with two points on the third weapon and plays the
 * intro through, so every test begins at state 7 with fresh tank values. The tests also cover
 * pause, the in-game menu, an atom bomb and a lost level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A level as the player plays it, and the menus and pause that stop it. */
public class LevelTest {
    static final int UP = GameCanvas.KEY_UP, DOWN = GameCanvas.KEY_DOWN, LEFT = GameCanvas.KEY_LEFT,
            RIGHT = GameCanvas.KEY_RIGHT, LEFT_SOFT = GameCanvas.KEY_LEFT_SOFT, RIGHT_SOFT = GameCanvas.KEY_RIGHT_SOFT;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    /** A new game with the two points on the shield balls, its intro played through. */
    @Before
    public void newLevel() throws Exception {
        Phone.toMenu();
        Phone.press(LEFT_SOFT, DOWN, DOWN, RIGHT, RIGHT);
        Phone.playLevel();
        assertEquals(7, GameCanvas.state);
    }

    /**
     * Stage 1 marks a downed lane.
     */
    static boolean anyLaneDown() {
        for (GameScreen.LaneState lane : GameScreen.lanes) {
            if (lane.stage == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tankMovesAimsShootsLanesAndLosesLives() throws Exception {
        assertEquals(GameCanvas.screenWidth / 4, GameLevel.playerX);
        Phone.hold(LEFT);
        // Twenty frames of left take the tank from screenWidth / 4 down to 0, where it stops.
        // Sixty frames of right stop it at 142.
        Phone.frames(20);
        assertEquals(0, GameLevel.playerX);
        Phone.release(LEFT);
        Phone.hold(RIGHT);
        Phone.frames(60);
        assertEquals(142, GameLevel.playerX);
        Phone.release(RIGHT);

        Phone.hold(DOWN);
        // The gun turns one step per 200 ms of real time, so each step is a 205 ms sleep and then
        // a frame. Down from 0 stays at 0, and ten steps up stop at 8.
        Thread.sleep(205);
        Phone.frames(1);
        assertEquals(0, GameLevel.gunDir);
        Phone.release(DOWN);
        Phone.hold(UP);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(205);
            Phone.frames(1);
        }
        assertEquals(8, GameLevel.gunDir);
        Phone.release(UP);

        Phone.hold(DOWN);
        while (GameLevel.gunDir > 4) {
            Thread.sleep(205);
            Phone.frames(1);
        }
        Phone.release(DOWN);
        int shots = 0;
        // The count rises on every frame where some lane is at stage 1, so it reaches 3 after
        // three such frames, not necessarily three lanes.
        for (int i = 0; i < 300 && shots < 3; i++) {
            Phone.frames(1);
            shots += anyLaneDown() ? 1 : 0;
        }
        assertEquals(3, shots);

        // Each hit takes one health, and the loop ends when health falls below 20.
        for (int i = 0; i < 3000 && GameLevel.health >= 20; i++) {
            Phone.frames(1);
        }
        // the fourth hit costs a life: the tank is put back at x 5, its gun turned back
        assertEquals(5, GameLevel.playerX);
        assertEquals(0, GameLevel.gunDir);
    }

    @Test
    public void introIgnoresKeys() throws Exception {
        // Left soft, down and left soft go through the in-game menu back to the main menu. Two
        // more left softs then start a new level whose intro is still playing.
        Phone.press(LEFT_SOFT, DOWN, LEFT_SOFT);
        assertEquals(2, GameCanvas.state);
        Phone.press(LEFT_SOFT, LEFT_SOFT);
        assertTrue(GameCanvas.gameLogic.introPlaying);
        Phone.hold(LEFT);
        Phone.frames(5);
        assertEquals(0, GameLevel.moveDir);
        Phone.release(LEFT);
    }

    @Test
    public void atomBombClearsTheScreenThreeTimesALevel() throws Exception {
        Phone.frames(100);
        assertEquals(3, GameLevel.atomBombs);
        // The second 5 comes while the first bomb is pending, so only one bomb is used.
        Phone.press(GameCanvas.KEY_5, GameCanvas.KEY_5);
        assertEquals(2, GameLevel.atomBombs);
        for (GameScreen.LaneState lane : GameScreen.lanes) {
            assertEquals(1, lane.stage);
        }
        assertEquals(0, GameCanvas.gameLogic.battle.bullets.size());
        for (GameScreen.Tile[] row : GameScreen.tankBullets) {
            for (GameScreen.Tile bullet : row) {
                assertFalse(bullet.active);
            }
        }
        Phone.frames(6);
        assertFalse(GameLevel.atomPending);
        // Three presses 8 frames apart use the last two bombs; the third press finds none and
        // leaves nothing pending.
        for (int i = 0; i < 3; i++) {
            Phone.press(GameCanvas.KEY_5);
            Phone.frames(8);
        }
        assertEquals(0, GameLevel.atomBombs);
        assertFalse(GameLevel.atomPending);
    }

    @Test
    public void lostLevelOffersTheShopAgain() throws Exception {
        // With no input the tank is worn down to state 21 with result 0, a lost level.
        Phone.framesUntil(21, 5000);
        assertEquals(0, GameScreen.levelResult);
        Phone.press(GameCanvas.KEY_FIRE);
        assertEquals(4, GameCanvas.state);
        assertEquals(2, GameCanvas.freePoints);
        // Fire reopens the shop with the 2 points given back and the weapon at 0 again.
        assertEquals(0, GameLevel.weaponLevels[2]);
    }

    @Test
    public void pauseStopsTheLevelUntilRightSoft() throws Exception {
        Phone.press(RIGHT_SOFT);
        assertEquals(9, GameCanvas.state);
        int clock = BattleScene.clock;
        Phone.frames(10);
        assertEquals(clock, BattleScene.clock);
        Phone.press(RIGHT_SOFT);
        assertEquals(7, GameCanvas.state);

        // Showing another screen, as an incoming call would, pauses the level. Returning to the
        // canvas leaves it paused until right soft.
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(Mid.instance);
        display.setCurrent(new javax.microedition.lcdui.Form("call"));
        Phone.sync();
        assertEquals(9, GameCanvas.state);
        display.setCurrent(Mid.instance.canvas);
        Phone.sync();
        Phone.frames(3);
        assertEquals(9, GameCanvas.state);
        Phone.press(RIGHT_SOFT);
        assertEquals(7, GameCanvas.state);
    }

    @Test
    public void inGameMenuResumesOrLeaves() throws Exception {
        Phone.press(LEFT_SOFT);
        assertEquals(3, GameCanvas.state);
        // Up, down and fire leave the menu on its resume row, which returns to state 7.
        Phone.press(UP, DOWN, GameCanvas.KEY_FIRE);
        assertEquals(7, GameCanvas.state);

        // From the in-game menu, help opens state 5 and right soft returns to 3. The exit question
        // is state 19 and right soft returns to 3. The main menu is state 2.
        Phone.press(LEFT_SOFT, DOWN, DOWN, LEFT_SOFT);
        assertEquals(5, GameCanvas.state);
        Phone.press(RIGHT_SOFT);
        assertEquals(3, GameCanvas.state);
        Phone.press(UP, LEFT_SOFT);
        assertEquals(19, GameCanvas.state);
        Phone.press(RIGHT_SOFT);
        assertEquals(3, GameCanvas.state);
        Phone.press(DOWN, LEFT_SOFT);
        assertEquals(2, GameCanvas.state);
    }
}
