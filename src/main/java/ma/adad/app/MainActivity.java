/*
 * Lets a Capacitor web app draw under the system bars and passes the bar, display cutout and
 * keyboard sizes to the page as CSS variables instead of native padding. An insets listener on the
 * decor view converts pixel insets to density-independent values and joins them into a key. Only
 * when that key differs from the last one sent does it post a script to the WebView that sets the
 * variables, toggles a kb class and fires an askb event. Page-load callbacks clear the stored key
 * so the next insets pass resends everything to the newly loaded page.
 */
package ma.adad.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

import java.util.Locale;

public class MainActivity extends BridgeActivity {
  /**
   * Key of the values last sent to the page. It starts empty, so the first pass always sends, and
   * resendInsets empties it again for the same effect.
   */
  private String lastInsets = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Mode plein-écran : l'app va sous les barres système ;
    // les safe-areas sont injectées en CSS (var(--safe-area-inset-*))
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    final View decorView = getWindow().getDecorView();
    // Y compris la zone "trou caméra" (displayCutout).
    ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, windowInsets) -> {
      // Aucun padding natif : les marges sont gérées côté CSS
      v.setPadding(0, 0, 0, 0);
      Insets sys = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
          | WindowInsetsCompat.Type.displayCutout());
      Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
      boolean imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
      float density = getResources().getDisplayMetrics().density;
      // kb = hauteur clavier au-dessus de la barre de nav ; 0 si fermé
      int kbPx = imeVisible ? Math.max(0, ime.bottom - sys.bottom) : 0;
      // Example: ime.bottom 900, sys.bottom 126 and density 2.625 give kbPx 774, and 774 / 2.625 =
      // 294.86 truncates to kb 294.
      int kb = (int) (kbPx / density);
      // Quand le clavier est ouvert, on injecte 0 en bas.
      int bottom = imeVisible ? 0 : (int) (sys.bottom / density);
      // The key serves both as the change check and as the value carrier, and is split below in
      // the order top, right, bottom, left, kb.
      String key = String.format(Locale.US, "%d,%d,%d,%d,%d",
          (int) (sys.top / density), (int) (sys.right / density), bottom,
          (int) (sys.left / density), kb);
      // Equal keys skip the script, so repeated insets passes with unchanged values cost nothing
      // on the page.
      if (!key.equals(lastInsets)) {
        lastInsets = key;
        final String[] p = key.split(",");
        // --kb = hauteur clavier ; on publie aussi la classe `kb` + l'événement `askb`.
        String js = "try{var s=document.documentElement.style;"
          + "s.setProperty('--safe-area-inset-top','" + p[0] + "px');"
          + "s.setProperty('--safe-area-inset-right','" + p[1] + "px');"
          + "s.setProperty('--safe-area-inset-bottom','" + p[2] + "px');"
          + "s.setProperty('--safe-area-inset-left','" + p[3] + "px');"
          + "s.setProperty('--kb','" + p[4] + "px');"
          + "document.documentElement.classList.toggle('kb'," + p[4] + ">0);"
          + "window.dispatchEvent(new CustomEvent('askb',{detail:{h:" + p[4] + "}}));}catch(e){}";
        // The key is already stored at this point, so if the bridge or WebView is absent these
        // values are not resent until they change or resendInsets runs.
        if (getBridge() != null && getBridge().getWebView() != null) {
          // Évaluation postée sur la file de la WebView
          getBridge().getWebView().post(
              () -> getBridge().getWebView().evaluateJavascript(js, null));
        }
      }
      // On retourne une copie avec zones système + IME à zéro.
      // Views below the decor view receive zero bar, cutout and keyboard insets, so all spacing
      // comes from the CSS values alone.
      return new WindowInsetsCompat.Builder(windowInsets)
          .setInsets(WindowInsetsCompat.Type.systemBars()
                  | WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
          .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
          .build();
    });

    // Toutes les valeurs sont en CSS pixels (px Android ÷ densité). On repasse
    // les insets après le chargement de la page.
    getBridge().addWebViewListener(new WebViewListener() {
      // Both callbacks clear the key, because a freshly loaded page has lost the variables set on
      // the previous one.
      @Override public void onPageLoaded(WebView view) { resendInsets(); }
      @Override public void onPageCommitVisible(WebView view, String url) { resendInsets(); }
    });
    // Demande initiale d'application des insets, postée sur la WebView.
    getBridge().getWebView().post(() -> ViewCompat.requestApplyInsets(decorView));
  }

  private void resendInsets() {
    lastInsets = ""; // force le ré-envoi
    // The request triggers the listener again, which now sees a key that differs from the empty
    // one and sends all the values.
    runOnUiThread(() -> ViewCompat.requestApplyInsets(getWindow().getDecorView()));
  }
}
