import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Collects draw requests into parallel 200-slot arrays indexed by queueIndex, and drawQueued draws
 * one slot. Images load lazily and are cached per file index as a plain and a mirrored variant.
 */
public class SpriteRenderer
{
    /**
     * Anchor values are Graphics flag sums: 20 is TOP|LEFT (16 + 4), 36 BOTTOM|LEFT, 24 TOP|RIGHT,
     * 17 TOP|HCENTER, 33 BOTTOM|HCENTER and 3 VCENTER|HCENTER.
     */
    public static final int ANCHOR_BOTTOM_LEFT = 36;
    public static final int ANCHOR_BOTTOM_RIGHT = 40;
    public static final int ANCHOR_TOP_LEFT = 20;
    public static final int ANCHOR_TOP_RIGHT = 24;
    protected static final int ANCHOR_TOP_CENTER = 17;
    protected static final int ANCHOR_BOTTOM_CENTER = 33;
    protected static final int DEFAULT_ALIGN = 6;
    protected static final int ANCHOR_CENTER = 3;
    public static final int MAX_DRAWS = 200;
    /**
     * Slot numbers in the order they were queued; drawCount is the number recorded.
     */
    public static int[] drawHistory = new int[MAX_DRAWS];
    public static final String[] IMAGE_FILES;
    public static final byte SPRITE_CODE_57 = 57;
    public static final byte SPRITE_CODE_58 = 58;
    public static final byte SPRITE_CODE_59 = 59;
    public static final byte TYPE_ROUND_RECT = 0;
    public static final byte TYPE_RECT = 1;
    public static final byte TYPE_ARC = 2;
    public static final byte TYPE_TRIANGLE = 3;
    public static final byte TYPE_TEXT = 4;
    public static final byte TYPE_IMAGE = 5;
    public static final byte SPRITE_CODE_6 = 6;
    public static final byte SPRITE_CODE_7 = 7;
    public static final byte SPRITE_CODE_8 = 8;
    public static final byte SPRITE_CODE_9 = 9;
    public static final byte SPRITE_CODE_10 = 10;
    public static final byte SPRITE_CODE_11 = 11;
    public static final byte SPRITE_CODE_12 = 12;
    public static final byte SPRITE_CODE_13 = 13;
    public static final byte SPRITE_CODE_14 = 14;
    public static final byte SPRITE_CODE_15 = 15;
    public static final byte SPRITE_CODE_16 = 16;
    public static final byte SPRITE_CODE_17 = 17;
    public static final byte SPRITE_CODE_18 = 18;
    public static final byte SPRITE_CODE_19 = 19;
    public static final byte SPRITE_CODE_20 = 20;
    public static final byte SPRITE_CODE_21 = 21;
    public static final byte SPRITE_CODE_22 = 22;
    public static final byte SPRITE_CODE_23 = 23;
    public static final byte SPRITE_CODE_24 = 24;
    public static final byte SPRITE_CODE_25 = 25;
    public static final byte SPRITE_CODE_26 = 26;
    public static final byte SPRITE_CODE_27 = 27;
    public static final byte SPRITE_CODE_28 = 28;
    public static final byte SPRITE_CODE_29 = 29;
    public static final byte SPRITE_CODE_30 = 30;
    public static final byte SPRITE_CODE_31 = 31;
    public static final byte SPRITE_CODE_32 = 32;
    public static final byte SPRITE_CODE_33 = 33;
    public static final byte SPRITE_CODE_34 = 34;
    public static final byte SPRITE_CODE_35 = 35;
    public static final byte SPRITE_CODE_36 = 36;
    public static final byte SPRITE_CODE_37 = 37;
    public static final byte SPRITE_CODE_38 = 38;
    public static final byte SPRITE_CODE_39 = 39;
    public static final byte SPRITE_CODE_40 = 40;
    public static final byte SPRITE_CODE_41 = 41;
    public static final byte SPRITE_CODE_42 = 42;
    public static final byte SPRITE_CODE_43 = 43;
    public static final byte SPRITE_CODE_44 = 44;
    public static final byte SPRITE_CODE_45 = 45;
    public static final byte SPRITE_CODE_46 = 46;
    public static final byte SPRITE_CODE_47 = 47;
    public static final byte SPRITE_CODE_48 = 48;
    public static final byte SPRITE_CODE_49 = 49;
    public static final byte SPRITE_CODE_50 = 50;
    public static final byte SPRITE_CODE_51 = 51;
    public static final byte SPRITE_CODE_52 = 52;
    public static final byte SPRITE_CODE_53 = 53;
    public static final byte SPRITE_CODE_54 = 54;
    public static final byte SPRITE_CODE_55 = 55;
    public static final byte SPRITE_CODE_56 = 56;
    /**
     * Second index 0 holds the image as loaded and 1 its mirrored copy; each is filled on first
     * use.
     */
    public static Image[][] imageCache;
    public static final byte SUB_CODE_0 = 0;
    public static final byte SUB_CODE_1 = 1;
    public static final byte FLIP_NONE = 0;
    public static final byte FLIP_MIRROR = 1;
    public static final byte ROTATE_2 = 2;
    public static final byte ROTATE_3 = 3;
    public static final byte ROTATE_4 = 4;
    public static final byte SUB_CODE_5 = 5;
    static int[] anchors;
    static short[] srcHeight;
    static short[] srcWidth;
    static short[] srcX;
    static short[] srcY;
    static int[] colors;
    static int queueIndex;
    static short[] depths;
    static short[] heights;
    static short[] imageIndexes;
    static boolean[] filled;
    static short[] arcHeights;
    static short[] arcWidths;
    static String[] texts;
    static byte[] flips;
    static byte[] types;
    static short[] widths;
    static short[] xs;
    static short[] ys;
    public static short drawCount;
    static int[] layoutTable;

    static {
        IMAGE_FILES = new String[]{
                "atom0",
                "atom1",
                "atom2",
                "atom3",
                "bg41",
                "bg42",
                "bg43",
                "bg44",
                "bg11",
                "bg12",
                "bg13",
                "bg14",
                "bg21",
                "bg22",
                "bg23",
                "bg24",
                "bg31",
                "bg32",
                "bg33",
                "bg34",
                "boss0",
                "boss1",
                "boss2",
                "boss3",
                "boss3bullute",
                "boss4",
                "boss4bullute",
                "bossbullet",
                "choose",
                "explode0",
                "explode1",
                "explode2",
                "explode3",
                "figure",
                "i",
                "killall",
                "letter",
                "logo0",
                "logo1",
                "logo2",
                "logo3",
                "plane",
                "planeexplode",
                "protectball",
                "road0",
                "road1",
                "road2",
                "road3",
                "road4",
                "statabar0",
                "statabar1",
                "succorPlane",
                "tank",
                "bg51",
                "bg52",
                "bg53",
                "bg54",
                "bgmenu",
                "menu",
                "choose2"
        };
        SpriteRenderer.imageCache = new Image[SpriteRenderer.IMAGE_FILES.length][2];
        anchors = new int[MAX_DRAWS];
        SpriteRenderer.srcHeight = new short[MAX_DRAWS];
        SpriteRenderer.srcWidth = new short[MAX_DRAWS];
        SpriteRenderer.srcX = new short[MAX_DRAWS];
        SpriteRenderer.srcY = new short[MAX_DRAWS];
        SpriteRenderer.colors = new int[MAX_DRAWS];
        SpriteRenderer.queueIndex = 0;
        SpriteRenderer.depths = new short[MAX_DRAWS];
        SpriteRenderer.heights = new short[MAX_DRAWS];
        SpriteRenderer.imageIndexes = new short[MAX_DRAWS];
        SpriteRenderer.filled = new boolean[MAX_DRAWS];
        SpriteRenderer.arcHeights = new short[MAX_DRAWS];
        SpriteRenderer.arcWidths = new short[MAX_DRAWS];
        SpriteRenderer.texts = new String[MAX_DRAWS];
        SpriteRenderer.flips = new byte[MAX_DRAWS];
        SpriteRenderer.types = new byte[MAX_DRAWS];
        SpriteRenderer.widths = new short[MAX_DRAWS];
        SpriteRenderer.xs = new short[MAX_DRAWS];
        SpriteRenderer.ys = new short[MAX_DRAWS];
        SpriteRenderer.drawCount = 0;
        // Hit boxes (x offset, y, width, height) for directions 0, 4 and 8
        SpriteRenderer.layoutTable = new int[]{GameLevel.laserLines[0][0], GameLevel.laserLines[0][1], GameLevel.laserLines[0][2] - GameLevel.laserLines[0][0], 5,
                GameLevel.laserLines[4][2], GameLevel.laserLines[4][3], 5,
                GameLevel.laserLines[4][1] - GameLevel.laserLines[4][3], GameLevel.laserLines[8][2], GameLevel.laserLines[8][1], GameLevel.laserLines[8][0] - GameLevel.laserLines[8][2], 5
        };
    }

    /**
     * Queues a shape of type 0 to 2 unless isOnScreen culls it. arcWidths and arcHeights keep
     * whatever the slot held before.
     */
    public static void queueShape(final byte type, final int n2, final int n3, final int n4, final int n5, final boolean b, final int n6, final int n7, final int n8) {
        if (isOnScreen(n2, n3, n4, n5, n6)) {
            SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
            SpriteRenderer.widths[SpriteRenderer.queueIndex] = (short) n4;
            SpriteRenderer.heights[SpriteRenderer.queueIndex] = (short) n5;
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n6;
            SpriteRenderer.colors[SpriteRenderer.queueIndex] = n7;
            SpriteRenderer.filled[SpriteRenderer.queueIndex] = b;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n8;
            recordDraw();
        }
    }

    /**
     * Queues without culling. For type 3, srcX to srcHeight carry the triangle's second and third
     * points. Anchor, width and height keep the slot's earlier values, and the rectangle branches
     * of drawQueued would read those.
     */
    public static void queueBox(final byte type, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b, final int color, final int n8) {
        SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
        SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
        SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
        SpriteRenderer.srcX[SpriteRenderer.queueIndex] = (short) n4;
        SpriteRenderer.srcY[SpriteRenderer.queueIndex] = (short) n5;
        SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) n6;
        SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) n7;
        SpriteRenderer.colors[SpriteRenderer.queueIndex] = color;
        SpriteRenderer.filled[SpriteRenderer.queueIndex] = b;
        SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n8;
        recordDraw();
    }

    /**
     * For an arc, n6 and n7 become fillArc's start angle and arc angle in degrees.
     */
    public static void queueRoundShape(final byte type, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b, final int n8, final int n9, final int n10) {
        if (isOnScreen(n2, n3, n4, n5, n8)) {
            SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
            SpriteRenderer.widths[SpriteRenderer.queueIndex] = (short) n4;
            SpriteRenderer.heights[SpriteRenderer.queueIndex] = (short) n5;
            SpriteRenderer.arcWidths[SpriteRenderer.queueIndex] = (short) n6;
            SpriteRenderer.arcHeights[SpriteRenderer.queueIndex] = (short) n7;
            SpriteRenderer.filled[SpriteRenderer.queueIndex] = b;
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n8;
            SpriteRenderer.colors[SpriteRenderer.queueIndex] = n9;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n10;
            recordDraw();
        }
    }

    /**
     * Text is never culled. drawQueued clears the string after drawing so the slot does not keep
     * it alive.
     */
    public static void queueText(final byte type, final String s, final int n2, final int n3, final int n4, final int color, final int n5) {
        SpriteRenderer.texts[SpriteRenderer.queueIndex] = s;
        SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
        SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
        SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
        SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n4;
        SpriteRenderer.colors[SpriteRenderer.queueIndex] = color;
        SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n5;
        recordDraw();
    }

    /**
     * array holds srcX, srcY, width and height of the region; as bytes, each is limited to
     * -128..127.
     */
    public static void queueImageBytes(final int n, final int n2, final int n3, final byte[] array, final int n4, final byte b, final int n5) {
        if (isOnScreen(n2, n3, array[2], array[3], n4)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) n;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = array[0];
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = array[1];
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = array[2];
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = array[3];
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n4;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = b;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n5;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    /**
     * Draws the whole image. The image is already loaded here to get its size for culling, so a
     * failed load throws a NullPointerException at queue time.
     */
    public static void queueImage(final int n, final int n2, final int n3, final int n4, final byte b, final int n5) {
        if (isOnScreen(n2, n3, getImage(n).getWidth(), getImage(n).getHeight(), n4)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) n;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = 0;
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = 0;
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) getImage(n).getWidth();
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) getImage(n).getHeight();
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n4;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = b;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n5;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    public static void queueImageRegion(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final byte b, final int n9) {
        if (!isOnScreen(n2, n3, n6, n7, n8)) {
            return;
        }
        SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) n;
        SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
        SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
        SpriteRenderer.srcX[SpriteRenderer.queueIndex] = (short) n4;
        SpriteRenderer.srcY[SpriteRenderer.queueIndex] = (short) n5;
        SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) n6;
        SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) n7;
        SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n8;
        SpriteRenderer.flips[SpriteRenderer.queueIndex] = b;
        SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n9;
        SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
        recordDraw();
    }

    /**
     * Same as queueImageBytes with an int array; values are cast to short.
     */
    public static void queueImageInts(final int n, final int n2, final int n3, final int[] array, final int n4, final byte b, final int n5) {
        if (isOnScreen(n2, n3, array[2], array[3], n4)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) n;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = (short) array[0];
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = (short) array[1];
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) array[2];
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) array[3];
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n4;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = b;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n5;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    public static void queueImageShorts(final int n, final int n2, final int n3, final short[] array, final int n4, final byte b, final int n5) {
        if (isOnScreen(n2, n3, array[2], array[3], n4)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) n;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) n2;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) n3;
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = array[0];
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = array[1];
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = array[2];
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = array[3];
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = n4;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = b;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) n5;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    /**
     * The resource path is /images/<name>.png. On failure it prints the name and returns null.
     */
    public static Image loadImage(final String s) {
        try {
            return Image.createImage("/images/" + s + ".png");
        } catch (IOException ex) {
            System.out.println("imgName:" + s);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the source region n4, n5 of size n6 by n7 from image n with its anchor point at n2,
     * n3. The clip is set to the destination rectangle and the whole image is drawn shifted so
     * only the region shows. Anchors other than the six cases, 40 included, draw nothing.
     * Afterwards the clip is reset to the full screen, not to the caller's clip.
     */
    public static void drawImageAnchored(final Graphics graphics, final int n, final int n2, final int n3, int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        final Image imageVariant = getImageVariant(n, n9);
        switch (n9) {
            case FLIP_MIRROR: {
                // In the mirrored copy a region moves to the other side. Example: image 100 wide,
                // region at x 10 with width 20 gives x 100 - 30 = 70.
                n4 = imageVariant.getWidth() - (n4 + n6);
                break;
            }
        }
        switch (n8) {
            case ANCHOR_CENTER: {
                graphics.setClip(n2 - (n6 >>> 1), n3 - (n7 >>> 1), n6, n7);
                graphics.drawImage(imageVariant, n2 - n4 - (n6 >>> 1), n3 - n5 - (n7 >>> 1), Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_TOP_CENTER: {
                graphics.setClip(n2 - (n6 >>> 1), n3, n6, n7);
                graphics.drawImage(imageVariant, n2 - n4 - (n6 >>> 1), n3 - n5, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_TOP_LEFT: {
                graphics.setClip(n2, n3, n6, n7);
                graphics.drawImage(imageVariant, n2 - n4, n3 - n5, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_TOP_RIGHT: {
                graphics.setClip(n2 - n6, n3, n6, n7);
                graphics.drawImage(imageVariant, n2 - n4 - n6, n3 - n5, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_BOTTOM_CENTER: {
                graphics.setClip(n2 - (n6 >>> 1), n3 - n7, n6, n7);
                graphics.drawImage(imageVariant, n2 - n4 - (n6 >>> 1), n3 - n5 - n7, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_BOTTOM_LEFT: {
                graphics.setClip(n2, n3 - n7, n6, n7);
                graphics.drawImage(imageVariant, n2 - n4, n3 - n5 - n7, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int color) {
        graphics.setFont(GameCanvas.currentFont);
        graphics.setColor(color);
        graphics.drawString(s, n, n2, n3);
    }

    /**
     * Only filled triangles are drawn; with b false nothing happens. The alpha byte is forced to
     * 0xFF because DirectGraphics takes ARGB colours, and a plain RGB value would be fully
     * transparent.
     */
    public static void drawTriangle(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b, final int n7) {
        if (b) {
            DirectUtils.getDirectGraphics(graphics).fillTriangle(n, n2, n3, n4, n5, n6, n7 | 0xFF000000);
        }
    }

    public static void drawQueued(final Graphics graphics, final int n) {
        switch (SpriteRenderer.types[n]) {
            case TYPE_ROUND_RECT: {
                int n2 = SpriteRenderer.ys[n];
                // For shapes, anchor 20 means y is the top edge and any other anchor treats y as
                // the bottom edge. Example: y 100 with height 30 draws from y 70.
                if (SpriteRenderer.anchors[n] != ANCHOR_TOP_LEFT) {
                    n2 = SpriteRenderer.ys[n] - SpriteRenderer.heights[n];
                }
                graphics.setColor(SpriteRenderer.colors[n]);
                if (SpriteRenderer.filled[n]) {
                    graphics.fillRoundRect(SpriteRenderer.xs[n], n2, SpriteRenderer.widths[n], SpriteRenderer.heights[n], SpriteRenderer.arcWidths[n], SpriteRenderer.arcHeights[n]);
                    break;
                }
                graphics.drawRoundRect(SpriteRenderer.xs[n], n2, SpriteRenderer.widths[n], SpriteRenderer.heights[n], SpriteRenderer.arcWidths[n], SpriteRenderer.arcHeights[n]);
                break;
            }
            case TYPE_RECT: {
                int n2 = SpriteRenderer.ys[n];
                if (SpriteRenderer.anchors[n] != ANCHOR_TOP_LEFT) {
                    n2 = SpriteRenderer.ys[n] - SpriteRenderer.heights[n];
                }
                graphics.setColor(SpriteRenderer.colors[n]);
                if (SpriteRenderer.filled[n]) {
                    graphics.fillRect(SpriteRenderer.xs[n], n2, SpriteRenderer.widths[n], SpriteRenderer.heights[n]);
                    break;
                }
                graphics.drawRect(SpriteRenderer.xs[n], n2, SpriteRenderer.widths[n], SpriteRenderer.heights[n]);
                break;
            }
            case TYPE_ARC: {
                int n2 = SpriteRenderer.ys[n];
                if (SpriteRenderer.anchors[n] != ANCHOR_TOP_LEFT) {
                    n2 = SpriteRenderer.ys[n] - SpriteRenderer.heights[n];
                }
                graphics.setColor(SpriteRenderer.colors[n]);
                if (SpriteRenderer.filled[n]) {
                    graphics.fillArc(SpriteRenderer.xs[n], n2, SpriteRenderer.widths[n], SpriteRenderer.heights[n], SpriteRenderer.arcWidths[n], SpriteRenderer.arcHeights[n]);
                    break;
                }
                graphics.drawArc(SpriteRenderer.xs[n], n2, SpriteRenderer.widths[n], SpriteRenderer.heights[n], SpriteRenderer.arcWidths[n], SpriteRenderer.arcHeights[n]);
                break;
            }
            case TYPE_TRIANGLE: {
                // The vertices are (xs, ys), (srcX, srcY) and (srcWidth, srcHeight), and the
                // triangle is always drawn filled.
                drawTriangle(graphics, SpriteRenderer.xs[n], SpriteRenderer.ys[n], SpriteRenderer.srcX[n], SpriteRenderer.srcY[n], SpriteRenderer.srcWidth[n], SpriteRenderer.srcHeight[n], true, SpriteRenderer.colors[n]);
                break;
            }
            case TYPE_TEXT: {
                drawText(graphics, SpriteRenderer.texts[n], SpriteRenderer.xs[n], SpriteRenderer.ys[n], SpriteRenderer.anchors[n], SpriteRenderer.colors[n]);
                SpriteRenderer.texts[n] = null;
                break;
            }
            case TYPE_IMAGE: {
                drawImageAnchored(graphics, SpriteRenderer.imageIndexes[n], SpriteRenderer.xs[n], SpriteRenderer.ys[n], SpriteRenderer.srcX[n], SpriteRenderer.srcY[n], SpriteRenderer.srcWidth[n], SpriteRenderer.srcHeight[n], SpriteRenderer.anchors[n], SpriteRenderer.flips[n]);
                break;
            }
        }
    }

    public static Image flipImage(final Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
    }

    /**
     * n must be a valid index into IMAGE_FILES. A failed load leaves null in the cache, so the
     * next call tries again.
     */
    public static Image getImage(final int n) {
        Image loadImage = SpriteRenderer.imageCache[n][0];
        if (loadImage == null) {
            SpriteRenderer.imageCache[n][0] = loadImage(SpriteRenderer.IMAGE_FILES[n]);
            loadImage = SpriteRenderer.imageCache[n][0];
        }
        return loadImage;
    }

    /**
     * Only variants 0 and 1 exist, since the cache's second dimension is 2; any other n2 throws.
     * The mirrored copy is made once and kept.
     */
    public static Image getImageVariant(final int n, final int n2) {
        final Image image = getImage(n);
        if (SpriteRenderer.imageCache[n][n2] == null) {
            switch (n2) {
                case FLIP_NONE: {
                    return image;
                }
                case FLIP_MIRROR: {
                    SpriteRenderer.imageCache[n][n2] = flipImage(image);
                    break;
                }
            }
        }
        return SpriteRenderer.imageCache[n][n2];
    }

    /**
     * Only anchors 20 and 36 are culled; any other anchor always passes. x must lie in (-width,
     * screenWidth). The vertical window is doubled to (-2 * height, 2 * screenHeight). Example:
     * height 30 on a 320 screen accepts y from -59 to 639.
     */
    public static boolean isOnScreen(final int n, final int n2, final int n3, final int n4, final int n5) {
        switch (n5) {
            case ANCHOR_TOP_LEFT: {
                if (n > -n3 && n < GameCanvas.screenWidth && n2 > -n4 * 2 && n2 < GameCanvas.screenHeight * 2) {
                    break;
                }
                return false;
            }
            case ANCHOR_BOTTOM_LEFT: {
                if (n > -n3 && n < GameCanvas.screenWidth && n2 > -n4 * 2 && n2 < GameCanvas.screenHeight * 2) {
                    break;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Drops every cached image so the garbage collector can reclaim them before a new empty cache
     * is made; images load again on next use.
     */
    public static void clearImageCache() {
        SpriteRenderer.imageCache = null;
        System.gc();
        SpriteRenderer.imageCache = new Image[SpriteRenderer.IMAGE_FILES.length][2];
    }

    public static void recordDraw() {
        try {
            // Once drawCount reaches 200 this store throws before queueIndex advances, so every
            // later entry reuses the same slot while drawCount stays at or above 200; the catch
            // only prints.
            SpriteRenderer.drawHistory[SpriteRenderer.drawCount++] = SpriteRenderer.queueIndex;
            // The queue is a ring of 200 slots, so a 201st entry overwrites slot 0.
            if (++SpriteRenderer.queueIndex == MAX_DRAWS) {
                SpriteRenderer.queueIndex = 0;
            }
        } catch (Exception ex) {
            System.out.println("max draw error  " + SpriteRenderer.drawCount);
        }
    }

    /**
     * Inclusive box test, so boxes that only touch at an edge count as overlapping. Returns false
     * whenever GameScreen.levelResult is not -1, whatever the boxes.
     */
    public static boolean overlaps(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        return n <= n5 + n7 && n5 <= n + n3 && n2 <= n6 + n8 && n6 <= n2 + n4 && GameScreen.levelResult == -1;
    }

    /**
     * Tests box n, n2, n3, n4 against a beam from n5, n6 for direction n10, 0 to 8. Directions 0,
     * 4 and 8 use the stored boxes offset by GameLevel.playerX. The others test only the box's top
     * row and bottom row, each as a 1-pixel strip, against the beam's x at that row.
     */
    public static boolean hitTestRotated(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
        // Slope per direction in quarter pixels of x per pixel of y: 8 means 2, 4 means 1, 2 means
        // 1/2. Directions 0, 4 and 8 never read it.
        final int[] array = {0, 8, 4, 2, 0, 2, 4, 8, 0};
        if (n10 == 0 || n10 == 4 || n10 == 8) {
            // layoutTable holds four ints per direction, so n10 / 4 * 4 gives 0, 4 and 8. Its
            // values were copied from GameLevel.laserLines when this class was initialized, so
            // later changes to laserLines are not seen here.
            if (overlaps(n, n2, n3, n4, GameLevel.playerX + SpriteRenderer.layoutTable[n10 / 4 * 4], SpriteRenderer.layoutTable[n10 / 4 * 4 + 1], SpriteRenderer.layoutTable[n10 / 4 * 4 + 2], SpriteRenderer.layoutTable[n10 / 4 * 4 + 3])) {
                return true;
            }
            return false;
        } else {
            int n11;
            // The sign of n5 - n7 picks the side the beam leans to. On the other side the strip of
            // width n9 ends at the computed x instead of starting there. Example: n5 100, n6 200,
            // row 180, direction 1 gives x = 100 - (180 - 200) * 8 / 4 = 140.
            if (n5 - n7 > 0) {
                n11 = n5 - (n2 - n6) * array[n10] / 4;
            } else {
                n11 = n5 + (n2 - n6) * array[n10] / 4 - n9;
            }
            if (overlaps(n, n2, n3, 1, n11, n2, n9, 1)) {
                return true;
            }
            int n12;
            if (n5 - n7 > 0) {
                n12 = n5 - (n2 + n4 - n6) * array[n10] / 4;
            } else {
                n12 = n5 + (n2 + n4 - n6) * array[n10] / 4 - n9;
            }
            if (overlaps(n, n2, n3, 1, n12, n2, n9, 1)) {
                return true;
            }
            return false;
        }
    }
}
