/*
 * Robolectric tests for the introduction screen as launched through StartApp: page count, per-page
 * screen tracking in the log, the introduction_shown preference, the pager and skip buttons
 * closing the activity, and the page transformer's fade, shrink and shift by position.
 */
package app.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.beltone.tinnitus.R;
import com.gnresound.tinnitus.App;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IntroductionFragmentTest {

  /**
   * Exact match against every line logged under the analytics tag, so one assertion holds whatever
   * else was logged before it.
   */
  private static boolean logged(String message) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(App.ANALYTICS_TAG)) {
      if (item.msg.equals(message)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void walksThroughThePagesAndClosesOnTheFinalButton() throws Exception {
    Activity activity = StartApp.launch();
    ViewPager pager = activity.findViewById(R.id.view_pager);
    // The indicator draws one child per page, so five children mean five pages, the last at index
    // 4.
    assertEquals(5, ((CircleIndicator) activity.findViewById(R.id.page_indicator)).getChildCount());
    assertTrue(logged("screen introduction2-page-0"));
    assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
        .getBoolean("introduction_shown", false));

    // The pager's button advances one page, and each newly shown page logs its zero-based index.
    pager.findViewById(R.id.button).performClick();
    assertEquals(1, pager.getCurrentItem());
    assertTrue(logged("screen introduction2-page-1"));

    pager.setCurrentItem(4);
    // On the last page the skip button hides, and the pager button then finishes the activity
    // instead of advancing.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.skip_button).getVisibility());
    pager.findViewById(R.id.button).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void skipHidesOnTheFinalPageOnlyAndClosesElsewhere() throws Exception {
    Activity activity = StartApp.launch();
    ViewPager pager = activity.findViewById(R.id.view_pager);
    View skip = activity.findViewById(R.id.skip_button);
    // Visiting the last page first checks that leaving it makes skip visible again, and that skip
    // on any other page closes the activity.
    pager.setCurrentItem(4);
    pager.setCurrentItem(3);
    assertEquals(View.VISIBLE, skip.getVisibility());
    assertTrue(logged("screen introduction2-page-3"));
    assertFalse(activity.isFinishing());
    skip.performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void depthTransformerFadesShrinksAndHidesByPosition() {
    View page = new View(RuntimeEnvironment.getApplication());
    page.layout(0, 0, 1000, 1000);
    IntroductionFragment.DepthPageTransformer transformer =
        new IntroductionFragment.DepthPageTransformer();

    // Positions beyond one page either side leave the page fully transparent.
    transformer.transformPage(page, -1.5f);
    assertEquals(0f, page.getAlpha(), 0f);
    transformer.transformPage(page, 1.5f);
    assertEquals(0f, page.getAlpha(), 0f);

    // At -0.1 the expected scale is 0.9 and the alpha rises linearly with scale from 0.65 at 0.85
    // to 1 at full size, giving about 0.767; on a 1000-pixel page the shift is 25 pixels toward
    // the centre, mirrored at 0.1.
    transformer.transformPage(page, -0.1f);
    assertEquals(0.9f, page.getScaleX(), 1e-4f);
    assertEquals(25f, page.getTranslationX(), 1e-2f);
    assertEquals(0.65f + 0.05f / 0.15f * 0.35f, page.getAlpha(), 1e-4f);
    transformer.transformPage(page, 0.1f);
    assertEquals(-25f, page.getTranslationX(), 1e-2f);
    // A full page away, scale bottoms out at 0.85 and alpha at 0.65.
    transformer.transformPage(page, 1f);
    assertEquals(0.85f, page.getScaleY(), 1e-4f);
    assertEquals(0.65f, page.getAlpha(), 1e-4f);
  }
}
