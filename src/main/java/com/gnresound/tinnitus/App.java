/*
 * Builds the app's shared parts once in onCreate and hands them out through static getters: the
 * SQLite database, a sound library reading from it, an event bus, a playback tracker wired to that
 * bus and the default preferences, and a view-model factory. Every getter returns null until
 * onCreate has run. The tracking methods write one info line per call under ANALYTICS_TAG, which
 * the tests read back from the log.
 */
package com.gnresound.tinnitus;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.otto.Bus;

import java.util.Map;

import analytics.UserProperty;
import app.styles.IntroductionViewModel;
import app.styles.PlaybackTracker;

/** The application: it creates the app's parts once and hands them out. */
public class App extends Application {

  /**
   * Stand-in: the analytics service is not part of this app, so trackScreen, trackEvent and
   * setUserProperties write each call to the log under this tag.
   */
  public static final String ANALYTICS_TAG = "Analytics";

  private static Database database;
  private static SoundLibrary soundLibrary;
  private static Bus bus;
  private static ViewModelProvider.Factory viewModelFactory;

  @Override
  public void onCreate() {
    super.onCreate();
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    database = new Database(this);
    soundLibrary = new SoundLibrary(database);
    bus = new Bus();
    new PlaybackTracker(bus, preferences, this);
    viewModelFactory = new ViewModelProvider.Factory() {
      @Override
      public <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class is ignored: the factory always builds an IntroductionViewModel and
        // casts it, so asking for any other view-model class throws ClassCastException.
        return modelClass.cast(new IntroductionViewModel(preferences));
      }
    };
  }

  public static Database getDatabase() {
    return database;
  }

  public static SoundLibrary getSoundLibrary() {
    return soundLibrary;
  }

  public static Bus getBus() {
    return bus;
  }

  public static ViewModelProvider.Factory getViewModelFactory() {
    return viewModelFactory;
  }

  public static void trackScreen(String screen) {
    Log.i(ANALYTICS_TAG, "screen " + screen);
  }

  public static void trackEvent(String event, Map<String, String> properties) {
    // The map prints through its toString, e.g. {Soundscape Name=Mix, Playing Time=1}; a
    // LinkedHashMap from MapBuilder keeps its keys in the order given.
    Log.i(ANALYTICS_TAG, "event " + event + " " + properties);
  }

  public static void setUserProperties(UserProperty... properties) {
    for (UserProperty property : properties) {
      // One line per property in argument order, e.g. user property Total Played Minutes Today=10.
      Log.i(ANALYTICS_TAG, "user property " + property.name + "=" + property.value);
    }
  }
}
