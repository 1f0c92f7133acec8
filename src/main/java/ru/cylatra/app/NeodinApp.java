/*
 * Initializes the RuStore push client once per process in Application.onCreate, and only when the
 * project id constant is non-empty.
 */
package ru.cylatra.app;

import android.app.Application;
import android.util.Log;

import ru.rustore.sdk.pushclient.RuStorePushClient;

/**
 * Инициализация RuStore Push SDK при старте приложения, если задан идентификатор проекта.
 */
public class NeodinApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (!BuildConfig.RUSTORE_PROJECT_ID.isEmpty()) {
            try {
                // Any Throwable from init is logged rather than rethrown, so a failed push setup
                // does not stop app startup.
                RuStorePushClient.INSTANCE.init(this, BuildConfig.RUSTORE_PROJECT_ID);
            } catch (Throwable e) {
                Log.w("RuStorePush", "init failed", e);
            }
        }
    }
}
