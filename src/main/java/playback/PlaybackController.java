/*
 * Playback operations that SoundScapeService's binder implements and bound clients call.
 */
package playback;

import com.gnresound.tinnitus.model.SoundScape;

/** What the playback service's binder offers. */
public interface PlaybackController {

  /** Plays the soundscape, in place of the one playing. */
  void play(SoundScape soundScape);

  void stop();
}
