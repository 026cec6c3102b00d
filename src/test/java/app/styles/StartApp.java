/*
 * Launch helper shared by the tests, plus a test entry that prints the launched screen's visible
 * view tree. launch must run before any code needs the bound binder: it registers the service's
 * binder for the bind intent, builds the activity named by the manifest's launch intent, drives it
 * through setup and drains the main looper.
 */
package app.styles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gnresound.tinnitus.SoundScapeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, run by the README's start command and not by the tests: Robolectric creates App from
 * the manifest; this class does the rest of Android's part: it hands SoundScapeService's binder to
 * the bind, starts the launcher activity from its MAIN/LAUNCHER intent and prints each view that
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  /** Starts the launcher activity as Android would, its service bound. */
  static Activity launch() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    Intent service = new Intent(app, SoundScapeService.class);
    // Registering the binder of a separately created SoundScapeService for this intent makes the
    // activity's bindService call connect to it.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
        new ComponentName(app, SoundScapeService.class),
        Robolectric.buildService(SoundScapeService.class, service).create().get().onBind(service));
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The launcher class is loaded by name from the manifest's launch intent, so the launched
    // activity follows the manifest.
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup moves the activity through create, start, resume and visible.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Idling the main looper runs posted work, such as pending fragment transactions, before the
    // activity is returned.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void start() throws Exception {
    print(launch().findViewById(android.R.id.content), "");
  }

  private static void print(View view, String indent) {
    // Views that are hidden or have no on-screen area are skipped together with their children.
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    // Views without an id print as -; others print their resource entry name.
    String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    // One line per view, indented two spaces per level, e.g. Button skip_button followed by its
    // text in quotes.
    System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
