/*
 * Bus event for playback starting (playing true) or stopping (false), carrying the soundscape that
 * started or was playing.
 */
package events;

import com.gnresound.tinnitus.model.SoundScape;

/** Playback started or stopped. */
public class PlaybackStateEvent {

  public final boolean playing;
  public final SoundScape soundScape;

  public PlaybackStateEvent(boolean playing, SoundScape soundScape) {
    this.playing = playing;
    this.soundScape = soundScape;
  }
}
