package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia Sound API: there is no audio device here, so a Sound only keeps its data
 * and whether it is playing.
 */
public class Sound {
  public byte[] data;
  public boolean playing;

  public Sound(byte[] data, int type)
  {
    this.data=data;
  }

  /**
   * Loops are ignored and nothing sounds, unlike the library.
   */
  public void play(int loops)
  {
    playing=true;
  }

  public void stop()
  {
    playing=false;
  }

  public void release()
  {
    playing=false;
    data=null;
  }
}
