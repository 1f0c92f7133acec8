/*
 * Runs as a plain main that hands this class to JUnit, so its single test, session, gets a
 * Robolectric sandbox and then loops over standard input until it ends. session launches the app
 * through Device and prints the registered plugins and the loaded URL. For each non-blank line,
 * perform dispatches the command word to the matching Device method, and report prints the scripts
 * and notifications that are new since the last report. A line that fails to parse or act is
 * echoed with its exception, and the loop goes on.
 */
package ru.cylatra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Bundle;

import com.getcapacitor.Bridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test-compile exec:java): runs the app on Robolectric, then reads the page's
 * calls, the pushes and the user's actions from standard input, one a line (see README), and
 * prints what the app did in the page and in the notification shade after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so the Robolectric runner sets up the Android environment
        // before session runs.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only when session finished without failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void session() throws Exception {
        Device device = new Device();
        Bridge bridge = device.launch().getBridge();
        // plugins is a private field of Bridge, so it is read by reflection.
        Field plugins = Bridge.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        // A TreeSet sorts the ids, so the printout has a fixed order.
        System.out.println("plugins: " + new TreeSet<>(((Map<String, ?>) plugins.get(bridge)).keySet()));
        System.out.println("url: " + shadowOf(bridge.getWebView()).getLastLoadedUrl());
        // Shows what the app ran in the page and posted during startup, before any input arrives.
        report(device);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                // Splits into at most two parts, so JSON with spaces stays whole. For example,
                // "call PushCrypto getKey {}" gives "call" and "PushCrypto getKey {}".
                perform(device, line.trim().split("\\s+", 2));
            } catch (Exception e) {
                // This also catches a command given without its argument, such as a bare
                // "install", where line[1] is out of bounds.
                System.out.println("can't read: " + line + " (" + e + ")");
            }
            // Reports even after a failed line, since part of it may already have run.
            report(device);
        }
    }

    private static void perform(Device device, String[] line) throws Exception {
        switch (line[0]) {
            case "call":
                String[] call = line[1].split("\\s+", 3);
                // The options are optional and default to an empty object.
                device.call(call[0], call[1], new JSONObject(call.length > 2 ? call[2] : "{}"));
                break;
            case "fcm":
                device.fcm(data(line[1]));
                break;
            case "rustore":
                device.rustore(data(line[1]));
                break;
            case "rustore-token":
                device.rustoreToken(line[1]);
                break;
            case "foreground":
            case "background":
                // One case serves both words, and the word itself gives the flag.
                device.foreground(line[0].equals("foreground"));
                break;
            case "install":
                device.install(line[1]);
                break;
            case "notifications":
                // matches tests the whole argument, so only exactly on or off passes.
                if (!line[1].matches("on|off")) throw new IllegalArgumentException("on or off");
                device.notifications(line[1].equals("on"));
                break;
            case "tap":
                device.tap();
                break;
            default:
                throw new IllegalArgumentException("unknown command");
        }
    }

    private static Map<String, String> data(String json) throws Exception {
        // Builds the push data map key by key from a flat JSON object, as a push carries only
        // string fields.
        JSONObject object = new JSONObject(json);
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, object.getString(key));
        }
        return data;
    }

    private static void report(Device device) {
        device.scripts().forEach(script -> System.out.println("js: " + script));
        for (Notification notification : device.notifications()) {
            // Each notification's tap intent extras are printed sorted by key, so the lines have a
            // fixed order.
            Bundle extras = Device.intentOf(notification).getExtras();
            StringBuilder text = new StringBuilder("notification [" + notification.getChannelId() + "] "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " {");
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
            System.out.println(text.append(" }"));
        }
    }
}
