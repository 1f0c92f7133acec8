package ru.cylatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * RuStorePush when NeodinApp has not initialised the RuStore client. A plain Application starts
 * the app, in a sandbox of its own (its own instrumented packages), where no earlier test has
 * initialised the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "ru.rustore.sdk.pushclient")
public class NotConfiguredTest {

    @Test
    public void ruStorePushAnswersWithoutTheClient() throws Exception {
        Device device = new Device();
        // Only the plain Application runs, so init is never called.
        device.launch();
        // RuStore is installed, so "not configured" can come only from the missing init.
        device.install("ru.vk.store");
        JSONObject available = device.answer("RuStorePush", "isAvailable", "{}").getJSONObject("data");
        assertFalse(available.getBoolean("available"));
        assertEquals("not configured", available.getString("reason"));
        JSONObject token = device.answer("RuStorePush", "getToken", "{}");
        assertFalse(token.getBoolean("success"));
        assertEquals("not configured", token.getJSONObject("error").getString("message"));
        // deleteToken still reports success without the client.
        assertTrue(device.answer("RuStorePush", "deleteToken", "{}").getBoolean("success"));
    }
}
