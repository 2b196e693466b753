// Replacement for Google Fit: DataReadRequest (read: data type, bucketByTime: bucket width,
// setTimeRange: time range).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;

    private DataReadRequest(Builder builder) {
        dataType = builder.dataType;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
    }

    /** Replacement only: read by the history client. */
    public DataType getDataType() {
        return dataType;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public long getBucketMillis() {
        return bucketMillis;
    }

    public static class Builder {
        private DataType dataType;
        private long startMillis;
        private long endMillis;
        private long bucketMillis;

        public Builder read(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }

        public Builder setTimeRange(long startTime, long endTime, TimeUnit unit) {
            startMillis = unit.toMillis(startTime);
            endMillis = unit.toMillis(endTime);
            return this;
        }
    }
}
