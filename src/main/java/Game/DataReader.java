/*
 * Runs a pool of up to 60 script-driven entities over one shared array of 16-bit words loaded from
 * /data/main.dat, and manages the data stream and four sound slots. loadData must fill scriptData
 * and the name table first. spawnByName or script opcode 4 then take a pool slot, and runFrom
 * jumps to an entry in that entity's table and interprets words in execute. Each frame updateAll
 * re-sorts the pool by priority when needed, steps every live script, then updates and draws
 * visible sprites. Drawing opcodes use Engine.graphics, which paint sets.
 */
package Game;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

public class DataReader {

    /**
     * Base index into scriptData of this entity's entry table: the word at entityId + n is the
     * script position of entry n. A value of 0 marks the pool slot as free.
     */
    public int entityId;
    /**
     * Index of the next script word; execute does nothing while it is below 1, which is how opcode
     * 15 stops a script by setting -1.
     */
    public int scriptPos;
    /**
     * Sort key read by sortEntities; larger values move toward the front of the pool.
     */
    public byte priority;
    public Sprite sprite;
    /**
     * Output of decodeString: byte 0 holds the length byte, the text follows, and a 0 is written
     * just after the copied words.
     */
    public static byte[] textBuffer = new byte[256];
    /**
     * Length byte of the last block read by decodeString or skipBlocks.
     */
    public static int scriptLength = 0;
    /**
     * All script, name-entry, animation and sound records in one array; loadData hands the same
     * array to SpriteSheet.slotMap and Sprite.animData.
     */
    public static short[] scriptData;
    /**
     * Byte offset in main.dat just past the header, name table and script words, as computed by
     * loadData.
     */
    public static int dataOffset;
    /**
     * Number of leading pool slots that sortEntities orders; allocate grows it only when the slot
     * it takes sits exactly at this count.
     */
    public static int activeCount;
    /**
     * Fixed 16-byte names read from main.dat and matched by findResource; nameIds holds the id for
     * the same index.
     */
    public static byte[][] nameTable;
    public static short[] nameIds;
    public static InputStream dataStream;
    /**
     * Fixed pool in which slots are reused rather than replaced; a slot is free when its entityId
     * is 0.
     */
    public static DataReader[] entities = new DataReader[60];
    /**
     * Separate runner outside the pool that runScript borrows to execute one entry of a named
     * script.
     */
    public static DataReader player = new DataReader();
    /**
     * Sprite that last loaded frame data under opcode 2; opcode 4 with argument 1 uses its cell
     * size to place a spawned entity.
     */
    public static Sprite prevSprite = null;
    /**
     * Cleared by allocate so that tick and updateAll re-sort before stepping.
     */
    public static boolean sorted = false;
    public static SpriteSheet currentAnim;
    /**
     * Four sound slots filled by loadSound; each script sound record stores its slot number in its
     * first word.
     */
    public static Sound[] sounds;
    /**
     * Slot id of the music started by opcode 19 argument 2, or -1 when there is none; setSound
     * replays it.
     */
    public static int currentMusic;
    


    static {
        // Pool objects are created once here, so every slot is non-null and loops can read any of
        // the 60 without checks.
        for (int i = 0; i < 60; i++) {
            entities[i] = new DataReader();
        }
        activeCount = 0;
        sounds = new Sound[4];
        currentMusic = -1;
    }
    
     /**
      * Points the script at entry i of the entity's table and restarts the sprite's animation
      * state for that action. When motion is present it must hold at least four values, because
      * its first four are zeroed. Unlike runFrom, nothing executes here; the new entry runs at the
      * next execute call.
      */
     public void setAction(int i) {
        scriptPos = scriptData[entityId + i];
        if (sprite != null && sprite.motion != null) {
            for (int j = 0; j < 4; j++) {
                sprite.motion[j] = 0;
            }
            sprite.action = (byte) i;
            sprite.moving = false;
            sprite.looping = true;
            sprite.frameIndex = 0;
            sprite.frameTimer = 0;
        }
    }
     
      // copies the length-prefixed text at index into textBuffer and returns the index after it
      public static int decodeString(int index) {
        // The low byte of the first word is the length n, and n + 2 + (n & 1) bytes are copied two
        // per word, low byte first. For n = 3 that is 6 bytes, so three words are copied,
        // textBuffer[6] gets 0, and the return value is index + 3.
        scriptLength = scriptData[index] & 255;
        int end = ((scriptLength + 2) + (scriptLength & 1));
        int pos = 0;
        while (pos < end) {
            textBuffer[pos + 0] = (byte) (scriptData[index] & 255);
            textBuffer[pos + 1] = (byte) ((scriptData[index] >> 8) & 255);
            pos += 2;
            index++;
        }
        textBuffer[pos] = 0;
        return index;
    }

    /**
     * Steps over count length-prefixed blocks, each (n + 2 + (n & 1)) / 2 words long, which is the
     * same step decodeString takes. It then decodes the block it lands on. With count 0 it is
     * simply decodeString(index).
     */
    public static int skipBlocks(int index, int count) {
        if (count > 0) {
            scriptLength = scriptData[index] & 255;
            return skipBlocks(index + ((scriptLength + 2) + (scriptLength & 1)) / 2, count - 1);
        }
        return decodeString(index);
    }
      
     /**
      * Orders the first activeCount slots by descending priority. For each position i, every later
      * slot with a higher priority is swapped in, so position i ends up holding the maximum of the
      * rest. Equal priorities are never swapped, and slots from activeCount onward keep their
      * places.
      */
     public static void sortEntities() {
        for (int i = 0; i < activeCount - 1; i++) {
            DataReader first = entities[i];
            for (int j = i; j < activeCount; j++) {
                DataReader second = entities[j];
                if (first.priority < second.priority) {
                    entities[i] = second;
                    entities[j] = first;
                    first = second;
                }
            }
        }
        sorted = true;
    }

    
    
     /**
      * Resets the sprite and clears the id, which makes the slot free for allocate. It also clears
      * the script position, which keeps execute idle for this slot.
      */
     private void release() {
        if (sprite != null) {
            sprite.reset();
        }
        sprite = null;
        entityId = 0;
        scriptPos = 0;
        priority = 0;
    }
     
     /**
      * Jumps to entry i of the entity's table and runs it at once. Callers use entry 0 after
      * allocation, entry 1 before release, and entry 2 for grid placement.
      */
     public void runFrom(int i) {
        scriptPos = scriptData[entityId + i];
        execute();
    }
     
      /**
       * Interprets script words until a wait (opcode 11) or an end (opcode 15). If repeatCount is
       * positive, the call instead only counts down one frame. After each opcode the loop adds one
       * to scriptPos; opcodes that take the following word advance once more themselves, and jumps
       * store target - 1 to offset that final step. Unknown opcodes are skipped as single words.
       */
      public void execute() {
        if (this.scriptPos >= 1) {
            if (this.sprite == null || this.sprite.repeatCount <= 0) {
                while (true) {
                    short word;
                    int op;
                    int arg;
                    short val;
                    // each script word holds the opcode in its low byte and an argument in its high byte
                    word = scriptData[this.scriptPos];
                    op = word & 255;
                    arg = word >> 8;
                    val = scriptData[this.scriptPos + 1];
                    switch (op) {
                        case 1:
                            this.scriptPos++;
                            // Opcode 1 works on sprite sheets, with the sheet index in val.
                            // Arguments 0 and 1 read one more word and record the sheet on the
                            // sprite when there is one.
                            switch (arg) {
                                case 0:
                                    this.scriptPos++;
                                    if (this.sprite != null) {
                                        this.sprite.sheetIndex = val;
                                    }
                                    SpriteSheet.loadFrameSheet(val, scriptData[this.scriptPos]);
                                    break;
                                case 1:
                                    this.scriptPos++;
                                    if (this.sprite != null) {
                                        this.sprite.sheetIndex = val;
                                    }
                                    SpriteSheet.load(val, scriptData[this.scriptPos]);
                                    break;
                                case 2:
                                    SpriteSheet.release(val);
                                    break;
                                // Splits the sheet into a grid, with columns in the low byte and
                                // rows in the high byte of the next word. A 64 by 32 sheet with 4
                                // columns and 2 rows gives 16 by 16 cells.
                                case 3:
                                    this.scriptPos++;
                                    this.sprite.sheetIndex = val;
                                    currentAnim = SpriteSheet.get(val);
                                    this.sprite.columns = (byte) (scriptData[this.scriptPos] & 255);
                                    this.sprite.rows = (byte) (scriptData[this.scriptPos] >> 8);
                                    this.sprite.cellWidth = (byte) (currentAnim.width / this.sprite.columns);
                                    this.sprite.cellHeight = (byte) (currentAnim.height / this.sprite.rows);
                                    break;
                                // Draws the sheet at the coordinates held in the two words after
                                // val; after scriptPos += 2, the loop's step lands past both.
                                case 4:
                                    currentAnim = SpriteSheet.get(val);
                                    currentAnim.drawAt(scriptData[this.scriptPos + 1], scriptData[this.scriptPos + 2], 0);
                                    this.scriptPos += 2;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            // The high byte is compared unsigned because word >> 8 sign-extends
                            // the short. A value of 204 draws frame val; any other value loads
                            // frame data and keeps the byte as the tile mask.
                            if ((arg & 255) != 204) {
                                prevSprite = sprite;
                                this.sprite.loadFrameData(val);
                                this.sprite.tileMask = (byte) arg;
                            } else {
                                this.sprite.render(val);
                            }
                            this.scriptPos++;
                            break;
                        case 3:
                            // Creates the sprite on first use. The motion array is replaced every
                            // time, and is null when arg is 0, so values set earlier are lost.
                            if (this.sprite == null) {
                                this.sprite = Sprite.acquire();
                            }
                            this.sprite.motion = null;
                            if (arg > 0) {
                                this.sprite.motion = new int[arg];
                            }
                            break;
                        case 4:
                            // Argument 0 or 1 spawns an entity with id val and runs its entry 0;
                            // argument 2 or more removes every entity with id val.
                            this.scriptPos++;
                            if (arg < 2) {
                                DataReader other = allocate(val);
                                other.runFrom(0);
                                // Runs entry 2 and places the sprite at the grid cell given by the
                                // next two words, scaled by the cell size of prevSprite and then
                                // by 100. For example, column 3 with cells 16 wide gives posX
                                // 4800.
                                if (arg == 1) {
                                    other.runFrom(2);
                                    if (prevSprite != null) {
                                        other.sprite.posX = scriptData[this.scriptPos + 1] * prevSprite.cellWidth * 100;
                                        other.sprite.posY = scriptData[this.scriptPos + 2] * prevSprite.cellHeight * 100;
                                    }
                                    this.scriptPos += 2;
                                }
                                // When called through runScript, the player borrows the spawned
                                // sprite; runScript clears it again afterwards.
                                if (this == player) {
                                    player.sprite = other.sprite;
                                }
                            } else {
                                removeById(val);
                            }
                            break;
                        case 5:
                            this.sprite.setFlag(arg, true);
                            break;
                        case 6:
                            this.sprite.setFlag(arg, false);
                            break;
                        case 7:
                            this.sprite.frameDelay = (byte) arg;
                            break;
                        case 8:
                            this.sprite.anchorFlags = (byte) arg;
                            break;
                        case 9:
                            this.sprite.reversed = !this.sprite.reversed;
                            break;
                        case 10:
                            this.sprite.animMode = (byte) arg;
                            this.sprite.dataOffset = val;
                            this.sprite.frameIndex = 0;
                            this.sprite.frameTimer = 0;
                            this.sprite.frameLast = (byte) (scriptData[val] & 255);
                            if (arg == 1) {
                                this.sprite.frameLast = (byte) (this.sprite.frameLast / 2);
                            }
                            this.scriptPos++;
                            break;
                        case 11:
                            // Waits arg frames in all: repeatCount is set to arg - 1, and that
                            // many following execute calls only decrement it. With arg 3, the next
                            // two calls count 2 to 1 to 0 and the third resumes after this word;
                            // arg 0 or 1 resumes on the next call.
                            this.sprite.repeatCount = (byte) (arg - 1);
                            this.scriptPos++;
                            return;
                        case 12:
                            this.scriptPos++;
                            switch (arg) {
                                case 0:
                                    this.sprite.posX = val;
                                    break;
                                case 1:
                                    this.sprite.posY = val;
                                    break;
                                case 2:
                                    this.sprite.priority = (byte) val;
                                    break;
                                default:
                                    // Arguments 3 and above write motion[arg - 3], so motion needs
                                    // at least arg - 2 entries.
                                    this.sprite.motion[arg - 3] = val;
                                    break;
                            }
                            break;
                        case 13:
                            // Jumps to the entity's script arg and records it as the sprite's action.
                            this.scriptPos = scriptData[this.entityId + arg] - 1;
                            this.sprite.action = (byte) arg;
                            break;
                        case 14:
                            // Absolute jump to val; the minus one cancels the loop's step.
                            this.scriptPos = val - 1;
                            break;
                        case 15:
                            // Argument 0 steps past this word and ends the frame. Argument 1 stops
                            // the script for good, because execute needs scriptPos of at least 1.
                            // Argument 2 frees the slot and its sprite. Any other value returns
                            // without moving, so the same word ends every later call.
                            switch (arg) {
                                case 0:
                                    this.scriptPos++;
                                    break;
                                case 1:
                                    this.scriptPos = -1;
                                    break;
                                case 2:
                                    this.entityId = 0;
                                    if (this.sprite != null) {
                                        this.sprite.reset();
                                        this.sprite = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 16:
                            // Jump table: the word after the opcode starts a list of targets,
                            // indexed by motion[arg - 3]. A motion value of 2 jumps to the target
                            // stored at scriptPos + 3.
                            this.scriptPos = scriptData[(this.scriptPos + 1) + this.sprite.motion[arg - 3]] - 1;
                            break;
                        case 17:
                            // Red comes from the argument's low byte; green and blue come from the
                            // low and high bytes of val.
                            Engine.graphics.setColor(arg & 255, val & 255, (val >> 8) & 255);
                            this.scriptPos++;
                            break;
                        case 18:
                            switch (arg) {
                                case 0:
                                    // The rectangle's x, y, width and height come from the four
                                    // following words.
                                    Engine.graphics.fillRect(scriptData[this.scriptPos + 1], scriptData[this.scriptPos + 2], scriptData[this.scriptPos + 3], scriptData[this.scriptPos + 4]);
                                    this.scriptPos += 4;
                                    break;
                                case 1:
                                    // The words after the opcode give x, y and then the frame,
                                    // drawn from the sprite's current sheet with its mirror and
                                    // anchor settings. Argument 2 instead uses the third word as
                                    // an index into motion to get the frame.
                                    SpriteSheet.get(this.sprite.sheetIndex).drawFrame(scriptData[this.scriptPos + 3], scriptData[this.scriptPos + 1], scriptData[this.scriptPos + 2], this.sprite.reversed, this.sprite.anchorFlags);
                                    this.scriptPos += 3;
                                    break;
                                case 2:
                                    SpriteSheet.get(this.sprite.sheetIndex).drawFrame(this.sprite.motion[scriptData[this.scriptPos + 3]], scriptData[this.scriptPos + 1], scriptData[this.scriptPos + 2], this.sprite.reversed, this.sprite.anchorFlags);
                                    this.scriptPos += 3;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 19:
                            switch (arg) {
                                case 0:
                                    loadSound(val);
                                    break;
                                case 1:
                                    playSound(val, 1);
                                    break;
                                case 2:
                                    // scriptData[val] holds the slot that loadSound wrote into the
                                    // record, so music restarts only when the slot changes; asking
                                    // again for the current music does nothing.
                                    short id = scriptData[val];
                                    if (id != currentMusic) {
                                        stopAllSounds();
                                        playSound(val, 0);
                                        currentMusic = id;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            this.scriptPos++;
                            break;
                        default:
                            break;
                    }
                    this.scriptPos++;
                }
            } else {
                this.sprite.repeatCount--;
            }
        }
    }
      
      
    public static void loadResource(String name) {
        runScript(name, 0);
    }
     
      /**
       * Runs entry i of a named script on the player runner with no sprite, then drops any sprite
       * the script gave it.
       */
      private static void runScript(String name, int i) {
        player.entityId = findResource(name);
        player.sprite = null;
        player.runFrom(i);
        player.sprite = null;
    }
      
      /**
       * Takes a pool slot for the named script and runs its entry 0 before returning it.
       */
      public static DataReader spawnByName(String name) {
        DataReader spawned = allocate(findResource(name));
        spawned.runFrom(0);
        return spawned;
    }
       
      /**
       * Takes the first free slot, or calls GameCanvas.shutdown and returns null when all 60 are
       * used. release clears what a previous owner left. An id of 0 would leave the slot looking
       * free.
       */
      public static DataReader allocate(int id) {
        int i = 0;
        while (i < 60 && entities[i].entityId != 0) {
            i++;
        }
        if (i == 60) {
            GameCanvas.shutdown();
            return null;
        }
        // Only a slot at the end of the active range grows the count; reusing a slot inside the
        // range leaves it alone.
        if (i == activeCount) {
            activeCount++;
        }
        // Forces a re-sort, since the new slot's priority may be out of order.
        sorted = false;
        entities[i].release();
        entities[i].entityId = id;
        return entities[i];
    }
    
      public static void removeByName(String name) {
        int id = findResource(name);
        // A result of 0 means the name was not found, so nothing is removed.
        if (id!= 0) {
            removeById(id);
        }
    }
      
      /**
       * Every slot with the id, not just the first, runs its entry 1 and is released. activeCount
       * shrinks only when the last active slot is freed.
       */
      public static void removeById(int id) {
        for (int j = 0; j < 60; j++) {
            DataReader entity = entities[j];
            if (entity.entityId == id) {
                entity.runFrom(1);
                entity.release();
                if (j == activeCount - 1) {
                    activeCount--;
                }
            }
        }
        Engine.collectGarbage();
    }

      
      /**
       * Runs entry 1 and releases every occupied slot, then resets activeCount to 0.
       */
      public static void flushState() {
        for (int i = 0; i < 60; i++) {
            if (entities[i].entityId > 0) {
                entities[i].runFrom(1);
                entities[i].release();
            }
        }
        activeCount = 0;
        Engine.collectGarbage();
    }
      
       /**
        * Steps the scripts in all 60 slots without drawing; slots cleared by release do nothing
        * because their scriptPos is 0.
        */
       public static void tick() {
        if (!sorted) {
            sortEntities();
        }
        for (int i = 0; i < 60; i++) {
            entities[i].execute();
        }
    }

       
       /**
        * Makes three passes in sorted order: run every live script, update every visible sprite,
        * then call the listener and draw. All scripts and updates finish before the first draw.
        */
       public static void updateAll(GameListener listener) {
        if (!sorted) {
            sortEntities();
        }
        for (int i = 0; i < 60; i++) {
            DataReader entity = entities[i];
            if (entity.entityId > 0) {
                entity.execute();
            }
        }
        for (int i = 0; i < 60; i++) {
            Sprite sprite = entities[i].sprite;
            if (sprite != null && sprite.visible) {
                sprite.update();
            }
        }
        for (int i = 0; i < 60; i++) {
            DataReader entity = entities[i];
            Sprite sprite = entity.sprite;
            if (sprite != null && sprite.visible) {
                listener.onEntityDone(entity);
                sprite.draw();
            }
        }
    }
       
   /**
    * Returns the first slot, in current pool order, whose sprite priority equals the value, or
    * null if none does.
    */
   public static DataReader findByType(int spritePriority) {
        for (int i = 0; i < 60; i++) {
            DataReader entity = entities[i];
            if (entity.sprite != null && entity.sprite.priority == spritePriority) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Appends matching entities to out starting at start and returns the next free index. With out
     * null it only counts, so a caller can size an array first; for example, start 0 with three
     * matches returns 3.
     */
    public static int collectBySprite(int spritePriority, DataReader[] out, int start) {
        int pos = start;
        for (int j = 0; j < 60; j++) {
            DataReader entity = entities[j];
            if (entity.sprite != null && entity.sprite.priority == spritePriority) {
                if (out != null) {
                    out[pos] = entity;
                }
                pos++;
            }
        }
        return pos;
    }

    // finds the first table entry starting with the given name and returns its id, or 0
    public static int findResource(String name) {
        for (int i = 0; i < nameTable.length; i++) {
            boolean matched = true;
            for (int j = 0; j < name.length(); j++) {
                if (name.charAt(j) != nameTable[i][j]) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                // The id is masked so it reads unsigned, from 0 to 65535.
                return nameIds[i] & 65535;
            }
        }
        return 0;
    }
      
    
      /**
       * Level data lives in files named /data/main. followed by the number, and is read through
       * the same stream as main.dat.
       */
      public static void open(int level) {
        openResource("/data/main." + level);
    }

      public static void openResource(String path) {
        // Loads from the application's resources by absolute path; getResourceAsStream gives null
        // when the file is absent.
        dataStream = GameCanvas.midlet.getClass().getResourceAsStream(path);
    }

      public static void close() {
        closeStream();
    }

      /**
       * Errors are ignored; gc runs after the stream reference is dropped.
       */
      public static void closeStream() {
        try {
            dataStream.close();
            dataStream = null;
            System.gc();
        } catch (Exception e) {
        }
    }

      public static void skip(int count) {
        try {
            dataStream.skip(count);
        } catch (Exception e) {
        }
    }

      /**
       * Returns one byte from 0 to 255, or -1 at the end of the stream or on error.
       */
      public static int readUnsignedByte() {
        try {
            return dataStream.read();
        } catch (Exception e) {
            return -1;
        }
    }

      /**
       * Little-endian: the bytes 0x34 then 0x12 give 0x1234.
       */
      public static int readShort() {
        try {
            return dataStream.read() | (dataStream.read() << 8);
        } catch (Exception e) {
            return -1;
        }
    }

      /**
       * Little-endian 32 bits, lowest byte first.
       */
      public static int readInt() {
        try {
            return dataStream.read() | ((dataStream.read() << 8) | ((dataStream.read() << 16) | (dataStream.read() << 24)));
        } catch (Exception e) {
            return -1;
        }
    }

      /**
       * Blocks until the buffer is full; an error leaves the rest of the buffer as it was.
       */
      public static void readFully(byte[] buffer) {
        try {
            new DataInputStream(dataStream).readFully(buffer);
        } catch (Exception e) {
        }
    }

      /**
       * The header is four little-endian ints: the first and fourth are skipped, the second is the
       * word count and the third the name count. Then come the names, each 16 bytes plus a 2-byte
       * id, and then the words.
       */
      public static void loadData() {
        openResource("/data/main.dat");
        try {
            readInt();
            int scriptCount = readInt();
            int nameCount = readInt();
            readInt();
            scriptData = new short[scriptCount];
            nameTable = new byte[nameCount][16];
            nameIds = new short[nameCount];
            SpriteSheet.slotMap = scriptData;
            Sprite.animData = scriptData;
            // The header is 16 bytes, plus 18 per name and 2 per word: 10 names and 1000 words
            // give 16 + 180 + 2000 = 2196.
            dataOffset = 16 + (nameCount * 18) + (scriptCount * 2);
            for (int i = 0; i < nameCount; i++) {
                dataStream.read(nameTable[i]);
                nameIds[i] = (short) readShort();
            }
            for (int i = 0; i < scriptCount; i++) {
                scriptData[i] = (short) readShort();
            }
            closeStream();
        } catch (Exception e) {
        }
    }
     
      /**
       * A sound record is three words: index + 1 gives the data file number for open, and index +
       * 2 gives the byte length, read unsigned. The word at index itself is overwritten with the
       * chosen slot so playSound can find it. When all four slots are taken, Engine.shutdown is
       * called.
       */
      public static void loadSound(int index) {
        int slot = 0;
        while (slot < 4 && sounds[slot] != null) {
            slot++;
        }
        if (slot == 4) {
            Engine.shutdown();
            return;
        }
        scriptData[index] = (short) slot;
        byte[] data = new byte[scriptData[index + 2] & 65535];
        open(scriptData[index + 1]);
        readFully(data);
        close();
        try {
            sounds[slot] = new Sound(data, 1);
        } catch (Exception e) {
        }
    }
      
      public static void playSound(int index, int loops) {
        playSoundById(scriptData[index], loops);
    }
       
     /**
      * Returns quietly when sound is off, when the id is negative (as currentMusic is when nothing
      * plays), or when the slot is empty; play errors are ignored.
      */
     public static void playSoundById(int id, int loops) {
        if (Engine.soundFlags[0] == 0 || id < 0 || sounds[id] == null) {
            return;
        }
        try {
            sounds[id].play(loops);
        } catch (Exception e) {
        }
    }
      
      public static void stopSound(int id) {
        if (sounds[id] != null) {
            sounds[id].stop();
        }
    }

      public static void stopAllSounds() {
        for (int i = 0; i < 4; i++) {
            stopSound(i);
        }
    }

      /**
       * Resetting currentMusic makes the next music opcode start its music even if the id is the
       * same.
       */
      public static void releaseSounds() {
        for (int i = 0; i < 4; i++) {
            if (sounds[i] != null) {
                sounds[i].release();
                sounds[i] = null;
            }
        }
        currentMusic = -1;
    }
}
