/*
 * Inflates the introduction layout and looks up its pager, page indicator and skip button once, so
 * callers use the fields instead of repeated findViewById calls.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.beltone.tinnitus.R;

import me.relex.circleindicator.CircleIndicator;

/** The views of fragment_introduction.xml, bound by their ids as view binding would do. */
public final class FragmentIntroductionBinding {

  private final View rootView;
  public final ViewPager viewPager;
  public final CircleIndicator pageIndicator;
  public final Button skipButton;

  private FragmentIntroductionBinding(View rootView) {
    this.rootView = rootView;
    // findViewById gives null for an id the layout lacks, which would leave that field null.
    viewPager = rootView.findViewById(R.id.view_pager);
    pageIndicator = rootView.findViewById(R.id.page_indicator);
    skipButton = rootView.findViewById(R.id.skip_button);
  }

  public static FragmentIntroductionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached and added by hand when asked, so getRoot returns the layout's own
    // root rather than the parent; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_introduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentIntroductionBinding(root);
  }

  public View getRoot() {
    return rootView;
  }
}
