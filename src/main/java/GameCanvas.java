/*
 * Runs the game's screens as one state machine over the static byte state. paint() queues draw
 * commands into SpriteRenderer for the current state, then flushes them in one pass. keyPressed()
 * moves between states through setState, which keeps one level of history in previousState for the
 * back keys. The shared static cursor is reused per screen: menu row, splash and victory paint
 * counter, help page, or shop slot. States 7 and 10 hand each frame and each key to GameScreen.
 * Progress is kept as one byte in the record store "tankGame".
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * All drawing goes through the SpriteRenderer queue; flushDrawQueue is the only place that touches
 * the Graphics object.
 */
public final class GameCanvas extends Canvas {

    /**
     * Set to a fixed 176 by the constructor rather than read from the device; every layout in this
     * class is computed from it.
     */
    public static int screenWidth;

    /**
     * Fixed at 208 by the constructor; drawMenu uses screenHeight / 200 as a table index, so this
     * value also picks the main-menu row spacing.
     */
    public static int screenHeight;

    /**
     * The arguments map to MIDP's FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL; the two fonts below
     * differ only in size (SIZE_MEDIUM is 0, SIZE_LARGE is 16).
     */
    protected static final Font smallFont = Font.getFont(0, 0, 8);

    protected static final Font mediumFont = Font.getFont(0, 0, 0);

    protected static final Font largeFont = Font.getFont(0, 0, 16);

    /**
     * Raw negative key codes compared directly against keyPressed's keyCode, not values from
     * getGameAction; the soft-key and back codes vary between devices.
     */
    public static final int KEY_UP = -1;

    public static final int KEY_DOWN = -2;

    public static final int KEY_LEFT = -3;

    public static final int KEY_RIGHT = -4;

    public static final int KEY_FIRE = -5;

    public static final int KEY_LEFT_SOFT = -6;

    public static final int KEY_RIGHT_SOFT = -7;

    public static final int KEY_BACK = -11;

    /**
     * Canvas.KEY_NUM0 is 48, the character code of '0', so all ten digit codes fit in a byte and
     * can sit beside the int constants as case labels.
     */
    public static final byte KEY_0 = Canvas.KEY_NUM0;

    public static final byte KEY_1 = Canvas.KEY_NUM1;

    public static final byte KEY_2 = Canvas.KEY_NUM2;

    public static final byte KEY_3 = Canvas.KEY_NUM3;

    public static final byte KEY_4 = Canvas.KEY_NUM4;

    public static final byte KEY_5 = Canvas.KEY_NUM5;

    public static final byte KEY_6 = Canvas.KEY_NUM6;

    public static final byte KEY_7 = Canvas.KEY_NUM7;

    public static final byte KEY_8 = Canvas.KEY_NUM8;

    public static final byte KEY_9 = Canvas.KEY_NUM9;

    /**
     * State codes need not be contiguous; the three negative values plus 20 form the splash chain
     * driven by runSplash.
     */
    protected static final byte STATE_INTRO = -3;

    protected static final byte STATE_TITLE = -2;

    protected static final byte STATE_LOADING = -1;

    protected static final byte STATE_MENU = 0;

    protected static final byte STATE_MAIN_MENU = 2;

    protected static final byte STATE_GAME_MENU = 3;

    protected static final byte STATE_SHOP = 4;//升级

    protected static final byte STATE_HELP_MENU = 5;//帮助

    protected static final byte STATE_ABOUT = 6;//关于

    protected static final byte STATE_GAME = 7;

    protected static final byte STATE_PAUSE_ICON = 8;

    protected static final byte STATE_PAUSED = 9;

    protected static final byte STATE_BOSS = 10;

    protected static final byte STATE_HELP_TEXT = 11;

    protected static final byte STATE_VICTORY = 13;

    protected static final byte STATE_CREDITS = 16;

    protected static final byte STATE_EXIT_CONFIRM = 19;//退出

    protected static final byte STATE_LAST_SPLASH = 20;

    protected static final byte STATE_LOST_MENU = 21;

    /**
     * Changed through setState, except on the help-text and pause paths, where it is assigned
     * directly so that previousState and cursor survive.
     */
    static byte state;

    static byte previousState;

    /**
     * Reset to 0 by every setState, so each screen starts from its first row, page or paint count.
     */
    static int cursor=0;

    /**
     * Built in the constructor after the first setState; it receives every paint and key while in
     * states 7 and 10.
     */
    static GameScreen gameLogic;

    int charWidth;

    /**
     * Font line height; the help and about screens space their text from it.
     */
    int lineHeight;

    static Font currentFont;

    /**
     * Image index of the splash currently shown, fetched once per splash by loadIcon.
     */
    byte icon=0;

    /**
     * Source rectangles in image 59, read as x, y, width, height, since drawMenu uses index 3 as a
     * height.
     */
    int[][] ornamentRects = { {0,0,66,67},{0,68,58,14},{67,35,81,30},{67,65,35,11},{103,66,35,10}};

    /**
     * Source rectangles in image 58; drawMenu's seq entries (1 to 16) and the row marker (12)
     * index this 17-entry table.
     */
    int[][] spriteRects = {{0,0,70,20},{0,20,62,14},{0,34,62,14},{0,48,60,14},{0,62,60,14},
			{0,76,60,13},{60,20,62,13},{62,32,60,14},{62,46,60,12},{62,58,60,14},{62,72,60,16},{71,8,53,6},{70,0,26,7},{0,89,61,12},{61,87,62,11},{0,102,61,12},{61,100,62,12}};

    /**
     * Counts paints since the menu selection last changed; it stops increasing at 4, after which
     * the settled frame is drawn.
     */
    static byte animFrame;

    /**
     * Rewritten by drawMenu on every paint; the menu key handlers wrap the cursor using the value
     * from the last paint.
     */
    static byte itemCount;

    /**
     * Loaded by loadProgress; when it equals ColumnScroller.ROW_COUNT, "continue" leads to the
     * victory screen.
     */
    static byte savedProgress;


    /**
     * Also the page titles in drawHelpText; its three entries match the hard-coded wrap at 2 and 3
     * in the help-menu key handling.
     */
    String[] helpMenuItems = { "游戏描述", "使用规则", "游戏按键" };


    /**
     * Which help page drawHelpText shows, taken from the help-menu cursor when a row is chosen.
     */
    int helpTopic = 0;


    int highlightColor = 0xffffff;


    int textColor = 0xffffff;


    int menuTop;


    int menuLineSpacing;


    /**
     * Written by drawHelpText on each paint and read by the help-text key handler, so a page key
     * clamps against the page count of the last paint.
     */
    int pageCount;


    /**
     * Page size for help text; pageCount rounds the line count up to whole pages of this size.
     */
    byte linesPerPage = 6;

    /**
     * Top-left corner of the upgrade panel; every panel element is positioned relative to panelX
     * and panelY.
     */
    static int panelX = 24;

    static int panelY = 40;


    /**
     * Unspent upgrade points; the shop keys move points one at a time between here and
     * GameLevel.weaponLevels, so their sum stays constant.
     */
    static int freePoints = 0;


    /**
     * Set by showNotify so that paint runs one game frame and then drops straight into the paused
     * state.
     */
    boolean pausePending = false;

    /**
     * The canvas takes the full screen and assumes a 176 by 208 layout regardless of the real
     * display size.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = 176;
        screenHeight = 208;

        currentFont = smallFont;
        charWidth = currentFont.stringWidth("宽");
        lineHeight = currentFont.getHeight();
        // state still holds its default 0 here, so previousState starts as STATE_MENU.
        setState(STATE_INTRO);
        gameLogic = new GameScreen();
    }

    /**
     * Records the state being left so the back keys can return to it. States 2, 3 and 21 also
     * restart the selection animation in drawMenu.
     */
    public static void setState(byte newState) {
        cursor = 0;
        previousState = state;
        state = newState;
        if (newState==STATE_MAIN_MENU || newState==STATE_GAME_MENU || newState==STATE_LOST_MENU)
            animFrame=0;
    }

    /**
     * Each splash screen stays up for 16 paints, counted in cursor. The chain runs intro, title,
     * loading, last splash, then main menu.
     */
    public void runSplash(int splashState) {
        // cursor is 0 only on the first paint after setState, so each splash fetches its image
        // once; the icon is chosen from state, not from the argument.
        if (cursor == 0)
        {
            icon=loadIcon(state);
        }
        cursor++;
        SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 0, 0, screenWidth, screenHeight, true, SpriteRenderer.ANCHOR_TOP_LEFT, 16777215, 200);
        SpriteRenderer.queueImage(icon, screenWidth/2, screenHeight/2, 3, (byte)0, 100);
        // cursor reaches 1 on the first paint, so this test fires on the sixteenth paint of each
        // splash.
        if (cursor == 16) {
            switch (state) {
				case STATE_INTRO: //-3
					setState(STATE_TITLE);
					break;
				case STATE_TITLE: //-2
					setState(STATE_LOADING);
					break;
				case STATE_LOADING: //-1
					setState(STATE_LAST_SPLASH);
					break;
				case STATE_LAST_SPLASH: //20
					// Runs only when the last splash ends, just before the main menu is entered.
					SpriteRenderer.clearImageCache();
					setState(STATE_MAIN_MENU);
					break;
            }
        }
    }

    /**
     * Maps the four splash states to image indices 37 to 40 and calls getImage for each; its
     * return value is discarded here. Any other id returns 0 without a call.
     */
    public byte loadIcon(int iconId) {
        int iconIndex = 0;
        switch (iconId) {
			case STATE_INTRO: //-3
				iconIndex = 37;
				SpriteRenderer.getImage(iconIndex);
				break;
			case STATE_TITLE: //-2
				iconIndex = 38;
				SpriteRenderer.getImage(iconIndex);
				break;
			case STATE_LOADING: //-1
				iconIndex = 39;
				SpriteRenderer.getImage(iconIndex);
				break;
			case STATE_LAST_SPLASH: //20
				iconIndex = 40;
				SpriteRenderer.getImage(iconIndex);
				break;
        }
        return (byte) iconIndex;
    }

    /**
     * Draws the queued entries in the order given by drawOrder, then sets drawCount to 0 so the
     * next paint starts from an empty queue.
     */
    public static void flushDrawQueue(Graphics graphics) {
        for (int i = 0; i < SpriteRenderer.drawCount; i++) {
            SpriteRenderer.drawQueued(graphics, SpriteRenderer.drawOrder[i]);
        }
        SpriteRenderer.drawCount = 0;
    }

    public void paint(Graphics graphics) {

        // No full-screen backdrop is queued in the paused state, so only the pause text is queued
        // over it.
        if (state != STATE_PAUSED) {
            SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 0, 0, screenWidth, screenHeight, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, 200);
        }
        // Incremented on every paint in every state; the upgrade panel alternates its blinking
        // parts on this count.
        GameScreen.frameCount++;
        switch (state) {
			case STATE_INTRO: //-3
				runSplash(-3);
				break;
			case STATE_TITLE: //-2
				runSplash(-2);
				break;
			case STATE_LOADING: //-1
				runSplash(-1);
				break;
			case STATE_LAST_SPLASH: //20
				runSplash(20);
				break;
			case STATE_MAIN_MENU: //2
				drawMenu();
				break;
			case STATE_GAME_MENU: //3
			case STATE_LOST_MENU: //21
				drawMenu();
				break;
			case STATE_SHOP: //4
				drawUpgradePanel();
				break;
			case STATE_HELP_MENU: //5
				drawHelpMenu();
				break;
			case STATE_HELP_TEXT: //11
				drawHelpText();
				break;
			case STATE_ABOUT: //6
				drawAbout();
				break;
			case STATE_EXIT_CONFIRM: //19
				drawExitConfirm();
				break;
			case STATE_GAME: //7
			case STATE_BOSS: //10
				// advance runs before update on each game frame.
				gameLogic.advance();
				gameLogic.update();
				// The pause flag from showNotify lets one game frame run, then switches by direct
				// assignment, so cursor and previousState are left as they were.
				if (pausePending) {
                    state = STATE_PAUSED;
				}
				break;
			case STATE_PAUSED: //9
				SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "暂 停", screenWidth / 2, screenHeight / 2, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 16711680, 100);
				pausePending = false;
				break;
			case STATE_VICTORY: //13
				drawVictory();
				break;
        }
        // Runs after the switch, so everything queued during this paint, including the game's
        // draws, is drawn in one pass.
        flushDrawQueue(graphics);
    }
	
    /**
     * Draws the menu for states 2, 3 and 21; seq is set only for these. The main menu has 5 rows,
     * the others have 4. seq holds three sprite indices per row. The selected row shows nothing on
     * the first paint, then seq[3c+1], then seq[3c], then seq[3c+2] from then on.
     */
    public void drawMenu() {
		byte[] seq = null;
		// x positions of the four ornaments: the first two are above the rows and the last two are
		// below them.
		short[] xs = {73, 85, 73, 85};
		byte[] xShift;
		byte[] yAdjust;
		byte top;
		byte rowStep;
		if (state == STATE_MAIN_MENU) {
			// Per-row offsets that are applied only to the settled selection frame; both arrays
			// have one entry per row.
			xShift = new byte[]{0, 0, 1, 1, 0};
			yAdjust = new byte[]{0, 0, 0, -1, 2};
			byte[] yTable = {15, 25, 32, 28};
			// The index screenHeight/200 must stay at 2 or below, so the height must be under 600.
			// At 208 it is 1, which gives top 25 and rowStep 32, so row 1 sits at y = 32 + 25 =
			// 57.
			top = yTable[screenHeight / 200];
			rowStep = yTable[screenHeight / 200 + 1];
			itemCount = 5;
			seq = new byte[]{4, 11, 3, 16, 11, 15, 6, 11, 5, 8, 11, 7, 10, 11, 9};
		} else {
			xShift = new byte[]{0, 1, 1, 0};
			yAdjust = new byte[]{0, 0, -1, 2};
			top = 40;
			rowStep = 36;
			itemCount = 4;
			if (state == STATE_GAME_MENU) {
				// The in-game and lost-level menus differ only in the first row's three sprites.
				seq = new byte[]{2, 11, 1, 14, 11, 13, 6, 11, 5, 10, 11, 9};
			} else if (state == STATE_LOST_MENU) {
				seq = new byte[]{16, 11, 15, 14, 11, 13, 6, 11, 5, 10, 11, 9};
			}
		}
		// Menu background; the upgrade panel uses the same image 57.
		SpriteRenderer.queueImage(57, 0, 0, 20, (byte)0, 100);
		// Indices into ornamentRects, paired with xs for the two ornaments above and the two below
		// the rows.
		byte[] ornaments = {1, 3, 1, 4};
		for (int i = 0; i < 2; i++) {
			// Each top ornament ends top / 10 pixels above the first row; on the main menu at 208
			// tall, ornament 1 (height 14) sits at y = 25 - 14 - 2 = 9.
			SpriteRenderer.queueImageInts(59, xs[i], top - ornamentRects[ornaments[i]][3] - top / 10, ornamentRects[ornaments[i]], 20, (byte)0, 100);
		}
		for (int i = 0; i < itemCount; i++) {
			// The +40 and -40 cancel, so each row's y is i * rowStep + top.
			SpriteRenderer.queueImageInts(59, 61, i * rowStep + top + 40 - 40, ornamentRects[2], 20, (byte)0, 100);
			SpriteRenderer.queueImageInts(58, 67, i * rowStep + 45 + top - 40, spriteRects[0], 20, (byte)0, 100);
		}
		for (int i = 0; i < 2; i++) {
			// Places the bottom ornaments below the last row; on the main menu, 4 * 32 + 45 + 25 -
			// 40 + 5 + 20 gives y = 183.
			SpriteRenderer.queueImageInts(59, xs[2 + i], (itemCount - 1) * rowStep + 45 + top - 40 + top / 5 + spriteRects[0][3], ornamentRects[ornaments[2 + i]], 20, (byte)0, 100);
		}
		// Marker sprite beside the selected row; it follows cursor with no animation.
		SpriteRenderer.queueImageInts(58, 27, cursor * rowStep + 51 + top - 40, spriteRects[12], 20, (byte)0, 100);
		if (animFrame < 2) {
			animFrame++;
		}
		if (animFrame >= 2 && animFrame < 3) {
			animFrame++;
			SpriteRenderer.queueImageInts(58, 72, cursor * rowStep + 50 + top - 40, spriteRects[seq[3 * cursor + 1]], 20, (byte)0, 100);
		} else if (animFrame >= 3 && animFrame < 4) {
			animFrame++;
			SpriteRenderer.queueImageInts(58, 72, cursor * rowStep + 48 + top - 40, spriteRects[seq[3 * cursor + 0]], 20, (byte)0, 100);
		} else if (animFrame >= 4) {
			// Settled frame for the selected row, nudged by xShift and yAdjust for that row only.
			SpriteRenderer.queueImageInts(58, 72 + xShift[cursor], cursor * rowStep + 48 + yAdjust[cursor] + top - 40, spriteRects[seq[3 * cursor + 2]], 20, (byte)0, 100);
		}
    }

    /**
     * Writes max(savedProgress, ColumnScroller.row) as one byte into record 1. The first addRecord
     * on an empty store receives id 1, which setRecord and getRecord then use. savedProgress itself
     * is not changed here. Any store failure is ignored.
     */
    public static void saveProgress() {
        byte[] record = new byte[1];
        // Because the stored byte is the larger of savedProgress and the current row, a replay of
        // an earlier level never lowers saved progress.
        record[0] = (byte) Math.max(savedProgress, ColumnScroller.row);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("tankGame", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, 1);
            } else {
                store.setRecord(1, record, 0, 1);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Opens the store with create set to true, so a first run creates it and reports 0 progress.
     * On any exception savedProgress keeps its previous value.
     */
    public static void loadProgress() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("tankGame", true);
            if (store.getNumRecords() == 0) {
                savedProgress = 0;
            } else {
                // Reads the first byte of record 1, the record that saveProgress writes.
                savedProgress = store.getRecord(1)[0];
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The corner labels line up with the keys handled for state 19: the left soft key exits and
     * the right soft key goes back.
     */
    public void drawExitConfirm() {
        SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "退出游戏吗?", screenWidth >>> 1, screenHeight >>> 1, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 16777215, 100);
        String yesText = "是";
        String noText = "否";
        SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, yesText, 5, screenHeight - 3, SpriteRenderer.ANCHOR_BOTTOM_LEFT, 16777215, 100);
        SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, noText, screenWidth - 5, screenHeight - 3, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, 16777215, 100);
    }

    /**
     * cursor is reset by setState, so the message stays up for 20 paints and the app exits on the
     * twenty-first.
     */
    public void drawVictory() {
        cursor++;
        SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "恭喜，全部通关", screenWidth >>> 1, screenHeight >>> 1, SpriteRenderer.ANCHOR_BOTTOM_CENTER, 16777215, 100);
        if (cursor > 20) {
            Mid.exitApp();
        }
    }

    public void drawHelpMenu() {
        for (int i = 0; i < helpMenuItems.length; i++) {
            int color;
            if (i == cursor)
            {
                color = 16711680;
            }
            else
            {
                color = 16777215;
            }
            // Rows are centred vertically; with a 15-pixel lineHeight, rowH is 20 and the first
            // row sits at (208 - 60) / 2 + 3 = 77.
            int rowH = lineHeight + 5;
            int rowY = (screenHeight - rowH * helpMenuItems.length) / 2 + 3;
            SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, helpMenuItems[i], screenWidth >>> 1, rowY + rowH * i, SpriteRenderer.ANCHOR_TOP_CENTER, color, 100);
        }
    }

    public void drawHelpText() {
		String[][] helpText = { 
			{ "这是一场大规模", "的现代战争艺术", "主角控制他的机", "动部队为了捍卫", "自己的家园与外", "来侵略者进行了", "一场又一场惊心", "动魄的角逐，我", "们的机动部队能", "否战胜外来侵略", "者呢？我们拭目", "以待！" }, 
			{ "进入新游戏后会", "出现一屏武器选", "择菜单，你可以", "选择不同的武器", "来攻击敌人，游", "戏第一关有两个", "武器升级点，每", "过一关武器的升", "级点增加一，每", "个升级点可以增", "加一级武器等级，", "每种武器最高等", "级为三级，武器", "每升一级发射时", "间加快一倍第一", "种武器是导弹，", "攻击力为五，第", "二种武器是激光，", "攻击力为十，第", "三种武器是防护", "弹可以毁灭坦克", "周围所碰到的敌", "人的子弹，游戏", "中设法避让敌人", "的子弹，坚持到", "最后及消灭最后", "boss，胜利游戏", "中也可以吃到被", "击毁救援机所投", "下来的坦克生命", "奖励，原子弹奖", "励，防护罩最高", "可以升为三级.", "吃到坦克图标，", "加一条生命", "最多加到6条生命" }, 
			{ "方向键左/4：", "往左跑动/", "武器选择菜单中", "减小该武器的等", "级.方向键右/6：", "往右跑动/", "武器选择菜单", "中增加该武器的", "等级.方向键上/2", "：向左调整攻击", "方向方向键下/8", "：向右调整攻击", "方向数字5键：", "使用原子弹/确定" }, 
		};
        menuLineSpacing = lineHeight + 4;
        // Centres a block of linesPerPage + 1 rows: one row for the title plus a full page of
        // text.
        menuTop = (screenHeight - (linesPerPage + 1) * menuLineSpacing) / 2 + 3;
        // Rounds up to whole pages: the three topics have 12, 36 and 14 lines, giving (11)/6+1 =
        // 2, (35)/6+1 = 6 and (13)/6+1 = 3 pages.
        pageCount = (helpText[helpTopic].length - 1) / linesPerPage + 1;
        if (cursor >= pageCount || cursor < 0)
        {
            // Wraps a cursor left over from another screen back into range; with 3 pages, -1
            // becomes (−1 + 3) % 3 = 2.
            cursor = (cursor + pageCount) % pageCount;
        }
        int startIdx = cursor * linesPerPage;
        SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, helpMenuItems[helpTopic], (screenWidth >>> 1) + 1, menuTop, SpriteRenderer.ANCHOR_TOP_CENTER, highlightColor, 100);
        for (int line = 0; line < linesPerPage && startIdx + line < helpText[helpTopic].length; line++)
        {
            // The first text line sits 1.5 line heights below the title, with later lines
            // menuLineSpacing apart.
            SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, helpText[helpTopic][startIdx + line].trim(), screenWidth >>> 1, menuTop + lineHeight * 3 / 2 + line * menuLineSpacing, SpriteRenderer.ANCHOR_TOP_CENTER, textColor, 100);
        }
        // The ">>" and "<<" markers appear only when there is a later or earlier page to move to.
        if (cursor != pageCount - 1)
        {
            SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, ">>", (screenWidth >>> 1) + 1, screenHeight - 1, SpriteRenderer.ANCHOR_BOTTOM_LEFT, textColor, 100);
        }
        if (cursor != 0)
        {
            SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "<<", (screenWidth >>> 1) - 1, screenHeight - 1, SpriteRenderer.ANCHOR_BOTTOM_RIGHT, textColor, 100);
        }
    }

    public void drawAbout() {
		String[] credits = {
			"发行：示例发行", 
			"有限公司.", 
			"www.publisher.example", 
			"000-00000000", 
			"help@publisher.example", 
			"开发：示例开发组", 
		};
        // Adds 4 pixels of spacing on screens taller than 128, otherwise 1; at the fixed 208
        // height the extra is always 4.
        int lineH = lineHeight + (screenHeight > 128 ? 4 : 1);
        // Centres the title plus the six credit lines as one block.
        int startY = (screenHeight - lineH * (credits.length + 1)) / 2 + 1;
        SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "关      于", screenWidth >>> 1, startY - 1, SpriteRenderer.ANCHOR_TOP_CENTER, 16777215, 1);
        for (int i = 0; i < credits.length; i++) {
			SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, credits[i], screenWidth >>> 1, startY + (i + 1) * lineH, SpriteRenderer.ANCHOR_TOP_CENTER, 16777215, 100);
        }
    }

    /**
     * Dispatches on state first, then on keyCode; any key that is not listed for the current state
     * is ignored.
     */
    public void keyPressed(int keyCode) {
		
        switch (state) {
			case STATE_MAIN_MENU: //2
				switch (keyCode) {
					case KEY_UP: //-1
					case KEY_2: //50
						// Wraps from the first row to the last, using itemCount from drawMenu's
						// last paint.
						cursor--;
						animFrame = 0;
						if (cursor == -1)
                        {
                            cursor = itemCount - 1;
						}
						break;
					case KEY_DOWN: //-2
					case KEY_8: //56
						cursor++;
						animFrame = 0;
						if (cursor == itemCount)
                        {
                            cursor = 0;
						}
						break;
					case KEY_LEFT_SOFT: //-6
					case KEY_5: //53
						// The switch tests cursor - 1, so row 0 (case -1) starts a new game, row 1
						// (case 0) continues, and rows 2, 3 and 4 open help, about and exit.
						switch (cursor - 1) {
							case -1:
								{
									// A new game starts from row 0 with weapons reset, then goes
									// through the upgrade shop before play.
									ColumnScroller.row = 0;
									gameLogic.resetWeapons();
									setState(STATE_SHOP);
									break;
								}
							case 0:
                                {
                                    // Continuing is blocked once the saved row equals ROW_COUNT;
                                    // that case goes to the victory screen.
                                    if (savedProgress != ColumnScroller.ROW_COUNT)
                                    {
                                        // Continues from the saved row; like a new game, it passes
                                        // through the shop first.
                                        ColumnScroller.row = savedProgress;
                                        gameLogic.resetWeapons();
                                        setState(STATE_SHOP);
                                    }
                                    else
                                    {
                                        setState(STATE_VICTORY);
                                    }
                                    break;
                                }
							case 1:
								setState(STATE_HELP_MENU);
								break;
							case 2:
								setState(STATE_ABOUT);
								break;
							case 3:
								setState(STATE_EXIT_CONFIRM);
								break;
						}
						break;
				}
				break;
			case STATE_GAME_MENU: //3
			case STATE_LOST_MENU: //21
				switch (keyCode) {
					case KEY_UP: //-1
					case KEY_2: //50
						cursor--;
						animFrame = 0;
						if (cursor == -1)
                        {
                            cursor = itemCount - 1;
						}
						break;
					case KEY_DOWN: //-2
					case KEY_8: //56
						cursor++;
						animFrame = 0;
						if (cursor == itemCount)
                        {
                            cursor = 0;
						}
						break;
					case KEY_LEFT_SOFT: //-6
					case KEY_FIRE: //-5
						// Row 0 resumes play from the in-game menu; from the lost-level menu it
						// reopens the shop for the same ColumnScroller.row, with weapons reset.
						switch (cursor) {
							case 0:
								if (state == STATE_LOST_MENU)
                                {
                                    gameLogic.resetWeapons();
                                    setState(STATE_SHOP);
                                }
                                else
                                {
                                    setState(STATE_GAME);
								}
								break;
							case 1:
								setState(STATE_MAIN_MENU);
								break;
							case 2:
								setState(STATE_HELP_MENU);
								break;
							case 3:
								setState(STATE_EXIT_CONFIRM);
								break;
						}
						break;
                 } 
				break;
			case STATE_SHOP: //4
				handleShopKey(keyCode);
				break;
			case STATE_HELP_MENU: //5
				switch (keyCode) {
					case KEY_RIGHT_SOFT: //-7
						// Returns to whichever menu opened help, since setState recorded that menu
						// on entry.
						setState(previousState);
						break;
					case KEY_UP: //-1
					case KEY_2: //50
						cursor--;
						if (cursor == -1)
                        {
                            cursor = 2;
						}
						break;
					case KEY_DOWN: //-2
					case KEY_8: //56
						cursor++;
						if (cursor == 3)
                        {
                            cursor = 0;
						}
						break;
					case KEY_LEFT_SOFT: //-6
					case KEY_5: //53
						helpTopic = cursor;
						// Direct assignment keeps previousState pointing at the menu that opened
						// help, so the right soft key there still goes back to that menu.
						state = STATE_HELP_TEXT;
						cursor = 0;
						break;
					 
                } 
				break;
			case STATE_HELP_TEXT: //11
				switch (keyCode) {
					case KEY_RIGHT_SOFT: //-7
						// Returns to the help list with its cursor back on the first row, not on
						// the topic that was just read.
						state = STATE_HELP_MENU;
						cursor = 0;
						break;
					case KEY_LEFT: //-3
					case KEY_4: //52
						cursor--;
						// Unlike drawHelpText's wrap, the page keys stop at the first and last
						// page.
						if (cursor <= 0)
                        {
                            cursor = 0;
						}
						break;
					case KEY_RIGHT: //-4
					case KEY_6: //54
						cursor++;
						if (cursor >= pageCount)
                        {
                            cursor = pageCount - 1;
						}
						break;
					 
				} 
				break;
			case STATE_ABOUT: //6
				switch (keyCode) {
					case KEY_RIGHT_SOFT: //-7
					case KEY_LEFT_SOFT: //-6
					case KEY_FIRE: //-5
					case KEY_BACK: //-11
						setState(previousState);
						break;
				}
				break;
			case STATE_EXIT_CONFIRM: //19
				switch (keyCode) {
					case KEY_LEFT_SOFT: //-6
						Mid.exitApp();
						break;
					case KEY_RIGHT_SOFT: //-7
						setState(previousState);
						break;
				}
				break;
			case STATE_GAME: //7
			case STATE_BOSS: //10
				// The game sees every key first, including the soft keys that then pause it or
				// open the in-game menu.
				gameLogic.keyPressed(keyCode);
                switch (keyCode) {
					case KEY_RIGHT_SOFT: //-7
						// setState records the game state, and the pause handler below resumes
						// with setState(STATE_GAME).
						setState(STATE_PAUSED);
						break;
					case KEY_LEFT_SOFT: //-6
						setState(STATE_GAME_MENU);
						break;
						
                }
				break;
			case STATE_PAUSED: //9
				switch (keyCode) {
					case KEY_RIGHT_SOFT: //-7
						setState(STATE_GAME);
						break;
				}
				break;
        }
    }

    /**
     * Releases reach the game logic only during play; every other state ignores them.
     */
    public void keyReleased(int keyCode) {
        switch (state) {
			case STATE_GAME: //7
			case STATE_BOSS: //10
				gameLogic.keyReleased(keyCode);
				break;
        }
    }

    public void drawUpgradePanel() {
        SpriteRenderer.queueImage(57, 0, 0, 20, (byte)0, 100);
        // Each row is two offsets from the panel followed by four values passed to
        // queueImageRegion as the source region; frameCount % 2 alternates between the two rows.
        short[][] upgradeRects = {
			{ 17, 38, 145, 0, 31, 18 }, 
			{ 16, 39, 31, 17, 31, 17 }, 
		};
        // One entry per weapon slot, indexed by the shop cursor, which the shop keys keep between
        // 0 and 2.
        byte[][] upgradeSpots = {
			{ 91, 22, 0, 0, 16, 11 }, 
			{ 91, 58, 17, 0, 18, 10 }, 
			{ 91, 95, 37, 0, 17, 13 }, 
		};
        byte[][] bulletRects = {
			{ 115, 30, 7, 4 }, 
			{ 122, 30, 7, 4 }, 
		};
        SpriteRenderer.queueImage(28, panelX + 0, panelY + 0, 20, (byte)0, 100);
        // Alternates between two regions on each paint. This relies on GameScreen.frameCount
        // growing by one per frame.
        SpriteRenderer.queueImageRegion(52, panelX + upgradeRects[GameScreen.frameCount % 2][0], panelY + upgradeRects[GameScreen.frameCount % 2][1], upgradeRects[GameScreen.frameCount % 2][2], upgradeRects[GameScreen.frameCount % 2][3], upgradeRects[GameScreen.frameCount % 2][4], upgradeRects[GameScreen.frameCount % 2][5], 20, (byte)0, 100);
        SpriteRenderer.queueImageRegion(52, panelX + 20, panelY + 19, 120, 0, 25, 20, 20, (byte)0, 100);
        // The highlight on the selected slot is drawn only on even frames, so it blinks.
        if (GameScreen.frameCount % 2 == 0)
        {
            SpriteRenderer.queueImageRegion(36, panelX + upgradeSpots[cursor][0], panelY + upgradeSpots[cursor][1], upgradeSpots[cursor][2], upgradeSpots[cursor][3], upgradeSpots[cursor][4], upgradeSpots[cursor][5], 20, (byte)0, 100);
        }
        // Label strip for the selected slot, taken 13 pixels further down the image for each slot.
        SpriteRenderer.queueImageRegion(36, panelX + 15, panelY + 84, 0, 12 + 13 * cursor, 38, 12, 20, (byte)0, 100);
        for (int slot = 0; slot < 3; slot++) {
            int sx = panelX + upgradeSpots[slot][0] - 14;
            int sy = panelY + upgradeSpots[slot][1] + 2;
            // Digit cells are 6 pixels apart vertically, so a level from 0 to 3 picks source y 0,
            // 6, 12 or 18.
            SpriteRenderer.queueImageRegion(33, sx, sy, 0, 6 * GameLevel.weaponLevels[slot], 5, 5, 20, (byte)0, 100);
        }
        SpriteRenderer.queueImageRegion(33, panelX + 30, panelY + 111, 0, 6 * freePoints, 5, 5, 20, (byte)0, 100);
        int count = 0;
        // Draws one icon per level of weapon 0, each 10 pixels to the right of the last.
        for (;;) {
            if (count >= GameLevel.weaponLevels[0])
            {
                break;
            }
            SpriteRenderer.queueImageRegion(52, panelX + upgradeRects[0][0] + 10 * count, panelY + upgradeRects[0][1] - 15, 0, 29, 8, 11, 20, (byte)0, 100);
            count++;
        }
        // The weapon 1 icon appears only once that weapon has at least one level, and it
        // alternates between two frames.
        if (GameLevel.weaponLevels[1] > 0) {
            int sx = panelX + upgradeRects[0][0] + 14;
            int sy = panelY + upgradeRects[0][1] - 12;
            SpriteRenderer.queueImageRegion(52, sx, sy, bulletRects[GameScreen.frameCount % 2][0], bulletRects[GameScreen.frameCount % 2][1], bulletRects[GameScreen.frameCount % 2][2], bulletRects[GameScreen.frameCount % 2][3], 20, (byte)0, 100);
        }
        // The shield balls are placed relative to the panel; the level object supplies their
        // frames.
        gameLogic.level.updateShieldBalls(panelX + 28, panelY + 22);
    }

    /**
     * Left and right move single points between freePoints and the selected weapon; levels stay
     * between 0 and 3 and spending needs a free point.
     */
    public void handleShopKey(int keyCode) {
        switch (keyCode) {
            case KEY_RIGHT_SOFT: //-7
                // A shop opened from state 10 returns to the lost-level menu instead of
                // going straight back.
                if (previousState == STATE_BOSS) 
                    setState(STATE_LOST_MENU);
                else 
                    setState(previousState);
                break;
			case KEY_LEFT_SOFT: //-6
			case KEY_5: //53
				// Starts the level at ColumnScroller.row; setState then records the shop as
				// previousState.
				SpriteRenderer.clearImageCache();
				gameLogic.startLevel(ColumnScroller.row);
				setState(STATE_GAME);
				break;
            case KEY_UP: //-1
            case KEY_2: //50
				cursor--;
                if (cursor == -1) {
                    cursor = 2;
                }
                break;
            case KEY_DOWN: //-2
            case KEY_8: //56
				cursor++;
                if (cursor == 3) {
                    cursor = 0;
                }
                break;
            case KEY_LEFT: //-3
            case KEY_4: //52
                {
                    // Refunds one point only when the weapon has a level to give back.
                    if (GameLevel.weaponLevels[cursor] > 0) {
                        GameLevel.weaponLevels[cursor]--;
                        freePoints++;
                    }
                }
				break;
            case KEY_RIGHT: //-4
            case KEY_6: //54
                if (freePoints > 0) {
                    if (GameLevel.weaponLevels[cursor] < 3) {
                        GameLevel.weaponLevels[cursor]++;
                        freePoints--;
                        if (cursor == 2) {
                            if (GameLevel.weaponLevels[cursor] > 1) {
                                int idx = GameLevel.weaponLevels[cursor] - 1;
                                // each extra level starts its frame 6 steps after the previous one
                                GameLevel.ballFrames[idx] = (byte)(GameLevel.ballFrames[idx - 1] + 6);
                                // Keeps the frame within 0 to 17; for example, if ballFrames[0] is
                                // 15, the next ball starts at 21 % 18 = 3.
                                GameLevel.ballFrames[idx] %= 18;
							}
						}
					}
				}
				break;
		}
    }

    /**
     * When the app returns while paused, one game frame is drawn before paint puts it back into
     * the paused state; the player then resumes with the right soft key.
     */
    public void showNotify() {
        if (state == STATE_PAUSED) {
            setState(STATE_GAME);
            pausePending = true;
            repaint();
        }
    }

    /**
     * Only state 7 is paused when the canvas is hidden; other states, including 10, are left
     * unchanged.
     */
    public void hideNotify() {
        if (state == STATE_GAME) {
            setState(STATE_PAUSED);
            repaint();
        }
    }

}
