/*
 * Builds a five-page onboarding pager. onCreateView wires the adapter, a depth transformer and a
 * page indicator to the pager, then hands the adapter a fixed list of IntroPage entries. Each
 * IntroPage names a layout and a type that decides whether the page has a button. The buttons on
 * the first and last pages call goToNextPage, and the skip button finishes the host activity.
 * Every resume and every page change reports the current index as a screen view.
 */
package app.styles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltone.tinnitus.R;
import com.gnresound.tinnitus.App;
import com.gnresound.tinnitus.BaseFragment;

import databinding.FragmentIntroductionBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntroductionFragment
    extends BaseFragment
    implements ViewPager.OnPageChangeListener {

  private IntroductionViewModel viewModel;
  private FragmentIntroductionBinding binding;
  private IntroPagerAdapter pagerAdapter;

  public static IntroductionFragment newInstance() {
    return new IntroductionFragment();
  }

  @Override
  public void onResume() {
    super.onResume();
    // This runs on each resume, so the mark is set as soon as the fragment is visible, whether or
    // not the user reaches the last page.
    viewModel.markIntroductionShown();
    trackPage();
  }

  protected void goToNextPage() {
    int currentItem = binding.viewPager.getCurrentItem();
    // Only CENTERED and FINAL pages wire a button to this method. A NORMAL type matches neither
    // branch and leaves the pager where it is.
    int pageType = pagerAdapter.getPageType(currentItem);
    if (pageType == IntroPage.FINAL && getActivity() != null) {
      getActivity().finish();
    } else if (pageType == IntroPage.CENTERED) {
      binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1);
    }
  }

  private void trackPage() {
    // The screen name carries the zero-based index, e.g. the final page reports
    // "introduction2-page-4".
    App.trackScreen("introduction2-page-" + binding.viewPager.getCurrentItem());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    binding = FragmentIntroductionBinding.inflate(inflater, container, false);
    viewModel = new ViewModelProvider(this, App.getViewModelFactory()).get(
        IntroductionViewModel.class);
    // The adapter must be created after the fragment is attached, because its inflater field is
    // built from getActivity() when the adapter is constructed.
    pagerAdapter = new IntroPagerAdapter();
    binding.viewPager.setAdapter(pagerAdapter);
    binding.viewPager.setPageTransformer(true, new DepthPageTransformer());
    binding.pageIndicator.setViewPager(binding.viewPager);
    // Registering the indicator's observer lets it redraw when setPages below calls
    // notifyDataSetChanged.
    pagerAdapter.registerDataSetObserver(binding.pageIndicator.getDataSetObserver());
    binding.pageIndicator.setOnPageChangeListener(this);
    // List order sets the page index: welcome is 0, the three NORMAL pages are 1 to 3 and the
    // final page is 4. The tracked screen names follow this order.
    List<IntroPage> pages = new ArrayList<>();
    pages.add(new IntroPage(IntroPage.CENTERED,
        R.layout.view_introduction_welcome));
    pages.add(new IntroPage(IntroPage.NORMAL, R.layout.view_introduction_sections));
    pages.add(new IntroPage(IntroPage.NORMAL, R.layout.view_introduction_soundscapes));
    pages.add(new IntroPage(IntroPage.NORMAL, R.layout.view_introduction_graph));
    pages.add(new IntroPage(IntroPage.FINAL, R.layout.view_introduction_final));
    pagerAdapter.setPages(pages);
    binding.skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().finish();
      }
    });
    return binding.getRoot();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    trackPage();
    int currentItem = binding.viewPager.getCurrentItem();
    if (pagerAdapter.getPageType(currentItem) == IntroPage.FINAL) {
      binding.skipButton.setVisibility(View.INVISIBLE);
    } else {
      binding.skipButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * One pager page: a layout resource and an int type. The three constants are plain tags compared
   * with ==, and CENTERED and FINAL mark layouts that must contain a view with id button.
   */
  public static class IntroPage {

    public static final int NORMAL = 2;
    public static final int CENTERED = 1;
    public static final int FINAL = 3;

    private final int type;
    private final int layoutRes;

    IntroPage(int type, int layoutRes) {
      this.type = type;
      this.layoutRes = layoutRes;
    }

    int getType() {
      return type;
    }

    int getLayoutRes() {
      return layoutRes;
    }
  }

  private class IntroPagerAdapter extends PagerAdapter {

    List<IntroPage> pages = Collections.emptyList();
    LayoutInflater inflater = LayoutInflater.from(getActivity());

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the wrapping root view as the page key, so a view matches only
      // that same root.
      return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View root = inflater.inflate(R.layout.view_introduction_root, container, false);
      IntroPage page = pages.get(position);
      ViewGroup contentContainer = root.findViewById(R.id.content);
      View content = inflater.inflate(page.getLayoutRes(), contentContainer, false);

      if (page.getType() == IntroPage.CENTERED || page.getType() == IntroPage.FINAL) {
        // If a CENTERED or FINAL layout lacks a view with id button, findViewById returns null and
        // this call throws.
        content.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            goToNextPage();
          }
        });
      }

      contentContainer.addView(content);
      container.addView(root);
      return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      IntroPage page = pages.get(position);
      if (page.getType() == IntroPage.CENTERED || page.getType() == IntroPage.FINAL) {
        container.findViewById(R.id.button).setOnClickListener(null);
      }
      container.removeView((View) object);
    }

    int getPageType(int index) {
      return pages.get(index).getType();
    }

    public void setPages(List<IntroPage> pages) {
      this.pages = pages;
      notifyDataSetChanged();
    }
  }

  /**
   * Shrinks and fades pages as they scroll. position is the page's offset from the centre in page
   * widths: 0 when fully shown, and -1 or 1 when one page off to a side.
   */
  public static class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
      int pageWidth = page.getWidth();
      int pageHeight = page.getHeight();

      if (position < -1) {
        page.setAlpha(0f);
      } else if (position <= 1) {
        // Scale falls linearly with distance but is floored at 0.85, e.g. position 0.1 gives 0.9,
        // and 0.15 or more gives 0.85.
        float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
        if (position < 0) {
          // Shifting by the horizontal margin minus half the vertical one pulls the shrunken page
          // toward the centre; the sign flips for pages on the right.
          page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
          page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        // Maps scale 0.85..1 onto alpha 0.65..1, e.g. scale 0.9 gives 0.65 + (0.05 / 0.15) * 0.35,
        // about 0.77.
        page.setAlpha(0.65f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.65f));
      } else {
        page.setAlpha(0f);
      }
    }
  }
}
