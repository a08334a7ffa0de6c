//游戏主画面类:游戏初始化与主循环。
public final class GameScreen
{
    ColumnScroller columns;
    public static Tile[][] gridTiles = new Tile[9][7];
    public static Tile matrixTile;
    public static Ticker[] tickerSlots = new Ticker[2];
    public static LaneState[] laneSlots;
    public static int spawnTotal;
    public static Player playerState;
	BattleScene battle;
    int scrollStep = 0;
	boolean scrolling;
    static byte waveLength = 4;
    static byte comboRequired = 6;
    //-1:进行中, 0:失败, 1:过关
    static byte levelResult;
    public static final int BASE_X = 240;
	static byte[] laneSpawnCounts = {71, 30, 50, 71, 40, 60, 20, 40, 30, 71};
    static byte[] laneDelays = {14, 20, 30, 41, 48, 60, 70, 80};
	GameLevel timer;

    public GameScreen()
    {
        this.columns = new ColumnScroller(GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.battle = new BattleScene(this);
		this.timer = new GameLevel(this);
        allocate();
    }

    public void handleInput(final int key)
    {
		this.timer.resetInput(key);
    }

    public void onTick(final int key)
    {
        // Keys are ignored while the intro plays and after the level ends.
        if(levelResult == -1 && !this.scrolling)
		{
            this.timer.handleKey(key);
        }
    }

    public void update()
    {
        this.columns.refresh();
        if(GameLevel.state>0)
        {
            if(GameLevel.state%waveLength==0)
            {
                // Runs once for each multiple of waveLength. The decrement below moves state off
                // the multiple, so the next frame takes the normal branch.
                this.timer.startLevel(5);
                --GameLevel.state;
                this.timer.run2();
                this.battle.runScene();
                this.timer.run3();
                this.timer.run4();
            }
            else
            {
                this.timer.renderStatus();
                this.timer.run2();
                this.battle.runScene();
                this.timer.renderFocus();
                this.timer.renderCritters();
                this.timer.updateFlash(GameLevel.focusRow);
                final int shotsX = GameLevel.focusX + 14;
                final int shotsY = GameLevel.baseY - 5;
                this.timer.updateBullets(shotsX, shotsY);
                this.timer.drawGroups();
                this.timer.run3();
                this.timer.run4();
            }
        }
        this.drawHud();
        this.timer.drawColumns();
        // The counter running out gives result 0 (fail), and lives reaching zero gives 1 (pass).
        // Moving focusX to -500 puts the focus off screen.
        if(GameLevel.state<=0 && levelResult == -1)
        {
            levelResult = 0;
            GameLevel.focusX = -500;
        }
        else if(playerState.lives<=0 && levelResult == -1)
        {
            levelResult = 1;
        }
        if(levelResult != -1)
        {
            this.battle.runScene();
            this.drawLanes();
        }
        if(this.scrolling)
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
            // The bar is drawn as two 52 px halves, placed at x 55 and x 107.
            SpriteRenderer.queueImageRegion(50, 55+(barWidth+5)/2*i, 4, 14, 0, (barWidth+5)/2, 9, 20, i == 0 ? (byte)0 : (byte)1, 100);
        }
        final int progress = Math.min(BattleScene.frameCount, 1800);
        // This moves 1 px every 18 frames (1800/100). Capping at 1800 keeps the marker within the
        // 100 px bar, at x 55 to 155.
        SpriteRenderer.queueImageRegion(50, 55+progress/(1800/barWidth), 5, 10, 0, 5, 6, 20, (byte)0, 100);
        SpriteRenderer.queueImageRegion(50, 6, 2, 0, 0, 10, 9, 20, (byte)0, 100);
        // The wave digit is chosen by row offset, e.g. a state of 23 gives 23/4+1 = 6, so y offset
        // 36.
        SpriteRenderer.queueImageRegion(33, 20, 4, 0, 6*(GameLevel.state/waveLength+1), 5, 5, 20, (byte)0, 100);
        if(GameCanvas.displayMode == 10 && playerState.lives>0)
        {
            // The background is one pixel wider than a full bar: for row 0 it is 240/8+1 = 31 px,
            // and full lives fill 30 px.
            SpriteRenderer.queueShape((byte)1, 54, 17, (BASE_X+ColumnScroller.row*80)/8+1, 10, false, 20, 0, 200);
            SpriteRenderer.queueShape((byte)1, 55, 18, playerState.lives/8, 9, true, 20, 16711680, 200);
        }
    }

    //关卡结束时的合幕动画,结束后切换到下一状态
    public void drawLanes()
    {
        // scrollStep -1 is set at the end of the intro. After a pass, the focus first slides right
        // 3 px per frame until it leaves the screen, and only then does the curtain start closing.
        if(this.scrollStep == -1 && GameLevel.focusX<GameCanvas.screenWidth && levelResult == 1)
        {
            GameLevel.focusX += 3;
            if(GameLevel.focusX >= GameCanvas.screenWidth)
            {
                this.scrollStep = 0;
            }
            GameLevel.focusRow = 0;
            return;
        }
        final int step = 3;
        // For a 240 px wide screen this is 40+4 = 44 frames. The two panels meet at frame 40 and
        // stay shut for the last 4.
        final int steps = GameCanvas.screenWidth/2/step+4;
        SpriteRenderer.queueShape((byte)1, 0, 0, this.scrollStep*step, GameCanvas.screenHeight, true, 20, 0, 200);
        SpriteRenderer.queueShape((byte)1, 0+GameCanvas.screenWidth-this.scrollStep*step, 0, this.scrollStep*step, GameCanvas.screenHeight, true, 20, 0, 201);
        ++this.scrollStep;
        if(this.scrollStep >= steps)
        {
            this.scrollStep = 0;
            // Cached images are released before the state changes.
            SpriteRenderer.releaseCachedImages();
            if(levelResult == 0)
            {
                GameCanvas.setState((byte)21);
            }
            else
            {
                // resetProgress() reads the already advanced row, so freePoints becomes 2 plus the
                // new row.
                ++ColumnScroller.row;
                if(ColumnScroller.row>GameCanvas.savedProgress)
                {
                    GameCanvas.savedProgress = ColumnScroller.row;
                }
                if(ColumnScroller.row >= ColumnScroller.ROW_STEP)
                {
                    GameCanvas.setState((byte)13);
                }
                else
                {
                    this.resetProgress();
                    GameCanvas.setState((byte)4);
                }
            }
        }
    }

    public void resetProgress()
    {
        for(int i = 0; i<GameLevel.counters.length; ++i)
        {
            GameLevel.counters[i] = 0;
        }
        GameLevel.totals[0] = 0;
        GameCanvas.freePoints = 2+ColumnScroller.row;
    }

    //关卡开始时的开幕动画,并显示关卡号文字
    public void drawLevelIntro()
    {        final int step = 3;        final int steps = GameCanvas.screenWidth/2/step+1;
        ++this.scrollStep;
        if(this.scrollStep <= steps)
        {
            SpriteRenderer.queueShape((byte)1, 0, 0, (GameCanvas.screenWidth>>>1)-(this.scrollStep-1)*step, GameCanvas.screenHeight, true, 20, 0, 200);
            SpriteRenderer.queueShape((byte)1, 0+(GameCanvas.screenWidth>>>1)+(this.scrollStep-1)*step, 0, (GameCanvas.screenWidth>>>1)-(this.scrollStep-1)*step, GameCanvas.screenHeight, true, 20, 0, 201);
        }
        else
        {
            if(GameLevel.focusX<GameCanvas.screenWidth/4)
            {
                GameLevel.focusX += 3;
            }
            // The intro ends only when the focus has slid in to a quarter of the screen width.
            if(GameLevel.focusX >= GameCanvas.screenWidth/4)
            {
                this.scrolling = false;
                this.scrollStep = -1;
            }
        }
        // The level number appears once the curtain is half open.
        if(this.scrollStep > steps/2)
        {
            SpriteRenderer.queueText((byte)4, "第" + (ColumnScroller.row+1) + "关", GameCanvas.screenWidth>>>1, GameCanvas.screenHeight>>>1, 17, 16711680, 1);
        }
    }

    public void clearAll()
    {
        // The world stops updating during the intro and after a pass.
        if(levelResult != 1 && !this.scrolling)
        {
            this.columns.advance();
            this.battle.updateScene();
            this.timer.movePlayer();
        }
    }

    public void startLevel(final int difficulty)
    {                                                                            
        final short[][] lanePositions = {                                            
                                     {-70, 15},                                  
                                     {(short)(GameCanvas.screenWidth+60), 15},             
                                     {-150, 35},                                 
                                     {(short)(GameCanvas.screenWidth+100), 35},            
                                     {-50, 55}                                   
                                    };
        final short[][] playerStarts = {     
                                     {-83, -5},
                                     {-85, 0},
                                     {-128, (short)(50+GameCanvas.panelY*2)},                               
                                     {-44, 10},                                  
                                     {-132, 14}                               
                                    };
		this.battle.frameCount = 0;
		this.battle.initialized = false;
		this.battle.bullets.removeAllElements();
        spawnTotal = 0;
        for(int i = 0; i<laneSlots.length; ++i)
        {                                                                        
            laneSlots[i].position = lanePositions[i][0];
            // Only the even indices are used (14, 30, 48, 70), so at most 4 lanes fit in
            // laneDelays.
            laneSlots[i].delay = laneDelays[i<<1];
            laneSlots[i].offset = i%2;
            laneSlots[i].size = 3;
			// Counts are taken from indices 2 to 5 (50, 71, 40, 60).
			laneSlots[i].spawnCount = laneSpawnCounts[i+2];
        }
        for(int i = 0;i<ColumnScroller.columnOffsets.length; i++)
        {
			ColumnScroller.columnOffsets[i] = 0;
        }
        // difficulty must be 0 to 4 to index playerStarts.
        playerState.level = playerStarts[difficulty][0];
        playerState.speed = playerStarts[difficulty][1];
        // The life pool grows 80 per row, e.g. 240 on row 0 and 400 on row 2. The HUD bar is
        // scaled from the same formula.
        playerState.lives = BASE_X+ColumnScroller.row*80;
        playerState.slots[0].frames = 0;
        playerState.slots[1].frames = 0;
		GameLevel.shots[3] = -1;
		GameLevel.shots[7] = -1;
		this.timer.activeItems.removeAllElements();
        // Start the countdown at 4*6-1 = 23. update() takes the wave branch at 20, 16, 12, 8 and
        // 4, and the level fails once it reaches 0.
        GameLevel.state = waveLength*comboRequired-1;
        GameLevel.elevation = 3;
        this.timer.startLevel(-40);
		this.timer.tallies = null;
        GameLevel.tallies = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        for(int i = 0; i<gridTiles.length; ++i)
        {
            for(int j = 0; j<gridTiles[i].length; ++j)
            {
                gridTiles[i][j].occupied = false;
            }
        }
		this.scrolling = true;
		this.scrollStep = 0;
		levelResult = -1;
    }

    /**
     * This must run before startLevel, which writes into these objects. The arrays are static, so
     * each new GameScreen replaces them.
     */
    public void allocate()
    {
        for(int i = 0; i<gridTiles.length; ++i)
        {
            for(int j = 0; j<gridTiles[i].length; ++j)
            {
                gridTiles[i][j] = new Tile();
            }
        }
        // Four lanes fit within lanePositions, laneDelays and laneSpawnCounts as startLevel
        // indexes them.
        GameScreen.laneSlots = new LaneState[4];
        for(int i = 0; i<laneSlots.length; ++i)
        {
            GameScreen.laneSlots[i] = new LaneState();
        }
        for(int i = 0; i<tickerSlots.length; ++i)
        {
            tickerSlots[i] = new Ticker();
            tickerSlots[i].index = i;
        }
        GameScreen.playerState = new Player();
        playerState.slots[0] = new Slot();
        playerState.slots[1] = new Slot();
        for(int i = 0; i<2; ++i)
        {
            for(int j = 0;j<3; j++)
            {
                playerState.grid[i][j] = new Slot();
            }
        }
		GameScreen.matrixTile = new Tile();
    }

	class Player
	{
		int level;
		int speed;
		int counter;
		int lives;
		Slot[] slots = new Slot[2];
		Slot[][] grid = new Slot[2][3];
	}
	
	class Slot
	{
        int x;
		int y;
		int kind;
		int frames;
		int color;
		int delay;
		int state;
	}
	
	class Tile
	{
		int x;
		int y;
		boolean occupied;
	}
	
	class Ticker
	{
        int count;
		int limit;
		int index;
	}
	
	class LaneState
	{
		int offset;
		int spawnCount;
		int position;
		int delay;
        int size;
	}
}
