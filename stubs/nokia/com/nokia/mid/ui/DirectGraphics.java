package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectGraphics: draws ARGB4444 pixels (format 4444) on the MIDP
 * Graphics through drawRGB. Only drawPixels is here, as the game calls nothing else.
 */
public class DirectGraphics {
  public static final int FLIP_HORIZONTAL=0x2000;
  private Graphics graphics;

  DirectGraphics(Graphics graphics)
  {
    this.graphics=graphics;
  }

  /**
   * Each short is 4 bits each of alpha, red, green and blue. Without transparency every pixel is
   * opaque; FLIP_HORIZONTAL in manipulation mirrors the rows. Only the part inside the clip is drawn.
   */
  public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
  {
    int[] rgb=new int[width*height];
    for (int row=0;row<height;row++)
    {
      for (int col=0;col<width;col++)
      {
        int p=pixels[offset+row*scanlength+col]&0xFFFF;
        // each 4-bit channel n becomes the 8-bit value n*17
        int argb=((p>>12&15)*0x11000000)|((p>>8&15)*0x110000)|((p>>4&15)*0x1100)|((p&15)*0x11);
        if (!transparency) argb|=0xFF000000;
        // Only FLIP_HORIZONTAL is applied. The library's other flips and rotations, and format,
        // are ignored here.
        int dest=(manipulation&FLIP_HORIZONTAL)!=0 ? width-1-col : col;
        rgb[row*width+dest]=argb;
      }
    }
    int left=Math.max(x,graphics.getClipX()), top=Math.max(y,graphics.getClipY());
    int right=Math.min(x+width,graphics.getClipX()+graphics.getClipWidth());
    int bottom=Math.min(y+height,graphics.getClipY()+graphics.getClipHeight());
    if (left<right && top<bottom)
      graphics.drawRGB(rgb,(top-y)*width+left-x,width,left,top,right-left,bottom-top,true);
  }
}
