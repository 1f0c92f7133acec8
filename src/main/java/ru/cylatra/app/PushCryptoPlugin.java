package ru.cylatra.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Плагин расшифровки пуш-пейлоада. Отдаёт фронту ключ устройства
 * (base64 AES-256) и предоставляет статический коллбэк доставки foreground-пушей
 * в WebView.
 */
@CapacitorPlugin(name = "PushCrypto")
public class PushCryptoPlugin extends Plugin {

    /**
     * Set in load() so that static callers such as the push services can reach the bridge. It
     * stays null until Capacitor loads the plugin.
     */
    private static PushCryptoPlugin instance;

    @Override
    public void load() {
        instance = this;
    }

    @PluginMethod
    public void getKey(PluginCall call) {
        JSObject ret = new JSObject();
        // This is the same key PushKeys.decrypt uses. It is created on the first call.
        ret.put("key", PushKeys.getOrCreateBase64(getContext()));
        call.resolve(ret);
    }

    /**
     * Доставка расшифрованного foreground-уведомления в WebView (событие pushReceived).
     * Возвращает true, если WebView жив и событие принято.
     */
    static boolean deliverForeground(JSObject data) {
        PushCryptoPlugin p = instance;
        if (p != null && p.getBridge() != null && p.getBridge().getWebView() != null) {
            // With retain set to true, the event is kept until a JS listener subscribes.
            p.notifyListeners("pushReceived", data, true);
            return true;
        }
        return false;
    }
}
