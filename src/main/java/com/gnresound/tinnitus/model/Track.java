/*
 * One soundscape track, naming its sound by sound id.
 */
package com.gnresound.tinnitus.model;

/** One track of a soundscape: a sound of the library. */
public class Track {

  private final long soundId;

  public Track(long soundId) {
    this.soundId = soundId;
  }

  public long getSoundId() {
    return soundId;
  }
}
