/*
 * Replaces ServiceWorkerController.getInstance under Robolectric with a controller whose settings
 * are null and whose setServiceWorkerClient drops the client, so the bridge can hand over its
 * client during startup.
 */
package ru.cylatra.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's service worker controller, which Robolectric lacks; the bridge only hands it a client. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

    @Implementation
    protected static ServiceWorkerController getInstance() {
        // A new anonymous controller on each call, so nothing carries over between calls.
        return new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client) {
            }
        };
    }
}
