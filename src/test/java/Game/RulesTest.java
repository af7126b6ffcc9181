package Game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the game rests on: key bits, sprite sheets, animation and motion, the script engine, texts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Suite.startGame();
	}

	@Test
	public void a_keyBits() {
		GameCanvas game = Suite.game;
		// Earlier frames may have left keys down, so the mask starts from 0.
		Engine.keyMask = 0;
		game.keyPressed(49);
		game.keyPressed(-6);
		game.keyPressed(-1);
		assertTrue(Engine.isKey1() && Engine.isLeftSoft() && Engine.keyUp());
		assertFalse(Engine.isKey3() || Engine.isRightSoft() || Engine.keyDown());
		game.keyReleased(49);
		game.keyReleased(-1);
		// Only the left soft key (-6) is still down.
		assertEquals(0x20000, Engine.keyMask);
		game.keyPressed(-5); // the select key: its own bit and FIRE
		assertEquals(0x20000 | 0x80000 | 0x10, Engine.keyMask);
		Engine.clearKeys();
		assertEquals(0, Engine.keyMask);
	}

	@Test
	public void b_sheetsLoadRawAndCompressedPixels() {
		SpriteSheet hud = SpriteSheet.get(DataReader.findResource("hud"));
		assertEquals(7, hud.frames.length);
		assertEquals(24, hud.getFrameWidth(0));
		assertEquals((short) 0xF24F, hud.pixelData[0]);
		SpriteSheet sprites = SpriteSheet.get(DataReader.findResource("sprites"));
		assertTrue(sprites.firstColorTransparent); // the shared palette's colour 0
		assertEquals((short) 0xF24F, sprites.pixelData[0]);
		// repeat runs, one with a 14-bit count
		DataReader.dataStream = new ByteArrayInputStream(new byte[] { 2, 1, 0x41, 0x00, 2 });
		short[] out = new short[260];
		short[] palette = { 0, 10, 20 };
		SpriteSheet.decompress(out, palette, false);
		assertEquals(10, out[2]);
		assertEquals(20, out[3]);
		assertEquals(20, out[259]);
		// literal runs: a byte each, or two indices a byte (low nibble first) and an odd last one
		DataReader.dataStream = new ByteArrayInputStream(new byte[] { (byte) 0x82, 2, 1, 2 });
		out = new short[3];
		SpriteSheet.decompress(out, palette, false);
		assertArrayEquals(new short[] { 20, 10, 20 }, out);
		DataReader.dataStream = new ByteArrayInputStream(new byte[] { (byte) 0x82, 0x12, 2 });
		SpriteSheet.decompress(out, palette, true);
		assertArrayEquals(new short[] { 20, 10, 20 }, out);
	}

	@Test
	public void c_animationAndMotion() {
		Sprite.animData = new short[] { 3 | 7 << 8, 8 | 9 << 8, 4 | 5 << 8, 1 | 6 << 8, 7 };
		Sprite s = new Sprite();
		s.reset();
		s.looping = true;
		s.frameLast = 3;
		s.frameDelay = 1;
		int[] seen = new int[5];
		for (int i = 0; i < 5; i++) {
			s.update();
			seen[i] = s.frameId;
		}
		assertArrayEquals(new int[] { 7, 8, 9, 7, 8 }, seen); // mode 0 loops from frame 1
		s.frameDelay = 0; // a delay of 0 steps on every update too
		s.update();
		s.update();
		assertEquals(7, s.frameId);
		s.animMode = 1; // (id, delay) pairs
		s.dataOffset = 2;
		s.frameIndex = 0;
		s.frameTimer = 0;
		s.frameLast = 2;
		s.update();
		assertEquals(5, s.frameId);
		assertEquals(0, s.frameTimer);
		s.update();
		assertEquals(6, s.frameId);
		assertEquals(6, s.frameTimer);
		s.update();
		assertEquals(6, s.frameId);
		// Reversed moves x left by 100 + 10: 1000 - 110 = 890. y moves by 0 + 5.
		s.motion = new int[] { 100, 0, 10, 5 };
		s.moving = true;
		s.reversed = true;
		s.posX = 1000;
		s.update();
		assertEquals(890, s.posX);
		assertEquals(5, s.posY);
	}

	static short[] words;

	/**
	 * Writes the words from index at on, each cut to a short.
	 */
	static void script(int at, int... w) {
		for (int i = 0; i < w.length; i++)
			words[at + i] = (short) w[i];
	}

	/**
	 * The opcode is in the low byte and its argument in the high byte.
	 */
	static int op(int op, int arg) {
		return op | arg << 8;
	}

	@Test
	public void d_scriptsSpawnWaitJumpAndReturn() {
		// Scripts and animation read the same array here, so the motion and jump words are visible
		// to both.
		words = new short[200];
		DataReader.scriptData = words;
		Sprite.animData = words;
		// entity 10: scripts at 20, 40, 50, 60, 65; entity 15: at 70, 80, 90
		script(10, 20, 40, 50, 60, 65);
		script(20, op(3, 4), op(12, 2), 7, op(15, 0), op(11, 3), op(14, 0), 30);
		script(30, op(12, 4), 1, op(16, 4), 35, 38);
		script(38, op(13, 3));
		script(40, op(15, 1));
		script(50, op(15, 3));
		script(60, op(4, 1), 15, 3, 2, op(15, 1));
		script(65, op(15, 2));
		script(15, 70, 80, 90);
		script(70, op(3, 0), op(15, 1));
		script(80, op(15, 1));
		script(90, op(15, 1));
		DataReader.flushState();
		DataReader.prevSprite = new Sprite();
		DataReader.prevSprite.cellWidth = 16;
		DataReader.prevSprite.cellHeight = 8;
		DataReader e = DataReader.allocate(10);
		e.runFrom(0);
		assertEquals(7, e.sprite.priority);
		assertEquals(24, e.scriptPos); // returned with 15|0 just after itself
		e.execute(); // wait 3: two calls only count down
		e.execute();
		e.execute();
		assertEquals(25, e.scriptPos);
		e.execute(); // goto 30, the jump table on motion[1] = 1 to 38, then script 3
		assertEquals(3, e.sprite.action);
		assertEquals(-1, e.scriptPos); // script 3 spawned, then stopped with 15|1
		DataReader placed = DataReader.entities[1];
		assertEquals(15, placed.entityId);
		assertEquals(3 * 16 * 100, placed.sprite.posX); // in cells of the last tile map
		assertEquals(2 * 8 * 100, placed.sprite.posY);
		e.setAction(4);
		e.execute();
		assertEquals(0, e.entityId); // 15|2 freed its slot
		e = DataReader.allocate(10);
		e.runFrom(0);
		e.setAction(2);
		e.execute();
		e.execute();
		assertEquals(50, e.scriptPos); // 15|3 runs the same word again
		DataReader.removeById(10);
		assertEquals(0, e.entityId);
	}

	@Test
	public void e_textBlocks() {
		words = new short[20];
		DataReader.scriptData = words;
		// Word 2 holds length 2 in its low byte and 'A' in its high byte, with 'B' next, so the
		// next block starts at 4 (the value returned). The block at 4 holds C, D and E. The zero
		// at 6 ends the list.
		script(2, 2 | 'A' << 8, 'B', 3 | 'C' << 8, 'D' | 'E' << 8, 0, 0, 0);
		assertEquals(4, DataReader.decodeString(2));
		assertEquals(2, DataReader.scriptLength);
		assertEquals('B', DataReader.textBuffer[2]);
		DataReader.skipBlocks(2, 1);
		assertEquals(3, DataReader.scriptLength);
		assertEquals('E', DataReader.textBuffer[3]);
		DataReader.skipBlocks(2, 2);
		assertEquals(0, DataReader.scriptLength);
	}

	@Test
	public void f_entitiesSortByPriority() {
		DataReader.flushState();
		DataReader[] taken = new DataReader[3];
		for (int i = 0; i < 3; i++) {
			taken[i] = DataReader.allocate(14);
			// Priorities 1, 2 and 3; the sort puts the highest first.
			taken[i].priority = (byte) (i + 1);
		}
		DataReader.sortEntities();
		assertSame(taken[2], DataReader.entities[0]);
		assertSame(taken[1], DataReader.entities[1]);
		assertSame(taken[0], DataReader.entities[2]);
	}

	@Test
	public void z_theEntityPoolHolds60() {
		DataReader.flushState();
		// The pool has exactly 60 slots.
		for (int i = 0; i < 60; i++)
			assertNotNull(DataReader.allocate(14));
		assertNull(DataReader.allocate(14)); // the sixty-first shuts the game down
		assertNull(Engine.gameThread);
	}
}
