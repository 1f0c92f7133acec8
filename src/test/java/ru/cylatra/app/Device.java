package ru.cylatra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;

import com.getcapacitor.MessageHandler;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;

/**
 * Robolectric as the device: launches the app as Android does, and plays the page, the push
 * servers and the user. The start and the tests drive the app through it.
 */
final class Device {

    final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    /**
     * Notifications already handed out; Notification keeps Object's equals, so identity decides
     * what is new.
     */
    private final Set<Notification> seen = new HashSet<>();
    private ActivityController<MainActivity> activity;
    private ShadowPage page;
    /**
     * Index of the first script in page.scripts not yet returned by scripts().
     */
    private int scriptsRead;
    /**
     * Incremented before use, so callback ids are "1", "2" and so on, one for each call.
     */
    private int callbackId;

    /** The Application from the manifest is up; MainActivity comes through its launcher intent. */
    MainActivity launch() {
        // The bridge reads the WebView package's version at start; this gives it a recent one.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The ShadowPage that records the scripts the app runs.
        page = Shadow.extract(activity.get().getBridge().getWebView());
        // Runs what start-up posted, so the page and plugins are ready when launch returns.
        idle();
        return activity.get();
    }

    /** The page calls a plugin through the WebView's androidBridge interface. */
    void call(String pluginId, String method, JSONObject options) throws JSONException {
        // The message fields that Capacitor's bridge reads from the page.
        JSONObject message = new JSONObject().put("callbackId", String.valueOf(++callbackId))
                .put("pluginId", pluginId).put("methodName", method).put("options", options);
        ((MessageHandler) page.getJavascriptInterface("androidBridge")).postMessage(message.toString());
        idle();
    }

    /** The page's call and the app's last answer to it, window.Capacitor.fromNative(answer). */
    JSONObject answer(String pluginId, String method, String options) throws JSONException {
        call(pluginId, method, new JSONObject(options));
        // Drops every earlier unread script; throws if the call ran none.
        List<String> scripts = scripts();
        String last = scripts.get(scripts.size() - 1);
        // Takes the text between the first '(' and the last ')':
        // "window.Capacitor.fromNative({...})" gives "{...}".
        return new JSONObject(last.substring(last.indexOf('(') + 1, last.lastIndexOf(')')));
    }

    void fcm(Map<String, String> data) {
        FirebaseMessagingService service = service("com.google.firebase.MESSAGING_EVENT");
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm.googleapis.com")
                .setData(data).build());
        idle();
    }

    void rustore(Map<String, String> data) {
        RuStoreMessagingService service = service("ru.rustore.sdk.pushclient.MESSAGING_EVENT");
        service.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    void rustoreToken(String token) {
        RuStoreMessagingService service = service("ru.rustore.sdk.pushclient.MESSAGING_EVENT");
        service.onNewToken(token);
        idle();
    }

    void foreground(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The pid and process name must match this process, or the app finds no entry for itself.
        process.pid = Process.myPid();
        process.processName = app.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    void notifications(boolean enabled) {
        shadowOf(notificationManager).setNotificationsEnabled(enabled);
    }

    /** The newest notification's intent reaches the running MainActivity, which comes to the front. */
    void tap() {
        // The latest posted notification by its when time; throws when none was posted.
        Notification newest = shadowOf(notificationManager).getAllNotifications().stream()
                .max(Comparator.comparingLong(n -> n.when)).orElseThrow();
        // In front first, as a tap brings the app forward, so the intent is not treated as a push
        // in the background.
        foreground(true);
        // Delivered to the running activity through onNewIntent, not to a new one.
        activity.newIntent(intentOf(newest));
        idle();
    }

    static Intent intentOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The JavaScript that the app ran in the page since the last look. */
    List<String> scripts() {
        // Copied, since subList is a view of a list that keeps growing.
        List<String> fresh = new ArrayList<>(page.scripts.subList(scriptsRead, page.scripts.size()));
        scriptsRead = page.scripts.size();
        return fresh;
    }

    /** The notifications posted since the last look, oldest first. */
    List<Notification> notifications() {
        List<Notification> fresh = new ArrayList<>();
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            if (seen.add(notification)) fresh.add(notification);
        }
        // Sorted by when time; List.sort is stable, so equal times keep their order.
        fresh.sort(Comparator.comparingLong(n -> n.when));
        return fresh;
    }

    /** The service that the manifest declares for a push action, created as Android does. */
    @SuppressWarnings("unchecked")
    private <T extends Service> T service(String action) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // The first service the manifest declares for the action; throws if there is none.
        ResolveInfo declared = app.getPackageManager().queryIntentServices(intent, 0).get(0);
        try {
            Class<T> type = (Class<T>) Class.forName(declared.serviceInfo.name);
            // create() runs the service's onCreate, as Android does before delivering a push.
            return Robolectric.buildService(type, intent).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the plugins' thread and the main thread finish what was posted to them. */
    private void idle() {
        // Main is idled again at the end, to run what the other threads posted to it while they
        // were idled.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
