// Stand-in for com.telmera.mavi.client.MaviInitializer of the maker's Mavi version library (not served);
// written from its callers: holds what the version request sends and who gets the answer.
package com.telmera.mavi.client;

import android.content.Context;

public class MaviInitializer {

    private final String appIdentifier;
    private final MaviRequestListener client;
    private final String environment;
    private final Context context;
    private final String appVersion;
    private final String platform;

    private MaviInitializer(Builder builder) {
        appIdentifier = builder.appIdentifier;
        client = builder.client;
        environment = builder.environment;
        context = builder.context;
        appVersion = builder.appVersion;
        platform = builder.platform;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public MaviRequestListener getClient() {
        return client;
    }

    public String getEnvironment() {
        return environment;
    }

    public Context getContext() {
        return context;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public static class Builder {
        private String appIdentifier;
        private MaviRequestListener client;
        private String environment;
        private Context context;
        private String appVersion;
        private String platform;

        public Builder withAppIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Builder withClient(MaviRequestListener client) {
            this.client = client;
            return this;
        }

        public Builder withEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder withPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public MaviInitializer build() {
            if (context == null) {
                throw new IllegalStateException("MaviInitializer needs a context");
            }
            return new MaviInitializer(this);
        }
    }
}
