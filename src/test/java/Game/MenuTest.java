/*
 * Walks the game from start-up through the intro, main menu, sound toggle, help pages, new game,
 * options and quit. Tests run in name order, and each continues from the state the previous one
 * left. Frames are painted by the test through Suite, so every step is deterministic in frames,
 * not time. State numbers checked: 1 intro, 2 help, 3 menu, 4 level intro, 8 options, 9 playing.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, intro, main menu, sound, help, the level intro, the options, quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Suite.startGame();
	}

	/**
	 * The menu is drawn by the sprite of entity slot 0; its height is the entry count and its
	 * pixels hold per-entry display values.
	 */
	static Sprite menu() {
		return DataReader.entities[0].sprite;
	}

	@Test
	public void a_introThenMenuBehindOpeningBars() {
		assertEquals(1, GameCanvas.gameState);
		Suite.frames(1);
		assertEquals(DataReader.findResource("intro"), DataReader.entities[0].entityId);
		Suite.frames(GameCanvas.introTimer);
		assertEquals(1, GameCanvas.gameState);
		Suite.frames(2);
		// Intro lasts introTimer frames, then two more frames reach the menu.
		assertEquals(3, GameCanvas.gameState);
		// the bars open over the menu, then its keys are read
		assertTrue(GameCanvas.barState < 0);
		Suite.frames(6);
		assertEquals(0, GameCanvas.barState);
		assertEquals(4, menu().height);
	}

	@Test
	public void b_menuEntryBlinksAndWraps() throws Exception {
		// From entry 0, UP wraps to 3, the last of the four entries, and DOWN wraps back.
		Suite.tap(Suite.UP);
		assertEquals(3, GameCanvas.menuSelection);
		Suite.tap(Suite.DOWN);
		assertEquals(0, GameCanvas.menuSelection);
		boolean shown = false, hidden = false;
		// the blink follows the game loop's frame counter
		for (int i = 0; i < 12; i++) {
			Thread.sleep(100);
			Suite.frames(1);
			shown |= menu().pixels[0] == 1;
			hidden |= menu().pixels[0] == 0;
		}
		assertTrue(shown && hidden);
	}

	@Test
	public void c_soundTogglesLabelAndMusic() {
		Suite.tap(Suite.DOWN);
		int music = DataReader.currentMusic;
		assertTrue(DataReader.sounds[music].playing);
		Suite.tap(Suite.FIRE);
		assertEquals(0, Engine.soundFlags[0]);
		assertFalse(DataReader.sounds[music].playing);
		Suite.tap(Suite.DOWN);
		Suite.frames(1);
		// With sound off, the second entry's value changes to 5.
		assertEquals(5, menu().pixels[1]);
		Suite.tap(Suite.UP);
		Suite.tap(Suite.FIRE);
		assertEquals(1, Engine.soundFlags[0]);
		assertTrue(DataReader.sounds[music].playing);
	}

	@Test
	public void d_helpPagesThenBackToMenu() {
		Suite.tap(Suite.DOWN);
		Suite.tap(Suite.FIRE);
		Suite.waitState(2, 20);
		Suite.frames(6);
		for (int i = 0; i < 300 && !GameCanvas.dialogFinished; i++)
			Suite.frames(1);
		// The first help page spans text 0 to 10; fire after it is fully shown moves on to 11.
		assertEquals(0, GameCanvas.dialogStart);
		assertEquals(10, GameCanvas.dialogEnd);
		Suite.tap(Suite.FIRE);
		assertEquals(11, GameCanvas.dialogStart);
		assertFalse(GameCanvas.dialogFinished);
		// fire while the page is being revealed closes the help
		Suite.tap(Suite.FIRE);
		Suite.waitState(3, 20);
		assertEquals(3, GameCanvas.gameState);
		Suite.frames(8); // the bars open
	}

	@Test
	public void e_newGameShowsTheLevelIntro() {
		// Entry 0 is new game; it resets to two extra lives and level 0.
		GameCanvas.menuSelection = 0;
		Suite.tap(Suite.FIRE);
		assertEquals(2, GameCanvas.extraLives);
		assertEquals(0, GameCanvas.levelIndex);
		Suite.waitState(4, 20);
		Suite.frames(2);
		assertEquals(DataReader.findResource("txtLvl1"), GameCanvas.dialogIndex);
		Suite.readThrough(4);
		assertEquals(9, GameCanvas.gameState);
	}

	@Test
	public void f_lostFocusOrSoftKeyOpenOptionsThenMainMenu() {
		Suite.frames(8);
		// Losing focus pauses into the options screen, state 8, and its first entry resumes play.
		Suite.game.hideNotify();
		Suite.frames(1);
		assertEquals(8, GameCanvas.gameState);
		Suite.game.showNotify();
		Suite.tap(Suite.FIRE); // continue
		Suite.frames(1);
		assertEquals(9, GameCanvas.gameState);
		// Key code -6 is the left soft key, which also opens the options.
		Suite.hold(-6, 1);
		assertEquals(8, GameCanvas.gameState);
		// The third options entry leaves to the main menu.
		Suite.tap(Suite.DOWN);
		Suite.tap(Suite.DOWN);
		Suite.tap(Suite.FIRE);
		Suite.waitState(3, 10);
		assertEquals(3, GameCanvas.gameState);
		Suite.frames(8);
		// the menu's music (sound slot 0) again, after the level's
		assertEquals(0, DataReader.currentMusic);
	}

	@Test
	public void g_quitEndsTheMidlet() {
		// Entry 3 quits: sounds are released and the game thread is cleared.
		GameCanvas.menuSelection = 3;
		Suite.tap(Suite.FIRE);
		assertTrue(Engine.quitRequested);
		assertNull(DataReader.sounds[0]);
		assertNull(Engine.gameThread);
	}
}
