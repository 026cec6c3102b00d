/*
 * Tests that PlaybackTracker turns playback events into stored sessions and
 * sound-scape-playing-time analytics events, either through the bound service's binder after a
 * real launch or through a private bus. A saved soundscape stores its id, a single-track unsaved
 * one stores its sound id, and the other fields hold -1; the reported playing time is the stored
 * duration in whole seconds.
 */
package app.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.gnresound.tinnitus.App;
import com.gnresound.tinnitus.model.SoundScape;
import com.gnresound.tinnitus.model.Track;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import events.PlaybackStateEvent;
import events.SoundScapeChangeEvent;
import playback.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTrackerTest {

  private SQLiteDatabase database;

  @Before
  public void setUp() {
    // Runs AsyncTasks inline on the calling thread, so any work the tracker hands to AsyncTask is
    // done before the assertions run.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    database = App.getDatabase().getWritableDatabase();
    // Two library sounds, so track ids 1 and 2 resolve to Rain and Waves.
    database.execSQL("INSERT INTO sound_files (_id, name, color, category_id) "
        + "VALUES (1, 'Rain', 0, 3), (2, 'Waves', 0, 1)");
  }

  private List<String> sessions() {
    List<String> rows = new ArrayList<>();
    try (Cursor cursor = database.rawQuery(
        "SELECT sound_scape_id, sound_id FROM sessions ORDER BY _id", null)) {
      while (cursor.moveToNext()) {
        // Each row reads as soundScapeId/soundId, e.g. 10/-1, in insertion order.
        rows.add(cursor.getLong(0) + "/" + cursor.getLong(1));
      }
    }
    return rows;
  }

  private static List<String> playingTimeEvents() {
    List<String> events = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(App.ANALYTICS_TAG)) {
      // Keeps only the property text of playing-time events, e.g. {Soundscape Name=Mix, Track
      // Name=Rain;Waves, Playing Time=1}.
      if (item.msg.startsWith("event sound-scape-playing-time ")) {
        events.add(item.msg.substring("event sound-scape-playing-time ".length()));
      }
    }
    return events;
  }

  @Test
  public void playingThroughTheBoundServiceStoresAndReportsTheSession() throws Exception {
    PlaybackController controller = ((MainActivity) StartApp.launch()).getBinder();
    long start = System.currentTimeMillis();
    controller.play(new SoundScape(-1, "Mix", Arrays.asList(new Track(1), new Track(2))));
    // The one-second sleep guarantees a stored duration of at least 1000 ms between play and stop.
    Thread.sleep(1000);
    controller.stop();

    try (Cursor cursor = database.rawQuery(
        "SELECT date, duration, sound_scape_id, sound_id FROM sessions", null)) {
      assertEquals(1, cursor.getCount());
      cursor.moveToFirst();
      assertTrue(cursor.getLong(0) >= start);
      assertTrue(cursor.getLong(1) >= 1000);
      assertEquals(-1, cursor.getLong(2));
      assertEquals(-1, cursor.getLong(3));
      // Track names are joined with semicolons and the time is whole seconds, e.g. a 1003 ms
      // duration reports 1.
      assertEquals(Collections.singletonList("{Soundscape Name=Mix, Track Name=Rain;Waves, "
          + "Playing Time=" + cursor.getLong(1) / 1000 + "}"), playingTimeEvents());
    }
  }

  @Test
  public void aChangeClosesTheSessionAndStoresTheSavedOrSingleSoundId() throws Exception {
    PlaybackController controller = ((MainActivity) StartApp.launch()).getBinder();
    // Changing from the saved soundscape closes its session as 10/-1 and opens one for the single
    // track, which stop closes as -1/2.
    controller.play(new SoundScape(10, "Saved", Arrays.asList(new Track(1), new Track(2))));
    controller.play(new SoundScape(-1, "Single", Collections.singletonList(new Track(2))));
    controller.stop();
    // A stop with no session running stores and reports nothing.
    App.getBus().post(new PlaybackStateEvent(false, null));
    assertEquals(Arrays.asList("10/-1", "-1/2"), sessions());
    assertEquals(2, playingTimeEvents().size());
  }

  @Test
  public void withoutTrackUsageNoRowIsStoredButTheEventIsSent() {
    // commit writes synchronously, so the preference is in place before any event is posted.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("track_usage", false).commit();
    // A fresh bus keeps App's own tracker out of this test, so only the tracker built here reacts.
    Bus bus = new Bus();
    new PlaybackTracker(bus, PreferenceManager.getDefaultSharedPreferences(
        RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication());
    SoundScape first = new SoundScape(-1, "First", Collections.singletonList(new Track(1)));
    bus.post(new PlaybackStateEvent(true, first));
    // A change is not tracked without track_usage, so the session stays the first one's.
    bus.post(new SoundScapeChangeEvent(true, new SoundScape(-1, "Second", Collections.emptyList())));
    bus.post(new PlaybackStateEvent(false, first));
    assertEquals(Collections.emptyList(), sessions());
    assertEquals(1, playingTimeEvents().size());
    // The trailing comma after Rain shows First's single track was reported, not Second's empty
    // list.
    assertTrue(playingTimeEvents().get(0).startsWith("{Soundscape Name=First, Track Name=Rain,"));
  }
}
