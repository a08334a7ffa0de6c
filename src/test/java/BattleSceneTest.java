/*
 * Checks BattleScene's lane respawn, cannon-shot and pellet code by calling those methods
 * directly, inside a MIDlet started once to its menu. The scene and lane 0 are shared statics
 * taken once before all tests. Before each test the level is set to running, the tank to x 50 with
 * 23 health and the clock to 0, so every health assertion counts down from 23.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** BattleScene's lane respawns and the boss's attacks on the tank, in a running level. */
public class BattleSceneTest {
    static BattleScene scene;
    static GameScreen.LaneState lane;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
        scene = GameCanvas.gameLogic.battle;
        lane = GameScreen.lanes[0];
    }

    @Before
    public void levelRunning() {
        GameScreen.levelResult = -1;
        GameLevel.playerX = 50;
        GameLevel.health = 23;
        // The clock chooses the table entry: at 0 the first respawn reads seqb[0], and the second
        // case sets 1800 to read seqb[1].
        BattleScene.clock = 0;
    }

    @Test
    public void laneRespawnsFromTheTableOnTheOtherSide() {
        // seqb[0] = 405: (405 * 3 + 200) / 15 = 94, code laneCodes[4], 94 / 3 % 50 = 31
        lane.mode = 0;
        lane.y = 200;
        lane.x = 14;
        // Stage 1 is a downed lane. The respawn raises it to stage 3 and flips mode 0 to 1, so the
        // lane comes back in past the right edge.
        lane.stage = 1;
        scene.respawnLane(0);
        assertEquals(40, lane.code);
        assertEquals(1, lane.mode);
        assertEquals(GameCanvas.screenWidth + 40 + 3, lane.y);
        assertEquals(18, lane.x);
        assertEquals(3, lane.stage);

        // seqb[1] = 737: (737 * 4 - 50) / 15 = 193, code laneCodes[3], 193 / 3 % 50 = 14; x 45
        // lies in no pair: it starts again in the first, 14 + 3
        BattleScene.clock = 1800;
        // Mode is still 1 from the first respawn, so this respawn flips it back to 0 and the lane
        // starts at b_start.
        lane.y = -50;
        lane.x = 45;
        lane.stage = 1;
        scene.respawnLane(0);
        assertEquals(71, lane.code);
        assertEquals(0, lane.mode);
        assertEquals(scene.b_start, lane.y);
        assertEquals(17, lane.x);
        assertEquals(1, lane.stage);
    }

    @Test
    public void cannonShotsHitTheTankOrFallToTheGround() {
        GameScreen.Slot shot = GameScreen.boss.slots[0];
        shot.active = 1;
        shot.x = 180;
        // A shot at 180 meets the tank: it is spent and health drops from 23 to 22.
        scene.checkHit(60, 175, 0);
        assertEquals(0, shot.active);
        assertEquals(22, GameLevel.health);

        shot.active = 1;
        // At level_y minus 17 the shot has reached the ground, so it is spent with health left at
        // 22. One pixel short, at minus 18, it stays active.
        shot.x = scene.level_y - 17;
        scene.checkHit(150, 175, 0);
        assertEquals(0, shot.active);
        assertEquals(22, GameLevel.health);

        shot.active = 1;
        shot.x = scene.level_y - 18;
        scene.checkHit(150, 175, 0);
        assertEquals(1, shot.active);
    }

    @Test
    public void pelletsHittingTheTankAreParkedAndTheRestComeBack() {
        GameScreen.boss.x = 20;
        GameScreen.boss.y = 0;
        GameScreen.Slot[][] pellets = GameScreen.boss.pellets;
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 3; i++) {
                pellets[j][i].y = BattleScene.offscreenX;
                pellets[j][i].x = 0;
            }
        }
        // Pellet [0][0] is beside the tank at x 50, so it is parked at offscreenX for one health.
        // Pellet [1][2] is near level_y, so it returns to the boss at x 20 plus 60.
        pellets[0][0].y = 61;
        pellets[0][0].x = GameLevel.baseY - 2;
        pellets[1][2].y = 0;
        pellets[1][2].x = scene.level_y - 2;
        scene.updatePellets();
        assertEquals(BattleScene.offscreenX, pellets[0][0].y);
        assertEquals(22, GameLevel.health);
        assertEquals(20 + 60, pellets[1][2].y);
        assertEquals(20, pellets[1][2].x);
        assertEquals(BattleScene.offscreenX + 1, pellets[1][0].y);
    }
}
