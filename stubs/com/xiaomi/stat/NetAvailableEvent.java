// Stand-in for the MiStat statistics SDK: the builder of a network availability event (the app
// never sends one, and there is no statistics service).
package com.xiaomi.stat;

public class NetAvailableEvent {
    public static class Builder {
        public Builder flag(String flag) {
            return this;
        }

        public Builder responseCode(int responseCode) {
            return this;
        }

        public Builder statusCode(int statusCode) {
            return this;
        }

        public Builder exception(String exception) {
            return this;
        }

        public Builder resultType(int resultType) {
            return this;
        }

        public Builder requestStartTime(long requestStartTime) {
            return this;
        }

        public Builder retryCount(int retryCount) {
            return this;
        }
    }
}
