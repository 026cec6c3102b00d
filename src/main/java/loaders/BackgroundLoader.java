package loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/** A loader that does its work in load(), on a background thread. */
public abstract class BackgroundLoader<T> extends AsyncTaskLoader<T> {

  public BackgroundLoader(Context context) {
    super(context);
  }

  public abstract T load();

  @Override
  public T loadInBackground() {
    return load();
  }
}
