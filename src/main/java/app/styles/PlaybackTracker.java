/*
 * Turns bus playback events into listening sessions: a session opens when playback starts and ends
 * when playback stops or the soundscape changes. Ending a session measures the elapsed time and,
 * when usage tracking is on, stores a Session row on a background task. It also reports an
 * analytics event and starts UploadUsageTask to push fresh usage figures as user properties. The
 * track_usage preference is read once at construction, defaulting to true, and a startTime of 0
 * means no session is open.
 */
package app.styles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.beltone.tinnitus.R;
import com.gnresound.tinnitus.App;
import com.gnresound.tinnitus.model.Session;
import com.gnresound.tinnitus.model.SoundScape;
import com.google.common.base.Joiner;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import analytics.UserProperty;
import events.PlaybackStateEvent;
import events.SoundScapeChangeEvent;
import util.MapBuilder;

public class PlaybackTracker {

  private long startTime;
  private boolean trackUsage;
  private SharedPreferences preferences;
  private Context context;
  private SoundScape currentSoundScape;

  public PlaybackTracker(Bus bus, SharedPreferences preferences, Context context) {
    this.context = context;
    bus.register(this);
    this.preferences = preferences;
    trackUsage = preferences.getBoolean("track_usage", true);
  }

  private void beginSession(SoundScape soundScape) {
    startTime = System.currentTimeMillis();
    currentSoundScape = soundScape;
  }

  private String getTrackNames(SoundScape soundScape) {
    // Track names come from TrackNames.collect joined with semicolons; a null soundscape yields an
    // empty string.
    return soundScape != null ? Joiner.on(";").join(
        TrackNames.collect(App.getSoundLibrary(), soundScape.getTracks())) : "";
  }

  private void endSession() {
    long duration = System.currentTimeMillis() - startTime;
    long scapeId = currentSoundScape != null ? currentSoundScape.getId() : -1L;
    // A sound id is kept only when the scape id is negative and the scape has exactly one track.
    // E.g. scape id -1 with one track stores that track's sound id, while scape id 12 stores -1.
    long soundId = scapeId < 0 && currentSoundScape != null
        && currentSoundScape.getTracks().size() == 1
        ? currentSoundScape.getTracks().get(0).getSoundId() : -1;

    // With tracking off no row is stored, but the analytics event and the usage upload below still
    // run.
    if (trackUsage) {
      new AsyncTask<Session, Void, Void>() {
        @Override
        protected Void doInBackground(Session... sessions) {
          for (Session session : sessions) {
            App.getDatabase().insertSession(session);
          }
          return null;
        }
      }.execute(new Session(-1, startTime, duration, scapeId, soundId));
    }
    // Playing time is sent in whole seconds, truncated, e.g. 65400 ms reports "65".
    App.trackEvent("sound-scape-playing-time", MapBuilder.fromPairs(
        "Soundscape Name", currentSoundScape != null ? currentSoundScape.getTitle() : "",
        "Track Name", getTrackNames(currentSoundScape),
        "Playing Time", String.valueOf(duration / DateUtils.SECOND_IN_MILLIS)
    ));
    new UploadUsageTask(context).execute();
    // Clearing the soundscape and the start time stops onSoundScapeChange or a later stop from
    // ending the same session a second time.
    currentSoundScape = null;
    startTime = 0;
  }

  @Subscribe
  public void onPlaybackStateChange(PlaybackStateEvent event) {
    if (event.playing) {
      beginSession(event.soundScape);
    } else if (startTime != 0) {
      endSession();
    }
  }

  @Subscribe
  public void onSoundScapeChange(SoundScapeChangeEvent event) {
    // With tracking off, soundscape changes neither end nor start sessions; only play and stop
    // events do.
    if (!trackUsage) {
      return;
    }
    if (currentSoundScape != null) {
      endSession();
    }
    // A change ends the old session and opens a new one at once only if playback continues.
    if (event.soundScape != null && event.playing) {
      beginSession(event.soundScape);
    }
  }

  /** Collects usage statistics for several periods and passes them to the app. */
  public static class UploadUsageTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public UploadUsageTask(Context context) {
      this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Each period gets its own loader, whose loadInBackground() runs synchronously on this worker
      // thread. Minutes are truncated, so 150000 ms becomes 2.
      UsageStatsLoader.UsageStats last30Days =
          new UsageStatsLoader(context, App.getDatabase().getReadableDatabase(), R.string.last_30_days).loadInBackground();
      List<UserProperty> stats = new ArrayList<>();
      stats.add(new UserProperty(
          "Total Played Minutes Last 30 Days", last30Days.totalTime / DateUtils.MINUTE_IN_MILLIS));
      // This is the remainder of the exercise share, e.g. 30 percent exercise gives 70.
      stats.add(new UserProperty(
          "Sounds Average", 100L - last30Days.avgExercisesPercent));
      stats.add(new UserProperty(
          "Exercise Average", last30Days.avgExercisesPercent));
      UsageStatsLoader.UsageStats last7Days =
          new UsageStatsLoader(context, App.getDatabase().getReadableDatabase(), R.string.last_7_days).loadInBackground();
      stats.add(new UserProperty(
          "Total Played Minutes Last 7 Days", last7Days.totalTime / DateUtils.MINUTE_IN_MILLIS));
      UsageStatsLoader.UsageStats yesterday =
          new UsageStatsLoader(context, App.getDatabase().getReadableDatabase(), R.string.yesterday).loadInBackground();
      stats.add(new UserProperty(
          "Total Played Minutes Yesterday", yesterday.totalTime / DateUtils.MINUTE_IN_MILLIS));
      UsageStatsLoader.UsageStats today =
          new UsageStatsLoader(context, App.getDatabase().getReadableDatabase(), R.string.today).loadInBackground();
      stats.add(new UserProperty(
          "Total Played Minutes Today", today.totalTime / DateUtils.MINUTE_IN_MILLIS));

      App.setUserProperties(stats.toArray(new UserProperty[stats.size()]));
      return null;
    }
  }
}
