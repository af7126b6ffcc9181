package Game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first level (character A, tile rules): dialog, walking, jumps, ropes, pickups, doors, enemies, the HUD and the win. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelATest {
	/**
	 * Shared by all tests. The name order runs a_ to g_, and each test goes on from the state the
	 * one before left.
	 */
	static Sprite player;

	@BeforeClass
	public static void start() throws Exception {
		Suite.newGame();
		player = GameCanvas.playerState;
	}

	static void run(int keyCode, int frames) {
		Suite.hold(keyCode, frames);
	}

	static Sprite first(int type) {
		return DataReader.findByType(type).sprite;
	}

	/** Out of the wandering enemies' reach for the movement tests. */
	static void safe() {
		// A large invulnerability count, which after a hit counts down from 23.
		player.motion[11] = 200;
	}

	static void reveal() {
		// At most 200 frames, so a dialog that never finishes fails the assertions below rather
		// than hanging.
		for (int i = 0; i < 200 && !GameCanvas.dialogFinished; i++)
			Suite.frames(1);
	}

	@Test
	public void a_triggerOpensItsDialogWhileThePlayerWaits() {
		// the level's trigger stands where the player starts: its dialog is open on the first frames
		assertEquals(1, player.priority);
		assertNotNull(GameCanvas.dialogActor);
		assertEquals(1, GameCanvas.dialogPhase);
		assertEquals(2, GameCanvas.dialogX - 1); // the portrait of trigger 20
		int x = player.posX;
		assertEquals(3, player.action); // standing on the ground
		// A cell is 800 units, so row 15 is at 12000.
		assertEquals(15 * 800, player.posY);
		Suite.game.keyPressed(-4); // the player waits; the first page of four lines is revealed
		reveal();
		Suite.game.keyReleased(-4);
		assertEquals(x, player.posX);
		assertEquals(3, GameCanvas.dialogEnd - GameCanvas.dialogStart);
		Suite.tap(Suite.FIRE);
		reveal();
		Suite.tap(Suite.FIRE); // the speaker changes to the player
		assertEquals(0, GameCanvas.dialogPhase);
		reveal();
		Suite.tap(Suite.FIRE);
		Suite.frames(1);
		assertNull(GameCanvas.dialogActor);
		assertNull(DataReader.findByType(20));
		Suite.frames(10); // still where it was, on the ground
		assertEquals(x, player.posX);
		assertEquals(15 * 800, player.posY);
		assertEquals(3, player.action);
	}

	@Test
	public void b_walksTurnsAndIsStoppedByWalls() {
		safe();
		Suite.at(16, 15);
		// -4 walks right (reversed stays false); -3 walks left.
		run(-4, 8);
		assertEquals(4, player.action);
		assertFalse(player.reversed);
		assertTrue(player.posX > 16 * 800 + 400);
		run(-4, 20); // the step at column 20 is a wall
		assertEquals(19, player.width);
		// 19 * 800 + 400 is the middle of column 19, right against the wall.
		assertEquals(19 * 800 + 400, player.posX);
		run(-3, 4);
		assertTrue(player.reversed);
		assertTrue(player.posX < 19 * 800 + 400);
		Suite.frames(2);
		assertEquals(3, player.action);
		// e.g. posX 15600 puts the anchor at 156 - 66 = 90.
		assertEquals(player.posX / 100 - 66, Sprite.cameraAnchor);
	}

	@Test
	public void c_jumpsUpAndDiagonally() {
		safe();
		Suite.at(19, 15);
		run(-1, 1);
		assertEquals(5, player.action);
		Suite.frames(3);
		assertTrue(player.posY < 15 * 800);
		Suite.frames(20);
		assertEquals(3, player.action);
		assertEquals(15 * 800, player.posY);
		run(51, 1); // key 3: up and to the right, over the step
		Suite.frames(20);
		assertTrue(player.width > 20);
		assertEquals(15, player.height);
		run(49, 1); // key 1: up and to the left, back over it
		Suite.frames(20);
		assertTrue(player.width < 20);
		assertEquals(15, player.height);
	}

	@Test
	public void d_fallsOffLedgesAndClimbsRopes() {
		safe();
		Suite.at(10, 9);
		run(-3, 6);
		assertEquals(6, player.action);
		Suite.frames(20);
		assertEquals(3, player.action);
		assertEquals(15, player.height);
		Suite.at(16, 15);
		// Held down, so the player climbs until the top of the rope.
		Suite.game.keyPressed(-1);
		Suite.frames(1);
		assertEquals(8, player.action);
		for (int i = 0; i < 60 && player.action == 8; i++)
			Suite.frames(1);
		Suite.game.keyReleased(-1);
		assertEquals(3, player.action); // off the rope at its top
		assertEquals(9, player.height);
		assertEquals(16 * 800 + 400, player.posX);
		run(-2, 40);
		assertEquals(15, player.height);
		assertEquals(3, player.action);
	}

	@Test
	public void e_pickupsKeysAndDoors() {
		safe();
		int health = player.motion[10];
		Suite.at(5, 15);
		Suite.frames(2);
		assertEquals(health + 1, player.motion[10]);
		assertNull(DataReader.findByType(10));
		// The first of the two golds only gives a count; the second, at 12,9, gives a life.
		Suite.at(2, 15);
		Suite.frames(1);
		assertEquals("1 ALTIN KALDI!", GameCanvas.messageText);
		int lives = GameCanvas.extraLives;
		Suite.at(12, 9);
		Suite.frames(1);
		assertEquals("HAK KAZANDINIZ!", GameCanvas.messageText);
		assertEquals(lives + 1, GameCanvas.extraLives);

		Suite.at(18, 15);
		// Without a key, UP at a door gives a message instead of a jump.
		run(-1, 1);
		assertEquals("ANAHTARIM YOK!", GameCanvas.messageText);
		assertEquals(15, player.height);
		Suite.at(4, 15);
		Suite.frames(1);
		assertEquals(1, player.motion[12]);
		Suite.at(18, 15);
		run(-1, 1);
		Suite.frames(1);
		assertTrue(first(30).flipped); // opened
		// Once opened, UP takes the player to the door at column 27.
		run(-1, 1);
		assertEquals(27, player.posX / 800);
		Suite.at(6, 15); // a flipped door carries the player to its partner
		run(-1, 1);
		assertEquals(11, player.posX / 800);
		assertEquals(9 * 800, player.posY);
	}

	@Test
	public void f_enemiesWanderHurtAndWake() {
		// the wanderer on the platform turns at its edges and stays on it
		for (int i = 0; i < 200; i++) {
			Suite.at(3, 15);
			Sprite wanderer = first(3);
			assertTrue(wanderer.width >= 9 && wanderer.width <= 16);
		}
		Sprite wanderer = first(3);
		player.motion[11] = 0;
		int health = player.motion[10];
		for (int i = 0; i < 5 && player.motion[10] == health; i++)
			Suite.at(wanderer.width, 9); // again where it has walked on to
		Suite.frames(1);
		assertEquals(health - 1, player.motion[10]);
		assertEquals(7, player.action);
		for (int i = 0; i < 60 && player.action == 7; i++)
			Suite.frames(1);
		assertEquals(3, player.action); // landed: 24 frames of blinking invulnerability
		assertEquals(23, player.motion[11]);
		boolean seen = false, blinked = false;
		for (int i = 0; i < 23; i++) {
			Suite.frames(1);
			try { Thread.sleep(40); } catch (InterruptedException e) { } // flashOn follows the game loop
			seen |= player.drawEnabled;
			blinked |= !player.drawEnabled;
		}
		assertTrue(seen && blinked);

		Sprite sleeper = first(5);
		assertFalse(sleeper.flipped);
		Suite.at(22, 15);
		Suite.frames(1);
		assertEquals(4, sleeper.action);
		assertTrue(sleeper.flipped);
	}

	@Test
	public void g_hudAndQuestItemsWinTheLevel() {
		Suite.at(14, 9);
		Suite.frames(1);
		assertEquals(1, player.motion[21]);
		// Two quest items are placed in level A.
		assertEquals(2, GameCanvas.questTargets[0]);
		Suite.at(29, 15);
		Suite.frames(1);
		assertEquals(2, player.motion[21]);
		assertEquals("TEBRİKLER!!!", GameCanvas.messageText);
		// the HUD face (character A, happy) in the top left corner
		assertEquals(0xFFEE22, Suite.pixel(10, 10));
		Suite.waitState(4, 60);
		assertEquals(1, GameCanvas.levelIndex);
		Suite.frames(2);
		assertEquals(DataReader.findResource("txtLvl2"), GameCanvas.dialogIndex);
	}
}
