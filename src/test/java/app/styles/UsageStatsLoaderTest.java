/*
 * Tests UsageStatsLoader's figures for today, yesterday, the last 7 and the last 30 days, and the
 * six user properties that the upload task sets from them. Sessions are inserted straight into the
 * database relative to today's midnight, so each period sees a known window; the default time zone
 * is set to UTC for each test and restored after it.
 */
package app.styles;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.beltone.tinnitus.R;
import com.gnresound.tinnitus.App;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs in UTC, where the SQL's weekdays and months fall on the loader's local days. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsLoaderTest {

  /**
   * Milliseconds in a day; day offsets need no daylight correction in UTC.
   */
  private static final long DAY = 86400000L;

  private final TimeZone zone = TimeZone.getDefault();
  private SQLiteDatabase database;

  @Before
  public void setUp() {
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    database = App.getDatabase().getWritableDatabase();
    database.execSQL("INSERT INTO sound_files (_id, name, color, category_id) "
        + "VALUES (1, 'Rain', 1, 3), (2, 'Waves', 2, 1)");
    database.execSQL("INSERT INTO sound_scapes (_id, name, color) VALUES (10, 'Calm', 3)");
  }

  @After
  public void tearDown() {
    TimeZone.setDefault(zone);
  }

  private void insertSession(long date, long duration, long soundScapeId, long soundId) {
    database.execSQL("INSERT INTO sessions (date, duration, sound_scape_id, sound_id) "
        + "VALUES (?, ?, ?, ?)", new Object[]{date, duration, soundScapeId, soundId});
  }

  /** Each day plays a quarter of its time as exercise, so every grouping gives 25%. */
  private void insertDays() {
    Calendar midnight = Calendar.getInstance();
    midnight.set(Calendar.HOUR_OF_DAY, 0);
    midnight.set(Calendar.MINUTE, 0);
    midnight.set(Calendar.SECOND, 0);
    midnight.set(Calendar.MILLISECOND, 0);
    long today = midnight.getTimeInMillis();
    // Today: 150000 Rain and 450000 Waves, 600000 in all.
    insertSession(System.currentTimeMillis(), 150000, -1, 1);
    insertSession(System.currentTimeMillis(), 450000, -1, 2);
    // One second past yesterday's midnight keeps these inside yesterday: 75000 Rain and 225000 for
    // soundscape 10, which stores sound id -1.
    insertSession(today - DAY + 1000, 75000, -1, 1);
    insertSession(today - DAY + 1000, 225000, 10, -1);
    // Days 3 and 20 back add 1200000 and 900000, seen only by the 7-day and 30-day windows.
    insertSession(today - 3 * DAY, 300000, -1, 1);
    insertSession(today - 3 * DAY, 900000, -1, 2);
    insertSession(today - 20 * DAY, 225000, -1, 1);
    insertSession(today - 20 * DAY, 675000, -1, 2);
  }

  private UsageStatsLoader.UsageStats load(int period) {
    return new UsageStatsLoader(RuntimeEnvironment.getApplication(),
        App.getDatabase().getReadableDatabase(), period).loadInBackground();
  }

  private static String describe(UsageStatsLoader.UsageStats stats) {
    StringBuilder text = new StringBuilder(stats.totalTime + " " + stats.exercisesTime + " "
        + stats.avgDurationPerDay + " " + stats.avgExercisesPercent + "%");
    for (UsageStatsLoader.TopSound sound : stats.topSounds) {
      text.append(" ").append(sound.name).append(":").append(sound.color).append(":")
          .append(sound.duration);
    }
    return text.toString();
  }

  @Test
  public void loadsEachPeriodsFiguresFromItsWindow() {
    insertDays();
    assertEquals("600000 150000 0 25% Waves:2:450000 Rain:1:150000", describe(load(R.string.today)));
    assertEquals("300000 75000 0 25% Calm:3:225000 Rain:1:75000",
        describe(load(R.string.yesterday)));
    // The 7-day window leaves today out: 300000 + 1200000 = 1500000 over two played days gives
    // 750000 per day, and exercise 75000 + 300000 = 375000 is 25%.
    assertEquals("1500000 375000 750000 25% Waves:2:900000 Rain:1:375000 Calm:3:225000",
        describe(load(R.string.last_7_days)));
    // The 30-day window adds day 20: 2400000 over three days gives 800000, and Waves tops the
    // sounds with 900000 + 675000 = 1575000.
    assertEquals("2400000 600000 800000 25% Waves:2:1575000 Rain:1:600000 Calm:3:225000",
        describe(load(R.string.last_30_days)));
    // Today's and yesterday's averages take the days of the same weekday only.
    assertEquals(600000, load(R.string.today).average);
    assertEquals(300000, load(R.string.yesterday).average);
  }

  @Test
  public void uploadSetsTheSixUserProperties() {
    insertDays();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // With AsyncTask run inline, the task has logged every property before the log is read.
    new PlaybackTracker.UploadUsageTask(RuntimeEnvironment.getApplication()).execute();
    List<String> properties = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(App.ANALYTICS_TAG)) {
      properties.add(item.msg);
    }
    // Minutes are milliseconds over 60000: 2400000 gives 40, 1500000 gives 25, 300000 gives 5 and
    // 600000 gives 10; the sounds share is 100 minus the 25% exercise share.
    assertEquals(List.of("user property Total Played Minutes Last 30 Days=40",
        "user property Sounds Average=75", "user property Exercise Average=25",
        "user property Total Played Minutes Last 7 Days=25",
        "user property Total Played Minutes Yesterday=5",
        "user property Total Played Minutes Today=10"), properties);
  }

  @Test
  public void weekAndMonthAveragesSpanAllSessionsOutsideTheWindow() {
    // Monday 2024-01-01 and Tuesday 01-02 share a week; Monday 01-08 and 02-05 have their own.
    insertSession(1704067200000L, 60000, -1, 2);
    insertSession(1704067200000L + DAY, 120000, -1, 2);
    insertSession(1704067200000L + 7 * DAY, 180000, -1, 2);
    insertSession(1704067200000L + 35 * DAY, 240000, -1, 2);
    // The week average spans every week with play: (180000 + 180000 + 240000) / 3 = 200000; the
    // month average is (360000 + 240000) / 2 = 300000.
    assertEquals(200000, load(R.string.last_7_days).average);
    assertEquals(300000, load(R.string.last_30_days).average);
    for (int period : new int[]{R.string.today, R.string.yesterday, R.string.last_7_days,
        R.string.last_30_days}) {
      // Sessions this old fall outside every window, so each period's totals, averages and top
      // sounds are empty.
      assertEquals("0 0 0 0%", describe(load(period)));
    }
  }
}
