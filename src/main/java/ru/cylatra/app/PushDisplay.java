/*
 * Routes each push either into the WebView or into the notification shade. When the process is
 * foreground or visible, handle copies the data into a JSObject and tries
 * PushCryptoPlugin.deliverForeground. If that returns false, or the app is in the background, it
 * posts a system notification. The notification uses lazily created channels and a tap intent to
 * MainActivity that carries the payload as string extras.
 */
package ru.cylatra.app;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.getcapacitor.JSObject;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Единый показ пуш-уведомлений для обоих вендоров (FCM и RuStore):
 *  • приложение не на переднем плане → системное уведомление в шторке;
 *  • приложение открыто → отдаём фронту через PushCryptoPlugin.deliverForeground;
 *  • WebView недоступен → в шторку как fallback.
 */
final class PushDisplay {

    private PushDisplay() {
    }

    static void handle(Context context, String title, String body, String channelId, JSONObject data) {
        if (isForeground()) {
            JSObject ev = new JSObject();
            ev.put("title", title);
            ev.put("body", body);
            JSObject d = new JSObject();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // optString flattens every payload value to a string, so nested objects and
                // numbers reach the WebView as their text form.
                d.put(k, data.optString(k));
            }
            ev.put("data", d);
            // False means the plugin instance, bridge or WebView is missing; control then falls
            // through to the shade.
            if (PushCryptoPlugin.deliverForeground(ev)) return;
        }
        showSystemNotification(context, title, body, channelId, data);
    }

    private static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // VISIBLE also counts, so an app that is on screen but not focused takes the in-app path.
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    private static void showSystemNotification(Context context, String title, String body,
                                               String channelId, JSONObject data) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // With notifications disabled for the app, the push is dropped with no fallback.
        if (!nm.areNotificationsEnabled()) return;
        ensureChannels(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        long now = System.currentTimeMillis();
        intent.putExtra("google.message_id", "local-" + now);
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            intent.putExtra(k, data.optString(k));
        }
        // Masking keeps the low 31 bits of the timestamp as a non-negative int; for example
        // 0x180000005 becomes 5. The same value is the PendingIntent request code and the
        // notification id. Pushes in different milliseconds therefore stay separate. They also do
        // not overwrite each other's extras under FLAG_UPDATE_CURRENT.
        int requestCode = (int) (now & 0x7FFFFFFF);
        PendingIntent pending = PendingIntent.getActivity(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Silent pushes get low priority and no default sound, vibration or lights. Priority
        // matters only below API 26, where channels are ignored.
        boolean silent = "neodin_silent".equals(channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setPriority(silent ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_HIGH);
        if (!silent) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        try {
            nm.notify(requestCode, builder.build());
        } catch (SecurityException ignored) {
        }
    }

    private static void ensureChannels(Context context) {
        // Channels exist only from API 26; each is created once and skipped on later calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (nm.getNotificationChannel("neodin_default") == null) {
            nm.createNotificationChannel(new NotificationChannel(
                    "neodin_default", "Уведомления НеОдин", NotificationManager.IMPORTANCE_HIGH));
        }
        if (nm.getNotificationChannel("neodin_silent") == null) {
            nm.createNotificationChannel(new NotificationChannel(
                    "neodin_silent", "Без звука", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
