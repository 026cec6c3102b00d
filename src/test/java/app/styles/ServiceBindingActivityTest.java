/*
 * Tests ServiceBindingActivity through MainActivity: the activity is its own service connection,
 * relays connects and disconnects to the listeners registered at that moment, replays the current
 * binder to a listener added while connected, unbinds itself on stop, and logs a fragment commit
 * that fails.
 */
package app.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceBindingActivityTest {

  /**
   * Records each callback in order: the binder for a connect, the string disconnected for a
   * disconnect.
   */
  private static class Listener implements ServiceConnection {

    final List<Object> calls = new ArrayList<>();

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      calls.add(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      calls.add("disconnected");
    }
  }

  @Test
  public void fansTheConnectionOutAndReplaysItToLateListeners() throws Exception {
    MainActivity activity = (MainActivity) StartApp.launch();
    IBinder binder = (IBinder) activity.getBinder();
    Listener early = new Listener();
    activity.addServiceConnection(early);
    // The service is already bound by launch, so adding a listener delivers the binder at once.
    assertEquals(List.of(binder), early.calls);

    activity.onServiceDisconnected(null);
    // Disconnecting clears the held binder, so the late listener added next receives nothing yet.
    assertNull(activity.getBinder());
    Listener late = new Listener();
    activity.addServiceConnection(late);
    activity.removeServiceConnection(early);
    activity.onServiceConnected(null, binder);
    // The removed early listener saw the disconnect but not the reconnect; only the late one
    // received the new binder.
    assertEquals(List.of(binder, "disconnected"), early.calls);
    assertEquals(List.of(binder), late.calls);

    activity.onStop();
    // onStop unbinds the activity, which is itself the ServiceConnection.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
        .contains(activity));
  }

  @Test
  public void aFailedCommitIsLogged() throws Exception {
    MainActivity activity = (MainActivity) StartApp.launch();
    // Container id 0 matches no view, so the commit fails and is logged under the Fragment tag
    // instead of throwing.
    activity.replaceFragment(0, new Fragment());
    assertEquals("Error commit() fragment transaction",
        ShadowLog.getLogsForTag("Fragment").get(0).msg);
  }
}
