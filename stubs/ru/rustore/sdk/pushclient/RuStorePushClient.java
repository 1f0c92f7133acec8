// Stand-in for the RuStore Push SDK, which no registry here serves, nor its push server.
package ru.rustore.sdk.pushclient;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;

/**
 * The push client. Push works only when the RuStore app is installed; the token is issued on
 * first use and kept in the app's preferences until it is deleted.
 */
public final class RuStorePushClient {

    public static final RuStorePushClient INSTANCE = new RuStorePushClient();

    private static final String RUSTORE_APP = "ru.vk.store";
    private static final String TOKEN = "token";

    private Application application;
    private String projectId;

    private RuStorePushClient() {
    }

    public void init(Application application, String projectId) {
        this.application = application;
        this.projectId = projectId;
    }

    public boolean isInitialized() {
        return application != null;
    }

    public Task<FeatureAvailabilityResult> checkPushAvailability() {
        return Task.run(() -> {
            Exception cause = unavailability();
            return cause == null
                    ? new FeatureAvailabilityResult.Available()
                    : new FeatureAvailabilityResult.Unavailable(cause);
        });
    }

    public Task<String> getToken() {
        return Task.run(() -> {
            Exception cause = unavailability();
            if (cause != null) throw cause;
            String token = tokens().getString(TOKEN, null);
            if (token == null) {
                // A random UUID made locally, not a token issued by the RuStore push server.
                token = UUID.randomUUID().toString();
                tokens().edit().putString(TOKEN, token).apply();
            }
            return token;
        });
    }

    public Task<Void> deleteToken() {
        return Task.run(() -> {
            tokens().edit().remove(TOKEN).apply();
            return null;
        });
    }

    private Exception unavailability() {
        try {
            application.getPackageManager().getPackageInfo(RUSTORE_APP, 0);
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return new IllegalStateException("RuStore app " + RUSTORE_APP + " is not installed");
        }
    }

    private SharedPreferences tokens() {
        return application.getSharedPreferences("rustore_push_" + projectId, Application.MODE_PRIVATE);
    }
}
