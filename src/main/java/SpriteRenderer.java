/*
 * Queues 2D draw commands during a frame and replays them later onto an LCDUI Graphics. Each queue
 * method, most after an isOnScreen check, fills the parallel per-slot arrays at queueIndex and
 * calls recordDraw, which appends that slot to drawOrder, bumps drawCount and advances queueIndex,
 * wrapping at MAX_DRAWS. drawQueued reads a slot back and dispatches on its type to Graphics shape
 * calls, drawText, drawTriangle or drawImageAnchored. Images load lazily by index from IMAGE_FILES
 * into imageCache, with a mirrored copy made on first use. overlaps and hitTestRotated test boxes
 * against boxes and beams.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All state is static, so there is one draw queue and one image cache shared by every caller.
 */
public class SpriteRenderer
{
    /**
     * Anchor values are sums of the MIDP Graphics flags TOP 16, BOTTOM 32, LEFT 4, RIGHT 8,
     * HCENTER 1 and VCENTER 2: for example 36 is BOTTOM | LEFT, 3 is VCENTER | HCENTER and 6 is
     * VCENTER | LEFT.
     */
    public static final int ANCHOR_BOTTOM_LEFT = 36;
    public static final int ANCHOR_BOTTOM_RIGHT = 40;
    public static final int ANCHOR_TOP_LEFT = 20;
    public static final int ANCHOR_TOP_RIGHT = 24;
    protected static final int ANCHOR_TOP_CENTER = 17;
    protected static final int ANCHOR_BOTTOM_CENTER = 33;
    protected static final int DEFAULT_ALIGN = 6;
    protected static final int ANCHOR_CENTER = 3;
    /**
     * Size of every per-slot array and of drawOrder; slot indexes run 0 to 199.
     */
    public static final int MAX_DRAWS = 200;
    /**
     * Slot indexes in the order they were queued; drawCount says how many entries are valid.
     */
    public static int[] drawOrder = new int[MAX_DRAWS];
    /**
     * An image index is a position in this list; getImage loads entry i from /images/<name>.png,
     * and the cache has one row per entry.
     */
    public static final String[] IMAGE_FILES;
    public static final byte SPRITE_CODE_57 = 57;
    public static final byte SPRITE_CODE_58 = 58;
    public static final byte SPRITE_CODE_59 = 59;
    /**
     * Values stored in types and matched by drawQueued's switch; only TYPE_IMAGE is set by the
     * queue methods themselves, the rest come from the caller's type argument.
     */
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
     * Column 0 holds the image as loaded and column 1 its mirrored copy; null means not loaded yet
     * or a failed load.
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
    /**
     * Per-slot command fields, all indexed by the same slot number. Each queue method writes only
     * the fields its type uses, so the others keep whatever an earlier command in that slot left
     * there.
     */
    static int[] anchors;
    /**
     * For images srcX, srcY, srcWidth and srcHeight are the source region; triangles reuse them
     * for vertices.
     */
    static short[] srcHeight;
    static short[] srcWidth;
    static short[] srcX;
    static short[] srcY;
    static int[] colors;
    /**
     * Next slot to write; recordDraw advances it and wraps it from 199 back to 0.
     */
    static int queueIndex;
    /**
     * Stored for each command; drawQueued does not read it.
     */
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
    /**
     * Count of entries in drawOrder; recordDraw increments it and nothing in this class sets it
     * back to 0 after initialization.
     */
    public static short drawCount;
    static int[] beamBoxes;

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
        SpriteRenderer.beamBoxes = new int[]{GameLevel.laserLines[0][0], GameLevel.laserLines[0][1], GameLevel.laserLines[0][2] - GameLevel.laserLines[0][0], 5,
                GameLevel.laserLines[4][2], GameLevel.laserLines[4][3], 5,
                GameLevel.laserLines[4][1] - GameLevel.laserLines[4][3], GameLevel.laserLines[8][2], GameLevel.laserLines[8][1], GameLevel.laserLines[8][0] - GameLevel.laserLines[8][2], 5
        };
    }

    /**
     * Queues a rectangle-style command with no arc sizes; it returns without using a slot when
     * isOnScreen rejects the box. Coordinates and sizes are cast to short, so values outside
     * -32768..32767 wrap.
     */
    public static void queueShape(final byte type, final int x, final int y, final int width, final int height, final boolean filled, final int anchor, final int color, final int depth) {
        if (isOnScreen(x, y, width, height, anchor)) {
            SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
            SpriteRenderer.widths[SpriteRenderer.queueIndex] = (short) width;
            SpriteRenderer.heights[SpriteRenderer.queueIndex] = (short) height;
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
            SpriteRenderer.colors[SpriteRenderer.queueIndex] = color;
            SpriteRenderer.filled[SpriteRenderer.queueIndex] = filled;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
            recordDraw();
        }
    }

    /**
     * No visibility test is made. The second and third vertices are kept in srcX, srcY and
     * srcWidth, srcHeight, which drawQueued reads back as x2, y2, x3, y3; filled is stored, but
     * drawQueued always passes true to drawTriangle.
     */
    public static void queueTriangle(final byte type, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final boolean filled, final int color, final int depth) {
        SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
        SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x1;
        SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y1;
        SpriteRenderer.srcX[SpriteRenderer.queueIndex] = (short) x2;
        SpriteRenderer.srcY[SpriteRenderer.queueIndex] = (short) y2;
        SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) x3;
        SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) y3;
        SpriteRenderer.colors[SpriteRenderer.queueIndex] = color;
        SpriteRenderer.filled[SpriteRenderer.queueIndex] = filled;
        SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
        recordDraw();
    }

    /**
     * For an arc, arcWidth and arcHeight become fillArc's start angle and arc angle in degrees.
     */
    public static void queueRoundShape(final byte type, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final boolean filled, final int anchor, final int color, final int depth) {
        // The visibility test uses the bounding box width by height, not the arc angles.
        if (isOnScreen(x, y, width, height, anchor)) {
            SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
            SpriteRenderer.widths[SpriteRenderer.queueIndex] = (short) width;
            SpriteRenderer.heights[SpriteRenderer.queueIndex] = (short) height;
            SpriteRenderer.arcWidths[SpriteRenderer.queueIndex] = (short) arcWidth;
            SpriteRenderer.arcHeights[SpriteRenderer.queueIndex] = (short) arcHeight;
            SpriteRenderer.filled[SpriteRenderer.queueIndex] = filled;
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
            SpriteRenderer.colors[SpriteRenderer.queueIndex] = color;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
            recordDraw();
        }
    }

    /**
     * No visibility test is made; anchor and color are passed unchanged to drawText at replay, and
     * the text reference is held until drawQueued clears it.
     */
    public static void queueText(final byte type, final String text, final int x, final int y, final int anchor, final int color, final int depth) {
        SpriteRenderer.texts[SpriteRenderer.queueIndex] = text;
        SpriteRenderer.types[SpriteRenderer.queueIndex] = type;
        SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
        SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
        SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
        SpriteRenderer.colors[SpriteRenderer.queueIndex] = color;
        SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
        recordDraw();
    }

    /**
     * region holds srcX, srcY, width and height of the region; as bytes, each is limited to
     * -128..127.
     */
    public static void queueImageBytes(final int imageIndex, final int x, final int y, final byte[] region, final int anchor, final byte flip, final int depth) {
        if (isOnScreen(x, y, region[2], region[3], anchor)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) imageIndex;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
            // Bytes widen to short with their sign, so a byte value of -1 is stored as -1, not
            // 255.
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = region[0];
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = region[1];
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = region[2];
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = region[3];
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = flip;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    /**
     * getImage loads the image if needed before the visibility test, so even an off-screen call
     * fills the cache; after a failed load getImage returns null and getWidth throws
     * NullPointerException. The whole image is the source region.
     */
    public static void queueImage(final int imageIndex, final int x, final int y, final int anchor, final byte flip, final int depth) {
        if (isOnScreen(x, y, getImage(imageIndex).getWidth(), getImage(imageIndex).getHeight(), anchor)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) imageIndex;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = 0;
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = 0;
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) getImage(imageIndex).getWidth();
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) getImage(imageIndex).getHeight();
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = flip;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    public static void queueImageRegion(final int imageIndex, final int x, final int y, final int regionX, final int regionY, final int width, final int height, final int anchor, final byte flip, final int depth) {
        // The region is given as four separate ints, so unlike queueImageBytes it is not limited
        // to byte range.
        if (!isOnScreen(x, y, width, height, anchor)) {
            return;
        }
        SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) imageIndex;
        SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
        SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
        SpriteRenderer.srcX[SpriteRenderer.queueIndex] = (short) regionX;
        SpriteRenderer.srcY[SpriteRenderer.queueIndex] = (short) regionY;
        SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) width;
        SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) height;
        SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
        SpriteRenderer.flips[SpriteRenderer.queueIndex] = flip;
        SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
        SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
        recordDraw();
    }

    /**
     * Same as queueImageBytes with an int array as region; values are cast to short.
     */
    public static void queueImageInts(final int imageIndex, final int x, final int y, final int[] region, final int anchor, final byte flip, final int depth) {
        if (isOnScreen(x, y, region[2], region[3], anchor)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) imageIndex;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
            // Casting to short keeps the low 16 bits, so 40000 is stored as -25536.
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = (short) region[0];
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = (short) region[1];
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = (short) region[2];
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = (short) region[3];
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = flip;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    /**
     * Shorts are stored without a cast, so the region keeps its full short range.
     */
    public static void queueImageShorts(final int imageIndex, final int x, final int y, final short[] region, final int anchor, final byte flip, final int depth) {
        if (isOnScreen(x, y, region[2], region[3], anchor)) {
            SpriteRenderer.imageIndexes[SpriteRenderer.queueIndex] = (short) imageIndex;
            SpriteRenderer.xs[SpriteRenderer.queueIndex] = (short) x;
            SpriteRenderer.ys[SpriteRenderer.queueIndex] = (short) y;
            SpriteRenderer.srcX[SpriteRenderer.queueIndex] = region[0];
            SpriteRenderer.srcY[SpriteRenderer.queueIndex] = region[1];
            SpriteRenderer.srcWidth[SpriteRenderer.queueIndex] = region[2];
            SpriteRenderer.srcHeight[SpriteRenderer.queueIndex] = region[3];
            SpriteRenderer.anchors[SpriteRenderer.queueIndex] = anchor;
            SpriteRenderer.flips[SpriteRenderer.queueIndex] = flip;
            SpriteRenderer.depths[SpriteRenderer.queueIndex] = (short) depth;
            SpriteRenderer.types[SpriteRenderer.queueIndex] = TYPE_IMAGE;
            recordDraw();
        }
    }

    /**
     * Builds the resource path from the name, so "menu" becomes "/images/menu.png". On IOException
     * it prints the name and stack trace and returns null; other exceptions from createImage are
     * not caught.
     */
    public static Image loadImage(final String name) {
        try {
            return Image.createImage("/images/" + name + ".png");
        } catch (IOException ex) {
            System.out.println("imgName:" + name);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the source region regionX, regionY of size width by height from image imageIndex with
     * its anchor point at x, y. The clip is set to the destination rectangle and the whole image is
     * drawn shifted so only the region shows. Anchors other than the six cases, 40 included, draw
     * nothing. Afterwards the clip is reset to the full screen, not to the caller's clip.
     */
    public static void drawImageAnchored(final Graphics graphics, final int imageIndex, final int x, final int y, int regionX, final int regionY, final int width, final int height, final int anchor, final int flip) {
        final Image imageVariant = getImageVariant(imageIndex, flip);
        // A mirrored image is flipped left to right, so the region's x is measured from the right
        // edge. Example: image width 100, regionX 10, width 30 gives 100 - 40 = 60.
        switch (flip) {
            case FLIP_MIRROR: {
                regionX = imageVariant.getWidth() - (regionX + width);
                break;
            }
        }
        switch (anchor) {
            case ANCHOR_CENTER: {
                // width >>> 1 halves the width; for width 31 the region spans x - 15 to x + 15.
                graphics.setClip(x - (width >>> 1), y - (height >>> 1), width, height);
                // Example: x 120, y 80, width 40, height 20, region at 0, 0 gives a clip starting
                // at 100, 70 and the image drawn at 100, 70.
                graphics.drawImage(imageVariant, x - regionX - (width >>> 1), y - regionY - (height >>> 1), Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_TOP_CENTER: {
                graphics.setClip(x - (width >>> 1), y, width, height);
                graphics.drawImage(imageVariant, x - regionX - (width >>> 1), y - regionY, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_TOP_LEFT: {
                graphics.setClip(x, y, width, height);
                // The image is shifted by the region origin so that pixel regionX lands on x.
                // Example: x 50, regionX 20 draws the image at 30, and the clip shows columns 50
                // to 50 + width - 1.
                graphics.drawImage(imageVariant, x - regionX, y - regionY, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_TOP_RIGHT: {
                graphics.setClip(x - width, y, width, height);
                // For a right anchor the region ends at x: with x 100 and width 40 the clip covers
                // 60 to 99.
                graphics.drawImage(imageVariant, x - regionX - width, y - regionY, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_BOTTOM_CENTER: {
                graphics.setClip(x - (width >>> 1), y - height, width, height);
                // Bottom anchors put the region's lower edge at y: height 20 at y 80 clips rows 60
                // to 79.
                graphics.drawImage(imageVariant, x - regionX - (width >>> 1), y - regionY - height, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case ANCHOR_BOTTOM_LEFT: {
                graphics.setClip(x, y - height, width, height);
                graphics.drawImage(imageVariant, x - regionX, y - regionY - height, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color) {
        // The font comes from GameCanvas.currentFont at draw time, not at queue time.
        graphics.setFont(GameCanvas.currentFont);
        graphics.setColor(color);
        // anchor goes to Graphics.drawString unchanged, so it must be a combination drawString
        // accepts.
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Only filled triangles are drawn; with filled false nothing happens. The alpha byte is forced
     * to 0xFF because DirectGraphics takes ARGB colours, and a plain RGB value would be fully
     * transparent.
     */
    public static void drawTriangle(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final boolean filled, final int color) {
        if (filled) {
            DirectUtils.getDirectGraphics(graphics).fillTriangle(x1, y1, x2, y2, x3, y3, color | 0xFF000000);
        }
    }

    public static void drawQueued(final Graphics graphics, final int slot) {
        // Dispatches on the stored type; a type with no case draws nothing.
        switch (SpriteRenderer.types[slot]) {
            case TYPE_ROUND_RECT: {
                int top = SpriteRenderer.ys[slot];
                // Shape anchors are read as top-left or not: any other anchor, center or right
                // included, is treated as bottom-left. Example: y 100, height 20, anchor 36 gives
                // top 80; x is never adjusted.
                if (SpriteRenderer.anchors[slot] != ANCHOR_TOP_LEFT) {
                    top = SpriteRenderer.ys[slot] - SpriteRenderer.heights[slot];
                }
                graphics.setColor(SpriteRenderer.colors[slot]);
                if (SpriteRenderer.filled[slot]) {
                    graphics.fillRoundRect(SpriteRenderer.xs[slot], top, SpriteRenderer.widths[slot], SpriteRenderer.heights[slot], SpriteRenderer.arcWidths[slot], SpriteRenderer.arcHeights[slot]);
                    break;
                }
                graphics.drawRoundRect(SpriteRenderer.xs[slot], top, SpriteRenderer.widths[slot], SpriteRenderer.heights[slot], SpriteRenderer.arcWidths[slot], SpriteRenderer.arcHeights[slot]);
                break;
            }
            case TYPE_RECT: {
                int top = SpriteRenderer.ys[slot];
                if (SpriteRenderer.anchors[slot] != ANCHOR_TOP_LEFT) {
                    top = SpriteRenderer.ys[slot] - SpriteRenderer.heights[slot];
                }
                graphics.setColor(SpriteRenderer.colors[slot]);
                // Sizes go to fillRect and drawRect as stored; in MIDP drawRect covers one pixel
                // more in each direction than fillRect.
                if (SpriteRenderer.filled[slot]) {
                    graphics.fillRect(SpriteRenderer.xs[slot], top, SpriteRenderer.widths[slot], SpriteRenderer.heights[slot]);
                    break;
                }
                graphics.drawRect(SpriteRenderer.xs[slot], top, SpriteRenderer.widths[slot], SpriteRenderer.heights[slot]);
                break;
            }
            case TYPE_ARC: {
                int top = SpriteRenderer.ys[slot];
                if (SpriteRenderer.anchors[slot] != ANCHOR_TOP_LEFT) {
                    top = SpriteRenderer.ys[slot] - SpriteRenderer.heights[slot];
                }
                graphics.setColor(SpriteRenderer.colors[slot]);
                if (SpriteRenderer.filled[slot]) {
                    graphics.fillArc(SpriteRenderer.xs[slot], top, SpriteRenderer.widths[slot], SpriteRenderer.heights[slot], SpriteRenderer.arcWidths[slot], SpriteRenderer.arcHeights[slot]);
                    break;
                }
                graphics.drawArc(SpriteRenderer.xs[slot], top, SpriteRenderer.widths[slot], SpriteRenderer.heights[slot], SpriteRenderer.arcWidths[slot], SpriteRenderer.arcHeights[slot]);
                break;
            }
            case TYPE_TRIANGLE: {
                // filled is passed as true regardless of the stored flag, so queued triangles are
                // always filled.
                drawTriangle(graphics, SpriteRenderer.xs[slot], SpriteRenderer.ys[slot], SpriteRenderer.srcX[slot], SpriteRenderer.srcY[slot], SpriteRenderer.srcWidth[slot], SpriteRenderer.srcHeight[slot], true, SpriteRenderer.colors[slot]);
                break;
            }
            case TYPE_TEXT: {
                drawText(graphics, SpriteRenderer.texts[slot], SpriteRenderer.xs[slot], SpriteRenderer.ys[slot], SpriteRenderer.anchors[slot], SpriteRenderer.colors[slot]);
                // Clearing the slot's text drops the reference to the string once it is drawn, so
                // the slot does not keep it until reused.
                SpriteRenderer.texts[slot] = null;
                break;
            }
            case TYPE_IMAGE: {
                // The region and anchor are replayed as queued; the image is loaded, or mirrored,
                // here if the cache was cleared since queueing.
                drawImageAnchored(graphics, SpriteRenderer.imageIndexes[slot], SpriteRenderer.xs[slot], SpriteRenderer.ys[slot], SpriteRenderer.srcX[slot], SpriteRenderer.srcY[slot], SpriteRenderer.srcWidth[slot], SpriteRenderer.srcHeight[slot], SpriteRenderer.anchors[slot], SpriteRenderer.flips[slot]);
                break;
            }
        }
    }

    public static Image flipImage(final Image image) {
        // Makes a new image of the same size, mirrored left to right with Sprite.TRANS_MIRROR.
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
    }

    /**
     * imageIndex must be a valid index into IMAGE_FILES. A failed load leaves null in the cache, so
     * the next call tries again.
     */
    public static Image getImage(final int imageIndex) {
        Image image = SpriteRenderer.imageCache[imageIndex][0];
        if (image == null) {
            SpriteRenderer.imageCache[imageIndex][0] = loadImage(SpriteRenderer.IMAGE_FILES[imageIndex]);
            image = SpriteRenderer.imageCache[imageIndex][0];
        }
        return image;
    }

    /**
     * Only variants 0 and 1 exist, since the cache's second dimension is 2; any other flip throws.
     * The mirrored copy is made once and kept.
     */
    public static Image getImageVariant(final int imageIndex, final int flip) {
        // getImage runs first so the plain image is in the cache before any mirror is built from
        // it.
        final Image image = getImage(imageIndex);
        // For flip 0 this slot is the one getImage just filled, so the branch runs only after a
        // failed load and returns null. For flip 1 the mirror is built from the plain image on the
        // first call, which throws if that image failed to load.
        if (SpriteRenderer.imageCache[imageIndex][flip] == null) {
            switch (flip) {
                case FLIP_NONE: {
                    return image;
                }
                case FLIP_MIRROR: {
                    SpriteRenderer.imageCache[imageIndex][flip] = flipImage(image);
                    break;
                }
            }
        }
        return SpriteRenderer.imageCache[imageIndex][flip];
    }

    public static boolean isOnScreen(final int x, final int y, final int width, final int height, final int anchor) {
        // Only ANCHOR_TOP_LEFT and ANCHOR_BOTTOM_LEFT are tested, with the same bounds; any other
        // anchor counts as on screen. Horizontally x must lie in -width + 1 to screenWidth - 1.
        // Vertically the range is twice as loose, -2 * height + 1 to 2 * screenHeight - 1, and it
        // is not shifted for bottom anchors. Example: width 30 on a 240-wide screen passes x from
        // -29 to 239.
        switch (anchor) {
            case ANCHOR_TOP_LEFT: {
                if (x > -width && x < GameCanvas.screenWidth && y > -height * 2 && y < GameCanvas.screenHeight * 2) {
                    break;
                }
                return false;
            }
            case ANCHOR_BOTTOM_LEFT: {
                if (x > -width && x < GameCanvas.screenWidth && y > -height * 2 && y < GameCanvas.screenHeight * 2) {
                    break;
                }
                return false;
            }
        }
        return true;
    }

    public static void clearImageCache() {
        // Dropping the array before System.gc() lets the cached images, mirrored copies included,
        // be reclaimed if nothing else refers to them; every image then reloads on its next
        // getImage call.
        SpriteRenderer.imageCache = null;
        System.gc();
        SpriteRenderer.imageCache = new Image[SpriteRenderer.IMAGE_FILES.length][2];
    }

    public static void recordDraw() {
        // When drawCount reaches MAX_DRAWS the store into drawOrder throws
        // ArrayIndexOutOfBoundsException, caught below. drawCount has already been incremented by
        // then, but queueIndex is not advanced, so the command is dropped and the next queue call
        // overwrites its slot. Callers must reset drawCount for each frame to keep queueing.
        try {
            SpriteRenderer.drawOrder[SpriteRenderer.drawCount++] = SpriteRenderer.queueIndex;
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
    public static boolean overlaps(final int x1, final int y1, final int width1, final int height1, final int x2, final int y2, final int width2, final int height2) {
        // Example: boxes 0, 0, 10, 10 and 10, 0, 5, 5 give 0 <= 15, 10 <= 10, 0 <= 5 and 0 <= 10,
        // so they overlap.
        return x1 <= x2 + width2 && x2 <= x1 + width1 && y1 <= y2 + height2 && y2 <= y1 + height1 && GameScreen.levelResult == -1;
    }

    /**
     * Tests box x, y, width, height against a beam from farX, farY for direction dir, 0 to 8.
     * Directions 0, 4 and 8 use the stored boxes offset by GameLevel.playerX. The others test only
     * the box's top row and bottom row, each as a 1-pixel strip, against the beam's x at that row.
     */
    public static boolean hitTestRotated(final int x, final int y, final int width, final int height, final int farX, final int farY, final int nearX, final int nearY, final int beamWidth, final int dir) {
        // Horizontal beam shift in quarter pixels per row for each direction: directions 1 and 7
        // shift 2 pixels per row, 2 and 6 one, 3 and 5 one half. The products are divided by 4
        // with truncation toward zero, so a row difference of -3 at slope 2 gives -6 / 4 = -1.
        final int[] slopes = {0, 8, 4, 2, 0, 2, 4, 8, 0};
        // Directions 0, 4 and 8 are the straight beams with precomputed boxes; this test ignores
        // farX, farY, nearX, nearY and beamWidth.
        if (dir == 0 || dir == 4 || dir == 8) {
            // beamBoxes holds four ints per direction, so dir / 4 * 4 gives 0, 4 and 8. Its
            // values were copied from GameLevel.laserLines when this class was initialized, so
            // later changes to laserLines are not seen here.
            if (overlaps(x, y, width, height, GameLevel.playerX + SpriteRenderer.beamBoxes[dir / 4 * 4], SpriteRenderer.beamBoxes[dir / 4 * 4 + 1], SpriteRenderer.beamBoxes[dir / 4 * 4 + 2], SpriteRenderer.beamBoxes[dir / 4 * 4 + 3])) {
                return true;
            }
            return false;
        } else {
            int topX;
            // The sign of farX - nearX picks the side the beam leans to. On the other side the
            // strip of width beamWidth ends at the computed x instead of starting there. Example:
            // farX 100, farY 200, row 180, direction 1 gives x = 100 - (180 - 200) * 8 / 4 = 140.
            if (farX - nearX > 0) {
                topX = farX - (y - farY) * slopes[dir] / 4;
            } else {
                topX = farX + (y - farY) * slopes[dir] / 4 - beamWidth;
            }
            // The top test compares the box's 1-pixel top strip with a beamWidth-wide strip
            // starting at topX on the same row.
            if (overlaps(x, y, width, 1, topX, y, beamWidth, 1)) {
                return true;
            }
            int bottomX;
            // The beam's x is computed at row y + height, but the strips passed to overlaps still
            // sit at row y, so this test compares only the horizontal span of the box with the
            // beam's x at the lower row. Example: farX 100, farY 200, y 180, height 10, direction
            // 1, leaning the first way gives 100 - (190 - 200) * 8 / 4 = 120.
            if (farX - nearX > 0) {
                bottomX = farX - (y + height - farY) * slopes[dir] / 4;
            } else {
                bottomX = farX + (y + height - farY) * slopes[dir] / 4 - beamWidth;
            }
            if (overlaps(x, y, width, 1, bottomX, y, beamWidth, 1)) {
                return true;
            }
            return false;
        }
    }
}
