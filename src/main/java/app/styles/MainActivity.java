/*
 * Launcher activity that, after the base class's creation steps, puts a new introduction fragment
 * into the window's content view.
 */
package app.styles;

import android.os.Bundle;

/** The launcher activity: it shows the introduction. */
public class MainActivity extends ServiceBindingActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    replaceFragment(android.R.id.content, IntroductionFragment.newInstance());
  }
}
