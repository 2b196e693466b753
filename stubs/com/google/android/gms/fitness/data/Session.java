// Replacement for Google Fit: Session (setActivity, setStartTime, setEndTime); the store keeps only
// the points inserted with it.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    private final String activity;
    private final long startMillis;
    private final long endMillis;

    private Session(Builder builder) {
        activity = builder.activity;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public static class Builder {
        private String activity;
        private long startMillis;
        private long endMillis;

        public Session build() {
            return new Session(this);
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setEndTime(long endTime, TimeUnit unit) {
            endMillis = unit.toMillis(endTime);
            return this;
        }

        public Builder setStartTime(long startTime, TimeUnit unit) {
            startMillis = unit.toMillis(startTime);
            return this;
        }
    }
}
