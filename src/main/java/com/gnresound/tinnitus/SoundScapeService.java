/*
 * Bound service whose binder tracks the one soundscape being played and turns play and stop calls
 * into events posted on App's bus.
 */
package com.gnresound.tinnitus;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gnresound.tinnitus.model.SoundScape;

import events.PlaybackStateEvent;
import events.SoundScapeChangeEvent;
import playback.PlaybackController;

/**
 * The playback service. Stand-in for its sound: the audio engine is a device part that this app
 * doesn't hold, so the service keeps the playing soundscape and posts the playback events on the
 * app's bus without making sound.
 */
public class SoundScapeService extends Service {

  /**
   * One binder per service instance, returned to every client, so all bound clients share the same
   * playing state.
   */
  private final IBinder binder = new PlaybackBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  private static class PlaybackBinder extends Binder implements PlaybackController {

    private SoundScape playing;

    @Override
    public void play(SoundScape soundScape) {
      // From idle, play posts a started event; while playing, a different soundscape posts a
      // change event instead.
      if (playing == null) {
        playing = soundScape;
        App.getBus().post(new PlaybackStateEvent(true, soundScape));
      } else if (playing != soundScape) {
        playing = soundScape;
        App.getBus().post(new SoundScapeChangeEvent(true, soundScape));
      }
    }

    @Override
    public void stop() {
      // Stop while idle posts nothing; otherwise the stopped event carries the soundscape that was
      // playing before the field is cleared.
      if (playing != null) {
        App.getBus().post(new PlaybackStateEvent(false, playing));
        playing = null;
      }
    }
  }
}
