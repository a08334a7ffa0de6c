/**
 * Draws four side-scrolling columns of repeated background tiles through SpriteRenderer. The
 * constructor stores the screen size and zeroes the offsets. Each advanceColumns call moves column
 * i left by i + 1 pixels, so later columns scroll faster. drawColumns queues each column's visible
 * tiles at depth 100, taking the sprite and y from the shared row.
 */
public class ColumnScroller {
    static int[] columnOffsets;
    static byte row;
    static byte ROW_COUNT;
    static int screenWidth;
    static int screenHeight;
    /**
     * Four entries per row for ROW_COUNT rows, read at row * 4 + column; each is an index into
     * SpriteRenderer.IMAGE_FILES, as queueImage uses it.
     */
    static byte[] spriteIds;
    short[] spriteYs;
    short[] columnSpacings;

    static {
        ColumnScroller.ROW_COUNT = 5;
        ColumnScroller.spriteIds = new byte[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 4, 5, 6, 7, SpriteRenderer.SPRITE_CODE_53, SpriteRenderer.SPRITE_CODE_54, SpriteRenderer.SPRITE_CODE_55, SpriteRenderer.SPRITE_CODE_56};
    }

    public ColumnScroller(final int width, final int height) {
        // Same layout as spriteIds: the top y of each row's tile in each column.
        this.spriteYs = new short[]{10, 152, 152, 190, 10, 150, 163, 192, 0, 161, 163, 184, 0, 152, 165, 192, 10, 122, 150, 192};
        this.columnSpacings = new short[]{176, 176, 176, 72};
        // These fields are static, so each new instance resets the size and offsets every caller
        // sees.
        ColumnScroller.screenWidth = width;
        ColumnScroller.screenHeight = height;
        ColumnScroller.columnOffsets = new int[4];
        for (int i = 0; i < ColumnScroller.columnOffsets.length; ++i) {
            ColumnScroller.columnOffsets[i] = 0;
        }
    }

    public void advanceColumns() {
        for (int i = 0; i < ColumnScroller.columnOffsets.length; ++i) {
            ColumnScroller.columnOffsets[i] += i + 1;
        }
    }

    public void drawColumns() {
        for (int i = 0; i < ColumnScroller.columnOffsets.length; ++i) {
            for (int j = 0; j < 200; ++j) {
                // Tile j of column i sits at columnSpacings[i] * j minus the column's offset. Tiles
                // left of -screenWidth are skipped and the loop stops past 2 * screenWidth.
                // Example: spacing 176, offset 400, width 240: tile 0 at -400 is skipped and tile
                // 1 at -224 is drawn.
                final int xPos = this.columnSpacings[i] * j - ColumnScroller.columnOffsets[i];
                if (xPos >= -ColumnScroller.screenWidth) {
                    if (xPos > ColumnScroller.screenWidth * 2) {
                        break;
                    }
                    SpriteRenderer.queueImage(ColumnScroller.spriteIds[ColumnScroller.row * 4 + i], xPos, this.spriteYs[ColumnScroller.row * 4 + i], SpriteRenderer.ANCHOR_TOP_LEFT, (byte) 0, 100);
                }
            }
        }
    }
}
