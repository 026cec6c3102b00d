/*
 * Looks sound names up in the sound_files table of the shared Database, one query per call.
 */
package com.gnresound.tinnitus;

import android.database.Cursor;

/** The sounds that the sound_files table holds. */
public class SoundLibrary {

  private final Database database;

  public SoundLibrary(Database database) {
    this.database = database;
  }

  /** The sound's name, or null when the library doesn't hold it. */
  public String getSoundName(long soundId) {
    Cursor cursor = database.getReadableDatabase().rawQuery(
        "SELECT name FROM sound_files WHERE _id = ?", new String[]{String.valueOf(soundId)});
    try {
      // _id is the primary key, so at most one row matches; the finally block closes the cursor
      // even when reading it throws.
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }
}
