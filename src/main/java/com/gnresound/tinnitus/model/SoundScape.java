/*
 * Immutable soundscape holding an id, a title and its tracks; the list is kept as passed, and
 * getTracks returns that same list.
 */
package com.gnresound.tinnitus.model;

import java.util.List;

/** A soundscape: its id (negative while unsaved), its title and its tracks. */
public class SoundScape {

  private final long id;
  private final String title;
  private final List<Track> tracks;

  public SoundScape(long id, String title, List<Track> tracks) {
    this.id = id;
    this.title = title;
    this.tracks = tracks;
  }

  public long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public List<Track> getTracks() {
    return tracks;
  }
}
