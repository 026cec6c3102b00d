/*
 * Computes usage statistics for one period from the sessions table. The constructor turns a period
 * string resource id into a millisecond range and a weekday index. loadInBackground then runs
 * separate queries for total time, exercise time, long-run average, daily average, exercise share
 * and top sounds, and packs the results into a UsageStats. Range queries use BETWEEN, which
 * includes both ends. The long-run average and the exercise share ignore the range and group the
 * whole table by weekday, week or month.
 */
package app.styles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.loader.content.AsyncTaskLoader;

import com.beltone.tinnitus.R;

import java.util.Arrays;
import java.util.Calendar;

/** Loads usage statistic to UsageStats object. */
public class UsageStatsLoader extends AsyncTaskLoader<UsageStatsLoader.UsageStats> {

  private long startTime, endTime;
  private int period, dayOfWeek;
  private SQLiteDatabase database;

  private long getExerciseTime(String[] rangeArgs) {
    // Counts only sessions whose sound file has category_id 3. A sum over no rows is NULL, which
    // getLong reads as 0.
    Cursor cursor = database.rawQuery(
        "SELECT sum(duration) AS duration FROM sessions, sound_files WHERE sound_id = sound_files._id AND sound_files.category_id = 3 AND date BETWEEN ? AND ?",
        rangeArgs);
    try {
      cursor.moveToNext();
      return cursor.getLong(0);
    } finally {
      cursor.close();
    }
  }

  public UsageStatsLoader(Context context, SQLiteDatabase database, int period) {
    super(context);

    this.database = database;
    this.period = period;

    Calendar calendar = Calendar.getInstance();
    // Calendar numbers Sunday 1 to Saturday 7, so this gives 0 to 6, matching SQLite's strftime
    // %w; e.g. Wednesday 4 - 1 = 3.
    dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Only today ends now. Every other period ends at today's local midnight, so today's sessions
    // fall outside yesterday and the last 7 or 30 days.
    endTime = this.period == R.string.today ? System.currentTimeMillis() :
        calendar.getTimeInMillis();

    switch (this.period) {
      case R.string.yesterday:
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        break;
      case R.string.last_7_days:
        // E.g. on a Wednesday the range runs from the previous Wednesday's midnight to this
        // Wednesday's midnight.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        break;
      case R.string.last_30_days:
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        break;
      default:
        // Today keeps its start at today's midnight. Any id outside the four also starts there,
        // and since its end is that same midnight, the range is a single instant.
        break;
    }

    startTime = calendar.getTimeInMillis();
  }

  private long getAverageDuration() {
    Cursor cursor = null;
    // Sums durations per group over all stored sessions and averages the sums. 'unixepoch' reads
    // date/1000 as UTC seconds, so weekdays and weeks here are UTC ones.
    switch (period) {
      case R.string.today:
        // Grouping by weekday, week and year makes one group per date that fell on today's
        // weekday, so this is the average total for that weekday.
        cursor = database.rawQuery("SELECT avg(duration) FROM "
            + "(SELECT sum(duration) AS duration FROM sessions WHERE strftime('%w', date/1000, 'unixepoch') = ? "
            + "GROUP BY strftime('%w%W%Y', date/1000, 'unixepoch'))",
            new String[]{String.valueOf(dayOfWeek)}
        );
        break;
      case R.string.yesterday:
        // previous weekday; Sunday (0) wraps to Saturday (6)
        cursor = database.rawQuery("SELECT avg(duration) FROM "
            + "(SELECT sum(duration) AS duration FROM sessions WHERE strftime('%w', date/1000, 'unixepoch') = ? "
            + "GROUP BY strftime('%w%W%Y', date/1000, 'unixepoch'))",
            new String[]{String.valueOf((dayOfWeek + 6) % 7)}
        );
        break;
      case R.string.last_7_days:
        // One group per week of the year here, and one per month below. Weeks or months without
        // sessions form no group and so do not lower the average.
        cursor = database.rawQuery("SELECT avg( duration) FROM "
            + "(SELECT sum(duration) AS duration FROM sessions "
            + "GROUP BY strftime('%W%Y', date/1000, 'unixepoch'))", null);
        break;
      case R.string.last_30_days:
        cursor = database.rawQuery("SELECT avg( duration) FROM "
            + "(SELECT sum(duration) AS duration FROM sessions "
            + "GROUP BY strftime('%m%Y', date/1000, 'unixepoch'))", null);
        break;
    }
    try {
      cursor.moveToNext();
      return cursor.getLong(0);
    } finally {
      cursor.close();
    }
  }

  private long getAverageDurationPerDay(String[] rangeArgs) {
    // Only the 7 and 30 day periods get a daily average; other periods report 0.
    if (period != R.string.last_30_days && period != R.string.last_7_days) {
      return 0;
    }
    // Days with no sessions form no group, e.g. 20 and 40 minutes on two days of a week average
    // 30, not 60 / 7.
    Cursor cursor = database.rawQuery(
        "SELECT avg(duration) FROM (SELECT sum(duration) AS duration FROM sessions "
            + "WHERE date BETWEEN ? AND ? GROUP BY strftime('%d%m%Y', date/1000, 'unixepoch'))",
        rangeArgs
    );
    try {
      cursor.moveToNext();
      return cursor.getLong(0);
    } finally {
      cursor.close();
    }
  }

  private int getExercisePercent() {
    Cursor cursor = null;

    // Each group's exercise duration is divided by its total. The LEFT OUTER JOIN keeps groups
    // with no exercise sessions, and ifnull turns their missing sum into 0.
    switch (period) {
      case R.string.today:
        // ?1 is the weekday and ?2 the category. Numbering them lets the weekday be bound once and
        // used in both subqueries.
        cursor = database.rawQuery(""
            + "SELECT avg(percent)*100 FROM (SELECT cast(ifnull(exercises, 0) AS REAL) / total AS percent FROM "

            + "(SELECT sum(duration) AS total, strftime('%w', date/1000, 'unixepoch') AS day, strftime('%w%W%Y', date/1000, 'unixepoch') AS group_key FROM sessions "
            + "WHERE day = ?1 GROUP BY group_key) AS total_query "

            + "LEFT OUTER JOIN "

            + "(SELECT sum(duration) AS exercises, strftime('%w', date/1000, 'unixepoch') AS day, strftime('%w%W%Y', date/1000, 'unixepoch') AS group_key FROM sessions, sound_files "
            + "WHERE sessions.sound_id = sound_files._id AND sound_files.category_id = ?2 "
            + "AND day = ?1 GROUP BY group_key) AS exercises_query "

            + "ON exercises_query.group_key = total_query.group_key)",
            new String[]{String.valueOf(dayOfWeek), String.valueOf(3)
            }
        );
        break;
      case R.string.yesterday:
        // previous weekday; Sunday (0) wraps to Saturday (6)
        cursor = database.rawQuery(""
            + "SELECT avg(percent)*100 FROM (SELECT cast(ifnull(exercises, 0) AS REAL) / total AS percent FROM "

            + "(SELECT sum(duration) AS total, strftime('%w', date/1000, 'unixepoch') AS day, strftime('%w%W%Y', date/1000, 'unixepoch') AS group_key FROM sessions "
            + "WHERE day = ?1 GROUP BY group_key) AS total_query "

            + "LEFT OUTER JOIN "

            + "(SELECT sum(duration) AS exercises, strftime('%w', date/1000, 'unixepoch') AS day, strftime('%w%W%Y', date/1000, 'unixepoch') AS group_key FROM sessions, sound_files "
            + "WHERE sessions.sound_id = sound_files._id AND sound_files.category_id = ?2 "
            + "AND day = ?1 GROUP BY group_key) AS exercises_query "

            + "ON exercises_query.group_key = total_query.group_key)",
            new String[]{String.valueOf((dayOfWeek + 6) % 7), String.valueOf(3)
            }
        );
        break;
      case R.string.last_7_days:
        cursor = database.rawQuery(""
            + "SELECT avg(percent)*100 FROM (SELECT cast(ifnull(exercises, 0) AS REAL) / total AS percent FROM "

            + "(SELECT sum(duration) AS total, strftime('%W%Y', date/1000, 'unixepoch') AS group_key FROM sessions "
            + "GROUP BY group_key) AS total_query "

            + "LEFT OUTER JOIN "

            + "(SELECT sum(duration) AS exercises, strftime('%W%Y', date/1000, 'unixepoch') AS group_key FROM sessions, sound_files "
            + "WHERE sessions.sound_id = sound_files._id AND sound_files.category_id = ? "
            + "GROUP BY group_key) AS exercises_query "

            + "ON exercises_query.group_key = total_query.group_key)",
            new String[]{String.valueOf(3)
            }
        );
        break;
      case R.string.last_30_days:
        cursor = database.rawQuery(""
            + "SELECT avg(percent)*100 FROM (SELECT cast(ifnull(exercises, 0) AS REAL) / total AS percent FROM "

            + "(SELECT sum(duration) AS total, strftime('%m%Y', date/1000, 'unixepoch') AS group_key FROM sessions "
            + "GROUP BY group_key) AS total_query "

            + "LEFT OUTER JOIN "

            + "(SELECT sum(duration) AS exercises, strftime('%m%Y', date/1000, 'unixepoch') AS group_key FROM sessions, sound_files "
            + "WHERE sessions.sound_id = sound_files._id AND sound_files.category_id = ? "
            + "GROUP BY group_key) AS exercises_query "

            + "ON exercises_query.group_key = total_query.group_key)",
            new String[]{String.valueOf(3)
            }
        );
        break;
    }

    // Periods other than the four leave the cursor null and report 0.
    if (cursor == null) {
      return 0;
    }
    try {
      cursor.moveToFirst();
      // getInt truncates the scaled average, e.g. group shares 0.25 and 0.5 average 0.375, which
      // becomes 37.5 and then 37.
      return cursor.getInt(0);
    } finally {
      cursor.close();
    }
  }

  /** Calculates usage statistic. */
  @Override
  public UsageStats loadInBackground() {
    String[] rangeArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
    long totalTime = getTotalTime(rangeArgs);
    long exercisesTime = getExerciseTime(rangeArgs);
    long average = getAverageDuration();
    long avgDurationPerDay = getAverageDurationPerDay(rangeArgs);
    int avgExercisesPercent = getExercisePercent();
    TopSound[] topSounds = getTopSounds(rangeArgs);

    return new UsageStats(
        totalTime, exercisesTime, average, avgDurationPerDay, avgExercisesPercent, topSounds
    );
  }

  private TopSound[] getTopSounds(String[] rangeArgs) {

    // A session counts toward a soundscape row when its sound_scape_id matches and toward a sound
    // row when its sound_id matches. Both sets of sums are merged and the five largest kept, so
    // the array holds zero to five entries.
    Cursor cursor = database.rawQuery(""
        + "SELECT * FROM (SELECT sound_scapes.name AS name, sound_scapes.color AS color, sum(duration) AS duration FROM sessions, sound_scapes "
        + "WHERE sound_scape_id = sound_scapes._id AND date BETWEEN ?1 AND ?2 GROUP BY sound_scape_id "

        + "UNION ALL "

        + "SELECT sound_files.name AS name, sound_files.color AS color, sum(duration) AS duration FROM sessions, sound_files "
        + "WHERE sound_id = sound_files._id AND date BETWEEN ?1 AND ?2 "
        + "GROUP BY sound_id)" + " "
        + "ORDER BY duration DESC "
        + "LIMIT 5", rangeArgs);
    try {
      int count = cursor.getCount();
      TopSound[] array = new TopSound[count];
      for (int i = 0; i < count; ++i) {
        cursor.moveToPosition(i);
        array[i] = new TopSound(
            cursor.getString(cursor.getColumnIndex("name")),
            cursor.getInt(cursor.getColumnIndex("color")),
            cursor.getLong(cursor.getColumnIndex("duration"))
        );
      }
      return array;
    } finally {
      cursor.close();
    }
  }

  /**
   * Sums every session in the range regardless of category, so exercise time is part of this
   * total.
   */
  private long getTotalTime(String[] rangeArgs) {
    Cursor cursor = database.rawQuery("SELECT sum(duration) AS duration "
        + "FROM sessions WHERE date BETWEEN ? AND ?", rangeArgs);
    try {
      cursor.moveToNext();
      return cursor.getLong(0);
    } finally {
      cursor.close();
    }
  }

  /**
   * Holds the computed values. Times are in the stored duration units, and avgExercisesPercent is
   * a whole percent.
   */
  public static class UsageStats {

    public final long totalTime, exercisesTime, average, avgDurationPerDay;
    public final int avgExercisesPercent;
    public final TopSound[] topSounds;

    UsageStats(long totalTime, long exercisesTime, long average, long avgDurationPerDay,
        int avgExercisesPercent, TopSound[] topSounds) {
      this.totalTime = totalTime;
      this.exercisesTime = exercisesTime;
      this.average = average;
      this.avgDurationPerDay = avgDurationPerDay;
      this.avgExercisesPercent = avgExercisesPercent;
      this.topSounds = topSounds;
    }

    @Override
    public String toString() {
      return "UsageStats{" +
          "totalTime=" + totalTime +
          ", exercisesTime=" + exercisesTime +
          ", average=" + average +
          ", avgDurationPerDay=" + avgDurationPerDay +
          ", avgExercisesPercent=" + avgExercisesPercent +
          ", topSounds=" + Arrays.toString(topSounds) +
          '}';
    }
  }

  /**
   * One top entry: its name, the color value from its table and its summed duration within the
   * range.
   */
  public static class TopSound {

    public final String name;
    public final int color;
    public final long duration;

    TopSound(String name, int color, long duration) {
      this.name = name;
      this.color = color;
      this.duration = duration;
    }
  }
}
