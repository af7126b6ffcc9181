package Game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Death, its dialog, the level again, and the fail screen after the last life. */
public class DeathTest {
	static void die() {
		Sprite player = GameCanvas.playerState;
		Suite.frames(1);
		Suite.closeDialog(); // the level's dialog, open where the player starts
		// With one health point left and no invulnerability, one hit kills.
		player.motion[10] = 1;
		player.motion[11] = 0;
		Sprite wanderer = DataReader.findByType(3).sprite;
		// The wanderer walks on between tries, so it is followed to wherever it is now.
		for (int i = 0; i < 5 && player.motion[10] == 1; i++)
			Suite.at(wanderer.width, 9); // again where it has walked on to
		for (int i = 0; i < 60 && player.action != 9; i++)
			Suite.frames(1);
		assertEquals(9, player.action);
		int ground = player.posY; // it died landing
		Suite.frames(2);
		assertNotNull(GameCanvas.dialogActor);
		assertEquals(0, GameCanvas.dialogPhase); // said by the player
		Suite.closeDialog();
		assertEquals(ground, player.posY); // its dialog leaves it on the ground
		assertTrue(GameCanvas.endTimer > 0);
	}

	@Test
	public void deathRestartsTheLevelThenTheLastLifeFails() throws Exception {
		Suite.newGame();
		Sprite first = GameCanvas.playerState;
		die();
		// A new playerState sprite marks the level's restart.
		for (int i = 0; i < 20 && GameCanvas.playerState == first; i++)
			Suite.frames(1);
		assertEquals(9, GameCanvas.gameState);
		assertEquals(1, GameCanvas.extraLives);
		// The restarted player is back at the starting health set by MakeData.
		assertEquals(6, GameCanvas.playerState.motion[10]);
		die();
		Suite.waitState(5, 20);
		assertEquals(0, GameCanvas.extraLives);
		Suite.frames(2);
		assertEquals(DataReader.findResource("txtFail"), GameCanvas.dialogIndex);
		Suite.readThrough(5);
		assertEquals(3, GameCanvas.gameState);
	}
}
