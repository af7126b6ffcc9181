package Game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the suite's MIDlet in MicroEmulator's headless runtime, as the JAD names it,
 * and plays the display: each frame is one paint of the game canvas, as the game loop asks for.
 */
public class Suite {
	public static Image screen;
	public static GameCanvas game;

	public static void start(String midlet) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// The system class loader makes the MIDlet's statics the same ones the tests read and set.
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "src/main/jad/game.jad", midlet });
	}

	public static void startGame() throws Exception {
		start("Game.MainMidlet");
		// Waits up to about 5 s for the game to finish loading.
		for (int i = 0; i < 100 && !Engine.loaded; i++)
			Thread.sleep(50);
		// the test paints the frames itself, so the game loop's thread stops asking for them (it
		// may have painted a frame or two already)
		Engine.loaded = false;
		// Gives the loop's thread time to see the flag before the test starts painting.
		Thread.sleep(300);
		game = MainMidlet.gameScreen;
		// Frames are painted on this 132×132 image, which pixel reads back.
		screen = Image.createImage(132, 132);
	}

	public static void frames(int count) {
		for (int i = 0; i < count; i++)
			game.paint(screen.getGraphics());
	}

	/** Holds a key for one frame. */
	public static void tap(int gameAction) {
		// Turns the game action into this device's key code.
		hold(game.getKeyCode(gameAction), 1);
	}

	public static void hold(int keyCode, int frames) {
		game.keyPressed(keyCode);
		frames(frames);
		game.keyReleased(keyCode);
	}

	/** From the start: the menu's new game, the level intro read through with fire, then the level. */
	public static void newGame() throws Exception {
		startGame();
		waitState(3, 40);
		frames(6);
		tap(FIRE);
		waitState(4, 20);
		readThrough(4);
		frames(8);
	}

	/** Puts the player in the middle of cell (x, y) of the level, standing. */
	public static void at(int x, int y) {
		Sprite p = GameCanvas.playerState;
		// A cell is 800 units wide: cell (2, 1) gives x 2000, its middle, and y 800.
		p.posX = x * 800 + 400;
		p.posY = y * 800;
		GameCanvas.playerEntity.setAction(3);
		frames(1);
	}

	/** Fire until the screen of this state has been read through. */
	public static void readThrough(int state) {
		// At most 60 taps, each followed by two frames; stops as soon as the state changes.
		for (int i = 0; i < 60 && GameCanvas.gameState == state; i++) {
			tap(FIRE);
			frames(2);
		}
	}

	/** Fire until the open dialog ends. */
	public static void closeDialog() {
		for (int i = 0; i < 60 && GameCanvas.dialogActor != null; i++) {
			tap(FIRE);
			frames(2);
		}
	}

	/** Runs frames until the state is reached. */
	public static void waitState(int state, int limit) {
		for (int i = 0; i < limit && GameCanvas.gameState != state; i++)
			frames(1);
	}

	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte.
		return rgb[0] & 0xFFFFFF;
	}

	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, FIRE = Canvas.FIRE;
}
