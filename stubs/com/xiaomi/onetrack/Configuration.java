// Stand-in for the OneTrack statistics SDK (not served): its configuration holder.
package com.xiaomi.onetrack;

public class Configuration {
    final String appId;

    private Configuration(Builder builder) {
        appId = builder.appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * This stub drops the channel, mode and exception-catcher setting; only the app id reaches
         * the built Configuration, and OneTrack uses it just in its log line.
         */
        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
