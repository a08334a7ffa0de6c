//游戏主画面类:游戏初始化与主循环。
public final class GameScreen
{
    /**
     * Created with the screen's width and height; update() draws it each frame and advance() steps
     * it.
     */
    ColumnScroller columns;
    /**
     * A 9 by 7 grid, 63 tiles in all; allocate() fills every cell and startLevel() sets every cell
     * inactive.
     */
    public static Tile[][] tankBullets = new Tile[9][7];
    public static Tile missile;
    public static Ticker[] sparks = new Ticker[2];
    public static LaneState[] lanes;
    public static int frameCount;
    public static Player boss;
	BattleScene battle;
    /**
     * Shared by the intro and the end curtain: the intro counts it up from 0, leaves it at -1 when
     * done, and drawLevelEnd() reads that -1 before counting it up again from 0.
     */
    int scrollStep = 0;
	boolean introPlaying;
    /**
     * With maxLives 6, startLevel() sets health to 4*6-1 = 23, one below a multiple of
     * healthPerLife.
     */
    static byte healthPerLife = 4;
    static byte maxLives = 6;
    //-1:进行中, 0:失败, 1:过关
    static byte levelResult;
    public static final int BOSS_LIFE = 240;
	/**
	 * With four lanes, startLevel() reads only entries 2 to 5 (50, 71, 40, 60).
	 */
	static byte[] laneCodes = {71, 30, 50, 71, 40, 60, 20, 40, 30, 71};
    static byte[] laneHeights = {14, 20, 30, 41, 48, 60, 70, 80};
	GameLevel level;

    public GameScreen()
    {
        this.columns = new ColumnScroller(GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.battle = new BattleScene(this);
		this.level = new GameLevel(this);
        allocate();
    }

    /**
     * Releases are passed on even while presses are blocked, so a key held when input was cut off
     * still gets released.
     */
    public void keyReleased(final int key)
    {
		this.level.resetInput(key);
    }

    public void keyPressed(final int key)
    {
        // Presses are ignored during the intro and once the level has a result.
        if(levelResult == -1 && !this.introPlaying)
		{
            this.level.handleKey(key);
        }
    }

    public void update()
    {
        this.columns.drawColumns();
        if(GameLevel.health>0)
        {
            // Health starts at 23, so this branch runs when health is exactly 20, 16, 12, 8 or 4.
            // That frame skips bullets, player drawing, laser, shield balls and missile.
            if(GameLevel.health%healthPerLife==0)
            {
                // Runs once for each multiple of healthPerLife. The decrement below moves health
                // off the multiple, so the next frame takes the normal branch.
                this.level.resetTank(5);
                --GameLevel.health;
                this.level.drawGround();
                this.battle.run();
                this.level.updateRewards();
                this.level.updateAtomBomb();
            }
            else
            {
                this.level.updateBullets();
                this.level.drawGround();
                this.battle.run();
                this.level.drawPlayer();
                this.level.drawPlayerFlicker();
                this.level.updateLaser(GameLevel.gunDir);
                // The shield balls are placed 14 px right of playerX and 5 px above baseY.
                final int ballsX = GameLevel.playerX + 14;
                final int ballsY = GameLevel.baseY - 5;
                this.level.updateShieldBalls(ballsX, ballsY);
                this.level.updateMissile();
                this.level.updateRewards();
                this.level.updateAtomBomb();
            }
        }
        this.drawHud();
        this.level.drawEffects();
        // Health running out gives result 0 (fail), and the boss's lives reaching zero gives 1
        // (pass). Moving playerX to -500 puts the tank off screen.
        if(GameLevel.health<=0 && levelResult == -1)
        {
            levelResult = 0;
            GameLevel.playerX = -500;
        }
        else if(boss.lives<=0 && levelResult == -1)
        {
            levelResult = 1;
        }
        if(levelResult != -1)
        {
            // The scene keeps being drawn under the closing curtain.
            this.battle.run();
            this.drawLevelEnd();
        }
        if(this.introPlaying)
        {
            this.drawLevelIntro();
        }
    }

    //顶部状态栏:图标、进度条、波数及血条
    public void drawHud()
    {
        SpriteRenderer.queueImage(49, 0, 0, 20, (byte)0, 100);
        SpriteRenderer.queueImageRegion(49, GameCanvas.screenWidth, 0, 37, 0, 55, 15, 24, (byte)1, 100);
        final int barWidth = 100;
        for(int i = 0; i<2; ++i)
        {
            // Draws the progress frame as two halves, each (100+5)/2 = 52 px wide, at x 55 and x
            // 107. The second half uses flag 1 instead of 0.
            SpriteRenderer.queueImageRegion(50, 55+(barWidth+5)/2*i, 4, 14, 0, (barWidth+5)/2, 9, 20, i == 0 ? (byte)0 : (byte)1, 100);
        }
        // The marker moves 1 px per 18 clock ticks and stops at 1800. For example, clock 900 puts
        // it at 55+50 = 105, and 1800 or more puts it at 155.
        final int progress = Math.min(BattleScene.clock, 1800);
        SpriteRenderer.queueImageRegion(50, 55+progress/(1800/barWidth), 5, 10, 0, 5, 6, 20, (byte)0, 100);
        SpriteRenderer.queueImageRegion(50, 6, 2, 0, 0, 10, 9, 20, (byte)0, 100);
        // The lives digit is chosen by row offset, e.g. a health of 23 gives 23/4+1 = 6, so y
        // offset 36.
        SpriteRenderer.queueImageRegion(33, 20, 4, 0, 6*(GameLevel.health/healthPerLife+1), 5, 5, 20, (byte)0, 100);
        if(GameCanvas.state == GameCanvas.STATE_BOSS && boss.lives>0)
        {
            // The outline width follows the boss's starting lives from startLevel(). At row 2 that
            // is (240+160)/8+1 = 51, and the full fill is 400/8 = 50, one pixel inside it.
            SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 54, 17, (BOSS_LIFE+ColumnScroller.row*80)/8+1, 10, false, SpriteRenderer.ANCHOR_TOP_LEFT, 0, 200);
            SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 55, 18, boss.lives/8, 9, true, SpriteRenderer.ANCHOR_TOP_LEFT, 16711680, 200);
        }
    }

    //关卡结束时的合幕动画,结束后切换到下一状态
    public void drawLevelEnd()
    {
        // scrollStep -1 is set at the end of the intro. After a pass, the tank first slides right
        // 3 px per frame until it leaves the screen, and only then does the curtain start closing.
        if(this.scrollStep == -1 && GameLevel.playerX<GameCanvas.screenWidth && levelResult == 1)
        {
            GameLevel.playerX += 3;
            if(GameLevel.playerX >= GameCanvas.screenWidth)
            {
                // scrollStep is no longer -1, so the next frame skips the slide and starts the
                // curtain at width 0.
                this.scrollStep = 0;
            }
            GameLevel.gunDir = 0;
            return;
        }
        final int step = 3;
        // For a 240 px wide screen: 240/2/3+4 = 44 frames. The two bars meet in the middle after
        // 40 frames and stay closed for 4 more before the state changes.
        final int steps = GameCanvas.screenWidth/2/step+4;
        // The left bar grows from the left edge, the right bar from the right edge, 3 px per frame
        // each.
        SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 0, 0, this.scrollStep*step, GameCanvas.screenHeight, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, 200);
        SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 0+GameCanvas.screenWidth-this.scrollStep*step, 0, this.scrollStep*step, GameCanvas.screenHeight, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, 201);
        ++this.scrollStep;
        if(this.scrollStep >= steps)
        {
            this.scrollStep = 0;
            SpriteRenderer.clearImageCache();
            if(levelResult == 0)
            {
                GameCanvas.setState(GameCanvas.STATE_LOST_MENU);
            }
            else
            {
                // resetWeapons() reads the already advanced row, so freePoints becomes 2 plus the
                // new row.
                ++ColumnScroller.row;
                // savedProgress only ever rises, so it keeps the highest row reached.
                if(ColumnScroller.row>GameCanvas.savedProgress)
                {
                    GameCanvas.savedProgress = ColumnScroller.row;
                }
                if(ColumnScroller.row >= ColumnScroller.ROW_COUNT)
                {
                    GameCanvas.setState(GameCanvas.STATE_VICTORY);
                }
                else
                {
                    this.resetWeapons();
                    GameCanvas.setState(GameCanvas.STATE_SHOP);
                }
            }
        }
    }

    public void resetWeapons()
    {
        // Every weapon level and the first shield-ball frame go back to 0 before the shop, and the
        // shop then gets the free points.
        for(int i = 0; i<GameLevel.weaponLevels.length; ++i)
        {
            GameLevel.weaponLevels[i] = 0;
        }
        GameLevel.ballFrames[0] = 0;
        // After the first level, row is 1, so freePoints is 3.
        GameCanvas.freePoints = 2+ColumnScroller.row;
    }

    //关卡开始时的开幕动画,并显示关卡号文字
    public void drawLevelIntro()
    {        final int step = 3;        final int steps = GameCanvas.screenWidth/2/step+1;
        ++this.scrollStep;
        if(this.scrollStep <= steps)
        {
            // Each half is screenWidth/2-(scrollStep-1)*3 wide. The right half starts that far
            // right of the centre, so both bars shrink toward their edges and reach width 0 at the
            // last step.
            SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 0, 0, (GameCanvas.screenWidth>>>1)-(this.scrollStep-1)*step, GameCanvas.screenHeight, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, 200);
            SpriteRenderer.queueShape(SpriteRenderer.TYPE_RECT, 0+(GameCanvas.screenWidth>>>1)+(this.scrollStep-1)*step, 0, (GameCanvas.screenWidth>>>1)-(this.scrollStep-1)*step, GameCanvas.screenHeight, true, SpriteRenderer.ANCHOR_TOP_LEFT, 0, 201);
        }
        else
        {
            if(GameLevel.playerX<GameCanvas.screenWidth/4)
            {
                GameLevel.playerX += 3;
            }
            // The intro ends only when the tank has slid in to a quarter of the screen width.
            if(GameLevel.playerX >= GameCanvas.screenWidth/4)
            {
                this.introPlaying = false;
                this.scrollStep = -1;
            }
        }
        // The level number appears once the curtains are half open (scrollStep above 20 for 41
        // steps). It stays up during the slide and disappears when scrollStep becomes -1.
        if(this.scrollStep > steps/2)
        {
            SpriteRenderer.queueText(SpriteRenderer.TYPE_TEXT, "第" + (ColumnScroller.row+1) + "关", GameCanvas.screenWidth>>>1, GameCanvas.screenHeight>>>1, SpriteRenderer.ANCHOR_TOP_CENTER, 16711680, 1);
        }
    }

    public void advance()
    {
        // Logic stops during the intro and after a pass. After a fail (result 0) it keeps running
        // while the curtain closes.
        if(levelResult != 1 && !this.introPlaying)
        {
            this.columns.advanceColumns();
            this.battle.update();
            this.level.movePlayer();
        }
    }

    /**
     * Uses lanes, boss and tankBullets, so it needs allocate() to have run first, which the
     * constructor does.
     */
    public void startLevel(final int row)
    {                                                                            
        final short[][] lanePositions = {                                            
                                     {-70, 15},                                  
                                     {(short)(GameCanvas.screenWidth+60), 15},             
                                     {-150, 35},                                 
                                     {(short)(GameCanvas.screenWidth+100), 35},            
                                     {-50, 55}                                   
                                    };
        // One start position per row. Row 2's y depends on GameCanvas.panelY.
        final short[][] bossStarts = {     
                                     {-83, -5},
                                     {-85, 0},
                                     {-128, (short)(50+GameCanvas.panelY*2)},                               
                                     {-44, 10},                                  
                                     {-132, 14}                               
                                    };
		// Clears the battle clock, pellet flag and bullet list, so the HUD progress marker starts
		// again from 55.
		this.battle.clock = 0;
		this.battle.pelletsReady = false;
		this.battle.bullets.removeAllElements();
        frameCount = 0;
        for(int i = 0; i<lanes.length; ++i)
        {                                                                        
            // Each lane takes the first value of its lanePositions row as y. Lanes alternate mode
            // 0 and 1 and all start at stage 3.
            lanes[i].y = lanePositions[i][0];
            // Only the even indices are used (14, 30, 48, 70), so at most 4 lanes fit in
            // laneHeights.
            lanes[i].x = laneHeights[i<<1];
            lanes[i].mode = i%2;
            lanes[i].stage = 3;
			lanes[i].code = laneCodes[i+2];
        }
        for(int i = 0;i<ColumnScroller.columnOffsets.length; i++)
        {
			ColumnScroller.columnOffsets[i] = 0;
        }
        // row must be 0 to 4 to index bossStarts.
        boss.x = bossStarts[row][0];
        boss.y = bossStarts[row][1];
        // Boss lives grow by 80 per row, e.g. 240 at row 0 and 400 at row 2. drawHud() uses the
        // same formula for the bar outline.
        boss.lives = BOSS_LIFE+ColumnScroller.row*80;
        boss.slots[0].active = 0;
        boss.slots[1].active = 0;
		GameLevel.rewards[3] = -1;
		GameLevel.rewards[7] = -1;
		this.level.particles.removeAllElements();
        // Gives 23, so the first frame takes the normal branch of update().
        GameLevel.health = healthPerLife*maxLives-1;
        GameLevel.atomBombs = 3;
        this.level.resetTank(-40);
		this.level.nextColumn = null;
        GameLevel.nextColumn = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        for(int i = 0; i<tankBullets.length; ++i)
        {
            for(int j = 0; j<tankBullets[i].length; ++j)
            {
                tankBullets[i][j].active = false;
            }
        }
		// The intro starts from a fully closed curtain with scrollStep 0. Setting result -1 turns
		// input and the end checks back on.
		this.introPlaying = true;
		this.scrollStep = 0;
		levelResult = -1;
    }

    /**
     * Called from the constructor. Each new GameScreen replaces the static arrays, boss and
     * missile with fresh objects.
     */
    public void allocate()
    {
        for(int i = 0; i<tankBullets.length; ++i)
        {
            for(int j = 0; j<tankBullets[i].length; ++j)
            {
                tankBullets[i][j] = new Tile();
            }
        }
        // Four lanes fit within lanePositions, laneHeights and laneCodes as startLevel
        // indexes them.
        GameScreen.lanes = new LaneState[4];
        for(int i = 0; i<lanes.length; ++i)
        {
            GameScreen.lanes[i] = new LaneState();
        }
        for(int i = 0; i<sparks.length; ++i)
        {
            // The two sparks get phases 0 and 1.
            sparks[i] = new Ticker();
            sparks[i].phase = i;
        }
        // The boss's two slots and 2 by 3 pellet slots are created here; startLevel() only resets
        // their values.
        GameScreen.boss = new Player();
        boss.slots[0] = new Slot();
        boss.slots[1] = new Slot();
        for(int i = 0; i<2; ++i)
        {
            for(int j = 0;j<3; j++)
            {
                boss.pellets[i][j] = new Slot();
            }
        }
		GameScreen.missile = new Tile();
    }

	/**
	 * Used for the boss: lives holds its hit points, which startLevel() sets and drawHud() draws
	 * as a bar.
	 */
	class Player
	{
		int x;
		int y;
		int dir;
		int lives;
		Slot[] slots = new Slot[2];
		Slot[][] pellets = new Slot[2][3];
	}
	
	class Slot
	{
        int x;
		int y;
		int xStep;
		/**
		 * An int flag: startLevel() turns a slot off by setting it to 0.
		 */
		int active;
		int yStep;
		int delay;
		int state;
	}
	
	class Tile
	{
		int x;
		int y;
		/**
		 * startLevel() clears this on every tank bullet.
		 */
		boolean active;
	}
	
	class Ticker
	{
        int x;
		int y;
		/**
		 * allocate() sets this to the spark's index.
		 */
		int phase;
	}
	
	class LaneState
	{
		int mode;
		int code;
		int y;
		/**
		 * startLevel() sets this from the even entries of laneHeights.
		 */
		int x;
        int stage;
	}
}
