/*
 * Drives the whole app through one Device per test: each test launches MainActivity in launch(),
 * then feeds page calls, FCM and RuStore pushes or taps through Device, and checks either the JSON
 * the bridge sends back to the page or the notifications it posts. Page answers come from
 * Device.answer, which is the last fromNative payload after the call. Notifications come from
 * shown(), which demands exactly one new notification since the last look. Tests that expect a
 * notification call foreground(false) first, because a push that arrives while the app is in front
 * goes to the page instead, as pushInTheForegroundGoesToThePage checks.
 */
package ru.cylatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.rustore.sdk.pushclient.RuStorePushClient;

/**
 * The jobs, run as Android joins the app: the page's calls through the bridge, the pushes
 * through the services that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * JUnit makes a new AppTest for each test, so every test gets its own Device, with an empty
     * seen set and the script cursor at zero.
     */
    private final Device device = new Device();
    private MainActivity activity;

    @Before
    public void launch() {
        // The scripts produced while starting stay unread until the test's first answer or
        // scripts() call, which then skips past them.
        activity = device.launch();
    }

    @Test
    public void startRegistersThePluginsAndInitsRuStore() {
        for (String plugin : List.of("RuStorePush", "PushCrypto", "PushNotifications")) {
            // The plugin id is the failure message, so a failing run names which of the three ids
            // the bridge lacks.
            assertNotNull(plugin, activity.getBridge().getPlugin(plugin));
        }
        // In the client here, isInitialized is true once init has stored an Application, so this
        // checks that starting the app called init.
        assertTrue(RuStorePushClient.INSTANCE.isInitialized());
    }

    @Test
    public void getKeyGivesOneStoredKey() throws Exception {
        String key = key();
        // A 32-byte key is an AES-256 key, the size that encrypted() uses for pushes.
        assertEquals(32, Base64.getDecoder().decode(key).length);
        // A second getKey must return the same string, so the key is stored rather than made anew
        // on each call.
        assertEquals(key, key());
    }

    @Test
    public void storedKeyOfWrongLengthIsReplaced() throws Exception {
        // Four base64 characters decode to at most three bytes. commit() writes synchronously, so
        // the next getKey already sees this bad value and must replace it.
        device.app.getSharedPreferences("neodin_push_crypto", 0).edit().putString("aes256", "AAAA").commit();
        assertEquals(32, Base64.getDecoder().decode(key()).length);
    }

    @Test
    public void isAvailableFollowsTheRuStoreApp() throws Exception {
        JSONObject unavailable = device.answer("RuStorePush", "isAvailable", "{}").getJSONObject("data");
        assertFalse(unavailable.getBoolean("available"));
        // The reason is the message of the client's unavailability exception, passed through by
        // the plugin.
        assertEquals("RuStore app ru.vk.store is not installed", unavailable.getString("reason"));
        // Installing the package is all the client checks, so availability flips to true.
        device.install("ru.vk.store");
        assertTrue(device.answer("RuStorePush", "isAvailable", "{}").getJSONObject("data").getBoolean("available"));
    }

    @Test
    public void tokenIsKeptUntilDeleted() throws Exception {
        // getToken fails with the same message while the RuStore app is missing.
        JSONObject refused = device.answer("RuStorePush", "getToken", "{}");
        assertFalse(refused.getBoolean("success"));
        assertEquals("RuStore app ru.vk.store is not installed", refused.getJSONObject("error").getString("message"));
        device.install("ru.vk.store");
        String token = token();
        // Both calls agree because the client keeps the token in preferences.
        assertEquals(token, token());
        assertTrue(device.answer("RuStorePush", "deleteToken", "{}").getBoolean("success"));
        // deleteToken removes the stored token, so the next getToken issues a fresh random one.
        assertNotEquals(token, token());
    }

    @Test
    public void newTokenWaitsForThePage() throws Exception {
        device.rustoreToken("token-1");
        // A token that arrives before the page listens runs no script. The test expects it to be
        // handed over as the answer to addListener for tokenRefresh.
        assertTrue(device.scripts().isEmpty());
        JSONObject event = device.answer("RuStorePush", "addListener", "{\"eventName\":\"tokenRefresh\"}");
        assertEquals("token-1", event.getJSONObject("data").getString("token"));
    }

    @Test
    public void encryptedFcmPushIsShownDecrypted() throws Exception {
        // Puts the app in the background so that the push is posted to the shade.
        device.foreground(false);
        device.fcm(encrypted(key(),
                "{\"t\":\"Анна\",\"b\":\"Привет\",\"ch\":\"chat\",\"d\":{\"url\":\"/chat/7\"}}"));
        Notification shown = shown();
        // A ch of chat is not silent, so the default channel is expected. d.url comes back as an
        // extra of the tap intent.
        assertNotification(shown, "neodin_default", "Анна", "Привет");
        assertEquals("/chat/7", Device.intentOf(shown).getStringExtra("url"));
        NotificationManager manager = device.app.getSystemService(NotificationManager.class);
        // The default channel is expected to be created with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("neodin_default").getImportance());
    }

    @Test
    public void fcmPushThatFailsToDecryptIsShownGenericAndSilentGoesToTheSilentChannel() throws Exception {
        device.foreground(false);
        // A key other than the stored random one makes GCM authentication fail. The app is then
        // expected to show its generic title and text instead of the payload's.
        device.fcm(encrypted(Base64.getEncoder().encodeToString(new byte[32]), "{\"t\":\"Анна\"}"));
        assertNotification(shown(), "neodin_default", "НеОдин", "Новое сообщение");
        device.fcm(encrypted(key(), "{\"t\":\"Анна\",\"b\":\"Тихо\",\"ch\":\"silent\"}"));
        // shown() works a second time because notifications() returns only notifications not seen
        // before.
        Notification silent = shown();
        assertNotification(silent, "neodin_silent", "Анна", "Тихо");
        // ch silent selects the neodin_silent channel and low priority.
        assertEquals(Notification.PRIORITY_LOW, silent.priority);
    }

    @Test
    public void otherFcmPushGoesToTheStockService() throws Exception {
        // A push without iv and ct is not shown by this app. The Capacitor PushNotifications
        // plugin receives it with its data map intact.
        device.fcm(Map.of("x", "1"));
        assertTrue(device.notifications().isEmpty());
        JSONObject event = device.answer("PushNotifications", "addListener",
                "{\"eventName\":\"pushNotificationReceived\"}");
        assertEquals("1", event.getJSONObject("data").getJSONObject("data").getString("x"));
    }

    @Test
    public void ruStorePushIsShownWithItsPayload() throws Exception {
        device.foreground(false);
        device.rustore(Map.of("t", "Анна", "b", "Привет", "url", "/chat/7", "otherId", "7", "other", "x"));
        Bundle extras = Device.intentOf(shown()).getExtras();
        assertEquals("/chat/7", extras.getString("url"));
        assertEquals("7", extras.getString("otherId"));
        // url and otherId are copied to the tap intent, while an unlisted key such as other is
        // left out.
        assertFalse(extras.containsKey("other"));
    }

    @Test
    public void ruStorePushWithoutTitleIsNotShownAndWithoutBodyHasAnEmptyOne() {
        device.foreground(false);
        device.rustore(Map.of("b", "Привет"));
        // A push without t posts nothing.
        assertTrue(device.notifications().isEmpty());
        device.rustore(Map.of("t", "Анна", "ch", "silent"));
        // String.valueOf would turn a missing text into the string "null", so the expected empty
        // string means the app set an empty text.
        assertNotification(shown(), "neodin_silent", "Анна", "");
    }

    @Test
    public void pushInTheForegroundGoesToThePage() throws Exception {
        // Without foreground(false), the test expects no notification and a pushReceived event for
        // the page carrying title and data.
        device.rustore(Map.of("t", "Анна", "b", "Привет", "url", "/chat/7"));
        assertTrue(device.notifications().isEmpty());
        JSONObject event = device.answer("PushCrypto", "addListener", "{\"eventName\":\"pushReceived\"}")
                .getJSONObject("data");
        assertEquals("Анна", event.getString("title"));
        assertEquals("/chat/7", event.getJSONObject("data").getString("url"));
    }

    @Test
    public void nothingIsPostedWhenNotificationsAreOff() {
        device.foreground(false);
        // With notifications disabled, a valid background push still posts nothing.
        device.notifications(false);
        device.rustore(Map.of("t", "Анна"));
        assertTrue(device.notifications().isEmpty());
    }

    @Test
    public void tapBringsThePayloadBackToMainActivity() throws Exception {
        device.foreground(false);
        device.rustore(Map.of("t", "Анна", "url", "/chat/7"));
        // tap brings the app to the front and delivers the newest notification's intent to the
        // running activity.
        device.tap();
        JSONObject notification = device.answer("PushNotifications", "addListener",
                "{\"eventName\":\"pushNotificationActionPerformed\"}").getJSONObject("data")
                .getJSONObject("notification");
        assertEquals("/chat/7", notification.getJSONObject("data").getString("url"));
        // The id is expected to start with local-, which marks it as one the app made itself.
        assertTrue(notification.getString("id").startsWith("local-"));
    }

    private String key() throws Exception {
        // All three helpers read the payload under data of the last answer.
        return device.answer("PushCrypto", "getKey", "{}").getJSONObject("data").getString("key");
    }

    private String token() throws Exception {
        return device.answer("RuStorePush", "getToken", "{}").getJSONObject("data").getString("token");
    }

    private Notification shown() {
        List<Notification> posted = device.notifications();
        // Fails unless exactly one notification is new, so each check covers exactly one push.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static void assertNotification(Notification notification, String channel, String title, String text) {
        assertEquals(channel, notification.getChannelId());
        // String.valueOf lets a missing extra compare as "null" instead of throwing.
        assertEquals(title, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** A data push as the server sends it: AES-256-GCM under the given base64 key. */
    private static Map<String, String> encrypted(String key, String plain) throws Exception {
        // A fresh 12-byte random IV and a 128-bit tag, as GCM expects.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                new GCMParameterSpec(128, iv));
        Base64.Encoder base64 = Base64.getEncoder();
        // doFinal appends the tag to the ciphertext, so ct carries both and the receiver can
        // authenticate it.
        return Map.of("iv", base64.encodeToString(iv),
                "ct", base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
    }
}
