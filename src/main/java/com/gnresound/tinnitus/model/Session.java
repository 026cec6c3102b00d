/*
 * Immutable record of one playing session with the same fields as a sessions row;
 * Database.insertSession writes all of them but id.
 */
package com.gnresound.tinnitus.model;

/** One playing session: its start date and duration in milliseconds, and what played. */
public class Session {

  public final long id, date, duration, soundScapeId, soundId;

  public Session(long id, long date, long duration, long soundScapeId, long soundId) {
    this.id = id;
    this.date = date;
    this.duration = duration;
    this.soundScapeId = soundScapeId;
    this.soundId = soundId;
  }
}
