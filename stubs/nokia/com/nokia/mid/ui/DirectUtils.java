package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectUtils: hands out a DirectGraphics that draws on the MIDP
 * Graphics.
 */
public class DirectUtils {
  public static DirectGraphics getDirectGraphics(Graphics graphics)
  {
    return new DirectGraphics(graphics);
  }
}
