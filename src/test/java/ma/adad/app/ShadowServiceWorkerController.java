/*
 * Host part: stands in for the device's service worker support, which Robolectric lacks
 * (ServiceWorkerController.getInstance() throws there). Capacitor calls it at start; this hands out
 * a plain controller that keeps nothing.
 */
package ma.adad.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
  @Implementation
  protected static ServiceWorkerController getInstance() {
    return new ServiceWorkerController() {
      @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
      @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
    };
  }
}
