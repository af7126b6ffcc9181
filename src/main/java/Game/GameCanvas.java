/*
 * Runs a small tile-based platform game one frame at a time. onDraw dispatches on the shared
 * gameState to the intro, main menu, help, quest screens, options overlay or level play, and draws
 * black bars that close before each state change and open after it. All state is held in static
 * fields shared by every method. When stateReady for the current state is false, the next frame
 * flushes DataReader and that state's update method runs its init. During level play, updateGame
 * calls DataReader.updateAll with this canvas, onEntityDone handles each actor by its sprite
 * priority, and then the HUD, camera and end-of-level countdown are handled.
 */
package Game;

import java.util.Random;

/**
 * Key state and helpers such as keyMask, fire() and flashOn come from the supertypes, and
 * onEntityDone is this class's GameListener handler.
 */
public class GameCanvas extends Engine implements GameListener {
	public static boolean started;
	/**
	 * Current screen: 1 intro, 2 help, 3 main menu, 4 to 7 quest screens, 8 in-game options, 9
	 * level play.
	 */
	public static int gameState;
	/**
	 * Indexed by gameState; false means the state must be set up again, so onDraw flushes
	 * DataReader and the state's update method runs its init before drawing.
	 */
	public static boolean[] stateReady;
	/**
	 * barWidth is the width of each of the 17 black strips (0 to 8 pixels). barState is 0 when
	 * idle, negative while the strips shrink, and the positive target state while they grow.
	 * delayTimer counts the frames during which update methods drop keys before acting on
	 * barState.
	 */
	public static int barWidth, barState, delayTimer;
	public static Random random;
	/**
	 * Byte codes in glyph order for fontSheet: drawCompressedText finds a byte's position here and
	 * draws glyph position - 1, so entry 0 draws nothing.
	 */
	public static final byte[] fontCharCodes;
	public static SpriteSheet fontSheet;
	public static DataReader playerEntity;
	public static DataReader[] doorPair;
	public static DataReader dialogActor;
	public static Sprite playerState, levelMap;
	/**
	 * characterIndex is the player sprite's priority minus one and selects the portrait frame, HUD
	 * face and movement mode; questCount is how many slots of questIndices and questTargets are
	 * filled.
	 */
	public static byte characterIndex, questCount;
	/**
	 * Per level, questIndices holds a quest item type minus 14 (0 to 3) and questTargets how many
	 * of that item the map holds.
	 */
	public static byte[] questIndices, questTargets;
	/**
	 * objectSheet frame drawn on the HUD for quest index 0 to 3.
	 */
	public static final byte[] questSpriteIds;
	public static String messageText;
	/**
	 * messageTimer counts frames left to show messageText, and a negative value keeps it shown.
	 * goldCollected and goldTotal track items of priority 11 and 12. scrollSpeed is the
	 * auto-scroll step per frame in hundredths of a pixel.
	 */
	public static int messageTimer, goldCollected, carriedHealth, goldTotal, levelIndex, extraLives, scrollSpeed;
	public static SpriteSheet objectSheet, portraitSheet, hudSheet;
	/**
	 * dialogStart..dialogEnd is the window of lines on the current page, dialogCharIndex how many
	 * characters of the last line are revealed, and dialogIndex the text id (0 means no dialog).
	 * dialogPhase is the speaker side (0 left, 1 right), and dialogX is the right portrait frame
	 * plus one.
	 */
	public static int pendingEffect, endTimer, dialogPhase, dialogStart, dialogEnd, dialogCharIndex, dialogX, dialogIndex;
	/**
	 * wantRight and wantLeft remember which jump key began the current jump, so air control keeps
	 * that facing when no direction is held.
	 */
	public static boolean allQuestsDone, useAltMove, autoScroll, dialogFinished, wantRight, wantLeft;
	/**
	 * Indexed by enemy priority: the row gap must be below this for contact, so 1 means same row
	 * and 2 allows one row apart.
	 */
	public static final byte[] enemyHitRange;
	public static int introTimer, menuSelection, choiceIndex;
	public static String[] menuLabels;
	public static int menuCursor, keyMaskIndex;
	/**
	 * Eight-step key sequence checked in updateOptions; keyMaskIndex counts the steps matched so
	 * far.
	 */
	public static int[] keyMasks;
	/**
	 * Tile values that markBlockedTiles flags solid (bit 0x80) for the normal movement mode.
	 */
	public static final byte[] blockingTiles;
	public static int dialogLines;
	static {
		started = false;
		gameState = 0;
		stateReady = new boolean[16];
		// Clock seed, so enemy wandering differs between runs.
		random = new Random(System.currentTimeMillis());
		fontCharCodes = new byte[] { 32, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
		        -57, -48, -35, -42, -34, -36, 36, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 46, 44, 58, 59, 33, 63, 40, 41, 60, 62, 47, 42, 45, 43, 92,
		        95, 39, 34 };
		doorPair = new DataReader[2];
		dialogActor = null;
		messageText = "";
		levelIndex = 0;
		pendingEffect = 0;
		useAltMove = false;
		autoScroll = false;
		dialogPhase = 0;
		dialogStart = 0;
		dialogEnd = 0;
		dialogX = 0;
		dialogFinished = false;
		dialogIndex = 0;
		wantRight = false;
		wantLeft = false;
		introTimer = 16;
		menuSelection = 0;
		choiceIndex = 0;
		menuCursor = 0;
		keyMaskIndex = 0;
		questIndices = new byte[4];
		questTargets = new byte[4];
		questSpriteIds = new byte[] { 4, 6, 8, 14 };
		enemyHitRange = new byte[] { 0, 0, 0, 1, 2, 2, 2, 2, 2, 2 };
		menuLabels = new String[] { "DEVAM ET   ", null, "OYUNDAN ÇIK" };
		keyMasks = new int[] { 256, 256, 2048, 512, 512, 512, 2048, 2048 };
		blockingTiles = new byte[] { 5, 8, 9, 10, 13, 14, 17, 20, 21, 32, 39, 40, 41, 43, 57, 59, 62, 68, 72, 73, 74, 77, 81, 84, 85, 86, 87, 88 };
		dialogLines = 4;
	}

	public void onPause() {
		GameCanvas.started = true;
		// Drops held key state so a key that was down at the pause does not act afterwards.
		clearKeys();
	}

	public void onStart() {
		DataReader.loadData();
		DataReader.loadResource("initGame");
		// The font sheet is loaded once and kept across states, since both text routines read it
		// everywhere.
		GameCanvas.fontSheet = SpriteSheet.get(DataReader.findResource("fonts"));
		// stateReady[1] is still false, so the first frame flushes and playIntro runs.
		GameCanvas.gameState = 1;
	}

	public void onDraw() {
		if (!Engine.quitRequested) {
			// A state entered with stateReady false gets an emptied DataReader and sprite set
			// before its update method builds them again.
			if (!GameCanvas.stateReady[GameCanvas.gameState]) {
				DataReader.flushState();
				Sprite.resetAll();
			}
			// Draws and discards one value per frame, so the values updateEnemy later gets depend
			// on how many frames have passed.
			GameCanvas.random.nextInt();
			switch (GameCanvas.gameState) {
				case 1:
					updateIntro();
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					updateQuestScreen();
					break;
				case 2:
					drawHelpScreen();
					break;
				case 3:
					updateMainMenu();
					break;
				case 9:
					updateGame();
					break;
				case 8:
					updateOptions();
					break;
			}
			if (GameCanvas.barState != 0) {
				// Seventeen strips 8 pixels apart, each barWidth wide; at width 8 they cover the
				// whole 132-pixel screen.
				for (int x = 0; x < 132; x += 8) {
					fillRectColor(x, 0, GameCanvas.barWidth, 132, 0);
				}
				if (GameCanvas.barState > 0) {
					// Closing: the width goes 0, 4, 8 and stays at 8 until the new state calls
					// openBars.
					GameCanvas.barWidth += 4;
					if (GameCanvas.barWidth > 8) {
						GameCanvas.barWidth = 8;
					}
				} else {
					// Opening: from 8 the width goes 4, 0, -4, and once it is below zero the bars
					// stop, so the first frame after openBars still draws full cover.
					GameCanvas.barWidth -= 4;
					if (GameCanvas.barWidth < 0) {
						GameCanvas.barState = 0;
					}
				}
			}
		}
	}

	/**
	 * Starts at full cover and shrinks; onDraw only uses the sign of -time. The five-frame
	 * delayTimer makes update methods ignore keys meanwhile.
	 */
	public static void openBars(final int time) {
		GameCanvas.barWidth = 8;
		GameCanvas.barState = -time;
		GameCanvas.delayTimer = 5;
	}

	/**
	 * The positive state is the target that the current update method passes to setState once
	 * delayTimer reaches 0. For example, closeBars(4) in level play leads five frames later to
	 * setState(4, true).
	 */
	public static void closeBars(final int state) {
		GameCanvas.barWidth = 0;
		GameCanvas.barState = state;
		GameCanvas.delayTimer = 5;
	}

	public static void setState(final int state, final boolean markOldReady) {
		// Flags the state being left for re-initialization, so returning to it later reloads its
		// resources.
		if (markOldReady)
			GameCanvas.stateReady[GameCanvas.gameState] = false;
		GameCanvas.gameState = state;
	}

	public static void fillRectColor(final int x, final int y, final int width, final int height, final int color) {
		Engine.graphics.setColor(color);
		Engine.graphics.fillRect(x, y, width, height);
	}

	public static void drawRectColor(final int x, final int y, final int width, final int height, final int color) {
		Engine.graphics.setColor(color);
		Engine.graphics.drawRect(x, y, width, height);
	}

	/**
	 * Draws a zero-terminated byte string, skipping its first byte; text must contain a 0 byte or
	 * the length scan runs off the array.
	 */
	public static void drawCompressedText(final byte[] text, int x, int y, final int flags, final int align) {
		int length;
		for (length = 0; text[length] != 0; ++length) {}
		// Each flags step selects a glyph set 8 pixels further right in the font sheet.
		final int base = flags * 8;
		final int add = 7;
		// Bit 1 right-aligns, bit 4 centres horizontally, bit 2 aligns the bottom and bit 8
		// centres vertically, with glyphs 7 wide and 8 high. The width counts the skipped first
		// byte too; for example, 5 bytes with align 4 moves x left by 35 / 2 = 17.
		if ((align & 0x1) > 0) {
			x -= length * add;
		} else if ((align & 0x4) > 0) {
			x -= length * add / 2;
		}
		if ((align & 0x2) > 0) {
			y -= 8;
		} else if ((align & 0x8) > 0) {
			y -= 4;
		}
		for (int i = 1; i < length; ++i) {
			final byte code = text[i];
			int idx;
			for (idx = 0; idx < GameCanvas.fontCharCodes.length && GameCanvas.fontCharCodes[idx] != code; ++idx) {}
			// Codes absent from fontCharCodes, and its first entry, draw nothing but still advance
			// x by 7.
			if (idx > 0 && idx < GameCanvas.fontCharCodes.length)
				Engine.directGraphics.drawPixels(GameCanvas.fontSheet.pixelData, true, GameCanvas.fontSheet.width * 8 * (idx - 1) + base,
				        GameCanvas.fontSheet.width, x, y, 8, 8, 0, 4444);
			x += add;
		}
	}

	/**
	 * Lays out text like drawCompressedText, but draws every character of an upper-cased Java
	 * string.
	 */
	public static void drawText(final String text, int x, int y, final int flags, final int align) {
		final int length = text.length();
		final int base = flags * 8;
		final int add = 7;
		if ((align & 0x1) > 0) {
			x -= length * add;
		} else if ((align & 0x4) > 0) {
			x -= length * add / 2;
		}
		if ((align & 0x2) > 0) {
			y -= 8;
		} else if ((align & 0x8) > 0) {
			y -= 4;
		}
		final String upper = text.toUpperCase();
		for (int i = 0; i < length; ++i) {
			final char c = upper.charAt(i);
			if (c == '#') {
				// "#NN" draws HUD frame NN inline
				final int idx = upper.charAt(i + 2) - 48 + (upper.charAt(i + 1) - 48) * 10;
				GameCanvas.hudSheet.drawFrame(idx, x, y, false, 0);
				i += 2;
				x += GameCanvas.hudSheet.getFrameWidth(idx);
			} else {
				// The position in this list is the glyph index; position 0 and characters not in
				// the list draw nothing but still take 7 pixels.
				final int idx = " ABCDEFGHIJKLMNOPQRSTUVWXYZÇĞİÖŞÜ$0123456789.,:;!?()<>/*-+\\_'\"".indexOf(c);
				if (idx > 0)
					Engine.directGraphics.drawPixels(GameCanvas.fontSheet.pixelData, true, GameCanvas.fontSheet.width * 8 * (idx - 1) + base,
					        GameCanvas.fontSheet.width, x, y, 8, 8, 0, 4444);
				x += add;
			}
		}
	}

	/**
	 * Sets bit 0x80 on each levelMap cell whose value equals one of categories, which is the bit
	 * isSolid and isSupported test. With blockingTiles, whose values are all positive, a marked
	 * cell cannot match again, so a second call leaves the map unchanged.
	 */
	public static void markBlockedTiles(final byte[] categories) {
		final byte[] pixels = GameCanvas.levelMap.pixels;
		for (int i = 0; i < pixels.length; ++i) {
			for (int j = 0; j < categories.length; ++j) {
				if (pixels[i] == categories[j]) {
					pixels[i] |= 0x80;
					break;
				}
			}
		}
	}

	/**
	 * Moves DataReader to line index of the current text and returns its shared textBuffer, so
	 * each call overwrites what the previous one returned. Callers read scriptLength right
	 * afterwards as that line's length, with 0 meaning there is no line.
	 */
	public static byte[] getDialogText(final int index) {
		DataReader.skipBlocks(GameCanvas.dialogIndex, index);
		return DataReader.textBuffer;
	}

	public static void startDialog(final int textId, final int anchor) {
		// Entity triggers pass their priority 20 to 25, giving dialogX 3 to 8 and right portrait
		// frames 2 to 7; screens pass 0.
		GameCanvas.dialogX = anchor - 20 + 3;
		final int dialogStart = 0;
		GameCanvas.dialogEnd = dialogStart;
		GameCanvas.dialogStart = dialogStart;
		GameCanvas.dialogCharIndex = 1;
		GameCanvas.dialogIndex = textId;
		GameCanvas.dialogFinished = false;
		final int nested = DataReader.decodeString(GameCanvas.dialogIndex);
		// If decodeString leaves no script text, its return value becomes the text id and the left
		// side speaks first; otherwise the right side does.
		if (DataReader.scriptLength == 0) {
			GameCanvas.dialogPhase = 0;
			GameCanvas.dialogIndex = nested;
		} else {
			GameCanvas.dialogPhase = 1;
		}
	}

	public static void updateDialog(int textX, int textY, final int maxLines) {
		if (GameCanvas.dialogIndex == 0)
			return;
		// On a full page, fire fetches the next line. A non-empty line starts a new page with the
		// same speaker, an empty line switches speaker, and two empty lines in a row end the
		// dialog.
		if (GameCanvas.dialogFinished) {
			if (fire()) {
				keyMask = 0;
				GameCanvas.dialogFinished = false;
				GameCanvas.dialogCharIndex = 1;
				getDialogText(++GameCanvas.dialogEnd);
				if (DataReader.scriptLength == 0) {
					getDialogText(++GameCanvas.dialogEnd);
					if (DataReader.scriptLength == 0) {
						GameCanvas.dialogActor = null;
						GameCanvas.dialogIndex = 0;
						return;
					}
					GameCanvas.dialogPhase ^= 0x1;
				}
				GameCanvas.dialogStart = GameCanvas.dialogEnd;
			}
		} else if (fire()) {
			GameCanvas.dialogIndex = 0;
			return;
		}
		// Clears the 40-pixel text strip; the left speaker's portrait also shifts the text right
		// by the portrait's width.
		if (GameCanvas.portraitSheet != null) {
			fillRectColor(0, 32, 132, 40, 0);
			if (GameCanvas.dialogPhase == 0) {
				textX += GameCanvas.portraitSheet.getFrameWidth(GameCanvas.characterIndex);
				GameCanvas.portraitSheet.drawFrame(GameCanvas.characterIndex, 2, 36, false, 0);
			} else
				GameCanvas.portraitSheet.drawFrame(GameCanvas.dialogX - 1, 130, 36, false, SpriteSheet.anchorRight);
		}
		int i = GameCanvas.dialogStart;
		final int offset = 9;
		while (i < GameCanvas.dialogEnd) {
			drawCompressedText(getDialogText(i), textX, textY, 0, 0);
			++i;
			textY += offset;
		}
		// The last line is cut by writing 0 after the revealed characters; the change lasts only
		// until the line is fetched again next frame.
		final byte[] line = getDialogText(i);
		// On a finished page, byte 95 is added after the text on flash frames as a blinking
		// marker.
		if (!GameCanvas.dialogFinished || !GameCanvas.flashOn) {
			line[GameCanvas.dialogCharIndex + 1] = 0;
		} else {
			line[GameCanvas.dialogCharIndex + 1] = 95;
			line[GameCanvas.dialogCharIndex + 2] = 0;
		}
		drawCompressedText(line, textX, textY, 0, 0);
		if (GameCanvas.dialogFinished)
			return;
		if (++GameCanvas.dialogCharIndex >= DataReader.scriptLength) {
			getDialogText(++GameCanvas.dialogEnd);
			if (GameCanvas.dialogEnd - GameCanvas.dialogStart < maxLines && DataReader.scriptLength != 0) {
				GameCanvas.dialogCharIndex = 1;
			} else {
				--GameCanvas.dialogEnd;
				GameCanvas.dialogFinished = true;
			}
		}
	}

	/**
	 * Builds the level for levelIndex (for example, 2 loads "map2"). It must run before the
	 * movement methods, since they read levelMap and playerState.
	 */
	public static void loadLevel() {
		DataReader.loadResource(new StringBuffer().append("map").append(GameCanvas.levelIndex).toString());
		GameCanvas.playerEntity = DataReader.findByType(1);
		// A type-1 player is preferred over type 2; a map with neither ends the program.
		if (GameCanvas.playerEntity == null) {
			GameCanvas.playerEntity = DataReader.findByType(2);
		}
		if (GameCanvas.playerEntity == null) {
			quitGame();
			return;
		}
		GameCanvas.playerState = GameCanvas.playerEntity.sprite;
		GameCanvas.characterIndex = (byte) (GameCanvas.playerState.priority - 1);
		GameCanvas.objectSheet = SpriteSheet.get(DataReader.findResource("sprites"));
		GameCanvas.hudSheet = SpriteSheet.get(DataReader.findResource("hud"));
		// The type-120 entity's sprite is the tile map: getPixel is indexed by tile column and
		// row, and its width is compared with player columns.
		GameCanvas.levelMap = DataReader.findByType(120).sprite;
		GameCanvas.questCount = 0;
		GameCanvas.allQuestsDone = false;
		GameCanvas.endTimer = 0;
		// quest item types 14..17: remember those present in the level and how many there are
		for (int type = 14; type < 18; ++type) {
			final int count = DataReader.collectBySprite(type, null, 0);
			if (count > 0) {
				// Example: three items of type 16 and none of the others give questIndices[0] = 2,
				// questTargets[0] = 3 and questCount 1.
				GameCanvas.questIndices[GameCanvas.questCount] = (byte) (type - 14);
				GameCanvas.questTargets[GameCanvas.questCount] = (byte) count;
				++GameCanvas.questCount;
			}
		}
		int phase = 0;
		GameCanvas.goldTotal = 0;
		GameCanvas.goldCollected = 0;
		// Entity 0 is skipped. Visible enemies of priority 5 and 6 get repeatCount 0, 10, 20, 30,
		// 8, ... (phase masked to 0 to 31) so they run out of step, and visible gold is counted.
		for (int i = 1; i < DataReader.activeCount; ++i) {
			final Sprite sprite = DataReader.entities[i].sprite;
			if (sprite != null && sprite.visible) {
				switch (sprite.priority) {
					case 5:
					case 6:
						sprite.repeatCount = (byte) (phase & 0x1f);
						phase += 10;
						break;
					case 11:
					case 12:
						++GameCanvas.goldTotal;
						break;
				}
			}
		}
		Sprite.resetCamera();
		// Character 1 uses movePlayerAlt and the auto-scrolling camera; the others rely on the
		// blockingTiles solidity bit.
		GameCanvas.useAltMove = GameCanvas.characterIndex == 1;
		GameCanvas.autoScroll = GameCanvas.useAltMove;
		if (!GameCanvas.useAltMove) {
			markBlockedTiles(GameCanvas.blockingTiles);
		}
		GameCanvas.scrollSpeed = 115;
		GameCanvas.dialogActor = null;
		// Marked ready before clearKeys so updateGame does not reload the level next frame.
		GameCanvas.stateReady[9] = true;
		GameCanvas.messageTimer = 0;
		clearKeys();
		openBars(1);
	}

	public static boolean isSolid(final int x, final int y) {
		return (GameCanvas.levelMap.getPixel(x, y) & 0x80) != 0x0;
	}

	/**
	 * True only when a cell and the cell above it both carry bit 0x80, meaning the feet are inside
	 * a wall rather than on a floor.
	 */
	public static boolean isSupported(final int x, final int y) {
		return (GameCanvas.levelMap.getPixel(x, y) & GameCanvas.levelMap.getPixel(x, y - 1) & 0x80) != 0x0;
	}

	/**
	 * Normal-mode movement. The sprite's width and height fields hold the player's tile column and
	 * row, while posX and posY are in hundredths of a pixel.
	 */
	public static void movePlayer() {
		// dir is -1 when "motion[0] >= 0" and reversed agree, otherwise 1.
		final int dir = (GameCanvas.playerState.motion[0] >= 0) == GameCanvas.playerState.reversed ? -1 : 1;
		boolean pushedBack = false;
		// Inside a wall, the player steps one column back against dir and is re-centred further
		// down.
		if (isSupported(GameCanvas.playerState.width, GameCanvas.playerState.height)) {
			pushedBack = true;
			GameCanvas.playerState.width -= dir;
		}
		int px = GameCanvas.playerState.width, py = GameCanvas.playerState.height;
		final int tileBase = GameCanvas.levelMap.getPixel(px, py);
		final boolean onRopeAbove = GameCanvas.levelMap.getPixel(px, py - 1) == 58;
		final boolean onRope = tileBase == 58;
		// The player is standing on something when the cell is solid, or when it is the top cell
		// of a column of tile 58.
		final boolean blockedTile = (tileBase & 0x80) > 0 || (onRope && !onRopeAbove);
		final boolean surroundingLeft = isSupported(px - 1, py);
		final boolean surroundingRight = isSupported(px + 1, py);
		// A jump needs rows py-2 and py-3 not both solid.
		final boolean highClearance = (GameCanvas.levelMap.getPixel(px, py - 2) & GameCanvas.levelMap.getPixel(px, py - 3) & 0x80) == 0x0;
		// Caps the vertical speed; for example, cellHeight 8 gives 480.
		if (GameCanvas.playerState.motion[1] > GameCanvas.levelMap.cellHeight * 60) {
			GameCanvas.playerState.motion[1] = GameCanvas.levelMap.cellHeight * 60;
		}
		// Actions below 7 switch to action 8 when up is pressed under tile 58, or down is pressed
		// on the top 58 tile.
		if (GameCanvas.playerState.action < 7 && onRopeAbove && keyUp()) {
			GameCanvas.playerEntity.setAction(8);
		} else if (GameCanvas.playerState.action < 7 && onRope && !onRopeAbove && keyDown()) {
			GameCanvas.playerEntity.setAction(8);
		} else if (GameCanvas.playerState.action == 8) {
			// Centres the player on the column: cellWidth 8 and px 3 give 8 * 350 = 2800, which is
			// pixel 28, the middle of column 3. Leaving at either end snaps posY to the row and
			// returns to action 3.
			GameCanvas.playerState.posX = GameCanvas.levelMap.cellWidth * (px * 100 + 50);
			if ((onRope && !onRopeAbove && keyUp()) || (!onRope && onRopeAbove && keyDown())) {
				GameCanvas.playerState.posY = GameCanvas.levelMap.cellHeight * py * 100;
				GameCanvas.playerEntity.setAction(3);
			} else if (keyUp()) {
				GameCanvas.playerState.looping = true;
				GameCanvas.playerState.motion[1] = -GameCanvas.playerState.motion[4];
			} else if (keyDown()) {
				GameCanvas.playerState.looping = true;
				GameCanvas.playerState.motion[1] = GameCanvas.playerState.motion[4];
			} else {
				GameCanvas.playerState.looping = false;
				GameCanvas.playerState.motion[1] = 0;
			}
		} else if (GameCanvas.playerState.action < 5) {
			if (!blockedTile) {
				GameCanvas.playerEntity.setAction(6);
			} else if (isKey1() && highClearance) {
				GameCanvas.wantRight = true;
				GameCanvas.wantLeft = false;
				GameCanvas.playerEntity.setAction(5);
				keyMask &= ~0x44;
			} else if (isKey3() && highClearance) {
				GameCanvas.wantLeft = true;
				GameCanvas.wantRight = false;
				GameCanvas.playerEntity.setAction(5);
				keyMask &= ~0x104;
			} else if (keyUp() && highClearance) {
				GameCanvas.playerEntity.setAction(5);
				keyMask &= ~0x84;
			} else if (isLeft()) {
				if (!GameCanvas.playerState.reversed || GameCanvas.playerState.action == 3) {
					GameCanvas.playerState.reversed = true;
					GameCanvas.playerEntity.setAction(4);
				}
			} else if (isRight()) {
				if (GameCanvas.playerState.reversed || GameCanvas.playerState.action == 3) {
					GameCanvas.playerState.reversed = false;
					GameCanvas.playerEntity.setAction(4);
				}
			} else if (GameCanvas.playerState.action != 3) {
				GameCanvas.playerEntity.setAction(3);
			}
		} else if (GameCanvas.playerState.action <= 7) {
			// Actions 5 to 7 land only while falling, and a solid cell just above the feet lifts
			// the player one row first. Landing with motion[10] at 0 or less gives action 9, and
			// landing after a hit (action 7) starts 24 frames of motion[11] flicker.
			if (blockedTile && GameCanvas.playerState.motion[1] > 0) {
				if (py > 0 && isSolid(px, py - 1)) {
					--py;
				}
				GameCanvas.playerState.height = py;
				if (GameCanvas.playerState.motion[10] <= 0) {
					GameCanvas.playerEntity.setAction(9);
					GameCanvas.playerState.motion[11] = 0;
				} else {
					if (GameCanvas.playerState.action == 7) {
						GameCanvas.playerState.motion[11] = 24;
					}
					GameCanvas.playerEntity.setAction(3);
				}
				GameCanvas.playerState.posY = py * GameCanvas.levelMap.cellHeight * 100;
				GameCanvas.wantLeft = (GameCanvas.wantRight = false);
			} else if (GameCanvas.playerState.action < 7) {
				// Air control moves at speed motion[4] toward a held direction. With none held, a
				// jump begun by a jump key keeps the facing set by wantRight or wantLeft;
				// otherwise horizontal speed drops to 0.
				GameCanvas.playerState.motion[0] = GameCanvas.playerState.motion[4];
				if (isLeft()) {
					GameCanvas.playerState.reversed = true;
				} else if (isRight()) {
					GameCanvas.playerState.reversed = false;
				} else if (GameCanvas.wantRight) {
					GameCanvas.playerState.reversed = true;
				} else if (GameCanvas.wantLeft) {
					GameCanvas.playerState.reversed = false;
				} else {
					GameCanvas.playerState.motion[0] = 0;
				}
			}
		}
		// Re-centres on the column after a push-back or when a wall lies on the side being
		// travelled.
		if (pushedBack || (surroundingLeft && dir < 0) || (surroundingRight && dir > 0)) {
			GameCanvas.playerState.posX = GameCanvas.levelMap.cellWidth * (GameCanvas.playerState.width * 100 + 50);
		}
		// motion[11] counts down flicker frames; while it is non-zero the sprite shows only on
		// flash frames, and updateEnemy deals no contact damage.
		if (GameCanvas.playerState.motion[11] > 0) {
			--GameCanvas.playerState.motion[11];
			if (GameCanvas.playerState.motion[11] == 0) {
				GameCanvas.playerState.drawEnabled = true;
			} else
				GameCanvas.playerState.drawEnabled = GameCanvas.flashOn;
		}
	}

	/**
	 * Contact damage applies to every enemy priority passed in. Priority 5 reacts to nearby
	 * players, and only priority 3 wanders at random.
	 */
	public static void updateEnemy(final DataReader actor) {
		final Sprite enemy = actor.sprite;
		// Contact needs a flipped enemy, no flicker, the same column and a row gap below
		// enemyHitRange[priority]. The player then loses one motion[10] point and turns to face
		// the enemy.
		if (enemy.flipped && GameCanvas.playerState.motion[11] == 0
		        && Math.abs(enemy.width - GameCanvas.playerState.width) < 1
		        && Math.abs(enemy.height - GameCanvas.playerState.height) < GameCanvas.enemyHitRange[enemy.priority]
		        && (GameCanvas.playerState.action < 7 || GameCanvas.playerState.action == 8)) {
			--GameCanvas.playerState.motion[10];
			GameCanvas.playerEntity.setAction(7);
			GameCanvas.playerState.reversed = (GameCanvas.playerState.posX < enemy.posX);
		}
		// A waiting priority-5 enemy (action 3) starts action 4 once the player is within one
		// column.
		if (enemy.priority == 5 && enemy.action == 3
		        && Math.abs(GameCanvas.playerState.width - enemy.width) < 2) {
			actor.setAction(4);
		}
		if (enemy.priority > 3)
			return;
		// A walking enemy turns at a solid cell one row up on either side when facing it, or where
		// its own cell is not solid.
		if (enemy.action == 4) {
			final boolean backLeft = isSolid(enemy.width - 1, enemy.height - 1);
			final boolean backRight = isSolid(enemy.width + 1, enemy.height - 1);
			if ((backLeft && enemy.reversed) || (backRight && !enemy.reversed)
			        || !isSolid(enemy.width, enemy.height)) {
				enemy.reversed = !enemy.reversed;
			}
		}
		// motion[31] holds the current choice for 12 frames.
		if (enemy.motion[31] > 0) {
			--enemy.motion[31];
			return;
		}
		final int rv = GameCanvas.random.nextInt();
		// Low two bits of a random int: 0 walks right, 1 walks left, 2 stands (action 3), 3 keeps
		// the current action.
		switch (rv & 0x3) {
			case 0: {
				enemy.reversed = false;
				actor.setAction(4);
				break;
			}
			case 1: {
				enemy.reversed = true;
				actor.setAction(4);
				break;
			}
			case 2: {
				actor.setAction(3);
				break;
			}
		}
		enemy.motion[31] = 12;
	}

	/**
	 * Movement for character 1, whose map is not marked by markBlockedTiles. Here the top two bits
	 * of a cell (tile >> 6) decide support, and the bits under tileMask give the tile value.
	 */
	public static void movePlayerAlt() {
		final int dir = (GameCanvas.playerState.motion[0] >= 0) == GameCanvas.playerState.reversed ? -1 : 1;
		boolean pushedBack = false;
		boolean needsCorrection = false;
		// Bit 0x40 above the feet: while rising this only flags a ceiling bounce; otherwise the
		// player is pushed one column back against dir.
		if ((GameCanvas.levelMap.getPixel(GameCanvas.playerState.width, GameCanvas.playerState.height - 1) & 0x40) > 0) {
			if (GameCanvas.playerState.motion[1] < 0) {
				needsCorrection = true;
			} else {
				pushedBack = true;
				GameCanvas.playerState.width -= dir;
			}
		}
		int px = GameCanvas.playerState.width, py = GameCanvas.playerState.height;
		final int tileBase = GameCanvas.levelMap.getPixel(px, py);
		final int tileValue = tileBase & GameCanvas.levelMap.tileMask;
		final int slope = tileBase >> 6;
		// Tile values 6 and 13 hurt on contact when no flicker is running.
		final boolean currentHazard = (tileValue == 6) || (tileValue == 13);
		final boolean slopeOccupied = slope != 0;
		final int sidePixel = GameCanvas.levelMap.getPixel(px + 1, py - 1) >> 6;
		final int sidePixel2 = GameCanvas.levelMap.getPixel(px - 1, py - 1) >> 6;
		// A side counts as a wall when the cell diagonally up on that side has top bits 1, or 2
		// while the player's own cell is also 2.
		final boolean sideSupport1 = sidePixel2 == 1 || (sidePixel2 == 2 && slope == 2);
		final boolean sideSupport2 = sidePixel == 1 || (sidePixel == 2 && slope == 2);
		if (GameCanvas.playerState.motion[1] > GameCanvas.levelMap.cellHeight * 60) {
			GameCanvas.playerState.motion[1] = GameCanvas.levelMap.cellHeight * 60;
		}
		if (GameCanvas.playerState.action < 5) {
			if (currentHazard && GameCanvas.playerState.motion[11] == 0) {
				GameCanvas.playerEntity.setAction(7);
				--GameCanvas.playerState.motion[10];
			} else if (!slopeOccupied) {
				GameCanvas.playerEntity.setAction(6);
			} else if (isKey1()) {
				GameCanvas.wantRight = true;
				GameCanvas.wantLeft = false;
				GameCanvas.playerEntity.setAction(5);
				keyMask &= ~0x44;
			} else if (isKey3()) {
				GameCanvas.wantLeft = true;
				GameCanvas.wantRight = false;
				GameCanvas.playerEntity.setAction(5);
				keyMask &= ~0x104;
			} else if (keyUp()) {
				GameCanvas.playerEntity.setAction(5);
				keyMask &= ~0x4;
			} else if (isLeft()) {
				if (!GameCanvas.playerState.reversed || GameCanvas.playerState.action == 3) {
					GameCanvas.playerState.reversed = true;
					GameCanvas.playerEntity.setAction(4);
				}
			} else if (isRight()) {
				if (GameCanvas.playerState.reversed || GameCanvas.playerState.action == 3) {
					GameCanvas.playerState.reversed = false;
					GameCanvas.playerEntity.setAction(4);
				}
			} else if (GameCanvas.playerState.action != 3) {
				GameCanvas.playerEntity.setAction(3);
			}
		} else if (GameCanvas.playerState.action <= 7) {
			if (needsCorrection && GameCanvas.playerState.motion[1] < 0) {
				// On a ceiling hit the vertical speed reverses at half size; for example, -300
				// becomes 150.
				GameCanvas.playerState.motion[1] = -GameCanvas.playerState.motion[1] / 2;
			} else if (slopeOccupied && GameCanvas.playerState.motion[1] > 0) {
				// Landing climbs to the topmost of a stack of cells with any top bit set, then
				// chooses the action as movePlayer does.
				while (py > 0 && (GameCanvas.levelMap.getPixel(px, py - 1) & 0xC0) != 0x0) {
					--py;
				}
				if (GameCanvas.playerState.motion[10] <= 0) {
					GameCanvas.playerEntity.setAction(9);
					GameCanvas.playerState.motion[11] = 0;
				} else {
					if (GameCanvas.playerState.action == 7) {
						GameCanvas.playerState.motion[11] = 24;
					}
					GameCanvas.playerEntity.setAction(3);
				}
				GameCanvas.playerState.posY = py * GameCanvas.levelMap.cellHeight * 100;
				GameCanvas.wantLeft = (GameCanvas.wantRight = false);
			} else if (GameCanvas.playerState.action < 7) {
				GameCanvas.playerState.motion[0] = GameCanvas.playerState.motion[4];
				if (isLeft()) {
					GameCanvas.playerState.reversed = true;
				} else if (isRight()) {
					GameCanvas.playerState.reversed = false;
				} else if (GameCanvas.wantRight) {
					GameCanvas.playerState.reversed = true;
				} else if (GameCanvas.wantLeft) {
					GameCanvas.playerState.reversed = false;
				} else {
					GameCanvas.playerState.motion[0] = 0;
				}
			}
		}
		// Re-centres on the column after a push-back or when the faced side has a wall.
		if (pushedBack || (sideSupport1 && GameCanvas.playerState.reversed) || (sideSupport2 && !GameCanvas.playerState.reversed)) {
			GameCanvas.playerState.posX = GameCanvas.levelMap.cellWidth * (GameCanvas.playerState.width * 100 + 50);
		}
		if (GameCanvas.playerState.motion[11] > 0) {
			--GameCanvas.playerState.motion[11];
			if (GameCanvas.playerState.motion[11] == 0) {
				GameCanvas.playerState.drawEnabled = true;
			} else
				GameCanvas.playerState.drawEnabled = GameCanvas.flashOn;
		}
	}

	/**
	 * Per-actor handler: the sprite priority picks the behaviour, and pickups fire only when the
	 * item and player share a tile.
	 */
	public void onEntityDone(final DataReader actor) {
		final Sprite item = actor.sprite;
		if (item.pixels == null) {
			// Sprites without pixels get their tile position from posX and posY; for example, posX
			// 2800 with cellWidth 8 gives column 2800 / 800 = 3.
			item.width = item.posX / (GameCanvas.levelMap.cellWidth * 100);
			item.height = item.posY / (GameCanvas.levelMap.cellHeight * 100);
		}
		switch (item.priority) {
			case 1:
			case 2: {
				// The player does not move while a dialog is open.
				if (GameCanvas.dialogActor != null)
					return;
				if (GameCanvas.useAltMove) {
					movePlayerAlt();
					break;
				}
				movePlayer();
				break;
			}
			case 3:
			case 4:
			case 5:
			case 6: {
				updateEnemy(actor);
				break;
			}
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25: {
				// motion[27] is the text id, and 0 disables the trigger. It fires once the player
				// reaches one column before the item, and priority 0 stops it firing again.
				if (item.motion[27] == 0) {
					item.priority = 0;
					break;
				}
				if (GameCanvas.playerState.width < item.width - 1)
					break;
				GameCanvas.dialogActor = DataReader.spawnByName("dialog");
				GameCanvas.dialogActor.runFrom(0);
				GameCanvas.portraitSheet = SpriteSheet.get(DataReader.findResource("portraits"));
				startDialog(item.motion[27], item.priority);
				item.priority = 0;
				break;
			}
			case 10: {
				if (item.width == GameCanvas.playerState.width && item.height == GameCanvas.playerState.height) {
					actor.setAction(3);
					// Adds one motion[10] point and, for character 0, shows HUD face 2 for four
					// frames.
					++GameCanvas.playerState.motion[10];
					GameCanvas.pendingEffect = 4;
				}
				break;
			}
			case 11:
			case 12: {
				if (item.width == GameCanvas.playerState.width && item.height == GameCanvas.playerState.height) {
					actor.setAction(3);
					// The last gold piece gives an extra life. Otherwise, with goldTotal 5, the
					// third piece shows "2 ALTIN KALDI!".
					if (++GameCanvas.goldCollected >= GameCanvas.goldTotal) {
						GameCanvas.pendingEffect = 8;
						GameCanvas.messageText = "HAK KAZANDINIZ!";
						GameCanvas.messageTimer = 20;
						++GameCanvas.extraLives;
					} else {
						GameCanvas.messageText = new StringBuffer().append(GameCanvas.goldTotal - GameCanvas.goldCollected).append(" ALTIN KALDI!")
						        .toString();
						GameCanvas.messageTimer = 10;
					}
				}
				break;
			}
			case 13: {
				if (item.width == GameCanvas.playerState.width && item.height == GameCanvas.playerState.height) {
					actor.setAction(3);
					// Halves the auto-scroll speed (for example, 300 to 150); updateGame then
					// ramps it up by one per frame.
					GameCanvas.scrollSpeed /= 2;
					GameCanvas.messageText = "YAVAŞLAT!";
					GameCanvas.messageTimer = 10;
				}
				break;
			}
			case 14:
			case 15:
			case 16:
			case 17: {
				if (item.width == GameCanvas.playerState.width && item.height == GameCanvas.playerState.height) {
					actor.setAction(3);
					// Types 14 to 17 count into motion[21] to motion[24], the counters the HUD
					// compares with questTargets.
					++GameCanvas.playerState.motion[21 + item.priority - 14];
					GameCanvas.pendingEffect = 16;
					GameCanvas.messageText = "HARİKA!";
					GameCanvas.messageTimer = 16;
				}
				break;
			}
			case 30:
			case 31:
			case 32:
			case 33:
			case 34: {
				if (item.width == GameCanvas.playerState.width && item.height == GameCanvas.playerState.height) {
					if (keyUp() && GameCanvas.playerState.action == 3) {
						// Doors 30..34 come in pairs filled into doorPair. A flipped door
						// teleports the player beside its partner. Any other door opens only if
						// key bit (priority - 30) is held.
						DataReader.collectBySprite(item.priority, GameCanvas.doorPair, 0);
						if (item.flipped) {
							final DataReader other = (actor == GameCanvas.doorPair[0]) ? GameCanvas.doorPair[1] : GameCanvas.doorPair[0];
							// Places the player half a cell right of the partner door's position.
							GameCanvas.playerState.posX = other.sprite.posX + GameCanvas.levelMap.cellWidth * 50;
							GameCanvas.playerState.posY = other.sprite.posY;
						} else if ((GameCanvas.playerState.motion[12] & 1 << item.priority - 30) > 0) {
							GameCanvas.doorPair[0].setAction(3);
							GameCanvas.doorPair[1].setAction(3);
						} else {
							GameCanvas.messageText = "ANAHTARIM YOK!";
							GameCanvas.messageTimer = 16;
						}
						// Consumes the up press so a held key does not act on the door again next
						// frame.
						keyMask &= ~0x4;
					}
				}
				break;
			}
			case 35:
			case 36:
			case 37:
			case 38:
			case 39: {
				if (item.width == GameCanvas.playerState.width && item.height == GameCanvas.playerState.height) {
					actor.setAction(3);
					// Key 35+k sets bit k of motion[12]; for example, 37 sets bit 2, the bit that
					// door 32 checks.
					GameCanvas.playerState.motion[12] |= 1 << item.priority - 35;
				}
				break;
			}

			case 0:
				break;
		}
	}

	/**
	 * One frame of play: load the level if needed and update the actors. Then either run the
	 * dialog, or draw the HUD and move the camera, before acting on bar transitions and the end
	 * countdown.
	 */
	public void updateGame() {
		if (!GameCanvas.stateReady[9]) {
			loadLevel();
		}
		DataReader.updateAll(this);
		// Pausing jumps to the options overlay; stateReady[8] is set so onDraw does not flush the
		// level, and resuming keeps stateReady[9] so nothing reloads.
		if (isRightSoft() || isLeftSoft() || paused) {
			clearKeys();
			GameCanvas.gameState = 8;
			GameCanvas.menuCursor = 0;
			GameCanvas.stateReady[8] = true;
			return;
		}
		// The dialog waits until the opening bars' key lock ends. The dialog actor follows the
		// camera's left edge, and bits 0x2BCF are cleared from keyMask before updateDialog reads
		// fire().
		if (GameCanvas.dialogActor != null && GameCanvas.delayTimer == 0) {
			GameCanvas.dialogActor.sprite.posX = Sprite.cameraX * 100;
			keyMask &= ~0x2BCF;
			updateDialog(2, 36, GameCanvas.dialogLines);
			if (GameCanvas.dialogIndex == 0) {
				clearKeys();
				GameCanvas.dialogActor = null;
				DataReader.removeByName("dialog");
				// If the player is in action 9 when the dialog closes, the end countdown starts at
				// 4 frames.
				if (GameCanvas.playerState.action == 9) {
					GameCanvas.endTimer = 4;
				}
			}
			return;
		}
		if (GameCanvas.dialogActor == null) {
			int spriteId;
			if (GameCanvas.characterIndex == 0) {
				if (GameCanvas.pendingEffect > 0) {
					spriteId = 2;
					--GameCanvas.pendingEffect;
				} else if (GameCanvas.playerState.action == 7 || GameCanvas.playerState.action == 9) {
					spriteId = 1;
				} else {
					spriteId = 0;
				}
			} else if (GameCanvas.playerState.action == 7 || GameCanvas.playerState.action == 9) {
				spriteId = 4;
			} else {
				spriteId = 3;
			}
			// motion[10] counts halves: for example, 5 draws two frame-6 icons from x 28, then one
			// frame-5 icon.
			int hpLeft = GameCanvas.playerState.motion[10];
			int wx = 28;
			final int wy = 14;
			while (hpLeft > 1) {
				hpLeft -= 2;
				GameCanvas.hudSheet.drawFrame(6, wx, wy, false, 0);
				wx += GameCanvas.hudSheet.getFrameWidth(6);
			}
			if (hpLeft == 1) {
				GameCanvas.hudSheet.drawFrame(5, wx, wy, false, 0);
			}
			GameCanvas.hudSheet.drawFrame(spriteId, 2, 2, false, 0);
			drawText(new StringBuffer().append("X").append(GameCanvas.extraLives).toString(), 30, 3, 0, 0);
			if (GameCanvas.questCount > 0) {
				GameCanvas.allQuestsDone = true;
				int py = 8;
				for (int i = 0; i < GameCanvas.questCount; ++i) {
					final byte questIndex = GameCanvas.questIndices[i];
					final int current = GameCanvas.playerState.motion[21 + questIndex];
					final byte goal = GameCanvas.questTargets[i];
					if (current < goal) {
						GameCanvas.allQuestsDone = false;
					}
					GameCanvas.objectSheet.drawFrame(GameCanvas.questSpriteIds[questIndex], 90, py, false, 0);
					drawText(new StringBuffer().append(" = ").append(current).append("/").append(goal).toString(), 124, py, 0, 1);
					py += 12;
				}
			} else if (GameCanvas.playerState.width > GameCanvas.levelMap.width - 4) {
				GameCanvas.allQuestsDone = true;
			}
			if (GameCanvas.allQuestsDone && GameCanvas.endTimer == 0) {
				GameCanvas.endTimer = 40;
				GameCanvas.messageText = "TEBRİKLER!!!";
				// A messageTimer of -1 keeps the message shown, since the countdown below just
				// goes further negative.
				GameCanvas.messageTimer = -1;
				GameCanvas.autoScroll = false;
				GameCanvas.pendingEffect = -1;
			}
			if (GameCanvas.messageTimer != 0) {
				--GameCanvas.messageTimer;
				drawText(GameCanvas.messageText, 66, 66, 0, 12);
			}
		}
		if (GameCanvas.autoScroll) {
			// Auto-scroll: cameraAnchor is the left edge in hundredths of a pixel. A player left
			// behind is hurt once, or is pushed back inside while already hit or flickering.
			if (GameCanvas.playerState.posX < Sprite.cameraAnchor) {
				if (GameCanvas.playerState.action < 7 && GameCanvas.playerState.motion[11] == 0) {
					GameCanvas.playerState.reversed = false;
					GameCanvas.playerEntity.setAction(7);
					--GameCanvas.playerState.motion[10];
				} else {
					GameCanvas.playerState.posX = Sprite.cameraAnchor + GameCanvas.playerState.getFrameWidth() * 100;
				}
			}
			// The camera advances only while the player is neither hit nor flickering, speeding up
			// by one per frame up to 350; starting from 115 that takes 235 frames.
			if (GameCanvas.playerState.motion[11] <= 0 && GameCanvas.playerState.action < 7) {
				if (GameCanvas.scrollSpeed < 350 && GameCanvas.autoScroll) {
					++GameCanvas.scrollSpeed;
				}
				Sprite.cameraAnchor += GameCanvas.scrollSpeed;
			}
			Sprite.cameraX = Sprite.cameraAnchor / 100;
			Sprite.cameraY = 0;
			// The player may be at most 105.6 pixels (10560 hundredths) right of the left edge.
			if (GameCanvas.playerState.posX > Sprite.cameraAnchor + 10560) {
				GameCanvas.playerState.posX = Sprite.cameraAnchor + 10560;
			}
			int colWidth = GameCanvas.levelMap.width * GameCanvas.levelMap.cellWidth - 132;
			if (Sprite.cameraX > colWidth) {
				Sprite.cameraX = colWidth;
			}
		} else {
			// Follow mode: here cameraAnchor is a pixel target that centres the player in the
			// 132-pixel view, clamped to the map. cameraX closes half the gap each frame, so 0
			// toward 40 goes 20, 30, 35.
			Sprite.cameraAnchor = GameCanvas.playerState.posX / 100 - 66;
			if (Sprite.cameraAnchor < 0) {
				Sprite.cameraAnchor = 0;
			} else {
				int colWidth = GameCanvas.levelMap.width * GameCanvas.levelMap.cellWidth - 132;
				if (Sprite.cameraAnchor > colWidth) {
					Sprite.cameraAnchor = colWidth;
				}
			}
			Sprite.cameraScroll = 0;
			Sprite.cameraY = 0;
			Sprite.cameraX += (Sprite.cameraAnchor - Sprite.cameraX) / 2;
		}
		// While the bars' delay runs, keys are dropped and nothing further happens this frame.
		if (GameCanvas.delayTimer > 0) {
			--GameCanvas.delayTimer;
			clearKeys();
			return;
		}
		if (GameCanvas.barState > 0) {
			// A positive barState carries the next state number. The switch happens only after
			// the 5-frame delayTimer has run out.
			setState(GameCanvas.barState, true);
			return;
		}
		// In action 9 the player loses a life and replays the level (state 9, reloaded through
		// setState), or goes to fail screen 5 when no lives are left. Otherwise the next level's
		// screen 4 follows. Either way half of motion[10] goes into carriedHealth.
		if (GameCanvas.endTimer > 0 && --GameCanvas.endTimer == 0) {
			if (GameCanvas.playerState.action == 9) {
				if (--GameCanvas.extraLives == 0) {
					closeBars(5);
				} else
					closeBars(9);
				GameCanvas.carriedHealth = GameCanvas.playerState.motion[10] / 2;
			} else {
				++GameCanvas.levelIndex;
				closeBars(4);
				GameCanvas.carriedHealth = GameCanvas.playerState.motion[10] / 2;
			}
		}
	}

	public void updateIntro() {
		if (!GameCanvas.stateReady[1]) {
			playIntro();
		}
		DataReader.tick();
		// introTimer runs from 16 down to -1, so the intro lasts 17 frames before the main menu.
		if (--GameCanvas.introTimer < 0) {
			setState(3, true);
		}
	}

	public void playIntro() {
		DataReader.spawnByName("intro");
		GameCanvas.stateReady[1] = true;
	}

	public void initHelp() {
		// Help text uses the dialog machinery with no portraits.
		startDialog(DataReader.findResource("txtHelp"), 0);
		GameCanvas.portraitSheet = null;
		GameCanvas.objectSheet = null;
		GameCanvas.stateReady[2] = true;
		openBars(1);
	}

	public void drawHelpScreen() {
		if (!GameCanvas.stateReady[2]) {
			initHelp();
		}
		fillRectColor(0, 0, 132, 132, 0);
		drawRectColor(0, 0, 132, 132, -1);
		drawText("YARDIM", 66, 2, 0, 4);
		// Shows 11 lines per page; ending or skipping the dialog returns to the main menu.
		updateDialog(2, 20, 11);
		if (GameCanvas.dialogIndex == 0) {
			setState(3, true);
		}
	}

	public void initMainMenu() {
		GameCanvas.stateReady[3] = true;
		DataReader.loadResource("mainMenu");
		openBars(1);
	}

	public void updateMainMenu() {
		if (!GameCanvas.stateReady[3]) {
			initMainMenu();
		}
		final DataReader actor = DataReader.entities[0];
		final Sprite menu = actor.sprite;
		// menu.height is the entry count. pixels[i] becomes i+1, entry 1 becomes 5 when
		// soundFlags[0] is 0, and the selected entry is set to 0 on flash frames.
		for (int i = 0; i < menu.height; ++i) {
			menu.pixels[i] = (byte) (i + 1);
		}
		if (Engine.soundFlags[0] == 0) {
			menu.pixels[1] = 5;
		}
		if (GameCanvas.flashOn) {
			menu.pixels[GameCanvas.menuSelection] = 0;
		}
		DataReader.tick();
		if (GameCanvas.delayTimer > 0) {
			GameCanvas.delayTimer--;
			clearKeys();
			return;
		}
		if (GameCanvas.barState > 0) {
			setState(GameCanvas.barState, true);
			return;
		}
		if (keyUp()) {
			clearKeys();
			if (--GameCanvas.menuSelection < 0)
				GameCanvas.menuSelection = menu.height - 1;
		} else if (keyDown()) {
			clearKeys();
			if (++GameCanvas.menuSelection >= menu.height)
				GameCanvas.menuSelection = 0;
		} else if (fire()) {
			clearKeys();
			// 0 starts a new game at level 0 with two extra lives through quest screen 4; 1
			// toggles sound; 2 opens help; 3 quits.
			switch (GameCanvas.menuSelection) {
				case 0: {
					GameCanvas.levelIndex = 0;
					GameCanvas.extraLives = 2;
					closeBars(4);
					break;
				}
				case 1: {
					toggleSound();
					break;
				}
				case 2: {
					closeBars(2);
					break;
				}
				case 3: {
					quitGame();
					break;
				}
			}
		}
	}

	public void initQuestScreen() {
		String txtName = "";
		DataReader.loadResource("questScreen");
		final DataReader actor = DataReader.entities[0];
		final Sprite anim = actor.sprite;
		GameCanvas.portraitSheet = null;
		GameCanvas.objectSheet = SpriteSheet.get(anim.sheetIndex);
		GameCanvas.hudSheet = SpriteSheet.get(DataReader.findResource("hud"));
		// From levelIndex 5 on, any quest state becomes 7, the finish screen.
		if (GameCanvas.levelIndex >= 5) {
			GameCanvas.gameState = 7;
		}
		GameCanvas.stateReady[GameCanvas.gameState] = true;
		switch (GameCanvas.gameState) {
			case 4: {
				// levelIndex 0 gives "txtLvl1".
				txtName = new StringBuffer().append("txtLvl").append(GameCanvas.levelIndex + 1).toString();
				break;
			}
			case 5: {
				txtName = "txtFail";
				break;
			}
			case 7: {
				txtName = "txtFinish";
				break;
			}
		}
		startDialog(DataReader.findResource(txtName), 0);
		openBars(1);
	}

	public void updateQuestScreen() {
		String title = "";
		// Maps levelIndex 0 to 4 to the objectSheet frame shown on the level screen.
		final byte[] actions = { 1, 0, 2, 0, 3 };
		if (!GameCanvas.stateReady[GameCanvas.gameState]) {
			initQuestScreen();
		}
		DataReader.tick();
		if (GameCanvas.gameState == 4) {
			title = new StringBuffer().append("BÖLÜM ").append(GameCanvas.levelIndex + 1).toString();
			GameCanvas.objectSheet.drawFrame(actions[GameCanvas.levelIndex], 66, 20, false, SpriteSheet.anchorHCenter);
		} else if (GameCanvas.gameState == 5) {
			title = "VAZGEÇMEYİN!";
			GameCanvas.hudSheet.drawFrame((GameCanvas.characterIndex == 0) ? 1 : 4, 66, 20, false, SpriteSheet.anchorHCenter);
		} else if (GameCanvas.gameState == 7) {
			title = "TEBRİKLER!!!";
			GameCanvas.hudSheet.drawFrame(2, 66, 20, false, SpriteSheet.anchorHCenter);
		}
		drawText(title, 66, 2, 0, 4);
		if (GameCanvas.delayTimer > 0) {
			GameCanvas.delayTimer--;
			clearKeys();
			return;
		}
		if (GameCanvas.barState > 0) {
			// The level and the main menu are flagged for reload so the next entry builds them
			// again.
			GameCanvas.stateReady[9] = false;
			GameCanvas.stateReady[3] = false;
			setState(GameCanvas.barState, true);
			return;
		}
		updateDialog(4, 56, 6);
		// State 4 goes on to play (9), and states 5 and 7 to the main menu; any other state goes
		// to 7 after levelIndex 4, or otherwise to 4.
		if (GameCanvas.dialogIndex == 0) {
			if (GameCanvas.gameState == 4) {
				closeBars(9);
			} else if (GameCanvas.gameState == 5 || GameCanvas.gameState == 7) {
				closeBars(3);
			} else if (GameCanvas.levelIndex == 4) {
				closeBars(7);
			} else {
				closeBars(4);
			}
		}
	}

	public void updateOptions() {
		// Overlay drawn while the level is not updated; labels are padded to equal length so the
		// centred lines stay aligned.
		fillRectColor(0, 32, 132, 49, 0);
		drawRectColor(0, 32, 132, 49, -1);
		if (Engine.soundFlags[0] == 0) {
			GameCanvas.menuLabels[1] = "SES KAPALI ";
		} else
			GameCanvas.menuLabels[1] = "SES AÇIK   ";
		int y = 41;
		for (int i = 0; i < GameCanvas.menuLabels.length; ++i) {
			drawText(
			        new StringBuffer().append((GameCanvas.menuCursor == i) ? "> " : "  ").append(GameCanvas.menuLabels[i]).toString(),
			        66, y, 0, 4);
			y += 8;
		}
		// entering the full key sequence in this menu skips to the next level
		if (keyMask != 0) {
			// Each frame with keys down must match the next mask or the count restarts, and
			// keyMask is cleared on a match so one press counts once. After all eight steps
			// levelIndex advances modulo 5 (4 wraps to 0) and the level reloads.
			if ((keyMask & GameCanvas.keyMasks[GameCanvas.keyMaskIndex]) != 0x0) {
				keyMask = 0;
				if (++GameCanvas.keyMaskIndex == GameCanvas.keyMasks.length) {
					GameCanvas.keyMaskIndex = 0;
					keyMask = 0;
					GameCanvas.levelIndex = (GameCanvas.levelIndex + 1) % 5;
					GameCanvas.gameState = 9;
					GameCanvas.stateReady[9] = false;
					return;
				}
			} else {
				GameCanvas.keyMaskIndex = 0;
			}
		}
		if (keyUp()) {
			if (--GameCanvas.menuCursor < 0) {
				GameCanvas.menuCursor = GameCanvas.menuLabels.length - 1;
			}
			clearKeys();
		} else if (keyDown()) {
			if (++GameCanvas.menuCursor >= GameCanvas.menuLabels.length) {
				GameCanvas.menuCursor = 0;
			}
			clearKeys();
		} else if (fire()) {
			clearKeys();
			// Continue resumes without a reload because stateReady[9] stays true; leaving to the
			// menu forces both the level and the menu to rebuild.
			switch (GameCanvas.menuCursor) {
				case 0: {
					GameCanvas.gameState = 9;
					break;
				}
				case 1: {
					toggleSound();
					break;
				}
				case 2: {
					GameCanvas.stateReady[9] = false;
					GameCanvas.stateReady[3] = false;
					setState(3, true);
					break;
				}
			}
		}
	}

	public static void quitGame() {
		// quitRequested is set first so onDraw stops dispatching; sounds and DataReader state are
		// freed before shutdown.
		Engine.quitRequested = true;
		DataReader.releaseSounds();
		DataReader.flushState();
		shutdown();
	}

}
