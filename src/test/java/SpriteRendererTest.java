/*
 * Calls SpriteRenderer's static hit tests and draw queue directly, with the MIDlet only started,
 * not played. Each test first sets the level running and the tank at x 0. Draws are flushed
 * through GameCanvas onto mutable images, and pixels are read back to check the painting order and
 * the anchors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SpriteRenderer's hit tests, draw queue and culling, as the game's screens use them. */
public class SpriteRendererTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.sync();
    }

    @Before
    public void levelRunning() {
        GameScreen.levelResult = -1;
        // One case moves the tank to x 40, so the tank's x is reset before each test.
        GameLevel.playerX = 0;
    }

    @Test
    public void boxesOverlapEdgesIncludedOnlyWhileTheLevelRuns() {
        // Boxes are x, y, width, height. Boxes that only share the corner at (10, 10) still
        // overlap; a gap of one pixel on either axis misses. Any level result other than -1 makes
        // every test false.
        assertTrue(SpriteRenderer.overlaps(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(SpriteRenderer.overlaps(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(SpriteRenderer.overlaps(0, 0, 10, 10, 0, 11, 5, 5));
        GameScreen.levelResult = 1;
        assertFalse(SpriteRenderer.overlaps(0, 0, 10, 10, 5, 5, 5, 5));
    }

    @Test
    public void straightBeamsHitAlongTheirLine() {
        // direction 0: right along y 178 from the tank; direction 4: straight up at x 17
        assertTrue(SpriteRenderer.hitTestRotated(100, 176, 10, 10, 837, 178, 37, 178, 0, 0));
        assertFalse(SpriteRenderer.hitTestRotated(100, 150, 10, 10, 837, 178, 37, 178, 0, 0));
        // This beam runs 800 pixels up from y 164 at x 17, crossing the box at x 15 to 19.
        assertTrue(SpriteRenderer.hitTestRotated(15, 50, 4, 4, 17, -636, 17, 164, 0, 4));
        GameLevel.playerX = 40;
        assertFalse(SpriteRenderer.hitTestRotated(15, 50, 4, 4, 57, -636, 57, 164, 0, 4));
    }

    @Test
    public void slantedBeamsHitWhereTheyCrossABoxsTopOrBottomRow() {
        // direction 2 runs from (28, 166) up to the right, one x per y: at y 66 it is at x 128
        assertTrue(SpriteRenderer.hitTestRotated(125, 66, 10, 4, 828, -634, 28, 166, 3, 2));
        // The box at 118 spans 118 to 128, and its bottom row, y 66, reaches the beam at 128. The
        // box at 60 is far to the left of it.
        assertTrue(SpriteRenderer.hitTestRotated(118, 62, 10, 4, 828, -634, 28, 166, 3, 2));
        assertFalse(SpriteRenderer.hitTestRotated(60, 66, 10, 4, 828, -634, 28, 166, 3, 2));
        // direction 6 leans left: at y 66 the beam is at x -92, its 6 px strip ending there
        assertTrue(SpriteRenderer.hitTestRotated(-95, 66, 10, 4, -792, -634, 8, 166, 6, 6));
        assertFalse(SpriteRenderer.hitTestRotated(-87, 66, 10, 4, -792, -634, 8, 166, 6, 6));
    }

    @Test
    public void queuedDrawsArePaintedInOrderAndTheQueueEmpties() {
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Anchor 20 is top-left, and 36 is bottom-left in MIDP's Graphics flags. The green square
        // is queued after the red one and overlaps it from x 20 to 30, so (25, 15) being green
        // shows that draws are painted in queue order.
        SpriteRenderer.queueShape((byte) 1, 10, 10, 20, 20, true, 20, 0xff0000, 100);
        SpriteRenderer.queueShape((byte) 1, 20, 10, 20, 20, true, 20, 0x00ff00, 100);
        // anchor other than 20: y is the shape's bottom edge
        SpriteRenderer.queueShape((byte) 1, 50, 80, 10, 10, true, 36, 0x0000ff, 100);
        assertEquals(3, SpriteRenderer.drawCount);
        GameCanvas.flushDrawQueue(screen.getGraphics());
        assertEquals(0, SpriteRenderer.drawCount);
        assertEquals(0xff0000, pixel(screen, 15, 15));
        assertEquals(0x00ff00, pixel(screen, 25, 15));
        // The blue square spans 70 to 80 down. Below it, y 85 keeps the white that a new mutable
        // image starts with.
        assertEquals(0x0000ff, pixel(screen, 55, 75));
        assertEquals(0xffffff, pixel(screen, 55, 85));

        // the slots form a ring of 200: frames go on past its end
        int first = SpriteRenderer.queueIndex;
        // Flushing whenever 150 draws are waiting keeps the queue from filling. Of the 250 draws,
        // 150 are flushed and 100 remain.
        for (int i = 0; i < 250; i++) {
            if (SpriteRenderer.drawCount == 150) {
                GameCanvas.flushDrawQueue(Image.createImage(1, 1).getGraphics());
            }
            SpriteRenderer.queueText((byte) 4, "x", 0, 0, 20, 0, 100);
        }
        assertEquals(100, SpriteRenderer.drawCount);
        assertEquals((first + 250) % 200, SpriteRenderer.queueIndex);
        GameCanvas.flushDrawQueue(screen.getGraphics());
    }

    @Test
    public void onlyTopAndBottomLeftAnchoredDrawsAreCulled() {
        int width = GameCanvas.screenWidth, height = GameCanvas.screenHeight;
        SpriteRenderer.drawCount = 0;
        // The first five are all dropped: one past the right edge, one left of the screen with its
        // bottom anchor, one above, one below, and an image region past the right edge.
        SpriteRenderer.queueShape((byte) 1, width, 0, 10, 10, true, 20, 0, 100);
        SpriteRenderer.queueShape((byte) 1, -10, 0, 10, 10, true, 36, 0, 100);
        SpriteRenderer.queueShape((byte) 1, 0, -20, 10, 10, true, 20, 0, 100);
        SpriteRenderer.queueShape((byte) 1, 0, height * 2, 10, 10, true, 20, 0, 100);
        SpriteRenderer.queueImageRegion(52, width, 0, 0, 0, 10, 10, 20, (byte) 0, 100);
        assertEquals(0, SpriteRenderer.drawCount);
        // A square one pixel inside the dropped positions is kept. So are a draw with anchor 3 and
        // a text, however far off screen they are.
        SpriteRenderer.queueShape((byte) 1, -9, -19, 10, 10, true, 20, 0, 100);
        SpriteRenderer.queueShape((byte) 1, width * 3, 0, 10, 10, true, 3, 0, 100);
        SpriteRenderer.queueText((byte) 4, "x", width * 3, -500, 20, 0, 100);
        assertEquals(3, SpriteRenderer.drawCount);
        // Clears the count, so these draws are never flushed into a later test.
        SpriteRenderer.drawCount = 0;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare as plain RGB.
        return rgb[0] & 0xffffff;
    }
}
