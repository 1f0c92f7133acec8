// Stand-in for the RuStore Push SDK, which no registry here serves.
package ru.rustore.sdk.pushclient.messaging.model;

import java.util.Map;

/** A push as the RuStore push server delivers it: its data fields. */
public final class RemoteMessage {

    /**
     * Only data here; the SDK's message carries more fields.
     */
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
