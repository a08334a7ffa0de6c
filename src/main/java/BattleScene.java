/*
 * Runs one battle frame in two passes: update moves enemy lanes in the game state or the boss in
 * the boss state, and run queues sprites, advances dropped objects and performs boss attacks.
 * Lanes live on parent.lanes and respawn through respawnLane with a table-driven sequence; after
 * clock passes limit and the lanes wind down, startBoss switches to the boss state. Boss attacks
 * share parent.boss.slots and parent.boss.pellets, which drawBoss sometimes arms before bossAttack
 * moves them, so run calls drawBoss first. Hits lower parent.level.health and usually spawn an
 * effect through parent.level.spawnEffect.
 */
import java.util.Vector;

/**
 * Drives the battle states: in 7 and 9, enemy lanes and their dropped objects; in 10, a boss
 * picked by columns.row. On the lanes and on boss.slots and pellets, the y field is the horizontal
 * screen coordinate and x the vertical one, as the draw calls show.
 */
public class BattleScene {
	/**
	 * Static, and assigned only when still null, so every BattleScene uses the screen passed to
	 * the first one constructed.
	 */
	static GameScreen parent;
	/**
	 * Static tick counter, raised once per moveLanes call and compared with limit there and in
	 * respawnLane.
	 */
	public static int clock = 0;
	static final int limit = 1800;
	/**
	 * Each row is {sx, sy, w, h} of the overlay on lanes whose code ends in 1, in the same order
	 * as planeRects rows.
	 */
	byte[][] rescueFrames = {{43,0,24,7},{43,7,24,7}};
	/**
	 * Indexed by code/10 - 1 + mode*7. Example: code 23 in mode 1 reads speedTable[1 + 7] = -5.
	 */
	byte[] speedTable = {2, 2, 2, 2, 2, 2, 2, 1, -5, -5, -5, -5, -5, -5, -5, -3, 0, 0};
	/**
	 * Position in respawnLane's seqb table; wraps to 0 after its 16 entries.
	 */
	int seqIndex = 0;
	/**
	 * Holds int[5] records built by dropBullet: {horizontal position, vertical position, lane
	 * mode, frame counter, tile}.
	 */
	Vector bullets;
	int[] obj;
	/**
	 * Cycles 0, 1, 2 every 10 frames in drawBoss for row 3; being static, it carries over between
	 * instances.
	 */
	public static int bossPhase;
	/**
	 * Indexed by boss row in updateCannons; the second cannon shot is drawn this many pixels right
	 * of the first.
	 */
	public static byte[] shotSpacing = {40, 32, 96, 61, 44};
	/**
	 * Horizontal coordinate 40 px past the right edge; mode 0 lanes respawn once beyond it, and
	 * mode 1 lanes restart from it.
	 */
	int b_end = GameCanvas.screenWidth + 40;
	/**
	 * Set per lane in moveLanes to minus the sprite width minus 20, so a lane counts as gone only
	 * when it is fully past the left edge.
	 */
	int b_start;
	/**
	 * Counts ticks of contact with the row 4 beam; starting at -1 makes the first contact read 0,
	 * which spawns an effect.
	 */
	int hitCounter = -1;
	/**
	 * Horizontal park position for pellets, 200 px left of the screen.
	 */
	static short offscreenX = -200;
	boolean pelletsReady = false;
	/**
	 * Five {sx, sy, w, h} frames of a dropped object, chosen by the units digit of its frame
	 * counter.
	 */
	byte[][] bulletFrames = {{0,23,10,8}, {10,23,11,9}, {21,25,10,9}, {31,27,9,10}, {31,6,8,10}};
	/**
	 * Ground line, 7 px above the bottom; objects and shots reaching it vanish with effect type 2.
	 */
	int level_y = GameCanvas.screenHeight - 7;
	public static int[] bossHitboxes = {0, 33, 84, 20, 10, 0, 65, 55, 25, 5, 30, 40, 0, 5, 44, 20, 0, 0, 132, 20};
	
	/**
	 * Each instance gets its own empty bullets list even though parent is shared.
	 */
	public BattleScene(GameScreen screen){
		if(parent == null) parent = screen;
		bullets = new Vector();
	}

	/**
	 * Only the game and boss states move anything; in the paused state update does nothing, while
	 * run still draws.
	 */
	public void update(){
		switch(GameCanvas.state){
		case GameCanvas.STATE_GAME:
			moveLanes();
			break;
		case GameCanvas.STATE_BOSS:
			moveBoss(parent.columns.row);
			break;
		}
	}
	
	public void startBoss(){
		// Releases the enemy sheets used by drawLanes before switching to state 10.
		SpriteRenderer.imageCache[41] = null;
		SpriteRenderer.imageCache[51] = null;
		GameCanvas.state = GameCanvas.STATE_BOSS;
	}

	/**
	 * moveBullets both advances and draws the dropped objects, and it runs in the paused state as
	 * well as the game state.
	 */
	public void run(){
		switch(GameCanvas.state){
		case GameCanvas.STATE_GAME:
		case GameCanvas.STATE_PAUSED:
			moveBullets();
			drawLanes();
			break;
		case GameCanvas.STATE_BOSS:
			// The boss is drawn while it has lives, and attacks only while boss.x lies from 0 to
			// screenWidth.
			if(parent.boss.lives > 0){
				drawBoss(parent.columns.row);
				if(parent.boss.x >= 0 && parent.boss.x <= GameCanvas.screenWidth){
					bossAttack(parent.columns.row);
				}
			}
			break;
		}
	}
	
	/**
	 * code/10 - 1 picks the planeRects row and code%10 picks the sheet: 0 draws from image 41, 1
	 * draws from image 51 with the rescue overlay; other units digits draw nothing, and stage 0
	 * lanes are skipped.
	 */
	public void drawLanes(){
		int tile = 0;
		for (int j = 0; j < parent.lanes.length; j++){
			// Example: code 31 gives tile 2 and units digit 1, so it draws planeRects[2] from
			// image 51.
			tile = parent.lanes[j].code/10 - 1;
			switch (parent.lanes[j].code%10){
			case 0: 
				// Mode 1 passes transform 1 instead of 0.
				if (parent.lanes[j].mode == 0){
					if(parent.lanes[j].stage > 0)SpriteRenderer.queueImageRegion(41, parent.lanes[j].y, parent.lanes[j].x, parent.level.planeRects[tile][0], parent.level.planeRects[tile][1], parent.level.planeRects[tile][2], parent.level.planeRects[tile][3], 20, (byte)0, 100);
				}
				else{
					if(parent.lanes[j].stage > 0)SpriteRenderer.queueImageRegion(41, parent.lanes[j].y, parent.lanes[j].x, parent.level.planeRects[tile][0], parent.level.planeRects[tile][1], parent.level.planeRects[tile][2], parent.level.planeRects[tile][3], 20, (byte)1, 100);
				}
				break;
			case 1: 
				if (parent.lanes[j].mode == 1){
					if(parent.lanes[j].stage > 0){
						SpriteRenderer.queueImageRegion(51, parent.lanes[j].y, parent.lanes[j].x, parent.level.planeRects[tile][0], parent.level.planeRects[tile][1], parent.level.planeRects[tile][2], parent.level.planeRects[tile][3], 20, (byte)1, 100);
						// The rescueFrames row alternates with frameCount parity, giving a
						// two-frame animation.
						SpriteRenderer.queueImageRegion(51, parent.lanes[j].y, parent.lanes[j].x, rescueFrames[parent.frameCount%2][0], rescueFrames[parent.frameCount%2][1], rescueFrames[parent.frameCount%2][2], rescueFrames[parent.frameCount%2][3], 20, (byte)0, 100);
					}
				}
				else{
					// In mode 0 the overlay is shifted 20 px right of the body; in mode 1 it sits
					// at the body's origin.
					if(parent.lanes[j].stage > 0){
						SpriteRenderer.queueImageRegion(51, parent.lanes[j].y, parent.lanes[j].x, parent.level.planeRects[tile][0], parent.level.planeRects[tile][1], parent.level.planeRects[tile][2], parent.level.planeRects[tile][3], 20, (byte)0, 100);
						SpriteRenderer.queueImageRegion(51, parent.lanes[j].y + 20, parent.lanes[j].x, rescueFrames[parent.frameCount%2][0], rescueFrames[parent.frameCount%2][1], rescueFrames[parent.frameCount%2][2], rescueFrames[parent.frameCount%2][3], 20, (byte)0, 100);
					}
				}
				break;
			}
		}
	}
	
	/**********************************************************************************/
	/***********************************   LANES   ************************************/
	/**********************************************************************************/
	
	public void moveLanes(){
		int tempIndex = 0;
		clock++;
		// Once 1800 ticks have passed, respawns stop setting stage 3 (see respawnLane). The scene
		// switches to state 10 only when no lane has stage above 1 and level.rewards[7] is -1.
		if(clock > limit){
			boolean lanesDown = true;
			for(int i = 0; i < parent.lanes.length; i++){
				if(parent.lanes[i].stage > 1){
					lanesDown = false;
					break;
				}
			}
			if(lanesDown){
				if(parent.level.rewards[7] == -1){
					startBoss();
				}
			}
		}
		for (int j = 0; j < parent.lanes.length; j++){
			// b_start depends on this lane's sprite width and must be set before the respawn and
			// move checks, because respawnLane reads it for this same lane.
			b_start = -parent.level.planeRects[parent.lanes[j].code/10 - 1][2] - 20;
			// A lane at stage 1 is respawned before it moves and drops in this same tick.
			if(parent.lanes[j].stage == 1) parent.battle.respawnLane(j);
			// Example: code 40 in mode 0 reads speedTable[3] = 2; in mode 1 it reads
			// speedTable[10] = -5.
			tempIndex = parent.lanes[j].code/10 - 1 + parent.lanes[j].mode * 7;
			// Called for every lane every tick; dropBullet itself filters by stage, frame and
			// position.
			dropBullet(j, parent.level.planeRects[parent.lanes[j].code/10 - 1][2], parent.level.planeRects[parent.lanes[j].code/10 - 1][3]);
			// Units digits 0 and 1 move alike; lanes with any other units digit neither move nor
			// respawn here.
			switch (parent.lanes[j].code%10){
			case 0: 
				switch (parent.lanes[j].mode){
				case 0: 
					parent.lanes[j].y += speedTable[tempIndex];
					if (parent.lanes[j].y > b_end) respawnLane(j);
					break;
				case 1: 
					parent.lanes[j].y += speedTable[tempIndex];
					if (parent.lanes[j].y < b_start) respawnLane(j);
					break;
				}
				break;
			case 1: 
				switch (parent.lanes[j].mode){
				case 0:
					parent.lanes[j].y += speedTable[tempIndex];
					if (parent.lanes[j].y > b_end) respawnLane(j);
					break;
				case 1:
					parent.lanes[j].y += speedTable[tempIndex];
					if (parent.lanes[j].y < b_start) respawnLane(j);
					break;
				}
				break;
			}
		}
	}
	
	public void respawnLane(int i){
		// fixed table driving the pseudo-random respawn of a lane
		int[] seqb = {405, 737, 302, 163, 874, 832, 151, 285, 396, 550, 932, 329, 405, 710, 746, 323};
		// Saved before the switch below can change mode.
		int laneIndex = parent.lanes[i].mode;
		// Example: seqIndex 0, mode 0, y 340 gives data = (405*3 + 340)/15 = 103; 103/3 % 50 = 34
		// is not below 20, so the lane reenters at b_end + 103%7 = b_end + 5 in mode 1, and x
		// grows by 103%10 = 3.
		int data = (seqb[seqIndex]*(parent.lanes[i].mode + 3) + parent.lanes[i].y)/15;
		seqIndex++;
		seqIndex %= seqb.length;
		// The new code, and so the sprite and speed, comes from laneCodes by data modulo its
		// length.
		int ty = data % parent.laneCodes.length;
		parent.lanes[i].code = parent.laneCodes[ty];
		int tx = 0;
		// laneHeights holds {min, max} pairs. tx is the first pair containing x, or 0 if none does.
		for (int j = 0; j < parent.laneHeights.length/2; j++){
			if(parent.lanes[i].x >= parent.laneHeights[j*2] && parent.lanes[i].x <= parent.laneHeights[j*2 + 1]){
				tx = j;
				break;
			}
		}
		switch (laneIndex){
		case 0: 
			// 20 of every 50 values of data/3 start the lane at the left edge in mode 0; the rest
			// start it at the right edge in mode 1. Lanes that were in mode 0 get up to 6 px of
			// jitter, lanes in mode 1 none.
			if(data/3 % 50 < 20){
				parent.lanes[i].y = b_start - data%7;
			}
			else{
				parent.lanes[i].y = b_end + data%7;
				parent.lanes[i].mode = 1;
			}
			break;
		case 1: 
			if(data/3 % 50 < 20){
				parent.lanes[i].y = b_start;
				parent.lanes[i].mode = 0;
			}
			else{
				parent.lanes[i].y = b_end;
			}
			break;
		}
		// x drifts by 0 to 9 on each respawn; leaving its {min, max} pair resets it to min plus
		// the same amount.
		parent.lanes[i].x += (data % 10);
		if(parent.lanes[i].x < parent.laneHeights[2*tx] || parent.lanes[i].x > parent.laneHeights[2*tx + 1]) parent.lanes[i].x = parent.laneHeights[2*tx] + (data%10);
		// From clock equal to limit on, stage is left as it was, so a lane respawned at stage 1
		// stays at 1 and counts as down in moveLanes.
		if(clock < limit) parent.lanes[i].stage = 3;
	}
	
	public void dropBullet(int i, int width, int height){
		if(parent.lanes[i].stage > 0){
			// Together with the next check this lets only frameCount%16 values 0 and 4 through, so
			// each lane drops at most two objects per 16 ticks.
			if(parent.frameCount%16 > 5) return;
			if(parent.frameCount%4 != 0) return;
			// Lanes more than half a screen width beyond either edge drop nothing.
			if(parent.lanes[i].y <= - GameCanvas.screenWidth/2) return;
			if(parent.lanes[i].y >= GameCanvas.screenWidth*3/2) return;
			obj = new int[5];
			// Mode 0 drops from half the sprite width, mode 1 from a fifth; the drop starts at the
			// sprite's bottom edge.
			if(parent.lanes[i].mode == 0){
				obj[0] = parent.lanes[i].y + (width/2);
			}
			else{
				obj[0] = parent.lanes[i].y + width/5;
			}
			obj[1] = parent.lanes[i].x + height;
			obj[2] = parent.lanes[i].mode;
			obj[3] = 0;
			// The tile is kept so moveBullets can read the same speedTable entry as the lane.
			obj[4] = parent.lanes[i].code/10 - 1;
			bullets.addElement(obj);
		}
	}
	
	public void moveBullets(){
		for (int k = 0; k < bullets.size(); k++){
			int[] temp = (int[])bullets.elementAt(k);
			// temp[3] keeps the animation frame in its units digit, capped at bulletFrames.length-1
			// = 4, and adds 10 per tick in its tens. Fall steps therefore run off[1..4] = 1, 3, 6,
			// 10 and then stay at 10 per tick.
			if(temp[3] % 10 < bulletFrames.length-1){
				temp[3]++;
			}
			temp[3] += 10;
			
			// The object drifts sideways at its lane's speed, looked up from the stored tile and
			// mode.
			int tempIndex = temp[4] + temp[2]*7;
			temp[0] += speedTable[tempIndex];
			byte[] off = {0,1,3,6,10,13,16,20,25,30};
			temp[1] += off[temp[3]%10];
			// Removing shifts later elements down, so k is stepped back to visit the one that
			// moved into slot k.
			if(temp[0] < 0 || temp[0] > GameCanvas.screenWidth) {
				bullets.removeElementAt(k);
				k--;
			}
			else{
				// Ground contact uses the frame's bottom edge and spawns effect 2 at the frame's
				// horizontal center.
				if(temp[1] + bulletFrames[temp[3] % 10][3] >= level_y){
					parent.level.spawnEffect(temp[0] + bulletFrames[temp[3] % 10][2]/2, level_y, 2);
					bullets.removeElementAt(k);
					k--;
				}
				else if(SpriteRenderer.overlaps(temp[0], temp[1], bulletFrames[temp[3] % 10][2], bulletFrames[temp[3] % 10][3], parent.level.playerX, parent.level.baseY, 34, 25)){
					parent.level.health--;
					parent.level.spawnEffect(temp[0] + parent.battle.bulletFrames[temp[3] % 10][2] /2, temp[1] + parent.battle.bulletFrames[temp[3] % 10][2], 0);
					parent.battle.bullets.removeElementAt(k);
					k--;
				}
				else SpriteRenderer.queueImageBytes(42, temp[0], temp[1], bulletFrames[temp[3] % 10], 20, (byte)temp[2], 100);
			}
		}
	}
	
	
	/**********************************************************************************/
	/*******************************   BOSS MOVEMENT   ********************************/
	/**********************************************************************************/
	
	public void moveBoss(int row){
		// {left bound, right margin} per row
		int[][] bounds = {{0,83}, {0, 85}, {0, 128}, {0, 44}, {-46, 90}};
		// Row 2 walks in to x = 15 and stops. Other rows bounce between bounds[row][0] and
		// screenWidth minus bounds[row][1].
		if(row == 2){
			if(parent.boss.x < 15) 
				parent.boss.x++;
		}
		else{
			if(parent.boss.dir == 0){
				parent.boss.x++;
				// Example for row 3: moving right, dir flips once x exceeds screenWidth - 44;
				// moving left it flips once x drops below 0. Row 4 may travel to x = -46.
				if(parent.boss.x > (GameCanvas.screenWidth - bounds[row][1])){
					parent.boss.dir = 1;
				}
			}
			else{
				parent.boss.x--;
				if(parent.boss.x < bounds[row][0]){
					parent.boss.dir = 0;
				}
			}
		}
		switch(row){
		case 0: 
			break;
		case 1: 
			break;
		case 2: 
			break;
		case 3: 
			break;
		case 4: 
			break;
		}
	}
	/**********************************************************************************/
	/**************************   BOSS DRAWING AND ATTACKS   **************************/
	/**********************************************************************************/

	public void drawBoss(int row){
		switch(row){
		case 0: 
			// Row 0 draws one whole image; its attack comes from updateCannons.
			SpriteRenderer.queueImage(20, parent.boss.x, parent.boss.y, 20, (byte)0, 100);break;
		case 1: 
			SpriteRenderer.queueImageRegion(21, parent.boss.x, parent.boss.y, 0, 0, 86, 55, 20, (byte)0, 100);
			// Called every frame but acts only the first time.
			initPellets();
			// The overlay alternates between two source regions and offsets on frameCount parity.
			if(parent.frameCount%2 == 0) SpriteRenderer.queueImageRegion(21, parent.boss.x + 37, parent.boss.y + 41, 87, 0, 14, 35, 20, (byte)0, 100);
			else SpriteRenderer.queueImageRegion(21, parent.boss.x + 39, parent.boss.y + 41, 86, 35, 14, 25, 20, (byte)0, 100);
			break;
		case 2: 
			// The body plus two lower pieces placed 52 px below its top.
			SpriteRenderer.queueImageRegion(22, parent.boss.x, parent.boss.y, 0, 0, 104, 52, 20, (byte)0, 100);
			SpriteRenderer.queueImageRegion(22, parent.boss.x - 20, parent.boss.y + 52, 0, 54, 74, 13, 20, (byte)0, 100);
			SpriteRenderer.queueImageRegion(22, parent.boss.x + 52, parent.boss.y + 52, 0, 66, 81, 12, 20, (byte)0, 100);
			break;
		case 3: 
			
			// Rows 0-2 and 3-5 are chosen by bossPhase, which cycles 0, 1, 2. Rows 6-7 have a
			// different layout, {dx, dy, sx, sy, w, h}, and are chosen by frameCount parity.
			byte[][] conf = {{-25, -15, 34, -15, 46, 0, 35, 26}, { -20, 0, 39, 0, 81, 0, 25, 44}, {0, 5, 15, 5, 0, 44, 26, 35}, {0, 0, 0, 0, 0, 0, 0, 0}, {-35, -10, 60, -10, 26, 45, 19, 55}, { -30, -25, 15, -25, 45, 44, 61, 72}, {18, 43, 0, 79, 10, 25}, {16, 43, 12, 79, 14, 35}};
			// A 44 by 44 core, then two layers, each drawn twice: once with transform 0 at the
			// first offset pair and once with transform 1 at the second.
			SpriteRenderer.queueImageRegion(23, parent.boss.x, parent.boss.y, 0, 0, 44, 44, 20, (byte)0, 100);
			// With bossPhase 0 this layer reads conf[3], whose width and height are 0.
			SpriteRenderer.queueImageRegion(23, parent.boss.x + conf[3 + bossPhase][0], parent.boss.y + conf[3 + bossPhase][1], conf[3 + bossPhase][4], conf[3 + bossPhase][5], conf[3 + bossPhase][6], conf[3 + bossPhase][7], 20, (byte)0, 100);
			SpriteRenderer.queueImageRegion(23, parent.boss.x + conf[3 + bossPhase][2], parent.boss.y + conf[3 + bossPhase][3], conf[3 + bossPhase][4], conf[3 + bossPhase][5], conf[3 + bossPhase][6], conf[3 + bossPhase][7], 20, (byte)1, 100);
			SpriteRenderer.queueImageRegion(23, parent.boss.x + conf[bossPhase][0], parent.boss.y + conf[bossPhase][1], conf[bossPhase][4], conf[bossPhase][5], conf[bossPhase][6], conf[bossPhase][7], 20, (byte)0, 100);
			SpriteRenderer.queueImageRegion(23, parent.boss.x + conf[bossPhase][2], parent.boss.y + conf[bossPhase][3], conf[bossPhase][4], conf[bossPhase][5], conf[bossPhase][6], conf[bossPhase][7], 20, (byte)1, 100);
			if(parent.frameCount%10 == 0){
				bossPhase++;
				if(bossPhase == 3) bossPhase = 0;
				// When bossPhase reaches 2 with the boss on screen, both slots are armed 80 px
				// apart, 20 px below the boss.
				if(bossPhase == 2 && parent.boss.x >= 0){
					for(int i = 0; i < parent.boss.slots.length; i++){
						parent.boss.slots[i].active = 1;
						// Example: boss.x 50 places the slots at 20 and 100; updateBarrage then
						// moves them down.
						parent.boss.slots[i].y = parent.boss.x -30 + (80*i);
						parent.boss.slots[i].x = parent.boss.y + 20;
					}
				}
			}
			// The last piece alternates between conf rows 6 and 7 on frameCount parity.
			SpriteRenderer.queueImageRegion(23, parent.boss.x + conf[6 + parent.frameCount%2][0], parent.boss.y + conf[6 + parent.frameCount%2][1], conf[6 + parent.frameCount%2][2], conf[6 + parent.frameCount%2][3], conf[6 + parent.frameCount%2][4], conf[6 + parent.frameCount%2][5], 20, (byte)0, 100);
			break;
		case 4: 
			byte[][] bconf = {{33, 0, 17, 30}, {50, 0, 11, 30}};
			// Row 4 deals its damage here, not in bossAttack, which has no case for it.
			SpriteRenderer.queueImage(25, parent.boss.x, parent.boss.y, 20, (byte)0, 100);
			// The beam shows for 11 of every 50 frames, while frameCount%50 runs from 0 to 10.
			if(parent.frameCount%50 <= 10){
				int X = parent.boss.x + 52 + 4;
				int W = 20;
				for(int i = 0; i< 6; i++){
					int Y = parent.boss.y + 50 + i*24;
					int H = 24;
					// Segments are clipped at the ground. Example: Y = level_y - 10 gives H = 24 -
					// 14 = 10, ending exactly at level_y.
					if(Y + H >= level_y) H = 24 - ((Y + H) - level_y); 
					// Each segment is a 10 px wide source region drawn twice, the second copy at X
					// + 10 with transform 1.
					SpriteRenderer.queueImageRegion(26, X, Y, 0 , 0, W/2, H, 20, (byte)0, 100);
					SpriteRenderer.queueImageRegion(26, X + W/2, Y, 0 , 0, W/2, H, 20, (byte)1, 100);
					if(parent.frameCount%2 == 0){
						byte[] random = {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0};
						// On even frames the spark variant per segment comes from the 0/1 table
						// indexed by frameCount/(i+2); sparks sit 30 px apart while segments sit
						// 24 apart.
						int code = random[(parent.frameCount/(i+2))%random.length];
						SpriteRenderer.queueImageRegion(26, parent.boss.x + 52 - bconf[code][2], parent.boss.y + 50 + i*30, bconf[code][0], bconf[code][1], bconf[code][2], bconf[code][3], 20, (byte)0, 100);		
						SpriteRenderer.queueImageRegion(26, parent.boss.x + 83 , parent.boss.y + 50 + i*30, bconf[code][0], bconf[code][1], bconf[code][2], bconf[code][3], 20, (byte)1, 100);
					}
				}
				// The hit test spans the full screen height at the beam's column, so each tick of
				// overlap costs one health; an effect appears on the 1st, 5th and 9th tick of
				// contact.
				if(SpriteRenderer.overlaps(X, 0, W, GameCanvas.screenHeight, parent.level.playerX, parent.level.baseY, 32, 25)) {
					parent.level.health--;
					hitCounter++;
					if(hitCounter%4 == 0) parent.level.spawnEffect(parent.level.playerX + 16, parent.level.baseY + 25, 3);
				}
				// Resetting on the beam's last frame makes the next burst's first contact spawn an
				// effect.
				if(parent.frameCount%50 == 10) hitCounter = -1;
			}
			break;
		}
	}
	
	public void bossAttack(int row){
		switch (row){
		// Rows 0 and 1 pass their row as the shotSpacing index.
		case 0: 
			updateCannons(row);
			break;
		case 1: 
			updateCannons(row);
			// pelletsReady is set by initPellets inside drawBoss, which run calls first.
			if(pelletsReady)updatePellets();
			break;
		case 2: 
			// Row 3's slots are armed in drawBoss, and row 2's minions re-arm themselves.
			updateMinions();
			break;
		case 3: 
			updateBarrage();
			break;
		}
	}
	
	/*******************************************************************************/
	/*******************************   BOSS SHOTS   ********************************/
	/*******************************************************************************/
	
	public void initPellets(){
		// Runs once. offscreenX = -200 parks every pellet left of the screen, and a pellet only
		// returns to the boss after falling to level_y.
		if(pelletsReady == false){
			pelletsReady = true;
			for(int j = 0; j < 2; j++){
				for(int i = 0; i < 3; i++){
					if (j == 0){
						parent.boss.pellets[j][i].y = offscreenX;
						// The 30 px vertical stagger makes the pellets reach level_y and return to
						// the boss on different ticks.
						parent.boss.pellets[j][i].x = parent.boss.y + 20 + (i*30);
					}
					else{
						parent.boss.pellets[j][i].y = offscreenX;
						parent.boss.pellets[j][i].x = parent.boss.y + 20 + (i*30);
					}
				}
			}
		}
	}
	
	/**
	 * Re-arms both cannon slots and aims slot 0 from the boss muzzle at the player; i is the
	 * vertical distance to baseY. When the sideways distance d exceeds i, the shot falls 1 per
	 * tick and moves d/i sideways; otherwise it moves 1 sideways and falls i/d. Example: muzzle at
	 * 100, playerX 40, i 50 gives d 60, so yStep -1 and xStep 1; with playerX 80, d 20 gives xStep
	 * 50/20 = 2 and yStep -1.
	 */
	public void aimCannon(){
		parent.boss.slots[0].active = 1;
		parent.boss.slots[1].active = 1;
		parent.boss.slots[0].y = parent.boss.x + 21;
		parent.boss.slots[0].x = parent.boss.y + 49;
		int i = parent.level.baseY - parent.boss.slots[0].x;
		if(parent.boss.slots[0].y > parent.level.playerX){
			if(parent.boss.slots[0].y - parent.level.playerX > i){
				parent.boss.slots[0].yStep = -((parent.boss.slots[0].y - parent.level.playerX)/i);
				parent.boss.slots[0].xStep = 1;
			}
			else {
				// When d is 0, xStep keeps its previous value.
				if(parent.boss.slots[0].y - parent.level.playerX != 0) parent.boss.slots[0].xStep = (i/(parent.boss.slots[0].y - parent.level.playerX));
				parent.boss.slots[0].yStep = -1;
			}
		}
		else if(parent.level.playerX - parent.boss.slots[0].y > i){
			parent.boss.slots[0].yStep = (parent.level.playerX - parent.boss.slots[0].y)/i;
			parent.boss.slots[0].xStep = 1;
		}
		else{
			// Here slot.y - playerX is negative, so the negation makes xStep positive.
			if(parent.boss.slots[0].y - parent.level.playerX != 0) parent.boss.slots[0].xStep = -(i/(parent.boss.slots[0].y - parent.level.playerX));
			parent.boss.slots[0].yStep = 1;
		}
	}
	
	/**
	 * The shot box is 5 by 17 at (x, y); a hit clears slot id, costs one health and spawns effect
	 * 0.
	 */
	public void checkHit(int x, int y, int id){
		if(SpriteRenderer.overlaps(x, y, 5, 17, parent.level.playerX, parent.level.baseY, 32, 25)){
			parent.level.spawnEffect(x + 2, parent.level.baseY, 0);
			parent.boss.slots[id].active = 0;
			parent.level.health--;
		}
		else if(parent.boss.slots[0].x + 17 >= level_y){
			parent.level.spawnEffect(x + 2, level_y, 2);
			parent.boss.slots[id].active = 0;
		}
	}
	
	public void updateCannons(int id){
		// Two {sx, sy, w, h} flame frames drawn just above the shot, alternating on frameCount
		// parity.
		byte[][] cconf = {{5, 0, 5, 13}, { 10, 0, 4, 10}};
		// Both cannon shots move with slot 0. Slot 1 only adds its active flag and is drawn
		// shotSpacing[id] pixels to the right.
		parent.boss.slots[0].y += parent.boss.slots[0].yStep;
		parent.boss.slots[0].x += parent.boss.slots[0].xStep;
		for(int i = 0; i < 2; i++){
			if(parent.boss.slots[i].active == 1){
				SpriteRenderer.queueImageRegion(27, parent.boss.slots[0].y + (i * shotSpacing[id]), parent.boss.slots[0].x - cconf[parent.frameCount%2][3], cconf[parent.frameCount%2][0], cconf[parent.frameCount%2][1], cconf[parent.frameCount%2][2], cconf[parent.frameCount%2][3], 20, (byte)0, 100);
				SpriteRenderer.queueImageRegion(27, parent.boss.slots[0].y + (i * shotSpacing[id]), parent.boss.slots[0].x, 0, 0, 5, 17, 20, (byte)0, 100);
				checkHit(parent.boss.slots[0].y + (i * shotSpacing[id]), parent.boss.slots[0].x, i);
			}
		}
		// A new volley is aimed only after both shots are gone.
		if(parent.boss.slots[0].active == 0 && parent.boss.slots[1].active == 0) aimCannon();
	}
	
	public void updatePellets(){
		for(int j = 0; j < 2; j++){
			for(int i = 0; i < 3; i++){
				// Pellets in column 0 drift left and those in column 1 drift right by 1 per tick,
				// while all fall 2.
				if(j == 0) parent.boss.pellets[j][i].y--;
				else parent.boss.pellets[j][i].y++;
				parent.boss.pellets[j][i].x += 2;
				if(SpriteRenderer.overlaps(parent.boss.pellets[j][i].y, parent.boss.pellets[j][i].x, 4, 4, parent.level.playerX, parent.level.baseY, 32, 25)){
					parent.level.spawnEffect(parent.boss.pellets[j][i].y, parent.level.baseY, 0);
					// A hit parks the pellet off screen; it keeps falling and returns to the boss
					// once it reaches level_y.
					parent.boss.pellets[j][i].y = offscreenX;
					parent.level.health--;
				}
				else if(parent.boss.pellets[j][i].x >= level_y){
					if(j == 0){
						// Column 0 respawns 26 px and column 1 60 px right of boss.x, 20 px below
						// boss.y.
						parent.boss.pellets[j][i].y = parent.boss.x + 26;
						parent.boss.pellets[j][i].x = parent.boss.y + 20;
					}
					else{
						parent.boss.pellets[j][i].y = parent.boss.x + 60;
						parent.boss.pellets[j][i].x = parent.boss.y + 20;
					}
				}
				else{	
					SpriteRenderer.queueImageRegion(21, parent.boss.pellets[j][i].y, parent.boss.pellets[j][i].x, 0, 56, 4, 4, 20, (byte)0, 100);
				}
			}
		}
	}
	
	public void updateMinions(){
		for(int j = 0; j < 2; j++){
			if(parent.boss.slots[j].active == 1){
				// State 0 rises 1 per tick until x is 30 or less; state 1 aims once and hands over
				// to state 2, which keeps its steps and falls 3 per tick.
				if(parent.boss.slots[j].state == 0){
					parent.boss.slots[j].xStep = -1;
					parent.boss.slots[j].yStep = 0;
					if(parent.boss.slots[j].x <= 30) parent.boss.slots[j].state = 1;
				}
				else if(parent.boss.slots[j].state == 1){
					parent.boss.slots[j].state = 2;
					parent.boss.slots[j].xStep = 3;
					// yStep scales the sideways distance d against 73. Example: d 40 gives 73/40 =
					// 1 and yStep 3/1 = 3 toward the player; d 10 gives 73/10 = 7 and 3/7 = 0, a
					// straight fall; d 150 gives 3*(150/73) = 6.
					if(parent.boss.slots[j].y > parent.level.playerX){
						if(parent.boss.slots[j].y - parent.level.playerX > 73){
							if(parent.level.playerX - parent.boss.slots[j].y != 0) parent.boss.slots[j].yStep = 3 * (-(parent.boss.slots[j].y - parent.level.playerX)/73);
						}
						else{
							if(parent.level.playerX - parent.boss.slots[j].y != 0) parent.boss.slots[j].yStep = (-3/(73/(parent.boss.slots[j].y - parent.level.playerX)));
						}
					}
					else{
						if(parent.level.playerX - parent.boss.slots[j].y > 73){
							if(parent.level.playerX - parent.boss.slots[j].y != 0)parent.boss.slots[j].yStep = 3 * ((parent.level.playerX - parent.boss.slots[j].y)/73);
						}
						else{
							if(parent.level.playerX - parent.boss.slots[j].y != 0)parent.boss.slots[j].yStep = (3/(73/(parent.level.playerX - parent.boss.slots[j].y)));
						}
					}
				}
				SpriteRenderer.queueImageRegion(42, parent.boss.slots[j].y, parent.boss.slots[j].x, 38, 16, 6, 10, 20, (byte)0, 100);
				if(SpriteRenderer.overlaps(parent.boss.slots[j].y, parent.boss.slots[j].x, 6, 10, parent.level.playerX, parent.level.baseY, 32, 25)){
					parent.level.spawnEffect(parent.boss.slots[j].y, parent.level.baseY, 0);
					parent.boss.slots[j].active = 0;
					parent.level.health--;
				}
				if(parent.boss.slots[j].x + 10 >= level_y){
					parent.level.spawnEffect(parent.boss.slots[j].y, level_y, 2);
					parent.boss.slots[j].active = 0;
				}
			}
			// Steps apply after the checks, to inactive slots as well.
			parent.boss.slots[j].y += parent.boss.slots[j].yStep;
			parent.boss.slots[j].x += parent.boss.slots[j].xStep;
		}
		// When both minions are gone they restart 70 px apart, 39 px below boss.y, in state 0 with
		// no motion.
		if(parent.boss.slots[0].active == 0 && parent.boss.slots[1].active == 0){
			parent.boss.slots[0].active = 1;
			parent.boss.slots[0].state = 0;
			parent.boss.slots[0].yStep = 0;
			parent.boss.slots[0].xStep = 0;
			parent.boss.slots[0].y = parent.boss.x + 15;
			parent.boss.slots[0].x = parent.boss.y + 39;
			parent.boss.slots[1].active = 1;
			parent.boss.slots[1].state = 0;
			parent.boss.slots[1].yStep = 0;
			parent.boss.slots[1].xStep = 0;
			parent.boss.slots[1].y = parent.boss.x + 85;
			parent.boss.slots[1].x = parent.boss.y + 39;
		}
	}
	
	public void updateBarrage(){
		for(int id = 0; id < 2; id ++){
			if(parent.boss.slots[id].active == 1){
				// Each active slot falls 5 per tick; id 0 drifts right by 2 and id 1 left by 2,
				// drawn with transform 1 - id.
				parent.boss.slots[id].x += 5;
				SpriteRenderer.queueImage(24, parent.boss.slots[id].y, parent.boss.slots[id].x, 20, (byte)(1-id), 100);
				parent.boss.slots[id].y += (3-(id+1)*2)* 2;
				// In integers the beam is tested as 18 segments of 29/18 = 1 by 46/18 = 2 px,
				// slanting 29 px sideways over 46 px of height.
				int spread = 29;
				int H = 46;
				int div = 18;
				// test the beam segment by segment, from its tip upwards
				for(int j = div - 1; j >= 0; j--){
					// Segments are tested from the tip up; once one ends above baseY all higher
					// ones do too, so the loop stops. Example: j 17 gives top x + 43 and bottom x
					// + 45.
					if(parent.boss.slots[id].x + j*H/div + H/div < parent.level.baseY) break;
					int tx = parent.boss.slots[id].y + (id*spread) + (3-(id+1)*2)*j*spread/div;
					int ty = parent.boss.slots[id].x + j*H/div;
					// A hit costs one health and clears the slot, so one beam damages the player
					// at most once.
					if(SpriteRenderer.overlaps(tx, ty, spread/div, H/div, parent.level.playerX, parent.level.baseY, 32, 25)){
						parent.level.spawnEffect(parent.level.playerX + 16, parent.level.baseY + 25, 1);
						parent.boss.slots[id].active = 0;
						parent.level.health--;
						break;
					}
				}
				// The beam vanishes once x + 51 reaches level_y.
				if(parent.boss.slots[id].x + H + 5 >= level_y){
					parent.level.spawnEffect(parent.boss.slots[id].y + ((1 - id) * spread), level_y, 2);
					parent.boss.slots[id].active = 0;
				}
			}
		}
	}
}
