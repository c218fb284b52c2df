/*
 * The app's start here: does the host's part (a device's WebView package, which Robolectric
 * lacks), creates MainActivity as Android does and prints what reached the WebView. Run it with
 * mvn test -Dtest=Launcher; the tests start the app through start().
 */
package ma.adad.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
  static MainActivity start() {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120.0.6099.230";
    ShadowWebView.setCurrentWebViewPackage(webView);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void run() {
    WebView webView = start().getBridge().getWebView();
    System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());
    System.out.println("Script: " + shadowOf(webView).getLastEvaluatedJavascript());
  }
}
