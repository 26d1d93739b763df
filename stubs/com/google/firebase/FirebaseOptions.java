// Stand-in for Firebase's FirebaseOptions: holds the values that the app sets.
package com.google.firebase;

public class FirebaseOptions {
    private final Builder values;

    private FirebaseOptions(Builder b) { values = b; }

    public static class Builder {
        private String applicationId, apiKey, gcmSenderId, projectId, storageBucket;

        public Builder setApplicationId(String v) { applicationId = v; return this; }
        public Builder setApiKey(String v) { apiKey = v; return this; }
        public Builder setGcmSenderId(String v) { gcmSenderId = v; return this; }
        public Builder setProjectId(String v) { projectId = v; return this; }
        public Builder setStorageBucket(String v) { storageBucket = v; return this; }
        /**
         * build() checks nothing here, unlike Firebase, which throws when the application ID is
         * empty.
         */
        public FirebaseOptions build() { return new FirebaseOptions(this); }
    }
}
