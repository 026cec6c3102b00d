/*
 * Maps each track to its sound's name with one SoundLibrary lookup per track, keeping track order
 * and duplicates and skipping ids with no stored sound; an empty track list gives an empty list.
 */
package app.styles;

import com.gnresound.tinnitus.SoundLibrary;
import com.gnresound.tinnitus.model.Track;

import java.util.ArrayList;
import java.util.List;

/** The names of tracks' sounds, in track order; sounds that the library doesn't hold are left out. */
final class TrackNames {

  private TrackNames() {
  }

  static List<String> collect(SoundLibrary library, List<Track> tracks) {
    List<String> names = new ArrayList<>();
    for (Track track : tracks) {
      String name = library.getSoundName(track.getSoundId());
      if (name != null) {
        names.add(name);
      }
    }
    return names;
  }
}
