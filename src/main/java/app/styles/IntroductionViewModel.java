/*
 * Holds the app's shared preferences and sets introduction_shown to true on request; App's
 * view-model factory creates it with those preferences.
 */
package app.styles;

import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

/** Records in the app's preferences that the introduction was shown. */
public class IntroductionViewModel extends ViewModel {

  private final SharedPreferences preferences;

  public IntroductionViewModel(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public void markIntroductionShown() {
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // read right after already sees true.
    preferences.edit().putBoolean("introduction_shown", true).apply();
  }
}
