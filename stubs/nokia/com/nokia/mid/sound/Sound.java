package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia Sound API: there is no audio device here, so a Sound only keeps its data
 * and whether it is playing.
 */
public class Sound {
  public byte[] data;
  public int type;
  public boolean playing;
  public int loops;

  public Sound(byte[] data, int type)
  {
    this.data=data;
    this.type=type;
  }

  public void play(int loops)
  {
    this.loops=loops;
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
