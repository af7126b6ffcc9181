/*
 * Abstract full-screen canvas that runs the game loop, turns key events into a bit mask and holds
 * global switches. run repaints at most every 100 ms once startGame has called onStart and set
 * loaded. paint publishes its Graphics in static fields and calls onDraw. keyPressed and
 * keyReleased set and clear bits that the static key helpers test, and setSound switches sound
 * through DataReader; a subclass supplies onStart, onPause and onDraw.
 */
package Game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Engine extends FullCanvas implements Runnable{
  public static MainMidlet midlet=null;
  public static boolean paused=true;
  public static boolean loaded=false;
  public static boolean quitRequested;
  public static Graphics graphics=null;
  public static DirectGraphics directGraphics=null;
  public static Thread gameThread=null;
  /**
   * Held keys as bits: 0 to 4 for the left, right, up, down and fire actions, and 5 to 14 for the
   * digits 0 to 9. Bits 15 and 16 are star and hash, 17 to 19 are key codes -6, -7 and -5, and 20
   * to 23 are game actions A to D.
   */
  public static int keyMask;
  /**
   * Entry 0 is the sound switch: 1 for on, 0 for off.
   */
  public static int[] soundFlags={1,1,1};
  public static long frameStart;
  public static long frameAccum;
  public static long frameDelta;
  /**
   * True for four frames out of every eight.
   */
  public static boolean flashOn;
  public static boolean evenFrame;
  public static int frameCounter;
  public static int fps;
  public static int fpsCounter;
  public static byte[] guard=new byte[1];
  public abstract void onStart();
  public abstract void onPause();
  public abstract void onDraw();
  
  public static void toggleSound()
  {
    // XOR flips entry 0, so 1 becomes 0 and sound is disabled.
    setSound((soundFlags[0]^1)==1);
  }
  public static void setSound(boolean enabled)
  {
    if (enabled)
    {
      soundFlags[0]=1;
      // Restarts the remembered music; with currentMusic at -1 this does nothing.
      DataReader.playSoundById(DataReader.currentMusic, 0); 
    }
    else
    {
      soundFlags[0]=0;
      DataReader.stopAllSounds();
    }     
  }
  
  
  public void attach(MainMidlet midlet)
  {
    Engine.midlet=midlet;
  }
  
  /**
   * Runs the subclass setup before setting loaded, so the loop repaints only after setup has
   * finished.
   */
  public void startGame()
  {
    onStart();
    loaded=true;
    paused=false;
  }
  
  public void run() 
  {
    guard[guard.length-1]=80;
    while(true) {
      frameStart=System.currentTimeMillis();
      if (loaded)
      {
      repaint();
      // serviceRepaints waits for paint to finish, so the measured time includes drawing.
      serviceRepaints();
      }
      frameCounter++;
      fpsCounter++;
      flashOn=(frameCounter & 7)<4;
      evenFrame=(frameCounter & 1)==0;
      frameDelta = System.currentTimeMillis()-frameStart;
      // sleep for the rest of a 100 ms frame
      frameDelta = 100-frameDelta;
      // A frame that took 30 ms sleeps 70; a frame that took over 100 ms does not sleep.
      if (frameDelta>0) try { Thread.sleep(frameDelta); } catch (Exception e){ }
      // The whole frame time is summed, so fps counts the frames of about one second.
      frameAccum+=System.currentTimeMillis()-frameStart;
      if (frameAccum>999) { 
        fps=fpsCounter;
        fpsCounter=0;
        frameAccum=0;
      }
    }
  }

  public void paint(Graphics graphics)
  {
    Engine.graphics=graphics;
    // Stored statically so script opcodes and other static code can draw with them.
    Engine.directGraphics=DirectUtils.getDirectGraphics(graphics);
    onDraw();
  }
  
  public static void shutdown()
  {
    gameThread=null;
    System.gc();
    midlet.quit();
  }

  public void hideNotify()
  {
    paused=true;
    onPause();
  }
  
  public void showNotify()
  {
    paused=false;
  }
  
  /**
   * A key may set two bits: one from its key code and one from the game action the device maps it
   * to.
   */
  public void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
      
      case 48:keyMask|=0x20; break;
      case 49:keyMask|=0x40; break;
      case 50:keyMask|=0x80; break;
      case 51:keyMask|=0x100; break;
      case 52:keyMask|=0x200; break;
      case 53:keyMask|=0x400; break;
      case 54:keyMask|=0x800; break;
      case 55:keyMask|=0x1000; break;
      case 56:keyMask|=0x2000; break;
      case 57:keyMask|=0x4000; break;
      case 35:keyMask|=0x10000; break;
      case 42:keyMask|=0x8000; break;
      case -6:keyMask|=0x20000; break;
      case -7:keyMask|=0x40000; break;
      case -5:keyMask|=0x80000; break;
    }
    switch (getGameAction(keyCode))
    {
      case Canvas.UP:keyMask|=4; break;
      case Canvas.DOWN:keyMask|=8; break;
      case Canvas.LEFT:keyMask|=1; break;
      case Canvas.RIGHT:keyMask|=2; break;
      case Canvas.FIRE:keyMask|=0x10; break;
      case Canvas.GAME_A:keyMask|=0x100000; break;
      case Canvas.GAME_B:keyMask|=0x200000; break;
      case Canvas.GAME_C:keyMask|=0x400000; break;	
      case Canvas.GAME_D:keyMask|=0x800000; break;
    }
  }
  /**
   * Clears the same bits keyPressed set, so the held state follows the physical key.
   */
  public void keyReleased(int keyCode)
  {
   switch (keyCode)
    {      
      case 48:keyMask&=~0x20; break;
      case 49:keyMask&=~0x40; break;
      case 50:keyMask&=~0x80; break;
      case 51:keyMask&=~0x100; break;
      case 52:keyMask&=~0x200; break;
      case 53:keyMask&=~0x400; break;
      case 54:keyMask&=~0x800; break;
      case 55:keyMask&=~0x1000; break;
      case 56:keyMask&=~0x2000; break;
      case 57:keyMask&=~0x4000; break;
      case 35:keyMask&=~0x10000; break;
      case 42:keyMask&=~0x8000; break;
      case -6:keyMask&=~0x20000; break;
      case -7:keyMask&=~0x40000; break;
      case -5:keyMask&=~0x80000; break;
    }
    switch (getGameAction(keyCode))
    {
      case Canvas.UP:keyMask&=~4; break;
      case Canvas.DOWN:keyMask&=~8; break;
      case Canvas.LEFT:keyMask&=~1; break;
      case Canvas.RIGHT:keyMask&=~2; break;
      case Canvas.FIRE:keyMask&=~0x10; break;
      case Canvas.GAME_A:keyMask&=~0x100000; break;
      case Canvas.GAME_B:keyMask&=~0x200000; break;
      case Canvas.GAME_C:keyMask&=~0x400000; break;	
      case Canvas.GAME_D:keyMask&=~0x800000; break;
    }
  }
  
   public static void collectGarbage() 
   {
    try { System.gc(); } catch (Exception e) { }
   }
   
   private static final Runtime runtime = Runtime.getRuntime();
   /**
    * Clears all held bits; a key still held stays unset until it is pressed again.
    */
   public static final void clearKeys() { keyMask=0; }
   public static final boolean keyUp() { return (keyMask&(1<<2))!=0; }
   public static final boolean keyDown() { return (keyMask&(1<<3))!=0; }
   public static final boolean isLeft() { return (keyMask&(1<<0))!=0; }
   public static final boolean isRight() { return (keyMask&(1<<1))!=0; }
   public static final boolean fire() { return (keyMask&(1<<4))!=0; }
   /**
    * Bit 17 is set by key code -6, and isRightSoft's bit 18 by key code -7.
    */
   public static final boolean isLeftSoft() { return (keyMask&(1<<17))!=0; }
   public static final boolean isRightSoft() { return (keyMask&(1<<18))!=0; }
   public static final boolean isKey1() { return (keyMask&(1<<6))!=0; }
   public static final boolean isKey3() { return (keyMask&(1<<8))!=0; }
 
}
