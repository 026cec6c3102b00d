/*
 * Bus event for playback switching to another soundscape while playing; SoundScapeService sends it
 * with playing true and the new soundscape.
 */
package events;

import com.gnresound.tinnitus.model.SoundScape;

/** Another soundscape is played in place of the one playing. */
public class SoundScapeChangeEvent {

  public final boolean playing;
  public final SoundScape soundScape;

  public SoundScapeChangeEvent(boolean playing, SoundScape soundScape) {
    this.playing = playing;
    this.soundScape = soundScape;
  }
}
