/*
 * Receives RuStore callbacks. A new token goes to RuStorePushPlugin, which emits it as a
 * tokenRefresh event. Plaintext data messages with a t field are passed to PushDisplay with a
 * channel and a small payload.
 */
package ru.cylatra.app;

import java.util.Map;

import org.json.JSONObject;

import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;

/**
 * RuStore-сервис: передаёт новый токен в RuStorePushPlugin и показывает
 * data-пуши с заголовком (поле t) через PushDisplay.
 */
public class NeodinRuStoreService extends RuStoreMessagingService {

    @Override
    public void onNewToken(String token) {
        RuStorePushPlugin.onTokenRefresh(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Messages without t are ignored entirely: nothing is shown and no other handler is
        // called.
        if (data != null && data.containsKey("t")) {
            String body = data.get("b");
            String ch = data.get("ch");
            String channel = "silent".equals(ch) ? "neodin_silent" : "neodin_default";
            JSONObject payload = new JSONObject();
            try {
                // Only these four keys reach the payload, and only when present, so absent keys
                // are skipped rather than stored as null.
                for (String key : new String[]{"url", "otherId", "name", "photo"}) {
                    if (data.get(key) != null) payload.put(key, data.get(key));
                }
            } catch (Exception ignored) {
            }
            // A missing b becomes an empty body, while t is known to be present.
            PushDisplay.handle(this, data.get("t"), body == null ? "" : body, channel, payload);
        }
    }
}
