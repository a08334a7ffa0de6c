import java.util.Vector;

public class GameLevel
{
	public static GameScreen game;

	public static int playerX;
	public static int baseY;
	public static byte moveDir;
	public static byte turnDir;
	public static byte gunDir;
	public static byte planeRects[][] =
	{
		{ 0, 0, 55, 21 }, { 55, 0, 54, 18 }, { 0, 21, 51, 14 },
		{ 51, 20, 58, 18 }, { 0, 35, 37, 16 }, { 37, 38, 59, 13 },
		{ 0, 0, 43, 16 }
	};
	public static byte effectFrames[][][] =
	{
		{ { 18, 20, 11, 10 }, { 0, 0, 16, 14 }, { 0, 20, 18, 16 },
				{ 16, 0, 22, 20 } },
		{ { 0, 0, 46, 42 }, { 46, 0, 44, 42 }, { 90, 0, 34, 42 },
				{ 0, 0, 0, 0 } },
		{ { 0, 0, 21, 21 }, { 0, 22, 25, 42 }, { 24, 0, 30, 24 },
				{ 25, 25, 20, 35 } },
		{ { 0, 0, 16, 28 }, { 18, 0, 29, 28 }, { 48, 0, 37, 28 },
				{ 85, 0, 37, 28 } }
	};
	public static int ballPoints[][] = new int[3][3];
	public static byte ballFrames[] = new byte[3];
	static byte stepSize = 3;
	public static int health;
	public static byte weaponLevels[] = new byte[3];
	public static byte rowOffset;
	public static boolean atomPending;
	public static long lastTurnTime;
	/**
	 * Twelve values per gunDir, for rows 0 to 8. The first six (x offset, y offset, source x,
	 * source y, width, height) are used by drawPlayer and the next six by drawPlayerFlicker.
	 */
	short spriteSpec[] =
	{ 2, -7, 0, 0, 36, 9, 30, -10, 145, 19, 17, 20, 3, -13, 36, 0, 29, 15, 25,
			-20, 145, 19, 17, 20, 3, -15, 66, 0, 27, 17, 20, -20, 145, 19, 17,
			20, 4, -17, 95, 0, 25, 19, 15, -25, 145, 19, 17, 20, 3, -18, 119, 0,
			26, 21, 10, -30, 145, 19, 17, 20, 3, -16, 0, 10, 25, 19, 5, -25,
			145, 19, 17, 20, 3, -12, 64, 19, 25, 17, 0, -20, 145, 19, 17, 20, 3,
			-11, 91, 20, 24, 13, -5, -20, 145, 19, 17, 20, 0, -6, 115, 21, 29,
			8, -10, -10, 145, 19, 17, 20 };

	static int atomBombs = 3;
	/**
	 * Two reward slots of four values each: x, y, speedTable index and state. State 1 means in
	 * flight and -1 means spent; slot 0 draws image 34 and slot 1 image 35.
	 */
	static short rewards[] = new short[8];
	boolean hitFlag;

	public Vector particles = new Vector();
	public static int bulletStarts[][];
	static int nextColumn[] =
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * One line per gunDir, from (playerX + x1, y1) to (playerX + x2, y2), with the far end 800
	 * units out along x or y. The nine lines run from right through straight up to left. y is
	 * absolute, not relative to baseY.
	 */
	static int laserLines[][] =
	{ { 37, 178, 837, 178 }, { 30, 170, 830, -230 }, { 28, 166, 828, -634 },
			{ 21, 166, 421, -634 }, { 17, 164, 17, -636 },
			{ 12, 162, -388, -638 }, { 8, 166, -792, -634 },
			{ 5, 173, -795, -227 }, { -1, 178, -801, 178 } };

	int atomFrame;
	byte atomImages[] =
	{ 0, 0, 1, 1, 2, 2, 3, 3 };
	byte atomYOffsets[] =
	{ 10, 15, 12, 22, 15, 18, 50, 55 };

	public GameLevel( GameScreen game )
	{
		// game and baseY are static, so building another GameLevel rebinds them for every
		// instance.
		this.game = game;

		this.baseY = GameCanvas.screenHeight - 25;

		// Built here rather than in the field because the spawn heights follow baseY.
		bulletStarts = new int[][]
		{ { 37, baseY - 6 }, { 30, baseY - 16 }, { 28, baseY - 23 },
				{ 21, baseY - 25 }, { 17, baseY - 35 }, { 5, baseY - 30 },
				{ 4, baseY - 18 }, { 3, baseY - 13 }, { -1, baseY - 6 } };
	}

	public void movePlayer()
	{
		if ( moveDir == 1 )
		{
			playerX += stepSize;
			// playerX stays within 0 to 94 + panelX * 2.
			if ( playerX >= 94 + GameCanvas.panelX * 2 )
			{
				playerX = 94 + GameCanvas.panelX * 2;
			}
		}
		else if ( moveDir == -1 )
		{
			playerX -= stepSize;
			if ( playerX <= 0 )
			{
				playerX = 0;
			}
		}
	}

	public void handleKey( int keyCode )
	{
		switch ( keyCode )
		{
		case GameCanvas.KEY_LEFT:
		case GameCanvas.KEY_4:
			moveDir = -1;
			break;

		case GameCanvas.KEY_RIGHT:
		case GameCanvas.KEY_6:
			moveDir = 1;
			break;

		case GameCanvas.KEY_UP:
		case GameCanvas.KEY_2:
			turnDir = 1;
			break;

		case GameCanvas.KEY_DOWN:
		case GameCanvas.KEY_8:
			turnDir = -1;
			break;

		// Key 5 spends an atom bomb and is refused while the last one is still running.
		case GameCanvas.KEY_5:
			if ( atomBombs > 0 && GameCanvas.state == GameCanvas.STATE_GAME
					&& !atomPending )
			{
				atomPending = true;
				atomBombs--;
			}
			break;
		}
	}

	/**
	 * keyCode is ignored: any release stops both movement and gun turning, and restarts the 200
	 * ms delay.
	 */
	public void resetInput( int keyCode )
	{
		moveDir = 0;
		turnDir = 0;
		lastTurnTime = System.currentTimeMillis();
	}

	public void drawPlayer()
	{
		SpriteRenderer
				.queueImageRegion(
						52,
						playerX
								+ this.spriteSpec[gunDir * 12],
						baseY
								+ this.spriteSpec[gunDir * 12 + 1],
						this.spriteSpec[gunDir * 12 + 2],
						this.spriteSpec[gunDir * 12 + 3],
						this.spriteSpec[gunDir * 12 + 4],
						this.spriteSpec[gunDir * 12 + 5],
						20, (byte) 0, 100 );

		animateSparks();
		SpriteRenderer.queueImageRegion( 52, playerX,
				baseY,
				30,
				14,
				34,
				25,
				20, (byte) 0, 100 );
	}

	public void updateRewards()
	{

		int images[] =
		{ 34, 35 };
		for ( int i = 0; i < 2; i++ )
		{
			if ( rewards[i * 4 + 3] == 1 )
			{
				SpriteRenderer.queueImage( images[i], rewards[i * 4 + 0],
						rewards[i * 4 + 1],
						20,
						(byte) 0, 100 );
				// No catch is possible while health is 0 or below.
				if ( ( health > 0 )
						&& SpriteRenderer.overlaps( playerX, baseY + 10, 34,
								25, rewards[i * 4 + 0], rewards[i * 4 + 1], 15, 14 ) )
				{
					rewards[i * 4 + 3] = -1;
					if ( i == 0 )
					{
						// Catching slot 0 jumps health to the last tick of a later cycle: two
						// cycles ahead, capped at maxLives cycles. With healthPerLife 10, maxLives
						// 5 and health 25, the result is min(2 + 2, 5) * 10 - 1 = 39.
						health = Math
								.min( health
										/ game.healthPerLife
										+ 2,
										game.maxLives )
								* game.healthPerLife - 1;
					}
					else
					{
						if ( atomBombs < 3 )
						{
							atomBombs++;
						}
					}
				}
				if ( rewards[i * 4 + 1] + 15 >= game.battle.level_y )
				{
					rewards[i * 4 + 3] = -1;
				}
				else if ( rewards[i * 4] <= 0
						&& game.battle.speedTable[rewards[i * 4 + 2]] < 0 )
				{
					rewards[i * 4 + 0] = 0;
					rewards[i * 4 + 2] = (short) ( game.battle.speedTable.length - 1 );
				}
				else if ( rewards[i * 4] >= GameCanvas.screenWidth - 15
						&& game.battle.speedTable[rewards[i * 4 + 2]] > 0 )
				{
					rewards[i * 4 + 0] = (short) ( GameCanvas.screenWidth - 15 );
					rewards[i * 4 + 2] = (short) ( game.battle.speedTable.length - 1 );
				}
				rewards[i * 4 + 0] += game.battle.speedTable[rewards[i * 4 + 2]];
				rewards[i * 4 + 1] += 2;
			}
		}
		if ( GameCanvas.state == GameCanvas.STATE_GAME )
		{
			for ( int i = 0; i < atomBombs; i++ )
			{
				// Remaining atom bombs are shown as image 35, spaced 17 pixels apart.
				SpriteRenderer.queueImage( images[1], 2 + i * 17, 15,
						20,
						(byte) 0, 100 );
			}
		}
	}

	public void drawPlayerFlicker()
	{
		if ( game.frameCount % 2 == 0 )
		{
			SpriteRenderer.queueImageRegion(
					52,
					playerX
							+ this.spriteSpec[6 + gunDir * 12],
					baseY
							+ this.spriteSpec[6 + gunDir * 12 + 1],
					this.spriteSpec[6 + gunDir * 12 + 2],
					this.spriteSpec[6 + gunDir * 12 + 3],
					this.spriteSpec[6 + gunDir * 12 + 4],
					this.spriteSpec[6 + gunDir * 12 + 5],
					20, (byte) 0, 100 );
		}
	}

	public void drawGround()
	{
		// Tiles 24 wide are laid leftward starting at playerX - 14; with playerX 50 they land at
		// 36, 12 and -12. The do-while always draws at least one tile.
		int i = playerX + 10 - 24;
		do
		{
			SpriteRenderer.queueImage( 44
					+ game.columns.row, i, baseY + 15,
					20,
					(byte) 0, 100 );
			i -= 24;
		}
		while ( i >= -24 );
	}

	public void animateSparks()
	{
		byte offsets[][] =
		{ { 0, 97 }, { -4, 92 }, { -9, 107 }, { -2, 117 }, };
		if ( gunDir <= 4 )
		{
			for ( int i = 0; i < game.sparks.length; i++ )
			{
				SpriteRenderer.queueImageRegion(
						52,
						game.sparks[i].x + 2, ( GameCanvas.panelY * 2
								+ game.sparks[i].y - 1 ), 162, 18, 7, 6,
						20, (byte) 0, 100 );
				// x steps 1, 2, 3, 0. On wrapping, the spark restarts at the player, and offsets
				// then move it and set its height.
				game.sparks[i].phase++;
				if ( game.sparks[i].phase == 4 )
				{
					game.sparks[i].phase = 0;
					game.sparks[i].x = playerX;
				}
				game.sparks[i].x += offsets[game.sparks[i].phase][0];
				game.sparks[i].y = offsets[game.sparks[i].phase][1];
			}
		}
		else
		{
			// mirrored sparks for the rows facing the other way
			for ( int i = 0; i < game.sparks.length; i++ )
			{
				SpriteRenderer.queueImageRegion(
						52,
						game.sparks[i].x - 4, GameCanvas.panelY * 2
								+ game.sparks[i].y - 2, 162, 18, 7, 6,
						20, (byte) 1, 100 );
				game.sparks[i].phase++;
				if ( game.sparks[i].phase == 4 )
				{
					game.sparks[i].phase = 0;
					game.sparks[i].x = playerX + 32;
				}
				game.sparks[i].x -= offsets[game.sparks[i].phase][0];
				game.sparks[i].y = offsets[game.sparks[i].phase][1];
			}
		}
	}

	public void updateShieldBalls( int x, int y )
	{
		byte offsets[] =
		{ 15, 0, 11, 9, 2, 14, -7, 12, -14, 5, -14, -5, -7, -12, 2, -14, 11, -9 };
		// weaponLevels[2] must not exceed 3, the size of ballPoints and ballFrames.
		for ( int s = 0; s < weaponLevels[2]; s++ )
		{
			ballFrames[s]++;
			// ballFrames runs 0 to 17, and / 2 * 2 maps it to an even offset index from 0 to 16.
			// Each of the nine orbit points is held for two frames.
			ballFrames[s] %= 18;
			ballPoints[s][0] =
					x + offsets[ballFrames[s] / 2
							* 2 + 0];
			ballPoints[s][1] =
					y + offsets[ballFrames[s] / 2
							* 2 + 1];
			SpriteRenderer.queueImage( 43,
					ballPoints[s][0], ballPoints[s][1],
					20,
					(byte) 0, 100 );
			switch ( GameCanvas.state )
			{
			case GameCanvas.STATE_GAME:
				for ( int i = 0; i < game.battle.bullets.size(); i++ )
				{
					int shot[] = (int[]) game.battle.bullets.elementAt( i );

					if ( SpriteRenderer.overlaps(
							shot[0],
							shot[1],
							game.battle.bulletFrames[shot[3] % 10][2],
							game.battle.bulletFrames[shot[3] % 10][3],
							ballPoints[s][0], ballPoints[s][1], 10, 10 ) )
					{
						spawnEffect( shot[0]
								+ game.battle.bulletFrames[shot[3] % 10][2] / 2,
								shot[1]
										+ game.battle.bulletFrames[shot[3] % 10][2],
								0 );
						// Stepping i back after removeElementAt stops the element that shifted
						// into slot i from being skipped.
						game.battle.bullets.removeElementAt( i );
						i--;
					}
				}
				break;

			case GameCanvas.STATE_BOSS:
				hitBossShots( ballPoints[s][0], ballPoints[s][1], 10, 10 );
				break;
			}
		}
	}

	public void resetTank( int xPos )
	{
		moveDir = 0;
		turnDir = 0;
		playerX = xPos;
		gunDir = 0;
		lastTurnTime = System.currentTimeMillis();
		nextColumn = null;
		nextColumn = new int[]
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	public void updateBullets()
	{
		updateGun();

		for ( int i = 0; i < game.tankBullets.length; i++ )
		{
			for ( int j = 0; j < game.tankBullets[i].length; j++ )
			{

				if ( game.tankBullets[i][j].active )
				{
					moveBullet( i, j );

					checkHits( i, j, game.tankBullets[i][j].x,
							game.tankBullets[i][j].y );

					SpriteRenderer.queueImageRegion(
							52,
							game.tankBullets[i][j].x,
							game.tankBullets[i][j].y, 13, 29, 8, 8,
							20, (byte) 0, 100 );
				}
			}
		}
	}

	public void checkHits( int i, int j, int x, int y )
	{
		hitFlag = false;
		// Only points right of the left edge, left of the right edge and below the top are tested.
		if ( x > 0 && x < GameCanvas.screenWidth && y > 0 )
		{
			if ( GameCanvas.state == GameCanvas.STATE_BOSS )
			{
				if ( SpriteRenderer.overlaps(
						game.boss.x
								+ game.battle.bossHitboxes[game.columns.row * 4],
						game.boss.y
								+ game.battle.bossHitboxes[game.columns.row * 4 + 1],
						game.battle.bossHitboxes[game.columns.row * 4 + 2],
						game.battle.bossHitboxes[game.columns.row * 4 + 3], x,
						y, 8, 8 ) )
				{
					game.level.spawnEffect( x, y + 4, 0 );
					game.boss.lives--;
					dropReward( GameCanvas.screenWidth / 2 - 8, 50,
							game.battle.speedTable.length - 1 );
					game.tankBullets[i][j].active = false;
				}
				hitFlag = hitBossShots( x, y, 8, 8 );
				if ( hitFlag )
				{
					game.tankBullets[i][j].active = false;
				}
			}
			else if ( GameCanvas.state == GameCanvas.STATE_GAME )
			{
				for ( int k = 0; k < game.lanes.length; k++ )
				{
					if ( game.lanes[k].stage > 1 )
					{
						// tile = code / 10 - 1 indexes the seven planeRects rows, so a lane's code
						// must be 10 to 79; code 35 gives tile 2.
						int tile = game.lanes[k].code / 10 - 1;
						if ( SpriteRenderer
								.overlaps(
										game.lanes[k].y,
										game.lanes[k].x,
										planeRects[tile][2],
										planeRects[tile][3], x, y,
										8, 8 ) )
						{
							// the hit must also fall within the middle half of the sprite
							if ( SpriteRenderer
									.overlaps(
											game.lanes[k].y + planeRects[tile][2] / 4,
											game.lanes[k].x,
											planeRects[tile][2] / 2,
											planeRects[tile][3],
											x, y, 8, 8 ) )
							{
								int laserX =
										game.lanes[k].y
												+ planeRects[tile][2] / 2;
								spawnEffect( laserX,
										game.lanes[k].x + planeRects[tile][3]
												* 3 / 2, 1 );
								game.lanes[k].stage = 1;
								// tile + mode * 7 becomes a speedTable index in
								// updateRewards, so speedTable must be long enough for it.
								dropReward( laserX,
										game.lanes[k].x + planeRects[tile][3]
												* 3 / 2,
										game.lanes[k].code / 10 - 1
												+ game.lanes[k].mode
												* 7 );
								game.tankBullets[i][j].active = false;
							}
						}
					}
				}
				for ( int k = 0; k < game.battle.bullets.size(); k++ )
				{
					int shot[] = (int[]) game.battle.bullets.elementAt( k );

					if ( SpriteRenderer.overlaps(
							shot[0],
							shot[1],
							game.battle.bulletFrames[shot[3] % 10][2],
							game.battle.bulletFrames[shot[3] % 10][3],
							x, y, 8, 8 ) )
					{
						spawnEffect( shot[0]
								+ game.battle.bulletFrames[shot[3] % 10][2] / 2,
								shot[1]
										+ game.battle.bulletFrames[shot[3] % 10][2],
								0 );
						game.battle.bullets.removeElementAt( k );
						k--;

						game.tankBullets[i][j].active = false;
					}
				}
			}
		}
	}

	private boolean hitBossShots( int x, int y, int w, int h )
	{
		// This local flag is separate from the field hitFlag.
		boolean hitFlag = false;
		switch ( game.columns.row )
		{
		case 0:
			for ( int d = 0; d < 2; d++ )
			{
				// Both pieces are tested at slots[0]'s position, with the second shifted right by
				// shotSpacing[0]. Only pieces with active 1 count.
				if ( game.boss.slots[d].active == 1 && SpriteRenderer
						.overlaps(
								game.boss.slots[0].y
										+ d
										* game.battle.shotSpacing[0],
								game.boss.slots[0].x,
								5,
								17,
								x, y, w, h ) )
				{
					spawnEffect(
							game.boss.slots[0].y
									+ d
									* game.battle.shotSpacing[game.columns.row]
									+ 2,
							game.boss.slots[0].x
									+ 15,
							0 );
					game.boss.slots[d].active = 0;
					hitFlag = true;
				}
			}
			break;

		case 1:
			for ( int d = 0; d < 2; d++ )
			{
				for ( int e = 0; e < 3; e++ )
				{
					if ( SpriteRenderer.overlaps(
							game.boss.pellets[d][e].y,
							game.boss.pellets[d][e].x,
							4,
							4,
							x, y, w, h ) )
					{
						game.level.spawnEffect(
								game.boss.pellets[d][e].y,
								game.boss.pellets[d][e].x + 4,
								0 );
						// A hit cell is moved to offscreenX instead of being deactivated.
						game.boss.pellets[d][e].y =
								game.battle.offscreenX;
						hitFlag = true;
					}
				}
			}
			break;

		case 2:
			for ( int d = 0; d < 2; d++ )
			{
				if ( game.boss.slots[d].active == 1 )
				{
					if ( game.boss.slots[d].xStep == 3 )
					{
						if ( SpriteRenderer.overlaps(
								game.boss.slots[d].y,
								game.boss.slots[d].x,
								6,
								10,
								x, y, w, h ) )
						{
							game.level.spawnEffect(
									game.boss.slots[d].y + 3,
									game.boss.slots[d].x
											+ 10,
									0 );
							game.boss.slots[d].active = 0;
							hitFlag = true;
						}
					}
				}
			}
			break;

		case 3:
			for ( int d = 0; d < 2; d++ )
			{
				if ( game.boss.slots[d].active == 1 )
				{
					int pieceHeight = 29;
					int pieceWidth = 46;
					int numStrips = 18;
					// test the piece strip by strip, from the last strip back
					for ( int e = numStrips - 1; e >= 0; e-- )
					{
						// Integer division makes each strip 46 / 18 = 2 wide and 29 / 18 = 1 high,
						// so for e = 17 the strip starts 17 * 46 / 18 = 43 to the right.
						int stripX =
								game.boss.slots[d].x + e * pieceWidth
										/ numStrips;
						if ( stripX + pieceWidth / numStrips >= y )
						{
							// (3 - (d + 1) * 2) is +1 for d = 0 and -1 for d = 1, so the two
							// pieces slope in opposite directions.
							int stripY =
									game.boss.slots[d].y + pieceHeight * d
											+ ( 3 - ( d + 1 ) * 2 ) * e
											* pieceHeight / numStrips;
							if ( SpriteRenderer.overlaps(
									stripY,
									game.boss.slots[d].x
											+ e * pieceWidth / numStrips,
									pieceHeight / numStrips,
									pieceWidth / numStrips,
									x, y, w, h ) )
							{
								game.level.spawnEffect(
										game.boss.slots[d].y + pieceHeight
												* d
												+ ( 3 - ( d + 1 ) * 2 ) * e
												* pieceHeight / numStrips,
										stripX + pieceWidth / numStrips,
										1 );
								game.boss.slots[d].active = 0;
								hitFlag = true;
								break;
							}
						}
						else
						{
							break;
						}
					}
				}
			}
			break;

		case 4:
			// The beam is live on 11 of every 50 ticks (remainder 0 to 10), as a 20-wide,
			// full-height column at boss.x + 56.
			if ( ( game.frameCount % 50 ) <= 10 )
			{
				if ( SpriteRenderer
						.overlaps(
								game.boss.x
										+ 52
										+ 4,
								0,
								20,
								GameCanvas.screenHeight,
								x, y, w, h ) )
				{
					game.level
							.spawnEffect(
									x + w / 2,
									y + h,
									0 );
					hitFlag = true;
				}
			}
			break;
		}
		return hitFlag;
	}

	public void dropReward( int x, int y, int speedIndex )
	{
		// Slot 0 is refilled only when it is not in flight, not on the last tick of a cycle, and
		// when x lies strictly inside the screen. Otherwise the call leaves it untouched.
		if ( rewards[3] != 1 && ( ( health % game.healthPerLife ) <= game.healthPerLife - 2 )
				&& x > 0 && x < GameCanvas.screenWidth )
		{
			rewards[0] = (short) x;
			rewards[1] = (short) y;
			rewards[2] = (short) speedIndex;
			rewards[3] = 1;
		}
		// Slot 1 is armed only in state 7 and only on every fifteenth frame, and x is not
		// bounds-checked.
		if ( rewards[7] != 1
				&& GameCanvas.state == GameCanvas.STATE_GAME && ( ( game.frameCount % 15 ) == 0 ) && ( ( health % game.healthPerLife ) <= game.healthPerLife - 1 ) )
		{
			rewards[4] = (short) x;
			rewards[5] = (short) y;
			rewards[6] = (short) speedIndex;
			rewards[7] = 1;
		}
	}

	public void drawEffects()
	{
		for ( int i = 0; i < particles.size(); i++ )
		{
			// Each particle is { x, y, frame, type }. type picks both the image (29 + type) and
			// the effectFrames row, and x is the horizontal centre.
			int particle[] = (int[]) particles.elementAt( i );

			SpriteRenderer.queueImageRegion(
					29 + particle[3],
					particle[0] - effectFrames[particle[3]][particle[2]][2]
							/ 2,
					particle[1],
					effectFrames[particle[3]][particle[2]][0],
					effectFrames[particle[3]][particle[2]][1],
					effectFrames[particle[3]][particle[2]][2],
					effectFrames[particle[3]][particle[2]][3],
					36, (byte) 0, 100 );
			particle[2]++;
			if ( ( particle[2] ) == effectFrames[particle[3]].length )
			{
				// A particle is removed once its last frame has been drawn.
				particles.removeElementAt( i );
				i--;
			}

		}
	}

	public void spawnEffect( int x, int y, int type )
	{
		particles.addElement( new int[]
		{ x, y, 0, // frame index
				type } );
	}

	public void moveBullet( int layerIndex, int index )
	{
		// Nine (dx, dy) pairs, one per row: row 0 moves right, row 8 moves left, and the rows
		// between fan through upward directions.
		int movements[] =
		{ 6, 0, 6, -3, 6, -6, 3, -6, 0, -6, -3, -6, -6, -6, -6, -3, -6, 0 };
		// The outermost rows also take the player's step when the player moves their way, so they
		// keep pace with the player.
		if ( layerIndex == 0 && moveDir == 1 )
		{
			game.tankBullets[layerIndex][index].x +=
					movements[layerIndex * 2 + 0] + stepSize;
		}
		else if ( layerIndex == 8 && moveDir == -1 )
		{
			game.tankBullets[layerIndex][index].x +=
					movements[layerIndex * 2 + 0] - stepSize;
		}
		else
		{
			game.tankBullets[layerIndex][index].x += movements[layerIndex * 2 + 0];
		}
		game.tankBullets[layerIndex][index].y +=
				movements[layerIndex * 2 + 1];
		// Bullets in the gun's row are never deactivated at the edges.
		if ( layerIndex != gunDir
				&& ( ( game.tankBullets[layerIndex][index].x >= GameCanvas.screenWidth
						|| game.tankBullets[layerIndex][index].x <= 0 || game.tankBullets[layerIndex][index].y <= 0 ) ) )
		{
			game.tankBullets[layerIndex][index].active = false;
		}
	}

	public void updateGun()
	{
		// A held direction changes gunDir at most once per 200 ms, and gunDir stays within 0
		// to 8.
		if ( turnDir == -1
				&& ( System.currentTimeMillis() - lastTurnTime ) > 200 )
		{
			if ( gunDir != 0 )
			{
				lastTurnTime = System.currentTimeMillis();
				gunDir--;
			}
		}
		else if ( turnDir == 1
				&& ( System.currentTimeMillis() - lastTurnTime ) > 200 )
		{
			if ( gunDir != 8 )
			{
				lastTurnTime = System.currentTimeMillis();
				gunDir++;
			}
		}

		// Every third frame one bullet is placed in the gun's row, with columns reused
		// round-robin. A still-active bullet in that column is overwritten. Wrapping uses row 0's
		// length, so all rows need the same length.
		if ( game.frameCount % 3 == 0 )
		{
			int col = nextColumn[gunDir];

			game.tankBullets[gunDir][col].active = true;
			game.tankBullets[gunDir][col].x =
					playerX + bulletStarts[gunDir][0];
			game.tankBullets[gunDir][col].y =
					bulletStarts[gunDir][1];
			nextColumn[gunDir]++;
			nextColumn[gunDir] %=
					game.tankBullets[0].length;
		}
	}

	public void updateMissile()
	{
		byte frames[][] =
		{ { 9, 0, 7, 8 }, { 16, 0, 6, 8 }, { 22, 0, 7, 6 }, { 29, 0, 5, 5 } };
		// A missile launches once every 50 * (4 - weaponLevels[0]) ticks, so every 100 ticks when
		// weaponLevels[0] is 2. weaponLevels[0] must stay below 4, because 4 makes the modulus zero
		// and throws ArithmeticException.
		if ( GameCanvas.state == GameCanvas.STATE_GAME
				&& !game.introPlaying && weaponLevels[0] > 0
				&& game.frameCount % ( 50 * ( 4 - weaponLevels[0] ) ) == 0 )
		{
			game.missile.active = true;
			game.missile.x = playerX + 10;
			game.missile.y = baseY - 8;
		}
		if ( game.missile.active )
		{
			// Once 25 pixels above baseY, the missile also drifts left one pixel per tick. It is
			// removed once it passes above y = -20.
			if ( game.missile.y < baseY - 25 )
			{
				game.missile.x--;
			}
			game.missile.y -= 2;
			if ( game.missile.y < -20 )
			{
				game.missile.active = false;
			}
		}
		if ( game.missile.active )
		{
			boolean hitFlag = false;
			for ( int k = 0; k < game.lanes.length; k++ )
			{
				if ( game.lanes[k].stage > 1 )
				{
					int tile = game.lanes[k].code / 10 - 1;
					if ( SpriteRenderer
							.overlaps(
									game.lanes[k].y
											+ planeRects[tile][2] / 4,
									game.lanes[k].x,
									planeRects[tile][2] / 2,
									planeRects[tile][3],
									game.missile.x,
									game.missile.y,
									9, 16 ) )
					{
						int laserX =
								game.lanes[k].y
										+ planeRects[tile][2] / 2;
						spawnEffect( laserX,
								game.lanes[k].x + planeRects[tile][3] * 3
										/ 2,
								1 );
						game.lanes[k].stage = 1;
						hitFlag = true;
					}
				}
			}
			for ( int k = 0; k < game.battle.bullets.size(); k++ )
			{
				int shot[] = (int[]) game.battle.bullets.elementAt( k );

				if ( SpriteRenderer.overlaps(
						shot[0],
						shot[1],
						game.battle.bulletFrames[shot[3] % 10][2],
						game.battle.bulletFrames[shot[3] % 10][3],
						game.missile.x,
						game.missile.y, 9, 16 ) )
				{
					game.battle.bullets.removeElementAt( k );
					k--;
					hitFlag = true;
				}
			}

			// Whatever the missile struck, it is spent and leaves one effect at its lower end.
			if ( hitFlag )
			{
				game.missile.active = false;
				spawnEffect( game.missile.x + 4,
						game.missile.y + 16, 0 );
			}
		}

		if ( game.missile.active )
		{
			SpriteRenderer
					.queueImageRegion(
							42,
							game.missile.x,
							game.missile.y, 0, 0, 9, 16,
							36, (byte) 0, 100 );
			SpriteRenderer.queueImageRegion( 42,
					game.missile.x + 1, game.missile.y,
					frames[game.frameCount % 4][0], frames[game.frameCount % 4][1],
					frames[game.frameCount % 4][2], frames[game.frameCount % 4][3],
					20, (byte) 0, 100 );
		}
	}

	public void updateLaser( int laser )
	{
		// The laser shows on ticks 0 to 2 of every 50 * (4 - weaponLevels[1]) ticks;
		// weaponLevels[1] must stay below 4, as weaponLevels[0] must for the missile.
		if ( GameCanvas.state == GameCanvas.STATE_GAME
				&& !game.introPlaying && weaponLevels[1] > 0
				&& ( ( game.frameCount % ( 50 * ( 4 - weaponLevels[1] ) ) ) <= 2 ) )
		{
			int lasers[] =
			{ 0, 5, 3, 6, 4, 4, 6, 3, 5, 0, -6, 3, -4, 4, -3, 6, 0, 5 };
			SpriteRenderer.queueTriangle(
					SpriteRenderer.TYPE_TRIANGLE,
					playerX + laserLines[laser][0],
					laserLines[laser][1],
					playerX + laserLines[laser][2],
					laserLines[laser][3],
					playerX + laserLines[laser][0] + lasers[laser * 2],
					laserLines[laser][1]
							+ lasers[laser * 2 + 1],
					true, 0xff0000, 100 );
			SpriteRenderer.queueTriangle(
					SpriteRenderer.TYPE_TRIANGLE,
					playerX + laserLines[laser][2]
							+ lasers[laser * 2],
					laserLines[laser][3]
							+ lasers[laser * 2 + 1],
					playerX + laserLines[laser][2],
					laserLines[laser][3],
					playerX + laserLines[laser][0] + lasers[laser * 2],
					laserLines[laser][1]
							+ lasers[laser * 2 + 1],
					true, 0xff0000, 100 );
			for ( int k = 0; k < game.lanes.length; k++ )
			{
				if ( game.lanes[k].stage > 1 )
				{
					int tile = game.lanes[k].code / 10 - 1;
					if ( SpriteRenderer.hitTestRotated(
							game.lanes[k].y
									+ 8,
							game.lanes[k].x,
							planeRects[tile][2] - 16,
							planeRects[tile][3] / 2,
							playerX + laserLines[laser][2],
							laserLines[laser][3],
							playerX + laserLines[laser][0],
							laserLines[laser][1],
							Math.abs( lasers[laser * 2] ),
							gunDir ) )
					{
						spawnEffect( game.lanes[k].y
								+ planeRects[tile][2] / 2, game.lanes[k].x
								+ planeRects[tile][3] * 3 / 2, 1 );
						game.lanes[k].stage = 1;
					}
				}
			}
			for ( int k = 0; k < game.battle.bullets.size(); k++ )
			{
				int shot[] = (int[]) game.battle.bullets.elementAt( k );

				if ( SpriteRenderer
						.hitTestRotated(
								shot[0],
								shot[1],
								game.battle.bulletFrames[shot[3] % 10][2],
								game.battle.bulletFrames[shot[3] % 10][3],
								playerX + laserLines[laser][2],
								laserLines[laser][3],
								playerX + laserLines[laser][0],
								laserLines[laser][1],
								Math.abs( lasers[laser * 2] ),
								gunDir ) )
				{
					spawnEffect( shot[0]
							+ game.battle.bulletFrames[shot[3] % 10][2] / 2,
							shot[1]
									+ game.battle.bulletFrames[shot[3] % 10][2],
							0 );
					game.battle.bullets.removeElementAt( k );
					k--;
				}
			}
			// Every bullet in the laser's row is cleared, whether it was hit or not.
			for ( int j = 0; j < game.tankBullets[laser].length; j++ )
			{
				game.tankBullets[laser][j].active = false;
			}
		}
	}

	public void updateAtomBomb()
	{
		// Started by key 5. Over eight calls this draws images 0 to 3 for two calls each. Every
		// call clears all active tank bullets, and when the index reaches 2 all lanes and lane
		// bullets are destroyed.
		if ( atomPending )
		{
			SpriteRenderer.queueImage( 0
					+ atomImages[atomFrame], GameCanvas.screenWidth / 2
					- SpriteRenderer
							.getImage( 0
									+ atomImages[atomFrame] ).getWidth() / 2,
					GameCanvas.screenHeight
							- atomYOffsets[atomFrame],
					36, (byte) 0, 100 );
			atomFrame++;
			if ( atomFrame >= atomImages.length )
			{
				atomFrame = 0;
				atomPending = false;
			}
			if ( atomFrame == 2 )
			{
				for ( int k = 0; k < game.lanes.length; k++ )
				{
					if ( game.lanes[k].stage > 1 )
					{
						int tile = game.lanes[k].code / 10 - 1;
						spawnEffect(
								game.lanes[k].y + planeRects[tile][2] / 2,
								game.lanes[k].x
										+ planeRects[tile][3] * 3 / 2, 1 );
						game.lanes[k].stage = 1;
					}
				}
				// the index stays at 0 while the first bullet is removed each pass
				for ( int j = 0; j < game.battle.bullets.size(); j++, j-- )
				{
					int shot[] = (int[]) game.battle.bullets.elementAt( j );
					spawnEffect(
							shot[0]
									+ game.battle.bulletFrames[shot[3] % 10][2]
									/ 2,
							shot[1]
									+ game.battle.bulletFrames[shot[3] % 10][2],
							0 );
					game.battle.bullets.removeElementAt( j );
				}
			}
			for ( int i = 0; i < game.tankBullets.length; i++ )
			{
				for ( int j = 0; j < game.tankBullets[i].length; j++ )
				{
					if ( game.tankBullets[i][j].active )
					{
						spawnEffect( game.tankBullets[i][j].x,
								game.tankBullets[i][j].y, 0 );
						game.tankBullets[i][j].active = false;
					}
				}
			}
		}
	}
}
