/*
 * Drives the game through Suite in a fixed order: the tests run by name, all on the one game
 * started in start(), so each test picks up the level, scroll speed and player left by the one
 * before it. skipLevel reaches the next level from the options state through a key sequence, and
 * at() places the player with the camera behind.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The skip sequence, the second level (character B, slope rules, auto-scroll), and level 5 with the finish screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelBTest {
	/**
	 * Key codes held one frame each, in this order, after key -7 has brought up state 8.
	 */
	static final int[] SKIP = { 51, 51, 54, 52, 52, 52, 54, 54 };

	@BeforeClass
	public static void start() throws Exception {
		Suite.newGame();
	}

	static void skipLevel() {
		Suite.hold(-7, 1);
		assertEquals(8, GameCanvas.gameState);
		for (int i = 0; i < SKIP.length; i++)
			Suite.hold(SKIP[i], 1);
		Suite.frames(8);
	}

	/** Puts the player at a cell with the camera a little behind. */
	static Sprite at(int x, int y) {
		// The anchor is 4000 units, five 800-unit cells, behind the player: for x = 16 it is 8800.
		Sprite.cameraAnchor = x * 800 - 4000;
		Suite.at(x, y);
		return GameCanvas.playerState;
	}

	@Test
	public void a_skipSequenceInTheOptionsGoesToTheNextLevel() {
		skipLevel();
		assertEquals(9, GameCanvas.gameState);
		assertEquals(1, GameCanvas.levelIndex);
		assertEquals(2, GameCanvas.playerState.priority);
		assertTrue(GameCanvas.useAltMove);
	}

	@Test
	public void b_cameraScrollsFasterToItsLimitAndPushes() {
		// Each frame the speed grows by one and the camera moves by the new speed: from 200, it
		// becomes 201 and the anchor moves 201.
		int speed = GameCanvas.scrollSpeed, anchor = Sprite.cameraAnchor;
		Suite.frames(1);
		assertEquals(speed + 1, GameCanvas.scrollSpeed);
		assertEquals(anchor + speed + 1, Sprite.cameraAnchor);
		// From 349, three frames leave it at 350, the limit.
		GameCanvas.scrollSpeed = 349;
		Suite.frames(3);
		assertEquals(350, GameCanvas.scrollSpeed);
		Sprite player = at(5, 15);
		int health = player.motion[10];
		Sprite.cameraAnchor = player.posX + 100; // left behind
		Suite.frames(1);
		assertEquals(health - 1, player.motion[10]);
		assertEquals(7, player.action);
		assertFalse(player.reversed);
	}

	@Test
	public void c_slopesCarryBlockAndHurt() {
		Sprite player = at(15, 15); // half cells carry
		Suite.frames(3);
		assertEquals(3, player.action);
		player = at(11, 15);
		Suite.hold(-4, 10); // the block at column 12 stops the player
		assertEquals(11, player.width);
		player = at(18, 15);
		Suite.hold(-1, 1);
		int top = player.posY;
		for (int i = 0; i < 30 && player.action == 5; i++) {
			Suite.frames(1);
			top = Math.min(top, player.posY);
		}
		// Row 11 holds the ceiling cells over columns 18 and 19.
		assertTrue(top >= 12 * 800); // bounced back by the ceiling in row 11
		int health = player.motion[10];
		player = at(8, 15);
		// A zero invulnerability count lets the hazard at column 8 hurt.
		player.motion[11] = 0;
		Suite.frames(1);
		assertEquals(health - 1, player.motion[10]);
	}

	@Test
	public void d_slowPickupHalvesTheSpeed() {
		GameCanvas.scrollSpeed = 300;
		at(16, 15);
		Suite.frames(1);
		assertEquals("YAVAŞLAT!", GameCanvas.messageText);
		assertTrue(GameCanvas.scrollSpeed < 160);
	}

	@Test
	public void e_reachingTheEndWins() {
		at(45, 15);
		Suite.frames(1);
		assertEquals("TEBRİKLER!!!", GameCanvas.messageText);
		Suite.waitState(4, 60);
		assertEquals(2, GameCanvas.levelIndex);
	}

	@Test
	public void f_afterLevelFiveTheFinishScreen() {
		Suite.readThrough(4);
		// Two skips take the game to the last level, whose map is level A, so its quest items are
		// at cells (14, 9) and (29, 15).
		skipLevel();
		skipLevel();
		assertEquals(4, GameCanvas.levelIndex);
		Suite.closeDialog();
		Suite.at(14, 9);
		Suite.at(29, 15);
		Suite.frames(1);
		Suite.waitState(7, 60);
		assertEquals(7, GameCanvas.gameState);
		assertFalse(GameCanvas.stateReady[4]); // the finish screen is set up, not the intro
		Suite.frames(2);
		assertEquals(DataReader.findResource("txtFinish"), GameCanvas.dialogIndex);
		Suite.readThrough(7);
		assertEquals(3, GameCanvas.gameState);
	}
}
