package ru.cylatra.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The page's side of the WebView: keeps every piece of JavaScript that the app runs in it. */
@Implements(WebView.class)
public class ShadowPage extends ShadowWebView {

    /**
     * Kept in the order run and never cleared, since Device.scripts() reads by index.
     */
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        // Calling super keeps ShadowWebView's own handling; only the recording is added.
        super.evaluateJavascript(script, callback);
    }
}
