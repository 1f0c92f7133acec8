package ru.cylatra.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Основная активити Capacitor. Регистрирует плагины `RuStorePush`
 * (RuStore Push SDK) и `PushCrypto` (ключ для AES-GCM расшифровки пушей).
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate, which builds the bridge and loads only the
        // plugins registered by then.
        registerPlugin(RuStorePushPlugin.class);
        registerPlugin(PushCryptoPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
