/*
 * Starts one level and then calls GameLevel's reward, hit, missile and laser code directly against
 * hand-placed lanes and bullets. Every test shares the one running level. Before each test the
 * tank, rewards, lanes, lane bullets and particles are reset, so a test that ended the level would
 * fail the state 7 check in every later test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** GameLevel's reward catches and the tank's weapons against lanes and their bullets. */
public class GameLevelTest {
    static GameLevel level;
    static GameScreen.LaneState lane;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
        Phone.press(GameCanvas.KEY_LEFT_SOFT);
        Phone.playLevel();
        level = GameCanvas.gameLogic.level;
        lane = GameScreen.lanes[0];
    }

    /** The tank at x 50 with 22 health; one lane of code 30 (51 x 14) up at (40, 20). */
    @Before
    public void quietLevel() {
        assertEquals(7, GameCanvas.state);
        GameLevel.playerX = 50;
        GameLevel.health = 22;
        // Rewards hold four shorts per slot, and the fourth is the slot's flag: -1 leaves slot 0
        // (index 3) and slot 1 (index 7) empty.
        GameLevel.rewards[3] = -1;
        GameLevel.rewards[7] = -1;
        for (GameScreen.LaneState each : GameScreen.lanes) {
            // Every other lane is left at stage 0, so only lane 0 can be hit.
            each.stage = 0;
        }
        lane.stage = 3;
        lane.code = 30;
        lane.mode = 0;
        lane.y = 40;
        lane.x = 20;
        GameCanvas.gameLogic.battle.bullets.removeAllElements();
        level.particles.removeAllElements();
    }

    /**
     * Places the slot's reward at x 55 and height baseY, over the tank at x 50, with flag 1 so it
     * is live.
     */
    static void dropReward(int slot) {
        GameLevel.rewards[slot * 4] = 55;
        GameLevel.rewards[slot * 4 + 1] = (short) GameLevel.baseY;
        GameLevel.rewards[slot * 4 + 2] = 17;
        GameLevel.rewards[slot * 4 + 3] = 1;
    }

    @Test
    public void caughtRewardsAddALifeOrABombUpToTheirCaps() {
        // Slot 0 is a life: health 9 becomes 15, while 21 stops at the cap of 23.
        dropReward(0);
        GameLevel.health = 9;
        level.updateRewards();
        assertEquals(15, GameLevel.health);
        assertEquals(-1, GameLevel.rewards[3]);
        dropReward(0);
        GameLevel.health = 21;
        level.updateRewards();
        assertEquals(23, GameLevel.health);

        GameLevel.atomBombs = 2;
        // Slot 1 is a bomb: 2 becomes 3, and at 3 a further catch is spent with no gain.
        dropReward(1);
        level.updateRewards();
        assertEquals(3, GameLevel.atomBombs);
        assertEquals(-1, GameLevel.rewards[7]);
        dropReward(1);
        level.updateRewards();
        assertEquals(3, GameLevel.atomBombs);

        // a tank with no health left catches nothing
        GameLevel.health = 0;
        GameLevel.atomBombs = 1;
        dropReward(1);
        level.updateRewards();
        assertEquals(1, GameLevel.atomBombs);
        assertEquals(1, GameLevel.rewards[7]);
    }

    @Test
    public void bulletsDownALaneOnlyInItsMiddleHalf() {
        GameScreen.Tile bullet = GameScreen.tankBullets[4][0];
        bullet.active = true;
        // The lane spans 40 to 91 across, so its middle half runs from about 53 to 78. Position 41
        // misses and 60 downs the lane.
        level.checkHits(4, 0, 41, 25);
        assertEquals(3, lane.stage);
        assertTrue(bullet.active);

        level.checkHits(4, 0, 60, 25);
        assertEquals(1, lane.stage);
        assertFalse(bullet.active);
        assertEquals(1, level.particles.size());
        // the downed plane drops a reward from its middle
        assertEquals(1, GameLevel.rewards[3]);
        // The reward drops at x 65, which is 40 plus 51 / 2 = 25.
        assertEquals(65, GameLevel.rewards[0]);
    }

    @Test
    public void bulletsAndMissileDestroyLaneBullets() {
        // A lane bullet at (100, 100). Both the tank bullet at (105, 104) and the missile at (103,
        // 110) land near enough to destroy it and are spent themselves.
        GameCanvas.gameLogic.battle.bullets.addElement(new int[]{100, 100, 0, 0, 0});
        GameScreen.Tile bullet = GameScreen.tankBullets[4][0];
        bullet.active = true;
        level.checkHits(4, 0, 105, 104);
        assertEquals(0, GameCanvas.gameLogic.battle.bullets.size());
        assertFalse(bullet.active);

        GameCanvas.gameLogic.battle.bullets.addElement(new int[]{100, 100, 0, 0, 0});
        GameScreen.missile.active = true;
        GameScreen.missile.x = 103;
        GameScreen.missile.y = 110;
        level.updateMissile();
        assertEquals(0, GameCanvas.gameLogic.battle.bullets.size());
        assertFalse(GameScreen.missile.active);
    }

    @Test
    public void missileDownsTheLaneItMeets() {
        GameLevel.weaponLevels[0] = 0;
        GameScreen.missile.active = true;
        GameScreen.missile.x = 60;
        // The point (60, 30) lies inside lane 0, which spans 40 to 91 across and 20 to 34 down.
        GameScreen.missile.y = 30;
        level.updateMissile();
        assertEquals(1, lane.stage);
        assertFalse(GameScreen.missile.active);
    }

    @Test
    public void laserDownsLanesOnItsLineAndClearsItsRow() {
        GameLevel.weaponLevels[1] = 1;
        GameScreen.frameCount = 150;
        GameScreen.lanes[1].stage = 3;
        GameScreen.lanes[1].code = 30;
        GameScreen.lanes[1].y = 120;
        GameScreen.lanes[1].x = 20;
        GameScreen.tankBullets[4][3].active = true;
        GameLevel.gunDir = 4;
        // With the gun straight up at x 50, the beam crosses lane 0 (40 to 91) and misses lane 1
        // (120 to 171). It also clears the active bullet in row 4 of tankBullets.
        level.updateLaser(4);
        assertEquals(1, lane.stage);
        assertEquals(3, GameScreen.lanes[1].stage);
        assertFalse(GameScreen.tankBullets[4][3].active);

        lane.stage = 3;
        GameScreen.frameCount = 153;
        // On frame 153 the same beam downs nothing, so the laser hits only on some frames.
        level.updateLaser(4);
        assertEquals(3, lane.stage);
    }
}
