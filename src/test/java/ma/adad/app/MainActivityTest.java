/*
 * Checks how MainActivity turns window insets into the script it evaluates in the WebView, under
 * Robolectric at 420dpi. Each test starts the app through Launcher.start(), hands the decor view
 * insets through apply(), drains the main looper and matches the last evaluated script against the
 * expected values in dp. A "marker" script shows whether anything new was evaluated after it.
 */
package ma.adad.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// 420dpi is a density of 2.625.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "420dpi")
public class MainActivityTest {
  private static final int BARS = WindowInsetsCompat.Type.systemBars();
  private static final int IME = WindowInsetsCompat.Type.ime();
  private MainActivity activity;
  private WebView webView;

  @Before
  public void start() {
    activity = Launcher.start();
    webView = activity.getBridge().getWebView();
  }

  /** Hands the decor view bars and cutout of top 80, right 50, bottom 126, left 10 px and a keyboard. */
  private WindowInsetsCompat apply(int imeBottom, boolean imeVisible) {
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(BARS, Insets.of(0, 80, 0, 126))
        .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(10, 0, 50, 0))
        .setInsets(IME, Insets.of(0, 0, 0, imeBottom))
        .setVisible(IME, imeVisible)
        .build();
    WindowInsetsCompat result =
        ViewCompat.dispatchApplyWindowInsets(activity.getWindow().getDecorView(), insets);
    // Work posted during the dispatch runs only once the main looper is idled, so the script must
    // be read after this.
    shadowOf(Looper.getMainLooper()).idle();
    return result;
  }

  private String script() {
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  private void assertSent(String top, String right, String bottom, String left, String kb) {
    String s = script();
    // The whole script is the failure message; each value must appear in its variable pair, in the
    // kb class toggle and in the {h:...} object.
    assertTrue(s, s.contains("'--safe-area-inset-top','" + top + "px'")
        && s.contains("'--safe-area-inset-right','" + right + "px'")
        && s.contains("'--safe-area-inset-bottom','" + bottom + "px'")
        && s.contains("'--safe-area-inset-left','" + left + "px'")
        && s.contains("'--kb','" + kb + "px'")
        && s.contains("toggle('kb'," + kb + ">0)")
        && s.contains("{h:" + kb + "}"));
  }

  @Test
  public void startLoadsThePageAndSendsTheInsets() {
    assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
    assertSent("0", "0", "0", "0", "0");
  }

  @Test
  public void insetsBecomeCssVariablesAndAreZeroBelow() {
    apply(0, false);
    // 80/2.625 = 30.47 gives 30, 50/2.625 = 19.05 gives 19, 126/2.625 = 48 and 10/2.625 = 3.81
    // gives 3, so values are truncated, not rounded.
    assertSent("30", "19", "48", "3", "0");

    WindowInsetsCompat below = apply(900, true);
    // With the keyboard visible, bottom drops to 0 and kb is (900 - 126)/2.625 = 294.86, truncated
    // to 294.
    assertSent("30", "19", "0", "3", "294");
    // The insets come back as NONE, so views below the decor receive none of them.
    assertEquals(Insets.NONE, below.getInsets(BARS | WindowInsetsCompat.Type.displayCutout()));
    assertEquals(Insets.NONE, below.getInsets(IME));
  }

  @Test
  public void pageCommitResendsUnchangedInsets() {
    // Evaluating a marker overwrites the last script, so only a fresh send can replace it.
    webView.evaluateJavascript("marker", null);
    shadowOf(webView).getWebViewClient().onPageCommitVisible(webView, "https://localhost/");
    shadowOf(Looper.getMainLooper()).idle();
    assertSent("0", "0", "0", "0", "0");
  }

  @Test
  public void unchangedInsetsPostNothing() {
    apply(0, false);
    webView.evaluateJavascript("marker", null);
    apply(0, false);
    assertEquals("marker", script());
  }

  @Test
  public void keyboardCountsOnlyAboveTheBarsAndWhenVisible() {
    apply(100, true);
    // 100 px lies under the 126 px bars, so kb stays 0, yet the visible keyboard still zeroes the
    // bottom inset.
    assertSent("30", "19", "0", "3", "0");
    apply(900, false);
    // A hidden keyboard is ignored however tall, leaving the bars' 48.
    assertSent("30", "19", "48", "3", "0");
  }
}
