// Stand-in for PRDownloader's PRDownloaderConfig: the PRDownloader artifact is not served (see
// PRDownloader). Holds the default timeouts; the database flag is kept but there is no resume
// database here.
package com.downloader;

public class PRDownloaderConfig {
    private final boolean databaseEnabled;
    private final int readTimeout;
    private final int connectTimeout;

    private PRDownloaderConfig(Builder b) {
        this.databaseEnabled = b.databaseEnabled;
        this.readTimeout = b.readTimeout;
        this.connectTimeout = b.connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    int getReadTimeout() {
        return readTimeout;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private boolean databaseEnabled;
        private int readTimeout = 20_000;
        private int connectTimeout = 20_000;

        public Builder setDatabaseEnabled(boolean enabled) {
            this.databaseEnabled = enabled;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
