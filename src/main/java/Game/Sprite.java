/*
 * Keeps a fixed pool of 60 reusable sprites that share one 16-bit animation table and one camera
 * offset. acquire hands out a freshly reset slot and resetAll clears every slot. Each tick, update
 * steps the frame through the table and adds acceleration to velocity and velocity to position.
 * Positions are stored at 100 units per pixel. draw turns a position into screen space and passes
 * the frame to the sprite's sheet, while a sprite with a loaded pixels buffer is a tile map drawn
 * by render instead.
 */
package Game;

public class Sprite {
	protected static final int MAX_SPRITE = 60;

	/**
	 * Positions are fixed-point: posX 1250 with cameraX 4 gives screen x 1250/100 - 4 = 8.
	 */
	protected static final int POSITION_SCALE = 100;

	public static short[] animData;

	public byte animMode;
	public byte frameId;
	public byte frameIndex;
	public byte repeatCount;
	public byte frameTimer;
	public byte frameDelay;
	public byte frameLast;
	public byte action;
	public byte priority; // 優先度
	public byte anchorFlags;
	// サイズ・位置
	public int width;
	public int height;
	public int posX;
	public int posY;

	public byte rows;
	public int dataOffset; // アニメーションデータのワード単位オフセット
	public int[]       motion;       // [0]=X速度, [1]=Y速度, [2]=X加速度, [3]=Y加速度

	public boolean visible;
	public boolean reversed;
	public boolean flipped;
	public boolean drawEnabled;
	public boolean looping;
	public boolean moving;
	
	public byte cellWidth;
	public byte cellHeight;
	public byte columns;
	
	// タイルマップデータ
	public byte[] pixels;

	public byte tileMask;
	

	

	

	public int sheetIndex;

	public boolean inUse;

	public static Sprite[] pool = new Sprite[MAX_SPRITE];
	/**
	 * Counts acquire calls since the last resetAll, which sets it back to 0.
	 */
	public static int activeCount = 0;

	public Sprite() {}
	/**
	 * 各スプライトオブジェクトを個別に生成・reset
	 */
	static
	{
		for (int i = 0; i < MAX_SPRITE; i++) {
			pool[i] = new Sprite();
			pool[i].reset();
		}
	}

 
	// カメラ（画面座標変換用）
	public static int cameraX;
	public static int cameraY;
	public static int cameraAnchor;
	public static int cameraScroll;

	public static void resetCamera() {
		cameraX = 0;
		cameraY = 0;
		cameraAnchor = 0;
		cameraScroll = 0;
	}

	/**
	 * スプライトのフィールドを初期化
	 */
	public void reset() {
		// ===== アニメーション関連 =====
		frameDelay = 0;
		animMode = 0;
		frameId = 0;
		action = 0;
		frameIndex = 0;
		frameTimer = 0;
		frameLast = 0;
		repeatCount = 0;
		// ===== 描画関連 =====
		priority = 0;
		sheetIndex = 0;
		dataOffset = 0;
		posX = 0;
		posY = 0;
		width = 0;
		height = 0;
		cellWidth = 0;
		cellHeight = 0;
		columns = 0;
		rows = 0;
		// ===== その他 =====
		motion = null;
		pixels = null;
		tileMask = -1;
		reversed = false;
		flipped = false;
		looping = false;
		visible = true;
		drawEnabled = true;
		moving = false;
		// Sprites are anchored by default at horizontal centre and the bottom edge.
		anchorFlags = (byte)(SpriteSheet.anchorHCenter | SpriteSheet.anchorBottom);
		inUse = false;
	}

	// =========================================================
	// 初期化・管理系
	// =========================================================

	/**
	 * プールから使用可能なスプライトを取得
	 * @return 取得したスプライト、全て使用中の場合はnull
	 */
	public static Sprite acquire() {
		int i = 0;
		// First-fit scan, so the lowest free slot is reused first.
		while (i < MAX_SPRITE && pool[i].inUse) {
			i++;
		} 
		// With all 60 slots taken, Engine.shutdown is called and null is returned, so callers must
		// handle null.
		if (i == MAX_SPRITE) {
			// 全て使用中
			Engine.shutdown();
			return null;
		}

		// 初期化
		pool[i].reset();
		pool[i].inUse = true;
		activeCount++;
		return pool[i];
	}

	/**
	 * 全スプライトのリセット
	 */
	public static void resetAll() {
		// アクティブ数をリセットし、プールを再初期化
		activeCount = 0;
		for (int i = 0; i < MAX_SPRITE; i++) {
			pool[i].reset();
		}
		resetCamera();
		Engine.collectGarbage();
	}

	// =========================================================
	// アニメーション系
	// =========================================================

	/**
	 * フレームデータから値を取得（低レベルアクセス）
	 * 偶数は下位バイト、奇数は上位バイト
	 */
	public byte readFrameByte(int j) {
		// dataOffset counts 16-bit words while j counts bytes, so byte j sits in word j/2; j=3
		// reads word dataOffset+1, high byte.
		short word = Sprite.animData[dataOffset + j / 2];
		return (byte) ((j & 0x01) == 0 ? (word & 0xFF) : ((word >> 8) & 0xFF));
	}
	/**
	 * アニメーション更新
	 */
	public void update() {
	
		// The timer is decremented each update until it is 0, so a delay of N shows the frame for
		// N updates and a delay of 0 for one; a frameTimer set to 0 advances on every call.
		if (looping) {
			if (frameTimer == 0) {
				// The index wraps to 1, so byte 0 is never read during looping. In mode 1, frame i
				// reads its id from byte 2i-1 and its delay from byte 2i, so frame 1 uses bytes 1
				// and 2 and frame 2 uses bytes 3 and 4.
				if(frameIndex == frameLast) {
					frameIndex = 1; // loop
				}
				else {
					frameIndex ++;
				}
				switch (animMode) {
				case 0: // FIXED_LOOP type
					frameTimer = frameDelay;
					frameId = readFrameByte(frameIndex);
					break;
				case 1: // TIMED_LOOP style type
					frameId = readFrameByte((frameIndex << 1) - 1);
					frameTimer = readFrameByte((frameIndex << 1) - 0);
					break;
				default:
					break;
				}
			}
			if (frameTimer != 0)
			frameTimer --;
		}

		// Acceleration is added before the move, so motion {100,0,10,0} moves posX by 110 (1.1
		// pixels) on the first tick; reversed mirrors only the horizontal velocity.
		if (moving) {
			motion[0] += motion[2];
			motion[1] += motion[3];
			posX += reversed ? -motion[0] : motion[0];
			posY += motion[1];
		}
	}

	/**
	 * スプライト描画
	 */
	public void draw() {
		// Tile-map sprites are skipped here because they are drawn through render.
		if (pixels != null || !drawEnabled) return;

		int screenX = (posX / POSITION_SCALE) - cameraX;
		int screenY = (posY / POSITION_SCALE) - cameraY;
		SpriteSheet
			.get(sheetIndex)
			.drawFrame(frameId, screenX, screenY, reversed, anchorFlags);
	}

	// =========================================================
	// フレーム・ファイル読み込み系
	// =========================================================

	/**
	 * フレームデータからピクセルバッファを読み込み
	 */
	public void loadFrameData(int frameIndex) {
		// The argument is a word offset into animData, where three words give width, height and
		// the DataReader offset of the bytes. The old buffer is dropped and garbage collected
		// before the new one is allocated.
		width = animData[frameIndex + 0];
		height = animData[frameIndex + 1];
		pixels = null;
		
		Engine.collectGarbage();
		pixels = new byte[width * height];
		
		int pixelDataOffset = animData[frameIndex + 2];
		DataReader.open(pixelDataOffset);
		DataReader.readFully(pixels);
		DataReader.close();
	}

	// =========================================================
	// ピクセルレベル操作系
	// =========================================================

	/**
	 * ピクセル取得（当たり判定用）
	 * @param x X座標
	 * @param y Y座標
	 * @return ピクセル値（範囲外の場合-1）
	 */
	public int getPixel(int x, int y) {
		if ((x < 0) || (x >= width) || (y < 0) || (y >= height))
			return -1;
		// Masked to an unsigned 0..255, so a valid pixel never collides with the -1 out-of-range
		// result.
		return pixels[y * width + x] & 0xFF;
	}

	/**
	 * タイルマップ描画
	 */
	public void render(int paletteIndex) {
		SpriteSheet sheet = SpriteSheet.get(sheetIndex);

		int screenX = (posX / POSITION_SCALE) - cameraX;
		int screenY = (posY / POSITION_SCALE) - cameraY;
		
		int firstRow, firstCol, lastCol;
		
		// Rows hidden above the screen are skipped: with screenY -50 and cellHeight 16, firstRow
		// is 3 and screenY becomes -2.
		if (screenY < 0)
		{
			firstRow=-screenY/cellHeight;
			screenY+=firstRow*cellHeight;
		}
		else
		{
			firstRow=0;
		}
		
		if (screenX < 0)
		{
			firstCol=-screenX/cellWidth;
			screenX+=firstCol*cellWidth;
		}
		else
		{
			firstCol=0;
		}
		
		// Covers the 132-pixel-wide screen plus one partial column, capped at the map width;
		// cellWidth 16 gives 8+1 = 9 columns.
		lastCol=firstCol+132/cellWidth+1;
		if (lastCol > width)
			lastCol= width;
		
		int startX=screenX;
		
		// Rows are not cut at the bottom edge, so every remaining row is drawn.
		for (int row=firstRow;row<height;row++)
		{
			screenX=startX;
			for (int col=firstCol;col<lastCol;col++)
			{
				// Tile 0 is left undrawn; tileMask can strip bits from each tile byte before
				// lookup.
				int tile = pixels[row*width+col]&tileMask&255;
				// Tile t is read from sheet grid row t/columns and column t%columns; with columns
				// 8, tile 10 starts at row 1, column 2.
				if (tile!=0)
				Engine.directGraphics.drawPixels(sheet.pixelData,
						sheet.firstColorTransparent,
						sheet.width*(tile/columns)*cellHeight+(tile%columns)*cellWidth,
						sheet.width,screenX, screenY,cellWidth,cellHeight, 0,4444);
				screenX += cellWidth;
			}
			screenY += cellHeight;
		}
	}

	/**
	 * スプライト幅取得
	 */
	public int getFrameWidth() {
		return SpriteSheet.get(sheetIndex).getFrameWidth(frameId);
	}

	// =========================================================
	// フラグ設定系
	// =========================================================

	public void setFlag(int flag, boolean state) {
		// Codes 0 to 4 select a flag, and any other code is ignored.
		switch (flag) {
		case 0: // 表示フラグ
			visible = state;
			break;
		case 1: // ループフラグ
			looping = state;
			break;
		case 2: // 移動フラグ
			moving = state;
			break;
		case 3: // 反転フラグ
			flipped = state;
			break;
		case 4: // 描画フラグ
			drawEnabled = state;
			break;
		default:
			break;
		}
	}

}
