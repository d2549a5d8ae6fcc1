package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging can't run
 * here): a push message's data entries, built as with the real RemoteMessage.Builder.
 */
public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data entries (empty for a message without data). */
    public Map<String, String> getData() {
        return data;
    }

    /** Builds a RemoteMessage addressed to {@code to}, as the real builder does. */
    public static class Builder {
        private final Map<String, String> data = new LinkedHashMap<>();

        /**
         * Unlike Firebase's builder, this one drops the address, and this RemoteMessage has no
         * getTo to report it.
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> entries) {
            data.clear();
            data.putAll(entries);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new LinkedHashMap<>(data));
        }
    }
}
