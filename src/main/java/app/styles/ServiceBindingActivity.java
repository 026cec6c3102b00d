/*
 * Binds to SoundScapeService between onStart and onStop and keeps the returned binder as a
 * PlaybackController. It relays connect and disconnect callbacks to ServiceConnection objects that
 * other components register. A connection added while the service is bound is told at once, so it
 * can register before or after binding.
 */
package app.styles;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gnresound.tinnitus.SoundScapeService;

import java.util.HashSet;
import java.util.Set;

import playback.PlaybackController;

public abstract class ServiceBindingActivity
    extends BaseActivity
    implements ServiceConnection {

  private PlaybackController binder;
  private Set<ServiceConnection> connections;
  private ComponentName boundName;

  protected ServiceBindingActivity() {
    connections = new HashSet<>();
  }

  protected void replaceFragment(int container, Fragment fragment) {
    commitFragment(container, fragment, null);
  }

  protected void commitFragment(int container, Fragment fragment, String tag) {
    try {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(container, fragment);
      transaction.commit();
    } catch (Exception e) {
      // Any exception from beginning or committing the transaction is logged and swallowed, which
      // leaves the current fragment in place.
      Log.e("Fragment", "Error commit() fragment transaction", e);
    }
  }

  protected PlaybackController getBinder() {
    return binder;
  }

  public void removeServiceConnection(ServiceConnection connection) {
    connections.remove(connection);
  }

  public void addServiceConnection(ServiceConnection connection) {
    connections.add(connection);
    // This check is also false when binder is null, so nothing is replayed before connecting or
    // after disconnecting. Adding the same connection twice stores it once but replays the
    // connection to it again.
    if (binder instanceof IBinder)
      connection.onServiceConnected(boundName, (IBinder) binder);
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    boundName = componentName;
    // The service's binder must implement PlaybackController or this cast throws.
    binder = (PlaybackController) iBinder;
    for (ServiceConnection connection : connections) {
      connection.onServiceConnected(componentName, iBinder);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    binder = null;
    for (ServiceConnection connection : connections) {
      connection.onServiceDisconnected(componentName);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    bindService(new Intent(this, SoundScapeService.class),
        this,
        Context.BIND_AUTO_CREATE
    );
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Listeners are then passed boundName, which is null if the service never connected.
    this.unbindService(this);
    // Unbinding calls no onServiceDisconnected, so the binder is cleared and listeners told here.
    onServiceDisconnected(boundName);
  }
}
