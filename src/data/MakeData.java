/*
 * The game data generator, run by the build: java src/data/MakeData.java OUTDIR
 * Writes OUTDIR/main.dat (header, name table, script words) and OUTDIR/main.N (sheets, palettes,
 * tile maps, sounds) in the format that DataReader, SpriteSheet and Sprite read. The art is a blank
 * placeholder: every glyph, frame and tile is a solid rectangle of one colour.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.util.Vector;

public class MakeData {
	/**
	 * The whole word image. Past 6000 words, emit throws ArrayIndexOutOfBoundsException.
	 */
	static short[] w = new short[6000];
	// word 0 stays 0 (an entity id of 0 marks a free slot); the animations come first, then the rest
	static int a = 1, n = 128;
	/**
	 * Resource k, the number resource() returns, counts from 1 and is written to main.k.
	 */
	static Vector resources = new Vector();
	/**
	 * Kept in step: names[i] is written with ids[i] into the header's name table.
	 */
	static Vector names = new Vector(), ids = new Vector();

	// ---- script words ----
	static int op(int op, int arg) {
		// Low byte is the opcode, the rest is the argument. emit's short cast keeps only 8
		// argument bits, e.g. op(12, 3) = 0x030C. op(2, 255) = 0xFF02 is stored as a negative
		// short with the same bits.
		return (op & 255) | (arg << 8);
	}

	/**
	 * Returns where the first word went. Each value is cut to 16 bits, so -600 is stored as
	 * 0xFDA8.
	 */
	static int emit(int... words) {
		int at = n;
		for (int i = 0; i < words.length; i++)
			w[n++] = (short) words[i];
		return at;
	}

	/** An entity: word E+i is the position of its script i, filled by script(). */
	static int entity(int scripts) {
		// Reserves one position word a script. A script never given a position by script() leaves
		// its word 0.
		int e = n;
		n += scripts;
		return e;
	}

	static void script(int e, int i) {
		// The script is whatever is emitted next, so call this just before emitting its body.
		w[e + i] = (short) n;
	}

	static int resource(byte[] data) {
		resources.addElement(data);
		// Counting from 1 matches the file main.N that main writes for resource N.
		return resources.size();
	}

	/** A sheet is named by word k: k = -1 (its slot, written at run time), k + 1 = its resource. */
	static int sheet(byte[] data) {
		// Two words: the run-time slot, then the resource.
		return emit(-1, resource(data));
	}

	static int sound(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte) (resources.size() * 16 + i);
		// Three words: slot, resource, byte length.
		return emit(-1, resource(data), length);
	}

	/** Frame ids for opcode 10, mode 0: the count byte, then one byte a frame. */
	static int anim(int... frames) {
		byte[] b = new byte[frames.length + 1];
		b[0] = (byte) frames.length;
		for (int i = 0; i < frames.length; i++)
			b[i + 1] = (byte) frames[i];
		// Animation words live from word 1 up to 127, below the scripts that start at 128. main
		// checks the limit.
		int at = a;
		// Two bytes a word, first byte low. An odd count is padded with 0, so anim(0, 1) gives {2,
		// 0, 1} = 0x0002, 0x0001.
		for (int i = 0; i < b.length; i += 2)
			w[a++] = (short) ((b[i] & 255) | ((i + 1 < b.length ? b[i + 1] & 255 : 0) << 8));
		return at;
	}

	/** Blocks of length byte L and L bytes of ISO-8859-9, (L + 2 + (L & 1)) / 2 words each; "" switches the speaker. */
	static int text(String... lines) throws Exception {
		int at = n;
		// Runs two times past the lines, so two zero-length blocks follow the text.
		for (int i = 0; i <= lines.length + 1; i++) {
			// ISO-8859-9 gives Turkish letters such as İ, Ş and Ğ one byte each. The length byte
			// wraps past 255 bytes.
			byte[] s = i < lines.length ? lines[i].getBytes("ISO-8859-9") : new byte[0];
			// There is always at least one zero byte after the text, e.g. "MERHABA!" (L = 8) takes
			// 10 bytes, 5 words. An empty line takes 2 bytes.
			byte[] b = new byte[s.length + 2 + (s.length & 1)];
			b[0] = (byte) s.length;
			System.arraycopy(s, 0, b, 1, s.length);
			for (int j = 0; j < b.length; j += 2)
				emit((b[j] & 255) | ((b[j + 1] & 255) << 8));
		}
		return at;
	}

	// ---- resources ----
	static ByteArrayOutputStream out;

	static void u8(int v) {
		out.write(v);
	}

	/**
	 * Little-endian: low byte first.
	 */
	static void u16(int v) {
		u8(v & 255);
		u8((v >> 8) & 255);
	}

	/**
	 * Low half first, so the whole value is little-endian.
	 */
	static void u32(int v) {
		u16(v & 65535);
		u16((v >> 16) & 65535);
	}

	/** Repeat runs only: (count - 1) in 6 or 14 bits, then the colour index. */
	static void rle(byte[] px) {
		for (int i = 0; i < px.length;) {
			int run = 1;
			// The run is capped at 16384 so that count - 1 fits the 14 bits of the long form.
			while (i + run < px.length && px[i + run] == px[i] && run < 16384)
				run++;
			// Runs of 1 to 64 take one byte with the top two bits 00.
			if (run <= 64) {
				u8(run - 1);
			} else {
				// 0x40 marks the two-byte form, e.g. a run of 300 gives 299 = 0x12B as 0x41, 0x2B.
				u8(0x40 | ((run - 1) >> 8));
				u8((run - 1) & 255);
			}
			u8(px[i]);
			i += run;
		}
	}

	static void pixels(byte[] px, boolean compressed) {
		if (compressed)
			rle(px);
		else
			out.write(px, 0, px.length);
	}

	/** A plain sheet: w, h, palette count, compressed flag, the palette, then one index a pixel. */
	static byte[] plainSheet(int width, int height, short[] palette, byte[] px, boolean compressed) {
		// Every writer goes through the static out, so only one sheet can be built at a time.
		out = new ByteArrayOutputStream();
		u16(width);
		u16(height);
		u16(palette.length);
		u16(compressed ? 1 : 0);
		for (int i = 0; i < palette.length; i++)
			u16(palette[i]);
		pixels(px, compressed);
		return out.toByteArray();
	}

	/**
	 * A framed sheet of solid frames {width, height, colour}: colour count, frame header span,
	 * compressed flag, the palette (none when it is shared), 8-byte headers, then the pixels.
	 */
	static byte[] framedSheet(short[] palette, int[][] frames, boolean compressed) {
		out = new ByteArrayOutputStream();
		// A null palette writes no colours; such sheets are loaded with palShared (see initGame).
		int colours = palette == null ? 0 : palette.length;
		u32(colours);
		u32(0);
		u32(0);
		u32(frames.length * 8);
		u32(compressed ? 1 : 0);
		for (int i = 0; i < colours; i++)
			u16(palette[i]);
		// Pixels are gathered apart because every frame header must come before the first pixel.
		ByteArrayOutputStream px = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i++) {
			// Width in bits 16-23, height in bits 24-31, so each must stay below 256, e.g. 24x32
			// gives 0x20180000.
			u32(frames[i][0] << 16 | frames[i][1] << 24);
			u32(0);
			for (int j = 0; j < frames[i][0] * frames[i][1]; j++)
				px.write(frames[i][2]);
		}
		pixels(px.toByteArray(), compressed);
		return out.toByteArray();
	}

	/** A solid frame list: each row {width, height, colour}. */
	static int[][] frames(int... v) {
		// Values past the last full triple are dropped.
		int[][] f = new int[v.length / 3][];
		for (int i = 0; i < f.length; i++)
			f[i] = new int[] { v[i * 3], v[i * 3 + 1], v[i * 3 + 2] };
		return f;
	}

	/** A tile map record for opcode 2: width, height, resource of width * height cell bytes. */
	static int tileMap(String legend, int[] values, String... rows) {
		// The width comes from the first row, and every row must be as long.
		byte[] cells = new byte[rows.length * rows[0].length()];
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				cells[y * rows[0].length() + x] = (byte) values[legend.indexOf(rows[y].charAt(x))];
		// Three words: width, height, resource, e.g. the menu map gives 1, 4, N.
		return emit(rows[0].length(), rows.length, resource(cells));
	}

	// ---- script pieces ----
	static final int SCRIPTS = 10;
	static int sprites, palShared, sndPickup;

	/** Fill the screen with one colour (opcodes 17 and 18). */
	static void fill(int r, int g, int b) {
		// Red rides in the opcode's argument byte; green and blue share the next word, green low.
		emit(op(17, r), g | (b << 8), op(18, 0), 0, 0, 132, 132);
	}

	/** Sets the sprite's sheet, its priority and a still frame (shown once the animation runs). */
	static void look(int sheet, int opt, int priority, int frame) {
		// Each call adds words to the animation area through anim().
		emit(op(1, 0), sheet, opt, op(12, 2), priority, op(10, 0), anim(frame), op(5, 1));
	}

	static int motion(int i) {
		// Opcode 12 with argument 3 + i. Arguments 0 to 2 are written directly, as in 12|2 before
		// a priority.
		return op(12, 3 + i);
	}

	/** Script 1 of every entity runs when it is removed. */
	static void removed(int e) {
		script(e, 1);
		emit(op(15, 1));
	}

	static int player(int priority, int stand, int walk, int speed, int hurt, int deathText) {
		int e = entity(SCRIPTS);
		// The trigger's words fall between the player's position words and its scripts. Positions
		// are recorded, so the interleaving is harmless.
		int deathTrigger = trigger(20, deathText);
		script(e, 0);
		emit(op(3, 32));
		look(sprites, palShared, priority, stand);
		// The 6 is what DeathTest reads back as motion[10] after a restart.
		emit(motion(4), speed, motion(10), 6, op(15, 0));
		removed(e);
		script(e, 2);
		// Script 2 hands over to the stand at once.
		emit(op(13, 3));
		// a walk is a step of 8 frames that ends standing; while the key is held, the player's rules
		// (which a dialog pauses) start the next step before the stand stops the player a frame
		// later. The frames are counted with 15|0, not a wait, so that a new action starts at once.
		script(e, 3); // stand
		emit(op(10, 0), anim(stand), op(5, 1), op(15, 0), motion(0), 0, op(15, 1));
		script(e, 4); // walk
		emit(op(7, 1), op(10, 0), anim(stand, walk), motion(0), speed, op(5, 2));
		for (int i = 0; i < 8; i++)
			emit(op(15, 0));
		emit(op(13, 3));
		script(e, 5); // jump
		emit(op(10, 0), anim(walk), motion(1), -600, motion(3), 100, op(5, 2), op(15, 1));
		script(e, 6); // fall
		emit(op(10, 0), anim(walk), motion(3), 100, op(5, 2), op(15, 1));
		script(e, 7); // hurt: knock-back
		emit(op(10, 0), anim(hurt), motion(0), 200, motion(1), -400, motion(3), 100, op(5, 2), op(15, 1));
		script(e, 8); // rope
		emit(op(7, 2), op(10, 0), anim(stand, walk), op(5, 2), op(15, 1));
		script(e, 9); // death: its dialog's end starts the end timer
		emit(op(10, 0), anim(hurt), op(6, 2), op(4, 0), deathTrigger, op(15, 1));
		return e;
	}

	/** Script 0 of a placed object: its sprite and still frame, flag 3 (harmful, or a passage) if asked; then script 2 follows. */
	static void placedObject(int e, int motions, int priority, int frame, boolean flipped) {
		script(e, 0);
		emit(op(3, motions));
		look(sprites, palShared, priority, frame);
		if (flipped)
			emit(op(5, 3));
		emit(op(15, 0));
		removed(e);
		// Script 2 is left open: the caller emits its body right after.
		script(e, 2);
	}

	static int trigger(int priority, int textId) {
		int e = entity(3);
		script(e, 0);
		emit(op(3, 32), op(12, 2), priority, motion(27), textId, op(6, 4), op(15, 1));
		removed(e);
		script(e, 2);
		emit(op(15, 1));
		return e;
	}

	/** Type 3 and below wander (action 4 walks); type 5 wakes up harmful (action 4) when the player is near. */
	static int enemy(int priority, int frame, int activeFrame) {
		int e = entity(5);
		// Wanderers are flipped from the start; the sleeper is flipped only once it wakes
		// (LevelATest checks both).
		placedObject(e, 32, priority, frame, priority < 5);
		emit(op(13, 3));
		script(e, 3);
		emit(op(10, 0), anim(frame), op(15, 1));
		script(e, 4);
		if (priority < 5) {
			emit(op(7, 2), op(10, 0), anim(frame, activeFrame), op(5, 1), motion(0), 60, op(5, 2), op(15, 1));
		} else {
			emit(op(5, 3), op(10, 0), anim(activeFrame), op(11, 12), op(6, 3), op(13, 3));
		}
		return e;
	}

	/** Items and doors: action 3 is taken (with the pickup effect) or, for a door, opened. */
	static int item(int priority, int frame, boolean door, boolean flipped) {
		int e = entity(4);
		placedObject(e, 0, priority, frame, flipped);
		// Script 2 ends at once.
		emit(op(15, 1));
		script(e, 3);
		if (door)
			emit(op(5, 3), op(10, 0), anim(15), op(15, 1));
		else
			emit(op(19, 1), sndPickup, op(15, 2));
		return e;
	}

	/** The level map: slot 0, priority 120, its background filled and the tile map rendered each tick. */
	static int map(int tiles, int mask, int mapRecord, int r, int g, int b) {
		int e = entity(2);
		script(e, 0);
		emit(op(3, 0), op(12, 2), 120, op(1, 1), tiles, 0, op(1, 3), tiles, 8 | (8 << 8), op(2, mask), mapRecord);
		// The tick loop starts here; 14|0 jumps back to it after every frame.
		int loop = n;
		fill(r, g, b);
		emit(op(2, 204), 0, op(11, 1), op(14, 0), loop);
		removed(e);
		return e;
	}

	/** A level's script: it spawns the map into slot 0, then places the player and the objects. */
	static int level(int mapEntity) {
		int e = entity(1);
		script(e, 0);
		// Script 0 stays open: place() calls follow, then the caller closes it with 15|1.
		emit(op(4, 0), mapEntity);
		return e;
	}

	static void place(int e, int x, int y) {
		emit(op(4, 1), e, x, y);
	}

	static int named(String name, int id) {
		names.addElement(name);
		ids.addElement(Integer.valueOf(id));
		return id;
	}

	public static void main(String[] args) throws Exception {
		// palettes are ARGB4444; colour 0 = 0 makes a sheet see-through
		short[] mono = { 0, (short) 0xFFFF };
		short[] colours = { 0, (short) 0xFFFF, (short) 0xF24F, (short) 0xF6AF, (short) 0xF2C2, (short) 0xF8E8, (short) 0xFFE2,
		        (short) 0xFE22, (short) 0xFE2E, (short) 0xFF8A, (short) 0xFFB0, (short) 0xF2EE, (short) 0xF888, (short) 0xF852,
		        (short) 0xF333, (short) 0xFF80 };
		// Two words: the palette's resource and its byte length, 16 colours give 32.
		palShared = emit(resource(toBytes(colours)), colours.length * 2);

		// fonts: one 8x8 glyph a row (a 6x7 block), in drawText's order, space left out
		int glyphs = 61;
		// 61 glyphs in one column: a sheet 8 wide and 488 tall.
		byte[] font = new byte[8 * 8 * glyphs];
		for (int i = 0; i < font.length; i++)
			font[i] = (byte) ((i % 8 < 6 && (i / 8) % 8 < 7) ? 1 : 0);
		int fonts = named("fonts", sheet(plainSheet(8, 8 * glyphs, mono, font, false)));
		// hud 0-6: A normal, hurt, happy, B normal, hurt, half heart, heart
		int hud = named("hud", sheet(framedSheet(colours, frames(24, 24, 2, 24, 24, 12, 24, 24, 6, 24, 24, 4, 24, 24, 14, 4, 7, 7, 8, 7, 7), false)));
		// sprites: 4, 6, 8, 14 are the quest-item icons
		sprites = named("sprites", sheet(framedSheet(null, frames(6, 12, 2, 6, 11, 3, 6, 12, 4, 6, 11, 5, 6, 6, 6, 8, 6, 7, 6, 6, 15, 8, 8, 8, 6,
		        6, 11, 6, 6, 9, 6, 6, 10, 6, 6, 1, 6, 3, 12, 8, 12, 13, 6, 6, 3, 8, 12, 14, 6, 12, 12, 8, 8, 14), false)));
		// portraits 0-1 the two characters, 2-7 the speakers of triggers 20-25
		int portraits = named("portraits", sheet(framedSheet(null, frames(24, 32, 2, 24, 32, 4, 24, 32, 7, 24, 32, 8, 24, 32, 9, 24, 32, 10, 24,
		        32, 11, 24, 32, 13), false)));
		int pics = sheet(framedSheet(colours, frames(64, 32, 2, 64, 32, 4, 64, 32, 7, 64, 32, 10), true));
		byte[] logoPx = new byte[64 * 32];
		java.util.Arrays.fill(logoPx, (byte) 10);
		int logo = sheet(plainSheet(64, 32, colours, logoPx, false));
		// menu labels, one 60x10 tile a row: blank, new game, sound on, help, quit, sound off
		byte[] labels = new byte[60 * 60];
		int[] labelColour = { 0, 1, 4, 6, 7, 12 };
		for (int i = 0; i < labels.length; i++)
			labels[i] = (byte) ((i % 60 > 1 && i % 60 < 58 && (i / 60) % 10 > 0 && (i / 60) % 10 < 9) ? labelColour[i / 600] : 0);
		int menuTiles = sheet(plainSheet(60, 60, colours, labels, false));
		// tiles: 8x8 cells, 8 a row; 58 is the rope, 6 and 13 the hazards
		byte[] tilePx = new byte[64 * 64];
		for (int i = 0; i < tilePx.length; i++) {
			// i / 512 is the tile row (8 pixel rows of 64), (i % 64) / 8 the tile column. Tile 58
			// is row 7, column 2.
			int t = (i / 512) * 8 + (i % 64) / 8;
			tilePx[i] = (byte) (t == 58 || t == 2 ? 13 : t == 6 || t == 13 ? 7 : 12);
		}
		int tiles = sheet(plainSheet(64, 64, colours, tilePx, true));

		// The sounds come after the sheets, so their resource numbers follow theirs.
		int sndMenu = sound(8), sndLevel = sound(8);
		sndPickup = sound(4);

		int init = named("initGame", entity(1));
		script(init, 0);
		emit(op(1, 1), fonts, 0, op(1, 0), hud, 0, op(1, 0), sprites, palShared, op(1, 0), portraits, palShared);
		emit(op(19, 0), sndMenu, op(19, 0), sndLevel, op(19, 0), sndPickup, op(15, 1));

		int intro = named("intro", entity(2));
		script(intro, 0);
		emit(op(1, 1), logo, 0);
		int introLoop = n;
		fill(0, 0, 0);
		emit(op(1, 4), logo, 34, 50, op(15, 0), op(14, 0), introLoop);
		removed(intro);

		// the main menu: a tile map 1 cell wide and 4 tall in slot 0, rendered each tick
		int menuMap = tileMap("0", new int[] { 1 }, "0", "0", "0", "0");
		int menu = entity(2);
		script(menu, 0);
		emit(op(3, 0), op(1, 1), logo, 0, op(1, 1), menuTiles, 0, op(1, 3), menuTiles, 1 | (6 << 8), op(12, 0), 3600, op(12, 1), 5000);
		emit(op(2, 255), menuMap, op(19, 2), sndMenu);
		int menuLoop = n;
		fill(0, 0, 64);
		emit(op(1, 4), logo, 34, 10, op(2, 204), 0, op(11, 1), op(14, 0), menuLoop);
		removed(menu);
		int mainMenu = named("mainMenu", entity(1));
		script(mainMenu, 0);
		emit(op(4, 0), menu, op(15, 1));

		int quest = entity(2);
		script(quest, 0);
		emit(op(3, 0), op(1, 0), pics, 0, op(6, 4));
		int questLoop = n;
		fill(0, 0, 0);
		emit(op(11, 1), op(14, 0), questLoop);
		removed(quest);
		int questScreen = named("questScreen", entity(1));
		script(questScreen, 0);
		emit(op(4, 0), quest, op(15, 1));

		int dialog = named("dialog", entity(2));
		script(dialog, 0);
		emit(op(3, 0), op(6, 4), op(15, 1));
		removed(dialog);

		named("txtHelp", text("YUKARI VEYA 2:", "ZIPLA.", "1 VE 3: ÇAPRAZ", "ZIPLA.", "4 VE 6: YÜRÜ.", "İPTE YUKARI VE", "AŞAĞI: TIRMAN.",
		        "KAPIDA YUKARI:", "KAPIYI AÇ.", "KAPI İÇİN", "ANAHTAR GEREKİR.", "KALP: CAN.", "ALTINLARIN HEPSİ:",
		        "BİR HAK.", "GÖREV EŞYALARINI", "TOPLA, BÖLÜMÜ", "BİTİR.", "YUMUŞAK TUŞ: MENÜ."));
		// The same words serve levels 1 and 3 (and lvlB 2 and 4) through the name table.
		int lvlA = text("KAYIP EŞYALARI", "BUL VE TOPLA!");
		int lvlB = text("YOL KAYIYOR!", "GERİDE KALMA,", "SONA KOŞ!");
		named("txtLvl1", lvlA);
		named("txtLvl2", lvlB);
		named("txtLvl3", lvlA);
		named("txtLvl4", lvlB);
		named("txtLvl5", text("SON BÖLÜM!", "EŞYALARI BUL."));
		named("txtFail", text("HAKLARIN BİTTİ.", "TEKRAR DENE!"));
		named("txtFinish", text("TÜM BÖLÜMLERİ", "BİTİRDİN!", "TEŞEKKÜRLER."));
		// The "" after "MUSUN?" hands the last line to the player, which LevelATest checks.
		int talk = text("MERHABA!", "BU YERDE İKİ", "EŞYA KAYBOLDU.", "ONLARI BULUR", "MUSUN?", "", "TAMAM, BAKALIM!");
		// The leading "" makes the player speak first; DeathTest expects dialogPhase 0.
		int death = text("", "OF... OLMADI!", "BİR DAHA!");

		// level A: tile rules (5 ground, 8 wall, 58 rope)
		int mapA = tileMap(".#WR", new int[] { 0, 5, 8, 58 },
		        "W..............................W",
		        "W..............................W",
		        "W..............................W",
		        "W..............................W",
		        "W..............................W",
		        "W..............................W",
		        "W..............................W",
		        "W..............................W",
		        "W..............................W",
		        "W.........######R..............W",
		        "W...............R..............W",
		        "W...............R..............W",
		        "W...............R..............W",
		        "W...............R..............W",
		        "W...............R...W..........W",
		        "################################");
		// level B: slope rules, class in bits 6-7 (= full, h half, C ceiling), ^ hazard
		int mapB = tileMap(".=hC^", new int[] { 0, 0x41, 0x82, 0x43, 0x46 },
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "................................................",
		        "..................CC............................",
		        "................................................",
		        "................................................",
		        "............=....................=..............",
		        "========^=====hhhh========^^=======hhhh=========");

		// Priorities 1 and 2 are what the tests read back as player.priority for levels A and B.
		int playerA = player(1, 0, 1, 150, 16, death);
		int playerB = player(2, 2, 3, 300, 16, death);
		int wanderer = enemy(3, 5, 5);
		int sleeper = enemy(5, 17, 7);
		int heart = item(10, 9, false, false);
		int gold = item(11, 10, false, false);
		int slow = item(13, 11, false, false);
		int questItem = item(14, 4, false, false);
		int key = item(35, 12, false, false);
		int door = item(30, 13, true, false);
		int passage = item(31, 15, true, true);
		int speaker = trigger(20, talk);

		int levelA = level(map(tiles, 0x7F, mapA, 96, 160, 224));
		// objects before the player: a door then takes UP before the player can jump on it
		place(gold, 2, 15);
		place(heart, 5, 15);
		place(passage, 6, 15);
		place(key, 4, 15);
		// where the player starts: the dialog opens on the level's first frames, the player on the
		// ground (the rules pause while it is open, a motion in the air would go on)
		place(speaker, 3, 15);
		place(passage, 11, 9);
		place(gold, 12, 9);
		place(questItem, 14, 9);
		place(door, 18, 15);
		place(door, 27, 15);
		place(questItem, 29, 15);
		place(playerA, 3, 15);
		place(wanderer, 13, 9);
		place(sleeper, 23, 15);
		place(wanderer, 25, 15);
		emit(op(19, 2), sndLevel, op(15, 1));

		int levelB = level(map(tiles, 0x3F, mapB, 0, 0, 64));
		place(gold, 10, 15);
		place(slow, 16, 15);
		place(gold, 30, 15);
		place(playerB, 2, 15);
		emit(op(19, 2), sndLevel, op(15, 1));

		// Levels 1, 3 and 5 share level A's layout, so LevelBTest finds level 5's quest items at
		// 14,9 and 29,15.
		named("map0", levelA);
		named("map1", levelB);
		named("map2", levelA);
		named("map3", levelB);
		named("map4", levelA);

		emit(0); // execute reads the word after each opcode, the last one's too
		// Word 128 is where the scripts begin, so a larger a means animations were written over
		// them.
		if (a > 128)
			throw new IllegalStateException("animations overrun their words: " + a);
		File dir = new File(args[0]);
		dir.mkdirs();
		out = new ByteArrayOutputStream();
		// Header: 0, word count, name count, 0, each 32 bits.
		u32(0);
		u32(n);
		u32(names.size());
		u32(0);
		for (int i = 0; i < names.size(); i++) {
			byte[] name = new byte[16];
			byte[] s = ((String) names.elementAt(i)).getBytes("ISO-8859-1");
			// A name shorter than 16 bytes is padded with zeros.
			System.arraycopy(s, 0, name, 0, s.length);
			out.write(name, 0, 16);
			u16(((Integer) ids.elementAt(i)).intValue());
		}
		// The words follow the name table, 16 bits each, little-endian.
		for (int i = 0; i < n; i++)
			u16(w[i]);
		write(new File(dir, "main.dat"), out.toByteArray());
		for (int i = 0; i < resources.size(); i++)
			write(new File(dir, "main." + (i + 1)), (byte[]) resources.elementAt(i));
	}

	static byte[] toBytes(short[] palette) {
		// This uses the shared out too, and is done before any sheet is built.
		out = new ByteArrayOutputStream();
		for (int i = 0; i < palette.length; i++)
			u16(palette[i]);
		return out.toByteArray();
	}

	static void write(File f, byte[] data) throws Exception {
		FileOutputStream o = new FileOutputStream(f);
		o.write(data);
		o.close();
	}
}
