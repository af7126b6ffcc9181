/*
 * Manages 18 slots of decoded images, each holding 16-bit pixels expanded through a shared
 * 256-entry palette. slotMap is indexed by resource id: entry index holds the slot number, or -1
 * when the image is not loaded, and neighbouring entries locate the data for DataReader. load
 * decodes one whole image, while loadFrameSheet reads an 8-byte header per frame and packs the
 * frames back to back. Both can decode run-length data through decompress. The drawing methods
 * place an image by its anchor flags, clip it against a 132-pixel square and blit it with
 * DirectGraphics.
 */
package Game;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Image;

public class 
 SpriteSheet {

	// スプライトシート保持用各クラス（18枚まで）
	public static final int SPRITE_SHEETS = 18;
	
	public static SpriteSheet[] sheets = new SpriteSheet[SPRITE_SHEETS];
	public static int loadedCount = 0;

	public static short[] slotMap;

	/**
	 * Anchor values are bit masks to be ORed together; 0 means top-left.
	 */
	public static byte anchorNone = 0;
	public static byte anchorDefault = 0;
	public static byte anchorRight = 1;
	public static byte anchorBottom = 2;
	public static byte anchorHCenter = 4;
	public static byte anchorVCenter = 8;

	public int width;
	public int height;
	public short[]
		pixelData; // data of image where each data is 16-bit color
	public boolean firstColorTransparent; // is this picture using first
											// color as transparent ?

	public Image image; // picture represented by java Image
	public byte[][] frames; // per-frame header (offsets, size)
	public short[] frameOffsets; // offset of each frame in pixelData


	public SpriteSheet() {
	}

	static
	{
		for(int i=0;i<SpriteSheet.SPRITE_SHEETS;i++)
		{
			sheets[i] = new SpriteSheet();
		}
		palette=new short[256];
		// drawFrame copies each frame here first, so a frame's width*height must fit 4096 pixels
		// (64x64 at most for a square).
		scratchBuffer = new short[4096];
	}
	

	private static int allocateSlot() {
		// Find free slot
		int slotIndex = 0;
		// A slot is free when both image and pixelData are null.
		while (slotIndex < SPRITE_SHEETS &&
			(sheets[slotIndex].image != null ||
			 sheets[slotIndex].pixelData != null)) {
			slotIndex++;
		}
		
		// No free slot
		if (slotIndex == SPRITE_SHEETS) {
			Engine.shutdown();
		}
		
		loadedCount ++;
		return slotIndex;
	}

	public static SpriteSheet load(int index,int opt) {
		
		// Check if already loaded
		if (slotMap[index] == -1) {
			int slotIndex=allocateSlot();
			SpriteSheet s = sheets[slotIndex];
		
			loadPalette(opt);
			DataReader.open(slotMap[index + 1]);
			
			// The header is four shorts: width, height, palette colour count and a compressed
			// flag.
			int w = DataReader.readShort();
			int h = DataReader.readShort();
			int p=DataReader.readShort();
			int c=DataReader.readShort();
			s.width=w;
			s.height=h;
			s.pixelData=new short[w*h];
			slotMap[index]=(short)slotIndex;
			// opt > 0 means loadPalette already filled the palette from a separate resource, so
			// the inline palette (p shorts, p*2 bytes) is skipped.
			if (opt>0)
				DataReader.skip(p*2);
			else
				for (int i=0;i<p;i++)
					palette[i]=(short)DataReader.readShort();
			// Transparency is signalled by palette entry 0 being 0.
			s.firstColorTransparent=palette[0]==0;
			if (c!=0)
			{
				try
				{
					// Palettes of 16 or fewer colours use packed 4-bit literals.
					decompress(s.pixelData,palette, (p<=16));
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				for (int i=0;i<w*h;i++)
				{
					s.pixelData[i]=palette[DataReader.readUnsignedByte()];
				}
			}
			DataReader.close();
			return s;
			
		}

		// When the id is already loaded, its cached sheet is returned without rereading.
		return sheets[slotMap[index]];
	}

	public static short[] palette;
	public static short[] scratchBuffer;
	
	private static boolean loadPalette(int opt)
	{
		int	count;
		if (opt<=0)
			return false;
		// slotMap[opt] is the data offset and slotMap[opt+1] its length in bytes, so halving it
		// gives the number of 16-bit colours.
		count=slotMap[opt+1]/2;
		DataReader.open(slotMap[opt]);
		for (int i=0;i<count;i++)
		{
			palette[i]=(short)DataReader.readShort();
		}
		DataReader.close();
		return true;
	}
	
	public static void loadFrameSheet(int index,int opt) {

		// Check if already loaded:
		if (slotMap[index] == -1) {
			int slot=allocateSlot();
			SpriteSheet
				sheetA=sheets[slot];
			
			slotMap[index] = (short)slot;
			sheetA.pixelData = null;
			sheetA.image = null;
			sheetA.frames = null;
			sheetA.frameOffsets = null;
		
			loadPalette(opt);
			DataReader.open(slotMap[index + 1]);
			// The header is five ints: colour count, an ignored int, frame-table start and end,
			// and the compressed flag; each frame header is 8 bytes.
			int colorCount = DataReader.readInt();
			DataReader.readInt();
			int frameStart=DataReader.readInt();
			int frameEnd=DataReader.readInt();
			int compressed=DataReader.readInt(); // compressed flag
			
			int frameCount=(frameEnd-frameStart)/8;
			// Capped at 256 so the inline palette read stays inside the palette array.
			if (colorCount>palette.length) colorCount=palette.length;
			if (opt>0)
				DataReader.skip(colorCount*2);
			else
				for (int i=0;i<colorCount;i++)
					palette[i]=(short)DataReader.readShort();
			sheetA.firstColorTransparent=palette[0]==0;
			
			sheetA.frames = new byte[frameCount][8];
			sheetA.frameOffsets = new short[frameCount];
			int pixelCount=0;
			for (int i=0;i<frameCount;i++)
			{
				DataReader.readFully(sheetA.frames[i]);
				// Offsets are running pixel totals, where header bytes 2 and 3 are width and
				// height: frames of 10x12 and 8x8 get offsets 0 and 120 and 184 pixels in all.
				sheetA.frameOffsets[i]=(short)(pixelCount&65535);
				pixelCount+=(sheetA.frames[i][2]&255)*(sheetA.frames[i][3]&255);
			}
			sheetA.pixelData=new short[pixelCount];
			if (compressed==0)
			{
				for (int i=0;i<pixelCount;i++)
					sheetA.pixelData[i]=palette[DataReader.readUnsignedByte()];
			}
			else
			{
				try {
					decompress(sheetA.pixelData,palette, (colorCount<=16));
				}
				catch (Exception e)
				{
				}
			}
			DataReader.closeStream();
			
		}
	}

	public static SpriteSheet get(int index) {
		return sheets[slotMap[index]];
	}

	public static void release(int index) {
		// Index 0 is never released
		if (index == 0) {
			return;
		}

		short slotIndex = slotMap[index];
		if ((slotIndex == -1) ||
			(sheets[slotIndex].image == null &&
			 sheets[slotIndex].pixelData == null)) {
			return;
		}
		freeSlot(slotIndex);
		slotMap[index] = -1;
		Engine.collectGarbage();
	}

	private static void freeSlot(int slotIndex) {
		sheets[slotIndex].pixelData = null;
		sheets[slotIndex].image = null;
		sheets[slotIndex].frames = null;
		sheets[slotIndex].frameOffsets = null;
		loadedCount --;
	}

	/**
	 * Decodes control bytes until out is full. When the high bit is set, the low 7 bits plus 1
	 * give a count of literal pixels: one byte each, or with byte_size two per byte (low nibble
	 * first), with an odd count ending on one full byte.
	 */
	public static void decompress(short[] out,short[] palin,boolean byte_size) {
		int pos=0;
		int length=out.length;
		int count;
		int f;
		short color;
		while (pos<length)
		{
			count=DataReader.readUnsignedByte();
			if ((count&128)!=0)
			{
				if (!byte_size)
				{
					count=(count&127)+1;
					while (true)
					{
						f=count-1;
						if (count<=0)
							break;
						out[pos++]=palin[DataReader.readUnsignedByte()];
						count=f;
					}
				}
				else
				{
					count=(count&127)+1;
					while (count>1)
					{
						count-=2;
						f=DataReader.readUnsignedByte();
						out[pos++]=palin[f&0x0f];
						out[pos++]=palin[f/16];
						}
					if (count==1)
						out[pos++]=palin[DataReader.readUnsignedByte()];
					}
				continue;
			}
			// Otherwise a run repeats one colour: 6 bits, extended with the next byte when bit 6
			// is set, plus 1. For example, 0x43 then 0x10 gives 0x310+1 = 785 copies.
			f=count&0x3f;
			if ((count&0x40)!=0)
				f=(f<<8)|DataReader.readUnsignedByte();
			f++;
			color=palin[DataReader.readUnsignedByte()];
			while (true)
			{
				count=f-1;
				if (f<=0)
					break;
				out[pos++]=color;
				f=count;
			}
		}
	}


	public void drawFrame(int j, int x, int y, boolean reversed,int anchor) {
		byte frames[] = this.frames[j];
		int wa = frames[2]&255;
		int ha = frames[3]&255;
		// Header bytes 0 and 1 are signed x and y offsets; the x offset changes sign when
		// mirrored. Width 20 with offset 3, unmirrored and HCenter, moves x by -(10-3) = -7.
		int xo = reversed ? frames[0] : -frames[0];
		
		if ((anchor&anchorHCenter)!=0)
			x -= wa/2+xo;
		else if ((anchor&anchorRight)!=0)
			x-=wa+xo;
		if ((anchor&anchorVCenter)!=0)
			y += frames[1]-ha/2;
		else if ((anchor&anchorBottom)!=0)
			y += frames[1]-ha;
		// Frames lying wholly outside the 132x132 screen are skipped.
		if (x<132 && (x+wa)>0 && y<132 && (y+ha)>0)
		{
			// The copy starts the frame at index 0 with scanline wa; 4444 is the DirectGraphics
			// 4444 ARGB pixel format.
			System.arraycopy(pixelData,frameOffsets[j]&65535,scratchBuffer,0,wa*ha);
			Engine.directGraphics.drawPixels(scratchBuffer, firstColorTransparent,0, wa, x, y,wa,ha,reversed?DirectGraphics.FLIP_HORIZONTAL:0,4444);
		}
	}
	public void drawRegion(int x,int y,int _x, int _y, int width, int height)
	{
		// Reads a rectangle from (_x,_y) of the whole sheet using the sheet width as scanline; no
		// clipping is done here.
		Engine.directGraphics.drawPixels(this.pixelData,this.firstColorTransparent,this.width*_y+_x, this.width, x, y,width,height,0,4444);
	}
	public void drawAnchored(int x,int y,int _x, int _y, int width, int height,int anchor)
	{
		// Unlike drawFrame, Right takes precedence over HCenter and Bottom over VCenter when both
		// are set.
		if ((anchor&anchorRight)!=0)
			x-=width;
		else if ((anchor&anchorHCenter)!=0)
			x-=width/2;
		if ((anchor&anchorBottom)!=0)
			y-=height;
		else if ((anchor&anchorVCenter)!=0)
			y-=height/2;
		if (x<132 && (x+width)>0 && y<132 && (y+height)>0)
			drawRegion(x, y, _x,_y,width,height);
	}
	public void drawAt(int x,int y,int anchor)
	{
		// Draws the whole sheet image at the anchored point.
		drawAnchored( x,y,0,0,width,height,anchor);
	}
	public int getFrameWidth(int j){
		return this.frames[j][2]&255;
	}
}
