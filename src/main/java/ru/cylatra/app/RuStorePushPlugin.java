/*
 * Exposes RuStore push to the WebView. Each plugin method first checks configured() and then
 * resolves or rejects its PluginCall from the SDK task's success or failure listener. A static
 * instance set in load lets the messaging service emit tokenRefresh without holding the plugin.
 * Tokens that arrive before load are dropped.
 */
package ru.cylatra.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.pushclient.RuStorePushClient;

/**
 * Плагин RuStore Push SDK: проверка доступности пушей, получение и удаление токена,
 * событие tokenRefresh при обновлении токена.
 */
@CapacitorPlugin(name = "RuStorePush")
public class RuStorePushPlugin extends Plugin {

    /**
     * The most recently loaded plugin; null until Capacitor calls load.
     */
    private static RuStorePushPlugin instance;

    @Override
    public void load() {
        instance = this;
    }

    /** Вызывается из NeodinRuStoreService.onNewToken — обновление токена в рантайме. */
    static void onTokenRefresh(String token) {
        RuStorePushPlugin p = instance;
        if (p != null && token != null) {
            JSObject ev = new JSObject();
            ev.put("token", token);
            // The true flag retains the event for listeners that register later.
            p.notifyListeners("tokenRefresh", ev, true);
        }
    }

    private boolean configured() {
        // The project id and the SDK's own initialized flag are both required, since NeodinApp may
        // skip init or see it fail.
        return !BuildConfig.RUSTORE_PROJECT_ID.isEmpty()
                && RuStorePushClient.INSTANCE.isInitialized();
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        // Not configured resolves with available false and a reason, rather than rejecting, so
        // callers always get one result shape.
        if (!configured()) {
            JSObject ret = new JSObject();
            ret.put("available", false);
            ret.put("reason", "not configured");
            call.resolve(ret);
            return;
        }
        RuStorePushClient.INSTANCE.checkPushAvailability()
                .addOnSuccessListener(result -> {
                    JSObject ret = new JSObject();
                    // Any result other than Available counts as unavailable. A reason is added
                    // only for Unavailable: the cause message, or "unavailable" when there is no
                    // cause.
                    boolean available = result instanceof FeatureAvailabilityResult.Available;
                    ret.put("available", available);
                    if (!available && result instanceof FeatureAvailabilityResult.Unavailable) {
                        Throwable cause = ((FeatureAvailabilityResult.Unavailable) result).getCause();
                        ret.put("reason", cause == null ? "unavailable" : String.valueOf(cause.getMessage()));
                    }
                    call.resolve(ret);
                })
                .addOnFailureListener(error -> {
                    JSObject ret = new JSObject();
                    ret.put("available", false);
                    // Task failure also resolves, not rejects; String.valueOf turns a null message
                    // into the text "null".
                    ret.put("reason", String.valueOf(error.getMessage()));
                    call.resolve(ret);
                });
    }

    @PluginMethod
    public void getToken(PluginCall call) {
        if (!configured()) {
            // Unlike isAvailable, getToken rejects when not configured.
            call.reject("not configured");
            return;
        }
        RuStorePushClient.INSTANCE.getToken()
                .addOnSuccessListener(token -> {
                    JSObject ret = new JSObject();
                    ret.put("token", token);
                    call.resolve(ret);
                })
                .addOnFailureListener(error -> call.reject(String.valueOf(error.getMessage())));
    }

    @PluginMethod
    public void deleteToken(PluginCall call) {
        if (!configured()) {
            // With nothing configured, deletion is treated as success.
            call.resolve();
            return;
        }
        RuStorePushClient.INSTANCE.deleteToken()
                .addOnSuccessListener(ok -> call.resolve())
                .addOnFailureListener(error -> call.reject(String.valueOf(error.getMessage())));
    }
}
