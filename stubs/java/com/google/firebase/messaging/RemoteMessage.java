// Stand-in for Firebase's RemoteMessage: a push message's sender and data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from, to;
    private final Map<String, String> data;

    RemoteMessage(String from, String to, Map<String, String> data) {
        this.from = from;
        this.to = to;
        this.data = data;
    }

    public String getFrom() { return from; }

    public String getTo() { return to; }

    public Map<String, String> getData() { return data; }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) { this.to = to; }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        /**
         * Keeps only the recipient and a copy of the data, whereas Firebase's builder also sets
         * message id, type and TTL.
         */
        public RemoteMessage build() { return new RemoteMessage(null, to, new HashMap<>(data)); }
    }
}
