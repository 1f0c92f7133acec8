/*
 * Intercepts Firebase data messages that carry both ct and iv fields. It decrypts them with the
 * device key from PushKeys and passes the title, body, channel and nested d object to
 * PushDisplay.handle. Every other message goes to the Capacitor MessagingService parent.
 */
package ru.cylatra.app;

import com.capacitorjs.plugins.pushnotifications.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Расширяет штатный com.capacitorjs.plugins.pushnotifications.MessagingService.
 *
 * Data-пуш с полями ct/iv (AES-GCM шифртекст) расшифровываем ключом устройства
 * и показываем через PushDisplay. Остальные пуши обрабатывает штатный сервис.
 */
public class NeodinFcmService extends MessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data != null && data.containsKey("ct") && data.containsKey("iv")) {
            // These defaults stay in place if decoding, decryption or JSON parsing throws, so an
            // encrypted push is still shown, with generic text and an empty payload.
            String title = "НеОдин";
            String body = "Новое сообщение";
            String channel = "neodin_default";
            JSONObject payload = new JSONObject();
            try {
                JSONObject plain = new JSONObject(PushKeys.decrypt(this, data.get("iv"), data.get("ct")));
                title = plain.optString("t", "НеОдин");
                body = plain.optString("b", "Новое сообщение");
                String ch = plain.optString("ch");
                // Only "silent" selects the low-importance channel; a missing or any other ch
                // value maps to the default one.
                channel = "silent".equals(ch) ? "neodin_silent" : "neodin_default";
                JSONObject d = plain.optJSONObject("d");
                if (d != null) payload = d;
            } catch (Exception ignored) {
            }
            PushDisplay.handle(this, title, body, channel, payload);
            // Returning here keeps an intercepted message away from the parent handler.
            return;
        }
        super.onMessageReceived(remoteMessage);
    }
}
