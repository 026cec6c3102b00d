/*
 * SQLite helper for the app.db file at schema version 1: the first open creates the sessions,
 * sound_files and sound_scapes tables, and insertSession appends one row per finished playing
 * session.
 */
package com.gnresound.tinnitus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gnresound.tinnitus.model.Session;

/** The app's database: the sound library and the playing sessions. */
public class Database extends SQLiteOpenHelper {

  public Database(Context context) {
    super(context, "app.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // AUTOINCREMENT means session ids only grow and are never reused after deletes; the tests read
    // rows back in _id order.
    db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, "
        + "duration INTEGER, sound_scape_id INTEGER, sound_id INTEGER)");
    db.execSQL("CREATE TABLE sound_files (_id INTEGER PRIMARY KEY, name TEXT, color INTEGER, "
        + "category_id INTEGER)");
    db.execSQL("CREATE TABLE sound_scapes (_id INTEGER PRIMARY KEY, name TEXT, color INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /** Stores the session under a new id. */
  public void insertSession(Session session) {
    // The session's own id is not written, so the table assigns the next one; the four values bind
    // to the placeholders in column order.
    getWritableDatabase().execSQL(
        "INSERT INTO sessions (date, duration, sound_scape_id, sound_id) VALUES (?, ?, ?, ?)",
        new Object[]{session.date, session.duration, session.soundScapeId, session.soundId});
  }
}
